/*
 * Shows one goods item's details, image carousel and comments, and lets the user save or remove it
 * as a favourite, share it, add it to the cart, buy it now, call the seller or open the seller's
 * page. Each network request runs as a task on the ThreadPoolManager pool and sends its result to
 * the handler as a Message with a numeric code; the handler then updates the views on the main
 * thread. The goods id and type from the launching Intent drive every request. goodsInfoBean and
 * the collect flag are shared state: later clicks read them once the details have loaded. The buy
 * and cart buttons need a logged-in user id from SharePerfenceUtil.
 */
package com.renrorio.employment.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils.TruncateAt;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.employment.R;
import com.renrorio.employment.adapter.CommentListAdapter;
import com.renrorio.employment.adapter.MypageAdapter;
import com.renrorio.employment.beans.Comment;
import com.renrorio.employment.beans.GoodsInfoBean;
import com.renrorio.employment.beans.ImgBean;
import com.renrorio.employment.beans.Order;
import com.renrorio.employment.constant.Constant;
import com.renrorio.employment.db.ShopcarSqliteHelper;
import com.renrorio.employment.utils.ImageUtil;
import com.renrorio.employment.utils.SharePerfenceUtil;
import com.renrorio.employment.utils.ThreadPoolManager;
import com.renrorio.employment.utils.Utils;
import com.renrorio.employment.view.CusGroupListView;
import com.renrorio.employment.view.MyViewPager;
import com.renrorio.employment.view.SharePopWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 商品详情页
 */
public class GoodsInfoActivity extends StsActivity  implements OnClickListener{
	ImageView back_img_id;
	TextView page_title;
	ImageView goods_share,goods_collect;
	ThreadPoolManager manager;
	/**
	 * "1" selects the collect1 icon and a later click sends a removal; any other value sends an
	 * add. Messages 12 and 13 update it after each request.
	 */
	String collect;//当前是否收藏
	/**
	 * Sent as "id" in the details and removal requests and as "type_id" in the add and image
	 * requests; it may be null if the Intent has no extra.
	 */
	String goods_id;
	String type;
	//轮换广告
	ViewGroup group;
	ImageView pointView;
	ImageView merchant_img,merchant_tel_icon;
	TextView now_pay,add_shopcar;
	private List<Comment> comments;
	String callback,delcallback,shopCarcallback;
	ImageView[] pointViews;
	/**
	 * Stays null until the details request succeeds; the worker thread assigns it and message 1000
	 * passes it to the handler.
	 */
	GoodsInfoBean goodsInfoBean;
	List<ImgBean> imgBeans;
	ArrayList<View> viewlist;
	MyViewPager goods_viewpager;
	TextView goods_info_name,goods_info_name2,goods_info_intro,goods_info_price,goods_merchant_name,goods_info_attribute,goodsinfo_show_count,show_nocomment,
	goods_info_oldPrice,goods_info_discount;
	LinearLayout layout_show_all,showcomment;
	CusGroupListView goods_comment_listView;
	private CommentListAdapter goodsCommentAdapter;
	ImageView show_more_img;
	RelativeLayout layout_allcomment;
	/**
	 * Starts false, so the first tap on layout_show_all expands the description.
	 */
	boolean isShowAll;
	LinearLayout goodstwo_bottom_rlay,yes_discount,no_discount;
	ShopcarSqliteHelper sqliteHelper;
	private long exitTime = 0L;
	JSONArray js = new JSONArray();
	RelativeLayout  show_noNetwork;
	TextView update_data;
	SharePopWindow pop;
	String reture;
    String content;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_info);
		manager= ThreadPoolManager.getInstance();
		getIntentData();
		init();
		// With a connection, both requests start under one progress dialog, and handler cases 11
		// and 1000 each stop it. Without one, share and collect are disabled and the retry view is
		// shown.
		if(isNetworkConnected(getApplicationContext())){
			show_noNetwork.setVisibility(View.GONE);
			goodstwo_bottom_rlay.setVisibility(View.VISIBLE);
			goods_share.setEnabled(true);
			goods_collect.setEnabled(true);
		startProgressDialog();
		 getNetData();
		 getImgData();
		}
		else {
			show_noNetwork.setVisibility(View.VISIBLE);
			goodstwo_bottom_rlay.setVisibility(View.GONE);
			goods_share.setEnabled(false);
			goods_collect.setEnabled(false);
		}
	}
	/**
	 * Used when the image request returns nothing. A single placeholder page is shown and no dots
	 * are built.
	 */
	private void setNoImg() {
		viewlist = new ArrayList<View>();
		ImageView view = new ImageView(getApplicationContext());
		ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		view.setScaleType(ImageView.ScaleType.FIT_XY);
		view.setLayoutParams(layout);
		view.setImageResource(R.drawable.nopicture);
		viewlist.add(view);
		MypageAdapter adapter = new MypageAdapter(viewlist);
		goods_viewpager.setAdapter(adapter);
	}
	private void getIntentData() {
		goods_id=getIntent().getStringExtra("goods_id");
		type=getIntent().getStringExtra("type");
	}
	/**
	 *@Description: 加载控件
	 */
	private void init() {
		back_img_id = (ImageView) findViewById(R.id.back_img_id);
		page_title=(TextView) findViewById(R.id.page_title);
		goods_collect=(ImageView) findViewById(R.id.search_img_id);
		goods_share=(ImageView) findViewById(R.id.goods_share);
		manager= ThreadPoolManager.getInstance();
		group=(ViewGroup) findViewById(R.id.goods_viewGroup);
		merchant_img=(ImageView) findViewById(R.id.merchant_img);
		merchant_tel_icon=(ImageView) findViewById(R.id.merchant_tel_icon);
		goods_viewpager=(MyViewPager) findViewById(R.id.goods_viewpager);
		goods_info_name=(TextView) findViewById(R.id.goods_info_name);
		goods_info_name2=(TextView) findViewById(R.id.goods_info_name2);
		goods_info_intro=(TextView) findViewById(R.id.goods_info_intro);
		goods_info_price=(TextView) findViewById(R.id.goods_info_price);
		goods_merchant_name=(TextView) findViewById(R.id.merchant_name);
		goods_info_attribute=(TextView) findViewById(R.id.goods_info_attribute);
		layout_show_all=(LinearLayout) findViewById(R.id.layout_show_all);
		goods_comment_listView=(CusGroupListView) findViewById(R.id.goods_comment_listView);
		show_more_img=(ImageView) findViewById(R.id.show_more_img);
		goodsinfo_show_count=(TextView) findViewById(R.id.goodsinfo_show_count);
		layout_allcomment=(RelativeLayout) findViewById(R.id.layout_allcomment);
		showcomment=(LinearLayout) findViewById(R.id.showcomment);
		show_nocomment=(TextView) findViewById(R.id.show_nocomment);
		add_shopcar=(TextView) findViewById(R.id.add_shopcar);
		now_pay=(TextView) findViewById(R.id.now_pay);
	    goods_info_discount=(TextView) findViewById(R.id.goods_info_discount);
	    goods_info_oldPrice=(TextView) findViewById(R.id.goods_info_oldPrice);
	    yes_discount=(LinearLayout) findViewById(R.id.yes_discount);
	    no_discount=(LinearLayout) findViewById(R.id.no_discount);
	    show_noNetwork=(RelativeLayout) findViewById(R.id.show_noNetwork);
	    update_data=(TextView) findViewById(R.id.update_data);
	    goodstwo_bottom_rlay=(LinearLayout) findViewById(R.id.goodstwo_bottom_rlay);
		sqliteHelper=new ShopcarSqliteHelper(this);
		setEvent();
	}
	
	
	/**
	 * @Description:填充数据
	 */
	private void showText() {
		goods_info_intro.setText(goodsInfoBean.getDetails());
		goods_info_price.setText("￥"+goodsInfoBean.getPrice());
		collect=goodsInfoBean.getCollect();
		if(goodsInfoBean.getCompany()!=null&&!"null".equals(goodsInfoBean.getCompany()))
		goods_merchant_name.setText(goodsInfoBean.getCompany());
		else
		goods_merchant_name.setText("");
		goodsinfo_show_count.setText("全部评论");
		goods_info_attribute.setText(goodsInfoBean.getAttribute());
		comments=goodsInfoBean.getCommentList();
		// The discount text is compared as a string. For example, "8.5" shows the yes_discount
		// layout with the name in goods_info_name2 and "8.5折". "10.0" or null shows no_discount,
		// with the name in goods_info_name.
		if(!"10.0".equals(goodsInfoBean.getDiscount())&&goodsInfoBean.getDiscount()!=null){
			no_discount.setVisibility(View.GONE);
			yes_discount.setVisibility(View.VISIBLE);
			goods_info_name2.setText(goodsInfoBean.getName());
			goods_info_discount.setText(goodsInfoBean.getDiscount()+"折");
			goods_info_oldPrice.setText(goodsInfoBean.getOriginalPrice());
		}
		else {
			goods_info_name.setText(goodsInfoBean.getName());
			no_discount.setVisibility(View.VISIBLE);
			yes_discount.setVisibility(View.GONE);
		}
		// A null or empty comment list shows the no-comment text instead of the list.
		if(comments==null||comments.size()==0){
			show_nocomment.setVisibility(View.VISIBLE);
			showcomment.setVisibility(View.GONE);
		}
		else {
			show_nocomment.setVisibility(View.GONE);
			showcomment.setVisibility(View.VISIBLE);
			goodsCommentAdapter=new CommentListAdapter(this, comments);
			goods_comment_listView.setAdapter(goodsCommentAdapter);
		}
		if("1".equals(collect))
			goods_collect.setBackgroundResource(R.drawable.collect1);
		else {
			goods_collect.setBackgroundResource(R.drawable.collect2);
		}
		goods_collect.setOnClickListener(collectOnClickListener);
		now_pay.setOnClickListener(this);
		add_shopcar.setOnClickListener(this);
	}
	
	
	/**
	 * @Description: 点击事件
	 */
	private void setEvent() {
		back_img_id.setVisibility(View.VISIBLE);
		page_title.setText(getString(R.string.goods_info_title));
		goods_share.setVisibility(View.VISIBLE);
		goods_share.setImageResource(R.drawable.share);
		goods_collect.setVisibility(View.VISIBLE);
		merchant_img.setOnClickListener(merchantOnClickListener);
		merchant_tel_icon.setOnClickListener(telOnClickListener);
		goods_share.setOnClickListener(shareOnClickListener);
		back_img_id.setOnClickListener(backOnClickListener);
		layout_show_all.setOnClickListener(this);
		layout_allcomment.setOnClickListener(this);
		update_data.setOnClickListener(this);
	}
	
	
	/**
	*@Description:  回退键操作
	*/
	private OnClickListener backOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			finish();
		}
	};
	
	
	/**
	*@Description:  商家店铺
	*/
	private OnClickListener merchantOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			if(!"".equals(goodsInfoBean)&&goodsInfoBean!=null&&goodsInfoBean.getE_uid()!=null){
				Intent intent=new Intent();
				intent.putExtra("merchant_id", goodsInfoBean.getE_uid()+"");
				intent.setClass(getApplicationContext(), MerchantInfoActivity.class);
				startActivity(intent);
			}
		}
	};
	
	
	/**
	*@Description:收藏
	*/
	private OnClickListener collectOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			String uid=SharePerfenceUtil.getUserInfo(getApplicationContext()).getId();
				if("".equals(uid)||uid==null){
					loginAlertDialog();
				}else {
			 if("1".equals(collect))
				deleteCollect();
			 else collect();
		    }
		}
	};
	
	
	/**
	*@Description:分享
	*/
	private OnClickListener shareOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Nothing to share until the details have loaded.
			if (goodsInfoBean != null)
				showShare();
		}
	};
	
	
	/**
	*@Description:删除收藏
	*/
	public void deleteCollect() {
		if (manager != null)
			manager.addTask(new Runnable() {				
				@Override
				public void run() {
					com.renrorio.employment.utils.HttpUtil httpUtil=new com.renrorio.employment.utils.HttpUtil();
					Map<String, String> pram=new HashMap<String, String>();
					pram.put("platform_id", getString(R.string.platform_id));
					pram.put("business_id", getString(R.string.business_id));
					pram.put("uid", SharePerfenceUtil.getUserInfo(getApplicationContext()).getId());
					pram.put("type", "2");
					pram.put("id", goods_id);
					String res=httpUtil.doPost(getString(R.string.ip).concat(getString(R.string.delete_collect_url)), pram);
					String delcallback=null;
					if(res!=null&&!"".equals(res)){
						try {
							delcallback=Utils.analyCheck(res);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// If the request returns nothing or cannot be parsed, message 13 carries null,
					// not the answer to an earlier removal.
					Message msg=Message.obtain();
					msg.obj=delcallback;
					msg.what=13;
					handler.sendMessage(msg);
				}
			});	
	}
	
	
	/**
	*@Description:添加收藏
	*/
	private void collect() {
		if (manager != null)
			manager.addTask(new Runnable() {
				@Override
				public void run() {
					com.renrorio.employment.utils.HttpUtil httpUtil=new com.renrorio.employment.utils.HttpUtil();
					Map<String, String> pram=new HashMap<String, String>();
					pram.put("platform_id", getString(R.string.platform_id));
					pram.put("business_id", getString(R.string.business_id));
					pram.put("uid", SharePerfenceUtil.getUserInfo(getApplicationContext()).getId());
					pram.put("type_id", goods_id);
					pram.put("type", "2");
					String res=httpUtil.doPost(getString(R.string.ip).concat(getString(R.string.collect_url)), pram);
					Log.i("wowo", SharePerfenceUtil.getUserInfo(getApplicationContext()).getId()+"res"+res+goods_id);
					String callback=null;
					if(res!=null&&!"".equals(res)){
						try {
							callback=Utils.analyCheck(res);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// As with removal, an empty or unparsable response posts null.
					Message msg=Message.obtain();
					msg.obj=callback;
					msg.what=12;
					handler.sendMessage(msg);
				}
			});
	}
	
	
	/**
	 *@Description:处理后台任务结果
	 */
	Handler handler = new Handler() {
		@SuppressLint("HandlerLeak") public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Results "1" and "3" both show the success toast and "2" the failure toast. Any other
			// value, including null, shows no toast but still stops the dialog.
			case 213:	
				shopCarcallback=(String) msg.obj;
				if("1".equals(shopCarcallback)){
					showToast(getString(R.string.add_shopcar_successd));
				}else if("2".equals(shopCarcallback))
				showToast(getString(R.string.add_shopcar_fial));
				else if("3".equals(shopCarcallback))
					showToast(getString(R.string.add_shopcar_successd));
				stopProgressDialog();
				break;
			// Only "1" changes the state: collect becomes "2" and the icon turns to collect2.
			// Every other result, null included, shows the failure toast.
			case 13:
				delcallback=(String) msg.obj;
				if("1".equals(delcallback)){
					showToast(getString(R.string.cancelcollect_successd));
					 collect="2";
					 goods_collect.setBackgroundResource(R.drawable.collect2);
				 }
				 else showToast(getString(R.string.cancelcollect_fial));
				 stopProgressDialog();
				break;
			// A "2" answer sends a removal request at once, and its result then arrives as code
			// 13. Values other than "1" and "2" show the failure toast.
			case 12:
				callback=(String) msg.obj;
				if("1".equals(callback)){
				showToast(getString(R.string.collect_successd));
				collect="1";
				goods_collect.setBackgroundResource(R.drawable.collect1);
			    }else if("2".equals(callback)){
				deleteCollect();
			    }
				else showToast(getString(R.string.collect_fial));
				stopProgressDialog();
				break;
			// With exactly one image the dot group is hidden, but initviewpage and setPoint still
			// run. An empty or null list falls back to the placeholder page.
			case 11:
			imgBeans=(List<ImgBean>) msg.obj;
			if(imgBeans!=null&&imgBeans.size()!=0){
				if(imgBeans.size()==1)
					group.setVisibility(View.GONE);
				else
				group.setVisibility(View.VISIBLE);
			initviewpage();
			setPoint();
			}
			else {
				setNoImg();
			}
			stopProgressDialog();
			break;
		  // A null bean shows the not_hint_data toast and leaves the page fields unfilled.
		  case 1000:
			goodsInfoBean=(GoodsInfoBean) msg.obj;
			if(goodsInfoBean==null||"".equals(goodsInfoBean)){
				showToast(getString(R.string.not_hint_data));
			}
			else {
				showText();
			}
			stopProgressDialog();
			  break;
		  // Sent by the retry button when there is still no connection. The dialog is closed 500
		  // ms later on the Timer's own thread, and the timer is then cancelled so its thread
		  // ends.
		  case 0:
				final Timer timer = new Timer();
				timer.schedule(new TimerTask() {		
					@Override
					public void run() {
						stopProgressDialog();
						timer.cancel();
					}
				}, 500);
			break;
		  // Shows the share popup anchored to the top of goods_two_parent. It is reached through a
		  // pool task, so the popup is shown on a later pass of the main thread, not during
		  // showShare.
		  case 211:
			   pop.setAnimationStyle(R.style.PopupAnimation); 
			   pop.showAtLocation((View) findViewById(R.id.goods_two_parent),  
					   Gravity.TOP, 0, 0);   		      
			   pop.update();
			  break;
		default:
			break;
			}
		};
		};
		
		
		/**
		*@Description: 分享弹框
		*/
		private void showShare() {
			 pop = new SharePopWindow(this,
					null,
					goodsInfoBean.getName(),Constant.DOWN_APK_PATH,
					new SharePopWindow.PopCallback() {
						@Override
						public void isDone(boolean isdone) {
							if (isdone == true) {
								showBottom();
							}
						}
					});
			pop.update();
			if (null != manager)
				manager.addTask(new Runnable() {
					@Override
					public void run() {
						handler.sendEmptyMessage(211);
					}
				});
			pop.btn_share_cancel_id.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					pop.btn_share_cancel_id.setVisibility(View.VISIBLE);
					showBottom();
					if (null != manager)
						manager.addTask(new Runnable() {
							@Override
							public void run() {
								try {
									Thread.sleep(300);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								handler.sendEmptyMessage(130);
							}
						});
				}
			});
		}

		/**
		 * Can be called when the popup is null or already hidden; it dismisses only a popup that
		 * is showing.
		 */
		protected void showBottom() {
			if (pop != null && pop.isShowing()) {
				pop.dismiss();
			}
		}
		
		
		/**
		 *@Description: 拨打电话
		 */
		private OnClickListener telOnClickListener = new OnClickListener() {
			public void onClick(View v) {
				if(!"".equals(goodsInfoBean)&&goodsInfoBean!=null&&goodsInfoBean.getTel()!=null){
					Intent intent=new Intent();
					intent.setAction(Intent.ACTION_DIAL);
					intent.setData(Uri.parse("tel:"+goodsInfoBean.getTel()));
					startActivity(intent);
				}
			}
		};

		/**
		 *@Description:初始化小圆点
		 */
		private void setPoint() {			
			pointViews = new ImageView[imgBeans.size()];
			for (int i = 0; i < imgBeans.size(); i++) {
				// 循环生成圆点，并且设置圆点之间的空隙
				pointView = new ImageView(this);
				pointView.setLayoutParams(new LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				pointView.setPadding(10, 0, 10, 0);
				pointViews[i] = pointView;
				// 第一个圆点为选中状态，其他为未选中
				if (i == 0) {
					pointViews[i].setImageResource(R.drawable.img_point_yes);
				} else {
					pointViews[i].setImageResource(R.drawable.img_point_no);
				}
				// 把圆点添加到小圆点所在的group中
				group.addView(pointViews[i]);
			}
		}
		
		
		/**
		 * @Description: 初始化viewpage
		 */
		private void initviewpage() {
			viewlist = new ArrayList<View>();
			for (int i = 0; i < imgBeans.size(); i++) {
				final String path = Constant.IMG_CACHE_PATH
						+ ImageUtil.md5(imgBeans.get(i).getPath());
				final ImageView view = new ImageView(getApplicationContext());
				ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				view.setScaleType(ImageView.ScaleType.FIT_XY);
				view.setLayoutParams(layout);
				view.setTag(path);
				Bitmap map = ImageUtil.loadImage(path, imgBeans.get(i).getPath(),
						// 广告栏回调监听
						new ImageUtil.ImageCallback() {
							@Override
							public void loadImage(Bitmap bitmap, String imagePath) {
								// findViewWithTag also checks the view itself, so this returns the
								// same page view that the tag was set on.
								ImageView iview = (ImageView) view
										.findViewWithTag(path);
								if (bitmap != null) {
									iview.setScaleType(ImageView.ScaleType.FIT_XY);
									iview.setImageBitmap(bitmap);
								}
							}
						});
				if (map != null)
					view.setImageBitmap(map);
				else
					view.setImageResource(R.drawable.nopicture);
				viewlist.add(view);
			}
			MypageAdapter adapter = new MypageAdapter(viewlist);
			goods_viewpager.setAdapter(adapter);
			// Keeps the dots in step with the visible page.
			goods_viewpager.setOnPageChangeListener(new OnPageChangeListener() {
				@Override
				public void onPageSelected(int arg0) {
					// pointViews has one dot per entry in imgBeans, the same count as the pages, so
					// arg0 is always a valid index here.
					for (int i = 0; i < pointViews.length; i++) {
						// Each pass marks the selected dot and clears the others. With three
						// images and page 2 selected, dots 0 and 1 show img_point_no and dot 2
						// shows img_point_yes.
						pointViews[arg0].setImageResource(R.drawable.img_point_yes);
						if (arg0 != i) {
							pointViews[i].setImageResource(R.drawable.img_point_no);
						}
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
		 * @Description:获取网络数据
		 */
		private void getNetData() {
			if (null != manager)
				manager.addTask(new Runnable() {
					@Override
					public void run() {
						com.renrorio.employment.utils.HttpUtil httpUtil=new com.renrorio.employment.utils.HttpUtil();
						Map<String, String> pram=new HashMap<String, String>();
							pram.put("platform_id", getString(R.string.platform_id));
						pram.put("business_id", getString(R.string.business_id));
						pram.put("id", goods_id);
						if(!"".equals(SharePerfenceUtil.getUserInfo(getApplicationContext()).getId())&&SharePerfenceUtil.getUserInfo(getApplicationContext()).getId()!=null)
						pram.put("uid", SharePerfenceUtil.getUserInfo(getApplicationContext()).getId());
						pram.put("type", type);
						String res=httpUtil.doPost(getString(R.string.ip).concat(getString(R.string.goods_info_url)), pram);
						Log.i("wowo", "res"+res);
						if(res!=null&&!"".equals(res)){
							try {
								goodsInfoBean=Utils.analyGoodsInfo(res);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						Message msg=Message.obtain();
						msg.obj=goodsInfoBean;
						msg.what=1000;
						handler.sendMessage(msg);
					}
				});
		}
		

		/**
		 *@Description 获取轮播图片
		 */
		private void getImgData() {
			if (null != manager)
				manager.addTask(new Runnable() {
					@Override
					public void run() {
						com.renrorio.employment.utils.HttpUtil httpUtil=new com.renrorio.employment.utils.HttpUtil();
						Map<String, String> pram=new HashMap<String, String>();
						pram.put("platform_id", getString(R.string.platform_id));
						pram.put("business_id", getString(R.string.business_id));
						pram.put("type", "2");
						pram.put("type_id", goods_id);
						String res=httpUtil.doPost(getString(R.string.ip).concat(getString(R.string.get_fiel_url)), pram);
						Log.i("wowo", "b"+res);
						if(res!=null&&!"".equals(res)){
							try {
								imgBeans=Utils.analyImgBean(res);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						Message msg=Message.obtain();
						msg.obj=imgBeans;
						msg.what=11;
						handler.sendMessage(msg);
					}
				});
			}
		
		
		/**
		 *@Description: 加入购物车
		 */
		private void addShopcar() {
			if (null != manager)
				manager.addTask(new Runnable() {
					@Override
					public void run() {
						// setJs builds a new array holding this goods once; it is sent as cartInfo.
						JSONArray js=setJs();
						com.renrorio.employment.utils.HttpUtil httpUtil=new com.renrorio.employment.utils.HttpUtil();
						Map<String, String> pram=new HashMap<String, String>();
						pram.put("platform_id", getString(R.string.platform_id));
						pram.put("business_id", getString(R.string.business_id));
						pram.put("uid", SharePerfenceUtil.getUserInfo(getApplicationContext()).getId());
						pram.put("cartInfo", js.toString());
						String res=httpUtil.doPost(getString(R.string.ip).concat(getString(R.string.submitCart_url)), pram);
						String shopCarcallback=null;
						if(res!=null&&!"".equals(res)){
							try {
								shopCarcallback=Utils.analyCheck(res);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// shopCarcallback is null when the response is empty or cannot be parsed.
						// Results "1" and "3" both show the success toast and "2" shows the
						// failure toast.
						Message msg=Message.obtain();
						msg.obj=shopCarcallback;
						msg.what=213;
						handler.sendMessage(msg);
					}
				});
		}
		
		
		/**
		 *@Description:立即购买
		 */
		private void nowPay() {
			if(goodsInfoBean==null||"".equals(goodsInfoBean))
			{
				showToast("数据加载失败");	
			}
			else {
			List<Order> orderlist=new ArrayList<Order>();
			List<Order> itemOrderlist=new ArrayList<Order>();
			Order order=new Order();		
			Order itemOrder=new Order();
			itemOrder.setCount("1");
			itemOrder.setGoodsName(goodsInfoBean.getName());
			itemOrder.setPrice(goodsInfoBean.getPrice());
			itemOrder.setIcon(goodsInfoBean.getIcon());
			itemOrder.setNature(goodsInfoBean.getNature());
			itemOrder.setE_uid(goodsInfoBean.getE_uid());
			itemOrder.setGid(goodsInfoBean.getId());
			order.setName(goodsInfoBean.getCompany());
			order.setFreight(goodsInfoBean.getPostage());
			order.setTotalPrice(goodsInfoBean.getPrice());
			order.setE_uid(goodsInfoBean.getE_uid());
			order.setTel(goodsInfoBean.getTel());
			itemOrderlist.add(itemOrder);
			order.setOrderList(itemOrderlist);
			orderlist.add(order);
			Constant.cacheOrderlist=orderlist;
			Intent it=new Intent();
			// The price string is parsed as a double, so "19.90" gives 19.9; parseDouble throws
			// NumberFormatException on text that is not a number. fromCart "2" and claim are sent
			// only when a price exists; otherwise totalPrice is 0.0 alone.
			if(!"".equals(goodsInfoBean.getPrice())&&goodsInfoBean.getPrice()!=null){
				it.putExtra("totalPrice", Double.parseDouble(goodsInfoBean.getPrice()));
			it.putExtra("fromCart", "2");
			it.putExtra("claim", goodsInfoBean.getNature());
			}
			else{
				it.putExtra("totalPrice", 0.00);
			}
			sqliteHelper.addOrderList(orderlist);
			it.setClass(getApplicationContext(), SubmitOrderActivity.class);
			startActivity(it);
			}
		}
		
		
		/**
		*@Description: 登录提示弹框 
		*/
		public void loginAlertDialog() {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("您还未登录，现在去登录吗？");
			builder.setPositiveButton("现在就去",
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent it=new Intent(getApplicationContext(), LoginActivity.class);
							it.putExtra("type", "1");
							startActivity(it);
						}
					});
			builder.setNegativeButton("稍后再说",
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			android.app.AlertDialog alert = builder.create();
			alert.show();
		}

		
		/**
		 *@Description: 生成加入购物车提交的jsonArray数组
		 */
		private JSONArray setJs() {
			JSONArray js = new JSONArray();
			try {
				JSONObject jso = new JSONObject();
				if(goodsInfoBean!=null&&!"".equals(goodsInfoBean)){
					jso.put("e_uid", goodsInfoBean.getE_uid());
					jso.put("gid", goodsInfoBean.getId());
					jso.put("number","1");
					js.put(jso);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return js;
		}
		
		
		@Override
		protected void onDestroy() {
			super.onDestroy();
			manager = null;
		}
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.layout_show_all:
				// Toggles the description between four lines ending in an ellipsis and its full
				// multi-line text, and swaps the arrow icon to match.
				if(isShowAll){
					goods_info_intro.setEllipsize(TruncateAt.END);
					goods_info_intro.setLines(4);
					isShowAll = !isShowAll;
					show_more_img.setImageResource(R.drawable.goodsinfo_show);
				}else {
					goods_info_intro.setEllipsize(null);
					goods_info_intro.setSingleLine(false);
					isShowAll = !isShowAll;
					show_more_img.setImageResource(R.drawable.goodsinfo_hide);
				}
				break;
			case R.id.layout_allcomment:
				Intent intent=new Intent();
				intent.putExtra("goods_id", goods_id);
				Log.i("wowo", "goods"+goods_id);
				intent.setClass(getApplicationContext(), GoodsCommentListActivity.class);
				startActivity(intent);
				break;
			// Buying needs a stored user id; without one the login dialog is shown. nowPay itself
			// handles details that have not loaded.
			case R.id.now_pay:
				if("".equals(goodsInfoBean))
				{}
				else {
				if(SharePerfenceUtil.getUserInfo(getApplicationContext()).getId()!=null&&!"".equals(SharePerfenceUtil.getUserInfo(getApplicationContext()).getId()))
				nowPay();
				else {
					loginAlertDialog();
				}
				}
				break;
			case R.id.add_shopcar:
				if(SharePerfenceUtil.getUserInfo(getApplicationContext()).getId()!=null&&!"".equals(SharePerfenceUtil.getUserInfo(getApplicationContext()).getId()))
					addShopcar();
					else {
						loginAlertDialog();
					}
				break;
			// Retry path that mirrors onCreate. The dialog is started before the check, so the
			// no-network branch posts code 0 to close it after a short delay.
			case R.id.update_data:
				startProgressDialog();
				if(isNetworkConnected(getApplicationContext())){
					show_noNetwork.setVisibility(View.GONE);
					goodstwo_bottom_rlay.setVisibility(View.VISIBLE);
					goods_share.setEnabled(true);
					goods_collect.setEnabled(true);
					 getNetData();
	                 getImgData();
				}
				else {
					show_noNetwork.setVisibility(View.VISIBLE);
					goodstwo_bottom_rlay.setVisibility(View.GONE);
					goods_share.setEnabled(false);
					goods_collect.setEnabled(false);
					handler.sendEmptyMessage(0);
				}
				    break;
			default:
				break;
			}
		
		}	
}
