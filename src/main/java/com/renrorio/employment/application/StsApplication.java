/*
 * Sets up the application at start-up: it initializes Frontia with a key read from string
 * resources and builds Constant.DOWN_APK_PATH from the ip string resource. It also exposes a
 * public map manager field and a general listener type for the map library.
 */
package com.renrorio.employment.application;

import android.app.Application;

import com.baidu.frontia.Frontia;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.renrorio.employment.R;
import com.renrorio.employment.constant.Constant;

/** Application: holds the map manager and sets up Frontia and the download path. */
public class StsApplication extends Application {
	public BMapManager mBMapMan;

	@Override
	public void onCreate() {
		super.onCreate();
		Frontia.init(this, getString(R.string.baidu_key));
		// Because this runs in onCreate, DOWN_APK_PATH is set before any activity reads it.
		Constant.DOWN_APK_PATH = getString(R.string.ip) + "download";
	}

	/**
	 * Both callbacks are empty, so network and permission error codes from the map library are
	 * ignored.
	 */
	public static class MyGeneralListener implements MKGeneralListener {
		@Override
		public void onGetNetworkState(int iError) {
		}

		@Override
		public void onGetPermissionState(int iError) {
		}
	}
}
