/*
 * Fetches one information item when the screen is created and fills its title, time, body text and
 * picture. The request runs on a pool thread. Its parsed bean, or null, goes back to the main
 * thread through the handler, which either fills the views or shows a no-data toast, and then
 * closes the progress dialog. There is no retry: when offline, only a toast is shown and the views
 * stay empty.
 */
package com.renrorio.employment.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrorio.afinal.FinalBitmap;
import com.renrorio.employment.R;
import com.renrorio.employment.beans.InformationBean;
import com.renrorio.employment.utils.HttpUtil;
import com.renrorio.employment.utils.ThreadPoolManager;
import com.renrorio.employment.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Details of the information item given by the "information_id" extra.
 */
public class InformationInfoActivity extends StsActivity {
	ThreadPoolManager manager;
	ImageView back_img_id, img;
	TextView page_title, title, time, content;
	String information_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager = ThreadPoolManager.getInstance();
		setContentView(R.layout.information_info);
		information_id = getIntent().getStringExtra("information_id");
		back_img_id = (ImageView) findViewById(R.id.back_img_id);
		page_title = (TextView) findViewById(R.id.page_title);
		title = (TextView) findViewById(R.id.information_info_title);
		time = (TextView) findViewById(R.id.information_info_time);
		img = (ImageView) findViewById(R.id.information_info_img);
		content = (TextView) findViewById(R.id.information_info_content);
		page_title.setText("资讯详情");
		back_img_id.setVisibility(View.VISIBLE);
		back_img_id.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The dialog is opened only on the online path, because only that path sends the message
		// that closes it.
		if (isNetworkConnected(getApplicationContext())) {
			startProgressDialog();
			getdataformnet();
		} else {
			showToast(getString(R.string.net_work_not_use));
		}
	}

	private void getdataformnet() {
		manager.addTask(new Runnable() {
			@Override
			public void run() {
				HttpUtil httpUtil = new HttpUtil();
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				pram.put("id", information_id);
				String res = httpUtil.doPost(getString(R.string.ip) + getString(R.string.getInformationInfo_url), pram);
				// Stays null when the response is missing or empty, or when parsing throws. The
				// handler treats null as no data.
				InformationBean bean = null;
				if (res != null && !"".equals(res)) {
					try {
						bean = Utils.analyInformationInfo(res);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Message msg = Message.obtain();
				msg.obj = bean;
				msg.what = 1000;
				handler.sendMessage(msg);
			}
		});
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1000) {
				InformationBean bean = (InformationBean) msg.obj;
				if (bean != null) {
					title.setText(bean.getTitle());
					time.setText(bean.getTime());
					content.setText(bean.getContent());
					// A null or empty icon url falls back to the nopicture drawable.
					// FinalBitmap.display returns without touching the view on an empty url, so
					// this branch is what sets the placeholder. A real url is tagged on the view,
					// so a late download is applied only if the view still holds that url.
					if (bean.getIcon() != null && !"".equals(bean.getIcon())) {
						FinalBitmap.create(getApplicationContext()).display(img, bean.getIcon());
					} else {
						img.setImageResource(R.drawable.nopicture);
					}
				} else {
					showToast(getString(R.string.not_hint_data));
				}
				// Reached on both the data path and the no-data path, so the dialog closes either
				// way.
				stopProgressDialog();
			}
		};
	};
}
