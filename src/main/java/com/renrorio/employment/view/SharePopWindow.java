/*
 * Inflates a bottom panel with a share button and a cancel button into a full-width, focusable
 * popup that closes on outside touches. Share sends the title, link and Utils.shareContent, joined
 * by spaces, as plain text through the system chooser, then calls isDone(true) on the callback.
 * Cancel runs the caller's listener, or just dismisses the popup when none is given.
 */
package com.renrorio.employment.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renrorio.employment.R;
import com.renrorio.employment.utils.Utils;

/** Bottom panel that shares a title and link through the system share sheet. */
public class SharePopWindow extends PopupWindow {
	public TextView btn_share_cancel_id;

	public interface PopCallback {
		void isDone(boolean isdone);
	}

	public SharePopWindow(final Activity context, View.OnClickListener itemsOnClick,
			final String title, final String url, final PopCallback callback) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.share_popwindow, null);
		btn_share_cancel_id = (TextView) view.findViewById(R.id.btn_share_cancel_id);
		btn_share_cancel_id.setOnClickListener(itemsOnClick != null ? itemsOnClick : new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		view.findViewById(R.id.btn_share_id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(Intent.ACTION_SEND);
				it.setType("text/plain");
				// With an empty shareContent the text ends in a trailing space, and a null title
				// or url appears as "null".
				it.putExtra(Intent.EXTRA_TEXT, title + " " + url + " " + Utils.shareContent);
				context.startActivity(Intent.createChooser(it, "分享到"));
				if (callback != null) {
					callback.isDone(true);
				}
			}
		});
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		// A background drawable is set so that touches outside the popup dismiss it.
		setBackgroundDrawable(new ColorDrawable(0x00000000));
	}
}
