/*
 * Shows the favourite commands stored in the shared voice-pod JSON as one section per room, and
 * lets the user send, reorder or remove them. The room list is read from default shared
 * preferences on create and on resume, and every edit is written back under the same key, after
 * which loadMenuList rebuilds all rows from scratch. Clicking send builds a "~CMD;…" line and
 * sendCMDToNetwork passes it to the shared socket thread in BaseActivity. Two background threads
 * then poll, first for a connection and then for a reply, and post back through mHandler to the
 * main thread. receiveStremResponse turns the reply into a message dialog.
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class FavoritesTabFragment extends BaseFragment implements android.view.View.OnClickListener {

	private Button mEditButton;
	private TextView mButtonCancel;
	private Button mDeletButton;

	public LinearLayout mScrolLinearLayout;

	/**
	 * Built on the thread that creates the fragment, so the polling threads post their results
	 * through it to run on that thread.
	 */
	Handler mHandler = new Handler();
	public String mCMDSelectionKey = "";
	/**
	 * Used as the back-button text of the detail screen, and as the dialog heading when no command
	 * heading is set.
	 */
	public String mHeading = "Favorites";
	private ProgressDialog mProgressDialog;
	public JSONArray mVoicePodJsonData;
	/**
	 * Static, and reset on every send click, so only the most recent send decides whether
	 * receiveStremResponse shows this stored text in place of the device's reply.
	 */
	private static boolean isCustomData = false;
	private static String StrCustomData = "";

	/**
	 * Static, so edit mode survives the fragment being re-created; initializeView and each row
	 * built in loadSubMenueList read it to choose their layout.
	 */
	static boolean mIsEditClicked = false;
	static boolean mIsDeleteLayoutVisible = false;
	ImageView mDeleteImageView;
	/**
	 * Holds the command keys (element 0 of each favourite entry) ticked for deletion; both the row
	 * click and the tick icon add or remove a key here.
	 */
	List<String> mSelectedSiteNameList;
	/**
	 * Any message replaces the progress dialog's text with a shared constant, so mProgressDialog
	 * must already exist when a message arrives.
	 */
	Handler mSyncHandler = new Handler() {
		public void handleMessage(Message msg) {

			mProgressDialog.setMessage(VoicePodConstants.My_Message);
		}
	};
	public LinearLayout move_layout;
	public Button up_btn, down_btn;
	/**
	 * Heading of the last command sent, taken from its element 10, or element 0 when that is
	 * empty; used to prefix the result dialogs.
	 */
	private String mDialogHeading = "";
	/**
	 * True only if the last loadMenuList found at least one room with favourites; the Edit button
	 * does nothing while it is false.
	 */
	boolean isEditActive = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no parent container there is nothing to show, so no view is built.
		if (container == null) {
			return null;
		}

		/**
		 * Inflate view layout for this fragment
		 */

		View view = inflater.inflate(R.layout.fav_fragment_view, container,
				false);

		// Created before initializeView runs, because the click handlers and the Edit button read
		// and clear it.
		mSelectedSiteNameList = new ArrayList<String>();

		/**
		 * Set header layout for the page
		 */
		setActivityHeader(mActivity, view);

		initUi(view);
		// Must run after setActivityHeader and initUi, because it sets the visibility of the
		// header buttons and fills mScrolLinearLayout.
		initializeView();

		return view;
	}

	@Override
	public void onResume() {
		// Rebuilds the list on each resume, so changes another screen saved to preferences appear.
		// If nothing is stored, the empty default fails to parse, the exception is caught and the
		// old data and rows stay.
		super.onResume();
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		String strVoicePodData = prefs
				.getString(VoicePodConstants.VOICEPOD_DATA, "");
		try {
			mVoicePodJsonData = new JSONArray(strVoicePodData);
			loadMenuList(mVoicePodJsonData);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	void initializeView() {

		// The header buttons follow the static edit flag: Edit alone in normal mode, Cancel and
		// Delete in edit mode.
		if (mIsEditClicked == false) {
			mEditButton.setVisibility(View.VISIBLE);
			mButtonCancel.setVisibility(View.GONE);
			mDeletButton.setVisibility(View.GONE);
		} else {
			mEditButton.setVisibility(View.GONE);
			mButtonCancel.setVisibility(View.VISIBLE);
			mDeletButton.setVisibility(View.VISIBLE);
		}

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		String strVoicePodData = prefs
				.getString(VoicePodConstants.VOICEPOD_DATA, "");
		try {
			mVoicePodJsonData = new JSONArray(strVoicePodData);
			loadMenuList(mVoicePodJsonData);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * Method to set activity header
	 */
	private void setActivityHeader(Activity activity, View v) {

		mEditButton = (Button) v.findViewById(R.id.header_EditBtn);
		mButtonCancel = (Button) v.findViewById(R.id.header_buttonRight_Cancel);
		mDeletButton = (Button) v.findViewById(R.id.header_deletBtn);

		mButtonCancel.setOnClickListener(this);
		mEditButton.setOnClickListener(this);
		mDeletButton.setOnClickListener(this);

	}

	private void initUi(View v) {

		mScrolLinearLayout = (LinearLayout) v
				.findViewById(R.id.fav_list_ScrolViewLayout);

	}

	/**
	 * Builds one section per room whose favourites array (element 4) is not empty, headed by the
	 * room's element 1. An exception on any room ends the loop, so the rooms after it are not
	 * shown.
	 */
	private void loadMenuList(final JSONArray rooJsonArray) {

		// Clearing first lets this be called again after every change without duplicating
		// sections.
		mScrolLinearLayout.removeAllViews();
		isEditActive = false;
		try {
			for (int i = 0; i < rooJsonArray.length(); i++) {
				JSONArray roomJson = rooJsonArray.getJSONArray(i);

				JSONArray favRoomJson = roomJson.getJSONArray(4);

				if (favRoomJson != null && favRoomJson.length() > 0) {

					View view = mActivity.getLayoutInflater().inflate(
							R.layout.sublistview_container, null);
					LinearLayout submenuListViewConatiner = (LinearLayout) view
							.findViewById(R.id.sublist_view_container);
					TextView listSectonHeading = (TextView) view
							.findViewById(R.id.submenu_list_heading);

					listSectonHeading.setText(roomJson.getString(1));

					loadSubMenueList(roomJson, submenuListViewConatiner);

					mScrolLinearLayout.addView(view);
					
					isEditActive = true;
				
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// To load the submenus under main menu
	private void loadSubMenueList(final JSONArray roomJsonArray,
			LinearLayout subViewContainer) throws JSONException {

		// Each favourite entry is an array whose element 0 is a command key. That key is looked up
		// in the room's command map at element 3 to get the command array, whose fields fill the
		// row. An entry that fails is skipped and the next one is tried.
		final JSONArray favRoomJsonArray = roomJsonArray.getJSONArray(4);

		for (int i = 0; i < favRoomJsonArray.length(); i++) {

			try {
				JSONArray jsonArraobj = roomJsonArray.getJSONObject(3)
						.getJSONArray(
								favRoomJsonArray.getJSONArray(i).getString(0));

				LayoutInflater inflater = getActivity().getLayoutInflater();
				View view = inflater
						.inflate(R.layout.movable_sublist_raw, null);

				TextView textView = (TextView) view.findViewById(R.id.sublist_textView);
				Button sendBtn = (Button) view.findViewById(R.id.sublist_send_btn);
				ImageView iv = (ImageView) view.findViewById(R.id.rowindicator);
				iv.setVisibility(View.VISIBLE);
				// This field and the move fields are overwritten for every row, so they end up
				// holding the last row's views; each listener below is attached while the field
				// still points at its own row.
				mDeleteImageView = (ImageView) view.findViewById(R.id.sublist_row_delete_imageview);
				
				// The tick icon carries its index in the favourites array, so its click handler
				// can find the command key.
				mDeleteImageView.setTag(i);
				move_layout = (LinearLayout) view.findViewById(R.id.movelayout);
				up_btn = (Button) view.findViewById(R.id.btn_up);
				down_btn = (Button) view.findViewById(R.id.btn_down);

				// In edit mode the row shows the tick icon and the up and down buttons in place of
				// the send button and the indicator.
				if (mIsEditClicked == true) {

					mDeleteImageView.setVisibility(View.VISIBLE);
					sendBtn.setVisibility(View.GONE);
					iv.setVisibility(View.GONE);
					move_layout.setVisibility(View.VISIBLE);
				}

				// Element 10 gives the display name and element 4 the shown flag; an empty name
				// falls back to element 0, for example "" and "Lights" give "Lights".
				String menuName = jsonArraobj.getString(10);
				String cmdMenuShown = jsonArraobj.getString(4);
				if (menuName.length() == 0) {
					menuName = jsonArraobj.getString(0);
				}

				String cmdMenuDescription = jsonArraobj.getString(11);
				if (cmdMenuDescription.length() == 0) {
					cmdMenuDescription = jsonArraobj.getString(2);
				}

				String cmdMenuRecognitionPhrases = jsonArraobj.getString(9);
				if (cmdMenuRecognitionPhrases.length() == 0) {
					cmdMenuRecognitionPhrases = jsonArraobj.getString(3);
				}

				textView.setText(menuName);
				// This view is never displayed; it only carries data to the row click: its text is
				// the command key and its tag is the room array.
				TextView textview = new TextView(mActivity);

				textview.setTag(roomJsonArray);
				textview.setText(roomJsonArray.getJSONArray(4).getJSONArray(i)
						.getString(0));
				// The row id is the favourite's index, which the edit-mode branch uses as a
				// position.
				view.setId(i);
				view.setTag(textview);

				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// In normal mode the click opens the command's detail screen, except for
						// keys beginning with "M_", for which nothing happens.
						if (mIsEditClicked == false) {
							TextView textview = (TextView) v.getTag();
							JSONArray roomJson = (JSONArray) textview.getTag();
							String cmdKey = textview.getText().toString();
							if (cmdKey.startsWith("M_") == false) {
								try {
									JSONArray cmdJSon = roomJsonArray
											.getJSONObject(3).getJSONArray(
													cmdKey);
									String cmdName = cmdJSon.getString(10);
									if (cmdName.length() == 0) {
										cmdName = cmdJSon.getString(0);
									}

									FavCmdDiscriptionFragment fragmentObj = new FavCmdDiscriptionFragment();
									fragmentObj.mCMDKey = cmdKey;
									fragmentObj.mBackButtonText = mHeading;
									fragmentObj.mHeading = cmdName;
									fragmentObj.mRoomKey = roomJson
											.getString(0);
									// Push replace current fragment with new
									// fragment
									mActivity.pushFragments(
											"Favorites",
											fragmentObj, true, true);

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						} else {
							// In edit mode a row click toggles selection exactly as a click on the
							// tick icon does, using the row id as the index into the favourites
							// array.
							int position = Integer.valueOf(v.getId());
							ImageView delCheckView = (ImageView) v
									.findViewById(R.id.sublist_row_delete_imageview);
							String keyCMD = "";
							try {
								keyCMD = favRoomJsonArray.getJSONArray(position)
										.getString(0);

							} catch (Exception e) {
								e.printStackTrace();
							}

							if (mSelectedSiteNameList != null
									&& mSelectedSiteNameList
											.contains(keyCMD)) {
								mSelectedSiteNameList.remove(keyCMD);
								delCheckView
										.setImageResource(R.drawable.table_hide_check_uncheck);
							} else {
								mSelectedSiteNameList.add(keyCMD);
								delCheckView
										.setImageResource(R.drawable.table_hide_check);
							}

							// The Delete button is enabled and shows the selection count only
							// while something is selected, e.g. two keys give the label followed
							// by "(2)".
							if (mSelectedSiteNameList != null
									&& mSelectedSiteNameList.size() > 0) {
								mDeletButton.setEnabled(true);
								mDeletButton
										.setBackgroundResource(R.drawable.gen_red_med_on_btn);
								mDeletButton.setText(getResources().getString(
										R.string.label_delete)
										+ "("
										+ mSelectedSiteNameList.size() + ")");
							} else {
								mDeletButton.setEnabled(false);
								mDeletButton
										.setBackgroundResource(R.drawable.gen_red_med_btn);
								mDeletButton.setText(getResources().getString(
										R.string.label_delete));
							}

						}

					}
				});

				// A second carrier for the send button: its text is the command key and its tag is
				// the room's key from element 0.
				TextView text = new TextView(mActivity);

				text.setText(roomJsonArray.getJSONArray(4).getJSONArray(i)
						.getString(0));
				text.setTag(roomJsonArray.getString(0));
				sendBtn.setTag(text);

				sendBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						TextView textview = (TextView) v.getTag();
						String key = (String) textview.getTag();
						String cmdString = textview.getText().toString();

						// Reset before the lookup, so a failed lookup cannot leave the previous
						// command's custom response in place.
						StrCustomData = "";
						isCustomData = false;
						try {
							UtilsVoicePod.saveHistory(key, cmdString,
									mActivity);
							JSONArray jsonArraobj = roomJsonArray
									.getJSONObject(3).getJSONArray(cmdString);
							String cmdCustomResponse = jsonArraobj
									.getString(12);
							// A non-empty element 12 is shown in place of the device's reply once
							// the command succeeds.
							if (cmdCustomResponse.length() > 0) {
								isCustomData = true;
								StrCustomData = cmdCustomResponse;
							}

							mDialogHeading = jsonArraobj.getString(10);
							if (mDialogHeading
									.equalsIgnoreCase("")) {
								mDialogHeading = jsonArraobj.getString(0);
							}

							String cmdSpecialAction = jsonArraobj.getString(1);
							// Element 1 selects the action: "Y" asks for confirmation first,
							// multipart actions open InputDataActivity, and anything else may
							// still ask for confirmation through element 13.
							if (cmdSpecialAction.equalsIgnoreCase("Y")) {
								showYesNoDialog(mDialogHeading
										+ getString(R.string.r_u_sure),
										cmdString, key);
							} else if (MultipartCMDAction
									.isMultiPartCmdAction(cmdSpecialAction)) {

								// Both branches launch InputDataActivity with the same extras
								// except "numeric", which tells it whether the input must be
								// numeric; its result returns through onActivityResult.
								if (MultipartCMDAction
										.requiresNumericForAction(cmdSpecialAction)) {

									Intent intent = new Intent(mActivity,
											InputDataActivity.class);
									intent.putExtra("heading", "Data Requared");
									intent.putExtra("input",
											jsonArraobj.getString(8));
									intent.putExtra("cmd", cmdString);
									intent.putExtra("key", key);
									intent.putExtra("action",
											cmdSpecialAction);
									intent.putExtra("numeric", true);
									mActivity.startActivityForResult(intent,
											InputDataActivity.REQ_CODE);

								} else {

									Intent intent = new Intent(mActivity,
											InputDataActivity.class);
									intent.putExtra("heading", "Data Requared");
									intent.putExtra("input",
											jsonArraobj.getString(8));
									intent.putExtra("cmd", cmdString);
									intent.putExtra("key", key);
									intent.putExtra("action",
											cmdSpecialAction);
									intent.putExtra("numeric", false);
									mActivity.startActivityForResult(intent,
											InputDataActivity.REQ_CODE);

								}

							} else {
								if (jsonArraobj.getString(13)
										.equalsIgnoreCase("Y")) {
									showYesNoDialog(mDialogHeading
											+ getString(R.string.r_u_sure),
											cmdString, key);
								} else {

									// For example, command "LIGHT1" in room "R2" gives
									// "~CMD;LIGHT1;R2" followed by CR LF.
									String cmd = "~CMD;" + cmdString + ";" + key
											+ "\r\n";

									sendCMDToNetwork(cmd);
								}

							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});

				// The tick icon's tag is the same index as the row id, so both click paths select
				// the same key.
				mDeleteImageView
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								int position = (Integer) v.getTag();
								String keyCMD = "";
								try {
									keyCMD = favRoomJsonArray.getJSONArray(
											position).getString(0);

								} catch (Exception e) {
									e.printStackTrace();
								}

								if (mSelectedSiteNameList != null
										&& mSelectedSiteNameList
												.contains(keyCMD)) {
									mSelectedSiteNameList.remove(keyCMD);
									((ImageView) v)
											.setImageResource(R.drawable.table_hide_check_uncheck);
								} else {
									mSelectedSiteNameList.add(keyCMD);
									((ImageView) v)
											.setImageResource(R.drawable.table_hide_check);
								}

								if (mSelectedSiteNameList != null
										&& mSelectedSiteNameList.size() > 0) {
									mDeletButton.setEnabled(true);
									mDeletButton
											.setBackgroundResource(R.drawable.gen_red_med_on_btn);
									mDeletButton.setText(getResources()
											.getString(R.string.label_delete)
											+ "("
											+ mSelectedSiteNameList.size()
											+ ")");
								} else {
									mDeletButton.setEnabled(false);
									mDeletButton
											.setBackgroundResource(R.drawable.gen_red_med_btn);
									mDeletButton.setText(getResources()
											.getString(R.string.label_delete));
								}

							}

						});

				// Each move button carries the row's index as its id and the room array as its
				// tag, which moveUP and moveDOWN use.
				up_btn.setId(i);
				up_btn.setTag(roomJsonArray);

				up_btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int k = Integer.valueOf(v.getId());
						JSONArray jarray = (JSONArray) v.getTag();
						moveUP(jarray, k);

					}
				});

				down_btn.setId(i);
				down_btn.setTag(roomJsonArray);

				down_btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int k = Integer.valueOf(v.getId());
						JSONArray jarray = (JSONArray) v.getTag();
						moveDOWN(jarray, k);

					}
				});

				// Every row is built and wired, but only rows whose shown flag is "Y" are added to
				// the section.
				if (cmdMenuShown.equalsIgnoreCase("Y")) {
					subViewContainer.addView(view);
				}

			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Shows the progress dialog before anything else, because both polling paths dismiss it when
	 * they finish.
	 */
	void sendCMDToNetwork(String cmd) {

		mProgressDialog = UtilsVoicePod.showProgressDiaLog(mActivity,
				getString(R.string.requesting_msg));
		mProgressDialog.show();

		// A new socket thread is made only when none exists or the current one reports it is not
		// connected.
		if (BaseActivity.mSocketThread == null
				|| BaseActivity.mSocketThread.isSocketConnected() == false) {

			initSiteSocket();

		}

		sendCmdTonetWork(cmd);
	}

	private void initSiteSocket() {

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mActivity);
		// Host and port come from preferences, with defaults when unset; a stored port that is not
		// a number makes parseInt throw NumberFormatException.
		BaseActivity.mSocketThread = new ServerSocketThread(
				mActivity,
				prefs.getString("site_name_ip",
						"controller-demo.example"),
				Integer.parseInt(prefs.getString("site_name_port",
						"8800")));
	}

	void sendCmdTonetWork(final String cmd) {

		new Thread(new Runnable() {

			// Kept as a field rather than a local so the Runnable posted below can read the count
			// the loop reached.
			long i = 0;

			@Override
			public void run() {

				// The wait is bounded by a count of polling passes, not by time, so how long it
				// lasts depends on device speed. Reaching 150000000 passes is reported as a
				// connection failure; otherwise the command is written and, if the write succeeds,
				// a response is awaited, or else the command's failure is shown.
				while (BaseActivity.mSocketThread.isSocketConnected() == false
						&& i < 150000000) {
					i++;
				}
				// After a timeout this makes i 150000001, so the >= test on the main thread treats
				// it as a failure.
				i++;

				// The outcome is handled on the main thread, because it touches dialogs and the
				// socket send result.
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						if (i >= 150000000) {
							if (mProgressDialog != null
									&& mProgressDialog.isShowing())
								mProgressDialog.dismiss();
							UtilsVoicePod.showMessageDialog(mActivity,
									getActivity().getString(R.string.response_failed_message),
									false);
						} else if (BaseActivity.mSocketThread
								.SendDataToNetwork(cmd))
							checkResponse();
						else {
							if (mProgressDialog != null
									&& mProgressDialog.isShowing())
								mProgressDialog.dismiss();
							UtilsVoicePod.showMessageDialog(mActivity,
									mDialogHeading + getString(R.string.command_fail), false);
						}
					}
				});

			}
		}).start();

	}

	/**
	 * Polls getResponseData on a background thread until it returns data or the pass count passes
	 * 170000000, then decides on the main thread.
	 */
	void checkResponse() {

		new Thread(new Runnable() {

			byte bs[] = null;
			long i = 0;

			@Override
			public void run() {

				
				// If the first read already returns data, the loop is skipped and i stays 0.
				bs = BaseActivity.mSocketThread.getResponseData();

				while (bs == null) {
					bs = BaseActivity.mSocketThread.getResponseData();
					i++;
					if (bs != null || i > 170000000)
						break;
				}

				mHandler.post(new Runnable() {

					@Override
					public void run() {
						// The response is read again on the main thread, and that second read
						// decides the outcome; the last branch runs when this read is null
						// although the poll did not time out.
						bs = BaseActivity.mSocketThread.getResponseData();

						if (bs != null) {
							receiveStremResponse(bs);
						} else if (i >= 170000000) {

							if (mProgressDialog != null
									&& mProgressDialog.isShowing())
								mProgressDialog.dismiss();

							UtilsVoicePod.showMessageDialog(mActivity,
									getString(R.string.connection_fail_timeout),
									false);
						} else {

							if (mProgressDialog != null
									&& mProgressDialog.isShowing())
								mProgressDialog.dismiss();

							UtilsVoicePod.showMessageDialog(mActivity, mHeading
									+ getString(R.string.command_fail), false);

						}
					}
				});

			}
		}).start();

	}

	void receiveStremResponse(byte[] bs) {

		// Used when the reply comes from a path that set no command heading.
		if (mDialogHeading.length() == 0)
			mDialogHeading = mHeading;

		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();

		try {
			// Decodes once only to catch an encoding failure and report it before parsing; the
			// result is thrown away.
			new String(bs, "UTF-8");
		} catch (Exception e2) {
			e2.printStackTrace();

			UtilsVoicePod.showMessageDialog(mActivity,
					mDialogHeading + getString(R.string.command_fail), false);
			return;
		}

		String response = "";
		try {
			response = new String(bs, "UTF-8");
			JSONArray jsonArry = new JSONArray(response);

			if (jsonArry != null) {

				String message = "";

				// The strings in element 2 are joined with no separator, e.g. ["CMD",0,["Lights
				// ","on"]] gives "Lights on".
				for (int i = 0; i < jsonArry.getJSONArray(2).length(); i++) {
					message = message + jsonArry.getJSONArray(2).getString(i);
				}

				if (message != null
						&& !message
								.equalsIgnoreCase("")) {
					// When the reply carries text, a custom response from element 12 replaces it.
					if (isCustomData)
						UtilsVoicePod.showMessageDialog(mActivity,
								StrCustomData, false);

					else
						UtilsVoicePod.showMessageDialog(mActivity, message,
								false);

				} else {

					// With no text, a "CMD" reply with status 0 counts as success and any other
					// status as failure; a reply of another type shows nothing, though the
					// progress dialog is already gone.
					if (jsonArry.getString(0).equals("CMD")) {

						if (jsonArry.getInt(1) == 0) {

							if (isCustomData)
								UtilsVoicePod.showMessageDialog(mActivity,
										StrCustomData, false);

							else
								UtilsVoicePod.showMessageDialog(mActivity,
								 (mDialogHeading + getString(R.string.command_check)) ,
								 false);
						} else
							UtilsVoicePod.showMessageDialog(mActivity,
									mDialogHeading
											+ getString(R.string.command_fail),
									false);
					}
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
			// Covers an invalid JSON reply and missing elements 0, 1 or 2.
			UtilsVoicePod.showMessageDialog(mActivity, mDialogHeading
					+ ": The command failed.", false);
			return;
		}

	}

	@Override
	public void onClick(View v) {

		// Cancel leaves edit mode without clearing the selection; Edit clears the selection when
		// it enters edit mode, so old ticks do not come back.
		if (v == mButtonCancel) {
			mIsEditClicked = false;
			mEditButton.setVisibility(View.VISIBLE);
			mButtonCancel.setVisibility(View.GONE);
			mDeletButton.setVisibility(View.GONE);
			loadMenuList(mVoicePodJsonData);
		} else if (v == mEditButton) {
			// Edit mode is entered only when the last load showed at least one favourite.
			if(isEditActive){
			if (mSelectedSiteNameList.size() > 0) {
				mSelectedSiteNameList.clear();
				mDeletButton.setText(getResources().getString(
						R.string.label_delete));
			}
			mIsEditClicked = true;
			mEditButton.setVisibility(View.GONE);
			mButtonCancel.setVisibility(View.VISIBLE);
			mDeletButton.setVisibility(View.VISIBLE);
			loadMenuList(mVoicePodJsonData);
			}
		} else if (v == mDeletButton) {
			// Delete asks for confirmation only when at least one key is selected.
			if (mSelectedSiteNameList != null
					&& mSelectedSiteNameList.size() > 0) {

				showDeleteDialog();
			}
		}

	}

	/**
	 * Copies every room with its favourites array rebuilt from the entries whose key is not
	 * selected. Because the selection holds keys only, a selected key is removed from every room
	 * that has it. The result is then stored and becomes the current data.
	 */
	private void hideJsonOnDeletion() {

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mActivity);
		String roomID = prefs.getString("room_number",
				"");

		// filter fav list
		try {
			JSONArray updatedVoicePod = new JSONArray();

			// Find List of objects
			for (int i = 0; i < mVoicePodJsonData.length(); i++) {

				JSONArray oneRoomJsonArray = mVoicePodJsonData
						.getJSONArray(i);

				JSONArray favJsonArray = oneRoomJsonArray.getJSONArray(4);

				JSONArray updated = new JSONArray();

				for (int j = 0; j < favJsonArray.length(); j++) {

					String cmdKey = favJsonArray.getJSONArray(j).getString(0);

					if (!mSelectedSiteNameList.contains(cmdKey)) {

						updated.put(favJsonArray.getJSONArray(j));
					}

				}

				// put(4, …) replaces the favourites in the existing room array, so the old data
				// object is changed too.
				oneRoomJsonArray.put(4, updated);
				updatedVoicePod.put(i, oneRoomJsonArray);

				// Also points the inherited mRoomJsonMenuArray at the room whose element 0 matches
				// the stored room number.
				if (roomID.equalsIgnoreCase(oneRoomJsonArray.getString(0))) {
					mRoomJsonMenuArray = oneRoomJsonArray;
				}

			}

			// commit writes synchronously, so the next read of the preferences sees the filtered
			// data.
			SharedPreferences.Editor ed = prefs.edit();
			ed.putString(VoicePodConstants.VOICEPOD_DATA, updatedVoicePod.toString());
			ed.commit();

			mVoicePodJsonData = updatedVoicePod;
			mDeletButton.setEnabled(false);
			mDeletButton.setBackgroundResource(R.drawable.gen_red_med_btn);
			mDeletButton.setText(getResources()
					.getString(R.string.label_delete));
			mSelectedSiteNameList.clear();


		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	/**
	 * On OK the filtered data is saved, edit mode is left and the list is rebuilt; Cancel only
	 * closes the dialog and keeps the selection.
	 */
	public void showDeleteDialog() {

		new AlertDialog.Builder(mActivity).setMessage(getString(R.string.label_delete_layout_text)).setCancelable(false)
				.setPositiveButton(getString(R.string.label_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();

						hideJsonOnDeletion();

						mIsEditClicked = false;
						mEditButton.setVisibility(View.VISIBLE);
						mButtonCancel.setVisibility(View.GONE);
						mDeletButton.setVisibility(View.GONE);
						loadMenuList(mVoicePodJsonData);
						
					}

				}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful InputDataActivity result is handled; its "cmdname" extra is sent
		// exactly as returned, as a complete command line.
		if (requestCode == InputDataActivity.REQ_CODE && resultCode == Activity.RESULT_OK) {

			String cmd = data.getExtras().getString("cmdname");

			sendCMDToNetwork(cmd);
		}

	}

	/**
	 * Swaps the favourite at pos with the one above it, changing the room array in place; e.g. pos
	 * 2 swaps entries 2 and 1, while pos 0 changes nothing and saves nothing.
	 */
	public void moveUP(JSONArray roomJsonArray, int pos) {

		try {
			JSONArray favJsonArray = roomJsonArray.getJSONArray(4);

			String key = roomJsonArray.getString(1);

			if (pos > 0) {
				JSONArray tamp = favJsonArray.getJSONArray(pos);
				favJsonArray.put(pos, favJsonArray.getJSONArray(pos - 1));
				favJsonArray.put((pos - 1), tamp);

				roomJsonArray.put(4, favJsonArray);

				updateData(key, roomJsonArray);
			}

		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * Swaps the favourite at pos with the one below it; with three entries, pos 2 is last and
	 * nothing changes.
	 */
	public void moveDOWN(JSONArray roomJsonArray, int pos) {

		try {

			String key = roomJsonArray.getString(1);

			JSONArray favJsonArray = roomJsonArray.getJSONArray(4);

			if (pos < favJsonArray.length() - 1) {

				JSONArray tamp = favJsonArray.getJSONArray(pos);
				favJsonArray.put(pos, favJsonArray.getJSONArray(pos + 1));
				favJsonArray.put((pos + 1), tamp);

				roomJsonArray.put(4, favJsonArray);

				updateData(key, roomJsonArray);
			}

		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * Replaces each room whose element 1 matches key (ignoring case) with the given array, stores
	 * the result, clears the selection and rebuilds the list.
	 */
	public void updateData(String key, JSONArray jsonarray) {

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mActivity);
		String roomID = prefs.getString("room_number",
				"");

		try {
			JSONArray updatedVoicePod = new JSONArray();

			// Find List of objects
			for (int i = 0; i < mVoicePodJsonData.length(); i++) {

				JSONArray oneRoomJsonArray = mVoicePodJsonData
						.getJSONArray(i);

				// Rooms are matched by element 1, the same field loadMenuList uses as the section
				// heading.
				if (oneRoomJsonArray.getString(1)
						.equalsIgnoreCase(key)) {

					updatedVoicePod.put(i, jsonarray);
				} else {
					updatedVoicePod.put(i, oneRoomJsonArray);
				}

				if (roomID.equalsIgnoreCase(oneRoomJsonArray.getString(0))) {
					mRoomJsonMenuArray = oneRoomJsonArray;
				}

			}

			SharedPreferences.Editor ed = prefs.edit();
			ed.putString(VoicePodConstants.VOICEPOD_DATA, updatedVoicePod.toString());
			ed.commit();

			mVoicePodJsonData = updatedVoicePod;
			mDeletButton.setEnabled(false);
			mDeletButton.setBackgroundResource(R.drawable.gen_red_med_btn);
			mDeletButton.setText(getResources()
					.getString(R.string.label_delete));
			// The rebuild reuses the position indexes, so the moved rows show up in their new
			// order.
			loadMenuList(mVoicePodJsonData);
			mSelectedSiteNameList.clear();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void refreshView() {
	}

	/**
	 * Yes sends the command with a "Y" field inserted before the room key, e.g. "~CMD;LIGHT1;Y;R2"
	 * followed by CR LF; No only closes the dialog.
	 */
	private void showYesNoDialog(String msg, final String cmdString,
			final String key) {

		new AlertDialog.Builder(mActivity).setMessage(msg).setCancelable(false)
				.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						String cmd = "~CMD;" + cmdString + ";Y;" + key + "\r\n";
						sendCMDToNetwork(cmd);
					}

				}).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

}
