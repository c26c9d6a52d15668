/*
 * Drives the login, forgot-password and change-password screens under Robolectric, checking the
 * dialogs they show and the screens they start. setUp points the app at a local site and builds a
 * fresh LoginActivity for each test. The helpers type into fields, open the forgot screen from the
 * login link, log in with an expired account to get the change screen's intent, and submit a new
 * password on a change screen built from that intent. Tests chain these steps: a click queues an
 * intent, the test builds the next activity from it, and each dialog is dismissed with the
 * positive button before the next step.
 */
package com.ta.voicepod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.ta.voicepod.utils.VoicePodConstants;

import java.util.concurrent.Semaphore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

	LoginActivity login;

	@Before
	public void setUp() throws Exception {
		// Called before LoginActivity is created, so whatever site setting it makes is already in
		// place when the screen starts.
		StandIns.useLocalSite(RuntimeEnvironment.getApplication());
		login = Robolectric.setupActivity(LoginActivity.class);
	}

	/**
	 * The cast requires id to name an EditText in that screen's layout; an id the screen lacks
	 * gives null and a NullPointerException.
	 */
	static void type(android.app.Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	ForgotPasswordActivity openForgot() {
		login.findViewById(R.id.activity_login_textViewForgotPassword).performClick();
		// The click only queues an intent, because Robolectric does not start activities itself;
		// getNextStartedActivity takes that intent off the queue and the test builds the screen
		// from it.
		return Robolectric.buildActivity(ForgotPasswordActivity.class,
				shadowOf(login).getNextStartedActivity()).setup().get();
	}

	/** Logs in with an expired account and presses OK on the dialog: the change screen's intent. */
	Intent expiredLogIn(String email, String password) throws Exception {
		type(login, R.id.activity_login_editText_email_Value, email);
		type(login, R.id.activity_login_editText_password_Value, password);
		login.findViewById(R.id.header_buttonRight).performClick();
		// Form checks are asserted at once elsewhere, but this message follows the login request,
		// so the test waits for the dialog text instead.
		StandIns.waitFor(() -> "Your password has expired. Please change it.".equals(StandIns.dialogText()));
		StandIns.clickDialog(DialogInterface.BUTTON_POSITIVE);
		// The change screen is started only after the positive button is pressed, and the intent
		// it gets is what the login screen hands over, including the "pw" extra that a later test
		// overrides.
		return shadowOf(login).getNextStartedActivity();
	}

	ChangePasswdActivity send(Intent intent, String newPassword, String confirm) {
		// Each call builds a new ChangePasswdActivity from the same intent, so one test can submit
		// several times into fresh fields.
		ChangePasswdActivity change = Robolectric.buildActivity(ChangePasswdActivity.class, intent).setup().get();
		type(change, R.id.activity_change_password_editText_new_pw, newPassword);
		type(change, R.id.activity_change_password_editText_confirm, confirm);
		change.findViewById(R.id.header_buttonRight).performClick();
		return change;
	}

	@Test
	public void forgotPasswordSendsTheReset() throws Exception {
		ForgotPasswordActivity forgot = openForgot();
		type(forgot, R.id.activity_forgot_password_editText_email_value, "user@example.com");
		forgot.findViewById(R.id.header_buttonRight).performClick();
		StandIns.waitFor(() -> forgot.getString(R.string.reset_pass_msg).equals(StandIns.dialogText()));
		StandIns.clickDialog(DialogInterface.BUTTON_POSITIVE);
		// Pressing OK on the reset message must finish the forgot screen.
		assertTrue(forgot.isFinishing());
	}

	@Test
	public void forgotPasswordRefusals() throws Exception {
		ForgotPasswordActivity forgot = openForgot();
		// An empty email is refused at once, with no wait, before anything is sent.
		forgot.findViewById(R.id.header_buttonRight).performClick();
		assertEquals("Please enter a valid email address.", StandIns.dialogText());
		StandIns.clickDialog(DialogInterface.BUTTON_POSITIVE);
		type(forgot, R.id.activity_forgot_password_editText_email_value, "nobody@example.com");
		forgot.findViewById(R.id.header_buttonRight).performClick();
		StandIns.waitFor(() -> "No account has this email.".equals(StandIns.dialogText()));
		StandIns.clickDialog(DialogInterface.BUTTON_POSITIVE);
		// An unknown email leaves the forgot screen open so the user can try again.
		assertFalse(forgot.isFinishing());
	}

	@Test
	public void expiredPasswordIsChanged() throws Exception {
		Intent intent = expiredLogIn("renew@example.com", "oldpass");
		assertEquals(ChangePasswdActivity.class.getName(), intent.getComponent().getClassName());
		ChangePasswdActivity change = send(intent, "fresh1", "fresh1");
		StandIns.waitFor(() -> "Your password has been changed.".equals(StandIns.dialogText()));
		StandIns.clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(change.isFinishing());

		// The login screen still holds the email typed earlier, so only the password is replaced;
		// the new one must reach the main tab screen.
		type(login, R.id.activity_login_editText_password_Value, "fresh1");
		login.findViewById(R.id.header_buttonRight).performClick();
		// peekNextStartedActivity leaves the intent queued, so the assertion below can still take
		// it with getNextStartedActivity.
		StandIns.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(AppMainTabActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aChangeThatEndsAfterTheScreenWasLeftShowsNothing() throws Exception {
		Intent intent = expiredLogIn("expired@example.com", "oldpass");
		Semaphore reply = new Semaphore(0);
		// The semaphore starts with no permits and is released only after the screen is recreated,
		// so the CHGPW reply can be held back while the request is in flight.
		VoicePodConstants.BASE_URL = StandIns.web(reply, "[\"CHGPW\",0,[\"\"]]");
		ActivityController<ChangePasswdActivity> change = Robolectric.buildActivity(ChangePasswdActivity.class, intent).setup();
		type(change.get(), R.id.activity_change_password_editText_new_pw, "fresh4");
		type(change.get(), R.id.activity_change_password_editText_confirm, "fresh4");
		change.get().findViewById(R.id.header_buttonRight).performClick();
		// recreate destroys the activity that sent the request and builds a new one, so the reply
		// arrives for a screen that is gone.
		change.recreate();
		reply.release();
		// The sleep gives the released reply time to arrive before the main looper is drained;
		// after that, no dialog may be shown.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(StandIns.dialogText());
	}

	@Test
	public void changePasswordRefusals() throws Exception {
		Intent intent = expiredLogIn("expired@example.com", "oldpass");
		// The refusals are checked in this order: empty new password, empty confirmation, then a
		// mismatch; each is asserted without waiting, since no request is made.
		send(intent, "", "");
		assertEquals("Please enter a password.", StandIns.dialogText());
		StandIns.clickDialog(DialogInterface.BUTTON_POSITIVE);
		send(intent, "fresh2", "");
		assertEquals("Please enter the password again to confirm it.", StandIns.dialogText());
		StandIns.clickDialog(DialogInterface.BUTTON_POSITIVE);
		send(intent, "fresh2", "fresh3");
		assertEquals("The passwords do not match.", StandIns.dialogText());
		StandIns.clickDialog(DialogInterface.BUTTON_POSITIVE);
		// The old password the login screen hands over is no longer the account's.
		send(new Intent(intent).putExtra("pw", "stale"), "fresh2", "fresh2");
		StandIns.waitFor(() -> "The old password is not correct.".equals(StandIns.dialogText()));
	}
}
