/*
 * Holds the full details of one goods item as Strings, together with its comment list. The price
 * fields, the collect flag, the seller's contact data and the postage are each set independently,
 * and the class keeps no rule linking them.
 */
package com.renrorio.employment.beans;

import java.util.List;

/**
 * Goods details; collect is "1" when the user has collected it.
 */
public class GoodsInfoBean {
	private String id;
	private String name;
	private String details;
	/**
	 * price, originalPrice and discount are separate Strings; no relation between them is computed
	 * or enforced.
	 */
	private String price;
	private String originalPrice;
	private String discount;
	/**
	 * "1" marks goods the user has collected; any other value is treated only as text here.
	 */
	private String collect;
	private String company;
	private String attribute;
	private String e_uid;
	private String tel;
	private String icon;
	private String nature;
	private String postage;
	/**
	 * Stays null until it is set, so readers have to handle a missing list.
	 */
	private List<Comment> commentList;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getOriginalPrice() {
		return originalPrice;
	}

	public void setOriginalPrice(String originalPrice) {
		this.originalPrice = originalPrice;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getCollect() {
		return collect;
	}

	public void setCollect(String collect) {
		this.collect = collect;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getAttribute() {
		return attribute;
	}

	public void setAttribute(String attribute) {
		this.attribute = attribute;
	}

	public String getE_uid() {
		return e_uid;
	}

	public void setE_uid(String e_uid) {
		this.e_uid = e_uid;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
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

	public String getPostage() {
		return postage;
	}

	public void setPostage(String postage) {
		this.postage = postage;
	}

	public List<Comment> getCommentList() {
		return commentList;
	}

	public void setCommentList(List<Comment> commentList) {
		this.commentList = commentList;
	}
}
