/*
 * Robolectric tests for the login screen, run against a local site that StandIns.useLocalSite sets
 * up before the activity starts. logIn fills the email and password fields and taps the header's
 * right button. The reply comes back off the main thread, so each test then waits for either the
 * next started activity or a dialog text. A success is checked through the default
 * SharedPreferences (login flag, user id, the "voicepod" and "room" JSON); a failure through the
 * dialog shown and the lack of a started activity.
 */
package com.ta.voicepod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ta.voicepod.utils.VoicePodConstants;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	LoginActivity login;
	SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		// Runs before the activity is set up, so the login screen already shows the local site
		// ("Local").
		StandIns.useLocalSite(RuntimeEnvironment.getApplication());
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		login = Robolectric.setupActivity(LoginActivity.class);
	}

	void logIn(String email, String password) {
		((EditText) login.findViewById(R.id.activity_login_editText_email_Value)).setText(email);
		((EditText) login.findViewById(R.id.activity_login_editText_password_Value)).setText(password);
		login.findViewById(R.id.header_buttonRight).performClick();
	}

	@Test
	public void logInListsTheRooms() throws Exception {
		assertEquals("Local", ((TextView) login.findViewById(R.id.activity_login_textView_siteValue)).getText().toString());
		logIn("user@example.com", "secret");
		// Polls with peek so the intent is not consumed; getNextStartedActivity then takes it.
		StandIns.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(AppMainTabActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Yes", prefs.getString("login", ""));
		assertEquals("CL1001", prefs.getString("uder_id_pref_key", ""));
		// The password is not kept in preferences after a successful login.
		assertFalse(prefs.contains(VoicePodConstants.PASSWORD));
		assertEquals(2, new JSONArray(prefs.getString("voicepod", "")).length());
		// In the saved "room" JSON, the path 2, then 1, then 1 holds the room name "Kitchen".
		assertEquals("Kitchen", new JSONArray(prefs.getString("room", "")).getJSONArray(2).getJSONArray(1).getString(1));

		// The main screen is built from the started intent, and idling lets its room list draw;
		// its two rows match the two rooms in "voicepod".
		AppMainTabActivity main = Robolectric.buildActivity(AppMainTabActivity.class, next).setup().get();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(2, ((LinearLayout) main.findViewById(R.id.activity_room_ScrolViewLayout)).getChildCount());
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		logIn("user@example.com", "wrong");
		StandIns.waitFor(() -> "Server error: Wrong email or password.".equals(StandIns.dialogText()));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void expiredAndUnconfirmedAccounts() throws Exception {
		logIn("new@example.com", "newpass");
		StandIns.waitFor(() -> "Server error: Your account is not confirmed yet.".equals(StandIns.dialogText()));
		StandIns.clickDialog(android.content.DialogInterface.BUTTON_POSITIVE);
		logIn("expired@example.com", "oldpass");
		StandIns.waitFor(() -> "Your password has expired. Please change it.".equals(StandIns.dialogText()));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void aSiteThatRefusesTheLoginOrListsNoRoomsEndsIt() throws Exception {
		// The site refuses LOGIN with status 1 but would still list a room; the login must end
		// with the connect error and not use that room list.
		StandIns.selectPort(StandIns.site(line -> line.startsWith("LOGIN") ? "[\"LOGIN\",1,[\"No.\"]]"
				: "[\"ROOMLIST\",0,[[\"1\",\"Hall\",\"10\",\"\",\"F\"]]]"));
		logIn("user@example.com", "secret");
		StandIns.waitFor(() -> "Could not connect to the site.".equals(StandIns.dialogText()));
		StandIns.clickDialog(android.content.DialogInterface.BUTTON_POSITIVE);

		// A room list of "none" instead of an array gives the download error; exactly one dialog
		// is showing, so no second error is stacked on it.
		StandIns.selectPort(StandIns.site(line -> "[\"ROOMLIST\",0,\"none\"]"));
		logIn("user@example.com", "secret");
		StandIns.waitFor(() -> login.getString(R.string.login_download_error).equals(StandIns.dialogText()));
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing()).count());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void emptyFieldsAreRefusedBeforeSending() {
		// Empty fields are refused on the device before anything is sent; the two refusals give
		// two dialogs in all.
		logIn("", "secret");
		assertEquals("Please enter your email address.", StandIns.dialogText());
		StandIns.clickDialog(android.content.DialogInterface.BUTTON_POSITIVE);
		logIn("user@example.com", "");
		assertEquals("Please enter a password.", StandIns.dialogText());
		assertTrue(ShadowDialog.getShownDialogs().size() == 2);
	}
}
