/*
 * Walks MyRouteFragment through a driver's trip on MainActivity: going online on a chosen line,
 * arriving at a stop, a ten-minute countdown, departing, and going offline, with a confirm dialog
 * after each button. Each step is checked on the test server's line record, on the spoken text,
 * and on the fragment's labels. The second test covers an offline request the server refuses,
 * which switches on last-order mode until the driver arrives.
 */
package com.melteto.driver.view;

import android.content.Intent;
import android.view.View;

import com.iflytek.cloud.SpeechSynthesizer;
import com.melteto.driver.AppTest;
import com.melteto.driver.MainActivity;
import com.melteto.driver.R;
import com.melteto.driver.service.LocationBroadcastReceiver;
import com.melteto.driver.service.LocationService;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MyRouteFragmentTest extends AppTest {

	private View route(String tel) throws Exception {
		enter(tel, MainActivity.class);
		View route = MyRouteFragment.getInstance().getView();
		// The title's online/offline label is only shown once the driver's state is known, so
		// tests wait for it first.
		waitFor(() -> route.findViewById(R.id.common_title_right_text).getVisibility() == View.VISIBLE);
		return route;
	}

	@Test
	public void goesOnlineArrivesDepartsAndGoesOffline() throws Exception {
		View route = route("13800000001");
		assertEquals("上线", text(route, R.id.common_title_right_text));
		// A position is sent before going online, so the online request carries it; the server
		// stores it as "102.85,24.88", longitude first.
		app.sendBroadcast(new Intent(LocationBroadcastReceiver.LOCATION_CHANGE_RECIVER).setPackage(app.getPackageName())
				.putExtra("jd", 102.85).putExtra("wd", 24.88));
		// Delivers the broadcast on the fragment's looper before the click that uses the position.
		shadowOf(route.getHandler().getLooper()).idle();
		route.findViewById(R.id.common_title_layout1).performClick();
		assertEquals(View.VISIBLE, route.findViewById(R.id.next_line_layout).getVisibility());
		// Choosing the line's end layout goes online in that direction and sets the status text.
		route.findViewById(R.id.my_line_end_layout).performClick();
		waitForText(route, R.id.my_line_txt, "正在前往");
		assertEquals("1", server.line("101").get("online"));
		assertEquals("102.85,24.88", server.position("101"));
		assertEquals("您好，很高兴又见到您了！祝您有一个愉快的心情", SpeechSynthesizer.getLastText());
		// Clearing first makes sure the started service found below comes from the 10-second
		// schedule begun on going online.
		shadowOf(app).clearStartedServices();
		shadowOf(route.getHandler().getLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(LocationService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());

		assertEquals("到站", text(route, R.id.my_route_end_btn));
		route.findViewById(R.id.my_route_end_btn).performClick();
		confirm();
		waitForText(route, R.id.my_line_txt, "正在倒计时");
		assertEquals("1", server.line("101").get("is_stop"));
		// The countdown starts at ten minutes and one second of looper time moves it on by one.
		assertEquals("10:00", text(route, R.id.my_line_time));
		shadowOf(route.getHandler().getLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("09:59", text(route, R.id.my_line_time));
		String shown = null;
		// Steps of 0.5 s, 1300 at most (650 s, more than the 600 s countdown), until 00:59 shows;
		// shown keeps the value seen just before, which must be 01:00, so no second is skipped.
		for (int i = 0; i < 1300 && !"00:59".equals(text(route, R.id.my_line_time)); i++) {
			shown = text(route, R.id.my_line_time);
			shadowOf(route.getHandler().getLooper()).idleFor(Duration.ofMillis(500));
		}
		assertEquals("01:00", shown);

		assertEquals("出发", text(route, R.id.my_route_end_btn));
		route.findViewById(R.id.my_route_end_btn).performClick();
		confirm();
		waitFor(() -> "1".equals(server.line("101").get("car_status")));
		// Departing marks the car as moving on the server and sets its position to -1.
		assertEquals("-1", server.line("101").get("now_position"));
		waitForText(route, R.id.my_line_txt, "正在前往");
		assertEquals("车辆起步，请系好安全带", SpeechSynthesizer.getLastText());

		route.findViewById(R.id.common_title_layout1).performClick();
		// Going offline also needs a confirm; afterwards the server records online as "0".
		confirm();
		waitForText(route, R.id.common_title_right_text, "上线");
		assertEquals("0", server.line("101").get("online"));
		assertEquals("再见！期待下次和您的见面", SpeechSynthesizer.getLastText());
	}

	@Test
	public void refusedOfflineTurnsTheLastOrderModeOnUntilItsArrival() throws Exception {
		View route = route("13800000002");
		assertEquals("下线", text(route, R.id.common_title_right_text));
		route.findViewById(R.id.common_title_layout1).performClick();
		confirm();
		waitForText(route, R.id.common_title_right_text, "末单");
		// The refused offline keeps the server online at "1" and stores flag "1" locally.
		assertEquals("1", local().getLoginResultFlag().getId());
		assertEquals("已为您关闭接单系统！", SpeechSynthesizer.getLastText());
		assertEquals("1", server.line("102").get("online"));

		route.findViewById(R.id.my_route_end_btn).performClick();
		confirm();
		// Arriving while in last-order mode moves the flag to "2", and the start button turns into
		// the arrive button.
		assertEquals("2", local().getLoginResultFlag().getId());
		assertEquals("到站", text(route, R.id.my_route_start_btn));
		route.findViewById(R.id.my_route_start_btn).performClick();
		confirm();
		// Waits for both the server going offline and MainActivity's refresh flag, so the labels
		// read below are the redrawn ones.
		waitFor(() -> "0".equals(server.line("102").get("online")) && MainActivity.isRefresh);
		assertEquals("上线", text(route, R.id.common_title_right_text));
		assertEquals("离线状态", text(route, R.id.my_line_txt));
	}
}
