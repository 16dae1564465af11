/*
 * Records the goods handed to the order page in shopcar.db. It flattens each merchant order into
 * one row per item, repeating the parent's name, total, freight and e_uid on every row. It builds
 * the rows itself and writes them through write, without reflection.
 */
package com.renrorio.employment.db;

import android.content.ContentValues;
import android.content.Context;

import com.renrorio.employment.beans.Order;

import java.util.ArrayList;
import java.util.List;

/** Record of the goods sent to the order page, one row per item with its order's data. */
public class ShopcarSqliteHelper extends BaseSqliteHelper {
	/**
	 * These names must match the table columns in the constructor and the order of the values
	 * array built below.
	 */
	private static final String[] COLUMNS = { "name", "totalPrice", "freight", "e_uid", "gid",
			"goodsName", "price", "count" };

	public ShopcarSqliteHelper(Context context) {
		super(context, "shopcar.db", new String[] { "shopcar", "", "name", "totalPrice",
				"freight", "e_uid", "gid", "goodsName", "price", "count" });
	}

	public void addOrderList(List<Order> orders) {
		if (orders == null)
			return;
		List<ContentValues> rows = new ArrayList<ContentValues>();
		for (Order order : orders) {
			// Null orders and orders without an item list add no rows.
			if (order == null || order.getOrderList() == null)
				continue;
			for (Order item : order.getOrderList()) {
				if (item == null)
					continue;
				// For example, an order with two items yields two rows that share the same name,
				// totalPrice and freight.
				String[] values = { order.getName(), order.getTotalPrice(), order.getFreight(),
						order.getE_uid(), item.getGid(), item.getGoodsName(), item.getPrice(),
						item.getCount() };
				ContentValues cv = new ContentValues();
				for (int i = 0; i < COLUMNS.length; i++)
					cv.put(COLUMNS[i], values[i]);
				rows.add(cv);
			}
		}
		// The table has no key and is not cleared, so every call appends, and recording the same
		// goods twice stores them twice.
		write("shopcar", false, rows);
	}
}
