// Stand-in for Baidu's map SDK PolylineOptions: a line through points, as the sample's DrivingRouteOverlay draws a route.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class PolylineOptions extends OverlayOptions {

	private List<LatLng> points;

	public PolylineOptions points(List<LatLng> points) {
		this.points = points;
		return this;
	}

	public List<LatLng> getPoints() {
		return points;
	}

	@Override
	public String toString() {
		return "Polyline" + points;
	}
}
