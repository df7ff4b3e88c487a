/*
 * Exercises LocationService without real GPS: fix seeds the LocationManager's last known GPS
 * location, each startCommand makes the service take a reading, and the test then checks the
 * location broadcasts the app sent and the upload log that the test server keeps for car "102".
 * The logged-in driver decides which car is logged. A last test checks that the intercity screen
 * starts the service on a 10-second beat only after the driver has gone online.
 */
package com.melteto.driver.service;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import com.melteto.driver.AppTest;
import com.melteto.driver.IntercityActivity;
import com.melteto.driver.IntercityFragment.FirstFragment;
import com.melteto.driver.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LocationServiceTest extends AppTest {

	@Test
	public void broadcastsTheFixAndUploadsItOnlyWhenTheCarMoved() throws Exception {
		login("13800000002");
		// fix takes latitude first, the reverse of the "jd"/"wd" extras and the "lng,lat" log
		// entries.
		fix(25.03, 102.71);
		ServiceController<LocationService> service = Robolectric.buildService(LocationService.class).create();
		service.startCommand(0, 1);
		// The first reading is always uploaded, so the log reaches one entry.
		waitForLog(1);
		Intent sent = fixes().get(0);
		// The delta of 0 demands that the exact double passes through unchanged.
		assertEquals(102.71, sent.getDoubleExtra("jd", 0), 0);
		assertEquals(25.03, sent.getDoubleExtra("wd", 0), 0);
		assertEquals(app.getPackageName(), sent.getPackage());

		// A second command at the same spot still broadcasts, bringing the count to 2, but it does
		// not upload.
		service.startCommand(0, 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, fixes().size());
		fix(25.05, 102.73);
		service.startCommand(0, 3);
		// Commands at A, A and B give a log of A then B; a third entry would mean the unmoved
		// reading was uploaded too.
		waitForLog(2);
		assertEquals(Arrays.asList("102.71,25.03", "102.73,25.05"), server.carLog("102"));
		fix(25.06, 102.74);
		// No startCommand this time: 10 seconds of looper time alone must bring the third upload,
		// so the service repeats its reading on a timer.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		waitForLog(3);
	}

	@Test
	public void withoutAFixNothingIsSentOrUploaded() throws Exception {
		login("13800000002");
		// No last known location was set, so the service shows its location-error toast and sends
		// nothing.
		Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("定位错误", toast());
		assertTrue(fixes().isEmpty());
		assertTrue(server.carLog("102").isEmpty());
	}

	@Test
	public void intercityScreenRestartsTheServiceEveryTenSecondsOnceOnline() throws Exception {
		enter("13800000003", IntercityActivity.class);
		View tab = FirstFragment.getInstance().getView();
		// The title still offers to go online, so the driver is offline and no restart may be
		// scheduled within 10 seconds.
		waitForText(tab, R.id.common_title_right_text, "上线");
		shadowOf(app).clearStartedServices();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertNull(shadowOf(app).getNextStartedService());

		tab.findViewById(R.id.common_title_right_text).performClick();
		// Picking the start of the line goes online, after which polling must read 0 and a
		// LocationService start must follow within 10 seconds.
		tab.findViewById(R.id.my_line_start_layout).performClick();
		assertEquals(0, IntercityActivity.polling);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(LocationService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	private void fix(double lat, double lng) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	/**
	 * Filters every broadcast sent since the test began, so the size counts all location
	 * broadcasts so far and not only new ones.
	 */
	private List<Intent> fixes() {
		List<Intent> fixes = new ArrayList<Intent>();
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (LocationBroadcastReceiver.LOCATION_CHANGE_RECIVER.equals(i.getAction())) {
				fixes.add(i);
			}
		}
		return fixes;
	}

	/**
	 * Waits for an exact size, so an extra upload keeps the condition false instead of satisfying
	 * it.
	 */
	private void waitForLog(final int size) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.carLog("102").size() == size;
			}
		});
	}
}
