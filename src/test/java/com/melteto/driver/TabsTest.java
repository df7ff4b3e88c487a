/*
 * Checks that both tab targets, the LinearLayout and its Button, move the ViewPager on the city
 * and intercity screens. It also checks that the city screen still works after being recreated.
 */
package com.melteto.driver;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.melteto.driver.view.MyRouteFragment;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class TabsTest extends AppTest {

	private static void assertTabs(Activity screen) {
		// setCurrentItem changes the current item at once even though the switch animates, so the
		// asserts need no waiting.
		ViewPager pager = (ViewPager) screen.findViewById(R.id.main_vpager);
		screen.findViewById(R.id.LL_3).performClick();
		assertEquals(2, pager.getCurrentItem());
		screen.findViewById(R.id.myroute_down_btn2).performClick();
		assertEquals(1, pager.getCurrentItem());
		screen.findViewById(R.id.LL_1).performClick();
		assertEquals(0, pager.getCurrentItem());
	}

	@Test
	public void switchesTabsOnTheCityScreen() throws Exception {
		MainActivity main = enter("13800000002", MainActivity.class);
		assertTabs(main);
		// turned: the screen is made anew, its tabs restored
		main = ReflectionHelpers.<ActivityController<MainActivity>>getField(shadowOf(main), "controller").recreate().get();
		assertTabs(main);
		assertEquals(main, MyRouteFragment.getInstance().getActivity());
	}

	@Test
	public void switchesTabsOnTheIntercityScreen() throws Exception {
		assertTabs(enter("13800000003", IntercityActivity.class));
	}
}
