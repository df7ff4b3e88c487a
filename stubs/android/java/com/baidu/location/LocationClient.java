// Stand-in for Baidu's location SDK LocationClient: reports the Android LocationManager's last known fix (an error result without one) on the main looper, when asked and, once started, every scan span of 1000 ms or more.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;
	private int scanSpan;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable repeat = new Runnable() {

		@Override
		public void run() {
			requestLocation();
			handler.postDelayed(this, scanSpan);
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/**
	 * Only the scan span is taken from the option; Baidu's client also applies the option's other
	 * settings.
	 */
	public void setLocOption(LocationClientOption option) {
		scanSpan = option.scanSpan;
	}

	public void start() {
		started = true;
		if (scanSpan >= 1000) {
			handler.postDelayed(repeat, scanSpan);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(repeat);
	}

	public boolean isStarted() {
		return started;
	}

	/**
	 * Gives Android's last known fix, GPS before network, instead of locating afresh as Baidu's
	 * client does.
	 */
	public void requestLocation() {
		Location last = lastKnown(LocationManager.GPS_PROVIDER);
		if (last == null) {
			last = lastKnown(LocationManager.NETWORK_PROVIDER);
		}
		final BDLocation location = new BDLocation(last);
		handler.post(new Runnable() {

			@Override
			public void run() {
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	private Location lastKnown(String provider) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			return manager == null ? null : manager.getLastKnownLocation(provider);
		} catch (SecurityException e) {
			return null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
