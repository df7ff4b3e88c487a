// Stand-in for Baidu's location SDK BDLocation: one fix, taken from an android.location.Location, or without one the SDK's error result (type 62, placeholder coordinates).
package com.baidu.location;

import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

public class BDLocation {

	public static final int TypeGpsLocation = 61;
	public static final int TypeOffLineLocation = 66;
	public static final int TypeNetWorkLocation = 161;

	private final int locType;
	private final double latitude;
	private final double longitude;
	private final String city;
	private final String addrStr;
	private final String street;

	BDLocation(Location location) {
		// no fix: the SDK's TypeCriteriaException (62) with its placeholder coordinates
		locType = location == null ? 62 : LocationManager.GPS_PROVIDER.equals(location.getProvider())
				? TypeGpsLocation : TypeNetWorkLocation;
		latitude = location == null ? Double.MIN_VALUE : location.getLatitude();
		longitude = location == null ? Double.MIN_VALUE : location.getLongitude();
		Bundle extras = location == null ? null : location.getExtras();
		city = extras == null ? null : extras.getString("city");
		addrStr = extras == null ? null : extras.getString("addr");
		street = extras == null ? null : extras.getString("street");
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getCity() {
		return city;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public String getStreet() {
		return street;
	}
}
