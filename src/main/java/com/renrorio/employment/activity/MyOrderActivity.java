/*
 * Shows one category of the user's orders, chosen by the "type" extra and titled by the "name"
 * extra, and opens an order's details on tap. getOrderList queries the server on a pooled worker
 * thread and posts message 1000 with the parsed list to handler. The handler replaces allOrderList
 * and rebinds the list view on the UI thread. A failed or empty response posts the list that was
 * held when the request began. Fetches run only on create and on a tap of the retry label, not on
 * resume.
 */
package com.renrorio.employment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.employment.R;
import com.renrorio.employment.adapter.OrderAdapter;
import com.renrorio.employment.beans.Order;
import com.renrorio.employment.utils.HttpUtil;
import com.renrorio.employment.utils.SharePerfenceUtil;
import com.renrorio.employment.utils.ThreadPoolManager;
import com.renrorio.employment.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class MyOrderActivity extends StsActivity implements View.OnClickListener {
	ListView myorder_lv_id;
	ImageView back_img_id;
	TextView page_title, update_data;
	OrderAdapter adapter;
	ThreadPoolManager manager;
	RelativeLayout show_noData, show_noNetwork;
	/**
	 * Both stay null when the intent lacks them: a missing type is sent to the server as "3", and
	 * a missing name is passed to setText as null.
	 */
	String type, name;
	ArrayList<Order> allOrderList = new ArrayList<Order>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager = ThreadPoolManager.getInstance();
		setContentView(R.layout.activity_myorder);
		getIntentData();
		findViewById();
		// The dialog opens before the network check, so the offline branch closes it right away.
		startProgressDialog();
		if (isNetworkConnected(getApplicationContext())) {
			show_noNetwork.setVisibility(View.GONE);
			getOrderList();
		} else {
			show_noNetwork.setVisibility(View.VISIBLE);
			stopProgressDialog();
		}
		initview();
		initlistener();

	}

	private void getIntentData() {
		Intent in = getIntent();
		if (in.hasExtra("type"))
			type = getIntent().getStringExtra("type");
		if (in.hasExtra("name"))
			name = getIntent().getStringExtra("name");
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1000:
				// A null or empty list shows the no-data view and binds an empty adapter, which
				// clears rows from an earlier fetch.
				allOrderList = (ArrayList<Order>) msg.obj;
				if (null != allOrderList && allOrderList.size() > 0) {
					show_noData.setVisibility(View.GONE);
					adapter = new OrderAdapter(MyOrderActivity.this,
							allOrderList);
					myorder_lv_id.setAdapter(adapter);
				} else {
					show_noData.setVisibility(View.VISIBLE);
					myorder_lv_id.setAdapter(new OrderAdapter(
							MyOrderActivity.this, new ArrayList<Order>()));
				}

				stopProgressDialog();
				break;
			case 0:
				// Message 0 comes from an offline retry; it closes the dialog 500 ms later on a
				// one-shot Timer thread.
				final Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						stopProgressDialog();
						timer.cancel();
					}
				}, 500);
				break;
			}
		};
	};

	public void getOrderList() {
		// The worker fills its own reference; only the handler swaps allOrderList, on the UI thread.
		final ArrayList<Order> old = allOrderList;
		manager.addTask(new Runnable() {
			@Override
			public void run() {
				HttpUtil httpUtil = new HttpUtil();
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				pram.put("uid", SharePerfenceUtil.getUserInfo(
						getApplicationContext()).getId());
				// The empty-string test runs first and "".equals is null-safe, so both null and ""
				// fall back to type "3".
				if ("".equals(type) || null == type)
					pram.put("type", "3");
				else
					pram.put("type", type);
				String res = httpUtil.doPost(
						getString(R.string.ip).concat(
								getString(R.string.getOrderList_url)), pram);
				// If res is null or empty, or parsing throws, list keeps the old reference, so a
				// retry that fails still shows the previous orders.
				ArrayList<Order> list = old;
				try {
					if (null != res && !"".equals(res)) {
						list = Utils.analygetOrderList(res,
								"getOrderList");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Message 1000 is posted on every path through the block above, so the handler
				// closes the progress dialog for this fetch.
				Message msg = Message.obtain();
				msg.obj = list;
				msg.what = 1000;
				handler.sendMessage(msg);
			}
		});
	}

	private void initlistener() {
		back_img_id.setOnClickListener(this);
		update_data.setOnClickListener(this);
		myorder_lv_id.setOnItemClickListener(listViewOnItemClickListener);
	}

	private void initview() {
		back_img_id.setVisibility(View.VISIBLE);
		page_title.setVisibility(View.VISIBLE);
		page_title.setText(name);
	}

	private void findViewById() {
		myorder_lv_id = (ListView) findViewById(R.id.myorder_lv_id);
		back_img_id = (ImageView) findViewById(R.id.back_img_id);
		page_title = (TextView) findViewById(R.id.page_title);
		show_noData = (RelativeLayout) findViewById(R.id.show_noData);
		show_noNetwork = (RelativeLayout) this
				.findViewById(R.id.show_noNetwork);
		update_data = (TextView) findViewById(R.id.update_data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		manager = null;
	}

	private AdapterView.OnItemClickListener listViewOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pontion,
				long id) {
			Intent intent = new Intent(MyOrderActivity.this,
					OrderInfoActivity.class);
			// The details screen opens only when a network is present, and it receives just the
			// orderId of the tapped row.
			if (isNetworkConnected(getApplicationContext())) {
				intent.putExtra("orderId", allOrderList.get(pontion)
						.getOrderId());
				startActivity(intent);
			} else {
				showToast(getString(R.string.net_work_not_use));
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Views in the selected state ignore taps.
		if (v.isSelected()) {
			return;
		}
		switch (v.getId()) {
		case R.id.back_img_id:
			finish();
			break;
		case R.id.update_data:
			startProgressDialog();
			// An online retry fetches again; an offline retry keeps the current list and posts
			// message 0 to close the dialog.
			if (isNetworkConnected(getApplicationContext())) {
				show_noNetwork.setVisibility(View.GONE);
				getOrderList();
			} else {
				show_noNetwork.setVisibility(View.VISIBLE);
				handler.sendEmptyMessage(0);
			}
			break;
		default:
			break;
		}
	}
}
