/*
 * Covers the intercity passengers tab, whose ListView shows the on-board orders or, after
 * btn_yuyue, the reservations. waitForNew treats a load as finished only when the list's adapter
 * object changes. Each load must therefore install a new adapter, or the wait times out. open()
 * and reservations() bring the tab to each list, and row() and take() act on rows built fresh from
 * the current adapter.
 */
package com.melteto.driver.IntercityFragment;

import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.melteto.driver.AppTest;
import com.melteto.driver.IntercityActivity;
import com.melteto.driver.R;
import com.melteto.driver.adapter.MyAdapterck;
import com.melteto.driver.service.Baidu;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class secondFragmentTest extends AppTest {

	private IntercityActivity home;
	private ListView list;

	@Test
	public void onBoardRowOpensTheOrderMap() throws Exception {
		ListAdapter onBoard = open();
		assertEquals(2, onBoard.getCount());
		assertEquals("13900000006", text(row(1), R.id.order_item_phone));
		row(0).performClick();
		Intent map = shadowOf(app).getNextStartedActivity();
		assertEquals(Baidu.class.getName(), map.getComponent().getClassName());
		assertEquals("9005", map.getStringExtra("order_id"));
		assertEquals("13900000005", map.getStringExtra("contact_phone"));
		assertEquals("1", map.getStringExtra("person_num"));

		// After the keys expire, btn_my must still end in a fresh adapter with both rows, so the
		// reload recovers from the rejected key.
		server.expireKeys();
		home.findViewById(R.id.btn_my).performClick();
		waitForNew(onBoard);
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void reservationsShowTheDayRelativeToTodayAndRefresh() throws Exception {
		ListAdapter shown = reservations(4);
		// Rows are labelled relative to today: the same day, the next day, then 3 days ahead and 3
		// days back.
		String[] days = { "今天", "明天", "3天后", "3天前" };
		for (int i = 0; i < 4; i++) {
			assertEquals(days[i], text(row(i), R.id.tv_date));
		}
		assertEquals("五华区", text(row(0), R.id.tv_zi));
		assertEquals("08:00-09:00", text(row(0), R.id.tv_time));
		assertEquals("2", text(row(0), R.id.tv_num));

		home.findViewById(R.id.iv_refresh).performClick();
		assertFalse(home.findViewById(R.id.iv_refresh).isEnabled());
		// idleFor advances the main looper clock by 1.5 s, which runs the delayed step that
		// re-enables the refresh button.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertTrue(home.findViewById(R.id.iv_refresh).isEnabled());
		waitForNew(shown);
		// The refreshed list must not switch to a MyAdapterck; it still holds the 4 reservations.
		assertFalse(list.getAdapter() instanceof MyAdapterck);
		assertEquals(4, list.getAdapter().getCount());

		home.findViewById(R.id.iv_refresh).performClick();
		// Destroys the activity while the 1.5 s re-enable is still pending. The test passes only
		// if running the looper afterwards throws nothing.
		new Instrumentation().callActivityOnDestroy(home);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
	}

	@Test
	public void takingAReservationShowsItsRemarkAndTakesIt() throws Exception {
		reservations(4);
		// Row 2 has no remark, so its dialog shows tv_NO and hides tv_abc; rows 1 and 0 show their
		// remark text.
		Dialog none = take(2);
		assertEquals(View.VISIBLE, none.findViewById(R.id.tv_NO).getVisibility());
		assertEquals(View.GONE, none.findViewById(R.id.tv_abc).getVisibility());
		none.findViewById(R.id.btn_quxiao).performClick();
		Dialog two = take(1);
		assertEquals("带行李,有宠物", text(two.getWindow().getDecorView(), R.id.tv_abc));
		two.findViewById(R.id.btn_quxiao).performClick();
		Dialog taking = take(0);
		assertEquals("带行李", text(taking.getWindow().getDecorView(), R.id.tv_abc));

		ListAdapter shown = list.getAdapter();
		taking.findViewById(R.id.btn_jiedan).performClick();
		waitForNew(shown);
		// Taking the reservation sets order 9001 to status 3 with this driver. The reloaded list
		// drops it, so 4 rows become 3 and the first row changes.
		assertEquals("3", server.order("9001").get("order_status"));
		assertEquals("103", server.order("9001").get("car_driver_id"));
		assertEquals(3, list.getAdapter().getCount());
		assertNotEquals("五华区", text(row(0), R.id.tv_zi));
	}

	/** The passengers tab, once both of its loads (on creation and on being shown) have answered. */
	private ListAdapter open() throws Exception {
		home = enter("13800000003", IntercityActivity.class);
		list = (ListView) home.findViewById(R.id.lv_my);
		// Waiting for the creation-time load first keeps its answer from being mistaken for the
		// one triggered by showing the tab.
		waitForNew(null);
		ListAdapter first = list.getAdapter();
		home.findViewById(R.id.LL_2).performClick();
		waitForNew(first);
		return list.getAdapter();
	}

	private ListAdapter reservations(int count) throws Exception {
		ListAdapter onBoard = open();
		home.findViewById(R.id.btn_yuyue).performClick();
		waitForNew(onBoard);
		assertEquals(count, list.getAdapter().getCount());
		return list.getAdapter();
	}

	private void waitForNew(final ListAdapter old) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter() != old;
			}
		});
	}

	private View row(int position) {
		// A null convertView makes the adapter build a new row on each call, so clicks run the
		// adapter's listeners on a row that is not inside the ListView.
		return list.getAdapter().getView(position, null, list);
	}

	private Dialog take(int position) {
		row(position).findViewById(R.id.btn_yuyuejiedan).performClick();
		return ShadowDialog.getLatestDialog();
	}
}
