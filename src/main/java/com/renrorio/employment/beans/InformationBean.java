/*
 * Holds one information item. Its six properties are exactly the columns of the information table,
 * read and written by reflection.
 */
package com.renrorio.employment.beans;

/**
 * An information item.
 */
public class InformationBean {
	/**
	 * id is that table's primary key, so saving an item with an existing id replaces the stored
	 * row.
	 */
	private String id;
	private String title;
	private String intro;
	private String icon;
	private String time;
	private String content;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
