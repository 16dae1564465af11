package com.renrorio.employment.beans;

/**
 * What is handed to the payment service: the title, the sum and the order number.
 */
public class PayBean {
	/**
	 * The fields are set only by the constructor; with no setters, a PayBean never changes after
	 * creation.
	 */
	private String name;
	private String totalPrice;
	private String orderNum;

	public PayBean(String name, String totalPrice, String orderNum) {
		this.name = name;
		this.totalPrice = totalPrice;
		this.orderNum = orderNum;
	}

	public String getName() {
		return name;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public String getOrderNum() {
		return orderNum;
	}
}
