// Stand-in for Baidu's map SDK MapStatusUpdate: a change of the map's view, to a MapStatus or to show some bounds.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {

	public final MapStatus status;
	public final LatLngBounds bounds;

	MapStatusUpdate(MapStatus status, LatLngBounds bounds) {
		this.status = status;
		this.bounds = bounds;
	}

	@Override
	public String toString() {
		return status != null ? status.toString() : bounds.toString();
	}
}
