// Stand-in for Baidu's map SDK Overlay: one thing drawn on a BaiduMap, which can be taken off it again.
package com.baidu.mapapi.map;

public class Overlay {

	private final BaiduMap map;
	private final OverlayOptions options;

	Overlay(BaiduMap map, OverlayOptions options) {
		this.map = map;
		this.options = options;
	}

	public void remove() {
		map.remove(options);
	}
}
