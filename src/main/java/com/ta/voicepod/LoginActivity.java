/*
 * Signs a user in through two channels, a socket session with the selected site and a web login
 * call, then downloads menu data for each room before opening the main tab screen. A tap on the
 * header button validates the form, shows a progress dialog and opens the site socket. From there
 * the steps chain in order: createSocketThread, loginOnSite, startdownloadRoomList, startLogin,
 * downloadVoicePodData, loginComplete. Background threads hand their results to the main thread
 * through mHandler, which also refreshes the dialog text from the shared
 * VoicePodConstants.My_Message. Shared preferences carry state between the steps: the socket reply
 * under "room", the room menus under VOICEPOD_DATA, the email and the user id.
 */
package com.ta.voicepod;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ta.voicepod.bean.User;
import com.ta.voicepod.db.VoicePodDBHelper;
import com.ta.voicepod.interacter.ServerInteractorVP;
import com.ta.voicepod.interacter.WebInteractor;
import com.ta.voicepod.ui.HeaderUi;
import com.ta.voicepod.utils.ServerSocketThread;
import com.ta.voicepod.utils.UtilsVoicePod;
import com.ta.voicepod.utils.ValidatorVoicePod;
import com.ta.voicepod.utils.VoicePodConstants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Reference to this activity, used from the anonymous Runnables and listeners below, where a
	 * bare this would point at the inner object.
	 */
	private LoginActivity mActivity;
	private Spinner mServerSwitchSpinner;

	/**
	 * Language code from the "response" preference. It goes into the socket LOGIN line and is sent
	 * as the "language" parameter of every room request.
	 */
	public String response_lang;
	public String recognize_lang;

	private EditText mEditTextEmail;
	private EditText mEditTextPassword;
	private TextView mTextViewSite;

	/**
	 * Captured from the form when the login button is tapped. validateInputFields checks them, and
	 * loginComplete compares txtEmail with prevEmail.
	 */
	public String txtEmail, txtPassword;

	VoicePodDBHelper mVoicePodDBObject;

	private ProgressDialog mProgressDialog;

	SharedPreferences preferences;

	/**
	 * Request code for the site picker, matched in onActivityResult.
	 */
	private static final int SITE_SELECTION = 11;

	// Shows the current progress text from VoicePodConstants.My_Message
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages carry no payload: senders write My_Message first and then send an empty
			// message, so the dialog shows whatever text was written last.
			mProgressDialog.setMessage(VoicePodConstants.My_Message);
		}
	};

	/**
	 * Email saved by the previous login. loginComplete uses it to decide whether the stored
	 * history belongs to another account.
	 */
	private String prevEmail = "";

	/**
	 * Password typed at login, read in startdownloadRoomList and later handed to
	 * ChangePasswdActivity.
	 */
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		response_lang = preferences.getString("response",
				getString(R.string.dedault_lang));

		mVoicePodDBObject = new VoicePodDBHelper(this);
		mVoicePodDBObject.open();
		// Seeds the primary site only when the site table is empty, so a first launch has a site
		// to log into. A null cursor skips seeding.
		Cursor addSiteCursor = mVoicePodDBObject.fetchAddSiteALLRecord();
		if (addSiteCursor != null) {
			if (addSiteCursor.getCount() == 0)
				mVoicePodDBObject.addPrimarySiteData(this);
		}
		mVoicePodDBObject.close();

		setActivity(this);

		mActivity = this;

		HeaderUi.getHeaderUI().setActivityHeader(mActivity, this);

		initUi();

	}

	void initUi() {
		// The header's right button acts as the login button; onClick handles its id.
		Button buttonLogin = (Button) findViewById(R.id.header_buttonRight);
		buttonLogin.setBackgroundResource(R.drawable.gen_orange_long_btn);
		buttonLogin.setTextColor(Color.WHITE);

		mEditTextEmail = (EditText) findViewById(R.id.activity_login_editText_email_Value);
		mEditTextPassword = (EditText) findViewById(R.id.activity_login_editText_password_Value);
		mTextViewSite = (TextView) findViewById(R.id.activity_login_textView_siteValue);
		mServerSwitchSpinner = (Spinner) findViewById(R.id.activity_login_checge_sever_spinner);

		TextView textViewRegister = (TextView) findViewById(R.id.activity_login_textViewRegister);
		TextView textViewForgotPasswd = (TextView) findViewById(R.id.activity_login_textViewForgotPassword);
		textViewRegister.setOnClickListener(this);
		textViewForgotPasswd.setOnClickListener(this);
		mTextViewSite.setOnClickListener(this);

		// Falls back to "Demo" until a site has been picked in SiteListDetailActivity.
		mTextViewSite.setText(preferences.getString("site_name_selected",
				"Demo"));
		mEditTextEmail.setText(preferences.getString("email", ""));
		prevEmail = preferences.getString("email", "");
		// startdownloadRoomList removes this key, so the field is normally empty after any login
		// that reached that step.
		mEditTextPassword.setText(preferences.getString(VoicePodConstants.PASSWORD, ""));

		// Restores the server choice that the listener below saves under "position".
		mServerSwitchSpinner.setSelection(preferences.getInt("position", 0));

		mServerSwitchSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// BASE_URL is a static field shared across the app, so the chosen server
						// applies to every later request until it is changed again.
						if (position == 0)
							VoicePodConstants.BASE_URL = "http://mobile.service.example/mobileservice/service1.svc/";
						else
							VoicePodConstants.BASE_URL = "http://mobile.service.example/mobileservice/service1.svc/";

						SharedPreferences.Editor editPosn = preferences.edit();
						editPosn.putInt("position", position);
						editPosn.commit();
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}

				});

	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		final String title;
		switch (id) {
		case R.id.activity_login_textView_siteValue: {
			final Intent intent = new Intent(getActivity(),
					SiteListDetailActivity.class);
			intent.putExtra("FROM", "login");
			// The result comes back in onActivityResult, which reloads the site name from
			// preferences.
			startActivityForResult(intent, SITE_SELECTION);
		}
			break;

		case R.id.activity_login_textViewRegister: {
			startActivity(new Intent(getActivity(), RegisterNewActivity.class));
			// The login screen is finished here, so pressing back from registration does not
			// return to it.
			finish();
		}
			break;

		case R.id.activity_login_textViewForgotPassword: {
			startActivity(new Intent(getActivity(),
					ForgotPasswordActivity.class));
		}
			break;

		case R.id.header_buttonRight: {

			if (!ValidatorVoicePod.isNetworkAvailable(getActivity())) {
				title = getString(R.string.login_failed);
				UtilsVoicePod.showMessageDialog(getActivity(), title, getActivity().getString(R.string.network_failed_message));
				break;
			}

			txtEmail = mEditTextEmail.getText().toString();
			txtPassword = mEditTextPassword.getText().toString();

			// Only non-empty fields lead on. initSiteSocket must run before createSocketThread,
			// because the thread polls the socket object that it creates.
			if (validateInputFields()) {
				mProgressDialog =UtilsVoicePod.showProgressDiaLog(mActivity, getString(R.string.performing_site_login));
				mProgressDialog.show();
				initSiteSocket();
				createSocketThread();
			}
		}
			break;
		default:
			break;
		}
	}

	private void initSiteSocket() {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(mActivity);
		// Host and port come from preferences, with built-in defaults. A stored port that is not
		// numeric makes Integer.parseInt throw.
		mSocketThread = new ServerSocketThread(mActivity,preferences.getString("site_name_ip", "demo.site.example"),
						Integer.parseInt(preferences.getString(
								"site_name_port", "8800")));
	}

	void createSocketThread() {
		new Thread(new Runnable() {
			long i = 0;

			@Override
			public void run() {
				// Spins without sleeping for up to 180000000 iterations, or until the socket
				// reports it is connected, so how long it waits depends on CPU speed.
				while (!mSocketThread.isSocketConnected()
						&& i < 180000000) {
					i++;
				}
				// The Handler was created on the main thread, so posting here moves the dialog
				// work onto the UI thread.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Checked again because the loop may have stopped on the counter rather
						// than on a connection.
						if (!mSocketThread.isSocketConnected())
						{
							dismissDiolog();

							UtilsVoicePod.showLoginMessageDialog(mActivity, getString(R.string.login_server_fail), false);						}
						else
							loginOnSite();									}
					});
			}
		}).start();
	}

	void loginOnSite() {
		String license = preferences.getString("site_name_license", "YOUR_LICENSE");
		VoicePodConstants.LICENSE = license;
		String password = preferences.getString("site_name_password",
				"YOUR_SITE_PASSWORD");

		// Example: license L1, site password P and language en give "LOGIN;L1;P;en" followed by
		// two CRLF pairs.
		String logInData = "LOGIN;" + license + ";" + password + ";"
				+ response_lang + "\r\n\r\n";
		mSocketThread.SendDataToNetwork(logInData);

		// Download Room

		new Thread(new Runnable() {

			@Override
			public void run() {
				// The thread only schedules the work. startdownloadRoomList runs on the main
				// thread 1000 ms later, which gives the site time to reply.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						startdownloadRoomList();
					}
				}, 1000);
			}
		}).start();
	}

	void startdownloadRoomList() {
		// Reads the reply buffered by the socket thread. If it is not a status-0 reply, the buffer
		// is read once more before the login is treated as failed.
		boolean isLogin = receiveStremResponse(mSocketThread.getResponseData());
		if (!isLogin)
			isLogin = receiveStremResponse(mSocketThread.getResponseData());
		if (!isLogin) {
			dismissDiolog();
			UtilsVoicePod.showLoginMessageDialog(mActivity, getString(R.string.login_server_fail), false);
			return;
		}
		// The reply to this request is read in startLogin's success path, and receiveStremResponse
		// then stores it under "room", replacing the stored login reply.
		String roomlist = "DATA;ROOMLIST\r\n";

		mSocketThread.SendDataToNetwork(roomlist);

		Log.e("login....", "login start");

		String title;

		// Checked again because the socket steps take time and the network may have dropped in
		// between.
		if (!ValidatorVoicePod.isNetworkAvailable(getActivity())) {
			dismissDiolog();
			title = getString(R.string.login_failed);
			UtilsVoicePod.showMessageDialog(getActivity(), title, getActivity().getString(R.string.network_failed_message));
			return;

		}

		VoicePodConstants.My_Message=getString(R.string.performing_user_login);
		mHandler.sendMessage(mHandler.obtainMessage());

		final String email = mEditTextEmail.getText().toString();
		password = mEditTextPassword.getText().toString();
		final String site = mTextViewSite.getText().toString();

		SharedPreferences.Editor edit = preferences.edit();
		edit.putString("email", email);
		// The user's password is not kept on the device.
		edit.remove(VoicePodConstants.PASSWORD);
		edit.commit();

		// Built from the form fields and the license that loginOnSite stored in
		// VoicePodConstants.LICENSE.
		final User user = new User();
		user.setUsername(email);
		user.setPasswd(password);
		user.setSite(site);
		user.setLicense(VoicePodConstants.LICENSE);

		startLogin(user);

	}

	void startLogin(final User user) {
		new Thread(new Runnable() {
			String result;

			@Override
			public void run() {
				WebInteractor service = new WebInteractor();
				result = service.loginUser(getApplicationContext(),
						UtilsVoicePod.getDeviceID(mActivity), user);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (result != null) {
							JSONArray jsArr;
							try {
								// Expected shape: index 1 holds the status, index 2 an array whose
								// first string is passed on, and index 3 the client id. For
								// example [x, 0, ["42"], "c7"] gives status 0, value "42" and
								// clientId "c7".
								jsArr = new JSONArray(result);
								final int status = jsArr.getInt(1);
								final String value = jsArr.getJSONArray(2)
										.getString(0);
								final String clientId = jsArr.getString(3);

								SharedPreferences.Editor ed = PreferenceManager
										.getDefaultSharedPreferences(
												getActivity()).edit();
								// Saved before the status is checked, so a failed status still
								// overwrites the stored id.
								ed.putString("uder_id_pref_key", clientId);
								ed.commit();

								// status 1=login failed
								// status 2= pass reset
								// status 3=email confirmation
								// any other status = success
								if (status == 1) {
									String title = getString(R.string.login_failed);
									UtilsVoicePod.showMessageDialog(getActivity(), title, getString(R.string.server_error) + ":" + " " + value);
									dismissDiolog();

								} else if (status == 2) // password changes
								{
									String title = getString(R.string.reset_pass);
									showMessageDialogChangePasswd(getActivity(), title,	getString(R.string.password_expired), value);
									dismissDiolog();
								} else if (status == 3) // EMAIL CONFIRMATION
														// NEED/////
								{
									String title = getString(R.string.login_failed);
									UtilsVoicePod.showMessageDialog(getActivity(), title, (getString(R.string.server_error) + ":" + " " + getString(R.string.acc_not_confirmed)));
									dismissDiolog();
								} else // SUCESS
								{
									// Waits 500 ms for the room-list reply on the socket. value is
									// then passed on as the user id for the room downloads.
									mHandler.postDelayed(new Runnable() {
										@Override
										public void run() {
											boolean isLoginSuccess = receiveStremResponse(mSocketThread.getResponseData());
											if (isLoginSuccess) {

												VoicePodConstants.My_Message = getString(R.string.requesting_room);
												mHandler.sendMessage(mHandler.obtainMessage());

												downloadVoicePodData(value);
											} else {
												
												String title = getString(R.string.login_failed);
												UtilsVoicePod.showMessageDialog(getActivity(), title,
														getString(R.string.login_server_fail));
												dismissDiolog();
											}
										}
									}, 500);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								dismissDiolog();
							}
						} else {
							String title = getString(R.string.login_failed);
							UtilsVoicePod.showMessageDialog(getActivity(), title,	getString(R.string.login_server_fail));
							dismissDiolog();
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Returns true only when the bytes parse as a JSON array whose element 1 is the int 0, for
	 * example ["x",0,[]]. Such a reply is stored trimmed under "room". Null bytes, bad JSON or any
	 * other status return false, because every exception is caught.
	 */
	boolean receiveStremResponse(byte[] bytes) {

		boolean isLoginSuccess = true;

		try {
			String strResponse = new String(bytes, 0, bytes.length, "UTF-8");
			Log.e("Data Received..", strResponse.trim());

			JSONArray array = new JSONArray(strResponse);
			int status = array.getInt(1);

			if (status == 0) {
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("room", strResponse.trim());
				editor.commit();
			} else {
				isLoginSuccess = false;
			}
		} catch (Exception e) {
			isLoginSuccess = false;
			e.printStackTrace();
		}
		return isLoginSuccess;
	}

	void downloadVoicePodData(final String userID) {
		new Thread(new Runnable() {
			ArrayList<String> resultList;

			@Override
			public void run() {
				// Element 2 of the stored reply holds the rooms. If parsing fails, the array stays
				// empty, no requests are made, and the empty result list leads to the download
				// error below.
				String roomlistString = preferences.getString("room", "");

				JSONArray jsonRoomArray = new JSONArray();

				try {
					JSONArray array = new JSONArray(roomlistString);
					jsonRoomArray = array.getJSONArray(2);
				} catch (Exception e) {
					e.printStackTrace();
				}

				String clid = userID;
				String license = VoicePodConstants.LICENSE;
				String build = "1064";
				String version = "1.0.0";
				String device = UtilsVoicePod.getDeviceID(mActivity);
				String speak = response_lang;
				resultList = new ArrayList<String>();
				for (int i = 0; i < jsonRoomArray.length(); i++) {
					try {
						// Each room entry is read as [mrid, mrn, mgid]. An entry that is not
						// shaped this way is skipped and the loop continues.
						String mrid = jsonRoomArray.getJSONArray(i).getString(0);
						String mrn = jsonRoomArray.getJSONArray(i).getString(1);
						String mgid = jsonRoomArray.getJSONArray(i)
								.getString(2);

						VoicePodConstants.My_Message = getString(R.string.loading_my_msg) + mrn;
						mHandler.sendMessage(mHandler.obtainMessage());

						// Alternating key and value pairs, the form executeHttpGet takes for query
						// parameters.
						String[] roomParm = { "mgid", mgid, "mrid", mrid,
								"mrn", mrn, "clid", clid, "license", license,
								"version", version, "build", build, "device",
								device, "language", speak };
						ServerInteractorVP service = new ServerInteractorVP();

						final String url = VoicePodConstants.BASE_URL
								+ "menudata.txt";

						// One blocking GET to BASE_URL + "menudata.txt" for each room, run on this
						// background thread.
						String resultString = service.executeHttpGet(roomParm,
								url);
						resultList.add(resultString);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						JSONArray masterRoomDatajsonArray = null;
						JSONArray voicePodeDatajsonArray = new JSONArray();
						try {

							for (int i = 0; i < resultList.size(); i++) {
								// Element 0 of each room's reply is collected into one array. A
								// null or unparsable reply throws, and the whole download is
								// reported as failed.
								JSONArray array = new JSONArray(resultList
										.get(i));
								masterRoomDatajsonArray = array
										.getJSONArray(0);
								voicePodeDatajsonArray
										.put(masterRoomDatajsonArray);
								Log.e("Room Response:", resultList.get(i));
							}
							SharedPreferences.Editor ed = PreferenceManager
									.getDefaultSharedPreferences(getActivity())
									.edit();
							// Stored before the size check below, so an empty array is saved even
							// when the login goes on to fail.
							ed.putString(VoicePodConstants.VOICEPOD_DATA,
									voicePodeDatajsonArray.toString());
							ed.commit();

							if (resultList != null && resultList.size() > 0) {
								loginComplete(userID);

							} else {
								dismissDiolog();
								UtilsVoicePod
										.showMessageDialog(
												mActivity,
												getString(R.string.login_failed),
												getString(R.string.login_download_error));
							}
						} catch (Exception e) {
							e.printStackTrace();
							dismissDiolog();
							UtilsVoicePod
									.showMessageDialog(
											mActivity,
											getString(R.string.login_failed),
											getString(R.string.login_download_error));
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Tolerates a dialog that was never created or is already closed, so every failure path can
	 * call it.
	 */
	void dismissDiolog() {
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
	}

	void loginComplete(String userId) {
		final SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(this);
		final SharedPreferences.Editor ed = pref.edit();
		// The comparison ignores case. A different account resets "history_data" to an empty JSON
		// array, "[]".
		if (prevEmail.equalsIgnoreCase(txtEmail)) {
			ed.putString("email", txtEmail);
		} else {
			ed.putString("history_data", new JSONArray().toString());
			ed.putString("email", txtEmail);
		}

		// Overwrites the client id stored in startLogin with the value taken from index 2 of the
		// web reply.
		ed.putString("uder_id_pref_key", userId);
		ed.putString(VoicePodConstants.LOGIN, "Yes");
		ed.commit();
		UtilsVoicePod.saveLastSyncDate(this);

		dismissDiolog();

		final Intent intent = new Intent(this, AppMainTabActivity.class);
		// Opens the first tab. Finishing here removes the login screen from the back stack.
		intent.putExtra("TAB_ID", 0);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads the site name for any result code, including a cancelled pick, and falls back to
		// an empty string.
		if (requestCode == SITE_SELECTION)
			mTextViewSite.setText(preferences.getString("site_name_selected",
					""));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	void showMessageDialogChangePasswd(Context context, String title,
			String message, final String pw) {
		// A null context shows nothing.
		if (context != null) {
			new AlertDialog.Builder(context).setTitle(title)
					.setMessage(message).setIcon(R.drawable.ic_launcher)
					.setCancelable(false)
					.setPositiveButton(context.getResources().getString(R.string.label_ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
							// The extra "pw" carries the password typed on this screen.
							startActivity(new Intent(getActivity(),ChangePasswdActivity.class).putExtra("pw", password));
						}
					}).create().show();
		}
	}

	/*----------------------------------------------------------*/
	/**
	 * This method is used to validate the user input fields
	 * 
	 * @return true if inputs are valid else returns false
	 */
	public boolean validateInputFields() {
		boolean isNonEmpty = false;
		final String title = getString(R.string.login_failed);

		// Email is checked before password, so only one message appears at a time.
		if (!UtilsVoicePod.isFieldNotEmpty(txtEmail)) {
			UtilsVoicePod.showMessageDialog(this, title, getString(R.string.prompt_header) + " " + getString(R.string.error_email));
		} else if (!UtilsVoicePod.isFieldNotEmpty(txtPassword)) {
			UtilsVoicePod.showMessageDialog(this, title, getString(R.string.enter_password));
		} else {
			isNonEmpty = true;
		}

		return isNonEmpty;
	}

	/*-----------------------------------------------------------*/
}
