/*
 * Startup screen that checks the device language, reconnects the site socket if that language
 * changed, and routes to the main tabs or the login screen. onCreate records a listening-mode flag
 * from the intent, calls checkdefultLanguageChanged, then reads the login flag. "Yes" opens
 * AppMainTabActivity at once; any other value opens LoginActivity after 1.5 seconds. A language
 * change resets the stored choices and rebuilds BaseActivity.mSocketThread. Once connected, it
 * sends the login line and sets BaseActivity.isLanguageChange.
 */
package com.ta.voicepod;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ta.voicepod.utils.ServerSocketThread;
import com.ta.voicepod.utils.UtilsVoicePod;
import com.ta.voicepod.utils.VoicePodConstants;

import java.util.Locale;

public class SplashActivity extends Activity {

	Handler mHandler;

	Handler spleshHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
		}
	};

	public SharedPreferences pref;
	public SharedPreferences.Editor myEdit;
	/**
	 * This field is static, so the value from the last launch intent stays visible to other
	 * classes. It is overwritten only when the intent carries extras.
	 */
	public static Boolean launchInListeningMode = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		pref = PreferenceManager.getDefaultSharedPreferences(this);
		myEdit = pref.edit();
		Intent intent = getIntent();

		Bundle extras = intent.getExtras();

		if (extras != null) {
			launchInListeningMode = extras.getBoolean(
					"com.ta.voicepod.StartVoice", false);
		}

		// ------- Detect the user locale
		// changes-----------------------------------------------

		String language = Locale.getDefault().getLanguage();
		checkdefultLanguageChanged(language);
		Log.i("VIP", " lanuage :: " + language.toString());
		// ----login pref is used to login or init from login activity
		// pref//key values: Yes or No
		final String loginFlag = pref.getString(VoicePodConstants.LOGIN, "No");

		// NEW_TASK together with CLEAR_TASK drops any existing activities in the task, so the tab
		// screen becomes its root.
		if (!loginFlag.equals("") && loginFlag.equals("Yes")) {
			Intent in = new Intent(SplashActivity.this, AppMainTabActivity.class);
			in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(in);
			finish();
		} else {

			mHandler = new Handler();
			// The posted runnable runs on the main thread because mHandler was created in
			// onCreate. The extra thread only schedules it for 1500 ms later.
			new Thread(new Runnable() {

				@Override
				public void run() {
					mHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							startActivity(new Intent(SplashActivity.this,
									LoginActivity.class));
							finish();

						}
					}, 1500);
				}
			}).start();
		}
	}

	// ------- Detect the user locale changes---------------------------------------------

	public void checkdefultLanguageChanged(String lan) {
		String storedLang = pref.getString("device_lang",
				getString(R.string.dedault_lang));

		// This is a plain substring test. Stored "en-US" with device "en" counts as unchanged.
		// Device "fr" resets both codes to the default and both names to "DIF", then reconnects.
		if (storedLang.contains(lan)) {
			myEdit.putString("device_lang", lan);
			myEdit.commit();
		} else {
			myEdit.putString("device_lang", lan);
			myEdit.putString("recognize", getString(R.string.dedault_lang));
			myEdit.putString("response", getString(R.string.dedault_lang));
			myEdit.putString("recognize_name", "DIF");
			myEdit.putString("response_name", "DIF");
			myEdit.commit();
			resetconnection();
		}
	}

	public void resetconnection() {
		if (BaseActivity.mSocketThread != null) {
			if (BaseActivity.mSocketThread.isSocketConnected()) {
				BaseActivity.mSocketThread.stopThread();
			}
		}
		initSiteSocket();
		createSocketThread();
	}

	private void initSiteSocket() {

		BaseActivity.mSocketThread = new ServerSocketThread(
				getApplicationContext(), pref.getString("site_name_ip",
						"controller.example"), Integer.parseInt(pref
						.getString("site_name_port", "8800")));
	}

	void createSocketThread() {
		new Thread(new Runnable() {
			long i = 0;

			@Override
			public void run() {
				// Uses the same bounded count of 180,000,000 as the fragment version, run off the
				// main thread before the result is posted.
				while (i < 180000000L
						&& !BaseActivity.mSocketThread.isSocketConnected()) {
					++i;
				}

				spleshHandler.post(new Runnable() {

					@Override
					public void run() {
						// Login is sent once connected. The failure is shown only while this
						// screen is still up, as it finishes on its own.
						if (BaseActivity.mSocketThread.isSocketConnected()) {

							loginOnSite();
						} else if (!isFinishing()) {
							UtilsVoicePod
									.showLoginMessageDialog(
											SplashActivity.this,
											getString(R.string.login_server_fail),
											false);

						}

					}
				});

			}
		}).start();
	}

	void loginOnSite() {

		String license = pref.getString("site_name_license", "YOUR_LICENSE");
		VoicePodConstants.LICENSE = license;
		String password = pref.getString("site_name_password", "YOUR_PASSWORD");
		String response_lang = pref.getString("response", getString(R.string.dedault_lang));
		String logInData = new StringBuilder("LOGIN;").append(license)
				.append(";").append(password).append(";")
				.append(response_lang).append("\r\n\r\n") // terminate by new
															// line
				.toString();
		BaseActivity.mSocketThread.SendDataToNetwork(logInData);
		// Set right after the login line is sent, so other screens can see that a reconnect caused
		// by a language change happened.
		BaseActivity.isLanguageChange = true;
	}
}
