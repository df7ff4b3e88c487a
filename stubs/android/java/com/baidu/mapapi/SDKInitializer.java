// Stand-in for Baidu's map SDK SDKInitializer: nothing to load, the stand-in map needs no native engine.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
