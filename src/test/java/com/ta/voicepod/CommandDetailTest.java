/*
 * Robolectric tests that drive the command detail screens on the Rooms, Favorites and History tabs
 * of a logged-in main activity, then read the stored "voicepod" preference to check what was
 * saved. The room array holds its entries at index 3 and its favourites at index 4; in an entry
 * the tests use index 9 for the phrases (";" between phrases, "|" for a space inside one part), 10
 * the custom name, 11 the description, 12 the custom response, 13 the confirm flag and 14 the
 * changed flag ("Y" or "N"). Each phrase screen edits a copy that reaches storage only when Done
 * is tapped.
 */
package com.ta.voicepod;

import static com.ta.voicepod.Screens.answer;
import static com.ta.voicepod.Screens.click;
import static com.ta.voicepod.Screens.heading;
import static com.ta.voicepod.Screens.row;
import static com.ta.voicepod.Screens.screen;
import static com.ta.voicepod.Screens.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommandDetailTest {

	AppMainTabActivity main;
	SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		// The default shared preferences of the test application, where the app keeps "voicepod",
		// "room" and its flags.
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		main = StandIns.logIn("user@example.com", "secret");
	}

	/** Opens the command's detail from the Rooms tab through the menus given. */
	void openCommand(String... path) {
		// Each name is tapped on whatever Rooms screen is on top, so a path can start from a menu
		// already open; the final check fails the test if the path did not end at a detail.
		for (String name : path) {
			click(row(screen("Rooms"), name));
		}
		assertTrue(top("Rooms") instanceof CmdDiscriptionFragment);
	}

	String shown(int id) {
		return ((TextView) screen("Rooms").findViewById(id)).getText().toString();
	}

	/**
	 * Room 0 holds LIGHTSON and TVPOWER, room 1 holds KLIGHTSON; an absent "voicepod" gives "",
	 * which is not JSON and throws.
	 */
	JSONArray entry(int room, String key) throws Exception {
		return new JSONArray(prefs.getString("voicepod", "")).getJSONArray(room).getJSONObject(3).getJSONArray(key);
	}

	String favourites(int room) throws Exception {
		// A list of one-key arrays, such as [["TVPOWER"],["LIGHTSON"]].
		return new JSONArray(prefs.getString("voicepod", "")).getJSONArray(room).getJSONArray(4).toString();
	}

	@Test
	public void detailShowsTheCommand() {
		// With this set, the integration code row is expected to be visible.
		prefs.edit().putString("integrationcode", "True").commit();
		openCommand("Living Room", "Lights", "Lights Off");
		assertEquals("Lights Off", heading("Rooms"));
		assertEquals("Lights Off", shown(R.id.cmd_discription_textView_name));
		assertEquals("Turn all the lights off", shown(R.id.cmd_discription_textView_Discription));
		assertEquals("lights off;turn off the lights", shown(R.id.cmd_discription_textView_Recognition));
		assertEquals("", shown(R.id.cmd_discription_textView_custom_res));
		// A checked toggle stands for a confirm flag of "Y"; tapping it on Lights Off later stores
		// "N".
		assertTrue(((ToggleButton) screen("Rooms").findViewById(R.id.cmd_discription_toggle_btn)).isChecked());
		// This drawable marks a command that is not a favourite; Lights Off is not in room 0's
		// favourites.
		assertEquals(R.drawable.tool_favorite_btn, shadowOf(screen("Rooms").findViewById(R.id.cmd_fav_button).getBackground()).getCreatedFromResId());
		assertEquals(View.VISIBLE, screen("Rooms").findViewById(R.id.cmd_discription_textView_IntegrationCode_layout).getVisibility());
		assertEquals("LIGHTSOFF", shown(R.id.cmd_discription_textView_IntegrationCode));
	}

	@Test
	public void editNameDescriptionAndCustomResponse() throws Exception {
		openCommand("Living Room", "Lights", "Lights On");
		click(screen("Rooms"), R.id.cmd_discription_textView_name_layout);
		answer(main, EditCMDActivity.class, "All Lights On");
		click(screen("Rooms"), R.id.cmd_discription_textView_Discription_layout);
		answer(main, EditCMDActivity.class, "Every lamp");
		click(screen("Rooms"), R.id.cmd_discription_textView_custom_res_layout);
		answer(main, EditCMDActivity.class, "The lamps are on.");
		assertEquals("All Lights On", heading("Rooms"));
		assertEquals("Every lamp", shown(R.id.cmd_discription_textView_Discription));
		assertEquals("The lamps are on.", shown(R.id.cmd_discription_textView_custom_res));
		JSONArray entry = entry(0, "LIGHTSON");
		// The three edits land at entry indexes 10, 11 and 12 in that order, and any of them marks
		// the entry changed.
		assertEquals("[\"All Lights On\",\"Every lamp\",\"The lamps are on.\"]",
				new JSONArray().put(entry.get(10)).put(entry.get(11)).put(entry.get(12)).toString());
		assertEquals("Y", entry.getString(14));
	}

	@Test
	public void editRefusesDigitsForNumericCommandsAndLockedResponses() {
		openCommand("Living Room", "Lights", "Dim Lights");
		click(screen("Rooms"), R.id.cmd_discription_textView_name_layout);
		// "Dim 2" is refused: the editor is not finishing and the heading keeps "Dim Lights".
		assertFalse(answer(main, EditCMDActivity.class, "Dim 2").isFinishing());
		assertEquals("Dim Lights", heading("Rooms"));
		click(screen("Rooms"), R.id.header_buttonLeft);
		// One step back from the detail leaves the Lights menu on top, so this path goes on from
		// there into Scenes.
		openCommand("Scenes", "Movie Scene");
		click(screen("Rooms"), R.id.cmd_discription_textView_custom_res_layout);
		assertEquals("The custom response of this command is locked.", StandIns.dialogText());
		// The test expects the next activity started for a result not to be the editor.
		assertFalse(EditCMDActivity.class.getName().equals(
				shadowOf(main).peekNextStartedActivityForResult().intent.getComponent().getClassName()));
	}

	@Test
	public void confirmToggleAndFavouriteStar() throws Exception {
		openCommand("Living Room", "Lights", "Lights On");
		click(screen("Rooms"), R.id.cmd_discription_toggle_btn);
		assertEquals("Y", entry(0, "LIGHTSON").getString(13));
		click(screen("Rooms"), R.id.cmd_fav_button);
		assertEquals("Removed from favorites: Lights On", StandIns.dialogText());
		// The removal is already stored while its dialog is still open.
		assertEquals("[[\"TVPOWER\"]]", favourites(0));
		StandIns.clickDialog(DialogInterface.BUTTON_POSITIVE);
		click(screen("Rooms"), R.id.cmd_fav_button);
		assertEquals("Added to favorites: Lights On", StandIns.dialogText());
		// A favourite added again goes to the end of the list.
		assertEquals("[[\"TVPOWER\"],[\"LIGHTSON\"]]", favourites(0));
	}

	@Test
	public void resetClearsTheCustomValuesAndTheFavourite() throws Exception {
		openCommand("Living Room", "Lights", "Scenes", "Party Scene");
		click(screen("Rooms"), R.id.cmd_reset_button);
		assertEquals("Nothing to reset: this command has no custom values.", StandIns.dialogText());
		StandIns.clickDialog(DialogInterface.BUTTON_POSITIVE);
		// Two steps back go from Party Scene's detail to Scenes and then to the Lights menu, where
		// Lights On is listed.
		click(screen("Rooms"), R.id.header_buttonLeft);
		click(screen("Rooms"), R.id.header_buttonLeft);
		openCommand("Lights On");
		click(screen("Rooms"), R.id.cmd_discription_textView_name_layout);
		answer(main, EditCMDActivity.class, "Lamps");
		click(screen("Rooms"), R.id.cmd_reset_button);
		StandIns.clickDialog(DialogInterface.BUTTON_POSITIVE);
		// The reset lands later, so the test waits for the heading to go back to the stored name;
		// it then expects the custom name emptied and LIGHTSON dropped from the favourites.
		StandIns.waitFor(() -> "Lights On".equals(heading("Rooms")));
		assertEquals("", entry(0, "LIGHTSON").getString(10));
		assertEquals("[[\"TVPOWER\"]]", favourites(0));
	}

	@Test
	public void sendFromTheDetailShowsTheReplyAndKeepsTheData() throws Exception {
		openCommand("Living Room", "Lights", "Lights On");
		// Both stored strings are kept to show that a send leaves the data untouched.
		String rooms = prefs.getString("room", ""), menus = prefs.getString("voicepod", "");
		click(screen("Rooms"), R.id.header_buttonRight);
		StandIns.waitFor(() -> "Lights On done.".equals(StandIns.dialogText()));
		// The extra 1.5 s and a main-looper idle let any delayed work run before the comparison.
		Thread.sleep(1500);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(rooms, prefs.getString("room", ""));
		assertEquals(menus, prefs.getString("voicepod", ""));
	}

	@Test
	public void aRefusedSyncASiteThatIsDownAndAFailedSendEndWithAMessage() throws Exception {
		openCommand("Living Room", "Lights", "Lights On");
		// A refused sync ends in the command's failure message rather than a sync message.
		StandIns.refuseTheSite();
		click(screen("Rooms"), R.id.cmd_sync_button);
		StandIns.waitFor(() -> "Lights On command failed.".equals(StandIns.dialogText()));
		StandIns.clickDialog(DialogInterface.BUTTON_POSITIVE);

		StandIns.siteOutOfReach();
		click(screen("Rooms"), R.id.cmd_sync_button);
		// Out of reach, the timeout message is already showing when the click returns, so there is
		// no wait.
		assertEquals("The connection timed out.", StandIns.dialogText());
		StandIns.clickDialog(DialogInterface.BUTTON_POSITIVE);

		// A socket that cannot write makes a send end in the same failure message.
		StandIns.socketThatCannotWrite(main);
		click(screen("Rooms"), R.id.header_buttonRight);
		StandIns.waitFor(() -> "Lights On command failed.".equals(StandIns.dialogText()));
	}

	@Test
	public void syncUploadsTheChangesAndDownloadsTheMenus() throws Exception {
		// A freshly registered account, so this sync runs on its own data.
		Screens.register("rooms-sync@example.com", "pw");
		main = StandIns.logIn("rooms-sync@example.com", "pw");
		openCommand("Living Room", "Lights", "Lights On");
		click(screen("Rooms"), R.id.cmd_discription_textView_name_layout);
		answer(main, EditCMDActivity.class, "Lamps");
		click(screen("Rooms"), R.id.cmd_sync_button);
		StandIns.waitFor(() -> "Your data has been synced.".equals(StandIns.dialogText()));
		assertEquals("Lamps", entry(0, "LIGHTSON").getString(10));
		// After the sync the custom name stays and the changed flag goes back to "N".
		assertEquals("N", entry(0, "LIGHTSON").getString(14));
		StandIns.clickDialog(DialogInterface.BUTTON_POSITIVE);
		// OK on the sync message finishes the main activity and starts a new AppMainTabActivity.
		assertTrue(main.isFinishing());
		assertEquals(AppMainTabActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anAddedPhraseAndAResetStandAfterASync() throws Exception {
		Screens.register("phrases-sync@example.com", "pw");
		main = StandIns.logIn("phrases-sync@example.com", "pw");
		openCommand("Living Room", "Lights", "Lights On");
		click(screen("Rooms"), R.id.cmd_discription_textView_Recognition_layout);
		click(screen("Rooms"), R.id.header_buttonRight);
		answer(main, EditCMDActivity.class, "all lights on");
		done();
		click(screen("Rooms"), R.id.cmd_sync_button);
		StandIns.waitFor(() -> "Your data has been synced.".equals(StandIns.dialogText()));
		// The added phrase goes after the two stored ones, and "turn on the|lights" keeps its "|".
		assertEquals("lights on;turn on the|lights;all lights on", entry(0, "LIGHTSON").getString(9));
		click(screen("Rooms"), R.id.cmd_reset_button);
		StandIns.clickDialog(DialogInterface.BUTTON_POSITIVE);
		// A reset empties the phrases only later, so the test waits; the sync that follows must
		// not bring them back.
		StandIns.waitFor(() -> entry(0, "LIGHTSON").getString(9).isEmpty());
		click(screen("Rooms"), R.id.cmd_sync_button);
		StandIns.waitFor(() -> "Your data has been synced.".equals(StandIns.dialogText()));
		assertEquals("", entry(0, "LIGHTSON").getString(9));
	}

	@Test
	public void aDetailSendThatCannotBeWrittenShowsTheCommandsFailure() throws Exception {
		StandIns.socketThatCannotWrite(main);
		// Tab 2 is Favorites, tab 3 History and tab 0 Rooms, as the screen names used with them
		// show.
		Screens.tab(main, 2);
		click(row(screen("Favorites"), "TV Power"));
		click(screen("Favorites"), R.id.header_buttonRight);
		StandIns.waitFor(() -> "TV Power command failed.".equals(StandIns.dialogText()));
		StandIns.clickDialog(DialogInterface.BUTTON_POSITIVE);
		Screens.tab(main, 3);
		click(row(screen("History"), "TV Power"));
		click(screen("History"), R.id.header_buttonRight);
		StandIns.waitFor(() -> "TV Power command failed.".equals(StandIns.dialogText()));
	}

	@Test
	public void openingACommandThatAsksFirstChangesNothingUntilTheToggleIsTapped() throws Exception {
		click(row(screen("Rooms"), "Living Room"));
		click(row(screen("Rooms"), "Lights"));
		click(row(screen("Rooms"), "Lights Off").findViewById(R.id.sublist_send_btn));
		// Sending Lights Off asks first; the negative button cancels the send, yet History still
		// lists the command.
		StandIns.clickDialog(DialogInterface.BUTTON_NEGATIVE);
		Screens.tab(main, 3);
		click(row(screen("History"), "Lights Off"));
		assertTrue(((ToggleButton) screen("History").findViewById(R.id.cmd_discription_toggle_btn)).isChecked());
		// Opening the detail alone writes nothing: the changed flag stays "N" and
		// "SpeechSyncCmdChange" stays false.
		assertEquals("N", entry(0, "LIGHTSOFF").getString(14));
		assertFalse(prefs.getBoolean("SpeechSyncCmdChange", false));
		click(screen("History"), R.id.cmd_discription_toggle_btn);
		assertEquals("N", entry(0, "LIGHTSOFF").getString(13));
		// Only the toggle stores a change: confirm flag "N" and changed flag "Y".
		assertEquals("Y", entry(0, "LIGHTSOFF").getString(14));
	}

	@Test
	public void aFavouriteResetAndStarredAgainIsAdded() throws Exception {
		Screens.tab(main, 2);
		click(row(screen("Favorites"), "TV Power"));
		click(screen("Favorites"), R.id.cmd_reset_button);
		StandIns.clickDialog(DialogInterface.BUTTON_POSITIVE);
		// Reset on a favourite drops it from the favourites; the star's drawable shows this once
		// the reset has run.
		StandIns.waitFor(() -> R.drawable.tool_favorite_btn == shadowOf(
				screen("Favorites").findViewById(R.id.cmd_fav_button).getBackground()).getCreatedFromResId());
		assertEquals("[[\"LIGHTSON\"]]", favourites(0));
		click(screen("Favorites"), R.id.cmd_fav_button);
		// Starred again, TVPOWER is appended after LIGHTSON.
		assertEquals("[[\"LIGHTSON\"],[\"TVPOWER\"]]", favourites(0));
	}

	String phrases() {
		// The shown text puts a space where the stored text has "|", as the pairs of checks below
		// compare.
		return shown(R.id.cmd_discription_textView_Recognition);
	}

	void done() throws Exception {
		done("Rooms");
	}

	/** Taps Done on the tab's phrase screen and waits until it has gone back. */
	void done(String tab) throws Exception {
		// The current top is kept so the wait can tell when Done has replaced it; the idle then
		// runs work posted by going back.
		final Object screen = top(tab);
		click(screen(tab), R.id.header_buttonLeft);
		StandIns.waitFor(() -> top(tab) != screen);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void phrasesAreAddedMovedDeletedAndKept() throws Exception {
		openCommand("Living Room", "Lights", "Lights On");
		click(screen("Rooms"), R.id.cmd_discription_textView_Recognition_layout);
		assertTrue(top("Rooms") instanceof RecognitionPhrasesFragment);
		click(screen("Rooms"), R.id.header_buttonRight);
		// The phrases are now "lights on", "turn on the lights", "all lights on".
		answer(main, EditCMDActivity.class, "all lights on");
		click(screen("Rooms"), R.id.recognition_button_editt);
		// One step up gives "lights on", "all lights on", "turn on the lights"; deleting "lights
		// on" leaves the two phrases checked below.
		click(Screens.up(row(screen("Rooms"), "all lights on")));
		click(row(screen("Rooms"), "lights on"));
		click(screen("Rooms"), R.id.recognition_button_hide);
		StandIns.clickDialog(DialogInterface.BUTTON_POSITIVE);
		done();
		assertEquals("all lights on;turn on the lights", phrases());
		assertEquals("all lights on;turn on the|lights", entry(0, "LIGHTSON").getString(9));
		click(screen("Rooms"), R.id.cmd_discription_textView_Recognition_layout);
		// Cancel closes the phrase screen and brings back the detail.
		click(screen("Rooms"), R.id.recognition_button_fragmentCancel);
		assertTrue(top("Rooms") instanceof CmdDiscriptionFragment);

		// A phrase added once every phrase is deleted is kept.
		click(screen("Rooms"), R.id.cmd_discription_textView_Recognition_layout);
		delete("Rooms", "all lights on");
		delete("Rooms", "turn on the lights");
		add("Rooms", "lights please");
		done();
		assertEquals("lights please", entry(0, "LIGHTSON").getString(9));
	}

	@Test
	public void everyChangeToAPhrasesPartsReachesThePhraseList() throws Exception {
		openCommand("Living Room", "Lights", "Lights On");
		click(screen("Rooms"), R.id.cmd_discription_textView_Recognition_layout);
		// Opens the phrase's parts: "turn", "on", "the lights", since "the|lights" is one part.
		click(row(screen("Rooms"), "turn on the lights"));
		assertTrue(top("Rooms") instanceof OneRecognitionPhrase);
		click(screen("Rooms"), R.id.header_buttonRight);
		answer(main, EditCMDActivity.class, "now");
		// After adding "now" and renaming "turn", the parts are "switch", "on", "the lights",
		// "now".
		click(row(screen("Rooms"), "turn"));
		answer(main, EditCMDActivity.class, "switch");
		click(screen("Rooms"), R.id.recognition_button_editt);
		click(row(screen("Rooms"), "now"));
		click(screen("Rooms"), R.id.recognition_button_hide);
		StandIns.clickDialog(DialogInterface.BUTTON_POSITIVE);
		click(screen("Rooms"), R.id.recognition_button_editt);
		// With "now" deleted, moving "the lights" up gives "switch", "the lights", "on".
		click(Screens.up(row(screen("Rooms"), "the lights")));
		click(screen("Rooms"), R.id.recognition_button_editt);
		// This tap ends edit mode and the next one closes the parts screen; then the phrase list
		// is closed too.
		done();
		assertTrue(top("Rooms") instanceof RecognitionPhrasesFragment);
		done();
		assertEquals("lights on;switch the lights on", phrases());
		assertEquals("lights on;switch the|lights on", entry(0, "LIGHTSON").getString(9));
	}

	/** Taps the tab's phrase screen's add button and enters the text. */
	void add(String tab, String text) {
		click(screen(tab), R.id.header_buttonRight);
		// The editor's answer becomes the new phrase or part.
		answer(main, EditCMDActivity.class, text);
	}

	/** Ticks the row that shows the text on the tab's phrase screen and deletes it. */
	void delete(String tab, String text) {
		click(screen(tab), R.id.recognition_button_editt);
		// In edit mode a tap ticks the row rather than opening it.
		click(row(screen(tab), text));
		click(screen(tab), R.id.recognition_button_hide);
		StandIns.clickDialog(DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void favouritePhrasesHoldingTheLettersEditAndADeviceBackStayWhole() throws Exception {
		Screens.tab(main, 2);
		click(row(screen("Favorites"), "TV Power"));
		click(screen("Favorites"), R.id.cmd_discription_textView_Recognition_layout);
		// TV Power's phrases start as "tv power" and "television"; "credit" and "edited" hold the
		// letters "edit" and must be stored like any other text.
		add("Favorites", "credit");
		click(row(screen("Favorites"), "tv power"));
		add("Favorites", "edited");
		click(row(screen("Favorites"), "tv"));
		answer(main, EditCMDActivity.class, "telly");
		done("Favorites");
		click(row(screen("Favorites"), "television"));
		// A device Back from the parts of "television" must leave that phrase as it was.
		main.onBackPressed();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		done("Favorites");
		assertEquals("telly power edited;television;credit", entry(0, "TVPOWER").getString(9));
	}

	@Test
	public void deletingAFavouritePhraseOrPartThatStandsTwiceKeepsTheRest() throws Exception {
		Screens.tab(main, 2);
		click(row(screen("Favorites"), "TV Power"));
		click(screen("Favorites"), R.id.cmd_discription_textView_Recognition_layout);
		add("Favorites", "telly");
		// "television" now stands twice among the phrases.
		add("Favorites", "television");
		delete("Favorites", "television");
		delete("Favorites", "telly");
		click(row(screen("Favorites"), "tv power"));
		add("Favorites", "set");
		// "tv" now stands twice among the parts of "tv power".
		add("Favorites", "tv");
		delete("Favorites", "tv");
		delete("Favorites", "set");
		done("Favorites");
		done("Favorites");
		// Both copies of "television" and of "tv" are gone, as are "telly" and "set", leaving the
		// one phrase "power".
		assertEquals("power", entry(0, "TVPOWER").getString(9));
	}

	@Test
	public void phrasesWithTheLettersEditAndADeviceBackKeepTheirText() throws Exception {
		openCommand("Living Room", "Lights", "Lights On");
		click(screen("Rooms"), R.id.cmd_discription_textView_Recognition_layout);
		click(screen("Rooms"), R.id.header_buttonRight);
		answer(main, EditCMDActivity.class, "credit lights");
		click(row(screen("Rooms"), "turn on the lights"));
		click(screen("Rooms"), R.id.header_buttonRight);
		answer(main, EditCMDActivity.class, "edited");
		click(row(screen("Rooms"), "turn"));
		answer(main, EditCMDActivity.class, "switch");
		done();
		click(row(screen("Rooms"), "lights on"));
		main.onBackPressed();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		done();
		// Traced: "credit lights" is added last, "turn on the|lights" gets "edited" and "turn"
		// becomes "switch", and the Back from "lights on" leaves it whole.
		assertEquals("lights on;switch on the|lights edited;credit lights", entry(0, "LIGHTSON").getString(9));
	}

	@Test
	public void favouritesDetailOpensAndSaves() throws Exception {
		Screens.tab(main, 2);
		click(row(screen("Favorites"), "TV Power"));
		assertTrue(top("Favorites") instanceof FavCmdDiscriptionFragment);
		click(screen("Favorites"), R.id.cmd_discription_textView_name_layout);
		answer(main, EditCMDActivity.class, "Telly");
		assertEquals("Telly", heading("Favorites"));
		assertEquals("Telly", entry(0, "TVPOWER").getString(10));
		click(screen("Favorites"), R.id.cmd_discription_textView_Recognition_layout);
		assertTrue(top("Favorites") instanceof FavRecognitionPhrasesFragment);
		click(row(screen("Favorites"), "tv power"));
		assertTrue(top("Favorites") instanceof FavOneRecognitionPhrase);
		click(screen("Favorites"), R.id.header_buttonRight);
		answer(main, EditCMDActivity.class, "now");
		click(row(screen("Favorites"), "tv"));
		answer(main, EditCMDActivity.class, "telly");
		done("Favorites");
		done("Favorites");
		// "tv" became "telly" and "now" was added to that phrase; "television" is untouched.
		assertEquals("telly power now;television", entry(0, "TVPOWER").getString(9));
		assertEquals("telly power now;television",
				((TextView) screen("Favorites").findViewById(R.id.cmd_discription_textView_Recognition)).getText().toString());
		click(screen("Favorites"), R.id.cmd_sync_button);
		StandIns.waitFor(() -> main.isFinishing());
		// After the sync the main activity finishes and the custom name is empty again.
		assertEquals("", entry(0, "TVPOWER").getString(10));
	}

	@Test
	public void aHistoryPhraseSaveLeavesTheRoomsTabsRoom() throws Exception {
		click(row(screen("Rooms"), "Kitchen"));
		click(row(screen("Rooms"), "Kitchen Lights On").findViewById(R.id.sublist_send_btn));
		click(screen("Rooms"), R.id.header_buttonLeft);
		openCommand("Living Room", "Lights", "Lights On");
		Screens.tab(main, 3);
		click(row(screen("History"), "Kitchen Lights On"));
		click(screen("History"), R.id.cmd_discription_textView_Recognition_layout);
		done("History");
		Screens.tab(main, 0);
		assertEquals("Lights On", shown(R.id.cmd_discription_textView_name));
	}

	/** Sends Kitchen Lights On from the Rooms tab and opens it from the History tab. */
	void sendKitchenLightsAndOpenItInHistory() {
		click(row(screen("Rooms"), "Kitchen"));
		click(row(screen("Rooms"), "Kitchen Lights On").findViewById(R.id.sublist_send_btn));
		Screens.tab(main, 3);
		click(row(screen("History"), "Kitchen Lights On"));
	}

	@Test
	public void historyDetailOpensAndSaves() throws Exception {
		sendKitchenLightsAndOpenItInHistory();
		assertTrue(top("History") instanceof HistoryCmdDescriptionFragment);
		click(screen("History"), R.id.cmd_discription_textView_Discription_layout);
		answer(main, EditCMDActivity.class, "Over the sink");
		// A description edited from History is stored at index 11 of the Kitchen room's entry.
		assertEquals("Over the sink", entry(1, "KLIGHTSON").getString(11));
		click(screen("History"), R.id.cmd_discription_textView_Recognition_layout);
		assertTrue(top("History") instanceof HistoryRecognitionPhrasesFragment);
		click(row(screen("History"), "lights on"));
		assertTrue(top("History") instanceof HistoryOneRecognitionPhrase);
		click(screen("History"), R.id.header_buttonRight);
		answer(main, EditCMDActivity.class, "please");
		// The parts of "lights on" become "lamps", "on", "please".
		click(row(screen("History"), "lights"));
		answer(main, EditCMDActivity.class, "lamps");
		done("History");
		click(row(screen("History"), "kitchen lights on"));
		main.onBackPressed();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		done("History");
		// The Back from "kitchen lights on" leaves it as "kitchen|lights on".
		assertEquals("lamps on please;kitchen|lights on", entry(1, "KLIGHTSON").getString(9));
		click(screen("History"), R.id.cmd_sync_button);
		StandIns.waitFor(() -> main.isFinishing());
		// After the sync the description is empty again.
		assertEquals("", entry(1, "KLIGHTSON").getString(11));
	}

	@Test
	public void aHistoryPhraseAddedAfterEveryPhraseIsDeletedIsKept() throws Exception {
		sendKitchenLightsAndOpenItInHistory();
		click(screen("History"), R.id.cmd_discription_textView_Recognition_layout);
		click(screen("History"), R.id.recognition_button_editt);
		click(row(screen("History"), "lights on"));
		click(row(screen("History"), "kitchen lights on"));
		click(screen("History"), R.id.recognition_button_hide);
		StandIns.clickDialog(DialogInterface.BUTTON_POSITIVE);
		add("History", "cooker lights");
		done("History");
		// Both phrases are ticked and deleted together; the phrase added to the empty list is the
		// only one stored.
		assertEquals("cooker lights", entry(1, "KLIGHTSON").getString(9));
	}
}
