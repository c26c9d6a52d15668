package com.ta.voicepod.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.Toast;

import com.ta.voicepod.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialogs, field checks, stored settings and the helpers over the "voicepod" data: one room array
 * per room, [roomId, roomName, {menus}, {entries}, [[favouriteKey], ...]].
 */
public class UtilsVoicePod {

	public static void showMessageDialog(Context context, String title, String message) {
		showDialog(context, title, message, null);
	}

	/**
	 * @param finishOnDismiss true to finish the activity when OK is tapped
	 */
	public static void showMessageDialog(Context context, String message, boolean finishOnDismiss) {
		showDialog(context, null, message, finishOnDismiss);
	}

	public static void showLoginMessageDialog(Context context, String message, boolean finishOnDismiss) {
		showDialog(context, context.getString(R.string.login_failed), message, finishOnDismiss);
	}

	public static void showFavMessageDialog(Context context, String message, boolean finishOnDismiss) {
		showDialog(context, context.getString(R.string.Favorites), message, finishOnDismiss);
	}

	public static void showMessageDialogCustom(Context context, String message) {
		showDialog(context, context.getString(R.string.custom_response), message, false);
	}

	private static void showDialog(final Context context, String title, String message,
			boolean finishOnDismiss) {
		showDialog(context, title, message, !finishOnDismiss || !(context instanceof Activity) ? null
				: new Runnable() {
					public void run() {
						((Activity) context).finish();
					}
				});
	}

	/**
	 * Shows the message with an OK button, which closes the dialog and then runs onOk, if any.
	 */
	private static void showDialog(Context context, String title, String message,
			final Runnable onOk) {
		if (context != null) {
			new AlertDialog.Builder(context).setTitle(title).setMessage(message)
					.setCancelable(false)
					.setPositiveButton(context.getString(R.string.label_ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									if (onOk != null) {
										onOk.run();
									}
								}
							}).create().show();
		}
	}

	/**
	 * Shows the message; OK puts the focus on the field and, when clearField is set, empties it.
	 */
	public static void showRegPromptDialog(Context context, String title, String message,
			final EditText field, final boolean clearField) {
		showDialog(context, title, message, new Runnable() {
			public void run() {
				if (clearField) {
					field.setText("");
				}
				field.requestFocus();
			}
		});
	}

	public static void showPromptDialog(Context context, String title, String message,
			EditText field, boolean clearField) {
		showRegPromptDialog(context, title, message, field, clearField);
	}

	/**
	 * OK empties both password fields and puts the focus on the first.
	 */
	public static void showPromptDialogPasswordNotMatch(Context context, String title,
			String message, final EditText password, final EditText confirm) {
		showDialog(context, title, message, new Runnable() {
			public void run() {
				password.setText("");
				confirm.setText("");
				password.requestFocus();
			}
		});
	}

	public static void showMessageToast(Context context, String message, boolean isLong) {
		Toast.makeText(context, message, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	/**
	 * @return a progress dialog with the message, not shown yet
	 */
	public static ProgressDialog showProgressDiaLog(Context context, String message) {
		ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(message);
		progressDialog.setCancelable(false);
		return progressDialog;
	}

	/**
	 * @return true when the field holds something other than blanks
	 */
	public static boolean isFieldNotEmpty(String field) {
		return field != null && field.trim().length() > 0;
	}

	/**
	 * @return true when the field holds no space
	 */
	public static boolean isFieldWithoutSpace(String field) {
		return !field.contains(" ");
	}

	public static String getDeviceID(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		return id != null ? id : "";
	}

	public static boolean isSIMcardAvailable(Context context) {
		TelephonyManager manager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return manager != null && manager.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	/**
	 * Stores now as the last sync; the data then holds no change that waits for a sync.
	 */
	public static void saveLastSyncDate(Context context) {
		String date = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US).format(new Date());
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(VoicePodConstants.LAST_SYNC, date)
				.putBoolean(VoicePodConstants.SPEECH_SYNC_CMD_CHANGE, false).commit();
	}

	public static String getLastSyncData(Context context) {
		return context.getString(R.string.last_sync) + " " + PreferenceManager
				.getDefaultSharedPreferences(context).getString(VoicePodConstants.LAST_SYNC, "");
	}

	/**
	 * Adds the command to the end of "history_data", the newest last.
	 */
	public static void saveHistory(String roomId, String cmdKey, Context context)
			throws JSONException {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		JSONArray history = new JSONArray(prefs.getString(VoicePodConstants.HISTORY_DATA, "[]"));
		JSONObject entry = new JSONObject();
		entry.put("RID", roomId);
		entry.put("CMD", cmdKey);
		history.put(entry);
		prefs.edit().putString(VoicePodConstants.HISTORY_DATA, history.toString()).commit();
	}

	/**
	 * The name of a language key: DIF, US, ES, FR or IT.
	 */
	public static String getlanguageValue(Context context, String key) {
		int name = R.string.lan_default;
		if (key.equalsIgnoreCase(VoicePodConstants.ENGLISH_KEY)) {
			name = R.string.lan_english;
		} else if (key.equalsIgnoreCase(VoicePodConstants.SPANISH_KEY)) {
			name = R.string.lan_spanish;
		} else if (key.equalsIgnoreCase(VoicePodConstants.FRANCE_KEY)) {
			name = R.string.lan_french;
		} else if (key.equalsIgnoreCase(VoicePodConstants.ITALIAN_KEY)) {
			name = R.string.lan_italian;
		}
		return context.getString(name);
	}

	/**
	 * Plays the ready tone.
	 */
	public static void playAudioFile(Context context, TextToSpeech tts,
			TextToSpeech.OnInitListener listener) {
		MediaPlayer player = MediaPlayer.create(context, R.raw.sound_ready_tone1);
		if (player != null) {
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			player.start();
		}
	}

	private static JSONArray getVoicepodData(Context context) throws JSONException {
		return new JSONArray(PreferenceManager.getDefaultSharedPreferences(context)
				.getString(VoicePodConstants.VOICEPOD_DATA, "[]"));
	}

	/**
	 * Puts the room array in place of the stored room with the same id.
	 */
	public static void saveVoicePodDataChange(JSONArray roomJsonArray, Context context) {
		try {
			JSONArray voicepod = getVoicepodData(context);
			for (int i = 0; i < voicepod.length(); i++) {
				if (voicepod.getJSONArray(i).getString(0).equalsIgnoreCase(roomJsonArray.getString(0))) {
					voicepod.put(i, roomJsonArray);
				}
			}
			PreferenceManager.getDefaultSharedPreferences(context).edit()
					.putString(VoicePodConstants.VOICEPOD_DATA, voicepod.toString()).commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return the stored room array of the room id, or null
	 */
	public static JSONArray getFavUpdatedList(Context context, String roomId) throws JSONException {
		JSONArray voicepod = getVoicepodData(context);
		for (int i = 0; i < voicepod.length(); i++) {
			if (voicepod.getJSONArray(i).getString(0).equalsIgnoreCase(roomId)) {
				return voicepod.getJSONArray(i);
			}
		}
		return null;
	}

	/**
	 * @return for each room, [id, name, {}, {the entries changed in the app}, favourites]: what a
	 *         sync uploads
	 */
	public JSONArray refreshVoicepodListFrom(Context context) {
		JSONArray changedList = new JSONArray();
		try {
			JSONArray voicepod = getVoicepodData(context);
			for (int i = 0; i < voicepod.length(); i++) {
				JSONArray room = voicepod.getJSONArray(i);
				JSONObject entries = room.getJSONObject(3);
				JSONObject changed = new JSONObject();
				Iterator<String> keys = entries.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					JSONArray entry = entries.getJSONArray(key);
					int changedIndex = key.startsWith("M_") ? 2 : 14;
					if ("Y".equalsIgnoreCase(entry.optString(changedIndex))) {
						changed.put(key, entry);
					}
				}
				JSONArray changedRoom = new JSONArray();
				changedRoom.put(room.getString(0));
				changedRoom.put(room.getString(1));
				changedRoom.put(new JSONObject());
				changedRoom.put(changed);
				changedRoom.put(room.getJSONArray(4));
				changedList.put(changedRoom);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return changedList;
	}

	public static String getRoomForVoicepods(String roomId, Context context) throws JSONException {
		JSONArray room = getFavUpdatedList(context, roomId);
		return room == null ? "" : room.getString(1);
	}

	/**
	 * @param cmdArray "KEY;room" entries
	 * @return the names of the commands, in the same order, then Cancel
	 */
	public static String[] getCMDNameList(String roomId, JSONArray cmdArray, Context context)
			throws JSONException {
		String[] names = new String[cmdArray.length() + 1];
		for (int i = 0; i < cmdArray.length(); i++) {
			String[] cmd = cmdArray.getString(i).split(";");
			JSONArray room = getFavUpdatedList(context, cmd.length > 1 ? cmd[cmd.length - 1] : roomId);
			JSONArray entry = room.getJSONObject(3).getJSONArray(cmd[0]);
			names[i] = entry.getString(10).length() > 0 ? entry.getString(10) : entry.getString(0);
		}
		names[cmdArray.length()] = context.getString(R.string.cancel);
		return names;
	}

	/**
	 * @param roomIndex the room's place in the stored data
	 * @return the command's action, or for a plain one ("N") its confirm flag; "N" for a key the
	 *         room has no entry for (SYNCDATA, ACTIVEROOM)
	 */
	public static String customConfirmForCMD(String cmdKey, int roomIndex, Context context)
			throws JSONException {
		JSONArray entry = getVoicepodData(context).getJSONArray(roomIndex).getJSONObject(3)
				.optJSONArray(cmdKey);
		if (entry == null) {
			return "N";
		}
		String action = entry.getString(1);
		if (action.equalsIgnoreCase("N")) {
			action = entry.getString(13);
		}
		return action;
	}

	/**
	 * A phrase as shown: a space inside a part is stored as "|".
	 */
	public static String getRecognotionPhrase(String phrase) {
		return phrase.replace("|", " ");
	}
}
