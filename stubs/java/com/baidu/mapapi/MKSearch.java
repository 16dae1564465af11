// Stand-in for the Baidu map SDK's MKSearch: reverse geocodes to the nearest city in a small local table.
package com.baidu.mapapi;

import android.os.Handler;
import android.os.Looper;

public class MKSearch {
	private static final int ERROR_NO_RESULT = 100;
	private static final double MAX_DISTANCE_KM = 300;
	private static final double EARTH_RADIUS_KM = 6371;

	private static final String[] CITY_NAMES = { "北京市", "上海市", "广州市", "深圳市", "杭州市",
			"南京市", "成都市", "武汉市", "西安市", "重庆市" };
	// Centre latitude and longitude of each city above, in degrees.
	private static final double[][] CITY_CENTRES = { { 39.9042, 116.4074 },
			{ 31.2304, 121.4737 }, { 23.1291, 113.2644 }, { 22.5431, 114.0579 },
			{ 30.2741, 120.1551 }, { 32.0603, 118.7969 }, { 30.5728, 104.0668 },
			{ 30.5928, 114.3055 }, { 34.3416, 108.9398 }, { 29.5630, 106.5516 } };

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return listener != null;
	}

	public int reverseGeocode(final GeoPoint point) {
		final MKSearchListener target = listener;
		if (target == null || point == null) {
			return -1;
		}
		double lat = point.getLatitudeE6() / 1E6;
		double lon = point.getLongitudeE6() / 1E6;
		int nearest = 0;
		double nearestKm = Double.MAX_VALUE;
		for (int i = 0; i < CITY_NAMES.length; i++) {
			double km = distanceKm(lat, lon, CITY_CENTRES[i][0], CITY_CENTRES[i][1]);
			if (km < nearestKm) {
				nearestKm = km;
				nearest = i;
			}
		}
		final MKAddrInfo result;
		final int error;
		if (nearestKm > MAX_DISTANCE_KM) {
			result = null;
			error = ERROR_NO_RESULT;
		} else {
			result = new MKAddrInfo();
			result.addressComponents = new MKGeocoderAddressComponent();
			result.addressComponents.city = CITY_NAMES[nearest];
			result.geoPt = point;
			result.type = 0;
			error = 0;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				target.onGetAddrResult(result, error);
			}
		});
		return 0;
	}

	// Great-circle distance by the haversine formula.
	private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
				* Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * EARTH_RADIUS_KM * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
