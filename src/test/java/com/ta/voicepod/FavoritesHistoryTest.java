/*
 * Robolectric tests that log in through StandIns and then drive the favourites tab (index 2), the
 * history tab (index 3) and the history-length setting of the main tab screen. Each test taps rows
 * and buttons through the Screens helpers and waits for the dialog that follows a send. It then
 * checks what the list shows and what was saved in the default SharedPreferences. rows and texts
 * flatten a list's view tree into one string, so a whole list can be compared with a single
 * assertEquals. setUp runs before every test, so each one starts from a freshly logged-in main
 * screen.
 */
package com.ta.voicepod;

import static com.ta.voicepod.Screens.click;
import static com.ta.voicepod.Screens.row;
import static com.ta.voicepod.Screens.screen;
import static com.ta.voicepod.Screens.tab;
import static com.ta.voicepod.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;


import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FavoritesHistoryTest {

	/**
	 * The main tab activity returned by the login; tab() and the screen lookups act on it.
	 */
	AppMainTabActivity main;
	/**
	 * Default preferences of the test application, read to check what the screens saved under
	 * "voicepod", "history_data" and "history_text".
	 */
	SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		main = StandIns.logIn("user@example.com", "secret");
	}

	/** The texts of the shown rows of the list, joined by "|"; a row's texts by "/". */
	static String rows(View list) {
		// A child whose text comes out empty still adds a "|" after the first position, so the
		// number of separators is always one less than the child count.
		StringBuilder all = new StringBuilder();
		for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
			all.append(i > 0 ? "|" : "").append(texts(((ViewGroup) list).getChildAt(i)));
		}
		return all.toString();
	}

	static String texts(View view) {
		// Hidden views (INVISIBLE or GONE) and buttons give an empty string, so send buttons add
		// no label. Button extends TextView, so this check must come before the TextView branch.
		if (view.getVisibility() != View.VISIBLE || view instanceof android.widget.Button) {
			return "";
		}
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		String joined = "";
		// The instanceof test sits in the loop condition, so a plain View that is neither a
		// TextView nor a ViewGroup yields an empty string.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			String one = texts(((ViewGroup) view).getChildAt(i));
			// Empty children are skipped and "/" goes only between non-empty texts; for example
			// "Living Room", "" and "Lights On" give "Living Room/Lights On".
			joined += one.isEmpty() ? "" : (joined.isEmpty() ? "" : "/") + one;
		}
		return joined;
	}

	/**
	 * Parses the saved "voicepod" array, takes the room at the given index and returns its element
	 * 4, the favourite commands, as JSON text; for example [["TVPOWER"],["LIGHTSON"]] after the
	 * move below.
	 */
	String favourites(int room) throws Exception {
		return new JSONArray(prefs.getString("voicepod", "")).getJSONArray(room).getJSONArray(4).toString();
	}

	/** Sends the command from the row's send button and waits for the reply. */
	void send(String tab, String command, int sendButton) throws Exception {
		// Finds the row labelled with the command on the named tab's screen and taps the given
		// send button inside it.
		click(row(screen(tab), command).findViewById(sendButton));
		// The reply arrives off the main thread, so this polls for "<command> done.", e.g. "TV
		// Power done."; OK then closes it so later steps start with no dialog open.
		StandIns.waitFor(() -> (command + " done.").equals(StandIns.dialogText()));
		StandIns.clickDialog(DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void favouritesListByRoomAndSend() throws Exception {
		tab(main, 2);
		// Each room is one row: the room name, then its favourite commands in their saved order.
		assertEquals("Living Room/Lights On/TV Power|Kitchen/Kitchen Lights On",
				rows(screen("Favorites").findViewById(R.id.fav_list_ScrolViewLayout)));
		send("Favorites", "TV Power", R.id.sublist_send_btn);
	}

	@Test
	public void favouritesAreMovedAndRemoved() throws Exception {
		tab(main, 2);
		View list = screen("Favorites").findViewById(R.id.fav_list_ScrolViewLayout);
		click(screen("Favorites"), R.id.header_EditBtn);
		// In edit mode, the first child of the row's move layout moves Lights On one place down,
		// below TV Power, and the new order is saved at once.
		click(((ViewGroup) row(list, "Lights On").findViewById(R.id.movelayout)).getChildAt(0));
		assertEquals("Living Room/TV Power/Lights On|Kitchen/Kitchen Lights On", rows(list));
		assertEquals("[[\"TVPOWER\"],[\"LIGHTSON\"]]", favourites(0));
		// In edit mode a tap selects the row, and the delete button shows how many rows are
		// selected.
		click(row(list, "TV Power"));
		assertEquals("Delete(1)", ((TextView) screen("Favorites").findViewById(R.id.header_deletBtn)).getText().toString());
		click(screen("Favorites"), R.id.header_deletBtn);
		// Confirming removes the command from the list on screen and from the saved favourites.
		StandIns.clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Living Room/Lights On|Kitchen/Kitchen Lights On", rows(list));
		assertEquals("[[\"LIGHTSON\"]]", favourites(0));
	}

	@Test
	public void aSendThatCannotBeWrittenShowsTheCommandsFailure() throws Exception {
		// With a socket that cannot write, a send from favourites ends in the failure dialog. The
		// History tab then lists TV Power, and sending it from there fails the same way.
		StandIns.socketThatCannotWrite(main);
		tab(main, 2);
		click(row(screen("Favorites"), "TV Power").findViewById(R.id.sublist_send_btn));
		StandIns.waitFor(() -> "TV Power command failed.".equals(StandIns.dialogText()));
		StandIns.clickDialog(DialogInterface.BUTTON_POSITIVE);
		tab(main, 3);
		click(row(screen("History"), "TV Power").findViewById(R.id.history_sublist_send_btn));
		StandIns.waitFor(() -> "TV Power command failed.".equals(StandIns.dialogText()));
	}

	@Test
	public void historyListsNewestFirstAndSendsAgain() throws Exception {
		click(row(screen("Rooms"), "Kitchen"));
		send("Rooms", "Kitchen Lights On", R.id.sublist_send_btn);
		// The header's left button goes back from the room's commands to the room list.
		click(screen("Rooms"), R.id.header_buttonLeft);
		click(row(screen("Rooms"), "Living Room"));
		click(row(screen("Rooms"), "Lights"));
		send("Rooms", "Lights On", R.id.sublist_send_btn);
		tab(main, 3);
		View list = screen("History").findViewById(R.id.history_sublist_view_container);
		// Newest first, and each row shows the command and then its room.
		assertEquals("Lights On/Living Room|Kitchen Lights On/Kitchen", rows(list));
		send("History", "Kitchen Lights On", R.id.history_sublist_send_btn);
		// Sending from history adds a new top entry rather than moving the old one, so Kitchen
		// Lights On now appears twice.
		assertEquals("Kitchen Lights On/Kitchen|Lights On/Living Room|Kitchen Lights On/Kitchen", rows(list));
	}

	@Test
	public void aValueSentAgainIsCheckedAgainstTheCommandsOwnRoom() throws Exception {
		click(row(screen("Rooms"), "Living Room"));
		click(row(screen("Rooms"), "Climate"));
		click(row(screen("Rooms"), "Set Temperature").findViewById(R.id.sublist_send_btn));
		// Taking the started input intent without answering it leaves Set Temperature in history
		// with no value sent.
		shadowOf(main).getNextStartedActivityForResult(); // the input screen, left unanswered
		click(screen("Rooms"), R.id.header_buttonLeft);
		click(screen("Rooms"), R.id.header_buttonLeft);
		click(row(screen("Rooms"), "Kitchen")); // a room of scale C
		tab(main, 3);
		click(row(screen("History"), "Set Temperature").findViewById(R.id.history_sublist_send_btn));
		// Answering 70 finishes the input screen. The reply shows F, the scale of the command's
		// own room (Living Room), not the C of Kitchen, the room opened last.
		assertTrue(Screens.answer(main, InputDataActivity.class, "70").isFinishing());
		StandIns.waitFor(() -> "Set Temperature set to 70 F.".equals(StandIns.dialogText()));
	}

	@Test
	public void clearEmptiesTheHistory() throws Exception {
		click(row(screen("Rooms"), "Kitchen"));
		send("Rooms", "Kitchen Lights On", R.id.sublist_send_btn);
		tab(main, 3);
		click(screen("History"), R.id.headerClearBtn);
		assertEquals("Clear the whole history?", StandIns.dialogText());
		StandIns.clickDialog(DialogInterface.BUTTON_POSITIVE);
		// After confirming, the list has no rows and "history_data" holds an empty JSON array.
		assertEquals(0, ((LinearLayout) screen("History").findViewById(R.id.history_sublist_view_container)).getChildCount());
		assertEquals("[]", prefs.getString("history_data", ""));
	}

	int checkOf(View setting, int id) {
		// Index 2 of the compound drawables is the right-hand one; returns the resource it was
		// created from, to tell an on check from an off one.
		return shadowOf(((TextView) setting.findViewById(id)).getCompoundDrawables()[2]).getCreatedFromResId();
	}

	@Test
	public void historyLengthSetting() throws Exception {
		click(row(screen("Rooms"), "Kitchen"));
		// Six sends make six history entries, one more than the 5-command limit chosen below.
		for (int i = 0; i < 6; i++) {
			send("Rooms", "Kitchen Lights On", R.id.sublist_send_btn);
		}
		// The Settings screen (More tab) pushes this screen on the More tab's stack.
		main.pushFragments("More", new HistorySettingFragment(), true, true);
		// Runs the pending fragment transaction so the setting screen is in place before it is
		// looked up.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		View setting = screen("More");
		assertEquals(R.drawable.btn_check_on, checkOf(setting, R.id.history_setting_50_commands_textview));
		click(setting, R.id.history_setting_5_commands_textview);
		assertEquals(R.drawable.btn_check_on, checkOf(setting, R.id.history_setting_5_commands_textview));
		assertEquals(R.drawable.btn_check_off, checkOf(setting, R.id.history_setting_50_commands_textview));
		// The choice is saved as its label text, and the history is shown trimmed to 5 rows.
		assertEquals("5 Commands", prefs.getString("history_text", ""));
		tab(main, 3);
		assertEquals(5, ((LinearLayout) screen("History").findViewById(R.id.history_sublist_view_container)).getChildCount());
	}
}
