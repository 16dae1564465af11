/*
 * Holds the logged-in user as returned by the server: an answer code, id, name, telephone and
 * image.
 */
package com.renrorio.employment.beans;

/**
 * The logged-in user; callback is the server's answer code.
 */
public class LoginInfo {
	/**
	 * The server's answer code, stored as text; this class does not interpret it.
	 */
	private String callback;
	private String id;
	private String name;
	private String tel;
	private String img;

	public String getCallback() {
		return callback;
	}

	public void setCallback(String callback) {
		this.callback = callback;
	}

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

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}
}
