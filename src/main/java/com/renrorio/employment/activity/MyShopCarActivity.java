/*
 * Cart screen. The cart is fetched on every resume, and the handler replaces orders and resets
 * checked to a new all-false array of the same size, so selections do not survive a reload. The
 * row checkboxes and the select-all box write into checked, and showTotal then recomputes the
 * static flags, the select-all box and the footer total from checked and orders. settle gathers
 * the checked orders into Constant.cacheOrderlist and opens SubmitOrderActivity. orders and
 * checked must stay the same length, because the adapter and showTotal index both by position.
 */
package com.renrorio.employment.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.employment.R;
import com.renrorio.employment.beans.Order;
import com.renrorio.employment.constant.Constant;
import com.renrorio.employment.utils.HttpUtil;
import com.renrorio.employment.utils.SharePerfenceUtil;
import com.renrorio.employment.utils.ThreadPoolManager;
import com.renrorio.employment.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Shopping cart: one row per merchant order; the selected orders go to SubmitOrderActivity.
 */
public class MyShopCarActivity extends StsActivity implements View.OnClickListener {
	/** flag: the cart is being settled; isSelect: some order selected; isAllSelect: all selected. */
	public static boolean flag, isSelect, isAllSelect;
	ThreadPoolManager manager;
	ListView listView;
	ImageView back_img_id;
	TextView page_title, update_data, shopcar_total, shopcar_settle;
	CheckBox shopcar_all_select;
	RelativeLayout show_noData, show_noNetwork;
	List<Order> orders = new ArrayList<Order>();
	/**
	 * A parallel array: checked[i] tells whether orders.get(i) is selected. It starts at length 0
	 * to match the empty orders list, so the adapter and showTotal work before the first answer.
	 */
	boolean[] checked = new boolean[0];
	/**
	 * Bound once in onCreate. It reads the outer orders and checked fields directly, so the
	 * handler only swaps those fields and calls notifyDataSetChanged.
	 */
	CartAdapter adapter = new CartAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager = ThreadPoolManager.getInstance();
		setContentView(R.layout.activity_shopcar);
		listView = (ListView) findViewById(R.id.shopcar_listView);
		back_img_id = (ImageView) findViewById(R.id.back_img_id);
		page_title = (TextView) findViewById(R.id.page_title);
		update_data = (TextView) findViewById(R.id.update_data);
		shopcar_total = (TextView) findViewById(R.id.shopcar_total);
		shopcar_settle = (TextView) findViewById(R.id.shopcar_settle);
		shopcar_all_select = (CheckBox) findViewById(R.id.shopcar_all_select);
		show_noData = (RelativeLayout) findViewById(R.id.show_noData);
		show_noNetwork = (RelativeLayout) findViewById(R.id.show_noNetwork);
		back_img_id.setVisibility(View.VISIBLE);
		page_title.setText("购物车");
		back_img_id.setOnClickListener(this);
		update_data.setOnClickListener(this);
		shopcar_settle.setOnClickListener(this);
		shopcar_all_select.setOnClickListener(this);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		load();
	}

	private void load() {
		if (isNetworkConnected(getApplicationContext())) {
			show_noNetwork.setVisibility(View.GONE);
			startProgressDialog();
			getCartList();
		} else {
			show_noNetwork.setVisibility(View.VISIBLE);
			showToast(getString(R.string.net_work_not_use));
		}
	}

	private void getCartList() {
		manager.addTask(new Runnable() {
			@Override
			public void run() {
				HttpUtil httpUtil = new HttpUtil();
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				pram.put("uid", SharePerfenceUtil.getUserInfo(getApplicationContext()).getId());
				String res = httpUtil.doPost(getString(R.string.ip) + getString(R.string.getCartList_url), pram);
				List<Order> list = new ArrayList<Order>();
				if (res != null && !"".equals(res)) {
					try {
						list = Utils.analygetOrderList(res, "getCartList");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Message msg = Message.obtain();
				msg.obj = list;
				msg.what = 1000;
				handler.sendMessage(msg);
			}
		});
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1000) {
				orders = (List<Order>) msg.obj;
				// A new array is all false, so each reload clears the selection and keeps the
				// length equal to orders.size().
				checked = new boolean[orders.size()];
				// Notified only after checked is rebuilt, so getView never reads checked past its
				// end.
				adapter.notifyDataSetChanged();
				// After a reload nothing is selected, so this sets the footer to a total of 0 and
				// unticks the select-all box.
				showTotal();
				show_noData.setVisibility(orders.size() > 0 ? View.GONE : View.VISIBLE);
				stopProgressDialog();
			}
		};
	};

	/** Sum of price × count of one merchant order's items. */
	private double sum(Order order) {
		// Price and count are strings parsed here. Example: price "2.5" and count "3" add 7.5. A
		// non-numeric value throws NumberFormatException.
		double total = 0;
		for (Order item : order.getOrderList())
			total += Double.parseDouble(item.getPrice()) * Double.parseDouble(item.getCount());
		return total;
	}

	/** Updates the selection flags, the 全选 box and the footer total. */
	private double showTotal() {
		// isAllSelect starts true only when at least one order exists, so an empty cart never
		// shows select-all ticked, and any unchecked order clears it. Example: checked {true,
		// false} gives isSelect true, isAllSelect false, and a total equal to the sum of order 0.
		// The total passes through subTwoNum before it is shown.
		double total = 0;
		isSelect = false;
		isAllSelect = checked.length > 0;
		for (int i = 0; i < checked.length; i++) {
			if (checked[i]) {
				isSelect = true;
				total += sum(orders.get(i));
			} else {
				isAllSelect = false;
			}
		}
		shopcar_all_select.setChecked(isAllSelect);
		shopcar_total.setText("合计：￥" + subTwoNum(total));
		return total;
	}

	private void settle() {
		// Recomputed so that isSelect and the total reflect the boxes as they are at the moment of
		// the tap.
		double total = showTotal();
		if (!isSelect) {
			showToast("请选择商品");
			return;
		}
		List<Order> selected = new ArrayList<Order>();
		// Defaults to "2" and becomes "1" if any item in any selected order has nature "1".
		String claim = "2";
		for (int i = 0; i < checked.length; i++) {
			if (checked[i]) {
				Order order = orders.get(i);
				// Each selected order's totalPrice is set to its unformatted sum. For example, a
				// sum of 7.5 is stored as "7.5".
				order.setTotalPrice(String.valueOf(sum(order)));
				selected.add(order);
				for (Order item : order.getOrderList())
					if ("1".equals(item.getNature()))
						claim = "1";
			}
		}
		// The selected orders travel through the static Constant.cacheOrderlist, not through the
		// Intent. Only the total, fromCart and claim go as extras.
		Constant.cacheOrderlist = selected;
		flag = true;
		Intent it = new Intent(getApplicationContext(), SubmitOrderActivity.class);
		// Put as a double extra: the same sum the footer shows, but before subTwoNum formats it.
		it.putExtra("totalPrice", total);
		it.putExtra("fromCart", "1");
		it.putExtra("claim", claim);
		startActivity(it);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img_id:
			finish();
			break;
		case R.id.update_data:
			load();
			break;
		case R.id.shopcar_all_select:
			// The click has already toggled the box, so its new state is copied to every row.
			// showTotal then runs, and on an empty cart it sets the box back to unchecked.
			for (int i = 0; i < checked.length; i++)
				checked[i] = shopcar_all_select.isChecked();
			adapter.notifyDataSetChanged();
			showTotal();
			break;
		case R.id.shopcar_settle:
			settle();
			break;
		default:
			break;
		}
	}

	class CartAdapter extends BaseAdapter {
		public int getCount() {
			return orders.size();
		}

		public Object getItem(int position) {
			return orders.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Row views are recycled, so each bind replaces the checkbox listener with one that
		 * captures the current position. A reused view therefore writes into the right slot of
		 * checked.
		 */
		public View getView(final int position, View view, ViewGroup parent) {
			if (view == null)
				view = LayoutInflater.from(MyShopCarActivity.this).inflate(R.layout.item_shopcar, parent, false);
			Order order = orders.get(position);
			CheckBox check = (CheckBox) view.findViewById(R.id.item_shopcar_check);
			check.setText(order.getName());
			check.setChecked(checked[position]);
			check.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Only checked and the footer need updating here; the checkbox already shows
					// its own new state.
					checked[position] = ((CheckBox) v).isChecked();
					showTotal();
				}
			});
			StringBuilder sb = new StringBuilder();
			for (Order item : order.getOrderList()) {
				if (sb.length() > 0)
					sb.append("\n");
				// One line per item. For example, goods "Tea" with count "2" at price "3.5" reads
				// "Tea ×2  ￥3.5".
				sb.append(item.getGoodsName()).append(" ×").append(item.getCount()).append("  ￥").append(item.getPrice());
			}
			((TextView) view.findViewById(R.id.item_shopcar_goods)).setText(sb.toString());
			((TextView) view.findViewById(R.id.item_shopcar_total)).setText("小计：￥" + subTwoNum(sum(order)));
			return view;
		}
	}
}
