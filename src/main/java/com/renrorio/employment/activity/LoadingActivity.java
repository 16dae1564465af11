/*
 * Splash screen that starts location updates, fetches share content, and then moves on to
 * AdActivity, either after a delay or once a reverse-geocoded city is known. onCreate starts Baidu
 * location first. With a network it queues the share-content request and a 6-second timer; without
 * one it shows a toast and sets a 3-second timer. Each location fix while connected triggers a
 * reverse geocode, and its callback may save the city and coordinates to preferences. The timers
 * and the geocode callback race to leave the screen, and isClose, guarded by the activity's
 * monitor, records that one of them has done so.
 */
package com.renrorio.employment.activity;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKGeocoderAddressComponent;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.renrorio.employment.R;
import com.renrorio.employment.application.StsApplication;
import com.renrorio.employment.beans.City;
import com.renrorio.employment.beans.Version;
import com.renrorio.employment.utils.HttpUtil;
import com.renrorio.employment.utils.SharePerfenceUtil;
import com.renrorio.employment.utils.ThreadPoolManager;
import com.renrorio.employment.utils.UpdateUtil;
import com.renrorio.employment.utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * SplashScreen
 *
 */
public class LoadingActivity extends StsActivity {
	
	Version versionBean;
	UpdateUtil updateUtil;
	ThreadPoolManager manager;
	/**
	 * City name from the latest reverse-geocode result.
	 */
	private String cityLocation;
	/**
	 * Set once a timer or the geocode callback has started AdActivity; every read and write of it
	 * happens inside synchronized (LoadingActivity.this).
	 */
	boolean isClose;
	/**
	 * Coordinates of the latest fix in degrees, kept for onGetAddrResult, which saves them with
	 * the city name.
	 */
	private Double latitude;
	private Double longitude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
		manager = ThreadPoolManager.getInstance();
		
			// Location updates start regardless of network, but onLocationChanged only geocodes
			// while the device is connected.
			initLocation();
		 if (isNetworkConnected(getApplicationContext())) {
			getdataformnet();
		} else {
			showToast(getString(R.string.net_work_not_use));
			// The task runs on the timer's own thread; the timer.cancel call after the run ends
			// that thread.
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// isClose, checked and set under the activity's lock, makes sure only the
					// first of the timer or the geocode callback starts AdActivity and finishes.
					synchronized (LoadingActivity.this) {
						if (!isClose) {
							isClose = true;
							startActivity(new Intent(LoadingActivity.this,
									AdActivity.class));
							finish();
						}
					}
					timer.cancel();
				}
			}, 3000);

		}

	}

	private void getdataformnet() {
		manager.addTask(new Runnable() {

			@Override
			public void run() {
				HttpUtil httpUtil = new HttpUtil();
				Map<String, String> pram = new HashMap<>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				// Blocking POST on the pool thread; the reply goes straight to
				// Utils.analyShareContent, and nothing is passed back to this activity.
				String res = httpUtil.doPost(
						(getString(R.string.ip)
								+ LoadingActivity.this.getString(R.string.share_url)),
						pram);
				try {
					Utils.analyShareContent(res);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});

		 // Gives the geocode callback six seconds to close the screen first; if it has not done so
		 // by then, this timer opens AdActivity.
		 final Timer timer = new Timer();
		 timer.schedule(new TimerTask() {
		 @Override
		 public void run() {
			 synchronized (LoadingActivity.this) {
			 if (!isClose) {
				 startActivity(new Intent(LoadingActivity.this,
						 AdActivity.class));
			 finish();
			 isClose = true;
			 }
			 }
			 timer.cancel();
			 }
			 }, 6000);
	}

	public void initLocation() {
		// The BMapManager on the application object is created and initialised with the key
		// resource only once, then reused by later calls.
		if (app.mBMapMan == null) {
			app.mBMapMan = new BMapManager(getApplication());
			app.mBMapMan.init(getString(R.string.baidu_key),
					new StsApplication.MyGeneralListener());
		}
		// Registers mLocationListener and starts the manager; onPause removes the listener and
		// stops the manager again.
		app.mBMapMan.getLocationManager().requestLocationUpdates(
				mLocationListener);
		app.mBMapMan.start();
	}

	LocationListener mLocationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			// A fix with no network connection is ignored, so no geocode is run and no location is
			// saved.
			if (location != null && isNetworkConnected(getApplicationContext())) { 
				MKSearch mSearch = new MKSearch();
				mSearch.init(app.mBMapMan, new MySearchListener());
				// GeoPoint takes integer microdegrees; for example, a latitude of 39.5 degrees
				// becomes 39500000.
				mSearch.reverseGeocode(new GeoPoint(
						(int) (location.getLatitude() * 1E6),
						(int) (location.getLongitude() * 1E6)));
				latitude = location.getLatitude();
				longitude = location.getLongitude();

			}
		}
    };

    /**
     * Receives Baidu search results; only onGetAddrResult has a body, and the route, POI,
     * suggestion, share-URL and bus callbacks are empty.
     */
    class MySearchListener implements MKSearchListener{

	/*	定位地址请求的回调函数
		error	指定MKAddrInfo中type类型时的错误码
		MKAddrInfo: 反地理编码查询结果
		type为0时，仅addressComponents有意义
		type为1时，poiList有意义*/
		@Override
		public void onGetAddrResult(MKAddrInfo result, int error) {

			// Only a successful result with an address is used; otherwise this callback does
			// nothing and the timer decides when to leave.
			if (error == 0 && result != null) {
				MKGeocoderAddressComponent addressComponent =  result.addressComponents;
				cityLocation = addressComponent.city;

				// An empty city or a zero coordinate saves no location; the splash screen closes
				// and opens AdActivity, as the timer would.
				if ((cityLocation == null || "".equals(cityLocation) ||
						latitude==0 || longitude== 0)) {
					synchronized (LoadingActivity.this) {
						if (!isClose)
							startActivity(new Intent(LoadingActivity.this, AdActivity.class));
						finish();
						isClose = true;
					}
				} else {
					// The city and its coordinates, turned into decimal strings, are saved to
					// preferences before the screen moves on.
					City city = new City();
					city.setName(cityLocation);

					city.setLat("" + latitude);
					city.setLon("" + longitude);

					SharePerfenceUtil
							.setLocationInfo(getApplicationContext(), city);

					synchronized (LoadingActivity.this) {
						if (!isClose) {
							startActivity(new Intent(LoadingActivity.this,
									AdActivity.class));
						finish();
						isClose = true;
						}
					}
				}
			}

		}

		/*获取驾乘路线规划一次搜索结果
		error	指定MKDrivingRouteResult中type类型时的错误码
		MKDrivingRouteResult: 驾乘路线规划一次搜索结果数据*/
		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult result,
											int error) {
		}
	/*	获取Poi详细信息搜索结果
		type	带回的type
		error	错误号*/
		@Override
		public void onGetPoiDetailSearchResult(int type, int error) {

		}
		/*获取Poi查询结果
		result	Poi查询结果
		type	返回结果类型
		error	错误号，参照MKEvent中的定义*/
		@Override
		public void onGetPoiResult(MKPoiResult result, int type, int error) {

		}

		@Override
		public void onGetRGCShareUrlResult(String shorturl, int error) {

		}
		/*		根据关键字获取建议搜索结果
		error	指定MKSuggestionResult中type类型时的错误码*/
		@Override
		public void onGetSuggestionResult(MKSuggestionResult result, int error) {

		}
		/*获取公交换乘路线搜索结果*/
		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult result,
				int error) {

		}
		/*		获取步行路线搜索结果
		error	指定MKWalkingRouteResult中type类型时的错误码*/
		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult result,
				int error) {

		}

		/**
		 * 得到公交站详情结果
		 *
		 * @param result
		 *            MKBusLineResult
		 * @param error
		 *            错误号，参考MKEvent中的定义 详情
		 */
		@Override
		public void onGetBusDetailResult(MKBusLineResult result, int error) {

		}
	}

	@Override
	protected void onPause() {
		// On each pause the listener is unregistered and the map manager stopped, so no further
		// fixes are delivered to this screen.
		app.mBMapMan.getLocationManager().removeUpdates(mLocationListener);
		app.mBMapMan.stop();
		super.onPause();
	}

}
