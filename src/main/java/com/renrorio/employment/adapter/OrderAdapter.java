/*
 * Binds Order objects to item_order rows showing the order number, merchant name, a goods summary,
 * the total price and the time, with the views cached in a ViewHolder.
 */
package com.renrorio.employment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrorio.employment.R;
import com.renrorio.employment.beans.Order;

import java.util.List;

/**
 * My orders: number, merchant, first goods, total and time.
 */
public class OrderAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference; a null list gives zero rows.
	 */
	private List<Order> list;

	public OrderAdapter(Context context, List<Order> list) {
		this.context = context;
		this.list = list;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_order, parent, false);
			holder = new ViewHolder();
			holder.num = (TextView) convertView.findViewById(R.id.item_order_num);
			holder.name = (TextView) convertView.findViewById(R.id.item_order_name);
			holder.goods = (TextView) convertView.findViewById(R.id.item_order_goods);
			holder.price = (TextView) convertView.findViewById(R.id.item_order_price);
			holder.time = (TextView) convertView.findViewById(R.id.item_order_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Order order = list.get(position);
		// The label is prefixed to the order number as given.
		holder.num.setText("订单号：" + order.getOrderNum());
		holder.name.setText(order.getName());
		// The summary is empty when there are no items; otherwise it is the first item's goods
		// name. When there is more than one item, "等N件" is added, where N counts every item
		// including the first. For example, three items whose first is "Tea" give "Tea等3件", and
		// one item gives "Tea".
		List<Order> items = order.getOrderList();
		String goods = "";
		if (items != null && items.size() > 0) {
			goods = items.get(0).getGoodsName();
			if (items.size() > 1)
				goods += "等" + items.size() + "件";
		}
		holder.goods.setText(goods);
		// The currency sign is prefixed to the total as given.
		holder.price.setText("￥" + order.getTotalPrice());
		holder.time.setText(order.getTime());
		return convertView;
	}

	static class ViewHolder {
		TextView num, name, goods, price, time;
	}
}
