/*
 * Checks the statistics tab of the intercity screen: the version label with its long-press logout,
 * and the trip count after one complete trip.
 */
package com.melteto.driver.IntercityFragment;

import android.content.Intent;
import android.view.View;

import com.melteto.driver.AppTest;
import com.melteto.driver.IntercityActivity;
import com.melteto.driver.R;
import com.melteto.driver.view.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ThirdFragmentTest extends AppTest {

	private IntercityActivity home;

	@Test
	public void showsTheVersionAndLogsOutOnLongPress() throws Exception {
		home = enter("13800000003", IntercityActivity.class);
		home.findViewById(R.id.LL_3).performClick();
		assertEquals("V1.2.3", text(home, R.id.text_bb));

		// The started activity is read without waiting, so logout must start LoginActivity, clear
		// the stored login and finish the screen within the clicks themselves.
		home.findViewById(R.id.text_bb).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_sure_txt).performClick();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertNull(local().getLoginItemInfo());
		assertTrue(home.isFinishing());
	}

	@Test
	public void countsATripEndedTodayTowardTheStart() throws Exception {
		home = enter("13800000003", IntercityActivity.class);
		// Goes online without a location broadcast, so mjd and mwd keep the zeros that AppTest
		// sets.
		View tab = FirstFragment.getInstance().getView();
		waitForText(tab, R.id.common_title_right_text, "上线");
		tab.findViewById(R.id.common_title_right_text).performClick();
		tab.findViewById(R.id.my_line_end_layout).performClick();
		// Each pair is the label to press and the label expected after confirming. The last step
		// returns to 开始行程, which completes the trip.
		for (String[] step : new String[][] { { "开始行程", "到达城区" }, { "到达城区", "结束行程" },
				{ "结束行程", "开始行程" } }) {
			waitForText(tab, R.id.btn_sure, step[0]);
			tab.findViewById(R.id.btn_sure).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
			waitForText(tab, R.id.btn_sure, step[1]);
		}

		home.findViewById(R.id.LL_3).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return home.findViewById(R.id.distance_statistics_ishasdata).getVisibility() == View.VISIBLE;
			}
		});
		// The first summary shows the finished trip with a count of 1, while the second summary
		// shows its no-data view.
		assertEquals("玉溪市区", text(home, R.id.distance_kaishi));
		assertEquals("昆明市区", text(home, R.id.distance_jeishu));
		assertEquals("1", text(home, R.id.distance_court));
		assertEquals(View.GONE, home.findViewById(R.id.distance_statistics_nodata).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.distance_statistics_nodata1).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.distance_statistics_ishasdata1).getVisibility());
	}
}
