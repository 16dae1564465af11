/*
 * Shows each merchant's pending order as a row, with that merchant's goods drawn as child views
 * inside it. Each goods row has plus and minus buttons that call change. change edits the item's
 * count and the order's total in place, broadcasts the money difference, and redraws the list. A
 * remark typed into a row is written back to that row's Order through the row's RemarkWatcher.
 */
package com.renrorio.employment.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrorio.employment.R;
import com.renrorio.employment.beans.Order;

import java.util.List;
import java.util.Locale;

/**
 * Orders to submit, one row per merchant with its goods, a count control per goods item,
 * the freight and a remark. Count changes are sent as "Employment.submitorder_update".
 */
public class SubmitOrderAdapter extends BaseAdapter {
	private Context context;
	private List<Order> list;

	public SubmitOrderAdapter(Context context, List<Order> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, while getItem still reads the list directly.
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_submitorder, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.item_submit_name);
			holder.goods = (LinearLayout) convertView.findViewById(R.id.item_submit_goods);
			holder.freight = (TextView) convertView.findViewById(R.id.item_submit_freight);
			holder.remark = (EditText) convertView.findViewById(R.id.item_submit_remark);
			holder.watcher = new RemarkWatcher();
			// The watcher is attached only once, when the view is inflated; after that, binding
			// just repoints watcher.order to another Order.
			holder.remark.addTextChangedListener(holder.watcher);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Order order = list.get(position);
		holder.name.setText(order.getName());
		// A recycled row still holds the previous order's goods rows, so they are cleared before
		// this order's goods are added.
		holder.goods.removeAllViews();
		if (order.getOrderList() != null) {
			for (final Order item : order.getOrderList()) {
				// With attachToRoot false the row takes its layout params from holder.goods, and
				// it is added explicitly below.
				View row = LayoutInflater.from(context).inflate(R.layout.item_submitorder_goods, holder.goods, false);
				((TextView) row.findViewById(R.id.item_submit_goods_name)).setText(item.getGoodsName());
				((TextView) row.findViewById(R.id.item_submit_goods_price)).setText("￥" + item.getPrice());
				((TextView) row.findViewById(R.id.item_submit_goods_count)).setText(item.getCount());
				row.findViewById(R.id.item_submit_goods_add).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Each listener captures its own order and item, so a press changes
						// exactly that goods entry of that merchant.
						change(order, item, 1);
					}
				});
				row.findViewById(R.id.item_submit_goods_sub).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						change(order, item, -1);
					}
				});
				holder.goods.addView(row);
			}
		}
		double freight = 0;
		try {
			freight = Double.parseDouble(order.getFreight());
		} catch (Exception e) {
		}
		holder.freight.setVisibility(freight != 0 ? View.VISIBLE : View.GONE);
		holder.freight.setText("运费：" + order.getFreight());
		// Detach the watcher while showing the stored remark, so a recycled row writes nothing.
		holder.watcher.order = null;
		holder.remark.setText(order.getRemark() == null ? "" : order.getRemark());
		// The watcher is reattached only after setText, so from here on the user's edits go to
		// this order.
		holder.watcher.order = order;
		return convertView;
	}

	/** Changes the item's count by step (not below 1) and the order total by the price. */
	private void change(Order order, Order item, int step) {
		// For example, a count of "1" with step -1 gives 0, and the method returns without
		// changing anything; a count of "2" with step -1 gives 1, which is allowed.
		int count = Integer.parseInt(item.getCount()) + step;
		if (count < 1)
			return;
		// For example, price "12.5" with step -1 gives -12.5, and a total of "25.00" becomes
		// "12.50" through the two-decimal format below.
		double money = step * Double.parseDouble(item.getPrice());
		item.setCount(String.valueOf(count));
		// Locale.US keeps the decimal separator a point, so later Double.parseDouble calls can
		// still read the total.
		order.setTotalPrice(String.format(Locale.US, "%.2f",
				Double.parseDouble(order.getTotalPrice()) + money));
		Intent it = new Intent("Employment.submitorder_update");
		it.putExtra("type", "1");
		// money carries its sign, so a minus press sends a negative amount.
		it.putExtra("money", String.valueOf(money));
		context.sendBroadcast(it);
		// Redraws the rows so the new count text shows.
		notifyDataSetChanged();
	}

	/**
	 * Copies remark text into whichever Order it currently points at; a null order drops the text.
	 */
	static class RemarkWatcher implements TextWatcher {
		Order order;

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void afterTextChanged(Editable s) {
			if (order != null)
				order.setRemark(s.toString());
		}
	}

	/**
	 * Caches a row's views and its watcher so binding a recycled row needs no lookups.
	 */
	static class ViewHolder {
		TextView name, freight;
		LinearLayout goods;
		EditText remark;
		RemarkWatcher watcher;
	}
}
