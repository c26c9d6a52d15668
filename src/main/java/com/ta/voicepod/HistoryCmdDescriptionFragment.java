/*
 * Shows one voice command from a room's data and lets the user edit, favorite, reset and send it.
 * The room data is a JSON array loaded once in onCreateView: slot 3 maps command keys to
 * per-command arrays, and slot 4 holds the favorites list. Each edit writes a custom value into
 * the command array, marks it changed, sets the SpeechSyncCmdChange preference and saves the whole
 * array; showVisibleData then redraws the views from that array. Sending builds a "~CMD" line and
 * uses the shared socket in BaseActivity from worker threads, which post results back through
 * mHandler, where receiveStremResponse turns the JSON reply into a message dialog. Callers set the
 * static mCMDKey, mRoomKey and mBackButtonText before the view is created, and mBackButtonText
 * must not be null.
 */
package com.ta.voicepod;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ta.voicepod.interacter.WebInteractor;
import com.ta.voicepod.utils.MultipartCMDAction;
import com.ta.voicepod.utils.ServerSocketThread;
import com.ta.voicepod.utils.UtilsVoicePod;
import com.ta.voicepod.utils.VoicePodConstants;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * One onClick serves every button and layout by comparing the clicked view against each stored
 * reference.
 */
public class HistoryCmdDescriptionFragment extends BaseFragment implements
		View.OnClickListener {
	private Button mButtonBack;
	private Button mButtonSend, mFavButton, mResetButton, mSyncButton;
	private RelativeLayout mNameRelativeLayout, mDiscriptionRelativeLayout,
			mRcognitionRelativeLayout, mCustomResponseRelativeLayout;
	private TextView mNameTextView, mDiscriptionTextView, mRcognitionTextView,
			mCustomResponseTextView, mHeaderTextView;
	/**
	 * Static state shared with callers: mCMDKey selects the command array under slot 3, and
	 * mRoomKey names the room both for loading and in the command line. mHeading holds the shown
	 * name, which also labels the back button of screens opened from here.
	 */
	public static String mCMDKey = "", mHeading = "", mRoomKey;
	public static String mBackButtonText;
	private boolean isFavorites;
	private ToggleButton mConfrmToggleButton;
	/**
	 * Slot 3 holds command arrays. Their indexes are: 0 default name, 1 action, 2 default
	 * description, 3 default recognition, 6 custom-response lock, 8 input for the data screen, 9
	 * to 12 custom recognition, name, description and response, 13 confirm flag, 14 changed
	 * marker.
	 */
	public JSONArray mRoomJsonArry;
	private String mDialogHeading;
	private ProgressDialog mProgressDialog;
	/**
	 * Recomputed from index 6 on every showVisibleData; "y" in any case blocks editing the custom
	 * response.
	 */
	public static boolean isCustomResponseLocked = false;
	/**
	 * Set once showVisibleData sees any custom value, a "Y" confirm flag or a favorite. Only
	 * setBackDefaultData clears it, and it decides whether reset offers its dialog.
	 */
	private boolean mFoundCustomData = false;
	/**
	 * Filled on each Send from index 12, so a non-empty custom response replaces the controller's
	 * reply text in receiveStremResponse.
	 */
	private static boolean isCustomData = false;
	private static String StrCustomData = "";
	HistoryCmdDescriptionFragment mFragment;
	String mCmdCustomName;
	String mCmdName;
	String mCMDConfirm;
	String mCmdConfirm = "";
	String mCmdRecognition = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			// The room array has to be loaded before setActivityHeader and initUi, because both
			// read it.
			mRoomJsonArry = UtilsVoicePod.getFavUpdatedList(mActivity,mRoomKey);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		View view = inflater.inflate(R.layout.cmd_discription, container, false);
		// Must run before initUi, since initUi ends in showVisibleData, which writes to the header
		// view found here.
		setActivityHeader(mActivity, view);
		initUi(view);
		mFragment=this;
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void setActivityHeader(Activity activity, View v) {
		mHeaderTextView = (TextView) v.findViewById(R.id.header_textViewHeading);
		try {
			// The header starts as the default name at index 0; showVisibleData replaces it with
			// the custom name when one exists.
			mHeading=mRoomJsonArry.getJSONObject(3).getJSONArray(mCMDKey).getString(0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mHeaderTextView.setText(mHeading);
		mButtonSend = (Button) v.findViewById(R.id.header_buttonRight);
		mButtonBack = (Button) v.findViewById(R.id.header_buttonLeft);
		// Labels longer than nine characters get the medium back background: "Living Room" (11
		// characters) switches, "Kitchen" (7) does not.
		if(mBackButtonText.length()>9){
			mButtonBack.setBackgroundResource(R.drawable.back_med__button);
		}
		mButtonBack.setText(mBackButtonText);
		mButtonBack.setTextColor(Color.WHITE);
		mButtonSend.setText("");
		mButtonSend.setBackgroundResource(R.drawable.right_btn_selector);
		mButtonSend.setText("Send");
		mButtonSend.setTextColor(Color.WHITE);
		mButtonSend.setVisibility(View.VISIBLE);
		mButtonBack.setVisibility(View.VISIBLE);
		mButtonBack.setOnClickListener(this);
		mButtonSend.setOnClickListener(this);
	}

	private void initUi(View v) {
		mNameTextView = (TextView) v.findViewById(R.id.cmd_discription_textView_name);
		mDiscriptionTextView = (TextView) v.findViewById(R.id.cmd_discription_textView_Discription);
		mRcognitionTextView = (TextView) v.findViewById(R.id.cmd_discription_textView_Recognition);
		mCustomResponseTextView = (TextView) v.findViewById(R.id.cmd_discription_textView_custom_res);
		mNameRelativeLayout = (RelativeLayout) v.findViewById(R.id.cmd_discription_textView_name_layout);
		mDiscriptionRelativeLayout = (RelativeLayout) v.findViewById(R.id.cmd_discription_textView_Discription_layout);
		mRcognitionRelativeLayout = (RelativeLayout) v.findViewById(R.id.cmd_discription_textView_Recognition_layout);
		mCustomResponseRelativeLayout = (RelativeLayout) v.findViewById(R.id.cmd_discription_textView_custom_res_layout);
		mConfrmToggleButton = (ToggleButton) v.findViewById(R.id.cmd_discription_toggle_btn);
		mFavButton = (Button) v.findViewById(R.id.cmd_fav_button);
		mResetButton = (Button) v.findViewById(R.id.cmd_reset_button);
		mSyncButton = (Button) v.findViewById(R.id.cmd_sync_button);
		RelativeLayout mIntLayout=(RelativeLayout) v.findViewById(R.id.cmd_discription_textView_IntegrationCode_layout);
		mIntLayout.setVisibility(View.GONE);
		// A change stores "Y" or "N" at index 13, and "Y" at index 14 in both cases. It then sets
		// the sync flag, saves and redraws.
		mConfrmToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// showVisibleData sets mCMDConfirm to the stored flag before it sets the toggle, so
				// a state that only shows the stored flag is no change.
				if (isChecked == "Y".equalsIgnoreCase(mCMDConfirm)) return;
				try {
					if (isChecked) {
						mCMDConfirm="Y";
						mRoomJsonArry.getJSONObject(3).getJSONArray(mCMDKey).put(13, mCMDConfirm);
						mRoomJsonArry.getJSONObject(3).getJSONArray(mCMDKey).put(14, "Y");
					} else {
						mCMDConfirm="N";
						mRoomJsonArry.getJSONObject(3).getJSONArray(mCMDKey).put(13, mCMDConfirm);
						mRoomJsonArry.getJSONObject(3).getJSONArray(mCMDKey).put(14, "Y");
					}
					// The flag and the save come after the JSON edit, so the saved array already
					// holds the new confirm value.
					SharedPreferences pref=PreferenceManager.getDefaultSharedPreferences(mActivity);
					SharedPreferences.Editor editor = pref.edit();
					editor.putBoolean("SpeechSyncCmdChange", true);
					editor.commit();
					UtilsVoicePod.saveVoicePodDataChange(mRoomJsonArry, mActivity);
					showVisibleData();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		mNameRelativeLayout.setOnClickListener(this);
		mDiscriptionRelativeLayout.setOnClickListener(this);
		mRcognitionRelativeLayout.setOnClickListener(this);
		mCustomResponseRelativeLayout.setOnClickListener(this);
		mFavButton.setOnClickListener(this);
		mResetButton.setOnClickListener(this);
		mSyncButton.setOnClickListener(this);
		showVisibleData();
	}

	private void showVisibleData() {
		try {
			// Custom values (9..13) override the defaults of the command entry
			JSONArray cmdArray = mRoomJsonArry.getJSONObject(3).getJSONArray(mCMDKey);
			// Each field prefers its custom slot and falls back to the default when that slot is
			// empty: name 10 over 0, description 11 over 2, recognition 9 over 3.
			String cmdName = cmdArray.getString(10);
			String cmdSendstring = cmdArray.getString(0);
			mCmdName=cmdSendstring;
			mCmdCustomName=cmdName;
			if(cmdName.length() == 0){
				cmdName=cmdSendstring;
				mHeading=cmdName;
			}else{
				mHeading=cmdName;
				mFoundCustomData=true;
			}
			mHeaderTextView.setText(cmdName);
			mNameTextView.setText(cmdName);
			String cmdDescription = cmdArray.getString(11);
			if(cmdDescription.length() == 0){
				cmdDescription=cmdArray.getString(2);
			}else{
				mFoundCustomData=true;
			}
			String cmdRecognition = cmdArray.getString(9);
			if(cmdRecognition.length() == 0){
				cmdRecognition=cmdArray.getString(3);
			}else{
				mFoundCustomData=true;
			}
			String cmdCustomResponse = cmdArray.getString(12);
			if(cmdCustomResponse.length() > 0){
				mFoundCustomData=true;
			}
			String cmdAction = cmdArray.getString(1);
			String customConfirm = cmdArray.getString(13);
			int cmdConfirm;
			// Action "Y" means confirmation on and makes the toggle unclickable, "N" means off,
			// and any other action defers to index 13. cmdConfirm is written only to the log; the
			// toggle itself always follows index 13 below.
			if (cmdAction.equalsIgnoreCase("Y")) {
				cmdConfirm = 1;
				mConfrmToggleButton.setClickable(false);
			} else if (cmdAction.equalsIgnoreCase("N")) {
				cmdConfirm = 0;
			} else if (customConfirm.equalsIgnoreCase("Y")) {
				cmdConfirm = 1;
				mFoundCustomData=true;
			} else {
				cmdConfirm = 0;
			}
			Log.e("TAG"," :: "+cmdConfirm);
			mCMDConfirm=customConfirm;
			if (customConfirm.equalsIgnoreCase("Y")) {
				mConfrmToggleButton.setChecked(true);
				mFoundCustomData=true;
			} else {
				mConfrmToggleButton.setChecked(false);
			}
			// Cleared before index 6 is read, so a lock from an earlier command does not carry
			// over in this static field.
			isCustomResponseLocked = false;
			String cmdCustomResponseLocked = cmdArray.getString(6);
			if(cmdCustomResponseLocked.equalsIgnoreCase("y")) {
				isCustomResponseLocked = true;
			}
			mDiscriptionTextView.setText(cmdDescription);
			mCustomResponseTextView.setText(cmdCustomResponse);
			mCmdRecognition=cmdRecognition;
			// Example: "a;b;" splits to ["a","b"] because split drops trailing empty strings. Each
			// piece goes through getRecognotionPhrase, and the results are rejoined with ";".
			// mCmdRecognition keeps the raw string for the phrase screen.
			if(cmdRecognition.contains(";")){
				String [] cmdrecogArry = cmdRecognition.split(";");
				for(int i=0;i<cmdrecogArry.length;i++){
					if(i == 0){
						cmdRecognition = UtilsVoicePod.getRecognotionPhrase(cmdrecogArry[i]);
					}else{
						cmdRecognition = cmdRecognition + ";" + UtilsVoicePod.getRecognotionPhrase(cmdrecogArry[i]);
					}
				}
			}else{
				cmdRecognition = UtilsVoicePod.getRecognotionPhrase(cmdRecognition);
			}
			mRcognitionTextView.setText(cmdRecognition);
			// The undo icon is chosen before the favorite check. A favorite alone therefore
			// enables the reset dialog through mFoundCustomData but leaves the plain undo icon in
			// this pass.
			if(mFoundCustomData){
				mResetButton.setBackgroundResource(R.drawable.tool_undo_on_btn);
			}else{
				mResetButton.setBackgroundResource(R.drawable.tool_undo_btn);
			}
			boolean favorites = isFavorites(mCMDKey);
			isFavorites = favorites;
			if(favorites) {
				mFoundCustomData=true;
				mFavButton.setBackgroundResource(R.drawable.tool_favorite_on_btn);
			} else {
				mFavButton.setBackgroundResource(R.drawable.tool_favorite_btn);
			}
		} catch (Exception e) {
			// A missing key or a short command array stops the redraw partway, and the remaining
			// views keep their old content.
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mButtonBack) {
			// popFragments returns the fragment now on top, and its onResume is called directly.
			mActivity.popFragments().onResume();
		} else if (v == mButtonSend) {
			String key=mRoomKey;
			String cmdString=mCMDKey;
			// Clears the custom-response state of an earlier send before index 12 is read for this
			// command.
			StrCustomData="";
			isCustomData = false;
			try {
				// History is saved before the send path is chosen, so it is recorded even if the
				// user later declines the confirmation or cancels the data screen.
				UtilsVoicePod.saveHistory(key, cmdString, mActivity);
				JSONArray jsonArraobj = mRoomJsonArry.getJSONObject(3).getJSONArray(cmdString);
				String customData =jsonArraobj.getString(12);
				if(customData.length()>0){
					isCustomData = true;
					StrCustomData=customData;
					mFoundCustomData=true;
				}
				// The dialog heading is the custom name at 10, or the default at 0 when that is
				// blank.
				mDialogHeading = jsonArraobj.getString(10);
				if(mDialogHeading.equalsIgnoreCase("")){
					mDialogHeading = jsonArraobj.getString(0);
				}
				String cmdAction = jsonArraobj.getString(1);
				// For multipart actions, "Y" asks for confirmation. Other actions open
				// InputDataActivity with index 8 as input and numeric set by
				// requiresNumericForAction. The line that comes back is sent from
				// onActivityResult.
				if (MultipartCMDAction.isMultiPartCmdAction(cmdAction)) {
					if (cmdAction.equalsIgnoreCase("Y")) {
						String cmdName = mNameTextView.getText().toString();
						showYesNoDialog(cmdName + getString(R.string.r_u_sure),cmdString, key);
					}else if (MultipartCMDAction.requiresNumericForAction(cmdAction)) {
						Intent intent = new Intent(mActivity, InputDataActivity.class);
						intent.putExtra("heading", "Data Requared");
						intent.putExtra("input", jsonArraobj.getString(8));
						intent.putExtra("cmd", cmdString);
						intent.putExtra("key", key);
						intent.putExtra("action", cmdAction);
						intent.putExtra("numeric", true);
						mActivity.startActivityForResult(intent, InputDataActivity.REQ_CODE);
					} else {
						Intent intent = new Intent(mActivity, InputDataActivity.class);
						intent.putExtra("heading", "Data Requared");
						intent.putExtra("input", jsonArraobj.getString(8));
						intent.putExtra("cmd", cmdString);
						intent.putExtra("key", key);
						intent.putExtra("action", cmdAction);
						intent.putExtra("numeric", false);
						mActivity.startActivityForResult(intent, InputDataActivity.REQ_CODE);
					}
				}else{
					// Plain commands ask first when index 13 is "Y" and otherwise send at once;
					// key "42" in room "R1" gives "~CMD;42;R1\r\n".
					String confirm=jsonArraobj.getString(13);
					if(confirm.equalsIgnoreCase("Y")){
						String cmdName = mNameTextView.getText().toString();
						showYesNoDialog(cmdName + getString(R.string.r_u_sure),cmdString, key);
					}else{
						String command="~CMD;"+cmdString +";"+key +"\r\n";
						sendCMDToNetwork(command);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if(v==mNameRelativeLayout){
			Intent intent = new Intent(mActivity, EditCMDActivity.class);
			intent.putExtra("heading", "Name");
			intent.putExtra("cmdname", mNameTextView.getText());
			intent.putExtra("back_buuton", mHeading);
			mActivity.startActivityForResult(intent, EditCMDActivity.REQ_CODE_NAME);
		}else if(v==mDiscriptionRelativeLayout){
			Intent intent = new Intent(mActivity, EditCMDActivity.class);
			intent.putExtra("heading", "Description");
			intent.putExtra("cmdname", mDiscriptionTextView.getText());
			intent.putExtra("back_buuton", mHeading);
			mActivity.startActivityForResult(intent, EditCMDActivity.REQ_CODE_DISC);
		}else if(v==mCustomResponseRelativeLayout){
			if (isCustomResponseLocked) {
				UtilsVoicePod.showMessageDialog(mActivity,getString(R.string.custom_response_locked),false);
			} else {
				Intent intent = new Intent(mActivity, EditCMDActivity.class);
				intent.putExtra("heading", "Custom Response");
				intent.putExtra("cmdname", mCustomResponseTextView.getText());
				intent.putExtra("back_buuton", mHeading);
				mActivity.startActivityForResult(intent, EditCMDActivity.REQ_CODE_CUST);
			}
		}else if(v==mRcognitionRelativeLayout){
			// The phrase screen takes its inputs through static fields set before the push: the
			// raw recognition string, the ";" separator and this same room array reference, so its
			// edits land in this fragment's data.
			HistoryRecognitionPhrasesFragment fragmentObj =new HistoryRecognitionPhrasesFragment();
			HistoryRecognitionPhrasesFragment.mCMDString = mCmdRecognition;
			HistoryRecognitionPhrasesFragment.mBackButtonText = mHeading;
			HistoryRecognitionPhrasesFragment.mCMDSelectionKey=mCMDKey;
			HistoryRecognitionPhrasesFragment.mRoomJsonArry=mRoomJsonArry;
			HistoryRecognitionPhrasesFragment.mSplitString=";";
			mActivity.pushFragments("History", fragmentObj, true, true);
		}else if(v==mFavButton){
			// Removal rebuilds slot 4 without each entry whose first element matches the key,
			// ignoring case. Adding appends a one-element array holding the key. The choice rests
			// on isFavorites as last set by showVisibleData.
			boolean isRemove=false;
			if(isFavorites){
				isFavorites=false;
				mFavButton.setBackgroundResource(R.drawable.tool_favorite_btn);
				try {
					JSONArray fav =mRoomJsonArry.getJSONArray(4);
					JSONArray newFav=new JSONArray();
					for(int i=0;i<fav.length();i++){
						if(!fav.getJSONArray(i).getString(0).equalsIgnoreCase(mCMDKey)){
							newFav.put(fav.getJSONArray(i));
						}
					}
					mRoomJsonArry.put(4, newFav);
					isRemove=true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				isFavorites=true;
				mFavButton.setBackgroundResource(R.drawable.tool_favorite_on_btn);
				try {
					JSONArray favArry =mRoomJsonArry.getJSONArray(4);
					favArry.put(new JSONArray().put(mCMDKey));
					mRoomJsonArry.put(4, favArry);
					isRemove=false;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Both paths set the sync flag and save before the message dialog appears.
			SharedPreferences pref=PreferenceManager.getDefaultSharedPreferences(mActivity);
			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean("SpeechSyncCmdChange", true);
			editor.commit();
			UtilsVoicePod.saveVoicePodDataChange(mRoomJsonArry, mActivity);
			if(isRemove){
				UtilsVoicePod.showFavMessageDialog(mActivity,getString(R.string.set_unfav)+mHeading,false);
			}else{
				UtilsVoicePod.showFavMessageDialog(mActivity,getString(R.string.set_fav)+mHeading,false);
			}
		}else if(v==mSyncButton){
			// Refreshes room data from the server with the client id stored under
			// "uder_id_pref_key", or a blank id if absent. The progress dialog and mHandler are
			// handed to the refresh.
			mProgressDialog = UtilsVoicePod.showProgressDiaLog(getActivity(), getActivity().getString(R.string.loading_msg));
			mProgressDialog.show();
			SharedPreferences pref=PreferenceManager.getDefaultSharedPreferences(mActivity);
			String clientID= pref.getString("uder_id_pref_key", "");
			WebInteractor webObj=new WebInteractor();
			webObj.refreshRoomDataFromServer(clientID, mActivity, mHandler,mProgressDialog);
		}else if(v==mResetButton){
			// Reset asks for confirmation only when custom data or a favorite was seen; otherwise
			// it reports that nothing needs resetting.
			if(mFoundCustomData){
				String msg=getString(R.string.reset_done)+"\n"+"\n"+getString(R.string.ok_to_proceed);
				showResetDialog(msg);
			}else{
				UtilsVoicePod.showMessageDialog(mActivity, "", getString(R.string.reset_not_required));
			}
		}
	}

	/**
	 * Linear scan of slot 4, comparing each entry's first element to the key with case ignored, so
	 * "abc" matches "ABC".
	 */
	boolean isFavorites(String cmdKey) {
		boolean found=false;
		try {
			JSONArray favArry=mRoomJsonArry.getJSONArray(4);
			for(int i=0;i<favArry.length();i++){
				if(favArry.getJSONArray(i).getString(0).equalsIgnoreCase(cmdKey)){
					found=true;
					break;
				}
			}
		} catch (Exception e) {
			// a missing favorites list means the command is not a favorite
		}
		return found;
	}

	/**
	 * Shows progress and replaces the shared socket thread when it is absent or not connected.
	 * Then it waits and sends on a worker thread.
	 */
	void sendCMDToNetwork(String command) {
		mProgressDialog = UtilsVoicePod.showProgressDiaLog(mActivity, getString(R.string.requesting_msg));
		mProgressDialog.show();
		if(BaseActivity.mSocketThread==null || !BaseActivity.mSocketThread.isSocketConnected()){
			initSiteSocket();
		}
		sendCmdTonetWork(command);

	}

	private void initSiteSocket() {
		SharedPreferences sharePref = PreferenceManager.getDefaultSharedPreferences(mActivity);
		// Host and port come from preferences with the shown defaults. A stored port that is not a
		// number makes parseInt throw NumberFormatException here.
		BaseActivity.mSocketThread = new ServerSocketThread(mActivity, sharePref.getString("site_name_ip", "controller.example"),
				Integer.parseInt(sharePref.getString("site_name_port", "8800")));
	}

	void sendCmdTonetWork(final String cmd) {
		Thread thread = new Thread(new Runnable() {
			// The counter is a field of the Runnable so the posted UI block can read how far the
			// wait got.
			long i = 0L;
			@Override
			public void run() {
				// busy-wait until the socket connects or the counter runs out
				while (!BaseActivity.mSocketThread.isSocketConnected() && i<150000000L) {
					i++;
				}
				// A wait that ran out ends at 150000001, which the posted check treats as a
				// connection failure; a connected socket leaves i lower.
				i++;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if(i>=150000000L){
							if (mProgressDialog != null && mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();
							}
							UtilsVoicePod.showMessageDialog(mActivity,getActivity().getString(R.string.response_failed_message),false);
						}else{
							// The send runs on the handler's thread, and only a true result starts
							// waiting for a reply.
							if(BaseActivity.mSocketThread.SendDataToNetwork(cmd)){
								checkResponse();
							}else{
								dismisDialog();
								UtilsVoicePod.showMessageDialog(mActivity,mDialogHeading + getString(R.string.command_fail),false);
							}
						}
					}
				});
			}
		});
		thread.start();
	}

	void checkResponse() {
		Thread thread = new Thread(new Runnable() {
			byte[] bs = null;
			long i = 0L;
			@Override
			public void run() {
				// Polls until data arrives or the counter passes 170000000. The posted block then
				// reads the response again rather than reusing bs.
				bs = BaseActivity.mSocketThread.getResponseData();
				while (bs == null) {
					bs = BaseActivity.mSocketThread.getResponseData();
					i++;
					if (bs != null) {
						break;
					} else if (i > 170000000L) {
						break;
					} 
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						bs = BaseActivity.mSocketThread.getResponseData();
						if (bs != null) {
							receiveStremResponse(bs);
						}else if(i>=170000000L){
							if (mProgressDialog != null&& mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();
							}
							UtilsVoicePod.showMessageDialog(mActivity,getString(R.string.connection_fail_timeout),false);
						}else {
							if (mProgressDialog != null&& mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();
							}
							UtilsVoicePod.showMessageDialog(mActivity,mHeading +getString(R.string.command_fail),false);
						}
					}
				});
			}
		});
		thread.start();
	}

	void receiveStremResponse(byte[] bs) {
		// Falls back to mHeading when no send has set a dialog heading.
		if(mDialogHeading.length() == 0){
			mDialogHeading=mHeading;
		}
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		try {
			Log.e("Data Received..", new String(bs,"UTF-8").trim());
			try {
				String ress = new String(bs,"UTF-8");
				// The reply is read as a JSON array: slot 0 a type, slot 1 a status, slot 2 text
				// parts. ["CMD",0,["Lights ","on"]] shows "Lights on", or the custom response if
				// one is set. ["CMD",0,[]] shows command_check, ["CMD",1,[]] shows command_fail,
				// and empty text with another type shows nothing.
				JSONArray jsonArry = new JSONArray(ress);
				if (jsonArry != null) {
					String message="";
					for(int i=0;i<jsonArry.getJSONArray(2).length();i++){
						message=message+jsonArry.getJSONArray(2).getString(i);
					}
					if(message!=null && !message.equalsIgnoreCase("")){
						if(isCustomData){
							UtilsVoicePod.showMessageDialog(mActivity, StrCustomData, false);
						}else{
							UtilsVoicePod.showMessageDialog(mActivity, message, false);
						}
					}else{
						if (jsonArry.getString(0).equals("CMD")) {
							if(jsonArry.getInt(1)==0){
								if(isCustomData){
									UtilsVoicePod.showMessageDialog(mActivity, StrCustomData, false);
								}else{
									UtilsVoicePod.showMessageDialog(mActivity,mDialogHeading + getString(R.string.command_check), false);
								}
							}else{
								UtilsVoicePod.showMessageDialog(mActivity,mDialogHeading + getString(R.string.command_fail), false);
							}
						}
					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				// A reply without that shape, or with a missing slot, ends in the command_fail
				// dialog.
				UtilsVoicePod.showMessageDialog(mActivity,mDialogHeading + getString(R.string.command_fail), false);
			}
		} catch (Exception e) {
			e.printStackTrace();
			UtilsVoicePod.showMessageDialog(mActivity,mDialogHeading + getString(R.string.command_fail), false);
		}
	}

	public void showResetDialog(String s) {
		// Only the positive button starts the reset; the negative one just closes the dialog.
		new AlertDialog.Builder(mActivity).setMessage(s).setCancelable(false)
		.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				setBackDefaultData();
			}
		})

		.setNegativeButton(getString(R.string.no),new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
	}

	/**
	 * Clears custom values 9 to 12, sets confirm back to N, marks the command changed at 14 and
	 * drops the favorite on a worker thread, then refreshes the views through mHandler.
	 */
	private void setBackDefaultData() {
		mProgressDialog = UtilsVoicePod.showProgressDiaLog(mActivity, getString(R.string.loading_msg));
		mProgressDialog.show();
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Blanks the custom slots so showVisibleData falls back to the defaults. Index
					// 13 goes to "N" and 14 to "Y", so the cleared state is saved as a change.
					mRoomJsonArry.getJSONObject(3).getJSONArray(mCMDKey).put(9, "");
					mRoomJsonArry.getJSONObject(3).getJSONArray(mCMDKey).put(10, "");
					mRoomJsonArry.getJSONObject(3).getJSONArray(mCMDKey).put(11, "");
					mRoomJsonArry.getJSONObject(3).getJSONArray(mCMDKey).put(12, "");
					mRoomJsonArry.getJSONObject(3).getJSONArray(mCMDKey).put(13, "N");
					mRoomJsonArry.getJSONObject(3).getJSONArray(mCMDKey).put(14, "Y");
					if(isFavorites(mCMDKey)){
						JSONArray fav =mRoomJsonArry.getJSONArray(4);
						JSONArray newFav=new JSONArray();
						for(int i=0;i<fav.length();i++){
							if(!fav.getJSONArray(i).getString(0).equalsIgnoreCase(mCMDKey)){
								newFav.put(fav.getJSONArray(i));
							}
						}
						mRoomJsonArry.put(4, newFav);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The sync flag and the save run even when a JSON edit above threw partway.
				SharedPreferences pref=PreferenceManager.getDefaultSharedPreferences(mActivity);
				SharedPreferences.Editor editor = pref.edit();
				editor.putBoolean("SpeechSyncCmdChange", true);
				editor.commit();
				UtilsVoicePod.saveVoicePodDataChange(mRoomJsonArry, mActivity);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Must be cleared before the redraw, because showVisibleData only ever
						// sets it; the redraw then sets it again only for what remains.
						mFoundCustomData=false;
						showVisibleData();
						dismisDialog();
					}
				});
			}
		});
		thread.start();
	}

	void dismisDialog(){
		if (mProgressDialog != null&& mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The data screen returns the whole command line as "cmdname", and it is sent unchanged.
		if (requestCode == InputDataActivity.REQ_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				String cmd = data.getExtras().getString("cmdname");
				sendCMDToNetwork(cmd);
			}
		}else if(requestCode == EditCMDActivity.REQ_CODE_NAME){
			if (resultCode == Activity.RESULT_OK) {
				String name = data.getStringExtra("cmdname");
				try {
					mRoomJsonArry.getJSONObject(3).getJSONArray(mCMDKey).put(10, name);
					mRoomJsonArry.getJSONObject(3).getJSONArray(mCMDKey).put(14, "Y");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				SharedPreferences pref=PreferenceManager.getDefaultSharedPreferences(mActivity);
				SharedPreferences.Editor editor = pref.edit();
				editor.putBoolean("SpeechSyncCmdChange", true);
				editor.commit();
				UtilsVoicePod.saveVoicePodDataChange(mRoomJsonArry, mActivity);
			}
		}else if(requestCode == EditCMDActivity.REQ_CODE_DISC){
			if (resultCode == Activity.RESULT_OK) {
				String name = data.getStringExtra("cmdname");
				try {
					mRoomJsonArry.getJSONObject(3).getJSONArray(mCMDKey).put(11, name);
					mRoomJsonArry.getJSONObject(3).getJSONArray(mCMDKey).put(14, "Y");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				SharedPreferences pref=PreferenceManager.getDefaultSharedPreferences(mActivity);
				SharedPreferences.Editor editor = pref.edit();
				editor.putBoolean("SpeechSyncCmdChange", true);
				editor.commit();
				UtilsVoicePod.saveVoicePodDataChange(mRoomJsonArry, mActivity);
			}
		}else if(requestCode == EditCMDActivity.REQ_CODE_CUST){
			if (resultCode == Activity.RESULT_OK) {
				String name = data.getStringExtra("cmdname");
				try {
					mRoomJsonArry.getJSONObject(3).getJSONArray(mCMDKey).put(12, name);
					mRoomJsonArry.getJSONObject(3).getJSONArray(mCMDKey).put(14, "Y");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				SharedPreferences pref=PreferenceManager.getDefaultSharedPreferences(mActivity);
				SharedPreferences.Editor editor = pref.edit();
				editor.putBoolean("SpeechSyncCmdChange", true);
				editor.commit();
				UtilsVoicePod.saveVoicePodDataChange(mRoomJsonArry, mActivity);
			}
		}
		// Redraws for every request code and result, cancelled ones included.
		showVisibleData();
	}

	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * creates the fragment. Runnables posted by the worker threads run there without passing
	 * through handleMessage; only sent messages update the progress text, and those need
	 * mProgressDialog to be set.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mProgressDialog.setMessage(VoicePodConstants.My_Message);
		}
	};

	private void showYesNoDialog(String s,final String cmdString,final String key) {
		new AlertDialog.Builder(mActivity).setMessage(s).setCancelable(false)
		.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				// Confirmed commands carry "Y" between key and room: key "42" in room "R1" gives
				// "~CMD;42;Y;R1\r\n".
				String command="~CMD;"+cmdString +";"+"Y"+";"+key +"\r\n";
				sendCMDToNetwork(command);
			}
		})

		.setNegativeButton(getString(R.string.no),new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Declining sends nothing, and the onResume call here only reaches the superclass.
				onResume();
			}
		}).create().show();
	}
}
