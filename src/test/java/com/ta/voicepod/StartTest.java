package com.ta.voicepod;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstStartOpensLogin() throws Exception {
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void loggedInStartListsRooms() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("login", "Yes")
				.putString("room", "[\"ROOMLIST\",0,[[\"1\",\"Living Room\",\"10\",\"1234\",\"F\"],[\"2\",\"Kitchen\",\"11\",\"\",\"C\"]]]")
				.putString("voicepod", "[]").commit();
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
}
