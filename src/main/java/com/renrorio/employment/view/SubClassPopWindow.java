/*
 * Shows a two-level category picker popup, with top-level ClassBeans on the left and the chosen
 * entry's subclasses on the right. Choosing an entry that has no subclasses, or any subclass,
 * broadcasts its name, id, index and type, using an action picked from type. The popup then plays
 * its closing animation. A pooled task waits 400 ms and posts message 211 to the handler, which
 * broadcasts "Employment.dis_classpop" and dismisses the popup. chooseindex is shared by both
 * click listeners and mirrored into Constant.chooseindex.
 */
package com.renrorio.employment.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.renrorio.employment.R;
import com.renrorio.employment.adapter.PopAdapter;
import com.renrorio.employment.adapter.SubAdapter;
import com.renrorio.employment.beans.ClassBeans;
import com.renrorio.employment.constant.Constant;
import com.renrorio.employment.utils.ThreadPoolManager;

import java.util.List;

public class SubClassPopWindow extends PopupWindow {
	private Context mContext;
	private RelativeLayout hidePop;
	private ListView listView;
	private View mMenuView;
	private int width, hight;
	private PopAdapter popAdapter;
	private List<ClassBeans> list;
	private ListView listItemView;
	private SubAdapter subAdapter;
	/**
	 * -1 means no top-level entry is chosen; itemlistener reads list.get(chooseindex), so a
	 * subclass click depends on this holding a valid index.
	 */
	int chooseindex = -1;
	String type;
	// 监听
	View.OnClickListener hideListener = new View.OnClickListener() {
		public void onClick(View v) {
			setHidePop();
		}
	};

	/**
	 * The no-argument Handler binds to the constructing thread's Looper, so the dismiss requested
	 * from the pool thread runs back on that thread.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 211 is the only message sent, by setHidePop after its delay.
			case 211:
				Intent it = new Intent();
				it.setAction("Employment.dis_classpop");
				it.putExtra("type", type);
				mContext.sendBroadcast(it);
				dismiss();
				break;
			}
		}
	};
	private ThreadPoolManager manager = ThreadPoolManager.getInstance();

	public SubClassPopWindow(Context context, List<ClassBeans> list1,String type, int index) {
		super(context);
		mContext = context;
		list = list1;
		this.type = type;
		chooseindex = index;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();
		hight = wm.getDefaultDisplay().getHeight();
		// 设置弹窗的View
		mMenuView = inflater.inflate(R.layout.subclass_popwindow, null);
		mMenuView.startAnimation(AnimationUtils.loadAnimation(context,
				R.anim.select_down));
		listView = (ListView) mMenuView.findViewById(R.id.list_id);
		hidePop = (RelativeLayout) mMenuView.findViewById(R.id.hidePop);
		hidePop.setOnClickListener(hideListener);
		listItemView = (ListView) mMenuView.findViewById(R.id.item_list_id);
		init();
	}

	private void init() {
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// The list is 35 px shorter than the window set below: for hight 1920 the window is 1920 -
		// 768 = 1152 and the list is 1117.
		params.height = hight - (hight * 2) / 5-35;
		listView.setLayoutParams(params);
		setContentView(mMenuView);
		setWidth(width);
		setHeight(hight - (hight * 2) / 5);
		// 设置弹窗可点击
		setOutsideTouchable(true);
		setFocusable(true);
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable();
		this.setBackgroundDrawable(dw);
		setEvent();

	}

	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The right-hand list is shown on every top-level click, even when the entry is a
			// leaf.
			listItemView.setVisibility(View.VISIBLE);
			popAdapter.setSelectedPosition(position);
			popAdapter.notifyDataSetInvalidated();
			chooseindex = position;
			Constant.chooseindex = position;
			// A null subclass list marks a leaf, which is reported at once instead of opening a
			// second level.
			if (list.get(position).getSubclass() != null) {
				subAdapter = new SubAdapter(mContext, list.get(position)
						.getSubclass());
				listItemView.setAdapter(subAdapter);
			} else {
				Intent it = new Intent();
				// type "1" maps to classical, "4" or "5" to classical_merchant, and any other
				// value, including null, to classical_goods.
				if("1".equals(type)){
					it.setAction("Employment.classical");
				}else if("4".equals(type)||"5".equals(type)){
					it.setAction("Employment.classical_merchant");
				}else{
					it.setAction("Employment.classical_goods");
				}	
				it.putExtra("type", type);
				it.putExtra("name", list.get(position).getName());
				it.putExtra("id", list.get(position).getId());
				it.putExtra("index", chooseindex);
				mContext.sendBroadcast(it);
				setHidePop();
			}
		}
	};

	private void setEvent() {
		popAdapter = new PopAdapter(mContext, list);
		listView.setAdapter(popAdapter);
		listView.setOnItemClickListener(listener);
		// Restores an earlier choice; the index must lie inside list, and the subclass list it
		// passes may be null.
		if (chooseindex != -1) {
			popAdapter.setSelectedPosition(chooseindex);
			subAdapter = new SubAdapter(mContext, list.get(chooseindex)
					.getSubclass());
			listItemView.setAdapter(subAdapter);
		}
		listItemView.setOnItemClickListener(itemlistener);

	}

	private AdapterView.OnItemClickListener itemlistener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			Intent it = new Intent();
			if("1".equals(type)){
				it.setAction("Employment.classical");
			}else if("4".equals(type)||"5".equals(type)){
				it.setAction("Employment.classical_merchant");
			}else{
				it.setAction("Employment.classical_goods");
			}
			it.putExtra("type", type);
			// The subclass list comes from chooseindex, the last top-level choice, not from
			// parent.
			it.putExtra("name", list.get(chooseindex).getSubclass()
					.get(position).getName());
			it.putExtra("id", list.get(chooseindex).getSubclass().get(position)
					.getId());
			it.putExtra("index", chooseindex);
			mContext.sendBroadcast(it);
			setHidePop();

		}
	};

	/**
	 * 二级分类移除操作
	 */
	private void setHidePop() {
		mMenuView.startAnimation(AnimationUtils.loadAnimation(mContext,
				R.anim.select_up));
		// The 400 ms sleep gives the select_up animation time to play before dismiss; an interrupt
		// only cuts the wait short, and the message is still sent.
		manager.addTask(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(400);
				} catch (InterruptedException e) {

					e.printStackTrace();
				}
				handler.sendEmptyMessage(211);

			}
		});
	}
}
