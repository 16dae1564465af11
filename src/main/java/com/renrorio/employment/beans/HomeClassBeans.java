/*
 * Holds one home-page category: id, name, a remark code and a path.
 */
package com.renrorio.employment.beans;

/**
 * A home category; remark "2" is information, "5" merchants, others goods.
 */
public class HomeClassBeans {
	private String id;
	private String name;
	/**
	 * "2" means information, "5" means merchants, and any other value means goods; this class only
	 * stores the code.
	 */
	private String remark;
	private String path;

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

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
