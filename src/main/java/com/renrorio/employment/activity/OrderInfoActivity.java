/*
 * Shows one order's details when the screen is created. A pool thread posts the uid and orderId
 * and parses the answer with the "getOrderInfo" mode, which yields a list. Only the first order of
 * that list goes to the main-thread handler, or null if the list is empty. The handler fills the
 * number, merchant, state, time, phone, item lines and total, or shows a no-data toast, and then
 * closes the progress dialog.
 */
package com.renrorio.employment.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrorio.employment.R;
import com.renrorio.employment.beans.Order;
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
 * Details of the order given by the "orderId" extra.
 */
public class OrderInfoActivity extends StsActivity {
	ThreadPoolManager manager;
	ImageView back_img_id;
	TextView page_title, num, merchant, state, time, tel, goods, total;
	String orderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager = ThreadPoolManager.getInstance();
		setContentView(R.layout.order_info);
		orderId = getIntent().getStringExtra("orderId");
		back_img_id = (ImageView) findViewById(R.id.back_img_id);
		page_title = (TextView) findViewById(R.id.page_title);
		num = (TextView) findViewById(R.id.order_info_num);
		merchant = (TextView) findViewById(R.id.order_info_merchant);
		state = (TextView) findViewById(R.id.order_info_state);
		time = (TextView) findViewById(R.id.order_info_time);
		tel = (TextView) findViewById(R.id.order_info_tel);
		goods = (TextView) findViewById(R.id.order_info_goods);
		total = (TextView) findViewById(R.id.order_info_total);
		page_title.setText("订单详情");
		back_img_id.setVisibility(View.VISIBLE);
		back_img_id.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if (isNetworkConnected(getApplicationContext())) {
			startProgressDialog();
			getOrderInfo();
		} else {
			showToast(getString(R.string.net_work_not_use));
		}
	}

	private void getOrderInfo() {
		manager.addTask(new Runnable() {
			@Override
			public void run() {
				HttpUtil httpUtil = new HttpUtil();
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				// Both the stored user's id and the order id are sent. The screen therefore
				// expects a signed-in user.
				pram.put("uid", SharePerfenceUtil.getUserInfo(getApplicationContext()).getId());
				pram.put("orderId", orderId);
				String res = httpUtil.doPost(getString(R.string.ip) + getString(R.string.getOrderInfo_url), pram);
				List<Order> list = new ArrayList<Order>();
				if (res != null && !"".equals(res)) {
					try {
						// Uses the same parser as the cart, with the mode set to "getOrderInfo". A
						// missing response or a JSONException leaves the list empty.
						list = Utils.analygetOrderList(res, "getOrderInfo");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Message msg = Message.obtain();
				// An empty list becomes null, which the handler turns into the no-data toast.
				msg.obj = list.size() > 0 ? list.get(0) : null;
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
				Order order = (Order) msg.obj;
				if (order != null) {
					num.setText("订单号：" + order.getOrderNum());
					merchant.setText("商家：" + order.getName());
					// State "1" shows awaiting payment, "2" shows awaiting use and "3" shows used.
					// Any other value, including null, shows an empty label after the prefix.
					String s = "1".equals(order.getState()) ? "待付款" : "2".equals(order.getState()) ? "待使用"
							: "3".equals(order.getState()) ? "已使用" : "";
					state.setText("状态：" + s);
					time.setText("时间：" + order.getTime());
					tel.setText("电话：" + order.getTel());
					StringBuilder sb = new StringBuilder();
					// Each item gets its own line: name, count and unit price. Lines are joined
					// with newlines and there is no trailing newline.
					for (Order item : order.getOrderList()) {
						if (sb.length() > 0)
							sb.append("\n");
						sb.append(item.getGoodsName()).append(" ×").append(item.getCount()).append("  ￥").append(item.getPrice());
					}
					goods.setText(sb.toString());
					// Shows the server's totalPrice as given. Unlike the cart, it does not
					// recompute the total from the items.
					total.setText("合计：￥" + order.getTotalPrice());
				} else {
					showToast(getString(R.string.not_hint_data));
				}
				stopProgressDialog();
			}
		};
	};
}
