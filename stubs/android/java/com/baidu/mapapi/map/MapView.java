// Stand-in for Baidu's map SDK MapView: a plain View holding the BaiduMap that keeps and logs what it is asked to draw.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {

	private final BaiduMap map = new BaiduMap();

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	// the renderer's life cycle: nothing to pause or free in the stand-in
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}
}
