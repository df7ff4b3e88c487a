/*
 * Colours an activity's status bar from a color resource. setStatusBarTintEnabled(true) must be
 * called first, and below API 21 nothing happens.
 */
package com.melteto.driver;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏着色
 */
public class SystemBarTintManager {

	private Activity activity;
	private boolean statusBarTintEnabled;

	public SystemBarTintManager(Activity activity) {
		this.activity = activity;
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		statusBarTintEnabled = enabled;
	}

	public void setStatusBarTintResource(int res) {
		if (statusBarTintEnabled && Build.VERSION.SDK_INT >= 21) {
			Window window = activity.getWindow();
			// setStatusBarColor only takes effect while the window draws the system bar
			// backgrounds itself.
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(activity.getResources().getColor(res));
		}
	}
}
