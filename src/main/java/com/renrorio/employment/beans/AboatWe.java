/*
 * Holds the about-us page data as plain Strings: contact person, telephone, email, body text and a
 * path, each with a getter and a setter and no checks.
 */
package com.renrorio.employment.beans;

/**
 * About-us page data.
 */
public class AboatWe {
	private String contact;
	private String tel;
	private String email;
	private String content;
	/**
	 * Kept as given; nothing here checks its form or whether it is empty.
	 */
	private String path;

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

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
