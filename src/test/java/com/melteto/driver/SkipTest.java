/*
 * Checks the Skip screen shown after login. It covers the car and line details, the button that
 * opens the city screen, retry after a failed request or an expired key, the update offer, and
 * logout by long press on the head image. Each test reaches Skip through AppTest.login and runs
 * against the test backend.
 */
package com.melteto.driver;

import android.os.Environment;
import android.view.KeyEvent;

import com.melteto.driver.dialog.CommonProgressDialog;
import com.melteto.driver.view.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SkipTest extends AppTest {

	@Test
	public void showsTheCarAndLineThenConfirmOpensTheCityScreen() throws Exception {
		Skip skip = login("13800000002");
		assertEquals("云A23456", text(skip, R.id.text_no));
		assertEquals("呈贡—官渡 市内专线", text(skip, R.id.text_xianlu));
		assertEquals("市内线", text(skip, R.id.text_ssxl));
		assertEquals("7座", text(skip, R.id.text_zuowei));
		assertEquals("102", local().getLoginItemInfo().get_id());
		// A key other than Back must not close the screen.
		skip.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(skip.isFinishing());
		skip.findViewById(R.id.btn_yunxing).performClick();
		next(MainActivity.class);
	}

	@Test
	public void reloadsAfterAFailedRequest() throws Exception {
		login("13800000002");
		String port = System.getProperty("http.proxyPort");
		// Binding port 0 picks a free port, and closing it leaves nothing listening there.
		// Requests sent through that proxy port are therefore refused, and Skip shows its reload
		// state.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		final Skip skip = Robolectric.setupActivity(Skip.class);
		waitForText(skip.getWindow().getDecorView(), R.id.btn_yunxing, "重新加载");
		assertEquals("请求异常", toast());

		System.setProperty("http.proxyPort", port);
		skip.findViewById(R.id.btn_yunxing).performClick();
		waitForText(skip.getWindow().getDecorView(), R.id.btn_yunxing, "确认信息");

		// an expired key: asked again once, with the new key
		String stale = "key=" + local().getKey().getKey();
		server.expireKeys();
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(log, true));
		try {
			Skip again = Robolectric.setupActivity(Skip.class);
			waitForText(again.getWindow().getDecorView(), R.id.btn_yunxing, "确认信息");
		} finally {
			System.setOut(out);
		}
		// Splitting the captured output on the stale key gives 2 parts when that key appears once.
		// That shows the request went out once with the old key and was then repeated with the new
		// one.
		assertEquals(2, log.toString().split(stale).length);
	}

	@Test
	public void offersTheUpdateAndDropsADownloadOfAnotherSigner() throws Exception {
		File apks = Files.createTempDirectory("apk").toFile();
		// The body is 10 bytes, which is why the progress maximum checked below is 10; the file is
		// not a valid package.
		Files.write(new File(apks, "weiwei.driver.android_V1.2.3.apk").toPath(), "not an apk".getBytes());
		System.setProperty("backend.apk.dir", apks.getPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// An installed 1.2.2, older than the offered V1.2.3, makes login show UpdateDialog.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.2.2";

		login("13800000001");
		assertTrue(ShadowDialog.getLatestDialog() instanceof UpdateDialog);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
		final CommonProgressDialog progress = (CommonProgressDialog) ShadowDialog.getLatestDialog();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !progress.isShowing();
			}
		});
		assertEquals(10, progress.getMax());
		// The download is discarded rather than kept, and no activity is started to install it.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "updata.apk").exists());
		assertNull(shadowOf(app).getNextStartedActivity());
		System.clearProperty("backend.apk.dir");
	}

	@Test
	public void longPressOnTheHeadLogsOut() throws Exception {
		Skip skip = login("13800000002");
		skip.findViewById(R.id.iv_hend).performLongClick();
		confirm();
		next(LoginActivity.class);
		assertNull(local().getLoginItemInfo());
	}
}
