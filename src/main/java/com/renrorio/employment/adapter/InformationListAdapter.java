/*
 * Binds InformationBean rows (icon, title, intro, time) to item_information_list views. Like
 * GoodsListAdapter, it copies the constructor list into its own, appends further batches through
 * setMoreMerchantInfo and loads icons with GoodsListAdapter.showImage.
 */
package com.renrorio.employment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrorio.employment.R;
import com.renrorio.employment.beans.InformationBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Information rows: icon, title, intro and time.
 */
public class InformationListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The adapter's own list, never null; a null constructor argument leaves it empty.
	 */
	private List<InformationBean> list = new ArrayList<InformationBean>();

	public InformationListAdapter(Context context, List<InformationBean> list) {
		this.context = context;
		if (list != null)
			this.list.addAll(list);
	}

	/**
	 * Appends a further batch without redrawing; the caller must call notifyDataSetChanged. A null
	 * batch is ignored.
	 */
	public void setMoreMerchantInfo(List<InformationBean> more) {
		if (more != null)
			list.addAll(more);
	}

	@Override
	public int getCount() {
		return list.size();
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
			// Inflated without attaching; the ViewHolder kept in the tag lets recycled rows skip
			// findViewById.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_information_list, parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.item_info_icon);
			holder.title = (TextView) convertView.findViewById(R.id.item_info_title);
			holder.intro = (TextView) convertView.findViewById(R.id.item_info_intro);
			holder.time = (TextView) convertView.findViewById(R.id.item_info_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		InformationBean bean = list.get(position);
		// A null or empty icon URL shows the nopicture drawable.
		GoodsListAdapter.showImage(context, holder.icon, bean.getIcon());
		holder.title.setText(bean.getTitle());
		holder.intro.setText(bean.getIntro());
		holder.time.setText(bean.getTime());
		return convertView;
	}

	static class ViewHolder {
		ImageView icon;
		TextView title, intro, time;
	}
}
