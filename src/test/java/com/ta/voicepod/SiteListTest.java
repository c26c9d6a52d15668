/*
 * Drives the site list that the login screen's site field opens. setUp selects the local site,
 * opens the login screen, taps the site value and builds the list from the intent that tap
 * started. The add and edit screen is filled through open(), which sets only the non-null fields
 * and taps Done. A finishing screen means the entry was accepted, and one still open means a
 * dialog refused it. Before reading a row that was added or renamed, the list is paused and
 * resumed.
 */
package com.ta.voicepod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SiteListTest {

	LoginActivity login;
	ActivityController<SiteListDetailActivity> sites;
	/**
	 * Kept so the login screen can be handed the list's result for the same intent it started.
	 */
	Intent siteList;

	@Before
	public void setUp() throws Exception {
		// Gives the list two rows from the start: the seeded Demo site, then Local, with license
		// 7100.
		StandIns.useLocalSite(RuntimeEnvironment.getApplication());
		login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(R.id.activity_login_textView_siteValue).performClick();
		// The list is built from the exact intent the tap started, so it gets whatever extras the
		// login screen put on it.
		siteList = shadowOf(login).getNextStartedActivity();
		sites = Robolectric.buildActivity(SiteListDetailActivity.class, siteList).setup();
	}

	LinearLayout rows() {
		return (LinearLayout) sites.get().findViewById(R.id.activity_site_list_linearlayout);
	}

	String rowName(int i) {
		return ((TextView) rows().getChildAt(i).findViewById(R.id.site_row_site_textvw)).getText().toString();
	}

	/**
	 * A null value leaves that field as the screen set it up; for an edit that is the site's
	 * current value, so only the name changes. The screen is returned so its isFinishing can be
	 * checked after Done.
	 */
	AddSiteActivity open(Intent intent, String name, String license, String password, String ip, String port) {
		AddSiteActivity add = Robolectric.buildActivity(AddSiteActivity.class, intent).setup().get();
		// ids and values pair by index: 0 name, 1 license, 2 password, 3 address, 4 port.
		int[] ids = { R.id.activity_add_site_editText_name, R.id.activity_add_site_editText_license,
				R.id.activity_add_site_editText_password, R.id.activity_add_site_editText_directorip,
				R.id.activity_add_site_editText_port };
		String[] values = { name, license, password, ip, port };
		for (int i = 0; i < ids.length; i++) {
			if (values[i] != null) {
				((EditText) add.findViewById(ids[i])).setText(values[i]);
			}
		}
		add.findViewById(R.id.header_buttonRight).performClick();
		return add;
	}

	@Test
	public void addASiteAndSelectIt() {
		assertEquals("Demo", rowName(0));
		assertEquals("Local", rowName(1));
		sites.get().findViewById(R.id.header_buttonRight).performClick();
		Intent addIntent = shadowOf(sites.get()).getNextStartedActivity();
		// After the list is paused and resumed, the accepted site becomes a third row, after Demo
		// and Local.
		assertTrue(open(addIntent, "Office", "8200", "pw", "127.0.0.1", "9000").isFinishing());
		sites.pause().resume();
		assertEquals("Office", rowName(2));

		// Tapping a row selects its site, which stores that site's license under
		// site_name_license.
		rows().getChildAt(2).performClick();
		assertEquals("8200", PreferenceManager.getDefaultSharedPreferences(login).getString("site_name_license", ""));
		sites.get().onBackPressed();
		assertTrue(sites.get().isFinishing());
		// The list's result is handed to the login screen by hand, and the login screen then shows
		// the selected site's name.
		shadowOf(login).receiveResult(siteList, Activity.RESULT_OK, new Intent());
		assertEquals("Office", ((TextView) login.findViewById(R.id.activity_login_textView_siteValue)).getText().toString());
	}

	@Test
	public void addRefusesEmptyFieldsSpacesAndUsedLicences() {
		// Every case reuses one intent, so each open() builds a fresh add screen and reads the
		// newest dialog. The cases are, in order, an empty name, a space in the license, a license
		// already in use and an empty port.
		sites.get().findViewById(R.id.header_buttonRight).performClick();
		Intent addIntent = shadowOf(sites.get()).getNextStartedActivity();
		open(addIntent, "", "1", "pw", "h", "1");
		assertEquals("Please enter a name.", StandIns.dialogText());
		open(addIntent, "A", "1 2", "pw", "h", "1");
		assertEquals("A license can't contain a space.", StandIns.dialogText());
		// 7100 is the license useLocalSite gave Local, so the refusal names that site.
		open(addIntent, "A", "7100", "pw", "h", "1");
		assertEquals("This license is already used by the site Local", StandIns.dialogText());
		AddSiteActivity add = open(addIntent, "A", "9", "pw", "h", "");
		assertEquals("Please enter a port.", StandIns.dialogText());
		assertTrue(!add.isFinishing());
	}

	@Test
	public void editAndDeleteSites() {
		rows().getChildAt(1).findViewById(R.id.site_row_editButton).performClick();
		Intent edit = shadowOf(sites.get()).getNextStartedActivity();
		AddSiteActivity add = open(edit, "Home", null, null, null, null);
		assertTrue(add.isFinishing());
		sites.pause().resume();
		assertEquals("Home", rowName(1));

		// In the list's edit mode, Local is marked and deleted after the confirmation dialog,
		// which leaves only Demo.
		sites.get().findViewById(R.id.activity_site_list_edit_button).performClick();
		rows().getChildAt(1).performClick();
		sites.get().findViewById(R.id.activity_site_list_delete_button).performClick();
		StandIns.clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, rows().getChildCount());
		assertEquals("Demo", rowName(0));
	}
}
