/*
 * Shows an about page: onCreate binds the views, sets the title and version label, then runs a
 * POST on a pool thread. The worker parses the response into an AboatWe object and posts it as
 * message 1000 to a main-thread handler. The handler fills in the contact, phone, email, text and
 * image, or shows a no-data toast, and then closes the progress dialog. The aboatWe field is
 * written by the worker and the handler and read by the phone and email click listeners, so those
 * taps do nothing until data has arrived.
 */
package com.renrorio.employment.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.afinal.FinalBitmap;
import com.renrorio.employment.R;
import com.renrorio.employment.beans.AboatWe;
import com.renrorio.employment.utils.HttpUtil;
import com.renrorio.employment.utils.ThreadPoolManager;
import com.renrorio.employment.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class AboatWeActivity extends StsActivity {

    ThreadPoolManager manager;
	ImageView img;
	TextView content;
	TextView user;
	TextView tel;
	TextView email;
	RelativeLayout layoutEmail;
	RelativeLayout layoutTel;
	TextView show_app_version;

	AboatWe aboatWe;
	private TextView title;
	private ImageView backImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager=ThreadPoolManager.getInstance();
		setContentView(R.layout.about_us);
		init();
		getdataformnet();
	}

	private void init() {
		title = (TextView) findViewById(R.id.page_title);
		backImage = (ImageView) findViewById(R.id.back_img_id);
		content = (TextView) findViewById(R.id.aboat_content);
		img = (ImageView) findViewById(R.id.aboat_we_img);
		user = (TextView) findViewById(R.id.contact_user);
		tel = (TextView) findViewById(R.id.contact_tel);
		email = (TextView) findViewById(R.id.contact_email);
		layoutEmail = (RelativeLayout) findViewById(R.id.layout_contact_email);
		layoutTel = (RelativeLayout) findViewById(R.id.layout_contact_tel);
		show_app_version = (TextView) findViewById(R.id.show_app_version);
		setEvent();
	}

	private void setEvent() {
		title.setText(getResources().getString(R.string.app_name));
		backImage.setVisibility(View.VISIBLE);
		backImage.setOnClickListener(backOnClickListener);
		layoutTel.setOnClickListener(telOnClickListener);
		layoutEmail.setOnClickListener(emailOnClickListener);
		show_app_version.setText("V" + getAppVersionName(this));
	}

	/**
	 * Returns the installed package's versionName, or "" when it is null or empty or the lookup
	 * throws. setEvent prefixes the result with "V", so version 2.1 shows as "V2.1".
	 */
	public static String getAppVersionName(Context context) {
		String versionName = "";
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
		}
		return versionName;
	}

	/**
	 * The progress dialog opened here is closed only by the handler on message 1000, so the worker
	 * sends that message on every path, even when the result is null.
	 */
	private void getdataformnet() {
		startProgressDialog();
		manager.addTask(new Runnable() {
			
			@Override
			public void run() {
				// 关于我们的数据
				HttpUtil httpUtil = new HttpUtil();
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				String res = httpUtil.doPost(
						getString(R.string.ip)+getString(R.string.regarding_url),
						pram);

				// A null or empty response, or a JSONException, leaves aboatWe as it was (null on
				// the first load), and the handler then reports that no data is available.
				if (res != null) {
					try {
						if (!"".equals(res)) {
							aboatWe = Utils.analyAboatWe(res);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// View updates go through the handler because run executes on a pool thread, not
				// the UI thread.
				Message msg=Message.obtain();
				msg.obj=aboatWe;
				msg.what=1000;
				handler.sendMessage(msg);
			}
		});
		
	}

	private View.OnClickListener backOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			finish();
		}
	};

	private View.OnClickListener telOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// Taps before data arrives are ignored. Without the null checks, getTel would throw on
			// a null object.
			if (!"".equals(aboatWe) && aboatWe != null
					&& aboatWe.getTel() != null) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:" + aboatWe.getTel()));
				startActivity(intent);
			}
		}
	};
	private View.OnClickListener emailOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!"".equals(aboatWe) && aboatWe != null
					&& aboatWe.getEmail() != null) {
				// ACTION_SENDTO with a mailto URI offers only email apps, and the subject and body
				// start empty.
				Intent data = new Intent(Intent.ACTION_SENDTO);
				data.setData(Uri.parse("mailto:" + aboatWe.getEmail()));
				data.putExtra(Intent.EXTRA_SUBJECT, "");
				data.putExtra(Intent.EXTRA_TEXT, "");
				startActivity(data);

			}
		}
	};
	
	@SuppressLint("HandlerLeak")
	Handler handler=new Handler(){
		// Runs on the main thread that created this handler, so touching views here is allowed.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what==1000) {
				aboatWe=(AboatWe) msg.obj;
				if (aboatWe != null && !"".equals(aboatWe)) {
					user.setText(aboatWe.getContact());
					tel.setText(aboatWe.getTel());
					email.setText(aboatWe.getEmail());
					// The four leading spaces indent the first line of the text.
					content.setText("    " + aboatWe.getContent());
					String pics = aboatWe.getPath();
					// A non-empty image path is loaded into img through FinalBitmap; otherwise the
					// nopicture drawable is shown.
					if (pics != null && !"".equals(pics)) {
						FinalBitmap.create(getApplicationContext()).display(img, pics);
					} else {
					    img.setImageResource(R.drawable.nopicture);
					}
				} else {

					showToast(getString(R.string.not_hint_data));
				}
			// Runs for message 1000 whether or not data came back.
			stopProgressDialog();	
			}
		};
	};
}
