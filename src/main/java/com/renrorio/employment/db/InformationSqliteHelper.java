/*
 * Caches the information list and its categories in information.db. Information pages are saved
 * without clearing and keyed by id, so they accumulate. The category table is replaced on every
 * save.
 */
package com.renrorio.employment.db;

import android.content.Context;

import com.renrorio.employment.beans.ClassBeans;
import com.renrorio.employment.beans.InformationBean;

import java.util.List;

/** Offline cache of the information list (pages accumulate by id) and its categories. */
public class InformationSqliteHelper extends BaseSqliteHelper {

	public InformationSqliteHelper(Context context) {
		super(context, "information.db",
				new String[] { "information", "key", "id", "title", "intro", "icon", "time", "content" },
				new String[] { "information_class", "", "id", "name" });
	}

	public void addInformationList(List<InformationBean> list) {
		// false appends each page, and an item with an id already stored replaces the old row.
		save("information", false, list);
	}

	public List<InformationBean> getInformationList() {
		return load("information", InformationBean.class);
	}

	public void addInformationClass(List<ClassBeans> list) {
		// true empties the category table first, so only the latest categories remain.
		save("information_class", true, list);
	}

	public List<ClassBeans> getInformationClass() {
		return load("information_class", ClassBeans.class);
	}
}
