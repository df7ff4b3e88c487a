/*
 * Checks the statistics tab of MainActivity for an online driver: the trip counts for each
 * direction, the version label, and logout by long-pressing the version. It then destroys the old
 * activity to check that no location restarts follow, and logs in a second driver to check that
 * his tab shows its no-data view instead of the first driver's figures.
 */
package com.melteto.driver.view;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.melteto.driver.AppTest;
import com.melteto.driver.MainActivity;
import com.melteto.driver.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class MyStatisticsFragmentTest extends AppTest {

	@Test
	public void showsTodaysTripsPerDirectionAndLogsOutOnLongPress() throws Exception {
		MainActivity main = enter("13800000002", MainActivity.class);
		waitForText(MyRouteFragment.getInstance().getView(), R.id.common_title_right_text, "下线");
		// The third bottom tab opens the statistics fragment.
		main.findViewById(R.id.LL_3).performClick();
		View tab = MyStatisticsFragment.getInstance().getView();
		// Waiting for the first count ensures the data has loaded before the other fields are
		// read.
		waitForText(tab, R.id.distance_court, "3");
		assertEquals("呈贡大学城", text(tab, R.id.distance_kaishi));
		assertEquals("官渡古镇", text(tab, R.id.distance_kaishi1));
		assertEquals("2", text(tab, R.id.distance_court2));
		assertEquals("V1.2.3", text(tab, R.id.text_bb));

		// The long press on the version label asks for confirmation, then logs out to the login
		// screen and deletes the stored login.
		tab.findViewById(R.id.text_bb).performLongClick();
		confirm();
		next(LoginActivity.class);
		assertNull(local().getLoginItemInfo());

		// the screen closed: tracking is not restarted, and the next driver sees his own screens
		ReflectionHelpers.<ActivityController<?>>getField(shadowOf(main), "controller").pause().stop().destroy();
		shadowOf(app).clearStartedServices();
		shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(10));
		// After destroy, no LocationService start may come within the 10-second beat.
		assertNull(shadowOf(app).getNextStartedService());
		main = enter("13800000001", MainActivity.class);
		waitForText(MyRouteFragment.getInstance().getView(), R.id.common_title_right_text, "上线");
		((ViewPager) main.findViewById(R.id.main_vpager)).setCurrentItem(2);
		View mine = MyStatisticsFragment.getInstance().getView();
		waitFor(() -> mine.findViewById(R.id.distance_statistics_nodata).getVisibility() == View.VISIBLE);
	}
}
