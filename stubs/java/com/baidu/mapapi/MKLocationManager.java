// Stand-in for the Baidu map SDK's MKLocationManager: passes on fixes from the device's own LocationManager.
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class MKLocationManager {
	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER,
			LocationManager.NETWORK_PROVIDER };

	private final Context context;
	private final BMapManager mapManager;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Map<LocationListener, android.location.LocationListener> registered = new HashMap<>();

	MKLocationManager(Context context, BMapManager mapManager) {
		this.context = context;
		this.mapManager = mapManager;
	}

	public synchronized void requestLocationUpdates(final LocationListener listener) {
		if (listener == null || registered.containsKey(listener)) {
			return;
		}
		android.location.LocationListener systemListener = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				deliver(listener, location);
			}
		};
		registered.put(listener, systemListener);

		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) {
			return;
		}
		Location last = null;
		for (String provider : PROVIDERS) {
			try {
				if (!lm.getAllProviders().contains(provider)) {
					continue;
				}
				lm.requestLocationUpdates(provider, 0L, 0f, systemListener, Looper.getMainLooper());
				Location known = lm.getLastKnownLocation(provider);
				if (known != null && (last == null || known.getTime() > last.getTime())) {
					last = known;
				}
			} catch (SecurityException e) {
				// No location permission: nothing is delivered.
			}
		}
		if (last != null) {
			final Location lastKnown = last;
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					deliver(listener, lastKnown);
				}
			});
		}
	}

	public synchronized void removeUpdates(LocationListener listener) {
		android.location.LocationListener systemListener = registered.remove(listener);
		if (systemListener == null) {
			return;
		}
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm != null) {
			lm.removeUpdates(systemListener);
		}
	}

	private void deliver(LocationListener listener, Location location) {
		boolean active;
		synchronized (this) {
			active = registered.containsKey(listener);
		}
		if (active && mapManager.isStarted()) {
			listener.onLocationChanged(location);
		}
	}
}
