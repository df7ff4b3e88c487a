// Stand-in for Baidu's route search SDK DrivingRouteLine: a straight line between the two nodes.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

import java.util.Arrays;
import java.util.List;

public class DrivingRouteLine {

	private final List<LatLng> points;

	DrivingRouteLine(LatLng from, LatLng to) {
		points = Arrays.asList(from, to);
	}

	/** The route's points, start to end. */
	public List<LatLng> getPoints() {
		return points;
	}
}
