/*
 * Stand-in for the Baidu location service (com.baidu.location), which can't be had here: start() reports
 * the platform's last known location, with the city from Geocoder, to the registered listeners on the
 * main thread; with no known location it reports null.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	/** 进程内共用一个 */
	private static Geocoder geocoder;
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void setDebug(boolean debug) {
	}

	/**
	 * This stub ignores the options. In the Baidu SDK this call sets the mode, coordinate type,
	 * scan span and address lookup that start() then uses.
	 */
	public void setLocOption(LocationClientOption option) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		started = true;
		if (geocoder == null) {
			geocoder = new Geocoder(context.getApplicationContext());
		}
		new Thread() {
			@Override
			public void run() {
				final BDLocation location = locate();
				handler.post(new Runnable() {
					public void run() {
						for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
							if (started) {
								listener.onReceiveLocation(location);
							}
						}
					}
				});
			}
		}.start();
	}

	public void stop() {
		started = false;
	}

	private BDLocation locate() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : manager.getProviders(true)) {
			Location last = manager.getLastKnownLocation(provider);
			if (last == null) {
				continue;
			}
			String city = null;
			String addr = null;
			try {
				List<Address> addresses = geocoder.getFromLocation(last.getLatitude(), last.getLongitude(), 1);
				if (addresses != null && !addresses.isEmpty()) {
					city = addresses.get(0).getLocality();
					addr = addresses.get(0).getAddressLine(0);
				}
			} catch (Exception e) {
				// 没有地址时只报告坐标
			}
			return new BDLocation(last.getLatitude(), last.getLongitude(), city, addr);
		}
		return null;
	}
}
