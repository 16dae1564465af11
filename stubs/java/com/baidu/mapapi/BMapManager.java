// Stand-in for the Baidu map SDK's BMapManager: owns the location manager and the started state.
package com.baidu.mapapi;

import android.app.Application;

public class BMapManager {
	private final MKLocationManager locationManager;
	private volatile boolean started;

	public BMapManager(Application application) {
		locationManager = new MKLocationManager(application, this);
	}

	public boolean init(String key, MKGeneralListener listener) {
		// No key check is possible without the remote service, so every key is accepted.
		return true;
	}

	public MKLocationManager getLocationManager() {
		return locationManager;
	}

	public boolean start() {
		started = true;
		return true;
	}

	public boolean stop() {
		started = false;
		return true;
	}

	boolean isStarted() {
		return started;
	}
}
