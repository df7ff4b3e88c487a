// Stand-in for Baidu's map SDK OverlayOptions: what can be added to a BaiduMap.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
