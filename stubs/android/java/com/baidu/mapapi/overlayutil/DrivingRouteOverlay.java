// Stand-in for the Baidu map sample's overlayutil DrivingRouteOverlay: draws a DrivingRouteLine as a polyline and fits the map to it.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.util.Arrays;
import java.util.List;

public class DrivingRouteOverlay {

	private final BaiduMap baiduMap;
	private DrivingRouteLine routeLine;

	public DrivingRouteOverlay(BaiduMap baiduMap) {
		this.baiduMap = baiduMap;
	}

	public void setData(DrivingRouteLine routeLine) {
		this.routeLine = routeLine;
	}

	public void addToMap() {
		if (routeLine == null) {
			return;
		}
		baiduMap.addOverlay(new PolylineOptions().points(points()));
	}

	public void zoomToSpan() {
		if (routeLine == null) {
			return;
		}
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (LatLng point : points()) {
			builder.include(point);
		}
		baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
	}

	private List<LatLng> points() {
		return Arrays.asList(routeLine.getStarting().getLocation(), routeLine.getTerminal().getLocation());
	}
}
