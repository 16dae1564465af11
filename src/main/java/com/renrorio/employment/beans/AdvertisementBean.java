package com.renrorio.employment.beans;

/**
 * An ad of the home pager or a small ad; type "1" is goods, "2" information.
 */
public class AdvertisementBean {
	/**
	 * The ad table of HomeSqliteHelper finds these getters and setters by column name. Renaming a
	 * property breaks save and load.
	 */
	private String id;
	private String name;
	private String path;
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

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
