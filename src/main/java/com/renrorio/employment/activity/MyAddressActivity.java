/*
 * Lists the user's saved addresses and, in picking mode, returns the tapped one to the caller.
 * Each fetch runs on a pooled worker thread and hands its result back to the UI thread through
 * handler. A fetch runs on create, on every resume and on a tap of the retry label. A broadcast
 * lets other screens remove one entry or rebuild the list without a fetch. The "type" extra sets
 * the mode: with "1" items aren't clickable and leaving sets no result; otherwise a tap returns
 * code 600 and backing out returns 601. addressList is the shared state: the handler replaces it,
 * onResume resets it to empty, and the broadcast removes from it.
 */
package com.renrorio.employment.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.employment.R;
import com.renrorio.employment.adapter.MyAddressAdapter;
import com.renrorio.employment.beans.Address;
import com.renrorio.employment.utils.HttpUtil;
import com.renrorio.employment.utils.SharePerfenceUtil;
import com.renrorio.employment.utils.ThreadPoolManager;
import com.renrorio.employment.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class MyAddressActivity extends StsActivity implements View.OnClickListener {
	ListView myaddress_lv_id;
	ImageView back_img_id, addAddress;
	TextView page_title, s_button_ids, update_data;
	MyAddressAdapter adapter;
	ThreadPoolManager manager;
	List<Address> addressList = new ArrayList<Address>();
	RelativeLayout show_noData, show_noNetwork;
	/**
	 * Stays empty when the intent has no "type" extra, and any value other than "1" counts as
	 * picking mode.
	 */
	String type = "";
	Boolean isUpdate = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager = ThreadPoolManager.getInstance();
		setContentView(R.layout.activity_myaddress);
		// The receiver is registered before the views exist, and onDestroy unregisters it, so the
		// two calls must stay paired.
		registerBoradcastReceiver();
		getIntentData();
		findViewById();
		// With no network the add button is disabled and no fetch is queued; the retry label
		// allows another try.
		if (isNetworkConnected(getApplicationContext())) {
			show_noNetwork.setVisibility(View.GONE);
			addAddress.setEnabled(true);
			startProgressDialog();
			getAddressList();
		} else {
			show_noNetwork.setVisibility(View.VISIBLE);
			addAddress.setEnabled(false);
		}
		initview();
		initlistener();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The progress dialog opens before the network check, so each branch must close it: the
		// fetch path through message 11 and the offline path through message 0.
		startProgressDialog();
		if (isNetworkConnected(getApplicationContext())) {
			show_noNetwork.setVisibility(View.GONE);
			addAddress.setEnabled(true);
			// Resetting to an empty list first means a failed fetch posts that empty list, so the
			// no-data view shows instead of the old entries. On first launch onCreate has already
			// queued one fetch, so two run.
			addressList = new ArrayList<Address>();
			getAddressList();
		} else {
			show_noNetwork.setVisibility(View.VISIBLE);
			handler.sendEmptyMessage(0);
			addAddress.setEnabled(false);
		}
	}

	private void initlistener() {
		back_img_id.setOnClickListener(this);
		addAddress.setOnClickListener(this);
		update_data.setOnClickListener(this);
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 11 carries the worker's list, which may be null; a null or empty list shows
			// the no-data view and leaves the current adapter in place.
			if (msg.what == 11) {
				addressList = (ArrayList<Address>) msg.obj;
				if (addressList != null && addressList.size() > 0) {
					show_noData.setVisibility(View.GONE);
					showAdapter("");
				} else
					show_noData.setVisibility(View.VISIBLE);
				stopProgressDialog();
			} else if (msg.what == 0) {
				// Message 0 closes the progress dialog after 500 ms on a Timer thread; the task
				// cancels its own timer, so it runs only once.
				final Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						stopProgressDialog();
						timer.cancel();
					}
				}, 500);
			}
		};
	};

	/**
	 * Builds a new adapter on every call over the current addressList. It passes the list view,
	 * the stored user id and a state string: "" after a fetch or broadcast type "3", and "1" after
	 * a broadcast deletion or type "2".
	 */
	private void showAdapter(String state) {
		adapter = new MyAddressAdapter(MyAddressActivity.this, addressList,
				myaddress_lv_id, SharePerfenceUtil
						.getUserInfo(getApplicationContext()).getId(), state);
		myaddress_lv_id.setAdapter(adapter);
	}

	private void initview() {
		back_img_id.setVisibility(View.VISIBLE);
		page_title.setVisibility(View.VISIBLE);
		addAddress.setVisibility(View.VISIBLE);
		addAddress.setImageResource(R.drawable.add_address_btn);
		page_title.setText(R.string.address_title);
		// type为1时（从个人中心进入地址列表）item不需要监听
		if (!"1".equals(type))
			myaddress_lv_id.setOnItemClickListener(listViewOnItemClickListener);
	}

	private void findViewById() {
		myaddress_lv_id = (ListView) findViewById(R.id.myaddress_lv_id);
		back_img_id = (ImageView) findViewById(R.id.back_img_id);
		page_title = (TextView) findViewById(R.id.page_title);
		addAddress = (ImageView) findViewById(R.id.search_img_id);
		show_noData = (RelativeLayout) findViewById(R.id.show_noData);
		show_noNetwork = (RelativeLayout) findViewById(R.id.show_noNetwork);
		update_data = (TextView) findViewById(R.id.update_data);
	}

	private void getIntentData() {
		if (getIntent().hasExtra("type"))
			type = getIntent().getStringExtra("type");
	}

	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("Employment.address_del");
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		manager = null;
		unregisterReceiver(mBroadcastReceiver);
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Other screens drive this list through the "type" extra: "1" removes the entry at
			// position "id", "2" rebuilds with state "1", and "3" rebuilds with state "". The
			// local variable type hides the field of the same name.
			if (intent.getAction().equals("Employment.address_del")) {
				String type = intent.getStringExtra("type");
				// 删除地址，更新数据列表
				if ("1".equals(type)) {
					String id = intent.getStringExtra("id");
					if (addressList != null && addressList.size() > 0) {
						// The id extra is read as a list position: with three entries, "2" removes
						// the third entry, while "7" or "abc" give an out-of-range index or -1 and
						// nothing changes.
						int index = parseIndex(id);
						if (index >= 0 && index < addressList.size()) {
							addressList.remove(index);
							showAdapter("1");
						}
					} else {
						showToast(getString(R.string.not_address_data));
					}
				} else if ("2".equals(type)) {
					showAdapter("1");
				} else if ("3".equals(type)) {
					showAdapter("");
				}

			}
		}
	};
	/**
	 * Returns -1 for any string Integer.parseInt rejects, null included, so the caller needs only
	 * a range check.
	 */
	private int parseIndex(String id) {
		try {
			return Integer.parseInt(id);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private AdapterView.OnItemClickListener listViewOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pontion,
				long id) {
			Intent intent = new Intent();
			// The caller gets code 600 with the address id and a one-line summary joined by three
			// spaces, such as "contact   tel   area   address".
			intent.putExtra("id", addressList.get(pontion).getId());
			intent.putExtra(
					"info",
					new StringBuilder()
							.append(addressList.get(pontion).getContact())
							.append("   ").append(addressList.get(pontion).getTel())
							.append("   ").append(addressList.get(pontion).getArea())
							.append("   ")
							.append(addressList.get(pontion).getAddress())
							.toString());
			setResult(600, intent);
			finish();
		}
	};

	private void getAddressList() {
		// The worker fills its own reference; only the handler swaps addressList, on the UI thread.
		final List<Address> old = addressList;
		manager.addTask(new Runnable() {
			@Override
			public void run() {
				HttpUtil httpUtil = new HttpUtil();
				// Posts the platform and business ids from resources and the stored user id to the
				// ip resource joined with the address-list path.
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				pram.put("uid", SharePerfenceUtil.getUserInfo(
						getApplicationContext()).getId());
				String res = httpUtil.doPost(
						getString(R.string.ip).concat(
								getString(R.string.getAddressList_url)), pram);
				List<Address> list = old;
				try {
					if (null != res && !"".equals(res)) {
						// If the request fails or returns nothing, the list as it was when the
						// request started is what gets posted.
						list = Utils.analyAddress(res);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Message 11 is posted on every path through the block above, so the handler
				// closes the progress dialog this fetch opened.
				Message msg = Message.obtain();
				msg.obj = list;
				msg.what = 11;
				handler.sendMessage(msg);
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.update_data:
			// This follows the same online and offline split as onResume, but addressList is not
			// reset, so a failed request keeps the current entries.
			startProgressDialog();
			if (isNetworkConnected(getApplicationContext())) {
				show_noNetwork.setVisibility(View.GONE);
				addAddress.setEnabled(true);
				getAddressList();
			} else {
				show_noNetwork.setVisibility(View.VISIBLE);
				handler.sendEmptyMessage(0);
				addAddress.setEnabled(false);
			}
			break;
		case R.id.back_img_id:
			// Code 601 marks backing out without choosing; it is skipped when type is "1".
			if (!type.equals("1"))
				setResult(601);
			finish();
			break;
		// The add button reuses the search_img_id view and forwards this screen's type extra to
		// AddAddressActivity.
		case R.id.search_img_id:
			intent = new Intent();
			intent.putExtra("type", type);
			intent.setClass(getApplicationContext(), AddAddressActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (!type.equals("1"))
				setResult(601);
			finish();
		}
		// After finishing, the back event still goes to super instead of being consumed here.
		return super.onKeyDown(keyCode, event);
	}
}
