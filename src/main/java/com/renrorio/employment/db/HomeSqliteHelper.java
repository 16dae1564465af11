/*
 * Caches the home page in home.db. Saving goods or ads first empties the table, so each save
 * replaces the whole copy. While goods are being written, Constant.dbgoodslocked is set.
 */
package com.renrorio.employment.db;

import android.content.Context;

import com.renrorio.employment.beans.AdvertisementBean;
import com.renrorio.employment.beans.GoodsListBean;
import com.renrorio.employment.constant.Constant;

import java.util.List;

/** Offline copy of the home page: its goods and its ads, each replaced as a whole. */
public class HomeSqliteHelper extends BaseSqliteHelper {

	public HomeSqliteHelper(Context context) {
		// Neither table has a "key", so rows carry no primary key, and clearing on save is what
		// keeps old rows from lingering.
		super(context, "home.db",
				new String[] { "goods", "", "id", "name", "price", "icon", "company", "intro", "type" },
				new String[] { "ad", "", "id", "name", "path", "type" });
	}

	public void addGoods(List<GoodsListBean> list) {
		// The flag is set before the write and reset in finally, so it returns to false even if
		// save throws.
		Constant.dbgoodslocked = true;
		try {
			save("goods", true, list);
		} finally {
			Constant.dbgoodslocked = false;
		}
	}

	public List<GoodsListBean> getGoods() {
		return load("goods", GoodsListBean.class);
	}

	public void addAd(List<AdvertisementBean> list) {
		// Like goods, ads are cleared first; a null list leaves the old ads in place, because save
		// returns early.
		save("ad", true, list);
	}

	public List<AdvertisementBean> getAd() {
		return load("ad", AdvertisementBean.class);
	}
}
