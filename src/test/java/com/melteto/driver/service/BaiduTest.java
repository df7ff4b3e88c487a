/*
 * Drives the Baidu order-map activity under Robolectric against the AppTest server: it opens the
 * screen with order extras, checks the order details, then sends location broadcasts and reads
 * back what the map view was asked to draw. open fills the shared map and screen fields, so it
 * must run before any helper that reads them; the refused-order test skips it and uses neither.
 * assertRoute sends one fix twice and checks that the car marker and a two-point route are drawn,
 * and that they are replaced rather than piled up.
 */
package com.melteto.driver.service;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.melteto.driver.AppTest;
import com.melteto.driver.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BaiduTest extends AppTest {

	/**
	 * Set by open for the current test; screen is the activity's decor view, so text lookups cover
	 * the whole window.
	 */
	private Baidu map;
	private View screen;

	@Test
	public void showsTheOrderRoutesToThePickupPicksUpAndCalls() throws Exception {
		open("9005", "13900000005", "1");
		waitForText(screen, R.id.tv_qd, "昆明南站");
		assertEquals("带行李", text(screen, R.id.tv_bz));
		assertEquals("今天", text(screen, R.id.tv_date));
		assertEquals("10:00-11:00", text(screen, R.id.tv_time));
		assertEquals("1", text(screen, R.id.tv_s));

		// Before pickup the route runs from the car to the pickup point; the arguments are
		// longitude then latitude, while the expected target is written in LatLng order, latitude
		// first.
		assertRoute(102.70, 25.04, "LatLng(24.879, 102.867)");

		map.findViewById(R.id.btn_yjdck).performClick();
		// The button hides only after the server has answered, so waiting on its visibility is
		// what orders the status check below after the pickup request.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return map.findViewById(R.id.btn_yjdck).getVisibility() == View.GONE;
			}
		});
		// After pickup the server keeps status "4" for the order, and the start field switches to
		// the destination.
		assertEquals("4", server.order("9005").get("order_status"));
		assertEquals("玉溪市政府", text(screen, R.id.tv_qd));
		// From the same kind of fix, the route now ends at the destination instead of the pickup
		// point.
		assertRoute(102.75, 25.00, "LatLng(24.352, 102.542)");

		map.findViewById(R.id.iv_phone2).performClick();
		// Dialing is checked from the intent the activity started, not by placing a call.
		Intent dial = shadowOf(map).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900000005", dial.getDataString());
	}

	@Test
	public void anOnBoardOrderShowsItsDestinationWithoutPickup() throws Exception {
		open("9006", "13900000006", "2");
		waitForText(screen, R.id.tv_qd, "玉溪高铁站");
		assertEquals("无备注信息", text(screen, R.id.tv_bz));
		// This order is already on board, so the pickup button and the time row start hidden.
		assertEquals(View.GONE, map.findViewById(R.id.btn_yjdck).getVisibility());
		assertEquals(View.GONE, map.findViewById(R.id.ll_time).getVisibility());
		map.findViewById(R.id.common_title_back_txt).performClick();
		assertTrue(map.isFinishing());
	}

	@Test
	public void aRefusedOrderIsToldNotCrashedOn() throws Exception {
		login("13800000003");
		// With the keys expired the server refuses the request; the test passes once the
		// key-expired toast shows, which means the refusal was reported and not thrown.
		server.expireKeys();
		// Only order_id is passed, with no contact_phone or person_num extras.
		Robolectric.buildActivity(Baidu.class, new Intent(app, Baidu.class).putExtra("order_id", "9005")).setup();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "key已过期，请重新获取".equals(toast());
			}
		});
	}

	private void open(String order, String phone, String persons) throws Exception {
		login("13800000003");
		Intent intent = new Intent(app, Baidu.class).putExtra("order_id", order).putExtra("contact_phone", phone)
				.putExtra("person_num", persons);
		map = Robolectric.buildActivity(Baidu.class, intent).setup().get();
		screen = map.getWindow().getDecorView();
	}

	/** A fix from LocationService: the map then shows the car and, once the search answers, its route; a next fix moves the car. */
	private void assertRoute(double lng, double lat, String to) {
		// "jd" carries the longitude and "wd" the latitude; setPackage makes the broadcast
		// explicit to this app.
		Intent fix = new Intent(LocationBroadcastReceiver.LOCATION_CHANGE_RECIVER).setPackage(app.getPackageName())
				.putExtra("jd", lng).putExtra("wd", lat);
		app.sendBroadcast(fix);
		// Runs the receiver and any search callback posted to the main looper, so the overlays are
		// final before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		// getOverlays hands back the map's live list, so the same drawn reference also shows the
		// state after the second fix.
		List<OverlayOptions> drawn = ((MapView) map.findViewById(R.id.bmapView)).getMap().getOverlays();
		assertEquals(2, drawn.size());
		// Built latitude first to match LatLng's text; for assertRoute(102.70, 25.04, ...) it is
		// "LatLng(25.04, 102.7)", because Java prints 102.70 as 102.7.
		String car = "LatLng(" + lat + ", " + lng + ")";
		assertEquals(car, ((MarkerOptions) drawn.get(0)).getPosition().toString());
		List<?> route = ((PolylineOptions) drawn.get(1)).getPoints();
		assertEquals(car, route.get(0).toString());
		assertEquals(to, route.get(1).toString());
		// A repeated fix must leave exactly two overlays, so the map has to be cleared before the
		// marker and route are drawn again.
		app.sendBroadcast(fix);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, drawn.size());
	}
}
