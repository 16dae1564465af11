/*
 * Holds a platform pop-up ad: id, image path, jump target, a show flag and an hour count, all as
 * Strings with no logic.
 */
package com.renrorio.employment.beans;

/**
 * A platform pop-up ad; showonce "2" shows it, hour is how long "close" hides it.
 */
public class PlatformAdBean {
	private String id;
	private String path;
	private String jumpurl;
	/**
	 * "2" shows the ad; the comparison happens elsewhere, and this class only stores the text.
	 */
	private String showonce;
	private String hour;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getJumpurl() {
		return jumpurl;
	}

	public void setJumpurl(String jumpurl) {
		this.jumpurl = jumpurl;
	}

	public String getShowonce() {
		return showonce;
	}

	public void setShowonce(String showonce) {
		this.showonce = showonce;
	}

	public String getHour() {
		return hour;
	}

	public void setHour(String hour) {
		this.hour = hour;
	}
}
