/*
 * Shows the goods that match a search keyword and type taken from the launching intent. onCreate
 * binds the views and calls load, which checks connectivity, shows the loading dialog and hands
 * the POST in getdataformnet to the shared thread pool. The worker turns each search result into a
 * GoodsListBean and sends the list to handler as message 300. On the UI thread, handler replaces
 * goodsList, builds a new adapter, toggles the no-data view and stops the dialog. Row taps open
 * GoodsInfoActivity for the tapped bean, and the update_data view runs load again.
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
import com.renrorio.employment.beans.SearchList;
import com.renrorio.employment.utils.HttpUtil;
import com.renrorio.employment.utils.ThreadPoolManager;
import com.renrorio.employment.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Search results for the "name" keyword and "type" extras.
 */
public class SearchActivity extends StsActivity implements View.OnClickListener {
	ThreadPoolManager manager;
	ListView listView;
	ImageView back_img_id;
	TextView page_title, update_data;
	RelativeLayout show_noData, show_noNetwork;
	/**
	 * Both come from the intent extras of the same names and are sent unchanged as request
	 * parameters; name also fills the page title.
	 */
	String name, type;
	/**
	 * Replaced wholesale by handler on each result, and the item click listener indexes into it,
	 * so it must be the same list the current adapter was built from.
	 */
	List<GoodsListBean> goodsList = new ArrayList<GoodsListBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager = ThreadPoolManager.getInstance();
		setContentView(R.layout.activity_search);
		name = getIntent().getStringExtra("name");
		type = getIntent().getStringExtra("type");
		listView = (ListView) findViewById(R.id.search_listView);
		back_img_id = (ImageView) findViewById(R.id.back_img_id);
		page_title = (TextView) findViewById(R.id.page_title);
		update_data = (TextView) findViewById(R.id.update_data);
		show_noData = (RelativeLayout) findViewById(R.id.show_noData);
		show_noNetwork = (RelativeLayout) findViewById(R.id.show_noNetwork);
		back_img_id.setVisibility(View.VISIBLE);
		page_title.setText("搜索：" + name);
		back_img_id.setOnClickListener(this);
		update_data.setOnClickListener(this);
		// position maps straight into goodsList because handler builds the adapter from that same
		// list.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent in = new Intent(getApplicationContext(), GoodsInfoActivity.class);
				in.putExtra("goods_id", goodsList.get(position).getId());
				in.putExtra("type", goodsList.get(position).getType());
				startActivity(in);
			}
		});
		// Called last so every view that load and handler touch is already bound.
		load();
	}

	/**
	 * When offline, only the no-network view and a toast are shown: no request is made and no
	 * dialog starts. Otherwise the dialog is started before the request, and only handler
	 * dismisses it.
	 */
	private void load() {
		if (isNetworkConnected(getApplicationContext())) {
			show_noNetwork.setVisibility(View.GONE);
			startProgressDialog();
			getdataformnet();
		} else {
			show_noNetwork.setVisibility(View.VISIBLE);
			showToast(getString(R.string.net_work_not_use));
		}
	}

	/**
	 * The request runs on a ThreadPoolManager worker so the network call stays off the UI thread;
	 * results reach the UI only through handler.
	 */
	private void getdataformnet() {
		manager.addTask(new Runnable() {
			@Override
			public void run() {
				HttpUtil httpUtil = new HttpUtil();
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				pram.put("name", name);
				pram.put("type", type);
				// The URL is the ip string resource followed by the search_url resource.
				String res = httpUtil.doPost(getString(R.string.ip).concat(getString(R.string.search_url)), pram);
				List<GoodsListBean> list = new ArrayList<GoodsListBean>();
				// A null, empty or literal "null" body skips parsing. If analySearchList throws
				// before the loop starts, the list also stays empty. Either way handler then shows
				// the no-data view.
				if (res != null && !"".equals(res) && !"null".equals(res)) {
					try {
						// Each result is shown as a goods row.
						for (SearchList s : Utils.analySearchList(res)) {
							GoodsListBean bean = new GoodsListBean();
							bean.setId(s.getId());
							bean.setName(s.getName());
							bean.setPrice(s.getPrice());
							bean.setIcon(s.getIcon());
							bean.setType(s.getType());
							list.add(bean);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Message 300 is sent even when the list is empty, so handler stops the dialog
				// after every request.
				Message msg = Message.obtain();
				msg.obj = list;
				msg.what = 300;
				handler.sendMessage(msg);
			}
		});
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 300) {
				// goodsList is replaced before the adapter is set so that taps index the list now
				// on screen.
				goodsList = (List<GoodsListBean>) msg.obj;
				listView.setAdapter(new GoodsListAdapter(SearchActivity.this, goodsList));
				if (goodsList.size() > 0) {
					show_noData.setVisibility(View.GONE);
				} else {
					show_noData.setVisibility(View.VISIBLE);
					showToast(getString(R.string.not_aboat_hint_data));
				}
				stopProgressDialog();
			}
		};
	};

	@Override
	public void onClick(View v) {
		// back_img_id closes the screen; update_data retries the whole load, including the
		// connectivity check.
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
