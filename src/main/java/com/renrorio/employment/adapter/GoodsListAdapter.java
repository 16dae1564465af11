/*
 * Binds GoodsListBean rows (icon, name, company, price) to item_goods_list views. It also provides
 * showImage, the icon loader that HomeClassAdapter, InformationListAdapter and MerchantListAdapter
 * call as well. The adapter copies the constructor list into its own and grows it through
 * setMoreMerchantInfo, so later edits to the caller's list do not reach it.
 */
package com.renrorio.employment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrorio.afinal.FinalBitmap;
import com.renrorio.employment.R;
import com.renrorio.employment.beans.GoodsListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Goods rows: icon, name, company and price.
 */
public class GoodsListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The adapter's own list; a null constructor argument leaves it empty rather than null, so
	 * getCount needs no null check.
	 */
	private List<GoodsListBean> list = new ArrayList<GoodsListBean>();

	public GoodsListAdapter(Context context, List<GoodsListBean> list) {
		this.context = context;
		if (list != null)
			this.list.addAll(list);
	}

	/**
	 * Appends a further batch to the end but does not redraw; the caller must call
	 * notifyDataSetChanged. A null batch is ignored.
	 */
	public void setMoreMerchantInfo(List<GoodsListBean> more) {
		if (more != null)
			list.addAll(more);
	}

	/** Shows url in the view, or the no-picture image when there is none. */
	static void showImage(Context context, ImageView view, String url) {
		// An empty or null URL sets the placeholder drawable at once. Otherwise a FinalBitmap is
		// created from context on each call and loads the URL into the view.
		if (url != null && !"".equals(url))
			FinalBitmap.create(context).display(view, url);
		else
			view.setImageResource(R.drawable.nopicture);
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_goods_list, parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.item_goods_icon);
			holder.name = (TextView) convertView.findViewById(R.id.item_goods_name);
			holder.company = (TextView) convertView.findViewById(R.id.item_goods_company);
			holder.price = (TextView) convertView.findViewById(R.id.item_goods_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GoodsListBean bean = list.get(position);
		showImage(context, holder.icon, bean.getIcon());
		holder.name.setText(bean.getName());
		holder.company.setText(bean.getCompany());
		// The currency sign is prefixed to the price text as the bean gives it.
		holder.price.setText("￥" + bean.getPrice());
		return convertView;
	}

	static class ViewHolder {
		ImageView icon;
		TextView name, company, price;
	}
}
