/*
 * Shows four full-screen ad images in a ViewPager before MainActivity. Selecting the fourth page
 * (index 3) sets isLast, and from then on the pager's touch listener opens MainActivity and
 * finishes on the next touch. The jump image goes straight to MainActivity from any page. onFling
 * applies a similar rule for swipes, with a 40-pixel threshold.
 */
package com.renrorio.employment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renrorio.employment.R;
import com.renrorio.employment.adapter.MypageAdapter;

import java.util.ArrayList;

public class AdActivity extends StsActivity implements GestureDetector.OnGestureListener{
	ViewPager ad_viewpager_id;
	/**
	 * True only while the page at index 3 is selected; read by the touch listener and by onFling.
	 */
	boolean isLast;
	int total;
	ImageView jump;
	ArrayList<View> viewlist;
	private GestureDetector gestureDetector = new GestureDetector(this);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ad);
		jump= (ImageView) findViewById(R.id.imageView_jump);
		ad_viewpager_id = (ViewPager) findViewById(R.id.ad_viewpager_id);
		initviewpage();
		ad_viewpager_id.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// While not on the last page, returning false lets the ViewPager handle the touch,
				// so the user can still swipe; on the last page the touch is consumed and leaves
				// the screen.
				boolean boo=false;
				if (isLast) {
					startActivity(new Intent(AdActivity.this, MainActivity.class));
					finish();
					boo=true;
				}
				return boo;
			}
		});
		
		jump.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(AdActivity.this, MainActivity.class));
				finish();
			}
		});
	}
	
	
	/**
	 * 初始化viewpager
	 */
	private void initviewpage() {
		viewlist = new ArrayList<View>();
		// Builds one FIT_XY ImageView per drawable, mapping indexes 0 to 3 onto ad1 to ad4.
		// Changing the count also requires changing the 3 in onPageSelected.
		for (int a = 0; a < 4; a++) {
			ImageView view = new ImageView(getApplicationContext());
			ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
			view.setScaleType(ImageView.ScaleType.FIT_XY);
			view.setLayoutParams(layout);
			if (a == 0) {
				view.setImageResource(R.drawable.ad1);
			} else if (a == 1) {
				view.setImageResource(R.drawable.ad2);
			} else if (a == 2) {
				view.setImageResource(R.drawable.ad3);
			}else if (a == 3) {
				view.setImageResource(R.drawable.ad4);
			}
			viewlist.add(view);
		}
		MypageAdapter adapter = new MypageAdapter(viewlist);
		ad_viewpager_id.setAdapter(adapter);
		ad_viewpager_id.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				// Index 3 is the last of the four pages; any other page clears isLast again when
				// swiping back.
				if (arg0==3) {
					isLast=true;
					total=arg0;
				}else{
					isLast=false;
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
	
	@Override
	public boolean onDown(MotionEvent arg0) {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A leftward fling is start x minus end x above 40 pixels, for example 300 to 250 gives
		// 50. It opens MainActivity only on the last page. A rightward fling of more than 40
		// returns false, and everything else returns true.
		if (e1.getX() - e2.getX() > 40 && isLast) {
			// 向左刷
			startActivity(new Intent(this, MainActivity.class));
			finish();
		} else {
			if (e2.getX() - e1.getX() > 40) {
				// 右滑动
				return false;
			}
		}
		return true;
	}
	@Override
	public void onLongPress(MotionEvent arg0) {
		
	}


	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
		return false;
	}


	@Override
	public void onShowPress(MotionEvent arg0) {
		
	}


	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}
}
