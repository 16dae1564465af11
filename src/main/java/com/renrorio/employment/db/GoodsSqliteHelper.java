/*
 * Caches the goods list and the area choices in goods.db. Goods pages are saved without clearing
 * and keyed by id, so pages pile up and a repeated id overwrites its row. The area table is
 * emptied before each save.
 */
package com.renrorio.employment.db;

import android.content.Context;

import com.renrorio.employment.beans.ClassBeans;
import com.renrorio.employment.beans.GoodsListBean;

import java.util.List;

/** Offline cache of the goods list (pages accumulate by id) and the area choices. */
public class GoodsSqliteHelper extends BaseSqliteHelper {

	public GoodsSqliteHelper(Context context) {
		super(context, "goods.db",
				new String[] { "goods", "key", "id", "name", "price", "icon", "company", "intro", "type" },
				new String[] { "area", "", "id", "name" });
	}

	public void addGoodsList(List<GoodsListBean> list) {
		// false keeps the rows already stored, so each new page is added to the earlier ones.
		save("goods", false, list);
	}

	public List<GoodsListBean> getGoodsList() {
		return load("goods", GoodsListBean.class);
	}

	public void addArea(List<ClassBeans> list) {
		// true replaces the whole area list, and because the area table has no key, duplicate ids
		// would otherwise pile up.
		save("area", true, list);
	}

	public List<ClassBeans> getArea() {
		return load("area", ClassBeans.class);
	}
}
