// Stand-in for Baidu's map SDK BaiduMap (the renderer): keeps the overlays it is asked to draw and logs each call (tag "BaiduMap").
package com.baidu.mapapi.map;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	private static final String TAG = "BaiduMap";

	private final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();

	BaiduMap() {
	}

	public void clear() {
		overlays.clear();
		Log.i(TAG, "clear");
	}

	public Overlay addOverlay(OverlayOptions options) {
		overlays.add(options);
		Log.i(TAG, "addOverlay " + options);
		return new Overlay(this, options);
	}

	void remove(OverlayOptions options) {
		overlays.remove(options);
		Log.i(TAG, "remove " + options);
	}

	public void setMapStatus(MapStatusUpdate update) {
		Log.i(TAG, "setMapStatus " + update);
	}

	/** What is drawn now (since the last clear), for a run to read. */
	public List<OverlayOptions> getOverlays() {
		return overlays;
	}
}
