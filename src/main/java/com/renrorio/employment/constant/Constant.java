package com.renrorio.employment.constant;

import android.os.Environment;

import com.renrorio.employment.beans.Order;

import java.util.ArrayList;
import java.util.List;

/**
 * These statics live only as long as the process, so a restart brings back the initial values.
 */
public class Constant {
	/** True while HomeSqliteHelper writes the goods cache. */
	public static boolean dbgoodslocked = false;
	/** Where ImageUtil keeps downloaded pictures, one file per md5 of the url. */
	public static final String IMG_CACHE_PATH = Environment
			.getExternalStorageDirectory().getPath() + "/employment/img/";
	/** The category last chosen in the goods class popup, -1 for none. */
	public static int chooseindex = -1;
	/** The orders handed from goods details or the cart to SubmitOrderActivity. */
	public static List<Order> cacheOrderlist = new ArrayList<Order>();
	/** The app's download page, shared with goods; set by StsApplication from R.string.ip. */
	public static String DOWN_APK_PATH = "";
}
