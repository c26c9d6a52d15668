/*
 * Follows the app's launch chain under Robolectric. After the local site is selected, it starts
 * the splash screen. It then repeatedly advances time, takes the activity the current screen
 * started and builds it, until a screen starts nothing. print then walks that last screen's view
 * tree depth first, printing each visible text, or the hint in brackets for an empty field.
 */
package com.ta.voicepod;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: brings up the stand-ins (stubs/), points the app at them, launches the app in its
 * host, Robolectric, and prints the texts of the screen it reaches. Run it with:
 * mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		StandIns.useLocalSite(RuntimeEnvironment.getApplication());
		Activity activity = Robolectric.setupActivity(SplashActivity.class);
		Intent next;
		while (true) {
			Thread.sleep(200);
			// The sleep gives background threads real time, and idleFor runs 1.5 s of posted
			// main-thread work before the next started screen is read.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
			next = shadowOf(activity).getNextStartedActivity();
			if (next == null) {
				break;
			}
			// The class comes from the intent's component, so any activity in the chain can be
			// built.
			Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class);
			activity = Robolectric.buildActivity(screen, next).setup().get();
		}
		System.out.println("== " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView());
	}

	static void print(View view) {
		// A hidden view is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String shown = text.getText().length() > 0 ? text.getText().toString()
					: text.getHint() != null ? "[" + text.getHint() + "]" : "";
			if (shown.length() > 0) {
				System.out.println(shown);
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
