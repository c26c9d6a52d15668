/*
 * Drives the registration screen reached from the login link: fills its fields, picks a country
 * and a phone type through their list screens, submits, and checks either the refusal dialogs or
 * the return to login. setUp builds the login screen, clicks its register link and builds
 * RegisterNewActivity from the intent that click queued. fill resolves each field id at run time
 * from a short name. pick carries a picker round trip by hand: the queued request, the picker
 * built from it, a row tap, Done, then the picker's result fed back to the register screen.
 */
package com.ta.voicepod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	LoginActivity login;
	RegisterNewActivity register;

	@Before
	public void setUp() throws Exception {
		StandIns.useLocalSite(RuntimeEnvironment.getApplication());
		login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(R.id.activity_login_textViewRegister).performClick();
		register = Robolectric.buildActivity(RegisterNewActivity.class,
				shadowOf(login).getNextStartedActivity()).setup().get();
	}

	EditText field(int id) {
		return (EditText) register.findViewById(id);
	}

	void fill(String... idsAndValues) {
		// Arguments come as name/value pairs, so an odd count makes idsAndValues[i + 1] throw.
		for (int i = 0; i < idsAndValues.length; i += 2) {
			// Builds names such as "activity_register_editText_Zip_Value"; getIdentifier returns 0
			// for an unknown name, so the short names must match the layout ids exactly, case
			// included ("Fname", "phType").
			int id = register.getResources().getIdentifier(
					"activity_register_editText_" + idsAndValues[i] + "_Value", "id", "com.ta.voicepod");
			field(id).setText(idsAndValues[i + 1]);
		}
	}

	/** Opens the picker from the register field, taps the row (none when null), and presses Done. */
	Activity pick(int fieldId, Class<? extends Activity> picker, String row) {
		register.findViewById(fieldId).performClick();
		Intent request = shadowOf(register).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(picker, request).setup().get();
		// The row list is reached two parents up from the first country text view, and each of its
		// children is then searched for its own text view.
		LinearLayout rows = (LinearLayout) ((TextView) screen.findViewById(R.id.list_row_textViewCountry))
				.getParent().getParent();
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView text = (TextView) rows.getChildAt(i).findViewById(R.id.list_row_textViewCountry);
			// Every row whose text equals row is clicked; null matches none, so Done returns
			// whatever choice the picker already held.
			if (text.getText().toString().equals(row)) {
				text.performClick();
			}
		}
		// The left header button acts as Done here and must finish the picker.
		screen.findViewById(R.id.header_buttonLeft).performClick();
		assertTrue(screen.isFinishing());
		// Robolectric does not deliver activity results itself, so the code and intent the picker
		// set are passed to the register screen with receiveResult.
		shadowOf(register).receiveResult(request, shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());
		return screen;
	}

	String shown(int id) {
		return ((TextView) register.findViewById(id)).getText().toString();
	}

	@Test
	public void registerThenLogIn() throws Exception {
		fill("email", "reg1@example.com", "password", "pw1", "confirmPassword", "pw1", "Fname", "Ann",
				"Lname", "Lee", "Company", "Acme", "Address1", "1 Main St", "City", "Springfield",
				"State", "IL", "Zip", "62701", "Phone", "5550100");
		pick(R.id.activity_register_editText_Country_Value, SelectCountryActivity.class, "United States");
		// Opened again, the picker checks the chosen country, and Done returns it untouched.
		Activity again = pick(R.id.activity_register_editText_Country_Value, SelectCountryActivity.class, null);
		// The row found under layoutViewCountry16 must show the checked drawable as its right-hand
		// compound drawable (index 2).
		TextView us = (TextView) again.findViewById(R.id.layoutViewCountry16).findViewById(R.id.list_row_textViewCountry);
		assertEquals(R.drawable.btn_check_on, shadowOf(us.getCompoundDrawables()[2]).getCreatedFromResId());
		assertEquals("United States", shown(R.id.activity_register_editText_Country_Value));
		pick(R.id.activity_register_editText_phType_Value, SelectPhoneTypeActivity.class, "Mobile");
		assertEquals("Mobile", shown(R.id.activity_register_editText_phType_Value));

		register.findViewById(R.id.header_buttonRight).performClick();
		// The registration request ends with the email_msg dialog, and OK on it starts the login
		// screen.
		StandIns.waitFor(() -> register.getString(R.string.email_msg).equals(StandIns.dialogText()));
		StandIns.clickDialog(DialogInterface.BUTTON_POSITIVE);
		LoginActivity next = Robolectric.buildActivity(LoginActivity.class,
				shadowOf(register).getNextStartedActivity()).setup().get();
		// The login screen opened after registering is prefilled with the registered email, so
		// only the password is typed.
		assertEquals("reg1@example.com",
				((EditText) next.findViewById(R.id.activity_login_editText_email_Value)).getText().toString());
		((EditText) next.findViewById(R.id.activity_login_editText_password_Value)).setText("pw1");
		next.findViewById(R.id.header_buttonRight).performClick();
		StandIns.waitFor(() -> shadowOf(next).peekNextStartedActivity() != null);
		assertEquals(AppMainTabActivity.class.getName(),
				shadowOf(next).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void formChecksRefuseBeforeSending() {
		// Focus starts on the password field, so the assertion below shows that the email refusal
		// moves focus to the email field.
		field(R.id.activity_register_editText_password_Value).requestFocus();
		register.findViewById(R.id.header_buttonRight).performClick();
		assertEquals("Please enter your email address.", StandIns.dialogText());
		StandIns.clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(field(R.id.activity_register_editText_email_Value).hasFocus());

		fill("email", "not-an-email");
		register.findViewById(R.id.header_buttonRight).performClick();
		assertEquals("Please enter a valid email address.", StandIns.dialogText());
		StandIns.clickDialog(DialogInterface.BUTTON_POSITIVE);

		// "pw1" against "pw2" gives the mismatch; the earlier fields are now valid, so this is the
		// first check to fail.
		fill("email", "reg2@example.com", "password", "pw1", "confirmPassword", "pw2");
		register.findViewById(R.id.header_buttonRight).performClick();
		assertEquals("The passwords do not match.", StandIns.dialogText());
		StandIns.clickDialog(DialogInterface.BUTTON_POSITIVE);

		// With a country chosen, the phone type is still required; its prompt leaves the zip alone.
		fill("confirmPassword", "pw1", "Fname", "Ann", "Lname", "Lee", "Address1", "1 Main St",
				"City", "Toronto", "Zip", "M5V", "Phone", "5550100");
		pick(R.id.activity_register_editText_Country_Value, SelectCountryActivity.class, "Canada");
		register.findViewById(R.id.header_buttonRight).performClick();
		assertEquals("Please enter your phone type.", StandIns.dialogText());
		StandIns.clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("M5V", field(R.id.activity_register_editText_Zip_Value).getText().toString());
		// Four dialogs in all: missing email, invalid email, password mismatch and missing phone
		// type, so no other prompt appeared along the way.
		assertEquals(4, ShadowDialog.getShownDialogs().size());
	}
}
