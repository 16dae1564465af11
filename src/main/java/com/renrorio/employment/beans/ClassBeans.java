package com.renrorio.employment.beans;

import java.util.List;

/**
 * A category, area or sort choice; subclass holds its children, if any.
 */
public class ClassBeans {
	private String id;
	private String name;
	/**
	 * The area and information_class tables store only id and name. Beans loaded from them
	 * therefore always have a null subclass.
	 */
	private List<ClassBeans> subclass;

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

	public List<ClassBeans> getSubclass() {
		return subclass;
	}

	public void setSubclass(List<ClassBeans> subclass) {
		this.subclass = subclass;
	}
}
