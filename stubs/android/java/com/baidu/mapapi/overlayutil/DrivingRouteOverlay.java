// Stand-in for the Baidu map sample's overlayutil DrivingRouteOverlay: draws a DrivingRouteLine as a polyline and centres the map on it.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRouteLine;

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
		baiduMap.addOverlay(new PolylineOptions().points(routeLine.getPoints()));
	}

	/**
	 * Only centres on the midpoint of the first two points; the sample's version fits every
	 * overlay's bounds.
	 */
	public void zoomToSpan() {
		LatLng from = routeLine.getPoints().get(0);
		LatLng to = routeLine.getPoints().get(1);
		LatLng middle = new LatLng((from.latitude + to.latitude) / 2, (from.longitude + to.longitude) / 2);
		baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(middle).build()));
	}
}
