// Stand-in for Baidu's route search SDK DrivingRouteLine: a straight line between the two nodes, its length by the haversine formula.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;

public class DrivingRouteLine {

	private static final double EARTH_RADIUS_METRES = 6371000;

	private final RouteNode starting;
	private final RouteNode terminal;

	DrivingRouteLine(LatLng from, LatLng to) {
		starting = new RouteNode(from);
		terminal = new RouteNode(to);
	}

	public RouteNode getStarting() {
		return starting;
	}

	public RouteNode getTerminal() {
		return terminal;
	}

	/** Length in metres. */
	public int getDistance() {
		LatLng a = starting.getLocation();
		LatLng b = terminal.getLocation();
		double dLat = Math.toRadians(b.latitude - a.latitude);
		double dLng = Math.toRadians(b.longitude - a.longitude);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude))
				* Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return (int) Math.round(2 * EARTH_RADIUS_METRES * Math.asin(Math.min(1, Math.sqrt(h))));
	}

	@Override
	public String toString() {
		return "DrivingRouteLine(" + starting + " -> " + terminal + ", " + getDistance() + " m)";
	}
}
