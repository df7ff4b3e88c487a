// Stand-in for Baidu's map SDK MapStatusUpdate: a change of the map's view to a MapStatus.
package com.baidu.mapapi.map;

public final class MapStatusUpdate {

	private final MapStatus status;

	MapStatusUpdate(MapStatus status) {
		this.status = status;
	}

	@Override
	public String toString() {
		return status.toString();
	}
}
