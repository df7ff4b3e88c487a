package com.melteto.driver;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class TabsTest extends AppTest {

	private static void assertTabs(Activity screen) {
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
		assertTabs(enter("13800000002", MainActivity.class));
	}

	@Test
	public void switchesTabsOnTheIntercityScreen() throws Exception {
		assertTabs(enter("13800000003", IntercityActivity.class));
	}
}
