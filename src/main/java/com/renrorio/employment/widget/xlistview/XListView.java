/*
 * Extends ListView with a header row that grows as the user drags down at the top, and a footer
 * that loads more. On release, a header taller than 60dp starts a refresh. An upward swipe longer
 * than 60dp at the last row, or a tap on the footer, starts loading more. mRefreshing and mLoading
 * block repeat calls until the owner calls stopRefresh or stopLoadMore.
 */
package com.renrorio.employment.widget.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrorio.employment.R;

/**
 * ListView with a pull-to-refresh header (always row 0) and an optional "查看更多" footer:
 * tapping it or pulling up at the bottom loads more.
 */
public class XListView extends ListView {
	private IXListViewListener mListener;
	private View mHeader, mFooter;
	private TextView mHintView, mTimeView, mFooterHint;
	private int mHeaderHeight; // 60dp: release threshold and height while refreshing
	/**
	 * mLastY is -1 between gestures; mDownY is where the current gesture began.
	 */
	private float mLastY = -1, mDownY;
	private boolean mRefreshing, mLoading, mFooterAdded;

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mHeaderHeight = (int) (60 * getResources().getDisplayMetrics().density);
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeader = inflater.inflate(R.layout.xlistview_header, null);
		mHintView = (TextView) mHeader.findViewById(R.id.xlistview_header_hint_textview);
		mTimeView = (TextView) mHeader.findViewById(R.id.xlistview_header_time);
		// The header starts at height 0, so it stays hidden until pulled.
		mHeader.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		// Added in init, the header is row 0 and is not selectable.
		addHeaderView(mHeader, null, false);
		mFooter = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterHint = (TextView) mFooter.findViewById(R.id.xlistview_footer_hint_textview);
		mFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	public void setPullLoadEnable(boolean enable) {
		// mFooterAdded tracks whether the footer is attached, so repeated calls neither add it
		// twice nor remove one that is not there.
		if (enable && !mFooterAdded) {
			addFooterView(mFooter, null, false);
		} else if (!enable && mFooterAdded) {
			removeFooterView(mFooter);
		}
		mFooterAdded = enable;
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void stopRefresh() {
		mRefreshing = false;
		mHintView.setText("下拉刷新");
		setVisibleHeight(0);
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooterHint.setText("查看更多");
	}

	public void setRefreshTime(String time) {
		mTimeView.setText("最后更新：" + time);
	}

	private void startLoadMore() {
		if (mLoading || mListener == null) {
			return;
		}
		mLoading = true;
		mFooterHint.setText("正在加载...");
		mListener.onLoadMore();
	}

	private void setVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = mHeader.getLayoutParams();
		lp.height = Math.max(0, height);
		mHeader.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		// Resets at each DOWN, and also on the first event after a gesture ended, when mLastY was
		// left at -1.
		if (mLastY == -1 || action == MotionEvent.ACTION_DOWN) {
			mLastY = mDownY = ev.getRawY();
		}
		if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
			float dy = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			int visible = mHeader.getLayoutParams().height;
			// Pulling down at the top grows the header.
			if (!mRefreshing && getFirstVisiblePosition() == 0 && (visible > 0 || dy > 0)) {
				// Example at density 2: the threshold is 120px. Three moves of 50px give 150,
				// which is past the threshold, so the hint switches to release. An upward move
				// shrinks the header, and setVisibleHeight clamps it at 0.
				visible += (int) dy;
				setVisibleHeight(visible);
				mHintView.setText(visible > mHeaderHeight ? "松开刷新数据" : "下拉刷新");
				// Keeps the list pinned at the top while the header grows.
				setSelection(0);
			}
		}
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			if (!mRefreshing) {
				if (mHeader.getLayoutParams().height > mHeaderHeight && mListener != null) {
					mRefreshing = true;
					mHintView.setText("正在加载...");
					// The header stays open at exactly the threshold height until stopRefresh
					// collapses it.
					setVisibleHeight(mHeaderHeight);
					mListener.onRefresh();
				} else {
					setVisibleHeight(0);
				}
			}
			// Uses the distance from the DOWN point, not from the last move. For example, a 150px
			// upward swipe beats a 120px threshold when the footer is the last visible row.
			if (action == MotionEvent.ACTION_UP && mFooterAdded && mDownY - ev.getRawY() > mHeaderHeight
					&& getLastVisiblePosition() == getCount() - 1) {
				startLoadMore();
			}
			mLastY = -1;
		}
		return super.onTouchEvent(ev);
	}
}
