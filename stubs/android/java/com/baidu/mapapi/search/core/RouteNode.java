// Stand-in for Baidu's search SDK RouteNode: an end of a route line.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class RouteNode {

	private final LatLng location;

	public RouteNode(LatLng location) {
		this.location = location;
	}

	public LatLng getLocation() {
		return location;
	}

	@Override
	public String toString() {
		return String.valueOf(location);
	}
}
