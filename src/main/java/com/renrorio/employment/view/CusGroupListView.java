/*
 * A ListView that reports the full height of all its rows, so an enclosing scroll container
 * scrolls the whole list.
 */
package com.renrorio.employment.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** ListView that measures all its rows, for use inside a ScrollView. */
public class CusGroupListView extends ListView {

	public CusGroupListView(Context context) {
		super(context);
	}

	public CusGroupListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CusGroupListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 fits the 30-bit size field of a MeasureSpec. With AT_MOST, the
		// list adds up every row's height.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
