package com.melteto.driver.IntercityFragment;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.melteto.driver.AppTest;
import com.melteto.driver.IntercityActivity;
import com.melteto.driver.R;
import com.melteto.driver.service.Baidu;
import com.melteto.driver.service.LocationBroadcastReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class FirstFragmentTest extends AppTest {

	private View tab;

	@Test
	public void runsATripAndGoesOfflineOnceThePassengerIsPickedUp() throws Exception {
		online(R.id.my_line_start_layout);
		// Choosing the start layout stores now_position -1; the end layout, used in the other
		// test, stores 1.
		assertLine("1", "-1", "2");

		Intent order = new Intent(app, Baidu.class).putExtra("order_id", "9005")
				.putExtra("contact_phone", "13900000005").putExtra("person_num", "1");
		final Baidu map = Robolectric.buildActivity(Baidu.class, order).setup().get();
		waitForText(map.getWindow().getDecorView(), R.id.tv_qd, "昆明南站");
		map.findViewById(R.id.btn_yjdck).performClick();
		// Status 4 on the server shows the pickup reached the backend before the trip goes on.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "4".equals(server.order("9005").get("order_status"));
			}
		});

		// With every key expired, the next request fails with the seat error toast. Tapping btn_my
		// then has to fetch a new key before the trip can continue.
		final String expired = local().getKey().getKey();
		server.expireKeys();
		tab.findViewById(R.id.btn_sure).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
		waitFor(() -> "生成座位信息异常".equals(toast()));
		tab.getRootView().findViewById(R.id.btn_my).performClick();
		waitFor(() -> !expired.equals(local().getKey().getKey()));
		step("开始行程", "到达城区");
		assertLine("1", "1", "1");
		// The server still holds the position broadcast while going online.
		assertEquals("102.85,24.88", server.position("103"));
		step("到达城区", "结束行程");
		assertLine("1", "1", "3");
		step("结束行程", "开始行程");
		assertLine("1", "1", "2");

		tab.findViewById(R.id.common_title_right_text).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
		waitForText(tab, R.id.common_title_right_text, "上线");
		assertEquals("0", server.line("103").get("online"));
	}

	@Test
	public void offlineIsRefusedWhileAnOrderIsOpen() throws Exception {
		online(R.id.my_line_end_layout);
		assertLine("1", "1", "2");

		tab.findViewById(R.id.common_title_right_text).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "有人预订了座位，不能下线".equals(toast());
			}
		});
		assertEquals("下线", text(tab, R.id.common_title_right_text));
		assertEquals("1", server.line("103").get("online"));
	}

	private void online(int direction) throws Exception {
		enter("13800000003", IntercityActivity.class);
		tab = FirstFragment.getInstance().getView();
		waitForText(tab, R.id.common_title_right_text, "上线");
		tab.findViewById(R.id.common_title_right_text).performClick();
		assertEquals(View.VISIBLE, tab.findViewById(R.id.next_line_layout).getVisibility());
		// setPackage limits the broadcast to this app, and idling the main looper delivers it, so
		// IntercityActivity's receiver has set mjd and mwd before the direction is chosen.
		app.sendBroadcast(new Intent(LocationBroadcastReceiver.LOCATION_CHANGE_RECIVER).setPackage(app.getPackageName())
				.putExtra("jd", 102.85).putExtra("wd", 24.88));
		shadowOf(Looper.getMainLooper()).idle();
		tab.findViewById(direction).performClick();
		waitForText(tab, R.id.btn_sure, "开始行程");
		assertEquals("下线", text(tab, R.id.common_title_right_text));
		assertEquals("102.85,24.88", server.position("103"));
	}

	private void step(String button, String next) throws Exception {
		assertEquals(button, text(tab, R.id.btn_sure));
		tab.findViewById(R.id.btn_sure).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
		waitForText(tab, R.id.btn_sure, next);
	}

	/**
	 * Compares strings as the server stores them. Right after going online from the start, for
	 * example, the values are online 1, now_position -1 and car_status 2.
	 */
	private void assertLine(String online, String position, String carStatus) {
		Map<String, String> line = server.line("103");
		assertEquals(online, line.get("online"));
		assertEquals(position, line.get("now_position"));
		assertEquals(carStatus, line.get("car_status"));
	}
}
