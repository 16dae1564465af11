/*
 * A ViewPager subclass that adds no behaviour. Both constructors pass straight to ViewPager, so
 * layouts can declare it.
 */
package com.renrorio.employment.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** ViewPager used for the image banners. */
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
