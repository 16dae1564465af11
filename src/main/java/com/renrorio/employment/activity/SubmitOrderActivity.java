/*
 * Shows the orders held in Constant.cacheOrderlist for checkout, collects a phone number and a
 * delivery address, submits the order to the server and passes a successful result to PayUtil for
 * payment. Network calls run on ThreadPoolManager threads and report back through the handler with
 * message code 11 for the default address and 12 for the submit result, so views are only touched
 * on the main thread. The address id and text live in id and info, which come from the launching
 * intent, from MyAddressActivity's result or from the default-address lookup. Two broadcast
 * receivers, registered in onCreate and removed in onDestroy, adjust the total or rebuild the
 * list.
 */
package com.renrorio.employment.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.employment.R;
import com.renrorio.employment.adapter.SubmitOrderAdapter;
import com.renrorio.employment.beans.Address;
import com.renrorio.employment.beans.Order;
import com.renrorio.employment.beans.PayBean;
import com.renrorio.employment.constant.Constant;
import com.renrorio.employment.utils.HttpUtil;
import com.renrorio.employment.utils.PayUtil;
import com.renrorio.employment.utils.SharePerfenceUtil;
import com.renrorio.employment.utils.ThreadPoolManager;
import com.renrorio.employment.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择付款方式-提交订单
 * 
 */
public class SubmitOrderActivity extends StsActivity implements View.OnClickListener {
	ListView submitorder_lv_id;
	SubmitOrderAdapter adapter;
	ImageView back_img_id;
	TextView page_title;
	/**
	 * id is the chosen address id and info its display text; submit requires a non-empty id unless
	 * claim is "2".
	 */
	String id, info, ida, result, callback, out_trade_no;
	/**
	 * Static, so it outlives this screen; onResume replaces it with an empty list before each
	 * default-address lookup.
	 */
	static List<Address> addressList;
	TextView address_info, submitorder_totalprice, show_postage;
	EditText tel;
	LinearLayout pay;
	RelativeLayout add_address, show_address;
	/**
	 * Static total taken from the launching intent; only the price broadcast changes it, while
	 * showTotalPrice sums into its own local.
	 */
	static Double totalPrice;
	List<Order> list = new ArrayList<Order>();
	Order backOrder;
	/**
	 * Request bodies filled by setJS and emptied when the submit result is handled.
	 */
	JSONArray js = new JSONArray(), remarkjs = new JSONArray();
	ThreadPoolManager manager;
	String fromCart, claim, usertel;
	/**
	 * Freight summed across cached orders; it is added to, never reset, so each showTotalPrice
	 * call adds the freight again.
	 */
	double yunfei = 0;

	// 注册监听购物车增减商品广播
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("Employment.submitorder_update")) {
				String type = intent.getStringExtra("type");
				if ("1".equals(type)) {
					// update price
					String tempprice = intent.getStringExtra("money");
					// The "money" extra is a signed delta: a total of 20 with money "-5" and no
					// freight redraws as subTwoNum(15.0).
					totalPrice = totalPrice
							+ Double.parseDouble(("" + tempprice));
					if (yunfei != 0) {
						submitorder_totalprice.setText(subTwoNum(totalPrice
								+ yunfei)
								+ "(运费："
								+ yunfei + ")");
					} else {
						submitorder_totalprice.setText(""
								+ subTwoNum(totalPrice));
					}

				} else if ("2".equals(type)) {

				}
			}
		}
	};
	// 注册刷新
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("Employment.update_cart")) {
				String type = intent.getStringExtra("type");
				// A new adapter over the same list object makes the ListView redraw with whatever
				// the cart changed in it.
				adapter = new SubmitOrderAdapter(SubmitOrderActivity.this, list);
				submitorder_lv_id.setAdapter(adapter);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager = ThreadPoolManager.getInstance();
		setContentView(R.layout.activity_submitorder);
		// Must come first: findViewById reads totalPrice to fill the price label.
		getIntentData();
		// Views must be found before setEvent writes the phone and the price into them.
		findViewById();
		setEvent();
		registerBoradcastReceiver();
		initlistener();

	}

	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("Employment.submitorder_update");
		registerReceiver(mBroadcastReceiver, myIntentFilter);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("Employment.update_cart");
		registerReceiver(broadcastReceiver, intentFilter);
	}

	private void initlistener() {
		back_img_id.setOnClickListener(this);
		pay.setOnClickListener(this);
		add_address.setOnClickListener(this);
		show_address.setOnClickListener(this);
	}

	private void findViewById() {
		submitorder_lv_id = (ListView) findViewById(R.id.submitorder_lv_id);
		back_img_id = (ImageView) findViewById(R.id.back_img_id);
		page_title = (TextView) findViewById(R.id.page_title);
		submitorder_totalprice = (TextView) findViewById(R.id.totalPrice);
		pay = (LinearLayout) findViewById(R.id.pay);
		add_address = (RelativeLayout) findViewById(R.id.add_address);
		show_address = (RelativeLayout) findViewById(R.id.show_address);
		back_img_id.setVisibility(View.VISIBLE);
		page_title.setVisibility(View.VISIBLE);
		page_title.setText(R.string.submitorder_title);
		address_info = (TextView) findViewById(R.id.address_info);
		submitorder_totalprice.setText("" + subTwoNum(totalPrice));
		show_postage = (TextView) findViewById(R.id.show_postage);
		tel = (EditText) findViewById(R.id.tel);

	}

	private void setEvent() {
		usertel = SharePerfenceUtil.getUserInfo(this.getApplicationContext())
				.getTel();
		// A saved phone number pre-fills the field; onClick reads it back, so the user may edit it
		// before paying.
		if (!"".equals(usertel) && usertel != null) {
			tel.setText(usertel);
		} else {
			tel.setText("");
		}
		showTotalPrice();
		// Shares the cached list object rather than copying it, so both receivers and the address
		// click see the same orders.
		list = Constant.cacheOrderlist;
		if (list != null && list.size() > 0) {
			adapter = new SubmitOrderAdapter(this, list);
			submitorder_lv_id.setAdapter(adapter);
		}

	}

	private void getDefAddress() {
		if (manager != null) {
			manager.addTask(new Runnable() {
				@Override
				public void run() {
					HttpUtil httpUtil = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("platform_id", getString(R.string.platform_id));
					pram.put("business_id", getString(R.string.business_id));
					pram.put("def", "1");
					pram.put("uid", SharePerfenceUtil.getUserInfo(
							getApplicationContext()).getId());
					String res = httpUtil.doPost(
							getString(R.string.ip).concat(
									getString(R.string.getAddressList_url)),
							pram);
					if (res != null && !"".equals(res)) {
						try {
							// If the reply is empty or fails to parse, addressList stays the empty
							// list set in onResume, so the handler shows the add-address row.
							addressList = Utils.analyAddress(res);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					Message msg = Message.obtain();
					msg.obj = addressList;
					msg.what = 11;
					handler.sendMessage(msg);
				}
			});
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Claim "2" needs no delivery address, so both address rows are hidden and onClick skips
		// the address check.
		if (claim != null && "2".equals(claim)) {
			add_address.setVisibility(View.GONE);
			show_address.setVisibility(View.GONE);
		} else {
			// An id already known from the intent or from MyAddressActivity is shown as is; only
			// without one is the default address fetched.
			if (id != null && !"".equals(id)) {
				add_address.setVisibility(View.GONE);
				show_address.setVisibility(View.VISIBLE);
				address_info.setText(info + "");
			} else {
				addressList = new ArrayList<Address>();
				getDefAddress();
			}
		}

	}

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 12:
				// Re-enabled first so the user can retry whatever the outcome; submitOrderInfo
				// disabled it.
				pay.setEnabled(true);
				backOrder = (Order) msg.obj;
				// Cleared so the next submit does not resend the items setJS added this time.
				js = new JSONArray();
				remarkjs = new JSONArray();
				if (!"".equals(backOrder) && backOrder != null) {
					if ("1".equals(backOrder.getState())) {
						showToast(getString(R.string.do_succeed));
						if (isNetworkConnected(getApplicationContext())) {
							// The server's total and order number feed the payment; if either is
							// empty no payment starts.
							if ("".equals(backOrder.getTotalPrice())
									|| "".equals(backOrder.getOrderNum())) {
								showToast(getString(R.string.order_wrong));
							} else {
								PayBean payBean = null;
								// Falls back to the first cached order's name when the reply
								// carries none.
								if (!"".equals(backOrder.getName())
										&& backOrder.getName() != null) {
									payBean = new PayBean(backOrder.getName(),
											backOrder.getTotalPrice(),
											backOrder.getOrderNum());
								} else if (Constant.cacheOrderlist.size() != 0) {
									payBean = new PayBean(
											Constant.cacheOrderlist.get(0)
													.getName(),
											backOrder.getTotalPrice(),
											backOrder.getOrderNum());
								}
								PayUtil payuitl = new PayUtil(
										SubmitOrderActivity.this, payBean);
								payuitl.zhiFuBaoPay();
							}
						} else {
							showToast(getString(R.string.net_work_not_use));
						}
					} else if ("2".equals(backOrder.getState())) {
						showToast(getString(R.string.do_fial));
					} else {
						// 请求服务器失败
						showToast(getString(R.string.do_fial));
					}
				}
				break;
			case 11:
				addressList = (ArrayList<Address>) msg.obj;
				// No default address (an empty reply, a parse failure or no saved address) leaves
				// the add-address row for the user to tap.
				if (addressList == null || addressList.size() <= 0) {
					add_address.setVisibility(View.VISIBLE);
					show_address.setVisibility(View.GONE);
				} else {
					// Only the first address of the reply is used; its id becomes the address sent
					// with the order.
					info = addressList.get(0).getContact() + "   "
							+ addressList.get(0).getTel() + "   "
							+ addressList.get(0).getArea() + "   "
							+ addressList.get(0).getAddress();
					address_info.setText(info + "");
					id = addressList.get(0).getId();
					add_address.setVisibility(View.GONE);
					show_address.setVisibility(View.VISIBLE);
				}

				stopProgressDialog();
				break;
			}

		}
	};

	/**
	 * Flattens Constant.cacheOrderlist into the request bodies. Each inner item becomes one
	 * {e_uid, gid, number} entry in js, and each outer order with an id and a remark becomes one
	 * {id: remark} entry in remarkjs. Both arrays are appended to, not replaced. Both are emptied
	 * only when the submit result arrives in the handler, so calling this twice before then sends
	 * items twice.
	 */
	private void setJS() {
		List<Order> orderlist = Constant.cacheOrderlist;

		for (int i = 0; i < orderlist.size(); i++) {
			List<Order> itemOrderlist = orderlist.get(i).getOrderList();
			if (itemOrderlist.size() > 0) {
				for (int j = 0; j < itemOrderlist.size(); j++) {
					JSONObject jso = new JSONObject();
					Double price = Double.parseDouble(itemOrderlist.get(j)
							.getPrice().toString());
					try {
						jso.put("e_uid", itemOrderlist.get(j).getE_uid());
						jso.put("gid", itemOrderlist.get(j).getGid());
						jso.put("number", itemOrderlist.get(j).getCount());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					js.put(jso);
				}
			}

			if (orderlist.get(i) != null && orderlist.get(i).getId() != null
					&& orderlist.get(i).getRemark() != null) {
				JSONObject jso = new JSONObject();
				try {
					jso.put(orderlist.get(i).getId(), orderlist.get(i)
							.getRemark());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				remarkjs.put(jso);

			}

		}
	}

	/**
	 * Disables the pay button, then posts the order from a pool thread; the parsed reply, or null,
	 * goes to the handler as message 12.
	 */
	private void submitOrderInfo() {
		pay.setEnabled(false);
		manager.addTask(new Runnable() {
			@Override
			public void run() {
				HttpUtil httpUtil = new HttpUtil();
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				pram.put("uid", SharePerfenceUtil.getUserInfo(
						getApplicationContext()).getId());
				if (remarkjs.length() > 0) {
					pram.put("remark", remarkjs.toString());
				}
				pram.put("fromCart", fromCart);
				pram.put("orderInfo", js.toString());
				Log.i("wowo", "js" + js.toString() + remarkjs.length());
				// The claim sent is the inverse of the screen's: local "1" sends claim "2" plus
				// the address id, any other value sends claim "1" with no address.
				if ("1".equals(claim)) {
					pram.put("claim", "2");
					pram.put("address", id);
				} else {
					pram.put("claim", "1");
				}
				pram.put("tel", usertel);

				String res = httpUtil.doPost(
						getString(R.string.ip).concat(
								getString(R.string.submitOrder_url)), pram);
				Log.i("wowo", "res" + res);
				// A local, so an empty or unparsable reply posts null, not an earlier order.
				Order backOrder = null;
				if (res != null && !"".equals(res)) {
					try {
						backOrder = Utils.analySubmitOrder(res);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Message msg = Message.obtain();
				msg.obj = backOrder;
				msg.what = 12;
				handler.sendMessage(msg);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// MyAddressActivity answers with 600 and the chosen id and text, or 601 to clear the id;
		// the request code is not checked.
		if (resultCode == 600) {
			if (data != null) {
				if (data.hasExtra("id")) {
					id = data.getStringExtra("id");
				}
				if (data.hasExtra("info")) {
					info = data.getStringExtra("info");
					if (address_info != null) {
						address_info.setText(info + "");
					}
				}
			}
		} else if (resultCode == 601) {
			// With id empty, the onResume that follows fetches the default address again.
			id = "";
		}
	}

	private void getIntentData() {
		Intent intent = getIntent();
		if (intent.hasExtra("id")) {
			id = getIntent().getStringExtra("id");
		}
		if (intent.hasExtra("totalPrice")) {
			totalPrice = getIntent().getDoubleExtra("totalPrice", 0);
		}
		if (intent.hasExtra("info")) {
			info = getIntent().getStringExtra("info");
		}
		if (intent.hasExtra("fromCart")) {
			fromCart = getIntent().getStringExtra("fromCart");
		}
		if (intent.hasExtra("claim")) {
			claim = getIntent().getStringExtra("claim");
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Both receivers are registered in onCreate, so each is removed exactly once here.
		unregisterReceiver(mBroadcastReceiver);
		unregisterReceiver(broadcastReceiver);
		// Resets the cart screen's static selection state for its next use.
		MyShopCarActivity.flag = false;
		MyShopCarActivity.isSelect = false;
		MyShopCarActivity.isAllSelect = false;
		manager = null;
	}

	/**
	 * Sums each cached order's totalPrice and freight; orders with a null or empty total add
	 * nothing to the price.
	 */
	private void showTotalPrice() {
		Double totalPrice = 0.0;
		for (int i = 0; i < Constant.cacheOrderlist.size(); i++) {
			if (Constant.cacheOrderlist.get(i) != null
					&& Constant.cacheOrderlist.get(i).getTotalPrice() != null
					&& !"".equals(Constant.cacheOrderlist.get(i).getTotalPrice())) {
				Double price = Double.parseDouble(Constant.cacheOrderlist
						.get(i).getTotalPrice());
				totalPrice = totalPrice + price;

			}
			if (Constant.cacheOrderlist.get(i) != null
					&& Constant.cacheOrderlist.get(i).getFreight() != null) {
				try {
					yunfei = yunfei
							+ Double.valueOf(Constant.cacheOrderlist.get(i)
									.getFreight());
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}

		}
		// For example, totals "10.5" and "4" with freights "6" and "0" give subTwoNum(20.5)
		// followed by "(运费：6.0)"; with no freight only the price shows.
		if (yunfei != 0) {
			submitorder_totalprice.setText(subTwoNum(totalPrice + yunfei)
					+ "(运费：" + yunfei
					+ ")");
		} else {
			submitorder_totalprice.setText("" + subTwoNum(totalPrice));
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Opens the goods page for the tapped order, only when online and when the position still
	 * exists in list.
	 */
	private AdapterView.OnItemClickListener listViewOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pontion,
				long rowId) {
			Intent intent = new Intent(SubmitOrderActivity.this,
					GoodsInfoActivity.class);
			if (isNetworkConnected(getApplicationContext())) {
				if (list != null && list.size() > pontion) {
					intent.putExtra("goodsid", list.get(pontion).getId());
					startActivity(intent);
				}
			} else {
				showToast(getString(R.string.net_work_not_use));
			}

		}
	};

	@Override
	public void onClick(View v) {
		Intent it = new Intent();
		switch (v.getId()) {
		case R.id.pay:
			// The number typed here replaces the saved one and is sent as "tel" with the order.
			usertel = tel.getText().toString();
			if (!TextUtils.isEmpty(tel.getText())) {
				// Accepts exactly 11 digits: "1", then 3, 4, 5 or 8, then nine more; a number
				// starting "17" or one with 10 digits is rejected.
				Pattern p = Pattern.compile("^[1][3458]\\d{9}$");
				Matcher m = p.matcher(usertel);
				if (m.find()) {
					if (claim != null && "2".equals(claim)) {
						setJS();
						submitOrderInfo();
					} else {
						// The label still reading "添加地址" means no address was chosen, as does an
						// empty id.
						if (!TextUtils.isEmpty(address_info.getText())
								&& !address_info.getText().toString().equals("添加地址")
								&& id != null && !id.equals("")) {
							setJS();
							submitOrderInfo();
						} else {
							showToast("请填写收货地址");
						}
					}
				} else {
					showToast("请输入正确的手机号码");
				}
			} else {
				showToast("请填写手机号码");
			}

			break;
		case R.id.add_address:
		case R.id.show_address:
			// Writes the list back to the shared cache before leaving so the orders remain for the
			// return trip.
			Constant.cacheOrderlist = list;
			it.setClass(getApplicationContext(), MyAddressActivity.class);
			startActivityForResult(it, 100);
			break;
		case R.id.back_img_id:
			finish();
			break;
		}
	}
}
