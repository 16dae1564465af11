/*
 * Builds an order string from the PayBean's number, name and total and runs PayService on the
 * shared pool. Back on the UI thread it shows a toast, and it finishes the activity when the
 * payment is reported as paid. A null bean only shows an error toast, and null fields are sent as
 * empty text.
 */
package com.renrorio.employment.utils;

import android.app.Activity;
import android.widget.Toast;

import com.renrorio.employment.beans.PayBean;

import payservice.PayService;

/** Pays a submitted order through the payment service and reports the outcome. */
public class PayUtil {
	private final Activity activity;
	private final PayBean payBean;

	public PayUtil(Activity activity, PayBean payBean) {
		this.activity = activity;
		this.payBean = payBean;
	}

	public void zhiFuBaoPay() {
		if (payBean == null) {
			toast("订单信息有误");
			return;
		}
		final String orderInfo = "out_trade_no=" + text(payBean.getOrderNum()) + "&subject="
				+ text(payBean.getName()) + "&total_fee=" + text(payBean.getTotalPrice());
		ThreadPoolManager.getInstance().addTask(new Runnable() {
			@Override
			public void run() {
				final boolean paid = PayService.isPaid(PayService.pay(orderInfo));
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (paid) {
							toast("支付成功");
							activity.finish();
						} else {
							toast("支付未完成");
						}
					}
				});
			}
		});
	}

	/**
	 * Goes through runOnUiThread so that it can be called from the pool thread as well.
	 */
	private void toast(final String msg) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private static String text(String s) {
		return s == null ? "" : s;
	}
}
