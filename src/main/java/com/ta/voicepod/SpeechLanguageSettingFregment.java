/*
 * Lets the user pick recognition and response languages, saves them on Done and reconnects to the
 * site controller. Tapping a row opens LanguageSettingFragment, and onResume refreshes the labels
 * from the names it stored. Done turns both names into codes with setLanguageCode. resetconnection
 * then replaces the shared BaseActivity.mSocketThread, and createSocketThread waits on a
 * background thread before posting back through mHandler to send the login line or show a failure
 * dialog.
 */
package com.ta.voicepod;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ta.voicepod.utils.ServerSocketThread;
import com.ta.voicepod.utils.UtilsVoicePod;
import com.ta.voicepod.utils.VoicePodConstants;

public class SpeechLanguageSettingFregment extends BaseFragment implements
		View.OnClickListener {

	TextView mRecognizeView, mResponseView;

	LinearLayout recognizel_title, response_title;

	private ProgressDialog mProgressDialog;

	SharedPreferences mSharePref;
	public String response_lang;

	SharedPreferences.Editor myEdit;

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			mProgressDialog.setMessage(VoicePodConstants.My_Message);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The preferences and editor are fetched once here. The Done handler, onResume and the
		// socket methods all use this same default preference file, so onCreate must run before
		// them.
		mSharePref = PreferenceManager.getDefaultSharedPreferences(mActivity);
		myEdit = mSharePref.edit();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.setting_language_layout, null);
		setActivityHeader(getActivity(), v);
		initializeUIView(v);
		return v;
	}

	private void setActivityHeader(Activity activity, View v) {
		TextView headerMain = (TextView) v
				.findViewById(R.id.header_textViewHeading);

		headerMain.setText(getString(R.string.speech_language));

		Button buttonRight = (Button) v.findViewById(R.id.header_buttonRight);
		buttonRight.setVisibility(View.VISIBLE);
		buttonRight.setText(getString(R.string.done));
		buttonRight.setTextColor(Color.WHITE);
		buttonRight.setBackgroundResource(R.drawable.orange_btn_selector);
		buttonRight.setPadding(7, 3, 7, 3);

		Button buttonLeft = (Button) v.findViewById(R.id.header_buttonLeft);
		buttonLeft.setVisibility(View.VISIBLE);
		buttonLeft.setText(getString(R.string.cancel));
		buttonLeft.setTextColor(Color.WHITE);
		buttonLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mActivity.popFragments();
			}
		});

		buttonRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Both keys fall back to "DIF", which setLanguageCode maps to the default language
				// string, so when nothing is chosen yet both sides use the default.
				String recognozeKey = mSharePref.getString("recognize_name",
						"DIF");
				String responseKey = mSharePref.getString("response_name",
						"DIF");

				String recognozeValue = setLanguageCode(recognozeKey);
				String responseValue = setLanguageCode(responseKey);

				// Codes are saved only when recognition and response resolve to the same code,
				// ignoring case. "US" with "US" gives "en-US" twice and closes the screen; "US"
				// with "FR" shows the error dialog and the screen stays open.
				if (recognozeValue.equalsIgnoreCase(responseValue)) {
					myEdit.putString("recognize", recognozeValue);
					myEdit.putString("response", responseValue);
					myEdit.commit();
					mActivity.popFragments();
				} else {
					UtilsVoicePod.showMessageDialog(getActivity(),
							getString(R.string.lan_error),
							getString(R.string.lan_error_msg));
				}
				// This runs after either branch, so the socket is rebuilt and a login is sent even
				// when the languages were rejected and nothing was saved.
				resetconnection();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		String recognozeKey = mSharePref.getString("recognize_name", "DIF");
		String responseKey = mSharePref.getString("response_name", "DIF");
		mRecognizeView.setText(UtilsVoicePod.getlanguageValue(getActivity(),
				recognozeKey));
		mResponseView.setText(UtilsVoicePod.getlanguageValue(getActivity(),
				responseKey));
	}

	private void initializeUIView(View v) {
		mRecognizeView = (TextView) v
				.findViewById(R.id.setting_recognize_textvwValue);
		mResponseView = (TextView) v
				.findViewById(R.id.setting_response_textvwValue);

		recognizel_title = (LinearLayout) v.findViewById(R.id.recoz);
		response_title = (LinearLayout) v.findViewById(R.id.res);
		recognizel_title.setOnClickListener(this);
		response_title.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// The tapped row decides the static heading and headingvalue, 1 for recognition and 2 for
		// response. They are static fields, so they must be set before the new fragment is pushed
		// under the "More" tab.
		if (v == recognizel_title) {
			LanguageSettingFragment languageFragment = new LanguageSettingFragment();
			LanguageSettingFragment.heading = getString(R.string.recognition)
					.toString();
			LanguageSettingFragment.headingvalue = 1;
			mActivity.pushFragments("More",
					languageFragment, true, true);
		} else if (v == response_title) {
			LanguageSettingFragment languageFragment = new LanguageSettingFragment();
			LanguageSettingFragment.heading = getString(R.string.response)
					.toString();
			LanguageSettingFragment.headingvalue = 2;
			mActivity.pushFragments("More",
					languageFragment, true, true);
		}
	}

	/**
	 * Maps a stored language name to a locale code, ignoring case. "es" gives "es-ES" and "DIF"
	 * gives the default language resource; any unrecognised name returns an empty string.
	 */
	public String setLanguageCode(String value) {
		String temp = "";
		if (value.equalsIgnoreCase("DIF"))
			temp = getString(R.string.dedault_lang);
		else if (value.equalsIgnoreCase("US"))
			temp = "en-US";
		else if (value.equalsIgnoreCase("ES"))
			temp = "es-ES";
		else if (value.equalsIgnoreCase("FR"))
			temp = "fr-FR";
		else if (value.equalsIgnoreCase("IT"))
			temp = "it-IT";
		return temp;
	}

	// Reset socket connection when the language changes
	public void resetconnection() {
		// The old thread is stopped only when it reports a connection. A thread that never
		// connected is simply replaced by initSiteSocket.
		if (BaseActivity.mSocketThread != null) {
			if (BaseActivity.mSocketThread.isSocketConnected()) {
				BaseActivity.mSocketThread.stopThread();
			}
		}
		initSiteSocket();
		createSocketThread();
	}

	private void initSiteSocket() {
		// Host and port come from preferences, with defaults. The port string goes through
		// Integer.parseInt, so a stored non-numeric port throws NumberFormatException here.
		BaseActivity.mSocketThread = new ServerSocketThread(mActivity,
				mSharePref.getString("site_name_ip", "controller.example"),
				Integer.parseInt(mSharePref
						.getString("site_name_port", "8800")));
	}

	void createSocketThread() {
		new Thread(new Runnable() {
			long i = 0;

			@Override
			public void run() {
				// Counts up to 180,000,000 iterations while the new socket is not connected. This
				// bounds the busy wait, which runs off the main thread, before the result is
				// posted back.
				while (i < 180000000L
						&& !BaseActivity.mSocketThread.isSocketConnected()) {
					++i;
				}

				mHandler.post(new Runnable() {

					@Override
					public void run() {
						// The screen may be gone by the time the socket connects.
						if (getActivity() == null) {
							return;
						}
						// Login is sent once connected; no connection within the spin shows the
						// failure dialog.
						if (BaseActivity.mSocketThread.isSocketConnected()) {
							loginOnSite();
						} else {
							dismissDiolog();
							UtilsVoicePod
									.showLoginMessageDialog(
											mActivity,
											getString(R.string.login_server_fail),
											false);
						}

					}
				});

			}
		}).start();
	}

	void loginOnSite() {

		String license = mSharePref.getString("site_name_license", "YOUR_LICENSE");
		VoicePodConstants.LICENSE = license;
		String password = mSharePref.getString("site_name_password",
				"YOUR_PASSWORD");

		response_lang = mSharePref.getString("response",
				getString(R.string.dedault_lang));

		// License "L1", password "p" and "en-US" give "LOGIN;L1;p;en-US\r\n\r\n": fields separated
		// by semicolons and ended by two CRLF pairs. The language sent is the response code, not
		// the recognition code.
		String logInData = new StringBuilder("LOGIN;").append(license)
				.append(";").append(password).append(";")
				.append(response_lang).append("\r\n\r\n") // terminate by new
															// line
				.toString();
		BaseActivity.mSocketThread.SendDataToNetwork(logInData);
	}

	void dismissDiolog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

}
