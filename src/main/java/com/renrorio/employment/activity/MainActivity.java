/*
 * Builds a four-tab bottom bar in which each tab hosts its own activity and shows an icon and
 * label inflated from one shared layout. composeLayout stores each tab's icon view in imageList in
 * the order the tabs are added, so onTabChanged can swap icons by position 0 to 3. A separate
 * highlight view slides under the chosen tab through moveTopSelect, which remembers the last index
 * to know where to start. At startup, a delayed message makes the first move after onCreate has
 * returned.
 */
package com.renrorio.employment.activity;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.renrorio.employment.R;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class MainActivity extends TabActivity implements TabHost.OnTabChangeListener {
	private TabHost tabHost;
	/**
	 * Index of the tab the highlight last moved to; moveTopSelect starts its slide from this tab's
	 * centre.
	 */
	private int mCurSelectTabIndex = 0;
	/**
	 * Filled only by composeLayout, one entry per tab in addTab order; onTabChanged assumes
	 * exactly four entries.
	 */
	public List<ImageView> imageList = new ArrayList<ImageView>();
	int statusBarHeight;//状态栏高度
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		init();
	}

	private void init() {
		tabHost = getTabHost();
		tabHost.setup();
		Intent menuIntent = new Intent(this, HomeActivity.class);
		// These tab ids must match the strings that onTabChanged compares against, or no icon is
		// highlighted.
		tabHost.addTab(tabHost
				.newTabSpec("menu_tab")
				.setIndicator(
						composeLayout(R.drawable.home_tabbar1, R.string.tab_group))
				.setContent(menuIntent));
		Intent productIntent = new Intent(this, InformationActivity.class);
		tabHost.addTab(tabHost
				.newTabSpec("product_tab")
				.setIndicator(
						composeLayout(R.drawable.home_information2,
								R.string.tab_merchant))
				.setContent(productIntent));
		Intent navigationIntent = new Intent(this, MyActivity.class);
		tabHost.addTab(tabHost
				.newTabSpec("navigation_tab")
				.setIndicator(
						composeLayout(R.drawable.my_tabbar2,
								R.string.tab_members))
				.setContent(navigationIntent));
		Intent moreIntent = new Intent(this, MoreActivity.class);
		tabHost.addTab(tabHost
				.newTabSpec("more_tab")
				.setIndicator(
						composeLayout(R.drawable.more_tabbar2,
								R.string.tab_more))
				.setContent(moreIntent));
		tabHost.setBackgroundResource(R.drawable.bottom_tabbar);
		tabHost.setCurrentTab(0);
		// The listener is attached after the first tab is selected, so that selection does not
		// reach onTabChanged; initCurSelectTab positions the highlight instead.
		tabHost.setOnTabChangedListener(this);
		initCurSelectTab();
	}

	
	private final int INIT_SELECT = 0;
	/**
	 * Delay in milliseconds before the first highlight move.
	 */
	private final int DELAY_TIME = 500;
	@SuppressLint("HandlerLeak")
	private Handler initSelectTabHandle = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INIT_SELECT:
				moveTopSelect(0);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	// 延时后将选中标记移到第一个tab
	public void initCurSelectTab(){
		Message msg = new Message();
		msg.what = INIT_SELECT;
		// The message is handled on the main thread after the delay, when the tab views are read
		// for their positions.
		initSelectTabHandle.sendMessageDelayed(msg, DELAY_TIME);		
	}
	
	public void moveTopSelect(int selectIndex){
		// 选择的的效果布局
		View topSelect = this.findViewById(R.id.tab_top_select);
		// Centre of the current tab is its left plus half its width; e.g. left 0 and width 200
		// give 100, and an 80-wide highlight then starts at 60.
		int startMid = tabHost.getTabWidget().getChildAt(mCurSelectTabIndex)
				.getLeft()
				+ tabHost.getTabWidget().getChildAt(mCurSelectTabIndex)
						.getWidth() / 2;
		

		int start = startMid - topSelect.getWidth() / 2;
		// For a target tab with left 200 and width 200, the centre is 300, so the end is 260.
		int targetMid = tabHost.getTabWidget().getChildAt(selectIndex)
				.getLeft()
				+ tabHost.getTabWidget().getChildAt(selectIndex).getWidth() / 2;
		int end = targetMid - topSelect.getWidth() / 2;
		// The end is made relative to the highlight's own left, since translations are offsets
		// from where the view is laid out.
		TranslateAnimation animation = new TranslateAnimation(start, end
				- topSelect.getLeft(), 0, 0);
		animation.setDuration(200);
		// Keeps the highlight at its end point after the 200 ms slide, because the animation does
		// not change its layout position.
		animation.setFillAfter(true);
		topSelect.bringToFront();
		topSelect.startAnimation(animation);
		mCurSelectTabIndex = selectIndex;
	}
	
	// 组装tab
	public View composeLayout(int img, int text) {
        // No parent is passed, so the view gets its layout parameters only when the tab host
        // attaches it as an indicator.
        View view = LayoutInflater.from(this).inflate(R.layout.tab_bottom, null);
		ImageView iv = (ImageView) view.findViewById(R.id.tab_img);
		TextView tv = (TextView) view.findViewById(R.id.tab_name);
		imageList.add(iv);
		iv.setImageResource(img);
		tv.setText(text);
		return view;
	}

	@Override
	public void onTabChanged(String tabId) {
		// Every icon is first reset to its unselected drawable, and then only the selected tab's
		// icon is switched, so exactly one icon looks active.
		imageList.get(0).setImageDrawable(
				getResources().getDrawable(R.drawable.home_tabbar2));
		imageList.get(1).setImageDrawable(
				getResources().getDrawable(R.drawable.home_information2));
		imageList.get(2).setImageDrawable(
				getResources().getDrawable(R.drawable.my_tabbar2));
		imageList.get(3).setImageDrawable(
				getResources().getDrawable(R.drawable.more_tabbar2));
		if (tabId.equalsIgnoreCase("menu_tab")) {
			imageList.get(0).setImageDrawable(
					getResources().getDrawable(R.drawable.home_tabbar1));
			moveTopSelect(0);
		} else if (tabId.equalsIgnoreCase("product_tab")) {
			imageList.get(1).setImageDrawable(
					getResources().getDrawable(R.drawable.home_information1));
			moveTopSelect(1);
		} else if (tabId.equalsIgnoreCase("navigation_tab")) {
			imageList.get(2).setImageDrawable(
					getResources().getDrawable(R.drawable.my_tabbar1));
			moveTopSelect(2);
		} else if (tabId.equalsIgnoreCase("more_tab")) {
			imageList.get(3).setImageDrawable(
					getResources().getDrawable(R.drawable.more_tabbar1));
			moveTopSelect(3);
		}
	}
	
}
