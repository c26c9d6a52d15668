/*
 * Exercises the Speech tab against the services StandIns starts. setUp logs in, switches to tab 1,
 * reports the speech engine ready and drains the start-for-result intents already queued. An
 * exchange goes through say(), which taps the start button and answers the recognizer with a list
 * of alternatives, and expect(), which polls until the transcript's last row pairs the phrase with
 * the reply. A question the app asks back is answered with answer() alone, because the app starts
 * the recognizer again itself. spoken() reads the last text given to the engine, and history_data
 * records the commands sent.
 */
package com.ta.voicepod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ta.voicepod.utils.UtilsVoicePod;
import com.ta.voicepod.utils.VoicePodConstants;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Semaphore;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class SpeechTabTest {

	AppMainTabActivity main;
	/**
	 * The app's default preferences; options such as recognize and general_speech_setting are set
	 * here, and stored state such as activeroom is read back.
	 */
	SharedPreferences prefs;

	/** Logs in and opens the Speech tab; its TTS engine then reports ready, as the host's does. */
	@Before
	public void setUp() throws Exception {
		main = StandIns.logIn("user@example.com", "secret");
		prefs = PreferenceManager.getDefaultSharedPreferences(main);
		main.setCurrentTab(1); // Robolectric's TabHost draws no tabs to tap
		shadowOf(Looper.getMainLooper()).idle();
		// The init listener the tab gave the newest engine is called with SUCCESS, so the tab
		// treats the engine as ready.
		shadowOf(tts()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		// Each get removes one queued start, so answer() later sees only a recognizer started
		// during the test.
		while (shadowOf(main).getNextStartedActivityForResult() != null) {
			// the start of this screen by the login
		}
	}

	TextToSpeech tts() {
		return ShadowTextToSpeech.getLastTextToSpeechInstance();
	}

	String spoken() {
		return shadowOf(tts()).getLastSpokenText();
	}

	/** Waits for the recognizer the app starts and answers it with what the user said. */
	Intent answer(String... alternatives) throws Exception {
		// The app may start the recognizer only after a request returns, so this polls for up to
		// 20 s. peek leaves the intent queued for the get that follows.
		StandIns.waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
		Intent recognizer = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognizer.getAction());
		// The alternatives go back in order as EXTRA_RESULTS. For example, say("light song",
		// "lights on") gives a row that reads "lights on", the alternative the service matched.
		shadowOf(main).receiveResult(recognizer, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
				RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList(alternatives))));
		// Returned so a test can check the recognizer's extras, such as EXTRA_LANGUAGE.
		return recognizer;
	}

	Intent say(String... alternatives) throws Exception {
		main.findViewById(R.id.speech_tab_button_speech_start).performClick();
		return answer(alternatives);
	}

	/** Waits until the transcript's last row reads "phrase | reply". */
	void expect(String row) throws Exception {
		StandIns.waitFor(() -> {
			LinearLayout rows = (LinearLayout) main.findViewById(R.id.speech_Linerlayout);
			// Without this, getChildAt(-1) would give null and findViewById would throw.
			if (rows.getChildCount() == 0) {
				return false;
			}
			View last = rows.getChildAt(rows.getChildCount() - 1);
			// Replies can begin with a space, as " Lights On done." does, so the expected rows
			// keep two spaces after the bar.
			return row.equals(((TextView) last.findViewById(R.id.speechTextView)).getText() + " | "
					+ ((TextView) last.findViewById(R.id.server_response_TextView)).getText());
		});
	}

	/** Waits for a list dialog other than the one given. */
	ShadowAlertDialog listAfter(AlertDialog previous) throws Exception {
		// Keeps waiting while the newest dialog is still the previous one or a ProgressDialog
		// shown during the request. With null, it waits for the first dialog of any other kind.
		StandIns.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != previous
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void talkSendsTheMatchAndSpeaksTheReply() throws Exception {
		// recognize holds the language tag the app passes to the recognizer as EXTRA_LANGUAGE.
		prefs.edit().putString("recognize", "fr-FR").commit();
		Intent recognizer = say("light song", "lights on");
		assertEquals("fr-FR", recognizer.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
		expect("lights on |  Lights On done.");
		assertEquals(" Lights On done.", spoken());
		// One entry per command sent, with the room id as RID and the command as CMD.
		assertEquals("[{\"RID\":\"1\",\"CMD\":\"LIGHTSON\"}]", prefs.getString("history_data", ""));

		// With general_speech_setting set to "False", the reply still reaches the transcript but
		// is not spoken, so spoken() keeps the earlier reply.
		prefs.edit().putString("general_speech_setting", "False").commit();
		say("television");
		expect("television |  TV Power done.");
		assertEquals(" Lights On done.", spoken());
	}

	@Test
	public void theChosenOrSpokenRoomIsUsed() throws Exception {
		Button room = (Button) main.findViewById(R.id.speech_tab_selectRoom_btn);
		assertEquals("Living Room", room.getText().toString());
		room.performClick();
		ShadowAlertDialog rooms = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("[Living Room, Kitchen]", Arrays.toString(rooms.getItems()));
		// Choosing item 1 stores room id "2" as activeroom, and the next reply names Kitchen.
		rooms.clickOnItem(1);
		assertEquals("Kitchen", room.getText().toString());
		assertEquals("2", prefs.getString("activeroom", ""));
		say("lights on");
		expect("lights on |  Kitchen Lights On done.");

		// A spoken room name switches the room. The reply repeats the phrase and is spoken, and
		// the button and activeroom return to Living Room, id 1.
		say("living room");
		expect("living room | living room The active room is now Living Room");
		assertEquals("living room The active room is now Living Room", spoken());
		assertEquals("Living Room", room.getText().toString());
		assertEquals("1", prefs.getString("activeroom", ""));
	}

	@Test
	public void theRoomCommandWithNoRoomAsksForTheRoom() throws Exception {
		// A service that matches any phrase to the room command alone.
		String service = VoicePodConstants.BASE_URL;
		// BASE_URL is static, so it is swapped for a service with unlimited permits while "change
		// room" is sent, and restored in finally for the other tests.
		VoicePodConstants.BASE_URL = StandIns.web(new Semaphore(Integer.MAX_VALUE),
				"[\"SCORETEXT\", 0, [\"change room\", 0, \"\", [\"ACTIVEROOM\"]]]");
		try {
			say("change room");
			expect("change room | Say the name of a room.");
		} finally {
			VoicePodConstants.BASE_URL = service;
		}
		// The room question restarts the recognizer, so the room is given through answer() alone.
		answer("kitchen");
		expect("kitchen | kitchen The active room is now Kitchen");
	}

	@Test
	public void severalMatchesAreListedToChooseOrCancel() throws Exception {
		// "lights" matches three commands, so the app lists them with Cancel last and speaks their
		// names, one per line.
		say("lights");
		ShadowAlertDialog list = listAfter(null);
		assertEquals("[Lights On, Lights Off, Dim Lights, Cancel]", Arrays.toString(list.getItems()));
		assertEquals("Lights On \nLights Off \nDim Lights", spoken());
		list.clickOnItem(0);
		expect("Lights On |  Lights On done.");

		say("lights");
		// Passing the current dialog makes listAfter wait for the new list and not reuse the first
		// one. Item 3 is Cancel.
		listAfter(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		expect("Cancel | Canceling.");
		assertEquals("Canceling.", spoken());
	}

	@Test
	public void commandsThatNeedMoreAskAndListenAgain() throws Exception {
		// A command that needs confirmation replies with a question and listens again without
		// another tap.
		say("fan off");
		expect("fan off | Fan Off, are you sure?");
		assertEquals("Fan Off, are you sure?", spoken());
		answer("yes");
		expect("yes |  Fan Off set to yes.");

		say("alarm off");
		expect("alarm off | What is the PIN?");
		answer("1234");
		expect("1234 |  Alarm Off set to 1234.");

		main.findViewById(R.id.speech_tab_selectRoom_btn).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		say("set the temperature");
		expect("set the temperature | What temperature?");
		// Only the number is kept from the answer: the row shows "22", and the reply adds the unit
		// for the Kitchen chosen above.
		answer("make it 22 degrees");
		expect("22 |  Kitchen Temperature set to 22 C.");
	}

	@Test
	public void noMatchAndRefusedAnswersSendNothing() throws Exception {
		say("hello there");
		expect("hello there | Sorry, I did not understand that.");
		assertEquals("Sorry, I did not understand that.", spoken());

		say("fan off");
		expect("fan off | Fan Off, are you sure?");
		answer("no");
		expect("no | Canceling.");

		say("alarm off");
		expect("alarm off | What is the PIN?");
		// A wrong PIN cancels. Since every command here was refused or unmatched, history_data
		// stays an empty array.
		answer("it is 1111");
		expect("it is 1111 | The PIN is not correct. Canceling.");
		assertEquals("The PIN is not correct. Canceling.", spoken());
		assertEquals("[]", prefs.getString("history_data", ""));
	}

	@Test
	public void followUpsListenWithSpeechResponsesOff() throws Exception {
		// With spoken replies off, the question still starts the recognizer, so answer() finds it.
		prefs.edit().putString("general_speech_setting", "False").commit();
		say("alarm off");
		expect("alarm off | What is the PIN?");
		answer("1234");
		expect("1234 |  Alarm Off set to 1234.");
	}

	@Test
	public void aListedChoiceAsksAndIsRecordedOnce() throws Exception {
		say("lights");
		listAfter(null).clickOnItem(1);
		expect("Lights Off | Lights Off, are you sure?");
		answer("yes");
		expect("yes |  Lights Off set to yes.");
		// Choosing from the list and then confirming still leaves a single LIGHTSOFF entry.
		assertEquals("[{\"RID\":\"1\",\"CMD\":\"LIGHTSOFF\"}]", prefs.getString("history_data", ""));

		// A listed command with no speech text asks with its name.
		JSONArray room = UtilsVoicePod.getFavUpdatedList(main, "1");
		// Clears position 7 of the DIM entry in room 1's command data and saves it. The list
		// choice then asks with the name "Dim Lights" as its reply.
		room.getJSONObject(3).getJSONArray("DIM").put(7, "");
		UtilsVoicePod.saveVoicePodDataChange(room, main);
		say("lights");
		listAfter(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		expect("Dim Lights | Dim Lights");
	}

	@Test
	public void syncAfterTheChangedCommandsWarningAndBySpeech() throws Exception {
		// The warning shows when the tab comes back; the sync it starts reports in a dialog.
		prefs.edit().putBoolean("SpeechSyncCmdChange", true).commit();
		// Leaving for tab 0 and coming back makes the tab check SpeechSyncCmdChange again.
		main.setCurrentTab(0);
		shadowOf(Looper.getMainLooper()).idle();
		main.setCurrentTab(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Commands were changed on this device. Sync them now?", StandIns.dialogText());
		StandIns.clickDialog(DialogInterface.BUTTON_POSITIVE);
		StandIns.waitFor(() -> "Your data has been synced.".equals(StandIns.dialogText()));
		// The default of true makes the assertion prove that false was written, and not just that
		// the flag is missing.
		assertFalse(prefs.getBoolean("SpeechSyncCmdChange", true));

		// A spoken "sync" also syncs, and reports in the transcript and aloud.
		say("sync");
		expect("sync | Your data is synced.");
		assertEquals("Your data is synced.", spoken());

		// With the site out of reach, the sync ends with a message.
		StandIns.siteOutOfReach();
		say("sync");
		// The failure shows as a dialog and is polled for, since the connection attempt takes real
		// time.
		StandIns.waitFor(() -> "The connection timed out.".equals(StandIns.dialogText()));
	}

	@Test
	public void handsFreeTalksOnTheHeadsetButton() throws Exception {
		View handsFree = main.findViewById(R.id.speech_tab_selct_handsfree);
		handsFree.performClick();
		assertTrue(prefs.getBoolean("ishft", false));
		// Registered, the receiver gets the headset button from the system as the media session's.
		ComponentName receiver = new ComponentName(main, MediaButtonIntentReceiver.class);
		// With FLAG_NO_CREATE, getBroadcast returns null unless a matching PendingIntent already
		// exists, so a non-null result shows the app registered one for the receiver.
		assertNotNull(PendingIntent.getBroadcast(main, 0, new Intent(Intent.ACTION_MEDIA_BUTTON)
				.setComponent(receiver), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE));
		// A headset-hook key down goes straight to the receiver. The app answers by starting the
		// recognizer, which is then answered as usual.
		main.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setComponent(receiver).putExtra(
				Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK)));
		answer("lights on");
		expect("lights on |  Lights On done.");

		handsFree.performClick();
		// Tapping again turns hands-free off. The default of true proves that false was stored.
		assertFalse(prefs.getBoolean("ishft", true));
	}

	@Test
	public void launchListeningOpensTheSpeechTabAndListens() throws Exception {
		try {
			SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
					new Intent().putExtra("com.ta.voicepod.StartVoice", true)).setup().get();
			// The main screen is built from the intent the splash started, with the listening
			// extra passed through.
			AppMainTabActivity launched = Robolectric.buildActivity(AppMainTabActivity.class,
					shadowOf(splash).getNextStartedActivity()).setup().get();
			// Advances the main looper by 100 ms so that work posted during launch runs before the
			// checks.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			assertEquals("Speech", AppMainTabActivity.mCurrentTab);
			assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH,
					shadowOf(launched).getNextStartedActivityForResult().intent.getAction());
		} finally {
			// launchInListeningMode is a static flag, reset here so it does not carry into later
			// tests.
			SplashActivity.launchInListeningMode = false;
		}
	}
}
