/*
 * Binds MerchantListBean rows (icon, name, address, distance) to item_merchant_list views. Like
 * GoodsListAdapter, it keeps its own copy of the list, grows it through setMoreMerchantInfo and
 * loads icons with GoodsListAdapter.showImage.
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
import com.renrorio.employment.beans.MerchantListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Merchant rows: icon, name, address and distance.
 */
public class MerchantListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Never null; a null constructor argument leaves it empty, so getCount can return its size
	 * directly.
	 */
	private List<MerchantListBean> list = new ArrayList<MerchantListBean>();

	public MerchantListAdapter(Context context, List<MerchantListBean> list) {
		this.context = context;
		if (list != null)
			this.list.addAll(list);
	}

	/**
	 * Appends a further batch without redrawing; the caller must call notifyDataSetChanged. A null
	 * batch is ignored.
	 */
	public void setMoreMerchantInfo(List<MerchantListBean> more) {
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
			// Inflated without attaching, and the ViewHolder is kept in the tag so recycled rows
			// reuse the found views.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_merchant_list, parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.item_merchant_icon);
			holder.name = (TextView) convertView.findViewById(R.id.item_merchant_name);
			holder.address = (TextView) convertView.findViewById(R.id.item_merchant_address);
			holder.distance = (TextView) convertView.findViewById(R.id.item_merchant_distance);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MerchantListBean bean = list.get(position);
		// A null or empty icon URL shows the nopicture drawable.
		GoodsListAdapter.showImage(context, holder.icon, bean.getIcon());
		holder.name.setText(bean.getName());
		holder.address.setText(bean.getAddress());
		// The distance text is shown as the bean gives it, with no unit added here.
		holder.distance.setText(bean.getDistance());
		return convertView;
	}

	static class ViewHolder {
		ImageView icon;
		TextView name, address, distance;
	}
}
