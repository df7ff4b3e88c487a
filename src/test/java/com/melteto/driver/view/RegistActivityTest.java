/*
 * Tests driver sign-up from the login screen: open reaches RegistActivity through the register
 * link, and type writes straight into a text field. The first test fills every field, sends a
 * code, and shows that the code must match the phone used when submitting; it then lands on the
 * Skip screen, which waits for car review, with the driver stored on the server and locally. The
 * second test checks the order of the local field checks: none of them starts a screen or creates
 * a driver.
 */
package com.melteto.driver.view;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.melteto.driver.AppTest;
import com.melteto.driver.R;
import com.melteto.driver.Skip;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class RegistActivityTest extends AppTest {

	private RegistActivity open() throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		waitForLoading();
		login.findViewById(R.id.goin_register).performClick();
		return next(RegistActivity.class);
	}

	private static void type(RegistActivity regist, int id, String text) {
		((TextView) regist.findViewById(id)).setText(text);
	}

	@Test
	public void signsUpAndSkipAsksToWaitForTheCar() throws Exception {
		RegistActivity regist = open();
		regist.findViewById(R.id.driving_license_time).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so month index 4 is shown as 05.
		picker.updateDate(2010, 4, 6);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button's callback is posted, so the field is only updated after the looper
		// idles.
		shadowOf(regist.getMainLooper()).idle();
		assertEquals("2010-05-06", text(regist, R.id.driving_license_time));
		type(regist, R.id.register_name, "刘洋");
		type(regist, R.id.register_id_card_number, "53010219900101123X");
		type(regist, R.id.register_cell_phone_number, "13900000009");
		regist.findViewById(R.id.register_send_verification_code).performClick();
		waitForLoading();
		type(regist, R.id.register_cell_code_number, server.smsCode("13900000009"));
		// The code was sent to another phone, so the server answers that the code is wrong and no
		// driver is created for this number.
		type(regist, R.id.register_cell_phone_number, "13900000008");
		regist.findViewById(R.id.finish_register).performClick();
		waitForLoading();
		assertEquals("验证码错误", toast());
		assertNull(server.driverByTel("13900000008"));
		// Switching back to the phone the code was sent to lets the same code pass.
		type(regist, R.id.register_cell_phone_number, "13900000009");
		regist.findViewById(R.id.finish_register).performClick();

		Skip skip = next(Skip.class);
		waitForText(skip.getWindow().getDecorView(), R.id.text_hend, "请等待车辆审核");
		// The run button stays disabled until the car has passed review.
		assertFalse(skip.findViewById(R.id.btn_yunxing).isEnabled());
		Map<String, String> driver = server.driverByTel("13900000009");
		assertEquals("刘洋", driver.get("name"));
		// The server keeps the licence date under the key "deriver_start".
		assertEquals("2010-05-06", driver.get("deriver_start"));
		// The locally stored login refers to the driver the server has just created.
		assertEquals(driver.get("id"), local().getLoginItemInfo().getId());
	}

	@Test
	public void checksEachFieldBeforeSigningUp() throws Exception {
		RegistActivity regist = open();
		regist.findViewById(R.id.finish_register).performClick();
		assertEquals("请填写姓名", toast());
		type(regist, R.id.register_name, "刘洋");
		// A 10-character ID fails the 15-or-18 rule, so the check stops here before the date is
		// even looked at.
		type(regist, R.id.register_id_card_number, "5301021990");
		regist.findViewById(R.id.finish_register).performClick();
		assertEquals("请填写正确的身份证号码", toast());
		type(regist, R.id.register_id_card_number, "530102199001011234");
		regist.findViewById(R.id.finish_register).performClick();
		assertEquals("请选择初次领取驾照日期", toast());
		// The date is typed straight into the field, skipping the picker, and that is enough for
		// the date check.
		type(regist, R.id.driving_license_time, "2010-05-06");
		type(regist, R.id.register_cell_phone_number, "13900000009");
		regist.findViewById(R.id.finish_register).performClick();
		// The missing code is caught locally, so nothing is sent and no screen starts.
		assertEquals("请填写验证码", toast());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertNull(server.driverByTel("13900000009"));
	}
}
