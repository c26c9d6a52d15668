/*
 * Checks what the app does at start. A first start goes from splash to login. loggedIn() writes a
 * login flag, a two-room ROOMLIST and an empty voicepod list, so the splash goes to the main
 * screen instead. Other tests recreate the main screen, or start it after a device_lang change
 * with a site that is out of reach or refuses, and check which failure dialog shows.
 */
package com.ta.voicepod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstStartOpensLogin() throws Exception {
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		Thread.sleep(200);
		// Real time and 1.5 s of looper time let the splash's pending work run before its next
		// screen is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}

	static SharedPreferences loggedIn() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// Two rooms, Living Room then Kitchen, so the Rooms tab shows two rows with Kitchen
		// second.
		prefs.edit().putString("login", "Yes")
				.putString("room", "[\"ROOMLIST\",0,[[\"1\",\"Living Room\",\"10\",\"1234\",\"F\"],[\"2\",\"Kitchen\",\"11\",\"\",\"C\"]]]")
				.putString("voicepod", "[]").commit();
		return prefs;
	}

	@Test
	public void loggedInStartListsRooms() {
		loggedIn();
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(AppMainTabActivity.class.getName(), next.getComponent().getClassName());

		AppMainTabActivity main = Robolectric.buildActivity(AppMainTabActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		LinearLayout rooms = (LinearLayout) main.findViewById(R.id.activity_room_ScrolViewLayout);
		assertEquals(2, rooms.getChildCount());
		assertEquals("Kitchen", ((TextView) rooms.getChildAt(1).findViewById(R.id.list_raw_textView)).getText().toString());
		assertEquals("Rooms", AppMainTabActivity.mCurrentTab);
	}

	@Test
	public void aRecreatedMainScreenStillSwitchesTabs() {
		loggedIn();
		ActivityController<AppMainTabActivity> main = Robolectric.buildActivity(AppMainTabActivity.class).setup();
		// Switches to More (4), recreates the activity and then picks Favorites (2), to check that
		// the tab stacks still work after recreate.
		Screens.tab(main.get(), 4);
		main.recreate();
		Screens.tab(main.get(), 2);
		assertEquals("Favorites", AppMainTabActivity.mCurrentTab);
		assertTrue(Screens.top("Favorites").isAdded());
	}

	@Test
	public void aFailedReconnectAfterALanguageChangeIsNotShownOnTheFinishedStart() throws Exception {
		// With device_lang set and the site's port closed, the splash finishes at once. The failed
		// attempt then has 3 s of real time, and still no dialog may show.
		loggedIn().edit().putString("device_lang", "fr").commit();
		StandIns.selectPort(StandIns.closedPort());
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		assertTrue(splash.isFinishing());
		Thread.sleep(3000);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void aLanguageChangeSyncThatFailsSaysSo() throws Exception {
		SharedPreferences prefs = loggedIn();
		prefs.edit().putString("device_lang", "fr").commit();
		StandIns.selectPort(StandIns.closedPort());
		Robolectric.buildActivity(AppMainTabActivity.class).setup();
		// The closed port's failure is already shown once setup returns.
		assertEquals("The connection timed out.", StandIns.dialogText());

		prefs.edit().putString("device_lang", "fr").commit();
		// This site answers every line with a ROOMLIST reply marked as failed, so the sync reports
		// the failed command; it is polled for because the reply arrives over a socket.
		StandIns.selectPort(StandIns.site(line -> "[\"ROOMLIST\",1,[\"Not logged in.\"]]"));
		Robolectric.buildActivity(AppMainTabActivity.class).setup();
		StandIns.waitFor(() -> "Site command failed.".equals(StandIns.dialogText()));
	}
}
