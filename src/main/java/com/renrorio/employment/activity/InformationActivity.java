/*
 * Shows a paged list of information items, fetched by POST on a pooled worker thread and handed
 * back to the UI thread through one Handler keyed on message codes. onCreate reads the launch
 * extras, binds views, registers a broadcast receiver and, when online, loads the category list,
 * the static category grid (only when no category was passed in) and page 0 of the list. Offline,
 * it falls back to rows cached in InformationSqliteHelper. currentMap holds the request parameters
 * shared by refresh, load-more, the grid, the update button and the broadcast, and offset tracks
 * the last page requested. The list message's arg1 tag picks the outcome: 1 is the initial load, 2
 * a pull refresh, 3 a load more.
 */
package com.renrorio.employment.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.employment.R;
import com.renrorio.employment.adapter.InfoStaticClassAdapter;
import com.renrorio.employment.adapter.InformationListAdapter;
import com.renrorio.employment.adapter.InfostaticCategoryAdapter;
import com.renrorio.employment.beans.ClassBeans;
import com.renrorio.employment.beans.InformationBean;
import com.renrorio.employment.db.InformationSqliteHelper;
import com.renrorio.employment.utils.HttpUtil;
import com.renrorio.employment.utils.SharePerfenceUtil;
import com.renrorio.employment.utils.StringUtil;
import com.renrorio.employment.utils.ThreadPoolManager;
import com.renrorio.employment.utils.Utils;
import com.renrorio.employment.view.MyGridView;
import com.renrorio.employment.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * 信息列表界面
 */
public class InformationActivity extends StsActivity implements XListView.IXListViewListener {

	/** 信息列表 */
	private XListView listView;
	/** 信息列表适配器 */
	private InformationListAdapter adapter;
	/**
	 * Zero-based page index sent as now_page; reset to 0 by refresh and category changes,
	 * incremented by onLoadMore and stepped back when a load-more page comes back empty.
	 */
	private int offset = 0;
	/**
	 * Page size sent as page_num on every list request.
	 */
	private int count = 10;
	TextView page_title;
	private ImageView fenlei;
	ImageView back_img_id;
	TextView update_data;
	InformationSqliteHelper sqliteHelper;
	/**
	 * Category list from getInforClassList or, offline, from the database; the category button
	 * opens the popup only when it holds entries.
	 */
	List<ClassBeans> classBeans = new ArrayList<ClassBeans>();
	String title;//分类的名称
	/**
	 * "1" shows the back arrow and makes BACK finish; the broadcast syncs the grid highlight only
	 * when this is null or empty.
	 */
	String type;//是否是其他界面点击过来
	ThreadPoolManager manager;//线程池
	/**
	 * Mutated in place by onRefresh and onLoadMore and replaced by a new map on a category change;
	 * fullDate copies it, so only the keys present at call time are sent. A class key set earlier
	 * stays in the map across refresh and load-more.
	 */
	Map<String, String> currentMap = new HashMap<String, String>();//当前请求参数
	RelativeLayout show_noData;//显示没有数据
	RelativeLayout show_noNetwork;//主界面显示无网络
	LinearLayout llay_version_id;//显示版本信息
	
	//分类所需参数
	String classType;
	   MyGridView info_gridview_class;
	   //静态菜单
	   InfostaticCategoryAdapter infoadapter;
	   /**
	    * Entries for the grid, filled by the worker in getUIInforClassList and read by message 500
	    * and by the broadcast receiver.
	    */
	   List<ClassBeans> staticclassBeans = new ArrayList<ClassBeans>();
	   List<InformationBean> tempinformationBeans;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_information);
		if (null == manager) {
			// Shared pool that runs every network task here; onDestroy clears this reference,
			// after which getInforClassList and getUIInforClassList skip their work.
			manager = ThreadPoolManager.getInstance();
		}
		// Must run before init, because setEvent reads title and type to set the header text and
		// the back arrow.
		getIntentData();//从其他界面点击进来，设置iamgeview状态
		// 加载布局及事件
		init();
		// Registered here and unregistered in onDestroy.
		registerBoradcastReceiver();
		if (isNetworkConnected(getApplicationContext())) {
			// Dismissed when the tag 1 list message arrives, whether it carries rows or is empty.
			startProgressDialog();
			show_noNetwork.setVisibility(View.GONE);
			getInforClassList();
			currentMap.put("platform_id", getString(R.string.platform_id));
			currentMap.put("business_id", getString(R.string.business_id));
			currentMap.put("now_page", "0");
			currentMap.put("page_num", String.valueOf(count));

			// With a category passed in, the list is filtered by it and the static grid is not
			// requested, so the grid stays hidden as init left it.
			if (!"".equals(classType) && classType != null) {
				currentMap.put("class", classType);
			}else {
				getUIInforClassList();
			}
			fullDate(1, currentMap);
		} else {
			// Offline path: the list shown is whatever rows fullDate last stored, read without
			// passing the category.
			classBeans = sqliteHelper.getInformationClass();
			// 无网络，从数据库读取分类及列表
			if (sqliteHelper.getInformationList().size() > 0) {// 数据库中存在对应列表数据
				show_noNetwork.setVisibility(View.GONE);
				adapter = new InformationListAdapter(getApplicationContext(),sqliteHelper.getInformationList());
				listView.setAdapter(adapter);
			} else {
				show_noNetwork.setVisibility(View.VISIBLE);
			}
		}
	}

	/** 获取静态分类 */
	   private void getUIInforClassList() {
		   // Runs the request off the UI thread and then posts 500 even on an empty response or a
		   // parse failure, so the handler either fills the grid or hides it.
		   if(null!= manager){
			   manager.addTask(new Runnable() {
				
					@Override
					public void run() {
						HttpUtil httpUtil = new HttpUtil();
					    Map<String, String> pram = new HashMap<String, String>();
					    pram.put("business_id", getString(R.string.business_id));
					    pram.put("platform_id", getString(R.string.platform_id));
					
					    String res = httpUtil.doPost(getString(R.string.ip).concat(getString(R.string.getUIInforClassList_url)), pram);
					
					    if (null != res && !"".equals(res)) {
					     try {
					      // Assigned on the worker thread before message 500 is sent; the handler
					      // reads it afterwards.
					      staticclassBeans = Utils.analygetInforClassList(res, "getUIInforClassList");
					     } catch (JSONException e) {
					      e.printStackTrace();
					     }
					    }
					
					    Message msg = Message.obtain();
					    msg.what = 500;
					    handler.sendMessage(msg);
					}
				});
		   }
	   }



	/**
	 * 读取启动参数
	 */
	private void getIntentData() {
		// Each extra is read only when present; otherwise the field keeps its null default.
		Intent in = getIntent();
		if (in.hasExtra("id"))
			classType = getIntent().getStringExtra("id");
		if (in.hasExtra("name"))
			title = getIntent().getStringExtra("name");
		if (in.hasExtra("type"))
			type = getIntent().getStringExtra("type");
	}

	/**
	 * 加载布局及事件
	 */
	private void init() {
		// 加载布局
		back_img_id = (ImageView) findViewById(R.id.back_img_id);
		// The grid starts hidden; only message 500 with at least one entry shows it.
		info_gridview_class = (MyGridView) findViewById(R.id.info_gridview_class);
		info_gridview_class.setVisibility(View.GONE);
		page_title = (TextView) findViewById(R.id.page_title);
		listView = (XListView) findViewById(R.id.dynamic_listView);
		// The header's search slot is reused as the category button.
		fenlei = (ImageView) findViewById(R.id.search_img_id);
		fenlei.setBackgroundResource(R.drawable.info_list_class_btn);

		// Created during init; the offline paths in onCreate and the update button read from it,
		// and the workers write to it.
		sqliteHelper = new InformationSqliteHelper(this);

		show_noData = (RelativeLayout) findViewById(R.id.show_noData);
		show_noNetwork = (RelativeLayout) findViewById(R.id.show_noNetwork);
		update_data = (TextView) findViewById(R.id.update_data);// 更新数据
		llay_version_id = (LinearLayout) findViewById(R.id.llay_version_id);

		// 完成一些默认的操作
		setEvent();
	}

	/**
	 * 设置事件
	 */
	private void setEvent() {
		// 有分类名称时显示分类名称，否则显示默认标题
		if (!"".equals(title) && title != null) {
			page_title.setText(title);
		} else {
			// Used when no name extra was passed.
			page_title.setText(getString(R.string.information_title));
		}
		if ("1".equals(type)) {// 从其他界面进入
			back_img_id.setVisibility(View.VISIBLE);
		} else {
			back_img_id.setVisibility(View.GONE);
		}
		// 上拉下拉刷新
		listView.setPullLoadEnable(true);
		// This activity receives onRefresh and onLoadMore from the list.
		listView.setXListViewListener(this);

		fenlei.setVisibility(View.VISIBLE);
		fenlei.setOnClickListener(fenleiClickListener);

		// 返回，
		back_img_id.setOnClickListener(backClickListener);
		// 更新
		update_data.setOnClickListener(updateClickListener);
		// 列表项点击事件
		listView.setOnItemClickListener(listOnItemClickListener);
	}

	/** 获取分类 */
	private void getInforClassList() {
		// Posts message 1000 with the parsed list, or with the previous classBeans when the
		// response is empty or parsing fails; successful results are also saved for the offline
		// path.
		if(null!= manager){
			   manager.addTask(new Runnable() {
				
					@Override
					public void run() {
						HttpUtil httpUtil = new HttpUtil();
					    Map<String, String> pram = new HashMap<String, String>();
					    pram.put("business_id", getString(R.string.business_id));
					    pram.put("platform_id", getString(R.string.platform_id));
					
					    String res = httpUtil.doPost(getString(R.string.ip).concat(getString(R.string.getInforClassList_url)), pram);
					
					    if (null != res && !"".equals(res)) {
					     try {
					      classBeans = Utils.analygetInforClassList(res, "getInforClassList");
					      sqliteHelper.addInformationClass(classBeans);
					     } catch (JSONException e) {
					      e.printStackTrace();
					     }
					    }
					
					    Message msg = Message.obtain();
					    msg.obj = classBeans;
					    msg.what = 1000;
					    handler.sendMessage(msg);
					}
				});
		   }
	  
	}

	/**
	 * Runs on the UI thread; every worker in this class reports back through it, with what
	 * choosing the branch: 500 static grid, 0 delayed dialog dismissal, 100 list page, 1000
	 * category list.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case 500:
					// A non-empty grid list binds the adapter and its tap handler; otherwise the
					// grid is hidden with an adapter over null.
					if(null!=staticclassBeans&&staticclassBeans.size()>0){
					   info_gridview_class.setVisibility(View.VISIBLE);
					infoadapter = new InfostaticCategoryAdapter(getApplicationContext(), staticclassBeans);
					
				
					info_gridview_class.setAdapter(infoadapter);
				// A tap makes the entry the current category: it highlights the entry, sets the
				// title, resets offset to 0 and reloads page 0 with tag 1 from a fresh currentMap.
				info_gridview_class.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {				
						
							if (null != staticclassBeans.get(pos)) {

		            if (null != staticclassBeans.get(pos).getId()) {
		      classType = staticclassBeans.get(pos).getId();

		            }
		            if (null != staticclassBeans.get(pos).getName()) {
		             title = staticclassBeans.get(pos).getName().toString();
		            }
		            // The map is replaced before the network check, so a tap while offline leaves
		            // currentMap empty until a later refresh or category change fills it.
		            currentMap = new HashMap<String, String>();
		            if (isNetworkConnected(getApplicationContext())) {
		      infoadapter.changepositionview(pos);
		      offset = 0;
		      page_title.setText(title + "");
		      currentMap.put("platform_id", getString(R.string.platform_id));
		      currentMap.put("business_id", getString(R.string.business_id));
		      currentMap.put("now_page", "0");
		      if (!"".equals(classType) && classType != null) {
		       currentMap.put("class", classType);
		      }
		      currentMap.put("page_num", String.valueOf(count));
		      fullDate(1, currentMap);
		            } else {
		      showToast(getString(R.string.net_work_not_use));
		      stopProgressDialog();
		     
		            }
		           }
					}
				});
					}else{
					   info_gridview_class.setVisibility(View.GONE);
					info_gridview_class.setAdapter(new InfoStaticClassAdapter(getApplicationContext(), null));
					
					}
					break;
			case 0:
				// Dismisses the progress dialog 500 ms later on the timer's thread, then cancels
				// the timer so that thread ends.
				final Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					public void run() {
						stopProgressDialog();
						timer.cancel();
					}
				}, 500);
				break;
			case 100:
				// obj is null when the response was empty or could not be parsed, which lands in
				// the empty branch below.
				List<InformationBean> result = (List<InformationBean>) msg.obj;
				int tag = msg.arg1;
				Log.i("wowo", "tag" + tag);
				if (null == result || result.size() == 0) {
					Log.i("wowo", "t");
					// An empty refresh keeps the current adapter and only ends the pull animation.
					if (tag == 2) {

						showToast(getString(R.string.goods_not_data));
						onLoad();
					} else if (tag == 3) {
						// No page came, so the next load-more asks for this page again.
						offset--;
						showToast(getString(R.string.goods_not_more_data));
						onLoad();
					} else {
						// An empty initial load shows the no-data view, hides the version bar and
						// clears the list.
						show_noData.setVisibility(View.VISIBLE);
						llay_version_id.setVisibility(View.GONE);
						stopProgressDialog();
						listView.setAdapter(null);

					}
					return;
				}
				show_noData.setVisibility(View.GONE);
				llay_version_id.setVisibility(View.VISIBLE);
				// With rows, refresh and initial load replace the adapter while load more appends
				// to it; for example, after pages 0 and 1 of 10 rows each, a refresh sends
				// now_page 0 and the list drops back to those 10 rows.
				if (tag == 2) {
					adapter = new InformationListAdapter(getApplicationContext(),result);
					listView.setAdapter(adapter);
					onLoad();
				} else if (tag == 1) {
					if (null != result && result.size() != 0) {
						adapter = new InformationListAdapter(getApplicationContext(),result);
						listView.setAdapter(adapter);
						stopProgressDialog();
						onLoad();
					} else {
						adapter = new InformationListAdapter(getApplicationContext(),null);
						listView.setAdapter(adapter);
					}

				} else if (tag == 3) {
					// Appends only when an adapter already exists.
					if (adapter != null) {
						adapter.setMoreMerchantInfo(result);
						adapter.notifyDataSetChanged();
						onLoad();
					}
				}
				break;
			case 1000:
					if(null!=classBeans&&!"".equals(classBeans)){
					classBeans.size();
					}
				
				
				break;
			} // --end switch
		}// --end handlerMessage
	}; // -end Handler

	// 分类按钮的点击事件
	private View.OnClickListener fenleiClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// The popup opens only once categories have loaded from the network or the database.
			if ("".equals(classBeans) || classBeans.size() == 0) {

			} else {
				showClassPop(findViewById(R.id.page_title_1), classBeans, "1");
			}
		}
	};

	// 后退
	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			finish();
		}
	};
	// 更新
	private View.OnClickListener updateClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			startProgressDialog();
			// Same loading sequence as onCreate when online; offline it restores cached rows and
			// posts message 0 to close the dialog started above.
			if (isNetworkConnected(getApplicationContext())) {
				show_noNetwork.setVisibility(View.GONE);
				getInforClassList();
				currentMap.put("platform_id", getString(R.string.platform_id));
				currentMap.put("business_id", getString(R.string.business_id));
				currentMap.put("now_page", "0");
				currentMap.put("page_num", String.valueOf(count));
				if (!"".equals(classType) && classType != null) {
					currentMap.put("class", classType);
				}else {
					getUIInforClassList();
				}
				fullDate(1, currentMap);
			} else {
				classBeans = sqliteHelper.getInformationClass();
				// 无网络，从数据库读取分类及列表
				if (sqliteHelper.getInformationList().size() > 0) {// 数据库中存在对应列表数据
					show_noNetwork.setVisibility(View.GONE);
					adapter = new InformationListAdapter(getApplicationContext(),sqliteHelper.getInformationList());
					listView.setAdapter(adapter);
					handler.sendEmptyMessage(0);
				} else {
					show_noNetwork.setVisibility(View.VISIBLE);
					handler.sendEmptyMessage(0);
				}
			}
		}
	};

	// 列表项点击事件
	AdapterView.OnItemClickListener listOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// Position 0 is skipped and other positions are shifted down by one before reading the
			// adapter, so a tap at position 3 opens adapter item 2.
			if (arg2 - 1 > -1) {
				InformationBean informationBean = (InformationBean) adapter.getItem(arg2 - 1);
				Intent in = new Intent(getApplicationContext(), InformationInfoActivity.class);
				in.putExtra("information_id", informationBean.getId());
				startActivity(in);
			}
		}
	};

	// 注册广播事件
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		// Broadcasts with this action switch the category shown here.
		myIntentFilter.addAction("Employment.classical");
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);

	}

	// 反注册广播
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerBoradcastReceiver in onCreate.
		unregisterReceiver(mBroadcastReceiver);
		manager = null;
	}

	// 对广播关于标签做出更改事件
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// startProgressDialog runs for every matching broadcast; the category switch below
			// runs only when the type extra is "1".
			if (action.equals("Employment.classical")) {
				startProgressDialog();
				if ("1".equals(intent.getStringExtra("type"))) {// 如果从分类进入其他标签
					classType = intent.getStringExtra("id");
					title = intent.getStringExtra("name");

					currentMap = new HashMap<String, String>();
					if (isNetworkConnected(getApplicationContext())) {// 有网络才允许去请求
						offset = 0;
						page_title.setText(title + "");
						currentMap.put("platform_id",getString(R.string.platform_id));
						currentMap.put("business_id",getString(R.string.business_id));
						currentMap.put("now_page", "0");
						if (!"".equals(classType) && classType != null) {
							currentMap.put("class", classType);
						}
						currentMap.put("page_num", String.valueOf(count));
						fullDate(1, currentMap);
						
						// The grid highlight is synced only when this screen was not opened from
						// another one: it is first cleared with -1, then set on the first static
						// entry whose id equals the new classType, e.g. entries with ids a, b, c
						// and classType b highlight position 1.
						if (null==type||type.equals("")) {
						try {

						  if (null != infoadapter) {
	                        
						      infoadapter.changepositionview(-1);
						  }
						 } catch (Exception e) {
						  e.printStackTrace();
						 }
						   if (null!=staticclassBeans&&staticclassBeans.size() > 0) {
						    for (int i = 0; i < staticclassBeans.size(); i++) {
						     if (null != classType && null != staticclassBeans.get(i)
						       && staticclassBeans.get(i).getId()
						         .equals(classType)) {
						      try {
						       if (null != infoadapter) {
		                        
						           infoadapter.changepositionview(i);
		                       }
						      } catch (Exception e) {
						       e.printStackTrace();
						      }
						      break;
						     }
						    }
						   }
						 }
					} else {
						showToast(getString(R.string.net_work_not_use));
						stopProgressDialog();
					}
				}

			}
		}
	};

	/**
	 * Runs the list request on the pool and always posts message 100 with the tag, even when
	 * parsing fails. Parsed rows are also written to the database so the offline path can show
	 * them. The worker sends a copy of map, so later changes to currentMap on the UI thread don't
	 * reach a request already queued.
	 */
	private void fullDate(final int tag, final Map<String,String> map) {
		final Map<String, String> pram = new HashMap<String, String>(map);
		manager.addTask(new Runnable() {
			public void run() {
				try {

					HttpUtil httpUtil = new HttpUtil();
					String res = httpUtil.doPost(getString(R.string.ip)
							.concat(getString(R.string.dynamic_list_url)), pram);
					List<InformationBean> informationBeans = null;
					if (null != res && !"".equals(res)) {
						try {
							informationBeans = Utils.analyInformationList(res);
							sqliteHelper.addInformationList(informationBeans);
						} catch (JSONException e) {
							e.printStackTrace();

						}
					}
					Message message = handler.obtainMessage();
					message.what = 100;
					message.arg1 = tag;
					message.obj = informationBeans;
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
			// Refresh always restarts at page 0 but keeps any class key already in currentMap, so
			// the current category stays applied.
			offset = 0;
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
			// The page is advanced before the request and stepped back by an empty tag 3 reply;
			// for example, after page 0, offset becomes 1 and now_page "1" is sent, and if that
			// page is empty offset returns to 0.
			offset++;
			currentMap.put("platform_id", getString(R.string.platform_id));
			currentMap.put("business_id", getString(R.string.business_id));
			currentMap.put("now_page", "" + offset);
			currentMap.put("page_num", "" + count);
			fullDate(3, currentMap);
		} else {
			listView.stopLoadMore();
			showToast(getString(R.string.net_work_not_use));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys other than BACK, such as volume, get the default handling. When opened from another
		// screen, BACK closes the activity; otherwise a BACK press triggers exitSystem.
		if (keyCode != KeyEvent.KEYCODE_BACK)
			return super.onKeyDown(keyCode, event);
		if ("1".equals(type)) {
			finish();
		} else {
			// Only the key-down event calls exitSystem; every BACK event is consumed here.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
				exitSystem();
				return true;
			} else {
				return true;
			}
		}
		return true;
	}

	/**
	 * Ends both list animations, labels the refresh time from the value stored under key "3", then
	 * stores the current time under that key.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		long time = SharePerfenceUtil.getUpdateTime(getApplicationContext(),"3");
		long nowTime = System.currentTimeMillis();
		// A stored time older than three minutes (180000 ms) is shown formatted, anything newer as
		// 刚刚; a stored time 200 s ago gives the formatted time, and one 60 s ago gives 刚刚.
		if (nowTime - time > 1000 * 60 * 3) {
			listView.setRefreshTime(StringUtil.pareHMSData(time));
		} else {
			listView.setRefreshTime("刚刚");
		}
		SharePerfenceUtil.setUpdateTime(getApplicationContext(),System.currentTimeMillis(), "3");

	}

}
