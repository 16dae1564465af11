/*
 * Lists the signed-in user's collected goods, and reloads them each time the screen returns to the
 * foreground or the refresh text is tapped. Each load checks connectivity, opens a progress dialog
 * and runs the request on a pool thread. The parsed list comes back to the main thread through the
 * handler, which replaces goodsList, builds a new adapter from it, shows or hides the empty panel
 * and closes the dialog. The item click listener reads goodsList by position, so taps map to the
 * list the handler delivered last.
 */
package com.renrorio.employment.activity;

import android.annotation.SuppressLint;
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
import com.renrorio.employment.adapter.GoodsListAdapter;
import com.renrorio.employment.beans.GoodsListBean;
import com.renrorio.employment.utils.HttpUtil;
import com.renrorio.employment.utils.SharePerfenceUtil;
import com.renrorio.employment.utils.ThreadPoolManager;
import com.renrorio.employment.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * The user's collected goods ("type" extra, "2" = goods), reloaded on every resume.
 */
public class CollectListActivity extends StsActivity implements View.OnClickListener {
	ThreadPoolManager manager;
	ListView listView;
	ImageView back_img_id;
	TextView page_title, update_data;
	RelativeLayout show_noData, show_noNetwork;
	String type;
	/**
	 * Replaced as a whole on each answer rather than edited in place. The click listener indexes
	 * it by list position, and that matches the rows because the adapter is built from this same
	 * list.
	 */
	List<GoodsListBean> goodsList = new ArrayList<GoodsListBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager = ThreadPoolManager.getInstance();
		setContentView(R.layout.activity_collect);
		// Sent unchanged as the request's type parameter.
		type = getIntent().getStringExtra("type");
		listView = (ListView) findViewById(R.id.collect_listView);
		back_img_id = (ImageView) findViewById(R.id.back_img_id);
		page_title = (TextView) findViewById(R.id.page_title);
		update_data = (TextView) findViewById(R.id.update_data);
		show_noData = (RelativeLayout) findViewById(R.id.show_noData);
		show_noNetwork = (RelativeLayout) findViewById(R.id.show_noNetwork);
		back_img_id.setVisibility(View.VISIBLE);
		page_title.setText(getIntent().getStringExtra("title"));
		back_img_id.setOnClickListener(this);
		update_data.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent in = new Intent(getApplicationContext(), GoodsInfoActivity.class);
				// The detail screen receives the tapped goods id and a fixed type of "1".
				in.putExtra("goods_id", goodsList.get(position).getId());
				in.putExtra("type", "1");
				startActivity(in);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading here rather than in onCreate refetches the list each time the screen comes back,
		// for example after the detail screen closes.
		load();
	}

	private void load() {
		// When offline, only the no-network panel and a toast are shown and no dialog is opened,
		// so nothing waits on the handler. When online, the dialog opened here is closed by the
		// handler once the answer arrives.
		if (isNetworkConnected(getApplicationContext())) {
			show_noNetwork.setVisibility(View.GONE);
			startProgressDialog();
			getCollectList();
		} else {
			show_noNetwork.setVisibility(View.VISIBLE);
			showToast(getString(R.string.net_work_not_use));
		}
	}

	private void getCollectList() {
		manager.addTask(new Runnable() {
			@Override
			public void run() {
				HttpUtil httpUtil = new HttpUtil();
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				// Runs on a pool thread. The uid comes from the stored user info, so this screen
				// expects a signed-in user.
				pram.put("uid", SharePerfenceUtil.getUserInfo(getApplicationContext()).getId());
				pram.put("type", type);
				String res = httpUtil.doPost(getString(R.string.ip) + getString(R.string.getCollectList_url), pram);
				List<GoodsListBean> list = new ArrayList<GoodsListBean>();
				// A missing or empty response, or JSON that throws while parsing, leaves the list
				// empty. The handler then shows the no-data panel instead of receiving null.
				if (res != null && !"".equals(res)) {
					try {
						list = Utils.analyGoodsList(res);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Message msg = Message.obtain();
				msg.obj = list;
				// The handler acts only on this code.
				msg.what = 1000;
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * Built as an instance field while the activity is created on the main thread, so its messages
	 * are handled on the main thread, where views may be touched.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1000) {
				goodsList = (List<GoodsListBean>) msg.obj;
				listView.setAdapter(new GoodsListAdapter(CollectListActivity.this, goodsList));
				show_noData.setVisibility(goodsList.size() > 0 ? View.GONE : View.VISIBLE);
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
		case R.id.update_data:
			load();
			break;
		default:
			break;
		}
	}
}
