/*
 * Holds one row of a goods list. Its property names are the goods columns of GoodsSqliteHelper and
 * HomeSqliteHelper, which copy values through getters and setters found by name.
 */
package com.renrorio.employment.beans;

/**
 * A row of a goods list.
 */
public class GoodsListBean {
	/**
	 * Renaming any of these properties, or removing the implicit no-argument constructor, breaks
	 * the reflective save and load of the goods caches.
	 */
	private String id;
	private String name;
	private String price;
	private String icon;
	private String company;
	private String intro;
	private String type;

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

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
