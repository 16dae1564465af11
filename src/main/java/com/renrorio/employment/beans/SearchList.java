/*
 * Holds one search result: id, name, price, icon and a type code.
 */
package com.renrorio.employment.beans;

/**
 * A search result.
 */
public class SearchList {
	private String id;
	private String name;
	private String price;
	private String icon;
	/**
	 * Stored as text; this class does not give the code any meaning.
	 */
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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
