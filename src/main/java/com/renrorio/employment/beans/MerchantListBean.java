/*
 * Holds one merchant. Its seven properties match the merchant table's columns one for one, so
 * MerchantSqliteHelper copies them by reflection.
 */
package com.renrorio.employment.beans;

/**
 * A merchant.
 */
public class MerchantListBean {
	/**
	 * As the table's key, a merchant saved again with the same id overwrites its cached row.
	 */
	private String id;
	private String name;
	private String address;
	private String tel;
	private String icon;
	private String intro;
	private String distance;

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

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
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

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}
}
