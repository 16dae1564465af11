/*
 * Shows a paged, filterable list of goods from a server, falling back to a local SQLite cache when
 * there is no network. onCreate reads the intent extras, binds the views, builds the sort options
 * and registers two broadcast receivers; then it either queues the category, area and first-page
 * requests or shows the cached goods. Every goods request is built in the shared currentMap, run
 * on a ThreadPoolManager thread, and delivered to handler as message 100 with a tag that picks
 * replace, refresh or append. Filter popups report choices by broadcast; the receivers store the
 * new class, area or sort key and call getData, which restarts from page 0. Both receivers are
 * registered in onCreate and unregistered in onDestroy.
 */
package com.renrorio.employment.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.employment.R;
import com.renrorio.employment.adapter.GoodsListAdapter;
import com.renrorio.employment.beans.ClassBeans;
import com.renrorio.employment.beans.GoodsListBean;
import com.renrorio.employment.constant.Constant;
import com.renrorio.employment.db.GoodsSqliteHelper;
import com.renrorio.employment.utils.HttpUtil;
import com.renrorio.employment.utils.SharePerfenceUtil;
import com.renrorio.employment.utils.StringUtil;
import com.renrorio.employment.utils.ThreadPoolManager;
import com.renrorio.employment.utils.Utils;
import com.renrorio.employment.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * 找二手
 * 
 */
public class BuyGoodsActivity extends StsActivity implements XListView.IXListViewListener, View.OnClickListener {
	ImageView back_img_id; // 返回button
	XListView listView; // 商品list
	private LinearLayout layout_class, layout_area, layout_other; // 类型选择
	TextView page_title;
	TextView text_class,text_area,text_other;
	/**
	 * offset is the zero-based page index sent as now_page, and count is the page size sent as
	 * page_num; after two load-mores the request asks now_page=2, page_num=10.
	 */
	private int offset = 0, count = 10;
	GoodsListAdapter adapter;
	ThreadPoolManager manager;
	/**
	 * buyType stays "1" and is sent as type and handed to the detail screen; classType and
	 * areaType stay null until an intent extra or a broadcast sets them, and otherType starts as
	 * sort key "0".
	 */
	String buyType = "1", classType, areaType, otherType = "0";
	/**
	 * Request parameters shared by onCreate, onRefresh, onLoadMore and the retry click; these only
	 * add or overwrite keys, so a filter put once stays until getData replaces the whole map.
	 */
	Map<String, String> currentMap = new HashMap<String, String>();
	/**
	 * Filled from pool threads by getGoodsSubClassList and getCityAreaList; the class and area
	 * tabs open their popups only once these lists are non-empty.
	 */
	List<ClassBeans> goodsClass = new ArrayList<ClassBeans>(),
			areaClass = new ArrayList<ClassBeans>();
	/**
	 * other holds the sort options read from R.array.orderlist in initClass.
	 */
	List<ClassBeans> buys,other;
	boolean isBuyData, isSellData;
	GoodsSqliteHelper sqliteHelper;// 本地缓存数据库
	RelativeLayout show_noData,show_noNetwork;// 没有数据界面
	TextView update_data; // 重新更新
	LinearLayout llay_version_id;
	List<GoodsListBean> tempgoodsListBeans;
	String title;
	String coordinates;
	/** 列表点击事件 **/
	AdapterView.OnItemClickListener listOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// Position 0 has no adapter item, so the adapter index is the position minus one;
			// position 3 opens item 2, and position 0 does nothing.
			if (arg2 - 1 > -1) {
				GoodsListBean goodsListBean = (GoodsListBean) adapter
						.getItem(arg2 - 1);
				Intent in = new Intent(getApplicationContext(),
						GoodsInfoActivity.class);
				in.putExtra("goods_id", goodsListBean.getId());
				in.putExtra("type", buyType);
				startActivity(in);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_list);
		manager = ThreadPoolManager.getInstance();
		getIntentData();
		initView();
		initClass();
		registerBoradcastReceiver();
		if (isNetworkConnected(getApplicationContext())) {
			startProgressDialog();
			getGoodsSubClassList();  // 加载子类
			getCityAreaList();// 加载区域
			show_noNetwork.setVisibility(View.GONE);
			// First-page request: page 0 of count items, with the category only when the intent
			// gave one and the coordinates only when setEvent produced them.
			currentMap.put("platform_id", getString(R.string.platform_id));
			currentMap.put("type", buyType);
			currentMap.put("business_id", getString(R.string.business_id));
			if(!"".equals(classType)&& classType!=null)
				currentMap.put("cid", classType);
			currentMap.put("order", otherType);
			currentMap.put("now_page", "0");
			currentMap.put("page_num", String.valueOf(count));
		
			if(!"".equals(classType)&& classType!=null)
				currentMap.put("cid", classType);
			if(!"".equals(coordinates)&& coordinates!=null)
				currentMap.put("coordinates", coordinates);
			fullDate(1, currentMap);
		} else {
			// Offline, the areas and goods come from the cache that earlier successful requests
			// wrote; with no cached goods the no-network view is shown instead.
			areaClass = sqliteHelper.getArea();
			if (sqliteHelper.getGoodsList().size() > 0) {
				show_noNetwork.setVisibility(View.GONE);
				adapter = new GoodsListAdapter(getApplicationContext(),sqliteHelper.getGoodsList());
				listView.setAdapter(adapter);
			} else {
				show_noNetwork.setVisibility(View.VISIBLE);
			}
			stopProgressDialog();
		}
	}
	/**
	 * An "id" extra preselects a category and a "name" extra becomes the page title and the class
	 * tab label.
	 */
	private void getIntentData() {
		Intent in = getIntent();
		if (in.hasExtra("id")) {
			classType = getIntent().getStringExtra("id");
		}
		if (in.hasExtra("name")) {
			title = getIntent().getStringExtra("name");
		}
	}
	/** 排序列表 **/
	private void initClass() {
		buys = new ArrayList<ClassBeans>();
		other = new ArrayList<ClassBeans>();
		// Each string becomes one ClassBeans with only its name set; the chosen sort key later
		// arrives as the int "id" of the Employment.Choice broadcast.
		String[] str = getResources().getStringArray(R.array.orderlist);
		for (int i = 0; i < str.length; i++) {
			ClassBeans temp = new ClassBeans();
			temp.setName(str[i]);
			other.add(temp);
		}
	}
	/** 初始化控件 **/
	private void initView() {
		page_title = (TextView) findViewById(R.id.page_title);
		back_img_id = (ImageView) findViewById(R.id.back_img_id);
		listView = (XListView) findViewById(R.id.goods_listView);
		layout_class = (LinearLayout) findViewById(R.id.layout_class);
		layout_area = (LinearLayout) findViewById(R.id.layout_area);
		layout_other = (LinearLayout) findViewById(R.id.layout_other);
		
		text_class = (TextView) findViewById(R.id.text_class);
		text_area = (TextView) findViewById(R.id.text_area);
		text_other = (TextView) findViewById(R.id.text_other);
		// Created here so that both the offline branch of onCreate and the worker threads can use
		// the cache.
		sqliteHelper = new GoodsSqliteHelper(BuyGoodsActivity.this);
		show_noData = (RelativeLayout) findViewById(R.id.show_noData);
		show_noNetwork = (RelativeLayout) findViewById(R.id.show_noNetwork);
		update_data = (TextView) findViewById(R.id.update_data);
		llay_version_id = (LinearLayout) findViewById(R.id.llay_version_id);
		setEvent();
	}
	/** 事件监听 **/
	private void setEvent() {
		back_img_id.setVisibility(View.VISIBLE);
		if (!"".equals(title) && title != null) {
			page_title.setText(title);
		} else {
			page_title.setText(getString(R.string.goods_title));
		}
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(listOnItemClickListener);

		layout_class.setOnClickListener(this);
		layout_area.setOnClickListener(this);
		layout_other.setOnClickListener(this);

		update_data.setOnClickListener(this);
		back_img_id.setOnClickListener(this);
		// Stored as "longitude,latitude" and sent as the coordinates parameter by every goods
		// request that includes it.
		coordinates = SharePerfenceUtil.getLocationInfo(getApplicationContext()).getLon()+","+
		SharePerfenceUtil.getLocationInfo(getApplicationContext()).getLat();
		if (!"".equals(title) && title != null) {
			text_class.setText(""+title);
		}
	}

	@Override
	protected void onDestroy() {
		// Both receivers must be unregistered here because registerBoradcastReceiver registered
		// them in onCreate.
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
		unregisterReceiver(mBroadcastReceiver);
		// With manager null, getGoodsSubClassList and getCityAreaList no longer queue work.
		manager = null;
	}

	/**
	 * 加载数据
	 * @param tag
	 *            数据类型
	 * @param map
	 *            请求参数
	 */
	private void fullDate(final int tag, final Map<String, String> map) {
		// Runs on a pool thread and hands the result to the main thread through handler as
		// what=100, so views are only touched in handleMessage. The tag is passed through as arg1:
		// 1 means a first load or a filter change, 2 a pull-to-refresh, and 3 a load-more. A copy
		// of map is sent, so later changes on the UI thread don't reach a queued request.
		final Map<String, String> pram = new HashMap<String, String>(map);
		manager.addTask(new Runnable() {
			@Override
			public void run() {
				try {
					HttpUtil httpUtil = new HttpUtil();
					String res = httpUtil.doPost(getString(R.string.ip).concat(getString(R.string.goods_list_url)), pram);
					List<GoodsListBean> goodsListBeans = null;
					if (res != null&& !"".equals(res)) {
						try {
							// The parsed page is also written to the cache, which is what the
							// offline paths in onCreate and the retry click read back.
							goodsListBeans = Utils.analyGoodsList(res);
							sqliteHelper.addGoodsList(goodsListBeans);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// obj stays null when the response is empty or fails to parse, and the handler
					// treats null like an empty page; any other exception is only logged and sends
					// no message, so the handler never sees that request.
					Message message = handler.obtainMessage();
					message.what = 100;
					message.arg1 = tag;
					message.obj = goodsListBeans;
					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	@Override
	public void onRefresh() {
		if (isNetworkConnected(getApplicationContext())) {
			offset = 0;
			if (!"".equals(buyType) && buyType != null)
				currentMap.put("type", buyType);
			if (!"".equals(classType) && classType != null)
				currentMap.put("cid", classType);
			if (!"".equals(areaType) && areaType != null)
				currentMap.put("city", areaType);
			if (!"".equals(coordinates) && coordinates != null)
				currentMap.put("coordinates", coordinates);
			else
				showToast("定位当前位置失败");
			if (!"".equals(otherType) && otherType != null)
				currentMap.put("order", otherType);
			currentMap.put("platform_id", getString(R.string.platform_id));
			currentMap.put("business_id", getString(R.string.business_id));
			currentMap.put("now_page", String.valueOf(0));
			currentMap.put("page_num", String.valueOf(count));
			fullDate(2, currentMap);
		} else {
			listView.stopRefresh();
			showToast(getString(R.string.net_work_not_use));
		}
	}

	@Override
	public void onLoadMore() {
		if (isNetworkConnected(getApplicationContext())) {
			if (!"".equals(buyType) && buyType != null)
				currentMap.put("type", buyType);
			if (!"".equals(classType) && classType != null)
				currentMap.put("cid", classType);
			if (!"".equals(areaType) && areaType != null)
				currentMap.put("city", areaType);
			if (!"".equals(coordinates) && coordinates != null)
				currentMap.put("coordinates", coordinates);
			else
				showToast("定位当前位置失败");
			if (!"".equals(otherType) && otherType != null)
				currentMap.put("order", otherType);
			offset++;
			currentMap.put("platform_id", getString(R.string.platform_id));
			currentMap.put("business_id", getString(R.string.business_id));
			currentMap.put("now_page", String.valueOf(offset));
			currentMap.put("page_num", String.valueOf(count));
			fullDate(3, currentMap);
		} else {
			listView.stopLoadMore();
			showToast(getString(R.string.net_work_not_use));
		}
	}

	/** 停止刷新 **/
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		long time = SharePerfenceUtil.getUpdateTime(getApplicationContext(),"2");
		long nowTime = System.currentTimeMillis();
		if (nowTime - time > 1000 * 60 * 3) {
			listView.setRefreshTime(StringUtil.pareHMSData(time));
		} else {
			listView.setRefreshTime("刚刚");
		}
		SharePerfenceUtil.setUpdateTime(getApplicationContext(),System.currentTimeMillis(), "2");

	}
	/** 注册广播 **/
	public void registerBoradcastReceiver() {
		// mBroadcastReceiver handles the sort choice and the closing of its popup;
		// broadcastReceiver handles the class and area choices and the closing of their popups.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("Employment.Choice");
		myIntentFilter.addAction("Employment.dis_choicepop");
		registerReceiver(mBroadcastReceiver, myIntentFilter);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("Employment.classical_goods");
		intentFilter.addAction("Employment.dis_classpop");
		registerReceiver(broadcastReceiver, intentFilter);
	}

	/** 重置请求数据 **/
	public void getData() {
		// Starts a new map, so keys not put again below are dropped, and resets to page 0 with tag
		// 1, so the handler replaces the list and closes the progress dialog.
		offset = 0;
		currentMap = new HashMap<String, String>();
		currentMap.put("platform_id", getString(R.string.platform_id));
		currentMap.put("business_id", getString(R.string.business_id));
		currentMap.put("now_page", "0");
		if (!"".equals(buyType) && buyType != null)
			currentMap.put("type", buyType);
		if (!"".equals(classType) && classType != null)
			currentMap.put("cid", classType);
		if (!"".equals(areaType) && areaType != null)
			currentMap.put("city", areaType);
		if (!"".equals(coordinates) && coordinates != null)
			currentMap.put("coordinates", coordinates);
		else
			showToast("定位当前位置失败");
		if (!"".equals(otherType) && otherType != null)
			currentMap.put("order", otherType);
		currentMap.put("page_num", String.valueOf(count));
		fullDate(1, currentMap);
	}

	/** 发送数据处理 **/
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				List<GoodsListBean> backgoodsListBeansList = (List<GoodsListBean>) msg.obj;
				int tag = msg.arg1;
				if (backgoodsListBeansList != null && backgoodsListBeansList.size() != 0) {
					show_noData.setVisibility(View.GONE);
					llay_version_id.setVisibility(View.VISIBLE);
					// Non-empty page: tags 2 and 1 replace the adapter (tag 1 also closes the
					// progress dialog), and tag 3 appends to the current adapter.
					if (tag == 2) {
						adapter = new GoodsListAdapter(getApplicationContext(),backgoodsListBeansList);
						listView.setAdapter(adapter);
						onLoad();
					} else if (tag == 1) {
						if (backgoodsListBeansList.size() != 0&& backgoodsListBeansList != null) {
							adapter = new GoodsListAdapter(getApplicationContext(),backgoodsListBeansList);
							listView.setAdapter(adapter);
							stopProgressDialog();
							onLoad();
						} else {
							adapter = new GoodsListAdapter(getApplicationContext(),null);
							listView.setAdapter(adapter);
						}
					} else if (tag == 3) {
						// If no adapter exists yet, an appended page is dropped and the animations
						// keep running.
						if (adapter != null) {
							adapter.setMoreMerchantInfo(backgoodsListBeansList);
							adapter.notifyDataSetChanged();
							onLoad();
						}
					}
				} else {
					// Empty or failed page: a refresh only reports no data, a load-more steps
					// offset back, and a first load shows the no-data view and clears the list.
					if (tag == 2) {
						showToast(getString(R.string.goods_not_data));
						onLoad();
					} else if (tag == 3) {
						// No page came, so the next load-more asks for this page again.
						offset--;
						showToast(getString(R.string.goods_not_more_data));
						onLoad();
					} else {
						show_noData.setVisibility(View.VISIBLE);
						llay_version_id.setVisibility(View.GONE);
						stopProgressDialog();
						listView.setAdapter(null);
					}
				}
				break;
			case 0:
				// Message 0 comes from the retry click when offline with an empty cache; the
				// dialog is closed 500 ms later from a Timer thread.
				new Timer().schedule(new TimerTask() {
					@Override
					public void run() {
						stopProgressDialog();
					}
				}, 500);
				break;
			default:
				break;
			}
		}
	};

	// 获取子类请求
	private void getGoodsSubClassList() {
		if (manager != null) {
			manager.addTask(new Runnable() {
				@Override
				public void run() {
					HttpUtil httpUtil = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("business_id", getString(R.string.business_id));
					pram.put("platform_id", getString(R.string.platform_id));
					String res = httpUtil.doPost(
									getString(R.string.ip).concat(getString(R.string.getGoodsMultilevelClassification_url)),
									pram);
					if (res != null&& !"".equals(res)) {
						try {
							goodsClass = Utils.analygetInforClassList(res, "getGoodsMultilevelClassification");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}

	/**
	 * Requests the area list of the city in R.string.uses_city (type "1"), replaces areaClass and
	 * caches it for the offline path.
	 */
	private void getCityAreaList() {
		if (manager != null) {
			manager.addTask(new Runnable() {
				@Override
				public void run() {
					HttpUtil httpUtil = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("business_id", getString(R.string.business_id));
					pram.put("platform_id", getString(R.string.platform_id));
					pram.put("type", "1");
					pram.put("id", getString(R.string.uses_city));
					String res = httpUtil.doPost(
									getString(R.string.ip).concat(getString(R.string.getCityAreaList_url)),
									pram);
					if (res != null&& !"".equals(res)) {
						try {
							areaClass = Utils.analygetInforClassList(res, "getCityAreaList");
							sqliteHelper.addArea(areaClass);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.update_data: // 重新加载数据
			startProgressDialog(getParent());
			if (isNetworkConnected(getApplicationContext())) {
				getGoodsSubClassList();
				getCityAreaList();
				show_noNetwork.setVisibility(View.GONE);
				currentMap.put("platform_id", getString(R.string.platform_id));
				currentMap.put("type", buyType);
				currentMap.put("business_id", getString(R.string.business_id));
				currentMap.put("now_page", "0");
				currentMap.put("page_num", String.valueOf(count));
				fullDate(1, currentMap);
			} else {
				areaClass = sqliteHelper.getArea();
				if (sqliteHelper.getGoodsList().size() > 0) {
					show_noNetwork.setVisibility(View.GONE);
					adapter = new GoodsListAdapter(getApplicationContext(),sqliteHelper.getGoodsList());
					listView.setAdapter(adapter);
				} else {
					show_noNetwork.setVisibility(View.VISIBLE);
					// Offline with nothing cached, message 0 closes the dialog opened above.
					handler.sendEmptyMessage(0);
				}
			}
			break;
		case R.id.layout_area:
			if (areaClass.size() != 0) {
				showClassPop(findViewById(R.id.layout_menu), areaClass, "3");
				findViewById(R.id.img_area).setSelected(true);
				text_area.setTextColor(Color.parseColor(getString(R.color.select_blue)));
				findViewById(R.id.img_class).setSelected(false);
				text_class.setTextColor(Color.parseColor(getString(R.color.content)));
				findViewById(R.id.img_other).setSelected(false);
				text_other.setTextColor(Color.parseColor(getString(R.color.content)));
			}
			break;
		case R.id.layout_other:
			showChoicePop(findViewById(R.id.layout_menu), other, "2");
			findViewById(R.id.img_other).setSelected(true);
			text_other.setTextColor(Color.parseColor(getString(R.color.select_blue)));
			findViewById(R.id.img_class).setSelected(false);
			text_class.setTextColor(Color.parseColor(getString(R.color.content)));
			findViewById(R.id.img_area).setSelected(false);
			text_area.setTextColor(Color.parseColor(getString(R.color.content)));
			break;
		case R.id.layout_class:
			if (goodsClass.size() != 0) {
				SubClassPop(findViewById(R.id.layout_menu), goodsClass,
						"2",Constant.chooseindex);
				findViewById(R.id.img_class).setSelected(true);
				text_class.setTextColor(Color.parseColor(getString(R.color.select_blue)));
				findViewById(R.id.img_area).setSelected(false);
				text_area.setTextColor(Color.parseColor(getString(R.color.content)));
				findViewById(R.id.img_other).setSelected(false);
				text_other.setTextColor(Color.parseColor(getString(R.color.content)));
			}
			break;
		case R.id.back_img_id:
			finish();
			break;
		default:
			break;
		}
	}

	// 接收选中分类标识的广播
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("Employment.Choice")) {
				startProgressDialog();
				String name = intent.getStringExtra("name");
				if (isNetworkConnected(getApplicationContext())) {
					otherType = intent.getIntExtra("id", 0) + "";
					text_other.setText(""+name);
					getData();
				} else {
					showToast(getString(R.string.net_work_not_use));
					stopProgressDialog();
				}
			} else if (action.equals("Employment.dis_choicepop")) {
				if (intent.hasExtra("type")) {
					String type = intent.getStringExtra("type");
					if (type != null && !type.equals("")
							&& type.equals("2")) {
						findViewById(R.id.img_other).setSelected(false);
						findViewById(R.id.img_class).setSelected(false);
						findViewById(R.id.img_area).setSelected(false);
						text_other.setTextColor(Color.parseColor(getString(R.color.forget_textcolor)));
						text_class.setTextColor(Color.parseColor(getString(R.color.forget_textcolor)));
						text_area.setTextColor(Color.parseColor(getString(R.color.forget_textcolor)));
					}
				}
			}
		}
	};

	// 类型选择广播
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("Employment.classical_goods")) {
				startProgressDialog();
				String name = intent.getStringExtra("name");
				if ("2".equals(intent.getStringExtra("type"))) {
					if (isNetworkConnected(getApplicationContext())) {
						classType = intent.getStringExtra("id");
						text_class.setText(""+name);
						getData();
					} else {
						showToast(getString(R.string.net_work_not_use));
						stopProgressDialog();
					}
				} else if ("3".equals(intent.getStringExtra("type"))) {
					Log.i("wowo", "aaa" + intent.getStringExtra("id"));
					if (isNetworkConnected(getApplicationContext())) {
						areaType = intent.getStringExtra("id");
						text_area.setText(""+name);
						Log.i("wowo", "aaa" + areaType);
						getData();
					} else {
						showToast(getString(R.string.net_work_not_use));
						stopProgressDialog();
					}
				}
			} else if (action.equals("Employment.dis_classpop")) {
				if (intent.hasExtra("type")) {
					String type = intent.getStringExtra("type");
					if (type != null
							&& !type.equals("")
							&& (type.equals("2") || type
									.equals("3"))) {
						findViewById(R.id.img_other).setSelected(false);
						findViewById(R.id.img_class).setSelected(false);
						findViewById(R.id.img_area).setSelected(false);
						text_other.setTextColor(Color.parseColor(getString(R.color.forget_textcolor)));
						text_class.setTextColor(Color.parseColor(getString(R.color.forget_textcolor)));
						text_area.setTextColor(Color.parseColor(getString(R.color.forget_textcolor)));
					}
				}
			}
		}
	};
}
