/*
 * One class serves both levels of an order. A merchant-level Order carries name, totalPrice,
 * freight, remark, e_uid and an orderList of items. Each item is also an Order that uses gid,
 * goodsName, price and count. SubmitOrderAdapter edits count, totalPrice and remark in place, and
 * ShopcarSqliteHelper flattens each item together with its parent's fields into one row.
 */
package com.renrorio.employment.beans;

import java.util.List;

/**
 * An order of one merchant, or one item of it (in orderList).
 */
public class Order {
	private String id;
	private String orderId;
	private String orderNum;
	private String name;
	/**
	 * SubmitOrderAdapter parses this as a double and writes it back with two decimals, so it must
	 * hold numeric text.
	 */
	private String totalPrice;
	/**
	 * A missing or non-numeric freight is shown as hidden by SubmitOrderAdapter.
	 */
	private String freight;
	private String state;
	private String time;
	private String tel;
	/**
	 * Updated live by SubmitOrderAdapter's RemarkWatcher as the user types.
	 */
	private String remark;
	private String e_uid;
	private String gid;
	private String goodsName;
	private String price;
	/**
	 * Held as text but parsed with Integer.parseInt on every count change, so it must be a whole
	 * number; the adapter keeps it at 1 or above.
	 */
	private String count;
	private String icon;
	private String nature;
	/**
	 * May be null; both SubmitOrderAdapter and ShopcarSqliteHelper skip an order without items.
	 */
	private List<Order> orderList;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}

	public String getFreight() {
		return freight;
	}

	public void setFreight(String freight) {
		this.freight = freight;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getE_uid() {
		return e_uid;
	}

	public void setE_uid(String e_uid) {
		this.e_uid = e_uid;
	}

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getNature() {
		return nature;
	}

	public void setNature(String nature) {
		this.nature = nature;
	}

	public List<Order> getOrderList() {
		return orderList;
	}

	public void setOrderList(List<Order> orderList) {
		this.orderList = orderList;
	}
}
