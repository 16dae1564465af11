/*
 * Reads and writes app state in the private preferences file "employment": the chosen city, the
 * logged-in user, the time of the last version check, the time until which ads stay hidden, and
 * refresh times per key. Each setter commits synchronously. Getters return "" or 0 for keys never
 * written, so a fresh install shows ads and reports zero times.
 */
package com.renrorio.employment.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.renrorio.employment.beans.City;
import com.renrorio.employment.beans.LoginInfo;

/** Everything the app remembers between runs, in one preferences file. */
public class SharePerfenceUtil {
	private static final String FILE = "employment";

	private static SharedPreferences sp(Context ctx) {
		return ctx.getSharedPreferences(FILE, Context.MODE_PRIVATE);
	}

	public static City getLocationInfo(Context ctx) {
		SharedPreferences sp = sp(ctx);
		City city = new City();
		city.setName(sp.getString("city_name", ""));
		city.setLat(sp.getString("city_lat", ""));
		city.setLon(sp.getString("city_lon", ""));
		return city;
	}

	public static void setLocationInfo(Context ctx, City city) {
		SharedPreferences.Editor e = sp(ctx).edit();
		// Passing a null city removes all three keys, so getLocationInfo then returns a City with
		// empty fields.
		e.putString("city_name", city == null ? null : city.getName());
		e.putString("city_lat", city == null ? null : city.getLat());
		e.putString("city_lon", city == null ? null : city.getLon());
		e.commit();
	}

	public static LoginInfo getUserInfo(Context ctx) {
		SharedPreferences sp = sp(ctx);
		LoginInfo info = new LoginInfo();
		info.setCallback(sp.getString("user_callback", ""));
		info.setId(sp.getString("user_id", ""));
		info.setName(sp.getString("user_name", ""));
		info.setTel(sp.getString("user_tel", ""));
		info.setImg(sp.getString("user_img", ""));
		return info;
	}

	public static void setUserInfo(Context ctx, LoginInfo info) {
		SharedPreferences.Editor e = sp(ctx).edit();
		// a null value removes the key, so unset fields read back as ""
		e.putString("user_callback", info == null ? null : info.getCallback());
		e.putString("user_id", info == null ? null : info.getId());
		e.putString("user_name", info == null ? null : info.getName());
		e.putString("user_tel", info == null ? null : info.getTel());
		e.putString("user_img", info == null ? null : info.getImg());
		e.commit();
	}

	public static long getVersionTime(Context ctx) {
		return sp(ctx).getLong("version_time", 0);
	}

	public static void saveState(Context ctx, boolean state) {
		// Stores the state together with the current time, which getVersionTime later returns.
		sp(ctx).edit().putBoolean("version_state", state)
				.putLong("version_time", System.currentTimeMillis()).commit();
	}

	public static boolean getShouldAdShow(Context ctx) {
		// Ads show once the saved deadline has passed. With no saved value the deadline is 0, so
		// they show.
		return System.currentTimeMillis() >= sp(ctx).getLong("ad_hide_until", 0);
	}

	public static void saveAdTime(Context ctx, String hour) {
		double h = 0;
		try {
			// A null, blank or non-numeric hour leaves h at 0, so the deadline becomes now. An
			// hour of "1.5" gives 1.5 × 3,600,000 = 5,400,000 ms from now.
			h = Double.parseDouble(hour.trim());
		} catch (Exception e) {
		}
		sp(ctx).edit().putLong("ad_hide_until",
				System.currentTimeMillis() + (long) (h * 3600000L)).commit();
	}

	public static long getUpdateTime(Context ctx, String key) {
		// Each key gets its own "update_time_" entry, so separate lists keep separate refresh
		// times.
		return sp(ctx).getLong("update_time_" + key, 0);
	}

	public static void setUpdateTime(Context ctx, long time, String key) {
		sp(ctx).edit().putLong("update_time_" + key, time).commit();
	}
}
