/*
 * Loads one merchant's details when the screen is created: name, address, phone, introduction and
 * picture. A pool thread runs the request and passes the parsed bean, or null, to the main-thread
 * handler. The handler stores the bean in merchant, fills the views or shows a no-data toast, and
 * closes the progress dialog. Tapping the phone row reads that stored bean and opens the dialler
 * with the number filled in. Before a non-null answer arrives, the tap does nothing.
 */
package com.renrorio.employment.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrorio.afinal.FinalBitmap;
import com.renrorio.employment.R;
import com.renrorio.employment.beans.MerchantListBean;
import com.renrorio.employment.utils.HttpUtil;
import com.renrorio.employment.utils.ThreadPoolManager;
import com.renrorio.employment.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Details of the merchant given by the "merchant_id" extra; the phone row opens the dialler.
 */
public class MerchantInfoActivity extends StsActivity implements View.OnClickListener {
	ThreadPoolManager manager;
	ImageView back_img_id, img;
	TextView page_title, name, address, tel, intro;
	String merchant_id;
	/**
	 * Written only by the handler. onClick reads it for the phone number, so it links the loaded
	 * data to the dial action.
	 */
	MerchantListBean merchant;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager = ThreadPoolManager.getInstance();
		setContentView(R.layout.merchant_info);
		merchant_id = getIntent().getStringExtra("merchant_id");
		back_img_id = (ImageView) findViewById(R.id.back_img_id);
		page_title = (TextView) findViewById(R.id.page_title);
		img = (ImageView) findViewById(R.id.merchant_info_img);
		name = (TextView) findViewById(R.id.merchant_info_name);
		address = (TextView) findViewById(R.id.merchant_info_address);
		tel = (TextView) findViewById(R.id.merchant_info_tel);
		intro = (TextView) findViewById(R.id.merchant_info_intro);
		page_title.setText("商家详情");
		back_img_id.setVisibility(View.VISIBLE);
		back_img_id.setOnClickListener(this);
		// The phone row is clickable at once, but onClick ignores taps until merchant holds a
		// loaded bean.
		tel.setOnClickListener(this);
		if (isNetworkConnected(getApplicationContext())) {
			startProgressDialog();
			getMerchantInfo();
		} else {
			showToast(getString(R.string.net_work_not_use));
		}
	}

	private void getMerchantInfo() {
		manager.addTask(new Runnable() {
			@Override
			public void run() {
				HttpUtil httpUtil = new HttpUtil();
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				pram.put("id", merchant_id);
				String res = httpUtil.doPost(getString(R.string.ip) + getString(R.string.getMerchantInfo_url), pram);
				// Null when the response is missing or empty, or when parsing throws. The handler
				// shows the no-data toast in that case.
				MerchantListBean bean = null;
				if (res != null && !"".equals(res)) {
					try {
						bean = Utils.analyMerchantInfo(res);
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
				merchant = (MerchantListBean) msg.obj;
				if (merchant != null) {
					name.setText(merchant.getName());
					// The address and phone get fixed labels in front; the name and introduction
					// are shown as given.
					address.setText("地址：" + merchant.getAddress());
					tel.setText("电话：" + merchant.getTel());
					intro.setText(merchant.getIntro());
					// Blank icons get the nopicture drawable, because FinalBitmap.display leaves
					// the view untouched when the url is empty.
					if (merchant.getIcon() != null && !"".equals(merchant.getIcon())) {
						FinalBitmap.create(getApplicationContext()).display(img, merchant.getIcon());
					} else {
						img.setImageResource(R.drawable.nopicture);
					}
				} else {
					showToast(getString(R.string.not_hint_data));
				}
				stopProgressDialog();
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img_id:
			finish();
			break;
		case R.id.merchant_info_tel:
			// Guards against a tap before any answer, or against a merchant with no phone. The raw
			// stored number is used, not the labelled text on screen.
			if (merchant != null && merchant.getTel() != null) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				// ACTION_DIAL only opens the dialler with the number prefilled and does not place
				// the call. For a stored number "N" the data is "tel:N".
				intent.setData(Uri.parse("tel:" + merchant.getTel()));
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
}
