/*
 * Fills a home category grid with HomeClassBeans, each cell showing an icon, loaded through
 * GoodsListAdapter.showImage, and a name. Cell width is fixed at construction from the display
 * width so that three cells fit across.
 */
package com.renrorio.employment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrorio.employment.R;
import com.renrorio.employment.beans.HomeClassBeans;

import java.util.List;

/**
 * Home category grid; each cell is a third of the screen wide.
 */
public class HomeClassAdapter extends BaseAdapter {
	private Context context;
	private List<HomeClassBeans> list;
	/**
	 * Display width divided by 3 with integer division, for example 1080 gives 360 and 1081 also
	 * gives 360. It is computed once, so a later change of display width is not picked up.
	 */
	private int cellWidth;

	public HomeClassAdapter(Context context, List<HomeClassBeans> list, WindowManager wm) {
		this.context = context;
		this.list = list;
		cellWidth = wm.getDefaultDisplay().getWidth() / 3;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_home_class, parent, false);
			// Layout params are set only when a cell is first inflated; recycled cells keep them.
			convertView.setLayoutParams(new AbsListView.LayoutParams(cellWidth,
					AbsListView.LayoutParams.WRAP_CONTENT));
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.item_home_class_icon);
			holder.name = (TextView) convertView.findViewById(R.id.item_home_class_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HomeClassBeans bean = list.get(position);
		// The bean's path is used as the image URL; null or empty shows the nopicture drawable.
		GoodsListAdapter.showImage(context, holder.icon, bean.getPath());
		holder.name.setText(bean.getName());
		return convertView;
	}

	static class ViewHolder {
		ImageView icon;
		TextView name;
	}
}
