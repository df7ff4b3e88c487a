// Stand-in for Baidu's map SDK LatLngBounds: the box around some points, as the sample's zoomToSpan builds it.
package com.baidu.mapapi.model;

public class LatLngBounds {

	public final LatLng northeast;
	public final LatLng southwest;

	LatLngBounds(LatLng northeast, LatLng southwest) {
		this.northeast = northeast;
		this.southwest = southwest;
	}

	@Override
	public String toString() {
		return "LatLngBounds(southwest=" + southwest + ", northeast=" + northeast + ")";
	}

	public static final class Builder {

		private double north = -Double.MAX_VALUE;
		private double east = -Double.MAX_VALUE;
		private double south = Double.MAX_VALUE;
		private double west = Double.MAX_VALUE;

		public Builder include(LatLng point) {
			north = Math.max(north, point.latitude);
			south = Math.min(south, point.latitude);
			east = Math.max(east, point.longitude);
			west = Math.min(west, point.longitude);
			return this;
		}

		public LatLngBounds build() {
			return new LatLngBounds(new LatLng(north, east), new LatLng(south, west));
		}
	}
}
