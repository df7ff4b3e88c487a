// Stand-in for Baidu's map SDK MapStatusUpdateFactory: builds MapStatusUpdates.
package com.baidu.mapapi.map;

public class MapStatusUpdateFactory {

	public static MapStatusUpdate newMapStatus(MapStatus status) {
		return new MapStatusUpdate(status);
	}
}
