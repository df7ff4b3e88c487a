// Stand-in for Baidu's route search SDK RoutePlanSearch (the route server): answers later on the main looper with a straight route between the two nodes.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

public class RoutePlanSearch {

	private OnGetRoutePlanResultListener listener;

	private RoutePlanSearch() {
	}

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	public boolean drivingSearch(DrivingRoutePlanOption option) {
		// Here the route is only its two ends; Baidu's service plans one along the roads.
		final DrivingRouteResult result = new DrivingRouteResult(Collections.singletonList(
				new DrivingRouteLine(option.from.getLocation(), option.to.getLocation())));
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				// the listener may be set after the search
				if (listener != null) {
					listener.onGetDrivingRouteResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		// a destroyed search answers no more
		listener = null;
	}
}
