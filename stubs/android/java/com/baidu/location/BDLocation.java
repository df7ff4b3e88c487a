// Stand-in for Baidu's location SDK BDLocation: one fix, taken from an android.location.Location.
package com.baidu.location;

import android.location.Location;
import android.os.Bundle;

public class BDLocation {

	private final double latitude;
	private final double longitude;
	private final String city;
	private final String addrStr;
	private final String street;

	BDLocation(Location location) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		Bundle extras = location.getExtras();
		city = extras == null ? null : extras.getString("city");
		addrStr = extras == null ? null : extras.getString("addr");
		street = extras == null ? null : extras.getString("street");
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
