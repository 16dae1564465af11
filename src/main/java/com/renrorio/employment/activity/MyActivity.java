/*
 * Shows the signed-in member's name, avatar and a login or logout label from stored user info, and
 * sends taps on each row to another screen. onCreate inflates the layout, then init finds the
 * views and calls setEvent, which attaches every tappable view to this activity's onClick and
 * fills the header through cheakLogin. onResume calls cheakLogin again, so the header follows
 * changes made on other screens. All three order rows open MyOrderActivity and differ only in
 * their extras.
 */
package com.renrorio.employment.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.afinal.FinalBitmap;
import com.renrorio.employment.R;
import com.renrorio.employment.beans.LoginInfo;
import com.renrorio.employment.utils.SharePerfenceUtil;
import com.renrorio.employment.utils.ThreadPoolManager;
import com.renrorio.employment.view.ProfileImageView;

public class MyActivity extends StsActivity implements View.OnClickListener {
	ThreadPoolManager manager;
	RelativeLayout layout_goods_collect, layout_my_shopcar, layout_nopay_order,
			layout_nouse_order, layout_use_order, layout_my_address;
	TextView userName, userState;
	String memberName;
	LoginInfo loginInfo;
	ProfileImageView userImg;

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my);
		manager = ThreadPoolManager.getInstance();
		init();
		// The network check only shows a warning; the screen is still built and the header is
		// still filled from stored data.
		if (!isNetworkConnected(getApplicationContext()))
			showToast(getString(R.string.net_work_not_use));

	}

	private void init() {
		userImg=(ProfileImageView)findViewById(R.id.user_img);
		userName = (TextView) findViewById(R.id.user_name);
		userState = (TextView) findViewById(R.id.user_state);
		layout_goods_collect = (RelativeLayout) findViewById(R.id.layout_goods_collect);
		layout_my_shopcar = (RelativeLayout) findViewById(R.id.layout_my_shopcar);
		layout_nopay_order = (RelativeLayout) findViewById(R.id.layout_nopay_order);
		layout_nouse_order = (RelativeLayout) findViewById(R.id.layout_nouse_order);
		layout_use_order = (RelativeLayout) findViewById(R.id.layout_use_order);
		layout_my_address = (RelativeLayout) findViewById(R.id.layout_my_address);
		setEvent();

	}

	private void setEvent() {
		loginInfo=SharePerfenceUtil.getUserInfo(getApplicationContext());
		userState.setOnClickListener(this);
		layout_goods_collect.setOnClickListener(this);
		layout_my_shopcar.setOnClickListener(this);
		layout_nopay_order.setOnClickListener(this);
		layout_nouse_order.setOnClickListener(this);
		layout_use_order.setOnClickListener(this);
		layout_my_address.setOnClickListener(this);
		// cheakLogin runs last, after init has found every view it writes to.
		cheakLogin();
	}

	/**
	 * Reads stored user info afresh on each call. An empty or null name shows the not-logged-in
	 * text with a login prompt, and any other name is shown with a cancel-login label, so
	 * userState serves as both login and logout. The avatar falls back to the no_head drawable
	 * when the stored image string is null or empty; otherwise FinalBitmap displays it from that
	 * string.
	 */
	private void cheakLogin() {
		memberName=SharePerfenceUtil.getUserInfo(getApplicationContext()).getName();
		Log.i("wowo","memberName"+memberName);
		if ("".equals(memberName)||memberName==null) {
			userName.setText(getString(R.string.member_isnot_login));
			userState.setText(getString(R.string.my_order_login));
		}else{
			userName.setText(memberName);
			userState.setText(getString(R.string.cancel_login));
		}
		String pics=SharePerfenceUtil.getUserInfo(getApplicationContext()).getImg();
		if(pics==null||"".equals(pics)){
			userImg.setImageResource(R.drawable.no_head);
		}else{
			FinalBitmap.create(this).display(userImg,pics);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		manager = null;

	}

	@Override
	protected void onResume() {
		super.onResume();
		// On first show this runs right after onCreate, so cheakLogin runs twice; later calls
		// refresh the header after returning from login or other screens.
		cheakLogin();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// True is returned for every key code, so all keys are reported as handled; only a
		// back-key press goes on to exitSystem.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			exitSystem();
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		Intent it = new Intent();
		switch (v.getId()) {
		// Both label states take the same action: open LoginActivity, then save null as the user
		// info, so a tap while logged in also logs out.
		case R.id.user_state:
			it.setClass(getApplicationContext(), LoginActivity.class);
			startActivity(it);
			SharePerfenceUtil.setUserInfo(getApplicationContext(), null);
			break;
		case R.id.layout_goods_collect:
			it.setClass(getApplicationContext(), CollectListActivity.class);
			it.putExtra("type", "2");
			it.putExtra("title", getString(R.string.my_collect_goods));
			startActivity(it);
			break;
		case R.id.layout_my_shopcar:
			it.setClass(getApplicationContext(), MyShopCarActivity.class);
			startActivity(it);
			break;
		case R.id.layout_my_address:
			it.setClass(getApplicationContext(), MyAddressActivity.class);
			// With type "1", MyAddressActivity attaches no item listener and sets no result code
			// when left.
			it.putExtra("type", "1");
			startActivity(it);
			break;
		case R.id.layout_nopay_order:
			// The three order rows pass types "1", "2" and "3", which MyOrderActivity sends as the
			// query type, and a name that it shows as the page title.
			it.setClass(getApplicationContext(), MyOrderActivity.class);
			it.putExtra("type", "1");
			it.putExtra("name", getString(R.string.nopay_order));
			startActivity(it);
			break;
		case R.id.layout_nouse_order:
			it.setClass(getApplicationContext(), MyOrderActivity.class);
			it.putExtra("type", "2");
			it.putExtra("name", getString(R.string.nouse_order));
			startActivity(it);
			break;
		case R.id.layout_use_order:
			it.setClass(getApplicationContext(), MyOrderActivity.class);
			it.putExtra("type", "3");
			it.putExtra("name", getString(R.string.use_order));
			startActivity(it);
			break;
		default:
			break;
		}
	}

}
