package com.ta.voicepod;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ta.voicepod.db.VoicePodDBHelper;
import com.ta.voicepod.utils.VoicePodConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Brings up stubs/standins.py once and points the app at it: a site "Local" on this machine at
 * the site stand-in's port, and VoicePodConstants.BASE_URL at the web stand-in.
 */
public class StandIns {

	static int sitePort, webPort;

	static synchronized void start() throws Exception {
		if (sitePort == 0) {
			final Process process = new ProcessBuilder("python3",
					new File("stubs/standins.py").getAbsolutePath(), "0", "0").start();
			Runtime.getRuntime().addShutdownHook(new Thread() {
				public void run() {
					process.destroy();
				}
			});
			String[] ports = new BufferedReader(new InputStreamReader(process.getInputStream()))
					.readLine().split(" ");
			sitePort = Integer.parseInt(ports[1]);
			webPort = Integer.parseInt(ports[3]);
			// The app gives a connection a loop count, not a time: load the socket classes first.
			new java.net.Socket("127.0.0.1", sitePort).close();
		}
	}

	/** Adds the local site (after the Demo site the app seeds) and selects it. */
	static void useLocalSite(Context context) throws Exception {
		start();
		VoicePodConstants.BASE_URL = "http://127.0.0.1:" + webPort + "/service/";
		VoicePodDBHelper db = new VoicePodDBHelper(context).open();
		Cursor sites = db.fetchAddSiteALLRecord();
		int count = sites.getCount();
		sites.close();
		if (count == 0) {
			db.addPrimarySiteData(context);
		}
		db.insertInToCategoryTable("Local", "7100", "local-pass", "127.0.0.1", "" + sitePort);
		db.close();
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("site_name", 1)
				.putString("site_name_selected", "Local").putString("site_name_license", "7100")
				.putString("site_name_password", "local-pass").putString("site_name_ip", "127.0.0.1")
				.putString("site_name_port", "" + sitePort).commit();
	}

	/**
	 * Logs in as the user through the login screen against the stand-ins and opens the main
	 * screen the login starts, on its Rooms tab.
	 */
	static AppMainTabActivity logIn(String email, String password) throws Exception {
		useLocalSite(RuntimeEnvironment.getApplication());
		final LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.activity_login_editText_email_Value)).setText(email);
		((EditText) login.findViewById(R.id.activity_login_editText_password_Value)).setText(password);
		login.findViewById(R.id.header_buttonRight).performClick();
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		AppMainTabActivity main = Robolectric.buildActivity(AppMainTabActivity.class,
				shadowOf(login).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** Runs the main looper alongside real time until the condition holds (at most 20 s). */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 400 && !condition.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		if (!condition.call()) {
			throw new AssertionError("timed out");
		}
	}

	/** The message of the newest dialog shown, or null. */
	static String dialogText() {
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing()) {
			return null;
		}
		View message = dialog.findViewById(android.R.id.message);
		return message instanceof TextView ? ((TextView) message).getText().toString() : null;
	}

	static void clickDialog(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
