/*
 * Shows the stored command history as a list of rows, newest first, and lets the user resend a
 * command or open its description. onResume reloads room and command data and the history from
 * default shared preferences and rebuilds the rows. Each row's send button reads that command's
 * JSON entry and then asks for confirmation, starts InputDataActivity to collect a value, or sends
 * "~CMD;cmd;key" straight away. sendCMDToNetwork shows a progress dialog and recreates the static
 * BaseActivity.mSocketThread when it is absent or disconnected. Background threads then wait for
 * the connection and the reply, and mHandler posts the result back to the UI thread.
 * mDialogHeading, isCustomData and StrCustomData are set on each send and read when the reply
 * arrives.
 */
package com.ta.voicepod;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ta.voicepod.utils.MultipartCMDAction;
import com.ta.voicepod.utils.ServerSocketThread;
import com.ta.voicepod.utils.UtilsVoicePod;
import com.ta.voicepod.utils.VoicePodConstants;

import org.json.JSONArray;
import org.json.JSONException;

public class HistoryTabFragment extends BaseFragment implements View.OnClickListener  {

	private String mHeading;
	private JSONArray mHistoryJsonArray;
	private  int mLimit;
	private LinearLayout mScrolLinearLayout;
	private ProgressDialog mProgressDialog;
	private JSONArray mVoicePodJsonDataArray;
	private Button mClearHistoryBtn;
	HistoryTabFragment mFragment;
	SharedPreferences preferences;	
	/**
	 * The handler is bound to the thread that constructs the fragment. Its handleMessage replaces
	 * the progress text, while this class only uses post() to run result handling back on that
	 * thread.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			mProgressDialog.setMessage(VoicePodConstants.My_Message);
		}
	};
	/**
	 * Static, so every instance shares these two fields. They are reset on each send-button tap,
	 * and a non-empty custom response from command entry [12] then replaces the server message in
	 * receiveStremResponse.
	 */
	private static boolean isCustomData = false;
	private static String StrCustomData = ""; 
	/**
	 * Holds the title of the last tapped command and is used as the prefix of result messages.
	 * receiveStremResponse falls back to mHeading when it is empty.
	 */
	private String mDialogHeading = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFragment = this;	
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mHeading = getActivity().getString(R.string.History);
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.history_tab_fragment_view, null);
		initUi(v);
		return v;
	}

	private void initUi(View v) {

		mScrolLinearLayout = (LinearLayout) v.findViewById(R.id.history_sublist_view_container);
		mClearHistoryBtn = (Button)v.findViewById(R.id.headerClearBtn);
		mClearHistoryBtn.setOnClickListener(this);

		// A missing preference yields "", which JSONArray cannot parse. The exception is printed
		// and the field keeps its previous value, which is null on first creation.
		String voicepodListString = preferences.getString(VoicePodConstants.VOICEPOD_DATA, "");
		try {

			mVoicePodJsonDataArray= new JSONArray(voicepodListString);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	@Override
	public void onResume() {
		super.onResume();

		// Reloaded on every resume so that data saved by other screens appears here.
		String voicepodListString = preferences.getString(VoicePodConstants.VOICEPOD_DATA, "");
		try {

			mVoicePodJsonDataArray= new JSONArray(voicepodListString);

		} catch (Exception e) {
			e.printStackTrace();
		}
		String historyListString = preferences.getString("history_data", "");
		// When no limit has been saved, at most 50 rows are built.
		mLimit = preferences.getInt("history_setting", 50);
		try {		
			// An empty or unparsable history leaves mHistoryJsonArray at its previous value. After
			// the removeAllViews below, rows are rebuilt from that value only if it is not null.
			mHistoryJsonArray = new JSONArray(historyListString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Clearing first keeps rows from piling up, because onResume also runs after each reply
		// and after clearing history.
		mScrolLinearLayout.removeAllViews();
		if(mHistoryJsonArray!=null){
			infaltScrolList();	
		}
	}

	/**
	 * Inflates the most recent history entries, newest first, up to the configured limit.
	 */

	private void infaltScrolList() {
		// Example: with 80 entries and a limit of 50, loopcount is 50 and i runs from 79 down to
		// 30, so the 30 lowest-indexed entries are skipped.
		int loopcount = mHistoryJsonArray.length();
		if(loopcount>mLimit){
			loopcount = mLimit;
		}
		for (int i = mHistoryJsonArray.length() - 1; i >=mHistoryJsonArray.length()-loopcount; i--) {

			View view = getActivity().getLayoutInflater().inflate(R.layout.history_list_raw, null);

			try {
				// getString throws when a key is missing. The catch below then skips only this row
				// and the loop continues.
				String roomId = mHistoryJsonArray.getJSONObject(i).getString("RID");
				String cmdID  = mHistoryJsonArray.getJSONObject(i).getString("CMD");

				if(roomId!=null && !roomId.equalsIgnoreCase("")&&cmdID!=null && !cmdID.equalsIgnoreCase("")){
					setRawValue(roomId,cmdID,view);
				}
			} catch (Exception e) {			
				e.printStackTrace();
			}	
		}
	}


	/**
	 * Returns the first room whose element [0] matches roomId, ignoring case, or null when none
	 * matches. With null, setRawValue throws on getString, and infaltScrolList catches that and
	 * skips the row.
	 */
	JSONArray findRoomJsonArray(String roomId,String cmdID) throws JSONException{
		JSONArray roomJsonArray = null;
		for (int i = 0; i < mVoicePodJsonDataArray.length(); i++) {
			JSONArray oneRoom = mVoicePodJsonDataArray.getJSONArray(i);
			if(oneRoom.getString(0).equalsIgnoreCase(roomId)){
				roomJsonArray =  oneRoom;
				break;
			}
		}
		return roomJsonArray;
	}

	private void setRawValue(String roomId,String cmdID, View view) throws Exception {

		final JSONArray roomJsonArray = findRoomJsonArray(roomId,cmdID);
		Button sendBtn = (Button) view.findViewById(R.id.history_sublist_send_btn);
		TextView cmdItemTextView = (TextView) view.findViewById(R.id.history_sublist_Item_textView);
		TextView roomTextView = (TextView) view.findViewById(R.id.history_sublist_Room_textView);
		ImageView indicator = (ImageView) view.findViewById(R.id.rowindicator);
		indicator.setVisibility(View.VISIBLE);
		// Room layout used here: [0] id, [1] display name, [3] object mapping command ids to
		// command arrays.
		String roomName = roomJsonArray.getString(1);
		JSONArray cmdJsonArray = roomJsonArray.getJSONObject(3).getJSONArray(cmdID);
		// Command entry [10] is the menu name, falling back to [0] when empty. [4] decides whether
		// the row is added at the end of this method.
		String menuName =  cmdJsonArray.getString(10);
		final String cmdMenuShown = cmdJsonArray.getString(4);

		if(menuName.length() == 0){
			menuName = cmdJsonArray.getString(0);
		}
		String CmdMenuDescrriptionh = cmdJsonArray.getString(11);

		if (CmdMenuDescrriptionh.length() == 0) {
			CmdMenuDescrriptionh = cmdJsonArray.getString(2);
		}

		String CmdMenuRecognitionPhrasesh = cmdJsonArray.getString(9);
		if (CmdMenuRecognitionPhrasesh.length() == 0) {
			CmdMenuRecognitionPhrasesh = cmdJsonArray.getString(3);
		}
		cmdItemTextView.setText(menuName);
		roomTextView.setText(roomName);
		// A detached TextView carries cmdID as its text and the room id as its tag, so the send
		// listener can recover both from the button's tag.
		TextView text = new TextView(mActivity);
		text.setText(cmdID);
		text.setTag(roomJsonArray.getString(0));
		sendBtn.setTag(text);

		sendBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TextView textview = (TextView) v.getTag();
				String key = (String)textview.getTag();
				String cmdString = textview.getText().toString();

				// Reset before each send so that a previous command's custom response is not shown
				// for this one.
				StrCustomData = "";
				isCustomData = false;
				JSONArray jsonArraobj;
				try {
					jsonArraobj = roomJsonArray.getJSONObject(3).getJSONArray(cmdString);
				
				String cmdSpecialAction = jsonArraobj.getString(1);
				String cmdCustomResponse = jsonArraobj.getString(12);

				if(cmdCustomResponse.length() > 0){
					isCustomData = true;
					StrCustomData = cmdCustomResponse;
				}

				mDialogHeading = jsonArraobj.getString(10);

				if(mDialogHeading.equalsIgnoreCase("")){
					mDialogHeading  = jsonArraobj.getString(0);
				}

				// History is recorded before sending, whatever the outcome of the send.
				UtilsVoicePod.saveHistory(key, cmdString, mActivity);

				// Multipart actions: "Y" asks for confirmation, numeric actions open
				// InputDataActivity with a numeric keypad, and others open it for free text. Other
				// commands ask for confirmation only when entry [13] is "Y".
				if(MultipartCMDAction.isMultiPartCmdAction(cmdSpecialAction)) {

					if(cmdSpecialAction.equalsIgnoreCase("Y")){
						showYesNoDialog((mDialogHeading+getString(R.string.r_u_sure)),cmdString,key);
					}else if(MultipartCMDAction.requiresNumericForAction(cmdSpecialAction)){
						Intent intent = new Intent(mActivity, InputDataActivity.class);
						intent.putExtra(InputDataActivity.HEADING,"Data Requared");
						intent.putExtra(InputDataActivity.INPUT_HEADING,jsonArraobj.getString(8));
						intent.putExtra(InputDataActivity.CMD,cmdString);
						intent.putExtra(InputDataActivity.KEY, key);
						intent.putExtra(InputDataActivity.ACTION, cmdSpecialAction);
						intent.putExtra(InputDataActivity.NUMERIC, true);
						mActivity.startActivityForResult(intent, InputDataActivity.REQ_CODE);



					}else{
						Intent intent = new Intent(mActivity, InputDataActivity.class);
						intent.putExtra(InputDataActivity.HEADING,"Data Requared");
						intent.putExtra(InputDataActivity.INPUT_HEADING,jsonArraobj.getString(8));
						intent.putExtra(InputDataActivity.CMD,cmdString);
						intent.putExtra(InputDataActivity.KEY, key);
						intent.putExtra(InputDataActivity.ACTION, cmdSpecialAction);
						intent.putExtra(InputDataActivity.NUMERIC, false);
						mActivity.startActivityForResult(intent, InputDataActivity.REQ_CODE);

					}
				}else{
					if(jsonArraobj.getString(13).equalsIgnoreCase("Y")){
						showYesNoDialog((mDialogHeading+getString(R.string.r_u_sure)),cmdString,key);
					} else {
						// Example: command "A1" in room "R2" gives "~CMD;A1;R2\r\n".
						String command = "~CMD;"+cmdString+";"+key+"\r\n";
						sendCMDToNetwork(command);
					}
				}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		// A second detached TextView gives the row click the room array (tag) and the command id
		// (text).
		TextView textview = new TextView(mActivity);
		textview.setTag(roomJsonArray);
		textview.setText(cmdID);
		view.setTag(textview);

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				TextView textview = (TextView) v.getTag();
				String cmdKey = textview.getText().toString();
				// Ids starting with "M_" open no description.
				if (!cmdKey.startsWith("M_")) {
					JSONArray cmdJSon = null;
					String cmdName = null;
					try {
						cmdJSon = roomJsonArray.getJSONObject(3).getJSONArray(cmdKey);
						cmdName = cmdJSon.getString(10);
					if(cmdName.length() == 0){
							cmdName = cmdJSon.getString(0);
						}
					HistoryCmdDescriptionFragment fragmentObj = new HistoryCmdDescriptionFragment();
					// The description fragment gets its arguments through these static fields, so
					// they must be set before pushFragments.
					HistoryCmdDescriptionFragment.mCMDKey = cmdKey;
						HistoryCmdDescriptionFragment.mBackButtonText = mHeading;
					HistoryCmdDescriptionFragment.mHeading = cmdName;
						HistoryCmdDescriptionFragment.mRoomKey =	roomJsonArray.getString(0);
					mActivity.pushFragments("History", fragmentObj, true, true);
					} catch (JSONException e) {
						e.printStackTrace();
					}	
				}

			}
		});
		// Rows whose entry [4] is not "Y" are built but never added. They still count toward
		// mLimit in infaltScrolList.
		if(cmdMenuShown.equalsIgnoreCase("Y")){
			mScrolLinearLayout.addView(view);
		}

	}



	@Override
	public void onClick(View v) {

		// The confirmation dialog appears only when there is at least one history entry.
		if(v == mClearHistoryBtn) {
			if(mHistoryJsonArray != null ){
				if(mHistoryJsonArray.length() > 0){
					// showing dialog	

					showDeleteDialog();
				}

			}

		}

	}

	void sendCMDToNetwork(String command) {

		// The dialog stays up until one of the result paths in sendCmdTonetWork or checkResponse
		// dismisses it, or receiveStremResponse does.
		mProgressDialog = UtilsVoicePod.showProgressDiaLog(mActivity,getString(R.string.requesting_msg));
		mProgressDialog.show();
		// This does not wait for the new socket thread. sendCmdTonetWork polls isSocketConnected
		// instead.
		if(BaseActivity.mSocketThread == null || BaseActivity.mSocketThread.isSocketConnected() == false){
			initSiteSocket();
		}
		sendCmdTonetWork(command);
	}

	private void initSiteSocket() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
		// When nothing is saved, the default host and port 8800 are used. A non-numeric saved port
		// makes Integer.parseInt throw.
		BaseActivity.mSocketThread = new ServerSocketThread(mActivity, preferences.getString("site_name_ip", "demo-site.example"), Integer.parseInt(preferences.getString("site_name_port", "8800")));
	}

	void sendCmdTonetWork(final String cmd){

		new Thread(new Runnable() {
			// The counter is read later by the posted runnable to tell a timeout from a
			// connection.
			long i = 0;
			@Override
			public void run() {
				// busy-wait until the socket connects or the loop counter runs out
				while(BaseActivity.mSocketThread.isSocketConnected() == false && i<150000000L){
					i++;
				}
				// The loop stops either when the socket is connected or when i reaches 150000000.
				// After this increment, an exhausted loop leaves i at 150000001, which the check
				// below treats as a timeout.
				i++;
				mHandler.post(new Runnable() {

					@Override
					public void run() {

						if(i >= 150000000L){

							if (mProgressDialog != null &&
									mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();
							}
							UtilsVoicePod.showMessageDialog(mActivity, getActivity().getString(R.string.response_failed_message), false);
							return;
						}

						// A false return skips waiting for a reply and shows the command_fail
						// message.
						boolean result = BaseActivity.mSocketThread.SendDataToNetwork(cmd);
						if(result){
							checkResponse();
						}else{
							if (mProgressDialog != null &&
									mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();
							}
							UtilsVoicePod.showMessageDialog(mActivity, (mDialogHeading+getString(R.string.command_fail)), false);
						}
					}
				});
			}
		}).start();
	}

	/*
	 * To check the response from server
	 */

	void checkResponse(){

		new Thread(new Runnable() {

			byte[] bs = null;
			long i = 0;
			@Override
			public void run() {
				// Polls until data arrives or i passes 170000000. The break leaves i at 170000001
				// on timeout, which meets the >= test below.
				bs = BaseActivity.mSocketThread.getResponseData();
				while(bs == null){
					bs = BaseActivity.mSocketThread.getResponseData();
					i++;
					if(bs != null || i > 170000000L){	
						break;
					}					
				}
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						// The reply is read again on the UI thread. Data leads to
						// receiveStremResponse, otherwise the counter decides between the timeout
						// and failure messages.
						bs = BaseActivity.mSocketThread.getResponseData(); 
						if(bs != null){
							receiveStremResponse(bs);
						} else if(i >= 170000000L){	
							if (mProgressDialog != null &&
									mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();
							}
							UtilsVoicePod.showMessageDialog(mActivity, getString(R.string.connection_fail_timeout), false);
						}else{
							if (mProgressDialog != null &&
									mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();
							}
							UtilsVoicePod.showMessageDialog(mActivity, (mHeading+getString(R.string.command_fail)), false);
						}
					}

				});
			}
		}).start();
	}


	void receiveStremResponse(byte[] bs){
		String receivedData;
		
		// Without a command title, messages use the tab heading instead.
		if(mDialogHeading.length() == 0){
			mDialogHeading = mHeading;
		}
		
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}

		// Rebuilds the list so it includes the entry saved by saveHistory before sending.
		onResume();
		
		try{
			receivedData = new String(bs, "UTF-8");
			try {
				String response = new String(bs, "UTF-8");
				// Expected reply: [0] a type string, [1] an int status, [2] an array of strings
				// joined into message. A non-empty message is shown, or the custom response if one
				// is set.
				JSONArray jsonArry = new JSONArray(response);
				if(jsonArry != null){
					String message = "";
					for (int i = 0; i < jsonArry.getJSONArray(2).length(); i++) {
						message += jsonArry.getJSONArray(2).getString(i);
					}
					if(message!=null &&  !message.equalsIgnoreCase("")){

						if(isCustomData){
							UtilsVoicePod.showMessageDialog(mActivity, StrCustomData, false);
						} else {
							UtilsVoicePod.showMessageDialog(mActivity, message, false);
						}
					} else {
						// With an empty message, only "CMD" replies produce a dialog: status 0
						// shows command_check or the custom response, and any other status shows
						// command_fail.
						if(jsonArry.getString(0).equals("CMD")){
							if(jsonArry.getInt(1) == 0){
								if(isCustomData){
									UtilsVoicePod.showMessageDialog(mActivity, StrCustomData, false);
								} else {
									UtilsVoicePod.showMessageDialog(mActivity, (mDialogHeading+getString(R.string.command_check)), false);
								}
							}else{
								UtilsVoicePod.showMessageDialog(mActivity, (mDialogHeading+getString(R.string.command_fail)), false);
							}
						}

					}				
				}
			} catch (Exception je) {
				je.printStackTrace();
				UtilsVoicePod.showMessageDialog(mActivity, (mDialogHeading+getString(R.string.command_fail)), false);
			}

		}catch(Exception e){
			e.printStackTrace();
			UtilsVoicePod.showMessageDialog(mActivity, (mDialogHeading+getString(R.string.command_fail)), false);
		}


	}

	/*
	 * To show alert dialog for deleting history
	 */
	public void showDeleteDialog() {

		new AlertDialog.Builder(mActivity)
		.setMessage(getString(R.string.label_clear_history_text))
		.setCancelable(false)
		.setPositiveButton(getString(R.string.label_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog ,int whichButton) 
			{
				//cancel dialog

				dialog.dismiss();
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
				SharedPreferences.Editor edit = preferences.edit();
				// Saves an empty array "[]" to history. The onResume call then rebuilds an empty
				// list.
				edit.putString("history_data", new JSONArray().toString());
				edit.commit();	
				onResume();
			}
		})
		.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();

			}
		}).create()
		.show();

	}

	private void showYesNoDialog(String msg, final String cmdString, final String key) {

		new AlertDialog.Builder(mActivity)
		.setMessage(msg)
		.setCancelable(false)
		.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog ,int whichButton) 
			{    				
				dialog.dismiss();
				// The confirmed form puts ";Y;" between the command and the key, for example
				// "~CMD;A1;Y;R2\r\n".
				String command = "~CMD;"+cmdString+";Y;"+key+"\r\n";    				
				sendCMDToNetwork(command);

			}
		})
		.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
			}
		}).create()
		.show();

	}

	/**
	 * On REQ_CODE with RESULT_OK, sends the string returned under CMD_DATA. InputDataActivity has
	 * already appended the room key and the line ending to it.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == InputDataActivity.REQ_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				Bundle bundle = data.getExtras();
				String cmd = bundle.getString(InputDataActivity.CMD_DATA);
				sendCMDToNetwork(cmd);
			}

		}

	}

}
