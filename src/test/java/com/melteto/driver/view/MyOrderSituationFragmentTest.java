/*
 * Tests the bookings tab of MainActivity: open logs in a driver who is already online, switches to
 * the second tab, and waits until its list holds the two bookings of the current trip. The list is
 * kept in bookings for the tests, which check the trip's stations, dial a passenger on tap, and
 * reload the list by pull-to-refresh after the server has expired the key.
 */
package com.melteto.driver.view;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.melteto.driver.AppTest;
import com.melteto.driver.MainActivity;
import com.melteto.driver.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

public class MyOrderSituationFragmentTest extends AppTest {

	private ListView bookings;

	private View open() throws Exception {
		MainActivity main = enter("13800000002", MainActivity.class);
		// The title offering to go offline shows that driver 02 is online, which the tab needs
		// before it shows a trip.
		waitForText(MyRouteFragment.getInstance().getView(), R.id.common_title_right_text, "下线");
		main.findViewById(R.id.LL_2).performClick();
		View tab = MyOrderSituationFragment.getInstance().getView();
		bookings = (ListView) tab.findViewById(R.id.yuyue_listview);
		waitFor(() -> bookings.getAdapter() != null && bookings.getAdapter().getCount() == 2);
		return tab;
	}

	@Test
	public void showsTheCurrentTripsBookingsAndDialsOnTap() throws Exception {
		View tab = open();
		assertEquals("呈贡大学城", text(tab, R.id.yuyue_start_station));
		assertEquals("官渡古镇", text(tab, R.id.yuyue_end_station));
		// Robolectric lays out no list rows by itself, so getChildAt would return null without
		// this call.
		shadowOf(bookings).populateItems();
		// Tapping the second row dials that booking's contact number.
		bookings.performItemClick(bookings.getChildAt(1), 1, 1);
		Intent dial = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900000002", dial.getDataString());
	}

	@Test
	public void pullToRefreshFetchesANewKeyWhenTheOldOneExpired() throws Exception {
		View tab = open();
		String expired = local().getKey().getKey();
		server.expireKeys();
		// Dropping the adapter makes the wait below succeed only on a fresh load.
		bookings.setAdapter(null);
		View pull = tab.findViewById(R.id.refreshable_view);
		// A touch drag from y 10 to y 800 that is long enough to trigger the refresh.
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 800, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 800, 0));
		waitFor(() -> bookings.getAdapter() != null && bookings.getAdapter().getCount() == 2);
		// The refresh must have fetched a new key and stored it locally, in place of the expired
		// one.
		assertNotEquals(expired, local().getKey().getKey());
	}
}
