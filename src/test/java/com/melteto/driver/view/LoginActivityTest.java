/*
 * Covers the SMS-code login screen against the AppTest server: sending a code, local checks before
 * any request, server-side refusals, the 60-second resend countdown, and back-key exit. The shared
 * login and askCode helpers set up the common paths, and waitForLoading separates each request
 * from the assertion that reads its outcome.
 */
package com.melteto.driver.view;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import com.melteto.driver.AppTest;
import com.melteto.driver.R;
import com.melteto.driver.Skip;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTest {

	@Test
	public void logsInWithTheSmsCodeAndRefillsThePhoneNextTime() throws Exception {
		// login ends on the Skip screen, which shows the driver's car model; the phone number is
		// also stored locally.
		Skip skip = login("13800000002");
		assertEquals("别克GL8", text(skip, R.id.text_name));
		assertEquals("13800000002", local().getLoginItemInfo().getTel());

		// A fresh login screen fills in the phone number stored by the previous login.
		LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
		assertEquals("13800000002", text(again, R.id.cell_phone_number));
	}

	@Test
	public void refusesMissingOrWrongInput() throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		waitForLoading();
		EditText phone = (EditText) login.findViewById(R.id.cell_phone_number);
		EditText code = (EditText) login.findViewById(R.id.cell_phone_code);

		// An empty phone and a number with prefix 12 are refused by toast before any code is
		// requested.
		login.findViewById(R.id.send_verification_code).performClick();
		assertEquals("请填写手机号码", toast());
		phone.setText("12800000002");
		login.findViewById(R.id.send_verification_code).performClick();
		assertEquals("请填写正确格式的手机号码", toast());

		phone.setText("13800000002");
		// Logging in before asking for a code is refused locally.
		login.findViewById(R.id.first_login).performClick();
		assertEquals("请先获取验证码", toast());
		login.findViewById(R.id.send_verification_code).performClick();
		waitForLoading();
		// Picks a code that surely differs from the one sent: "2222" if the server sent "1111",
		// else "1111"; this refusal comes from a local check.
		code.setText(server.smsCode("13800000002").equals("1111") ? "2222" : "1111");
		login.findViewById(R.id.first_login).performClick();
		assertEquals("请填写正确的验证码", toast());
		// After switching to another phone, both the code sent to the first phone and a second
		// fixed code go to the server and come back as wrong.
		phone.setText("13800000001");
		for (String typed : new String[] { server.smsCode("13800000002"), "8535" }) {
			code.setText(typed);
			login.findViewById(R.id.first_login).performClick();
			waitForLoading();
			assertEquals("验证码错误", toast());
		}
		// None of the failed attempts may leave the login screen.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void tellsAnUnknownPhone() throws Exception {
		LoginActivity login = askCode("13912345678");
		waitForLoading();
		((EditText) login.findViewById(R.id.cell_phone_code)).setText(server.smsCode("13912345678"));
		login.findViewById(R.id.first_login).performClick();
		waitForLoading();
		assertEquals("当前手机号未注册", toast());
		// An unregistered phone leaves no stored login.
		assertNull(local().getLoginItemInfo());
	}

	@Test
	public void codeButtonComesBackAfterSixtySeconds() throws Exception {
		LoginActivity login = askCode("13800000001");
		assertFalse(login.findViewById(R.id.send_verification_code).isEnabled());
		// While counting, the button stays disabled and the counter starts at 60.
		assertEquals("60", text(login, R.id.login_vertical_time));

		shadowOf(login.getMainLooper()).idleFor(Duration.ofSeconds(58));
		assertFalse(login.findViewById(R.id.send_verification_code).isEnabled());
		// After 58 + 4 = 62 seconds the countdown has run out and the button is enabled again.
		shadowOf(login.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertTrue(login.findViewById(R.id.send_verification_code).isEnabled());
	}

	@Test
	public void doubleBackGoesHome() throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The first back press only warns and starts nothing; a second press starts the launcher
		// home intent.
		assertEquals("再按一次退出程序", toast());
		assertNull(shadowOf(app).getNextStartedActivity());
		login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}
}
