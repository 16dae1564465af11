/*
 * Caches the merchant list in merchant.db, keyed by id and never cleared on save, so pages
 * accumulate.
 */
package com.renrorio.employment.db;

import android.content.Context;

import com.renrorio.employment.beans.MerchantListBean;

import java.util.List;

/** Offline cache of the merchant list; pages accumulate by id. */
public class MerchantSqliteHelper extends BaseSqliteHelper {

	public MerchantSqliteHelper(Context context) {
		super(context, "merchant.db", new String[] { "merchant", "key", "id", "name", "address",
				"tel", "icon", "intro", "distance" });
	}

	public void addMerchantList(List<MerchantListBean> list) {
		// false keeps earlier pages; a merchant id seen again overwrites its row.
		save("merchant", false, list);
	}

	public List<MerchantListBean> getMerchantList() {
		return load("merchant", MerchantListBean.class);
	}
}
