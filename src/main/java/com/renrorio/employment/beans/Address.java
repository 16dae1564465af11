/*
 * Holds one delivery address of the user as Strings: id, contact, telephone, area, street address
 * and a default flag.
 */
package com.renrorio.employment.beans;

/**
 * A delivery address of the user; def is "1" for the default one.
 */
public class Address {
	private String id;
	private String contact;
	private String tel;
	private String area;
	private String address;
	/**
	 * Nothing here enforces that only one address carries "1"; that rests on whoever sets the
	 * flag.
	 */
	private String def;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDef() {
		return def;
	}

	public void setDef(String def) {
		this.def = def;
	}
}
