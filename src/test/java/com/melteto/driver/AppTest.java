package com.melteto.driver;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melteto.driver.IntercityFragment.FirstFragment;
import com.melteto.driver.service.LocalServices;
import com.melteto.driver.view.LoginActivity;
import com.melteto.driver.view.MyOrderSituationFragment;
import com.melteto.driver.view.MyRouteFragment;
import com.melteto.driver.view.MyStatisticsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The backend stand-in started for each test, the app's statics reset, and the steps a user takes to reach a screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected BackendServer server;
	protected Application app;

	@Before
	public void startBackend() throws Exception {
		server = BackendServer.start();
		app = RuntimeEnvironment.getApplication();
		// Statics outlive a single test, so each test starts from the values the app itself starts
		// with.
		MainActivity.turnnum = 0;
		MainActivity.isRefresh = false;
		MainActivity.polling = 1;
		MainActivity.line_id = null;
		IntercityActivity.polling = 1;
		IntercityActivity.mjd = 0;
		IntercityActivity.mwd = 0;
		// Clearing each private static fragment makes getInstance build a new one. Otherwise it
		// would reuse one bound to an earlier, destroyed activity.
		for (Class<?> c : new Class<?>[] { MyRouteFragment.class, MyOrderSituationFragment.class,
				MyStatisticsFragment.class, FirstFragment.class }) {
			Field f = c.getDeclaredField("fragment");
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	@After
	public void stopBackend() {
		server.stop();
	}

	/** Runs the main looper, where the HTTP answers arrive from their threads, until the condition holds. */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		// 300 rounds with 20 ms sleeps: a condition that never holds fails after about 6 seconds
		// plus the time spent idling.
		for (int i = 0; i < 300; i++) {
			// Runs every task already queued on the main looper, including answers posted from
			// request threads.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/** Waits until the screen has shown the text in the view. */
	protected void waitForText(final View screen, final int id, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(text(screen, id));
			}
		});
	}

	protected static String text(View screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	protected static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for the activity the app starts next and opens it. */
	protected <T extends Activity> T next(final Class<T> type) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(app).peekNextStartedActivity() != null;
			}
		});
		// The peek above only waits. This call consumes the intent, so the next call to next sees
		// the following start.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Built from the started intent so its extras reach the new activity.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Waits until the latest dialog (the loading one) is closed. */
	protected void waitForLoading() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A dialog must already have been shown, and the latest one must be the loading
				// dialog rather than a later confirmation.
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
	}

	/** Presses 确定 on the confirmation dialog shown last (CommonAlertDialog). */
	protected static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_sure_txt).performClick();
	}

	/** Opens the login screen once it has its key, types the phone and asks for the SMS code. */
	protected LoginActivity askCode(String tel) throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		// The key request answers first. Typing and sending before that would race it.
		waitForLoading();
		((EditText) login.findViewById(R.id.cell_phone_number)).setText(tel);
		login.findViewById(R.id.send_verification_code).performClick();
		return login;
	}

	/** Logs in on the login screen with the SMS code and opens Skip once it has loaded. */
	protected Skip login(String tel) throws Exception {
		LoginActivity login = askCode(tel);
		waitForLoading();
		((EditText) login.findViewById(R.id.cell_phone_code)).setText(server.smsCode(tel));
		login.findViewById(R.id.first_login).performClick();
		final Skip skip = next(Skip.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Skip hides this bar once its load has answered.
				return skip.findViewById(R.id.probar_xinxi).getVisibility() == View.GONE;
			}
		});
		return skip;
	}

	/** Logs in and confirms the car on Skip: the city or intercity main screen. */
	protected <T extends Activity> T enter(String tel, Class<T> type) throws Exception {
		Skip skip = login(tel);
		// This text shows the load succeeded. After a failed request the button reads 重新加载
		// instead.
		assertEquals("确认信息", text(skip, R.id.btn_yunxing));
		skip.findViewById(R.id.btn_yunxing).performClick();
		return next(type);
	}

	protected LocalServices local() {
		return new LocalServices(app);
	}
}
