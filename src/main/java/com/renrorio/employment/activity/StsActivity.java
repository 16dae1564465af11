/*
 * Base activity with helpers shared by subclasses such as SearchActivity: toasts posted to the UI
 * thread, a connectivity check, one reusable loading dialog, a two-press exit, two-decimal
 * formatting and the category pop-ups. The loading dialog lives in progressDialog together with
 * the activity it was built for, so startProgressDialog and stopProgressDialog act on the same
 * instance. showChoicePop keeps the last choice for each type in choiceIndex and reports picks and
 * dismissals through broadcasts, not callbacks.
 */
package com.renrorio.employment.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.renrorio.employment.adapter.PopAdapter;
import com.renrorio.employment.application.StsApplication;
import com.renrorio.employment.beans.ClassBeans;
import com.renrorio.employment.view.SubClassPopWindow;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Base activity: toasts, network check, loading dialog, double-back exit and the filter popups. */
public class StsActivity extends Activity {
	/**
	 * Null until onCreate runs; subclasses that call super.onCreate first can use it afterwards.
	 */
	public StsApplication app;
	private ProgressDialog progressDialog;
	/**
	 * The activity progressDialog was built for; a dialog belongs to the window of its context, so
	 * a different host forces a new dialog.
	 */
	private Activity dialogHost;
	/**
	 * Time of the last hint press in exitSystem; it starts at 0, so the first press always shows
	 * the hint.
	 */
	private long exitTime;
	// Last position picked in showChoicePop, per type.
	private Map<String, Integer> choiceIndex = new HashMap<String, Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (StsApplication) getApplication();
	}

	/**
	 * Posted through runOnUiThread so worker threads can call it; on the UI thread it runs at
	 * once.
	 */
	public void showToast(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(StsActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// False both when there is no active network and when the active one is not connected.
		return info != null && info.isConnected();
	}

	public void startProgressDialog() {
		startProgressDialog(null);
	}

	public void startProgressDialog(Activity parent) {
		// The host is the given parent, otherwise the enclosing parent activity when this one is
		// embedded, otherwise this activity.
		Activity host = parent != null ? parent : (getParent() != null ? getParent() : this);
		// Returns without doing anything while the host is finishing or a dialog is already
		// showing, so repeated calls do not stack dialogs. Unlike stopProgressDialog, it is not
		// posted to the UI thread.
		if (host.isFinishing() || (progressDialog != null && progressDialog.isShowing())) {
			return;
		}
		// The existing dialog is reused only when it was built for the same host.
		if (progressDialog == null || dialogHost != host) {
			progressDialog = new ProgressDialog(host);
			progressDialog.setMessage("正在加载...");
			// Back can cancel it; a later stopProgressDialog then finds it not showing and does
			// nothing.
			progressDialog.setCancelable(true);
			dialogHost = host;
		}
		progressDialog.show();
	}

	public void stopProgressDialog() {
		// Posted to the UI thread so handlers and workers can call it. Dismissing after the host
		// window is gone throws IllegalArgumentException, which is swallowed below.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				} catch (IllegalArgumentException e) {
					// the host window is already gone
				}
			}
		});
	}

	public void exitSystem() {
		// Two presses within 2000 ms exit. For example, a press at t=10000 shows the hint and
		// stores 10000. A press at 11500 is 1500 ms later, which is not over 2000, so it finishes
		// the parent or this activity. A press at 12500 instead would show the hint again.
		if (System.currentTimeMillis() - exitTime > 2000) {
			showToast("再按一次退出程序");
			exitTime = System.currentTimeMillis();
		} else {
			(getParent() != null ? getParent() : this).finish();
		}
	}

	public String subTwoNum(double value) {
		// Always two decimals: 3.456 gives "3.46" and 2 gives "2.00".
		return new DecimalFormat("0.00").format(value);
	}

	public void showClassPop(View anchor, List<ClassBeans> list, String type) {
		// Same as SubClassPop with index -1.
		new SubClassPopWindow(this, list, type, -1).showAsDropDown(anchor);
	}

	public void SubClassPop(View anchor, List<ClassBeans> list, String type, int index) {
		new SubClassPopWindow(this, list, type, index).showAsDropDown(anchor);
	}

	/**
	 * Builds a new list pop-up on each call and restores this type's last pick as the highlighted
	 * row. A pick stores the position, broadcasts "Employment.Choice" for type "2" or
	 * "Employment.Choice_merchant" for any other type, with the position and name, and then
	 * dismisses. Every dismissal, whether by a pick or by an outside touch, also broadcasts
	 * "Employment.dis_choicepop" with the type.
	 */
	public void showChoicePop(View anchor, final List<ClassBeans> list, final String type) {
		ListView listView = new ListView(this);
		listView.setBackgroundColor(Color.WHITE);
		PopAdapter adapter = new PopAdapter(this, list);
		Integer last = choiceIndex.get(type);
		if (last != null) {
			adapter.setSelectedPosition(last);
		}
		listView.setAdapter(adapter);
		final PopupWindow pop = new PopupWindow(listView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pop.setOutsideTouchable(true);
		// A background drawable is set so that outside touches can dismiss the focusable window on
		// platform versions that need one.
		pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				choiceIndex.put(type, position);
				Intent it = new Intent("2".equals(type) ? "Employment.Choice" : "Employment.Choice_merchant");
				it.putExtra("id", position);
				it.putExtra("name", list.get(position).getName());
				sendBroadcast(it);
				pop.dismiss();
			}
		});
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				Intent it = new Intent("Employment.dis_choicepop");
				it.putExtra("type", type);
				sendBroadcast(it);
			}
		});
		pop.showAsDropDown(anchor);
	}
}
