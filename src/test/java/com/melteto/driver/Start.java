/*
 * Starts the test backend and launches Skip under Robolectric. If Skip immediately starts another
 * activity, that one is built with its intent and used instead. The test then lets answers arrive
 * for about two seconds and prints the shown screen's class name and the texts of its visible
 * views.
 */
package com.melteto.driver;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the backend stand-in on loopback, Skip launched in Robolectric (its host here),
 * and the texts of the screen it then shows. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		BackendServer server = BackendServer.start();
		Activity screen = Robolectric.buildActivity(Skip.class).setup().get();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (next != null) {
			screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		}
		// Twenty rounds of a 100 ms sleep followed by a main-looper idle let HTTP answers posted
		// from other threads run.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(100);
			shadowOf(screen.getMainLooper()).idle();
		}
		System.out.println("== " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView());
		server.stop();
	}

	private static void print(View v) {
		// A hidden view ends the walk for its whole subtree. Visible text views print in
		// depth-first order, and empty ones are skipped.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
