/*
 * Shows one level of a room's command menu as titled sections of rows built from the room JSON
 * array, where object 2 holds menu names and section lists and object 3 holds one entry per key
 * with its shown flag and settings. The first key of the static cmdKeyStack picks the level.
 * Tapping a submenu row pushes its key and a new instance of this class, and both back paths pop
 * it. A command's send button either asks for confirmation, opens InputDataActivity for data, or
 * sends a "~CMD;" line over BaseActivity's shared socket thread, then worker threads wait for the
 * connection and the reply and post the outcome through mHandler. Edit mode, kept in the static
 * mIsEditClicked, swaps row controls for check marks so that checked keys can be flagged hidden
 * and saved.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ta.voicepod.interacter.WebInteractor;
import com.ta.voicepod.utils.MultipartCMDAction;
import com.ta.voicepod.utils.ServerSocketThread;
import com.ta.voicepod.utils.UtilsVoicePod;
import com.ta.voicepod.utils.VoicePodConstants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class show subCommand List
 */
public class RoomMenuSubSubList extends BaseFragment implements OnClickListener {

	/**
	 * Static, so it points at the container of whichever section loadMenuList built last. The hide
	 * dialog clears that container before loadMenuList rebuilds every section.
	 */
	public static LinearLayout submenuListViewConatiner;

	private Button mButtonAdd, mEditButton;

	private TextView mHeaderTextView, mButtonBack;;
	public JSONArray mRoomJsonArry;
	public JSONObject mRoomJsonObj;
	public LinearLayout mScrolLinearLayout;
	public String mListItemHeading = "";
	String mBackButtonText = "";
	String mHeading = "";
	private Button mHideButton, mRefreshButton;
	private ProgressDialog mProgressDialog;
	/**
	 * Keys checked in edit mode; the toggles check contains first, so a key is never listed twice,
	 * and the list is emptied on entering edit mode and after a successful hide.
	 */
	List<String> mSelectedSiteNameList;
	ImageView mDeleteImageView;
	/**
	 * Element 1 of the current key's array in object 2; each item is an array whose index 1 is a
	 * section heading and index 2 is that section's keys joined by '|'.
	 */
	private JSONArray mMenuDiscArray;
	/**
	 * Runnables posted by the worker threads run on this handler's looper without reaching
	 * handleMessage; only a sent message, such as one from the refresh call, replaces the progress
	 * dialog text.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			mProgressDialog.setMessage(VoicePodConstants.My_Message);
		};
	};

	/**
	 * The last submenu key opened through loadSubMenueListView.
	 */
	public static String mCmdKey = "";
	/**
	 * Both static values are reset on every send tap and set from index 12 of the command's entry;
	 * when set, receiveStremResponse shows StrCustomData in place of the reply text.
	 */
	private static boolean isCustomData = false;
	private static String StrCustomData = "";
	/**
	 * Static, so a new instance pushed while editing opens in edit mode; initUi reads it to set
	 * the buttons.
	 */
	static boolean mIsEditClicked = false;
	static boolean mIsDeleteLayoutVisible = false;
	/**
	 * Index 0 is the level being shown and index 1 its parent; keys are pushed at the front and
	 * removed from the front by both back paths.
	 */
	public static ArrayList<String> cmdKeyStack = new ArrayList<String>();
	/**
	 * Holds the keys of the last section built by loadMenuList.
	 */
	public String[] mMenueCMDArray;
	/**
	 * Every section's keys joined by '|', which the add button passes to MaintenanceActivity.
	 */
	public String mCMDSelectionKey = "";

	/**
	 * Without a container no view is made. setActivityHeader must run before initUi, which changes
	 * the header buttons' visibility, and both before initializeView, which fills those views and
	 * the scroll layout.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (container == null)
			return null;
		View rootView = inflater.inflate(R.layout.submenu_list, container, false);
		mSelectedSiteNameList = new ArrayList<String>();
		setActivityHeader(mActivity, rootView);
		initUi(rootView);
		initializeView();
		return rootView;
	}

	/**
	 * Reads the level for cmdKeyStack's first key. Stack ["M_X","M_MMAINMENU"] gives back text
	 * from M_MMAINMENU's name; a stack of just "M_MMAINMENU" shows the saved room name as heading
	 * and "Rooms" on the back button. A JSON error is printed and the rest is skipped.
	 */
	void initializeView() {
		try {
			mRoomJsonObj = mRoomJsonMenuArray.getJSONObject(2);
			mRoomJsonArry = mRoomJsonMenuArray;
			mMenuDiscArray = mRoomJsonObj.getJSONArray(cmdKeyStack.get(0)).getJSONArray(1);
			mHeading = mRoomJsonObj.getJSONArray(cmdKeyStack.get(0)).getString(0);
			if (cmdKeyStack.size() > 1) {
				mBackButtonText = mRoomJsonObj.getJSONArray(cmdKeyStack.get(1)).getString(0);
			} else {
				mBackButtonText = PreferenceManager.getDefaultSharedPreferences(mActivity).getString("room_name", "");
				if (cmdKeyStack.get(0).equalsIgnoreCase("M_MMAINMENU")) {
					mHeading = mBackButtonText;
					mBackButtonText = "Rooms";
				}
			}
			// A back text longer than nine characters, such as "Living Room" at eleven, gets the
			// medium button background.
			if (mBackButtonText.length() > 9) {
				mButtonBack.setBackgroundResource(R.drawable.back_med__button);
			} else {
				mButtonBack.setBackgroundResource(R.drawable.back_btn_selector);
			}
			mButtonBack.setText(mBackButtonText);
			mHeaderTextView.setText(mHeading);
			loadMenuList(mMenuDiscArray);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every section is rebuilt, so rows shown again by MaintenanceActivity appear.
		loadMenuList(mMenuDiscArray);
	}

	/**
	 * mHeading is still empty for a new instance here; initializeView sets the real heading.
	 */
	private void setActivityHeader(Activity activity, View rootView) {
		mHeaderTextView = (TextView) rootView.findViewById(R.id.header_textViewHeading);
		mHeaderTextView.setText(mHeading);
		mButtonAdd = (Button) rootView.findViewById(R.id.header_buttonRight);
		mButtonBack = (Button) rootView.findViewById(R.id.header_buttonLeft);
		mButtonBack.setTextColor(Color.WHITE);
		mButtonAdd.setVisibility(View.VISIBLE);
		mButtonBack.setVisibility(View.VISIBLE);
		mButtonBack.setOnClickListener(this);
		mButtonAdd.setOnClickListener(this);
	}

	/**
	 * Sets the same button states the edit toggle in onClick sets, so a rebuilt view matches the
	 * static edit flag.
	 */
	private void initUi(View rootView) {
		mScrolLinearLayout = (LinearLayout) rootView.findViewById(R.id.submenu_list_ScrolViewLayout);
		mEditButton = (Button) rootView.findViewById(R.id.submenu_buttonEdit);
		mHideButton = (Button) rootView.findViewById(R.id.submenu_button_hide);
		mRefreshButton = (Button) rootView.findViewById(R.id.submenu_buttonRefresh);
		mEditButton.setOnClickListener(this);
		mHideButton.setOnClickListener(this);
		mRefreshButton.setOnClickListener(this);
		if (mIsEditClicked) {
			mEditButton.setText(getString(R.string.cancel));
			mEditButton.setBackgroundResource(R.drawable.gen_gray_long_on_btn);
			mHideButton.setVisibility(View.VISIBLE);
			mButtonAdd.setVisibility(View.INVISIBLE);
			mButtonBack.setVisibility(View.INVISIBLE);
			mRefreshButton.setVisibility(View.GONE);
			mHideButton.setEnabled(false);
			mHideButton.setText(getString(R.string.label_hide));
		} else {
			mEditButton.setText(getString(R.string.label_edit));
			mEditButton.setBackgroundResource(R.drawable.gen_orange_long_btn);
			mHideButton.setVisibility(View.GONE);
			mButtonAdd.setVisibility(View.VISIBLE);
			mButtonBack.setVisibility(View.VISIBLE);
			mRefreshButton.setVisibility(View.VISIBLE);
			mHideButton.setEnabled(false);
		}
	}

	/**
	 * Clears and rebuilds every section. mCMDSelectionKey gathers all keys, so sections "A|B" and
	 * "C" give "A|B|C", while mMenueCMDArray and mListItemHeading end up with the last section
	 * only. An error stops the loop and keeps the sections already added.
	 */
	private void loadMenuList(JSONArray cmdJsonArray) {
		try {
			mScrolLinearLayout.removeAllViews();
			for (int i = 0; i < cmdJsonArray.length(); i++) {
				JSONArray subMenuArray = cmdJsonArray.getJSONArray(i);
				final String menuDiscHeading = subMenuArray.getString(1);
				final String menueDisc = subMenuArray.getString(2);
				String[] menueDiscriCMDArry = menueDisc.split("\\|");
				mMenueCMDArray = menueDiscriCMDArry;
				mListItemHeading = menuDiscHeading;
				mCMDSelectionKey = (i == 0 ? "" : mCMDSelectionKey + "|") + menueDisc;
				LayoutInflater inflater = mActivity.getLayoutInflater();
				View rowView = inflater.inflate(R.layout.sublistview_container, null);
				submenuListViewConatiner = (LinearLayout) rowView.findViewById(R.id.sublist_view_container);
				TextView listSectonHeading = (TextView) rowView.findViewById(R.id.submenu_list_heading);
				listSectonHeading.setText(menuDiscHeading);
				loadSubMenueList(mMenueCMDArray, submenuListViewConatiner);
				mScrolLinearLayout.addView(rowView);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds one row for each key flagged as shown. A key starting with "M_" is a submenu: its name
	 * comes from object 2 and its shown flag from index 0 in object 3. Any other key is a command
	 * whose entry in object 3 holds the name at 10 (falling back to 0), the shown flag at 4, the
	 * default recognition phrases at 3 and the custom ones, shown as the subtitle, at 9. A key
	 * missing from the data throws and skips only that row.
	 */
	private void loadSubMenueList(final String[] cmdMenueArray, final LinearLayout subViewContainer) {
		// Declared outside the loop, so both values carry over from the previous key; a submenu
		// whose flag is not "Y" keeps the old name but its row is not added.
		String cmdMenuShown = "";
		String menuName = "";
		for (int i = 0; i < cmdMenueArray.length; i++) {
			try {
				JSONArray jsonArraobj = mRoomJsonArry.getJSONObject(3).getJSONArray(cmdMenueArray[i]);
				LayoutInflater inflater = this.getActivity().getLayoutInflater();
				View rowView = inflater.inflate(R.layout.sublist_subtitle_raw, null);
				final TextView textView = (TextView) rowView.findViewById(R.id.sublist_textView);
				final TextView textViewt_subtitle = (TextView) rowView.findViewById(R.id.submenulist_textView);
				final Button sendBtn = (Button) rowView.findViewById(R.id.sublist_send_btn);
				mDeleteImageView = (ImageView) rowView.findViewById(R.id.sublist_row_delete_imageview);
				// The delete image's tag and the row id both hold the index into this section's
				// key array, which the click handlers use to find the key.
				mDeleteImageView.setTag(i);
				ImageView rowIndicator = (ImageView) rowView.findViewById(R.id.rowindicator);
				rowIndicator.setVisibility(View.VISIBLE);
				// In edit mode the check image replaces the send button and the row indicator.
				if (mIsEditClicked) {
					mDeleteImageView.setVisibility(View.VISIBLE);
					sendBtn.setVisibility(View.GONE);
					rowIndicator.setVisibility(View.GONE);
				}
				if (cmdMenueArray[i].startsWith("M_")) {
					if (jsonArraobj != null)
						cmdMenuShown = jsonArraobj.getString(0);
					if (cmdMenuShown.equalsIgnoreCase("Y")) {
						jsonArraobj = mRoomJsonArry.getJSONObject(2).getJSONArray(cmdMenueArray[i]);
						menuName = jsonArraobj.getString(0);
					}
					rowIndicator.setBackgroundResource(R.drawable.table_detail_disclosure_btn);
					sendBtn.setVisibility(View.GONE);
					textView.setTag(cmdMenueArray[i]);
					rowView.setId(i);
					rowView.setTag(textView);
				} else {
					menuName = jsonArraobj.getString(10);
					cmdMenuShown = jsonArraobj.getString(4);
					String defaultRecognition = jsonArraobj.getString(3);
					String customRecognition = jsonArraobj.getString(9);
					// The custom phrases show as the subtitle only when they are non-empty and
					// differ from the default ones, ignoring case.
					if (!defaultRecognition.equalsIgnoreCase(customRecognition) && !customRecognition.equalsIgnoreCase("")) {
						textViewt_subtitle.setVisibility(View.VISIBLE);
						textViewt_subtitle.setText(customRecognition);
					}
					if (menuName.length() == 0)
						menuName = jsonArraobj.getString(0);
					// Index 11 must exist; a shorter entry throws here and only this row is
					// dropped.
					if (jsonArraobj.getString(11).length() == 0) {
						jsonArraobj.getString(2);
					}
					if (jsonArraobj.getString(9).length() == 0) {
						jsonArraobj.getString(3);
					}
					textView.setTag(cmdMenueArray[i]);
					rowView.setId(i);
					rowView.setTag(textView);
				}
				textView.setText(menuName);
				rowView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Outside edit mode a tap opens the row: submenus push a new level, and
						// commands open CmdDiscriptionFragment after setting its static heading
						// and back text.
						if (!mIsEditClicked) {
							final TextView textview = (TextView) v.getTag();
							final String key = (String) textview.getTag();
							if (key.startsWith("M_"))
								loadSubMenueListView(key, RoomMenuSubSubList.this.mHeading, textview.getText().toString());
							else {
								CmdDiscriptionFragment fragmentObj = new CmdDiscriptionFragment();
								fragmentObj.mCMDKey = key;
								CmdDiscriptionFragment.mBackButtonText = RoomMenuSubSubList.this.mHeading;
								CmdDiscriptionFragment.mHeading = textview.getText().toString();
								mActivity.pushFragments("Rooms", fragmentObj, true, true);
							}
						} else {
							// The row id set when the row was built indexes this section's keys,
							// since cmdMenueArray is the array captured for this section.
							int position = v.getId();
							ImageView delCheckView = (ImageView) v.findViewById(R.id.sublist_row_delete_imageview);
							if (mSelectedSiteNameList != null && mSelectedSiteNameList.contains(cmdMenueArray[position])) {
								mSelectedSiteNameList.remove((cmdMenueArray[position]));
								delCheckView.setImageResource((R.drawable.table_hide_check_uncheck));
							} else {
								mSelectedSiteNameList.add(cmdMenueArray[position]);
								delCheckView.setImageResource((R.drawable.table_hide_check));
							}
							// The hide label shows the count, so two checked keys read as
							// label_hide followed by "(2)"; with none it is disabled and plain.
							if (mSelectedSiteNameList != null && mSelectedSiteNameList.size() > 0) {
								mHideButton.setEnabled(true);
								mHideButton.setBackgroundResource(R.drawable.gen_red_med_on_btn);
								mHideButton.setText(getString(R.string.label_hide) + "(" + mSelectedSiteNameList.size() + ")");
							} else {
								mHideButton.setEnabled(false);
								mHideButton.setBackgroundResource(R.drawable.gen_red_med_btn);
								mHideButton.setText(getString(R.string.label_hide));
							}
						}
					}
				});
				sendBtn.setTag(cmdMenueArray[i]);
				sendBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// The saved room number goes into the command line and history. The
						// command's entry gives the custom reply at 12, the dialog heading at 10
						// (falling back to 0), the special action at 1, the input prompt at 8 and
						// the confirm flag at 13.
						String key = PreferenceManager.getDefaultSharedPreferences(mActivity).getString("room_number", "");
						StrCustomData = "";
						isCustomData = false;
						String cmdString = (String) v.getTag();
						try {
							UtilsVoicePod.saveHistory(key, cmdString, mActivity);
							JSONArray jsonArraobj = mRoomJsonArry.getJSONObject(3).getJSONArray(cmdString);
							String cmdCustomResponse = jsonArraobj.getString(12);
							if (cmdCustomResponse.length() > 0) {
								isCustomData = true;
								StrCustomData = cmdCustomResponse;
							}
							mDialogHeading = jsonArraobj.getString(10);
							if (mDialogHeading.equalsIgnoreCase(""))
								mDialogHeading = jsonArraobj.getString(0);
							String cmdSpecialAction = jsonArraobj.getString(1);

							// For a special action "Y" asks for confirmation; any other special
							// action opens InputDataActivity, numeric or not per
							// MultipartCMDAction, and its result comes back under
							// InputDataActivity.REQ_CODE.
							if (MultipartCMDAction.isMultiPartCmdAction(cmdSpecialAction)) {
								if (cmdSpecialAction.equalsIgnoreCase("Y")) {
									showYesNoDialog(mDialogHeading + getString(R.string.r_u_sure), cmdString, key);
								} else if (MultipartCMDAction.requiresNumericForAction(cmdSpecialAction)) {
									Intent intent = new Intent(mActivity, InputDataActivity.class);
									intent.putExtra("heading", "Data Requared");
									intent.putExtra("input", jsonArraobj.getString(8));
									intent.putExtra("cmd", cmdString);
									intent.putExtra("key", key);
									intent.putExtra("action", cmdSpecialAction);
									intent.putExtra("numeric", true);
									mActivity.startActivityForResult(intent, InputDataActivity.REQ_CODE);
								} else {
									Intent intent = new Intent(mActivity, InputDataActivity.class);
									intent.putExtra("heading", "Data Requared");
									intent.putExtra("input", jsonArraobj.getString(8));
									intent.putExtra("cmd", cmdString);
									intent.putExtra("key", key);
									intent.putExtra("action", cmdSpecialAction);
									intent.putExtra("numeric", false);
									mActivity.startActivityForResult(intent, InputDataActivity.REQ_CODE);
								}
							} else {
								// A plain command with key LIGHT and room 3 is sent as
								// "~CMD;LIGHT;3\r\n", unless index 13 is "Y", which asks first.
								if (jsonArraobj.getString(13).equalsIgnoreCase("Y"))
									showYesNoDialog(mDialogHeading + getString(R.string.r_u_sure), cmdString, key);
								else {
									String command = "~CMD;" + cmdString + ";" + key + "\r\n";
									sendCMDToNetwork(command);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				// Toggles the same selection as a row tap in edit mode, using the index stored in
				// the image's tag.
				mDeleteImageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						int position = (Integer) v.getTag();

						if (mSelectedSiteNameList != null && mSelectedSiteNameList.contains(cmdMenueArray[position])) {
							mSelectedSiteNameList.remove((cmdMenueArray[position]));
							((ImageView) v).setImageResource((R.drawable.table_hide_check_uncheck));
						} else {
							mSelectedSiteNameList.add(cmdMenueArray[position]);
							((ImageView) v).setImageResource((R.drawable.table_hide_check));
						}
						if (mSelectedSiteNameList != null && mSelectedSiteNameList.size() > 0) {
							mHideButton.setEnabled(true);
							mHideButton.setBackgroundResource(R.drawable.gen_red_med_on_btn);
							mHideButton.setText(getString(R.string.label_hide) + "(" + mSelectedSiteNameList.size() + ")");
						} else {
							mHideButton.setEnabled(false);
							mHideButton.setBackgroundResource(R.drawable.gen_red_med_btn);
							mHideButton.setText(getString(R.string.label_hide));
						}
					}
				});
				// Every row is built and wired, but only rows whose shown flag is "Y" are added to
				// the section.
				if (cmdMenuShown.equalsIgnoreCase("Y"))
					subViewContainer.addView(rowView);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The new instance takes its heading and back text from the stack in initializeView, not from
	 * the two string arguments. A key already anywhere in the stack is not pushed again.
	 */
	void loadSubMenueListView(String cmdKey, String backButtonName, String heading) {
		try {
			mCmdKey = cmdKey;
			if (!cmdKeyStack.contains(mCmdKey))
				cmdKeyStack.add(0, mCmdKey);
			RoomMenuSubSubList submenuFragment = new RoomMenuSubSubList();
			mActivity.pushFragments("Rooms", submenuFragment, true, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the progress dialog first, replaces the shared socket thread when there is none or it
	 * is not connected, then hands the line to the sending thread.
	 */
	void sendCMDToNetwork(String command) {
		mProgressDialog = UtilsVoicePod.showProgressDiaLog(mActivity, getString(R.string.requesting_msg));
		mProgressDialog.show();
		if (BaseActivity.mSocketThread == null || !BaseActivity.mSocketThread.isSocketConnected())
			initSiteSocket();
		sendCmdTonetWork(command);
	}

	/**
	 * Host and port come from preferences with defaults; a non-numeric port makes Integer.parseInt
	 * throw out of this method.
	 */
	private void initSiteSocket() {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
		BaseActivity.mSocketThread = new ServerSocketThread(mActivity, sharedPreferences.getString("site_name_ip", "site.example"),
				Integer.parseInt(sharedPreferences.getString("site_name_port", "8800")));
	}

	void sendCmdTonetWork(final String cmd) {
		new Thread(new Runnable() {
			long i = 0;

			@Override
			public void run() {
				// Busy-wait until the socket connects or the counter limit is reached
				while (!BaseActivity.mSocketThread.isSocketConnected() && i < 150000000)
					i++;
				i++;
				// The outcome is handled on mHandler's thread: a counter at the limit shows
				// response_failed_message, a successful send starts checkResponse, and a failed
				// send shows the heading with command_fail.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (i >= 150000000) {
							if (mProgressDialog != null && mProgressDialog.isShowing())
								mProgressDialog.dismiss();
							UtilsVoicePod.showMessageDialog(mActivity, getActivity().getString(R.string.response_failed_message), false);
						} else if (BaseActivity.mSocketThread.SendDataToNetwork(cmd))
							checkResponse();
						else {
							if (mProgressDialog != null && mProgressDialog.isShowing())
								mProgressDialog.dismiss();
							UtilsVoicePod.showMessageDialog(mActivity, mHeading + getString(R.string.command_fail), false);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Polls getResponseData on a worker thread until it returns data or the counter passes
	 * 170000000, then handles the outcome through mHandler.
	 */
	void checkResponse() {
		new Thread(new Runnable() {
			byte[] responseBytes = null;
			long i = 0;

			@Override
			public void run() {
				responseBytes = BaseActivity.mSocketThread.getResponseData();
				while (responseBytes == null) {
					responseBytes = BaseActivity.mSocketThread.getResponseData();
					i++;
					if (responseBytes != null || (i > 170000000))
						break;
				}
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						// The reply is read again on the handler's thread, and this second read is
						// what gets shown or judged missing.
						responseBytes = BaseActivity.mSocketThread.getResponseData();
						if (responseBytes != null) {
							receiveStremResponse(responseBytes);
						} else {
							// No reply with the counter past its limit shows a timeout; no reply
							// otherwise shows the heading with command_fail.
							if (i >= 170000000) {
								if (mProgressDialog != null && mProgressDialog.isShowing())
									mProgressDialog.dismiss();
								UtilsVoicePod.showMessageDialog(mActivity, getString(R.string.connection_fail_timeout), false);
							} else {
								if (mProgressDialog != null && mProgressDialog.isShowing())
									mProgressDialog.dismiss();
								UtilsVoicePod.showMessageDialog(mActivity, mHeading + getString(R.string.command_fail), false);
							}
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Parses the reply as a UTF-8 JSON array and joins the strings at index 2 into the message.
	 * ["CMD",0,["Done"]] shows "Done"; ["CMD",0,[]] shows the heading with command_check;
	 * ["CMD",1,[]] shows command_fail. A stored custom reply replaces the first two texts, and a
	 * parse error shows command_fail.
	 */
	void receiveStremResponse(byte[] response) {
		// A command entry with an empty name falls back to the menu heading.
		if (mDialogHeading.length() == 0)
			mDialogHeading = mHeading;
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
		try {
			String responseInString = "";
			Log.e("Data Received..", new String(response, "UTF-8").trim());
			try {
				responseInString = new String(response, "UTF-8");
				JSONArray jsonArry = new JSONArray(responseInString);
				if (jsonArry != null) {
					String message = "";
					for (int s = 0; s < jsonArry.getJSONArray(2).length(); s++)
						message += jsonArry.getJSONArray(2).getString(s);
					if (message != null && !message.equalsIgnoreCase("")) {
						if (isCustomData)
							UtilsVoicePod.showMessageDialog(mActivity, StrCustomData, false);
						else
							UtilsVoicePod.showMessageDialog(mActivity, message, false);
						return;
					} else {
						// With no message, a reply whose index 0 is not "CMD" shows nothing,
						// though the progress dialog is already closed.
						if (jsonArry.getString(0).equals("CMD")) {
							if (jsonArry.getInt(1) == 0) {
								if (isCustomData)
									UtilsVoicePod.showMessageDialog(mActivity, StrCustomData, false);
								else
									UtilsVoicePod.showMessageDialog(mActivity, mDialogHeading + getString(R.string.command_check), false);
							} else
								UtilsVoicePod.showMessageDialog(mActivity, mDialogHeading + getString(R.string.command_fail), false);
						}
						return;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				UtilsVoicePod.showMessageDialog(mActivity, mDialogHeading + getString(R.string.command_fail), false);
			}
		} catch (Exception e) {
			e.printStackTrace();
			UtilsVoicePod.showMessageDialog(mActivity, mDialogHeading + getString(R.string.command_fail), false);
		}
	}

	@Override
	public void onClick(View view) {
		// Pops the current key before the fragment, so the parent level reads the right stack.
		if (view == mButtonBack) {
			if (cmdKeyStack.size() > 0)
				cmdKeyStack.remove(0);
			mActivity.popFragments();

		} else if (view == mEditButton) {
			// Entering edit mode empties the selection; both branches rebuild the sections so rows
			// switch between send buttons and check marks.
			if (!mIsEditClicked) {
				mIsEditClicked = true;
				mEditButton.setText(getString(R.string.cancel));
				mEditButton.setBackgroundResource(R.drawable.gen_gray_long_on_btn);
				mHideButton.setVisibility(View.VISIBLE);
				mButtonAdd.setVisibility(View.INVISIBLE);
				mButtonBack.setVisibility(View.INVISIBLE);
				mRefreshButton.setVisibility(View.GONE);
				mHideButton.setEnabled(false);
				mHideButton.setText(getString(R.string.label_hide));
				mSelectedSiteNameList.clear();
				loadMenuList(mMenuDiscArray);
			} else {
				mIsEditClicked = false;
				mEditButton.setText(getString(R.string.label_edit));
				mEditButton.setBackgroundResource(R.drawable.gen_orange_long_btn);
				mHideButton.setVisibility(View.GONE);
				mButtonAdd.setVisibility(View.VISIBLE);
				mButtonBack.setVisibility(View.VISIBLE);
				mRefreshButton.setVisibility(View.VISIBLE);
				mHideButton.setEnabled(false);
				loadMenuList(mMenuDiscArray);
			}
		} else if (view == mRefreshButton) {
			// The handler and dialog passed in let the refresh update the dialog text through
			// handleMessage.
			mProgressDialog = UtilsVoicePod.showProgressDiaLog(getActivity(), getActivity().getString(R.string.loading_msg));
			mProgressDialog.show();
			String clientID = PreferenceManager.getDefaultSharedPreferences(mActivity).getString("uder_id_pref_key", "");
			new WebInteractor().refreshRoomDataFromServer(clientID, mActivity, mHandler, mProgressDialog);
		} else if (view == mButtonAdd) {
			Intent intent = new Intent(mActivity, MaintenanceActivity.class);
			// Passes every section's keys of this level to MaintenanceActivity.
			intent.putExtra("maintenance_key", mCMDSelectionKey);
			startActivity(intent);

		} else if (view == mHideButton) {
			showDeleteDialog();
		}
	}

	@Override
	public boolean onBackPressed() {
		// Device Back goes up one level as the header's back button does.
		if (cmdKeyStack.size() > 0)
			cmdKeyStack.remove(0);
		return false;
	}

	/**
	 * For each checked key in object 3 a submenu gets "N" at 0 and "Y" at 2, and a command "N" at
	 * 4 and "Y" at 14; indexes 0 and 4 are the shown flags the rows are filtered on. The whole
	 * array is then saved. A key missing from object 3 throws, leaving earlier keys changed but
	 * unsaved and the selection kept.
	 */
	private void hideJsonOnDeletion() {
		try {
			for (int i = 0; i < mSelectedSiteNameList.size(); i++) {

				JSONArray jsonArraobj = mRoomJsonArry.getJSONObject(3).getJSONArray(mSelectedSiteNameList.get(i));
				if (mSelectedSiteNameList.get(i).startsWith("M_")) {
					jsonArraobj.put(0, "N");
					jsonArraobj.put(2, "Y");
				} else {
					jsonArraobj.put(4, "N");
					jsonArraobj.put(14, "Y");
				}
			}
			UtilsVoicePod.saveVoicePodDataChange(mRoomJsonArry, mActivity);
			mHideButton.setText(getString(R.string.label_hide));
			mHideButton.setEnabled(false);
			mSelectedSiteNameList.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * On OK the flags are changed and saved before edit mode ends and the sections are rebuilt
	 * without the hidden rows; cancel changes nothing and stays in edit mode.
	 */
	public void showDeleteDialog() {
		new AlertDialog.Builder(mActivity).setMessage(getString(R.string.label_delete_layout_text)).setCancelable(false)
				.setPositiveButton(getString(R.string.label_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						hideJsonOnDeletion();

						submenuListViewConatiner.removeAllViews();
						mIsEditClicked = false;

						mEditButton.setText(getString(R.string.label_edit));
						mEditButton.setBackgroundResource(R.drawable.gen_orange_long_btn);
						mHideButton.setVisibility(View.GONE);
						mButtonAdd.setVisibility(View.VISIBLE);
						mButtonBack.setVisibility(View.VISIBLE);
						mRefreshButton.setVisibility(View.VISIBLE);
						mHideButton.setEnabled(false);
						loadMenuList(mMenuDiscArray);
					}
				}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	/**
	 * Set by the send tap from the command's entry and used to title the confirmation and reply
	 * messages.
	 */
	private String mDialogHeading = "";

	/**
	 * Yes sends the command with ";Y;" before the room number, so key LIGHT in room 3 becomes
	 * "~CMD;LIGHT;Y;3\r\n"; No sends nothing.
	 */
	private void showYesNoDialog(String msg, final String cmdString, final String key) {
		new AlertDialog.Builder(mActivity).setMessage(msg).setCancelable(false)
				.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						String command = "~CMD;" + cmdString + ";Y;" + key + "\r\n";
						sendCMDToNetwork(command);
					}
				}).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	/**
	 * Only an OK result for InputDataActivity.REQ_CODE sends, and the "cmdname" extra is sent as
	 * it stands, so it must already be the full command line.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == InputDataActivity.REQ_CODE) {

			if (resultCode == Activity.RESULT_OK) {
				String cmd = data.getExtras().getString("cmdname");
				sendCMDToNetwork(cmd);
			}
		}
	}
}
