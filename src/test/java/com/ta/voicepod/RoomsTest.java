/*
 * Exercises the Rooms tab of the main screen after a login: walking room menus down and back up,
 * sending commands, entering values through the input screen, hiding and restoring rows, and
 * refreshing the menus. StandIns.logIn gives each test a logged-in AppMainTabActivity, and the
 * Screens helpers find the tab's current fragment, its heading, and rows or text by their labels.
 * Going deeper, the tab shows RoomTabFragment, RoomMenuListFragment, RoomMenuSubList and
 * RoomMenuSubSubList in turn. Several tests read back the "history_data" and "voicepod" JSON
 * strings in the default shared preferences to check what the app stored.
 */
package com.ta.voicepod;

import static com.ta.voicepod.Screens.click;
import static com.ta.voicepod.Screens.heading;
import static com.ta.voicepod.Screens.row;
import static com.ta.voicepod.Screens.screen;
import static com.ta.voicepod.Screens.text;
import static com.ta.voicepod.Screens.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RoomsTest {

	AppMainTabActivity main;

	@Before
	public void setUp() throws Exception {
		main = StandIns.logIn("user@example.com", "secret");
	}

	/**
	 * Clicks the row with this label on the Rooms tab's current screen; the tests use it both to
	 * enter a menu and to tick a row in edit mode.
	 */
	void open(String text) {
		click(row(screen("Rooms"), text));
	}

	@Test
	public void browseTheMenusAndBack() {
		open("Living Room");
		assertTrue(top("Rooms") instanceof RoomMenuListFragment);
		assertEquals("Living Room", heading("Rooms"));
		open("Lights");
		assertTrue(top("Rooms") instanceof RoomMenuSubList);
		assertEquals("Lights", heading("Rooms"));
		assertNotNull(text(screen("Rooms"), "Dimmer"));
		assertNotNull(text(screen("Rooms"), "Dim Lights"));
		open("Scenes");
		assertTrue(top("Rooms") instanceof RoomMenuSubSubList);
		assertEquals("Scenes", heading("Rooms"));
		assertNotNull(text(screen("Rooms"), "Movie Scene"));
		// The left header button and the device back both go up one level; after back, the main
		// looper must be idled before the heading changes.
		click(screen("Rooms"), R.id.header_buttonLeft);
		assertEquals("Lights", heading("Rooms"));
		main.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Living Room", heading("Rooms"));
		click(screen("Rooms"), R.id.header_buttonLeft);
		assertTrue(top("Rooms") instanceof RoomTabFragment);
		// Kitchen opens straight into a sub list, with no room menu level in between.
		open("Kitchen");
		assertTrue(top("Rooms") instanceof RoomMenuSubList);
		assertEquals("Kitchen", heading("Rooms"));
		assertNotNull(text(screen("Rooms"), "Kitchen Temperature"));
	}

	@Test
	public void deviceBackInADeepMenuGoesUpOneLevel() {
		open("Living Room");
		open("Lights");
		open("Scenes");
		open("Moods");
		assertEquals("Moods", heading("Rooms"));
		assertNotNull(text(screen("Rooms"), "Relax Scene"));
		main.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Scenes", heading("Rooms"));
		assertNotNull(text(screen("Rooms"), "Movie Scene"));
	}

	void send(String command) {
		// Clicks the send button inside the command's row, not the row itself.
		click(row(screen("Rooms"), command).findViewById(R.id.sublist_send_btn));
	}

	@Test
	public void sendAPlainCommand() throws Exception {
		open("Kitchen");
		send("Kitchen Lights On");
		StandIns.waitFor(() -> "Kitchen Lights On done.".equals(StandIns.dialogText()));
		// The last entry of the stored history holds room id "2" and command "KLIGHTSON" for the
		// command just sent.
		JSONArray history = new JSONArray(PreferenceManager.getDefaultSharedPreferences(main).getString("history_data", ""));
		assertEquals("{\"RID\":\"2\",\"CMD\":\"KLIGHTSON\"}", history.get(history.length() - 1).toString());
	}

	@Test
	public void aSendTheSocketRefusesEndsWithAMessage() throws Exception {
		// From here on each send fails, and the message names the menu the command came from:
		// "Kitchen", then "Scenes".
		StandIns.socketThatCannotWrite(main);
		open("Kitchen");
		send("Kitchen Lights On");
		StandIns.waitFor(() -> "Kitchen command failed.".equals(StandIns.dialogText()));
		StandIns.clickDialog(DialogInterface.BUTTON_POSITIVE);
		click(screen("Rooms"), R.id.header_buttonLeft);
		open("Living Room");
		open("Lights");
		open("Scenes");
		send("Movie Scene");
		StandIns.waitFor(() -> "Scenes command failed.".equals(StandIns.dialogText()));
	}

	@Test
	public void noStoredRoomListOpensAnEmptyRoomsTabAndTheSpeechTab() {
		// An empty "room" string and no "activeroom" key leave no stored room list for the main
		// activity built next.
		PreferenceManager.getDefaultSharedPreferences(main).edit().putString("room", "").remove("activeroom").commit();
		AppMainTabActivity empty = Robolectric.buildActivity(AppMainTabActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(top("Rooms") instanceof RoomTabFragment);
		assertEquals(0, ((android.view.ViewGroup) screen("Rooms").findViewById(R.id.activity_room_ScrolViewLayout)).getChildCount());
		// Tab 1 is the Speech tab, which must still be added even with no rooms.
		Screens.tab(empty, 1);
		assertTrue(top("Speech").isAdded());
	}

	/** Sends the command through the input screen with the value; returns that screen. */
	InputDataActivity input(String command, String value) {
		send(command);
		// The returned screen stays open on a refusal and finishes on acceptance, which is what
		// the tests check with isFinishing.
		return Screens.answer(main, InputDataActivity.class, value);
	}

	@Test
	public void pinCommandGoesThroughTheInputScreen() throws Exception {
		open("Living Room");
		open("Media");
		// "1111" is refused as a wrong PIN, while "1234" is accepted and echoed in the done
		// message.
		assertFalse(input("Alarm Off", "1111").isFinishing());
		assertEquals("The PIN is not correct.", StandIns.dialogText());
		assertTrue(input("Alarm Off", "1234").isFinishing());
		StandIns.waitFor(() -> "Alarm Off set to 1234.".equals(StandIns.dialogText()));
	}

	@Test
	public void inputScreenRefusesWrongPinsEmptyValuesAndValuesOutOfRange() {
		open("Living Room");
		open("Media");
		assertFalse(input("Alarm Off", "0").isFinishing());
		assertEquals("The PIN is not correct.", StandIns.dialogText());
		assertFalse(input("Alarm Off", "").isFinishing());
		assertEquals("Command ware not matched.", StandIns.dialogText());
		click(screen("Rooms"), R.id.header_buttonLeft);
		open("Climate");
		assertFalse(input("Set Temperature", "90").isFinishing());
		// 90 is above the allowed 55 to 80 range, so the screen stays open.
		assertEquals("The temperature must be between 55 and 80 degrees.", StandIns.dialogText());
	}

	JSONArray entry(String key) throws Exception {
		JSONArray voicepod = new JSONArray(PreferenceManager.getDefaultSharedPreferences(main).getString("voicepod", ""));
		// Takes the first element's object at index 3 and the array under key; its index 4 holds
		// "Y" for a shown row and "N" for a hidden one, as the tests below check.
		return voicepod.getJSONArray(0).getJSONObject(3).getJSONArray(key);
	}

	@Test
	public void hideARowAndRestoreIt() throws Exception {
		open("Living Room");
		open("Lights");
		// In edit mode a row click ticks the row, and the hide button counts the ticked rows:
		// "Hide(1)" after one.
		click(screen("Rooms"), R.id.submenu_buttonEdit);
		open("Lights On");
		Button hide = (Button) screen("Rooms").findViewById(R.id.submenu_button_hide);
		assertEquals("Hide(1)", hide.getText().toString());
		click(hide);
		// Confirming the dialog removes the row from the list and stores "N" for it.
		StandIns.clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertNull(text(screen("Rooms"), "Lights On"));
		assertEquals("N", entry("LIGHTSON").getString(4));

		// The right header button opens MaintenanceActivity, which lists the hidden rows.
		click(screen("Rooms"), R.id.header_buttonRight);
		ActivityController<MaintenanceActivity> screenOfHidden = Robolectric.buildActivity(MaintenanceActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		MaintenanceActivity hidden = screenOfHidden.get();
		// main is paused by hand so that resuming it below shows the restored row.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		click(row(hidden.findViewById(R.id.maintenance_list_linearlayout), "Lights On"));
		// Pausing and resuming the maintenance screen must keep the tick, checked through the
		// row's background drawable.
		screenOfHidden.pause().resume();
		assertEquals(R.drawable.btn_check_on, shadowOf(row(hidden.findViewById(R.id.maintenance_list_linearlayout),
				"Lights On").findViewById(R.id.site_row_TextView).getBackground()).getCreatedFromResId());
		// The right header button finishes the maintenance screen, and the row's stored flag goes
		// back to "Y".
		click(hidden.findViewById(R.id.header_buttonRight));
		assertTrue(hidden.isFinishing());
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Y", entry("LIGHTSON").getString(4));
		assertNotNull(text(screen("Rooms"), "Lights On"));
	}

	/** Ticks a row, cancels the edit, then hides another row: only that one is counted and hidden. */
	void hideAfterACancelledEdit(String cancelled, String hidden) {
		// Edit, tick the first row, press edit twice more to cancel and start again, then tick the
		// second row; the count must be 1, so the cancelled tick is dropped.
		click(screen("Rooms"), R.id.submenu_buttonEdit);
		open(cancelled);
		click(screen("Rooms"), R.id.submenu_buttonEdit);
		click(screen("Rooms"), R.id.submenu_buttonEdit);
		open(hidden);
		Button hide = (Button) screen("Rooms").findViewById(R.id.submenu_button_hide);
		assertEquals("Hide(1)", hide.getText().toString());
		click(hide);
		StandIns.clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertNotNull(text(screen("Rooms"), cancelled));
		assertNull(text(screen("Rooms"), hidden));
	}

	@Test
	public void aCancelledEditLeavesNothingToHide() {
		open("Living Room");
		open("Lights");
		// Run once in the Lights sub list and again one level deeper in Scenes.
		hideAfterACancelledEdit("Lights On", "Lights Off");
		open("Scenes");
		hideAfterACancelledEdit("Movie Scene", "Party Scene");
	}

	@Test
	public void refreshDownloadsTheMenusAndReopensTheMainScreen() throws Exception {
		open("Living Room");
		// The stored menus are cleared to "[]", so the "Y" read after the refresh shows they were
		// downloaded again.
		PreferenceManager.getDefaultSharedPreferences(main).edit().putString("voicepod", "[]").commit();
		click(screen("Rooms"), R.id.header_button_refresh);
		StandIns.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		// Refresh finishes the main screen and queues a new one, which is built next to check that
		// the Rooms list shows Kitchen again.
		assertTrue(main.isFinishing());
		assertEquals("Y", entry("LIGHTSON").getString(4));
		AppMainTabActivity again = Robolectric.buildActivity(AppMainTabActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(top("Rooms") instanceof RoomTabFragment);
		assertNotNull(text(again.findViewById(R.id.activity_room_ScrolViewLayout), "Kitchen"));
	}
}
