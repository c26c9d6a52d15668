/*
 * Sends account, command-scoring and menu-data requests to the VoicePod server and syncs per-room
 * menu data into default shared preferences. Each request method builds a JSONObject, posts it
 * through ServerInteractorVP.sendJsonRequest to VoicePodConstants.BASE_URL plus an endpoint, and
 * returns the raw response after logging it through printResult. Every request builder except
 * rqustForCMD adds a LANG value read from the "response" preference, falling back to the
 * dedault_lang string resource. Room sync runs downLoadData on a new thread, which issues one GET
 * per room from the stored "room" preference, then posts back to the given Handler so parsing,
 * saving under VOICEPOD_DATA, dismissing the progress dialog and showing results all happen on
 * that handler's thread.
 */
package com.ta.voicepod.interacter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ta.voicepod.AppMainTabActivity;
import com.ta.voicepod.R;
import com.ta.voicepod.SpeechTabFragment;
import com.ta.voicepod.bean.RegisterUser;
import com.ta.voicepod.bean.User;
import com.ta.voicepod.utils.UtilsVoicePod;
import com.ta.voicepod.utils.VoicePodConstants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields; each call works only from its arguments, default shared preferences and
 * constants in VoicePodConstants, though downLoadData also writes the static My_Message.
 */
public class WebInteractor {

	/**
	 * Sends DEVICE, EMAIL (taken from the user's username), LICENSE, PW and LANG to the "login"
	 * endpoint and returns the response string unchanged.
	 */
	public String loginUser(Context mContext, String devidid, User user) {

		SharedPreferences prefObj = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		String response_lang = prefObj.getString("response",
				mContext.getString(R.string.dedault_lang));


		JSONObject json = new JSONObject();
		try {

			json.put("DEVICE", devidid);
			json.put("EMAIL", user.getUsername());
			json.put("LICENSE", user.getLicense());
			json.put("PW", user.getPasswd());
			json.put("LANG", response_lang);

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String loginString = ServerInteractorVP.sendJsonRequest(mContext,
				json.toString(),
				VoicePodConstants.BASE_URL + "login");
		return printResult(loginString);
	}

	/**
	 * this function will call for forgot password
	 * 
	 * @param mContext
	 * @param user
	 * @return
	 */
	public String forgotPass(Context mContext, String user) {
		// The user argument is the email address itself and is sent as EMAIL together with the
		// response language.
		JSONObject json = new JSONObject();
		SharedPreferences prefObj = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		String response_lang = prefObj.getString("response",
				mContext.getString(R.string.dedault_lang));
		try {
			json.put("EMAIL", user);
			json.put("LANG", response_lang);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String resultString = ServerInteractorVP.sendJsonRequest(mContext,
				json.toString(), VoicePodConstants.BASE_URL
						+ VoicePodConstants.FORGOT_PASSWORD_URL);
		return printResult(resultString);
	}

	/**
	 * this function will call for register user
	 * 
	 * @param mContext
	 * @param user
	 * @return
	 */
	public String registerUser(Context mContext, RegisterUser user) {

		SharedPreferences prefObj = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		String response_lang = prefObj.getString("response",
				mContext.getString(R.string.dedault_lang));

		JSONObject json = new JSONObject();
		try {
			// Each RegisterUser getter maps to the short key the server reads, for example getZip
			// to POSTAL, getState to ST and getPh_Type to PHTYPE.
			json.put("ADD1", user.getAddress1());
			json.put("ADD2", user.getAddress2());
			json.put("COMPANY", user.getCompany());
			json.put("CITY", user.getCity());
			json.put("COUNTRY", user.getCountry());
			json.put("EMAIL", user.getEmail());
			json.put("FIRST", user.getFirstName());
			json.put("LAST", user.getLastName());
			json.put("PHONE", user.getPhone());
			json.put("PHTYPE", user.getPh_Type());
			json.put("POSTAL", user.getZip());
			json.put("PW", user.getPassword());
			json.put("ST", user.getState());
			json.put("LANG", response_lang);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String resultString = ServerInteractorVP.sendJsonRequest(mContext,
				json.toString(), VoicePodConstants.BASE_URL
						+ VoicePodConstants.REGISTER_URL);
		return printResult(resultString);
	}

	private String printResult(String resutstr) {
		// String.valueOf makes a null response log as "null" instead of throwing, and the same
		// value, null included, is returned to the caller.
		Log.e("result:", String.valueOf(resutstr));
		return resutstr;
	}

	/**
	 * This function will call changepassword
	 * 
	 * @param mContext
	 * @param user
	 * @param oldpass
	 * @param newPassword
	 * @return
	 */
	public String changePasswd(Context mContext, String user, String oldpass,
			String newPassword) {
		SharedPreferences prefObj = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		String response_lang = prefObj.getString("response",
				mContext.getString(R.string.dedault_lang));

		JSONObject json = new JSONObject();
		try {
			// Here the user argument is sent as CLID, not as EMAIL as in the login and
			// forgot-password requests.
			json.put("CLID", user);
			json.put("NEW", newPassword);
			json.put("OLD", oldpass);
			json.put("LANG", response_lang);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		String resultString = ServerInteractorVP.sendJsonRequest(mContext,
				json.toString(),
				VoicePodConstants.BASE_URL + "chgpw");
		return printResult(resultString);

	}

	/**
	 * This function will call for the get CMD string
	 * 
	 * @param mContext
	 * @param jsonObj
	 * @return
	 */

	public String rqustForCMD(Context mContext, JSONObject jsonObj) {

		// The caller's JSON is sent as built, with no LANG added; jsonObj must be non-null because
		// toString is called on it.
		String resultString = ServerInteractorVP.sendJsonRequest(mContext,
				jsonObj.toString(),
				VoicePodConstants.BASE_URL + "scoretext");
		return printResult(resultString);
	}

	/**
	 * this function is for the upload PlistData to the server.
	 * 
	 * @param plist
	 *            ,
	 *            appContext
	 */
	public String uploadRoomDataPlist(JSONArray plist, Context appContext) {

		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(appContext);
		String clientID = sharedPreferences.getString(
				"uder_id_pref_key", "");

		// Every value is wrapped in a one-element JSONArray, so the body looks like {"MAIN":
		// plist, "CLID": [clientID], "LICENSE": [license], "LANG": [lang]}.
		JSONArray arrClientID = new JSONArray();
		arrClientID.put(clientID);

		String license = VoicePodConstants.LICENSE;
		JSONArray arrLicense = new JSONArray();
		arrLicense.put(license);

		JSONObject dictPlistWrapper = new JSONObject();

		String response_lang = sharedPreferences.getString(
				"response",
				appContext.getString(R.string.dedault_lang));
		JSONArray arrlangID = new JSONArray();
		arrlangID.put(response_lang);
		try {

			dictPlistWrapper.put("MAIN", plist);
			dictPlistWrapper.put("CLID", arrClientID);
			dictPlistWrapper.put("LICENSE", arrLicense);
			// Any exception while filling the wrapper is dropped, and the object is sent with only
			// the keys added so far.
			dictPlistWrapper.put("LANG", arrlangID);

		} catch (Exception exception) {
			
		}

		// send a post request to web server
		String apiUrlForUPloadRoomData = VoicePodConstants.BASE_URL
				+ "setmenudata";

		String resultString = ServerInteractorVP.sendJsonRequest(appContext,
				dictPlistWrapper.toString(), apiUrlForUPloadRoomData);

		return printResult(resultString);
	}

	/**
	 * this function is used to download roomdata from server and store the data
	 * into sharedPreferences.
	 * 
	 * @param clientId
	 *            ,
	 * @param context
	 * @param progressDialog
	 * @param handler
	 */
	public void downloadRoomDataFromServer(final String clientId,
			final Context context, final Handler handler,
			final ProgressDialog progressDialog) {

		// The download runs off the caller's thread; its result is handed to showResultDialog
		// through handler.post, so the handler's thread must be one that can show dialogs.
		Thread thread = new Thread(new Runnable() {

			// Carries the list from the background step to the posted Runnable; it is assigned
			// before post is called.
			ArrayList<String> resultList;

			@Override
			public void run() {
				resultList = downLoadData(clientId, context, handler);

				handler.post(new Runnable() {

					@Override
					public void run() {
						showResultDialog(resultList, context, progressDialog);
					}

				});
			}
		});
		thread.start();
	}

	/**
	 * this function is used to load all data from server and store inside to
	 * SharedPreferences to translate voice command to room_number/button_title
	 * tap table.
	 * 
	 * @param clientId
	 *            ,
	 * @param context
	 * @param progressDialog
	 * @param handler
	 */
	public void refreshRoomDataFromServer(final String clientId,
			final Context context, final Handler handler,
			final ProgressDialog progressDialog) {
		
		// Downloads like downloadRoomDataFromServer, but on success finishes the current activity
		// and starts AppMainTabActivity directly instead of showing the sync dialog, so context
		// must be an Activity for the cast; it never reads or resets SpeechTabFragment.showmsg.
		Thread thread = new Thread(new Runnable() {

			ArrayList<String> resultList;

			@Override
			public void run() {
				resultList = downLoadData(clientId, context, handler);

				handler.post(new Runnable() {

					@Override
					public void run() {

						JSONArray voicePodeDatajsonArray = new JSONArray();
						try {
							for (int i = 0; i < resultList.size(); i++) {
								// Each response must be a JSON array whose first element is an
								// array, and only that element is kept; responses "[[a,b]]" and
								// "[[c]]" are stored as "[[a,b],[c]]". A response of any other
								// shape throws, so nothing is stored.
								JSONArray roomDatajsonArray = new JSONArray(
										resultList.get(i)).getJSONArray(0);
								voicePodeDatajsonArray.put(roomDatajsonArray);
							}
							// Store data into SharedPreferences; an empty result keeps the data
							// stored before
							SharedPreferences sharedPreferences = PreferenceManager
									.getDefaultSharedPreferences(context);
							if (resultList.size() > 0) {
								SharedPreferences.Editor ed = sharedPreferences.edit();
								ed.putString(VoicePodConstants.VOICEPOD_DATA,
										voicePodeDatajsonArray.toString());
								ed.commit();
							}
							if (progressDialog != null
									&& progressDialog.isShowing()) {
								progressDialog.dismiss();
							}

							if (resultList != null && resultList.size() > 0) {
								UtilsVoicePod.saveLastSyncDate(context);
								((Activity) context).finish();
								Intent intent = new Intent(context,
										AppMainTabActivity.class);
								context.startActivity(intent);
							} else {
								String title = context
										.getString(R.string.sync_upload_fail);
								String msg = context
										.getString(R.string.post_error);
								UtilsVoicePod.showMessageDialog(context, title,
										msg);
							}
						} catch (Exception e) {
							// The progress dialog is dismissed on this path too, and the message
							// is connection_failed rather than the post_error shown for an empty
							// result.
							if (progressDialog != null
									&& progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							e.printStackTrace();
							String title = context
									.getString(R.string.sync_upload_fail);
							String msg = context
									.getString(R.string.connection_failed);
							UtilsVoicePod.showMessageDialog(context, title, msg);
						}
					}

				});
			}
		});
		thread.start();
	}

	/**
	 * This function is used to download data
	 * 
	 * @param clientId
	 * @param context
	 * @param handler
	 * @return
	 */
	public ArrayList<String> downLoadData(String clientId, Context context,
			Handler handler) {

		// Get shared preferences
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		// The room list is element 2 of the stored "room" array; a missing or malformed value
		// leaves jsonRoomArray null and an empty list is returned.
		String roomlistString = preferences.getString(
				"room", "");
		JSONArray jsonRoomArray = null;
		try {
			JSONArray roomJsonArray = new JSONArray(roomlistString);
			jsonRoomArray = roomJsonArray.getJSONArray(2);

		} catch (Exception e) {
			e.printStackTrace();
		}

		String device = UtilsVoicePod.getDeviceID(context);

		ArrayList<String> resultList = new ArrayList<String>();
		// No stored room list: nothing to download
		if (jsonRoomArray == null) {
			return resultList;
		}
		// Loop through all rooms and request RoomData
		for (int i = 0; i < jsonRoomArray.length(); i++) {

			try {
				// Get room data
				String mrid = jsonRoomArray.getJSONArray(i).getString(0);
				String mrn = jsonRoomArray.getJSONArray(i).getString(1);
				String mgid = jsonRoomArray.getJSONArray(i).getString(2);

				// create language id shared preference.
				SharedPreferences prefObj = PreferenceManager
						.getDefaultSharedPreferences(context);
				String response_lang = prefObj.getString("response",
						context.getString(R.string.dedault_lang));
				// The sent message carries no data of its own, so the room text reaches the
				// receiver only through this static field, which is overwritten for each room.
				VoicePodConstants.My_Message = context
						.getString(R.string.loading_my_msg) + mrn;
				handler.sendMessage(handler.obtainMessage());
				// Alternating key/value pairs for the GET query; version and build are fixed
				// values, while the rest come from the room entry, arguments, preferences and
				// device id.
				String[] roomParm = { "mgid", mgid, "mrid", mrid, "mrn", mrn,
						"clid", clientId, "license", VoicePodConstants.LICENSE,
						"version", "1.0.0", "build", "1064", "device", device,
						"language", response_lang };

				ServerInteractorVP service = new ServerInteractorVP();
				
				String resultString = service.executeHttpGet(roomParm,
						VoicePodConstants.BASE_URL
								+ "menudata.txt");
				// Whatever executeHttpGet returns is added as is, in room order, and parsed later
				// on the handler's thread.
				resultList.add(resultString);
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}

		return resultList;
	}

	/**
	 * This method stores the downloaded data and displays the result
	 * 
	 * @param resultList
	 * @param context
	 * @param progressDialog
	 */
	void showResultDialog(ArrayList<String> resultList, final Context context,
			ProgressDialog progressDialog) {

		// Parses and stores results exactly as the refresh path does; on success it saves the last
		// sync date and either notifies the speech tab or shows a dialog whose OK finishes the
		// activity and starts AppMainTabActivity.
		JSONArray voicePodeDatajsonArray = new JSONArray();
		try {
			for (int i = 0; i < resultList.size(); i++) {
				JSONArray roomDatajsonArray = new JSONArray(
						resultList.get(i)).getJSONArray(0);
				voicePodeDatajsonArray.put(roomDatajsonArray);

			}

			// Store data into SharedPreferences
			SharedPreferences sharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(context);
			// An empty result list keeps the data stored before and shows the failure dialog.
			if (resultList.size() > 0) {
				SharedPreferences.Editor ed = sharedPreferences.edit();
				ed.putString(VoicePodConstants.VOICEPOD_DATA,
						voicePodeDatajsonArray.toString());
				ed.commit();
			}

			if (progressDialog != null
					&& progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			if (resultList != null && resultList.size() > 0) {

				String title = context
						.getString(R.string.sync_success_title);
				String msg = context
						.getString(R.string.sync_success_msg);
				UtilsVoicePod.saveLastSyncDate(context);
				
				// When the speech tab flag is set, recivemsg is called on the static speechtabObj
				// in place of the success dialog; this path leaves the flag as it was.
				if(SpeechTabFragment.showmsg){
					SpeechTabFragment.speechtabObj.recivemsg();
				}else
				{
				showSyncMessageDialog(context, title, msg,true);
				}
			} else {
				String title = context
						.getString(R.string.sync_upload_fail);
				String msg = context.getString(R.string.post_error);
				UtilsVoicePod.showMessageDialog(context, title, msg);
			}
		} catch (Exception e) {
			// Any failure clears the flag, so the next successful sync shows the dialog instead of
			// calling the speech tab.
			SpeechTabFragment.showmsg= false;
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			e.printStackTrace();

			String msg = context.getString(R.string.connection_failed);
			String title = context.getString(R.string.sync_upload_fail);
			UtilsVoicePod.showMessageDialog(context, title, msg);
		}
	}

	/***
	 * This function will display the message to after syncing
	 * 
	 * @param context
	 * @param title
	 * @param message
	 * @param finishActivityOnDialogDismiss
	 *            : true if finishOnDismiss
	 */
	void showSyncMessageDialog(final Context context, String title,
			String message, final boolean finishActivityOnDialogDismiss) {
		// A null context shows nothing; setCancelable(false) means only OK closes the dialog, and
		// with the finish flag set, context must be an Activity for the cast in onClick.
		if (context != null) {
			AlertDialog.Builder exitDialog = new AlertDialog.Builder(context).setTitle(
					title).setMessage(message).setCancelable(false)
					.setPositiveButton(
							context.getResources().getString(
									android.R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
										dialog.dismiss();
										if (finishActivityOnDialogDismiss) {
											((Activity) context).finish();
											Intent intent = new Intent(context,
													AppMainTabActivity.class);
											context.startActivity(intent);
										}
								}
							});
			exitDialog.create().show();
		}
	}
}
