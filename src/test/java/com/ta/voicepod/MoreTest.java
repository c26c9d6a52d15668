/*
 * Robolectric tests for the More tab (index 4) and the screens it opens: sync, general, language,
 * prompt and hands-free settings, site change, password change, about, help and log out. Most
 * tests log in through StandIns and open More, then tap views by id with click(), which idles the
 * main looper so fragment changes and dialogs take effect before the next check. The server side
 * is reached through StandIns: a web service on webPort (post, register and direct URL reads) and
 * a socket site on sitePort. Replies come from worker threads, hence waitFor and runNextPosted.
 * Results are read from the default SharedPreferences, the saved room JSON via UtilsVoicePod, and
 * the started intents.
 */
package com.ta.voicepod;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ta.voicepod.db.VoicePodDBHelper;
import com.ta.voicepod.utils.UtilsVoicePod;
import com.ta.voicepod.utils.VoicePodConstants;

import androidx.test.platform.app.InstrumentationRegistry;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Semaphore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {

	Application app;
	SharedPreferences prefs;
	/**
	 * Set by openMore; replaced by syncedAndReopened when a sync restarts the main screen, so
	 * later taps reach the new one.
	 */
	AppMainTabActivity main;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
	}

	/** Posts the JSON to the web stand-in (to register an account of the test's own, to check a password). */
	static String post(String name, JSONObject body) throws Exception {
		// Called before webPort is read to build the URL.
		StandIns.start();
		HttpURLConnection post = (HttpURLConnection) new URL("http://127.0.0.1:" + StandIns.webPort
				+ "/service/" + name).openConnection();
		// With output enabled, writing the body makes HttpURLConnection send a POST.
		post.setDoOutput(true);
		post.getOutputStream().write(body.toString().getBytes());
		// Reading the input stream sends the request and returns the reply body; an error status
		// throws an IOException instead.
		return new String(post.getInputStream().readAllBytes());
	}

	static void register(String email, String password) throws Exception {
		// Used by the tests that change server data (sync, site change, password, log out), so
		// each works on an account of its own.
		post("register", new JSONObject().put("EMAIL", email).put("PW", password));
	}

	void openMore(String email, String password) throws Exception {
		main = StandIns.logIn(email, password);
		// Tab 4 is More; idling lets its fragment show before the first tap.
		main.setCurrentTab(4);
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs on the main thread what a worker thread posts next (waiting at most 10 s). */
	static void runNextPosted() throws Exception {
		// Polls up to 200 times at 50 ms, about 10 s, while the main looper has nothing queued; it
		// stops as soon as something is posted. If nothing arrives, it idles anyway without
		// failing.
		for (int i = 0; i < 200 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(50);
		}
		idle();
	}

	void click(int id) {
		main.findViewById(id).performClick();
		idle();
	}

	String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/** Renames Lights On in the first room the way the command detail screen does. */
	void renameLights(String name) throws Exception {
		// Element 3 of the room JSON maps command codes to arrays. In LIGHTSON, index 10 takes the
		// new name and index 14 is set to "Y". The change flag set afterwards leads the sync,
		// site-change and log-out flows below to ask about unsynced commands.
		JSONArray room = UtilsVoicePod.getFavUpdatedList(app, "1");
		room.getJSONObject(3).getJSONArray("LIGHTSON").put(10, name).put(14, "Y");
		UtilsVoicePod.saveVoicePodDataChange(room, app);
		prefs.edit().putBoolean("SpeechSyncCmdChange", true).commit();
	}

	String lights(int index) throws Exception {
		return UtilsVoicePod.getFavUpdatedList(app, "1").getJSONObject(3).getJSONArray("LIGHTSON").getString(index);
	}

	/** Waits for the sync's message, taps OK and opens the main screen it starts. */
	void syncedAndReopened() throws Exception {
		// After OK the main screen finishes and starts a new one; main is rebuilt from that intent
		// and idled.
		StandIns.waitFor(() -> "Your data has been synced.".equals(StandIns.dialogText()));
		StandIns.clickDialog(BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
		main = Robolectric.buildActivity(AppMainTabActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		idle();
	}

	@Test
	public void syncUploadsTheChangesAndDownloadsEveryRoom() throws Exception {
		register("sync@more.example", "pw-sync");
		openMore("sync@more.example", "pw-sync");
		// A known last-sync time, to check that it is shown and later replaced.
		prefs.edit().putString("lastsync", "01/02/2020 10:00 AM").commit();
		renameLights("Reading");
		click(R.id.more_tab_sync_textview);
		assertEquals("Last sync: 01/02/2020 10:00 AM", text(R.id.syncLayout_Lastsync_textview));

		// Download only drops the local rename, so index 10 comes back empty from the server.
		click(R.id.syncLayout_downloadOnly_textview);
		click(R.id.syncLayout_syncButton);
		syncedAndReopened();
		assertEquals("", lights(10));

		renameLights("Reading");
		// The reopened main screen starts on its default tab, so More must be selected again.
		main.setCurrentTab(4);
		idle();
		click(R.id.more_tab_sync_textview);
		click(R.id.syncLayout_syncButton);
		// A full sync uploads the rename. Afterwards the name is kept, flag 14 is back to "N",
		// there are two rooms, and lastsync has moved on.
		syncedAndReopened();
		assertEquals("Reading", lights(10));
		assertEquals("N", lights(14));
		assertEquals(2, new JSONArray(prefs.getString("voicepod", "")).length());
		assertTrue(!prefs.getString("lastsync", "").equals("01/02/2020 10:00 AM"));
	}

	@Test
	public void syncFailuresEndWithAMessageOrQuietlyOnceTheAppIsClosed() throws Exception {
		openMore("user@example.com", "secret");
		click(R.id.more_tab_sync_textview);
		// The site refuses the room list.
		StandIns.refuseTheSite();
		// The site refuses the room list and the sync ends with the site failure message.
		click(R.id.syncLayout_syncButton);
		StandIns.waitFor(() -> "Site command failed.".equals(StandIns.dialogText()));
		StandIns.clickDialog(BUTTON_POSITIVE);

		// The site cannot be reached.
		StandIns.siteOutOfReach();
		click(R.id.syncLayout_syncButton);
		// No waitFor here: the timeout message is already showing once the click's idle returns.
		assertEquals("The connection timed out.", StandIns.dialogText());
		StandIns.clickDialog(BUTTON_POSITIVE);

		// The app is closed while the upload, which the service refuses, is on its way.
		prefs.edit().putString("site_name_port", "" + StandIns.sitePort).putString("uder_id_pref_key", "CL0000")
				.remove("room").commit();
		click(R.id.syncLayout_syncButton);
		StandIns.waitFor(() -> prefs.contains("room"));
		// The main screen is destroyed before the upload reply, and runNextPosted then runs that
		// reply. The test passes if no dialog or exception comes of it.
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
		runNextPosted();
	}

	@Test
	public void generalSwitchesAreKeptOnDoneAndDroppedOnCancel() throws Exception {
		openMore("user@example.com", "secret");
		click(R.id.more_tab_setting_textview);
		click(R.id.generall);
		assertTrue(((ToggleButton) main.findViewById(R.id.generalSetting_speechResponse_toggle)).isChecked());
		click(R.id.generalSetting_speechResponse_toggle);
		click(R.id.generalSetting_integrationCode_toggle);
		// Done saves every switch, including dismiss_response, which was not touched.
		click(R.id.header_buttonRight);
		assertEquals("False", prefs.getString("general_speech_setting", ""));
		assertEquals("True", prefs.getString("integrationcode", ""));
		assertEquals("True", prefs.getString("dismiss_response", ""));

		click(R.id.generall);
		assertTrue(((ToggleButton) main.findViewById(R.id.generalSetting_integrationCode_toggle)).isChecked());
		click(R.id.generalSetting_integrationCode_toggle);
		click(R.id.generalSetting_announcement_toggle);
		// Cancel drops the toggles just made: both keys keep the values saved before, and the
		// screen goes back to Settings.
		click(R.id.header_buttonLeft);
		assertEquals("True", prefs.getString("integrationcode", ""));
		assertEquals("True", prefs.getString("general_announcement_setting", ""));
		assertEquals("Settings", text(R.id.header_textViewHeading));
	}

	@Test
	public void speechLanguagesMustAgreeAndTheSiteIsLoggedInAgain() throws Exception {
		openMore("user@example.com", "secret");
		click(R.id.more_tab_setting_textview);
		click(R.id.languagel);
		click(R.id.recoz);
		assertEquals("Recognition", text(R.id.header_textViewHeading));
		click(R.id.setting_french);
		click(R.id.header_buttonLeft);
		assertEquals("French", text(R.id.setting_recognize_textvwValue));
		// Done is refused while recognition is French and response is not.
		click(R.id.header_buttonRight);
		assertEquals("Recognition and response must use the same language.", StandIns.dialogText());
		StandIns.clickDialog(BUTTON_POSITIVE);

		click(R.id.res);
		click(R.id.setting_french);
		click(R.id.header_buttonLeft);
		click(R.id.header_buttonRight);
		// With both set to French, Done saves both as fr-FR and logs in to the site again; the
		// socket thread holds the site's LOGIN success reply.
		assertEquals("fr-FR", prefs.getString("recognize", ""));
		assertEquals("fr-FR", prefs.getString("response", ""));
		assertEquals("Settings", text(R.id.header_textViewHeading));
		StandIns.waitFor(() -> BaseActivity.mSocketThread.getResponseData() != null);
		assertEquals("[\"LOGIN\", 0, [\"Logged in.\"]]", new String(BaseActivity.mSocketThread.getResponseData()));

		// The app is closed before the site's connection comes.
		click(R.id.languagel);
		main.findViewById(R.id.header_buttonRight).performClick();
		// The main screen is destroyed before the new site connection answers; runNextPosted runs
		// the late result against the destroyed screen.
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
		runNextPosted();
	}

	/** Opens the prompt screen that the main screen started, types the text and taps Done. */
	void prompt(String text) {
		// Builds the prompt screen from the intent that main started, types the text and taps
		// Done; it must finish before main resumes.
		AddPrompOtionActivity add = Robolectric.buildActivity(AddPrompOtionActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		((EditText) add.findViewById(R.id.edit_cmd_Editytex)).setText(text);
		add.findViewById(R.id.header_buttonRight).performClick();
		assertTrue(add.isFinishing());
		backToMain();
	}

	/** The main screen comes back after the prompt screen: its fragments resume. */
	void backToMain() {
		// Pausing and resuming main, as happens when the prompt screen closes, makes its fragment
		// resume and redraw the custom rows.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		idle();
	}

	String spoken() {
		return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
	}

	@Test
	public void promptsAreKeptAndSpokenAndCustomOnesAddedEditedAndDeleted() throws Exception {
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// Each media player created records its shadow, and the tone resource is given a 500 ms
		// duration so the shadow player can prepare and play it.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.ta.voicepod/"
				+ R.raw.sound_ready_tone1), new ShadowMediaPlayer.MediaInfo(500, 0));
		openMore("user@example.com", "secret");
		click(R.id.more_tab_setting_textview);
		click(R.id.setting_prompt_textview);
		click(R.id.prompt_setting_ready_textview);
		assertEquals("Ready", prefs.getString("prompt_setting", ""));
		// Choosing Ready saves it and speaks it through a text-to-speech instance.
		assertEquals("Ready", spoken());
		TextToSpeech ready = ShadowTextToSpeech.getLastTextToSpeechInstance();
		click(R.id.prompt_setting_yes_textview);
		// Picking another prompt shuts down the speech instance used for Ready.
		assertTrue(shadowOf(ready).isShutdown());
		click(R.id.prompt_setting_tone_textview);
		assertEquals("Tone", prefs.getString("prompt_setting", ""));
		// The tone choice plays the tone resource on the first media player created.
		assertEquals(R.raw.sound_ready_tone1, players.get(0).getSourceResId());
		assertTrue(players.get(0).isReallyPlaying());

		for (String text : new String[] { "Hello", "Hi there", "Morning" }) {
			click(R.id.header_buttonRight);
			prompt(text);
		}
		// Editing the second row replaces "Hi there" with "Good day".
		click(R.id.prompt_setting_custom_cmd_2_edit_buttton);
		prompt("Good day");
		assertEquals("Hello|Good day|Morning", rows());
		click(R.id.prompt_setting_custom_cmd_1_edit_buttton);
		AddPrompOtionActivity edit = Robolectric.buildActivity(AddPrompOtionActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		// Deleting the first prompt moves the remaining ones up a row, so Morning ends up in row
		// 2.
		edit.findViewById(R.id.delete_prompt_btn).performClick();
		backToMain();
		assertEquals("Good day|Morning", rows());

		click(R.id.prompt_setting_custom_cmd_2_Layout);
		// Tapping row 2 selects Morning, saves it, speaks it and shows row 2's check mark.
		assertEquals("Morning", prefs.getString("prompt_setting", ""));
		assertEquals("Morning", spoken());
		assertEquals(View.VISIBLE, main.findViewById(R.id.prompt_setting_custom_cmd_2_check_imageview).getVisibility());
	}

	@Test
	public void aPromptOverAHundredCharactersIsRefusedWithItsLimit() throws Exception {
		openMore("user@example.com", "secret");
		click(R.id.more_tab_setting_textview);
		click(R.id.setting_prompt_textview);
		click(R.id.header_buttonRight);
		AddPrompOtionActivity add = Robolectric.buildActivity(AddPrompOtionActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		((EditText) add.findViewById(R.id.edit_cmd_Editytex)).setText("a".repeat(101));
		add.findViewById(R.id.header_buttonRight).performClick();
		assertEquals("A prompt can have at most 100 characters.", StandIns.dialogText());
	}

	/** The texts of the custom prompt rows shown. */
	String rows() {
		StringBuilder shown = new StringBuilder();
		// Only the five fixed custom rows are read; each visible row adds the text of its first
		// child, joined by "|".
		int[] rows = { R.id.prompt_setting_custom_cmd_1_Layout, R.id.prompt_setting_custom_cmd_2_Layout,
				R.id.prompt_setting_custom_cmd_3_Layout, R.id.prompt_setting_custom_cmd_4_Layout,
				R.id.prompt_setting_custom_cmd_5_Layout };
		for (int row : rows) {
			View view = main.findViewById(row);
			if (view.getVisibility() == View.VISIBLE) {
				shown.append(shown.length() > 0 ? "|" : "").append(((TextView) ((ViewGroup) view).getChildAt(0)).getText());
			}
		}
		return shown.toString();
	}

	@Test
	public void theHandsFreeModelAndItsLevelAreKeptAndMarked() throws Exception {
		openMore("user@example.com", "secret");
		click(R.id.more_tab_setting_textview);
		click(R.id.setting_hft_textview);
		// The voicepod model is marked by default.
		assertEquals(View.VISIBLE, main.findViewById(R.id.HF_voicepod_CheckMark).getVisibility());
		click(R.id.HF_voicepod_5);
		// The last tap wins: the other model's level 4 switches the saved model off voicepod and
		// saves level 4, and the check marks follow.
		click(R.id.HF_Blue_Genie_4);
		assertEquals(false, prefs.getBoolean("hft_voicepod_selected", true));
		assertEquals(4, prefs.getInt("lavel", 0));
		assertEquals(View.INVISIBLE, main.findViewById(R.id.HF_voicepod_CheckMark).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.HF_Blue_Genie_CheckMark).getVisibility());
		// The chosen level button gets the "on" background; the rest go back to the plain one.
		assertEquals(R.drawable.gen_orange_short_on_btn,
				shadowOf(main.findViewById(R.id.HF_Blue_Genie_4).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.gen_orange_short_btn,
				shadowOf(main.findViewById(R.id.HF_voicepod_5).getBackground()).getCreatedFromResId());

		// Strict on the voicepod model turns the other model's button off; after it the saved
		// level reads 7.
		click(R.id.HF_voicepod_Strict);
		assertEquals(R.drawable.gen_orange_short_btn,
				shadowOf(main.findViewById(R.id.HF_Blue_Genie_4).getBackground()).getCreatedFromResId());
		click(R.id.header_buttonLeft);
		// Leaving and reopening the screen shows the kept choice: voicepod marked again.
		click(R.id.setting_hft_textview);
		assertEquals(true, prefs.getBoolean("hft_voicepod_selected", false));
		assertEquals(7, prefs.getInt("lavel", 0));
		assertEquals(View.VISIBLE, main.findViewById(R.id.HF_voicepod_CheckMark).getVisibility());
	}

	@Test
	public void changeSiteOffersTheSyncThenLogsInToTheOtherSite() throws Exception {
		register("site@more.example", "pw-site");
		openMore("site@more.example", "pw-site");
		VoicePodDBHelper db = new VoicePodDBHelper(app).open();
		// Adds a site record "Upstairs" that points at the local socket site.
		db.insertAddSiteRecord("Upstairs", "7100", "local-pass", "127.0.0.1", "" + StandIns.sitePort);
		db.close();
		renameLights("Reading");
		click(R.id.more_tab_chnageSitetextview);
		// The unsynced rename makes the change-site action offer a sync first; yes runs the sync
		// and then opens the site list.
		assertEquals("Commands were changed on this device and not synced yet. Sync them first?", StandIns.dialogText());
		StandIns.clickDialog(BUTTON_POSITIVE);
		StandIns.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);

		Intent siteList = shadowOf(main).getNextStartedActivity();
		// The site list is told it was opened from More.
		assertEquals("more", siteList.getStringExtra("FROM"));
		SiteListDetailActivity sites = Robolectric.buildActivity(SiteListDetailActivity.class, siteList).setup().get();
		((LinearLayout) sites.findViewById(R.id.activity_site_list_linearlayout)).getChildAt(2).performClick();
		StandIns.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Upstairs", prefs.getString("site_name_selected", ""));
		// The renamed command still reads Reading, with flag 14 at "N", after the switch.
		assertEquals("Reading", lights(10));
		assertEquals("N", lights(14));
		sites.findViewById(R.id.header_buttonLeft).performClick();
		assertTrue(sites.isFinishing());
		// Back finishes the site list with a result; delivering it to main makes main finish and
		// start a new main screen.
		shadowOf(main).receiveResult(siteList, Activity.RESULT_OK, shadowOf(sites).getResultIntent());
		assertTrue(main.isFinishing());
		assertEquals(AppMainTabActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void changeSiteToASiteThatRefusesTheLoginEndsWithAMessage() throws Exception {
		openMore("user@example.com", "secret");
		VoicePodDBHelper db = new VoicePodDBHelper(app).open();
		// Two sites that must both fail: a wrong password at the local site, and a site that
		// refuses LOGIN but would still send rooms.
		db.insertAddSiteRecord("Wrong", "7100", "wrong-pass", "127.0.0.1", "" + StandIns.sitePort);
		// A site that refuses the login but would still list its rooms.
		db.insertAddSiteRecord("Lax", "7101", "any", "127.0.0.1", "" + StandIns.site(line -> line.startsWith("LOGIN")
				? "[\"LOGIN\",1,[\"No.\"]]" : "[\"ROOMLIST\",0,[[\"1\",\"Hall\",\"10\",\"\",\"F\"]]]"));
		db.close();
		click(R.id.more_tab_chnageSitetextview);
		SiteListDetailActivity sites = Robolectric.buildActivity(SiteListDetailActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		View row = ((LinearLayout) sites.findViewById(R.id.activity_site_list_linearlayout)).getChildAt(2);
		row.performClick();
		StandIns.waitFor(() -> "Site command failed.".equals(StandIns.dialogText()));
		// After the failed login, the row's text view is hidden (GONE).
		assertEquals(View.GONE, row.findViewById(R.id.site_row_TextView).getVisibility());

		StandIns.clickDialog(BUTTON_POSITIVE);
		// Child 3 is the Lax row, which must fail the same way despite its room list.
		View lax = ((LinearLayout) sites.findViewById(R.id.activity_site_list_linearlayout)).getChildAt(3);
		lax.performClick();
		StandIns.waitFor(() -> "Site command failed.".equals(StandIns.dialogText()));
		assertEquals(View.GONE, lax.findViewById(R.id.site_row_TextView).getVisibility());
	}

	void changePassword(String old, String password, String confirm) {
		((EditText) main.findViewById(R.id.changePassword_oldPW_edittext)).setText(old);
		((EditText) main.findViewById(R.id.changePassword_newPW_edittext)).setText(password);
		((EditText) main.findViewById(R.id.changePassword_cnfrm_edittext)).setText(confirm);
		click(R.id.header_buttonRight);
	}

	@Test
	public void changePasswordSendsTheNewOneAndGoesBack() throws Exception {
		register("password@more.example", "old-pass");
		openMore("password@more.example", "old-pass");
		click(R.id.more_tab_chnagePassword_textview);
		changePassword("old-pass", "new-pass", "new-pass");
		StandIns.waitFor(() -> "Your password has been changed.".equals(StandIns.dialogText()));
		StandIns.clickDialog(BUTTON_POSITIVE);
		assertEquals("More", text(R.id.header_textViewHeading));
		// Logging in over the web service with the new password returns status 0 at index 1.
		assertEquals(0, new JSONArray(post("login", new JSONObject().put("EMAIL", "password@more.example")
				.put("PW", "new-pass"))).getInt(1));
	}

	@Test
	public void aPasswordChangeThatEndsAfterARotationShowsNothing() throws Exception {
		openMore("user@example.com", "secret");
		click(R.id.more_tab_chnagePassword_textview);
		Semaphore reply = new Semaphore(0);
		// BASE_URL now points at a web service that holds its CHGPW refusal until the semaphore is
		// released.
		VoicePodConstants.BASE_URL = StandIns.web(reply, "[\"CHGPW\",1,[\"No.\"]]");
		changePassword("secret", "abcd", "abcd");
		// The main screen is recreated while the request waits. After the release, the reply is
		// given a second to arrive and is run, and no dialog appears because the screen that asked
		// is gone.
		StandIns.mainScreen.recreate();
		reply.release();
		Thread.sleep(1000);
		idle();
		assertNull(StandIns.dialogText());
	}

	@Test
	public void changePasswordRefusesBadFieldsAndShowsTheServersMessage() throws Exception {
		openMore("user@example.com", "secret");
		click(R.id.more_tab_chnagePassword_textview);
		// Fields are checked in order on the device: old empty, new empty, new under 4 characters,
		// confirm empty, a mismatch, new equal to old. Only after all of these pass is the request
		// sent.
		changePassword("", "abcd", "abcd");
		assertEquals("Please enter Old Password", StandIns.dialogText());
		changePassword("secret", "", "");
		assertEquals("Please enter New Password", StandIns.dialogText());
		changePassword("secret", "abc", "abc");
		assertEquals("The new password needs at least 4 characters.", StandIns.dialogText());
		changePassword("secret", "abcd", "");
		assertEquals("Please enter Confirm Password", StandIns.dialogText());
		changePassword("secret", "abcd", "abce");
		assertEquals("The passwords do not match.", StandIns.dialogText());
		changePassword("secret", "secret", "secret");
		assertEquals("The new password must differ from the old one.", StandIns.dialogText());
		changePassword("wrong", "abcd", "abcd");
		StandIns.waitFor(() -> "Server error: The old password is not correct.".equals(StandIns.dialogText()));
		// After the server's refusal the Change Password screen stays open.
		assertEquals("Change Password", text(R.id.header_textViewHeading));
	}

	@Test
	public void aboutShowsTheVersionAndHelpOpensTheBrowser() throws Exception {
		openMore("user@example.com", "secret");
		click(R.id.more_tab_about_textview);
		assertEquals("Version 1.0.3", text(R.id.versionname));
		click(R.id.header_buttonLeft);
		click(R.id.more_tab_help_textview);
		Intent help = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, help.getAction());
		// Help starts a view intent for the help page.
		assertTrue(help.getData().toString().endsWith("default.aspx?pageid=Welcome"));
	}

	@Test
	public void logOutOffersTheSyncAndOpensTheLoginScreen() throws Exception {
		register("logout@more.example", "pw-out");
		openMore("logout@more.example", "pw-out");
		renameLights("Reading");
		click(R.id.more_tab_logout_textview);
		assertEquals("Are you sure you want to log out?", StandIns.dialogText());
		StandIns.clickDialog(BUTTON_POSITIVE);
		// Confirming the log out still offers the sync of the unsynced rename; yes syncs, then
		// main finishes and starts the login screen.
		StandIns.waitFor(() -> "Commands were changed on this device and not synced yet. Sync them first?".equals(StandIns.dialogText()));
		StandIns.clickDialog(BUTTON_POSITIVE);
		StandIns.waitFor(() -> main.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals("No", prefs.getString("login", ""));
		// The menu data for room 1 of this account on the web service now holds Reading, so the
		// sync uploaded the rename.
		assertTrue(new String(new URL("http://127.0.0.1:" + StandIns.webPort + "/service/menudata.txt?mrid=1&clid="
				+ prefs.getString("uder_id_pref_key", "")).openStream().readAllBytes()).contains("Reading"));

		// A fresh splash goes straight to login, since "login" is now "No".
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		StandIns.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aChangedDeviceLanguageResetsTheSpeechLanguagesAndLogsInAgain() throws Exception {
		register("lang@more.example", "pw-lang");
		StandIns.logIn("lang@more.example", "pw-lang");
		try {
			prefs.edit().putString("recognize_name", "FR").putString("response_name", "FR")
					.putString("recognize", "fr-FR").putString("response", "fr-FR").commit();
			// Resetting the static flag lets the wait below see only the change made by this
			// splash.
			BaseActivity.isLanguageChange = false;
			Locale.setDefault(Locale.ITALY);
			Robolectric.setupActivity(SplashActivity.class);
			// Under an Italian device locale the splash resets the response language to "DIF" and
			// en-US and logs in to the site again.
			assertEquals("DIF", prefs.getString("response_name", ""));
			assertEquals("en-US", prefs.getString("response", ""));
			StandIns.waitFor(() -> BaseActivity.isLanguageChange && BaseActivity.mSocketThread.getResponseData() != null);
			assertEquals("[\"LOGIN\", 0, [\"Logged in.\"]]", new String(BaseActivity.mSocketThread.getResponseData()));

			prefs.edit().putString("recognize_name", "FR").putString("recognize", "fr-FR").commit();
			Locale.setDefault(Locale.GERMANY);
			main = Robolectric.buildActivity(AppMainTabActivity.class).setup().get();
			// Under a German locale a new main screen resets recognition to "DIF", saves "de" as
			// device_lang and ends with the sync message and a restart.
			assertEquals("DIF", prefs.getString("recognize_name", ""));
			assertEquals("de", prefs.getString("device_lang", ""));
			syncedAndReopened();
		} finally {
			// The default locale is JVM-wide, so it is set back to US for the tests that follow.
			Locale.setDefault(Locale.US);
		}
	}
}
