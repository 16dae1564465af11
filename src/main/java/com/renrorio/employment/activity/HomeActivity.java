/*
 * Home screen that shows a nearby goods list, a banner pager with page dots, two small ad slots, a
 * category grid and a pop-up platform ad. Each fetch runs on a ThreadPoolManager worker and posts
 * its result to the main-thread handler as a numbered message (1000 goods, 11 ads, 21 categories,
 * 900 pop-up, 200 to 202 version, 300 search); the handler updates the views and writes goods and
 * ads to HomeSqliteHelper. With no network, onCreate and the retry button read that cache instead.
 * ScrollTask, scheduled in onStart and stopped in onStop, advances the shared currentItem under a
 * lock on the pager and posts message 100 to turn the page.
 */
package com.renrorio.employment.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.afinal.FinalBitmap;
import com.renrorio.employment.R;
import com.renrorio.employment.adapter.GoodsListAdapter;
import com.renrorio.employment.adapter.HomeClassAdapter;
import com.renrorio.employment.adapter.MypageAdapter;
import com.renrorio.employment.beans.AdvertisementBean;
import com.renrorio.employment.beans.GoodsListBean;
import com.renrorio.employment.beans.HomeClassBeans;
import com.renrorio.employment.beans.PlatformAdBean;
import com.renrorio.employment.beans.SearchList;
import com.renrorio.employment.beans.Version;
import com.renrorio.employment.constant.Constant;
import com.renrorio.employment.db.GoodsSqliteHelper;
import com.renrorio.employment.db.HomeSqliteHelper;
import com.renrorio.employment.db.InformationSqliteHelper;
import com.renrorio.employment.utils.HttpUtil;
import com.renrorio.employment.utils.ImageUtil;
import com.renrorio.employment.utils.SharePerfenceUtil;
import com.renrorio.employment.utils.ThreadPoolManager;
import com.renrorio.employment.utils.UpdateUtil;
import com.renrorio.employment.utils.Utils;
import com.renrorio.employment.view.CusGroupListView;
import com.renrorio.employment.view.MyGridView;
import com.renrorio.employment.view.MyViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

/**
 * 首页
 */
public class HomeActivity extends StsActivity implements OnClickListener {

	private CusGroupListView listView;
	private EditText keyword;
	private String cityName;
	private String userName;
	private String searchName;
	String coordinates;
	/**
	 * Search type sent with every search, both to SearchActivity and in the search request;
	 * nothing in this class changes it from "0".
	 */
	String type="0";
	private ScheduledExecutorService scheduledExecutorService;
	private GoodsListAdapter adapter;
	MyViewPager goods_viewpager;
	private List<GoodsListBean> goodsListBeans = new ArrayList<GoodsListBean>();
	ViewGroup group;// 点
	ViewGroup localViewGroup;// 中间的
	WindowManager wm;
	ImageView pointView;
	List<SearchList> searchLists;
	ImageView text_information;
	LinearLayout show_img;
	/**
	 * One dot per pager ad, created by setPoint; it stays null until the first ads are shown,
	 * which ScrollTask checks.
	 */
	ImageView[] pointViews;
	HomeSqliteHelper sqliteHelper;
	InformationSqliteHelper infosqliteHelper;
	GoodsSqliteHelper goodsSqliteHelper;
	/**
	 * Ads shown in the pager; its size is the dot and page count.
	 */
	List<AdvertisementBean> advertisementBeans = new ArrayList<AdvertisementBean>();
	/**
	 * The last two server ads when more than two arrive; index 0 feeds img_ad1 and index 1 feeds
	 * img_ad2.
	 */
	List<AdvertisementBean> smallAdBeans = new ArrayList<AdvertisementBean>();
	ImageView img_ad1, img_ad2;
	ArrayList<View> viewlist;
	Version versionBean;
	/**
	 * Pager page index, written by ScrollTask on the scheduler thread and by onPageSelected on the
	 * main thread, both while holding the goods_viewpager lock.
	 */
	private int currentItem = 0;
	RelativeLayout show_noData, show_noNetwork;
	PopupWindow popupWindow;
	UpdateUtil updateUtil;
	TextView update_data;
	private ThreadPoolManager manager;
	/**
	 * Raw ad list from the last successful ad request, before it is split between the pager and
	 * the small slots.
	 */
	List<AdvertisementBean> adBeans = new ArrayList<AdvertisementBean>();
	ArrayAdapter<CharSequence> adpter;
	MyGridView gridview_class;
	HomeClassAdapter homeClassAdapter;
	List<HomeClassBeans> homeclassBeans = new ArrayList<HomeClassBeans>();
	//弹广告窗
	RelativeLayout home_showad_rlayid;// 大图的rl
	ImageView home_showad_ivid,home_closead_ivid;//大图iv，大图右上角关闭iv
	ArrayList<PlatformAdBean> PlatformAdBeans = new ArrayList<PlatformAdBean>();//广告数据
	/**
	 * Index into PlatformAdBeans of the pop-up ad picked by showAdImgView; the click and close
	 * handlers read it.
	 */
	int adindex = -1;//对应位置的广告
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		manager=ThreadPoolManager.getInstance();
		// init binds every view and helper used below, so it must run before either branch.
		init();
		// 如果有网络
		if (isNetworkConnected(getApplicationContext())) {
			// 请求网络数据
			show_noNetwork.setVisibility(View.GONE);
			getNetData();
			getImgData();
			getInforClassList();
			getPlatformAdNetData();
			// 版本更新
			if (System.currentTimeMillis()
					- SharePerfenceUtil.getVersionTime(getApplicationContext()) > 604800000L) {
				versionUpdate();
			}
		} else {
			// 数据库取数据
			goodsListBeans = sqliteHelper.getGoods();
			advertisementBeans = sqliteHelper.getAd();
			// 如果数据库有数据
			if (goodsListBeans.size() > 0 && advertisementBeans.size() > 0) {
				show_noNetwork.setVisibility(View.GONE);
				adapter = new GoodsListAdapter(getApplicationContext(),goodsListBeans);
				listView.setAdapter(adapter);
				if (advertisementBeans == null|| advertisementBeans.size() == 0) {
				} else {
					// A single ad gets no dot row, because there is nothing to page between.
					if(advertisementBeans.size()==1)
						group.setVisibility(View.GONE);
					else
						group.setVisibility(View.VISIBLE);
					// initviewpage builds the pages first; setPoint then creates the dots that the
					// page listener and ScrollTask use.
					initviewpage();
					setPoint();
				}
			}else {//没有网络，本地也没有找到数据
				show_noNetwork.setVisibility(View.VISIBLE);
			}
			// The grid is filled only if homeclassBeans already holds items; this branch does not
			// request categories.
			if (homeclassBeans.size() > 0) {
				homeClassAdapter = new HomeClassAdapter(getApplicationContext(),homeclassBeans, wm);
				gridview_class.setAdapter(homeClassAdapter);
				gridview_class.setNumColumns(3);
			}
		} 
	}

	private void init() {
		// Each lookup here must happen before setEvent, which attaches listeners to these views.
		listView = (CusGroupListView) findViewById(R.id.search_goods_listView);
		keyword = (EditText) findViewById(R.id.merchant_search_id2);
		group = (ViewGroup) findViewById(R.id.home_goods_viewGroup);
		goods_viewpager = (MyViewPager) findViewById(R.id.home_goods_viewpager);
		// The cache helper must exist before onCreate's offline branch and before handler messages
		// 1000 and 11 write to it.
		sqliteHelper = new HomeSqliteHelper(this);
		infosqliteHelper = new InformationSqliteHelper(this);
		text_information = (ImageView) findViewById(R.id.text_information);
		text_information.setOnClickListener(informationOnClickListener);
		gridview_class = (MyGridView) findViewById(R.id.gridview_class);
		show_noData = (RelativeLayout) findViewById(R.id.show_noData);
		show_noNetwork = (RelativeLayout) findViewById(R.id.show_noNetwork);
		img_ad1 = (ImageView) findViewById(R.id.img_ad1);
		img_ad2 = (ImageView) findViewById(R.id.img_ad2);
		update_data = (TextView) findViewById(R.id.update_data);
		show_img=(LinearLayout) findViewById(R.id.show_img);
		update_data.setOnClickListener(updateOnClickListener);
		wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		//启动广告图
		home_showad_rlayid= (RelativeLayout) findViewById(R.id.home_showad_rlayid);
		home_showad_ivid= (ImageView) findViewById(R.id.home_showad_ivid);
		home_closead_ivid= (ImageView) findViewById(R.id.home_closead_ivid);
		setEvent();
	}
	@Override
	protected void onStart() {
		super.onStart();
		showPictByTurns();
	}
	@Override
	public void onStop() {
		// Stops ScrollTask while the screen is not visible; onStart creates a new executor every
		// time, so each start has a matching shutdown here.
		scheduledExecutorService.shutdown();
		super.onStop();
	}
	/**
	 * 
	 * 方法说明：自动切换图片 
	 */
	public void showPictByTurns() {
		// Runs the first scroll one second after start, then one every four seconds, all on one
		// background thread.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// 每隔 4 秒钟切换一张图片
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 4, TimeUnit.SECONDS);
	}
	private void setEvent() {
		listView.setOnItemClickListener(listOnItemClickListener);
		gridview_class.setOnItemClickListener(gridView_ItemClickListener);
		img_ad1.setOnClickListener(this);
		img_ad2.setOnClickListener(this);
		home_showad_ivid.setVisibility(View.GONE);
		home_closead_ivid.setOnClickListener(this);
		home_showad_rlayid.setOnClickListener(this);
		// The stored location supplies the city name and the "lon,lat" coordinates string that
		// getNetData sends, for example 120.1 and 30.2 become "120.1,30.2".
		cityName = SharePerfenceUtil.getLocationInfo(getApplicationContext()).getName();
		coordinates = new StringBuilder().append(SharePerfenceUtil.getLocationInfo(getApplicationContext()).getLon()).append(",").
				append(SharePerfenceUtil.getLocationInfo(getApplicationContext()).getLat()).toString();
		//软键盘
		revampSoftKeyboardButton();
	}
	
	/**
	 * 获取首页分类
	 */
	private void getInforClassList() {
		if (manager!=null) {
			manager.addTask(new Runnable() {
				@Override
				public void run() { 
					// Runs on a worker thread. Message 21 is sent even when the request or parsing
					// fails, and in that case homeclassBeans keeps its previous value.
					HttpUtil httpUtil = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("business_id", getString(R.string.business_id));
					pram.put("platform_id", getString(R.string.platform_id));
					String res = httpUtil.doPost(getString(R.string.ip).concat(getString(R.string.home_classification_url)), pram);
					if (res!=null) {
						try {
							if (!"".equals(res)) {
								homeclassBeans=Utils.analygetHomeInforClassList(res,"home_classification");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					Message msg=Message.obtain();
					msg.what=21;
					handler.sendMessage(msg);
				}
			});
			
		}
	}

	android.widget.AdapterView.OnItemClickListener gridView_ItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) { 
			// Guards against a position past the end of the list and against a missing id or
			// remark, so a tap on a stale grid does nothing.
			if (homeclassBeans!=null&&homeclassBeans.size()>position&&
					homeclassBeans.get(position)!=null&&homeclassBeans.get(position).getId()!=null&&
					homeclassBeans.get(position).getRemark()!=null) {
				 Intent in=new Intent();
				// Remark "2" opens the information category with type "1", remark "5" the merchant
				// category, and any other remark the goods of that category.
				if (homeclassBeans.get(position).getRemark().equals("2")) {//资讯分类
					 in.setClass(getApplicationContext(), InformationActivity.class);
					 in.putExtra("id",homeclassBeans.get(position).getId());
					 in.putExtra("name",homeclassBeans.get(position).getName());
					 in.putExtra("type", "1");
				}else if (homeclassBeans.get(position).getRemark().equals("5")) {//商家分类
					 in.setClass(getApplicationContext(), MerchantActivity.class);
					 in.putExtra("id",homeclassBeans.get(position).getId());
					 in.putExtra("name",homeclassBeans.get(position).getName());
				}else {//商品分类
					 in.setClass(getApplicationContext(), BuyGoodsActivity.class);
					 in.putExtra("id",homeclassBeans.get(position).getId());
					 in.putExtra("name",homeclassBeans.get(position).getName());
				}
				startActivity(in);
			}
		}
	};

	/**
	 * 获取平台弹窗广告
	 */
	private void getPlatformAdNetData() {
		// The progress dialog is started here. The offline branch stops it; message 900 only
		// decides whether to show the pop-up.
		startProgressDialog();
		if (isNetworkConnected(getApplicationContext())) {
			if (manager!=null) {
				manager.addTask(new Runnable() {
					@Override
					public void run() {
						HttpUtil httpUtil = new HttpUtil();
						Map<String, String> pram = new HashMap<String, String>();
						pram.put("platform_id", getString(R.string.platform_id));
						pram.put("business_id", getString(R.string.business_id));
						String res = httpUtil.doPost(getString(R.string.ip).concat(
										getString(R.string.getPlatformAd_url)),
										pram);
						Log.i("wowo", "x" + res);
						if (res != null) {
							try {
								if (!"".equals(res)) {
									// Replaces the list only when a non-empty body parses;
									// otherwise message 900 works on the previous list.
									PlatformAdBeans = Utils.analyPlatformAdBeanList(res);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						handler.sendEmptyMessage(900);
					}
				});
			}
		} else {
			// 显示对话框提示没网或请求失败 关闭进度框
			showToast(getString(R.string.net_work_not_use));
			stopProgressDialog();
		}
	}
	
	
	
	private AdapterView.OnItemClickListener listOnItemClickListener =  new AdapterView.OnItemClickListener() {
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) { 
			// The position is used directly as an index into goodsListBeans, the list given to the
			// current adapter.
			if (goodsListBeans.get(arg2) != null) {
				Intent in = new Intent(getApplicationContext(),GoodsInfoActivity.class);
				in.putExtra("goods_id", goodsListBeans.get(arg2).getId());
				in.putExtra("type", goodsListBeans.get(arg2).getType());
				startActivity(in);
			}
		}
	};
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Plays the slide-up animation, then a worker waits 400 ms (about the animation time)
		// before posting 211. popupWindow is cleared at once, so further touches do not repeat
		// this.
		if (popupWindow != null && popupWindow.isShowing()) {
			localViewGroup.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.select_up));
			manager.addTask(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(400);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Message 211 has no case in the handler's switch and goes to its default
					// branch.
					handler.sendEmptyMessage(211);
				}
			});
			popupWindow = null;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 
	 * 获得网络中的数据
	 */
	private void getNetData() {
		// The dialog is stopped when message 1000 arrives, or right away in the offline branch.
		startProgressDialog();
		if (isNetworkConnected(getApplicationContext())) {
			if (manager != null) {
				manager.addTask(new Runnable() {
					@Override
					public void run() {
						HttpUtil httpUtil = new HttpUtil();
						Map<String, String> pram = new HashMap<String, String>();
						
						pram.put("platform_id", getString(R.string.platform_id));
						pram.put("business_id", getString(R.string.business_id));
						// Marks the goods request as coming from the home screen.
						pram.put("home", "1");
						// Coordinates are sent only when present; without them the request still
						// goes out with no location.
						if (!"".equals(coordinates)&& coordinates != null) {
							pram.put("coordinates", coordinates);
						} else {
							showToast("定位当前位置失败");
						}

						String res = httpUtil.doPost(getString(R.string.ip).concat(
										getString(R.string.goods_list_url)),
										pram);
						if (res != null) {
							try {
								if (!"".equals(res)) {
									// If the request or parsing fails, the previous goodsListBeans
									// is posted unchanged in message 1000.
									goodsListBeans = Utils.analyGoodsList(res);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						Message msg = Message.obtain();
						msg.obj = goodsListBeans;
						msg.what = 1000;
						handler.sendMessage(msg);
					}
				});
			}
		} else {
			// 显示对话框提示没网或请求失败 关闭进度框
			showToast(getString(R.string.net_work_not_use));
			stopProgressDialog();
		}

	}

	private void revampSoftKeyboardButton() {
		keyword.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-up of Enter starts a search, so one press launches SearchActivity
				// once. Returning false lets the EditText handle the key as well.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {// 判断是否是“回车”键
					if (event.getAction() == KeyEvent.ACTION_UP) {
						colseKey();
						search();
					}
				}
				return false;
			}
		});
	}

	/**
	 * 搜索
	 */
	private void search() {
		searchName = keyword.getText().toString();
		// Empty input only shows a toast; in both cases the box is cleared afterwards.
		if (searchName != null && !"".equals(searchName)) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), SearchActivity.class);
			intent.putExtra("name", searchName);
			intent.putExtra("type",type);
			startActivity(intent);
		}else {
			showToast("搜索内容不能为空");
		}
			keyword.setText("");
	}

	/**
	 * 获得搜索数据
	 */
	private void getdataformnet() {
		// Search request whose result arrives as message 300; the handler only shows a toast when
		// the result is null.
		startProgressDialog();
		manager.addTask(new Runnable() {
			@Override
			public void run() {
				HttpUtil httpUtil = new HttpUtil();
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				pram.put("name", searchName);
				pram.put("type", type);
				String res = httpUtil.doPost(getString(R.string.ip).concat(
								getString(R.string.search_url)),
								pram);
				Log.i("wowo", "res" + res);
				if (res != null) {
					try {
						// The literal body "null" counts as no data, like an empty body; then
						// searchLists keeps its previous value.
						if (!"".equals(res) && !"null".equals(res)) {
							searchLists = new ArrayList<SearchList>();
							searchLists = Utils.analySearchList(res);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Message msg = Message.obtain();
				msg.obj = searchLists;
				msg.what = 300;
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * 动态的跟新点
	 */
	private void setPoint() {
		// One dot per pager ad, with the first one marked selected. The old dots are removed
		// first, so a reload keeps one row.
		group.removeAllViews();
		pointViews = new ImageView[advertisementBeans.size()];
		for (int i = 0; i < advertisementBeans.size(); i++) {
			pointView = new ImageView(this);
			pointView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
			// An 8-pixel right padding spaces the dots apart.
			pointView.setPadding(0, 0, 8, 0); 
			pointViews[i] = pointView; 
			if (i == 0) { 
				pointViews[i].setImageResource(R.drawable.home_img_point_yes); 
			} else { 
				pointViews[i].setImageResource(R.drawable.home_img_point_no); 
			} group.addView(pointViews[i]); 
		} 
	} 
	
	/**
	 * 初始化的广告
	 */
	private void initviewpage() {
		viewlist = new ArrayList<View>();
		for (int i = 0; i < advertisementBeans.size(); i++) {
			// Cache file path is Constant.IMG_CACHE_PATH followed by the MD5 of the image URL. It
			// is also stored as the view's tag, so the async callback can find the right view.
			final String path = new StringBuilder().append(
					Constant.IMG_CACHE_PATH).append(
					ImageUtil.md5(advertisementBeans.get(i).getPath()))
					.toString();
			final ImageView view = new ImageView(getApplicationContext());
			LayoutParams layout = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			view.setScaleType(ScaleType.CENTER_CROP);
			view.setLayoutParams(layout);
			// Each page gets the index of its ad, so a tap opens that ad through ViewOnClick.
			view.setOnClickListener(new ViewOnClick(i));
			view.setTag(path);
			// Returns the bitmap when it is already available and otherwise null, with the
			// callback called later; until then the page shows the nopicture placeholder.
			Bitmap map = ImageUtil.loadImage(path, advertisementBeans.get(i)
					.getPath(), new ImageUtil.ImageCallback() {

				@Override
				public void loadImage(Bitmap bitmap, String imagePath) {
					// findViewWithTag on the view itself returns that view when its tag equals
					// path.
					ImageView iview = (ImageView) view.findViewWithTag(path);
					if (bitmap != null) {
						iview.setScaleType(ScaleType.CENTER_CROP);
						iview.setImageBitmap(bitmap);
					}
				}
			});
			if (map != null) {
				view.setImageBitmap(map);
			} else {
				view.setImageResource(R.drawable.nopicture);
			}
			viewlist.add(view);
		}
		MypageAdapter adapter = new MypageAdapter(viewlist);
		goods_viewpager.setAdapter(adapter);// 给ViewPager设置适配器
		goods_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// 改变点的背景
				for (int i = 0; i < pointViews.length; i++) {
					// Marks the selected page's dot, then resets every other dot; for three dots
					// with page 1 selected, this gives no, yes, no.
					pointViews[arg0].setImageResource(R.drawable.home_img_point_yes);
					if (arg0 != i) {
						pointViews[i].setImageResource(R.drawable.home_img_point_no);
					}
				}
				// A manual swipe also updates currentItem, so auto-scroll continues from the page
				// the user chose. It takes the lock that ScrollTask holds while it moves currentItem.
				synchronized (goods_viewpager) {
					currentItem = arg0;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * 广告数据
	 */
	private void getImgData() {
		if (manager != null) {
			manager.addTask(new Runnable() {
				@Override
				public void run() {
					HttpUtil httpUtil = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("business_id", getString(R.string.business_id));
					pram.put("platform_id", getString(R.string.platform_id));
					String res = httpUtil
							.doPost(getString(R.string.ip)
									.concat(getString(R.string.advertisement_url)),
									pram);
					if (res != null) {
						try {
							if (!"".equals(res)) {
								// Replaced only on a non-empty body that parses; otherwise message
								// 11 carries the previous list.
								adBeans = Utils.analyAdvertisement(res);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					Message msg = Message.obtain();
					msg.obj = adBeans;
					msg.what = 11;
					handler.sendMessage(msg);
				}
			});
		}
	}
private  OnClickListener backOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Opens MyActivity when a user name is stored, otherwise LoginActivity.
			userName = SharePerfenceUtil.getUserInfo(getApplicationContext()).getName();
			if (!"".equals(userName) && userName != null) {
					Intent in_merchant = new Intent(
							getApplicationContext(),MyActivity.class);
					startActivity(in_merchant);
			} else {
					Intent in_user = new Intent(getApplicationContext(),LoginActivity.class);
					startActivity(in_user);
			}
		}
	};

	private OnClickListener informationOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// The search icon acts like Enter: it hides the keyboard and then starts the search.
			colseKey();
			search();
		}
	};

	private OnClickListener updateOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// Retry button. Online, it re-requests goods and ads (not categories or the pop-up
			// ad). Offline, it repeats onCreate's cache fallback.
			startProgressDialog();
			if (isNetworkConnected(getApplicationContext())) {
				show_noNetwork.setVisibility(View.GONE);
				getNetData();
				getImgData();
				// 多的一个版本更新
				if (System.currentTimeMillis()
						- SharePerfenceUtil.getVersionTime(getApplicationContext()) > 604800000L) {
					versionUpdate();
				}
			} else {
				// 数据库取数据
				goodsListBeans = sqliteHelper.getGoods();
				advertisementBeans = sqliteHelper.getAd();
				if (goodsListBeans.size() > 0&& advertisementBeans.size() > 0) {
					show_noNetwork.setVisibility(View.GONE);
					adapter = new GoodsListAdapter(getApplicationContext(),goodsListBeans);
					listView.setAdapter(adapter);
					if (advertisementBeans == null|| advertisementBeans.size() == 0) {
						
					} else {
						if(advertisementBeans.size()==1)
							group.setVisibility(View.GONE);
						else
							group.setVisibility(View.VISIBLE);
						initviewpage();
						setPoint();
					}
					// The dialog must be stopped here, because no handler message follows on this
					// path.
					stopProgressDialog();
				} else {// 没有网络，本地也没有找到数据
					show_noNetwork.setVisibility(View.VISIBLE);
					// Message 0 stops the progress dialog after a 500 ms delay.
					handler.sendEmptyMessage(0);
				}
			}
		}
	};
	/**
	 * 关闭软键盘
	 */
	private void colseKey() {
		InputMethodManager imm = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);

		// Uses the search box's window token to hide the soft keyboard that belongs to it.
		imm.hideSoftInputFromWindow(keyword.getWindowToken(), 0);
	}

	/**
	 * Runs on the main thread, so every view update from the worker results happens here.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1000:
				// 更新UI
				goodsListBeans = (List<GoodsListBean>) msg.obj;
				if (goodsListBeans != null && !"".equals(goodsListBeans) && goodsListBeans.size() > 0) {
					show_noData.setVisibility(View.GONE);
					adapter = new GoodsListAdapter(getApplicationContext(),
							goodsListBeans);
					listView.setAdapter(adapter);
					// 保存数据本地
					if (manager != null&&!Constant.dbgoodslocked) {
						manager.addTask(new Runnable() {
							@Override
							public void run() {
								sqliteHelper.addGoods(goodsListBeans);
							}
						});
					}
				} else {
					show_noData.setVisibility(View.VISIBLE);
				}
				stopProgressDialog();
				break;
			case 11:
				adBeans = (List<AdvertisementBean>) msg.obj;
				// Example with five ads: indices 0 to 2 go to the pager, and 3 and 4 go to img_ad1
				// and img_ad2. With two or fewer, all go to the pager and the small-ad row is
				// hidden.
				if (adBeans.size() > 2) {
					show_img.setVisibility(View.VISIBLE);
						// A reload starts new lists, so the pager shows each ad once and the
						// small slots hold two; the items keep server order.
						advertisementBeans = new ArrayList<AdvertisementBean>();
						for (int i = 0; i < adBeans.size() - 2; i++) {
							advertisementBeans.add(i, adBeans.get(i));
						} 
						smallAdBeans = new ArrayList<AdvertisementBean>();
						smallAdBeans.add(0, adBeans.get(adBeans.size() - 2));
						smallAdBeans.add(1, adBeans.get(adBeans.size() - 1));
				} else {// 广告不超过2条
					advertisementBeans = adBeans;
					show_img.setVisibility(View.GONE);
					advertisementBeans = adBeans;
				}
				
				// Nothing is cached or redrawn when no ads came back, so the pager keeps its
				// earlier pages.
				if (advertisementBeans != null && advertisementBeans.size() != 0) {
					if(advertisementBeans.size()==1)
						group.setVisibility(View.GONE);
					else
						group.setVisibility(View.VISIBLE);
					//更新数据库
					if (manager!=null) {
						manager.addTask(new Runnable() {
							@Override
							public void run() {
								// Runs on a worker and saves the pager ads only, not the two small
								// ads.
								sqliteHelper.addAd(advertisementBeans);
							}
						});
					}
					if (smallAdBeans.size() > 0) {
						String imageUrl = smallAdBeans.get(0).getPath();
						if (imageUrl != null && !"".equals(imageUrl)) {
							// FinalBitmap loads the URL into the slot; an empty or null path shows
							// the nopicture placeholder instead.
							FinalBitmap.create(getApplicationContext()).display(img_ad1,imageUrl);
						} else {
							img_ad1.setImageResource(R.drawable.nopicture);
						}
						if (smallAdBeans.size() > 1) {
							String image = smallAdBeans.get(1).getPath();
							if (image != null && !"".equals(image)) {
								FinalBitmap.create(
										getApplicationContext()).display(
										img_ad2, image);
							} else {
								img_ad2.setImageResource(R.drawable.nopicture);
							}
						}
					}
					// Rebuilds the pages and then the dots, in the same order as in onCreate.
					initviewpage();
					setPoint();
				}
				break;
			case 300:
				searchLists = (List<SearchList>) msg.obj;
				if (searchLists == null || "".equals(searchLists)) {
					showToast(getString(R.string.not_aboat_hint_data));
				}
				stopProgressDialog();
				break;
			case 0:
				final Timer timer = new Timer();
				// The TimerTask runs on the Timer's own thread and cancels the timer after its
				// single run.
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						stopProgressDialog();
						timer.cancel();
					}
				}, 500);
				break;
			case 100:// viewpage滚动
				// Applies the index ScrollTask chose; this fires onPageSelected, which updates the
				// dots.
				goods_viewpager.setCurrentItem(currentItem);
				break;
				
			case 200:// 没有版本更新数据
				break;
			case 201:// 版本未更新
				// Message 201 means the server version equals the installed one, and that is
				// recorded in SharePerfenceUtil.
				SharePerfenceUtil.saveState(getApplicationContext(), true);
				break;
			case 202:
				// 版本更新
				if ("".equals(versionBean) || versionBean == null) {
					showToast(getString(R.string.version_noupdate));
				}else {
					// A different version string creates UpdateUtil with the server data; an equal
					// one only shows the no-update toast.
					if (!getClientVersion().equals(versionBean.getVersion())) {
						updateUtil = new UpdateUtil(HomeActivity.this,versionBean);
					}else if (getClientVersion().equals(versionBean.getVersion())) {
						showToast(getString(R.string.version_noupdate));
						if (updateUtil != null)
							UpdateUtil.UserCancleDownload();
					}else {
						showToast(getString(R.string.net_work_not_use));
						stopProgressDialog();
					}
				}
				break;
			case 21:
				if (homeclassBeans.size() > 0) {
					homeClassAdapter = new HomeClassAdapter(getApplicationContext(),homeclassBeans, wm);
					gridview_class.setAdapter(homeClassAdapter);
					// Categories are laid out three per row.
					gridview_class.setNumColumns(3);
				}
				break;
			case 900 :
				showAdImgView();
				break;
			default:
				break;
			}
		};

		private void showAdImgView() {
			// Runs only with at least one pop-up ad and while SharePerfenceUtil.getShouldAdShow
			// allows it.
			if (PlatformAdBeans!=null&&PlatformAdBeans.size()>0&&
					PlatformAdBeans!=null&&PlatformAdBeans.size()>0&&
					SharePerfenceUtil.getShouldAdShow(HomeActivity.this)) {
				// Picks a random ad; for three ads, nextInt(3) gives 0, 1 or 2.
				int index=new Random().nextInt(PlatformAdBeans.size());
				// Only an ad whose showonce is "2" is shown; adindex is then set even when the
				// path is null.
				if (PlatformAdBeans.get(index) .getShowonce()!=null&&
						PlatformAdBeans.get(index) .getShowonce().equals("2")
						) {
					if (PlatformAdBeans.get(index) .getPath()!=null) {
						Log.i("wowo", "a"+PlatformAdBeans.get(index) .getPath());
						home_showad_rlayid.setVisibility(View.VISIBLE);
						home_showad_ivid.setVisibility(View.VISIBLE);
						FinalBitmap.create(HomeActivity.this).display(home_showad_ivid,PlatformAdBeans.get(index) .getPath());
					}
					adindex=index;
				}
			}
		}
	};

	/**
	 * Opens the banner ad at a fixed pager index; the index is fixed when the page is built in
	 * initviewpage.
	 */
	class ViewOnClick implements OnClickListener {
		int currentId = -1;

		public ViewOnClick(int id) {
			this.currentId = id;
		}
		@Override
		public void onClick(View v) {
			if (currentId != -1) {
				Intent in = null;
				int id = 0;
				if (advertisementBeans.get(currentId).getType() != null) {
					try {
						// A type that is null or not a number leaves id at 0, so the switch
						// matches no case and nothing opens.
						id = Integer.valueOf(advertisementBeans.get(currentId).getType());
						Log.i("id", new StringBuilder().append(id).toString());
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
				// Type 1 opens the goods detail page and type 2 opens the information detail page,
				// both using the ad's id.
				switch (id) {
				case 1:// 商品
					in = new Intent(HomeActivity.this, GoodsInfoActivity.class);
					in.putExtra("type", "1");
					in.putExtra("goods_id", advertisementBeans.get(currentId).getId());
					break;
				case 2:// 资讯
					in = new Intent(HomeActivity.this,InformationInfoActivity.class);
					in.putExtra("information_id", advertisementBeans.get(currentId).getId());
					break;
				default:
					break;
				}
				if (in != null) {
					startActivity(in);
				}
			}
		}
	}
	/**
	 * 版本更新
	 */
	private void versionUpdate() {
		if (manager != null) {
			manager.addTask(new Runnable() {
				@Override
				public void run() {
					// Runs on a worker. versionBean is shared with handler message 202, which
					// reads it back on the main thread.
					HttpUtil req = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();

					pram.put("platform_id", getString(R.string.platform_id));
					pram.put("business_id", getString(R.string.business_id));
					String result;
					result = req.doPost(getString(R.string.ip).concat(
									getString(R.string.get_version_url)), pram);
					try {
						versionBean = Utils.analyversion(result);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// 对结果处理
					if (versionBean != null && !"".equals(versionBean)) {
						if (getClientVersion().equals(versionBean.getVersion())) {
							handler.sendEmptyMessage(201);
						} else {
							handler.sendEmptyMessage(202);
						}
					} else {
						handler.sendEmptyMessage(200);
					}
				}
			});
		}
	}

	/**
	 * 获得当前版本号
	 * @return
	 */
	public String getClientVersion() {
		// Returns this package's versionName. It is compared by exact string equality, so "1.2"
		// and "1.2.0" count as different versions.
		PackageManager packageManager = getPackageManager();
		PackageInfo packageInfo = null;
		try {
			packageInfo = packageManager
					.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packageInfo.versionName;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK)
			return super.onKeyDown(keyCode, event);
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (event.getAction() == KeyEvent.ACTION_DOWN) 
				exitSystem();
			break;
		}
		// Keys other than BACK, such as volume, get the default handling above. BACK is consumed
		// and triggers exitSystem only on key down, so a single press exits once.
		return true;
	}
	/**
	 * Runs on the scheduler thread. It advances currentItem and wraps it to 0. With three ads
	 * the order is 0, 1, 2, 0. Until the ads arrive there are no dots and it waits.
	 */
	private class ScrollTask implements Runnable {
		public void run() {
			// Locks on the pager while currentItem is updated.
			synchronized (goods_viewpager) {
					if (pointViews == null) {
						return;
					}
					// The page change is posted as message 100, so setCurrentItem runs on the
					// main thread, and the page listener marks the dots there.
					if (pointViews.length - 1 > currentItem) {
						currentItem++;
					} else {
						currentItem = 0;
					}
					handler.sendEmptyMessage(100);
			}
		}
	}
	@Override
	public void onClick(View v) {
		Intent in =new Intent();
		switch (v.getId()) {
		case R.id.home_showad_rlayid://广告大图
			// Opens the pop-up's jump URL with ACTION_VIEW; a failure to start it, for example
			// when no app handles the URL, is caught.
			if (adindex!=-1&&PlatformAdBeans!=null&&PlatformAdBeans.size()>adindex&&
					PlatformAdBeans.get(adindex) .getJumpurl()!=null&&
					!PlatformAdBeans.get(adindex) .getJumpurl().equals("")) {
				try {
					Intent intent = new Intent();
				    intent .setAction("android.intent.action.VIEW");
				    Uri content_url = Uri.parse(PlatformAdBeans.get(adindex) .getJumpurl());
				    intent .setData(content_url);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.home_closead_ivid://右上角关闭
			try {
				// Saves the shown ad's hour value to SharePerfenceUtil. Any exception from the
				// lookup or the save is caught, and the overlay is hidden either way.
				SharePerfenceUtil.saveAdTime(getApplicationContext(), PlatformAdBeans.get(adindex).getHour());
			} catch (Exception e) {
				e.printStackTrace();
			}
			home_showad_rlayid.setVisibility(View.GONE);
			break;
		case R.id.img_ad1:// 广告右下角的
			try {
				// A small ad of type "1" opens the goods detail page; any other type opens the
				// information detail page with the same id.
				if (smallAdBeans != null && smallAdBeans.size() > 0 && smallAdBeans.get(0) != null && smallAdBeans.get(0).getId()!=null) {
					if (smallAdBeans.get(0).getType() != null && "1".equals(smallAdBeans.get(0).getType())) {
						in.setClass(getApplicationContext(),GoodsInfoActivity.class);
						in.putExtra("type", "1");
						in.putExtra("goods_id", smallAdBeans.get(0).getId());
					} else {
						in.setClass(getApplicationContext(),InformationInfoActivity.class);
						in.putExtra("information_id",smallAdBeans.get(0).getId());
					}
					startActivity(in);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.img_ad2:
			try {
				// Same rule for the second small ad, which requires at least two entries in
				// smallAdBeans.
				if (smallAdBeans != null && smallAdBeans.size() > 1
						&& smallAdBeans.get(1) != null
						&& smallAdBeans.get(1).getId()!=null) {
					if (smallAdBeans.get(1).getType() != null
							&& "1".equals(smallAdBeans.get(1).getType())) {
						in.setClass(getApplicationContext(),GoodsInfoActivity.class);
						in.putExtra("type", "1");
						in.putExtra("goods_id", smallAdBeans.get(1).getId());
					} else {
						in.setClass(getApplicationContext(),InformationInfoActivity.class);
						in.putExtra("information_id",smallAdBeans.get(1).getId());
					}
					startActivity(in);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

}
