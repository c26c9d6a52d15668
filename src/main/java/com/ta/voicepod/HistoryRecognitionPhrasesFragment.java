package com.ta.voicepod;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ta.voicepod.utils.UtilsVoicePod;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Edits one command's recognition phrases, which are held as a single string joined by
 * mSplitString. The static fields are set by the opening screen before this fragment is shown.
 */
public class HistoryRecognitionPhrasesFragment extends BaseFragment implements View.OnClickListener {

	ImageView mDeleteImageView;
	private TextView mHeaderTextView;
	private Button mButtonAdd, mButtonBack, mEditButton, mHideButton,
			mCancelFragment;
	private LinearLayout mScrolLinearLayout;
	List<String> mSelectedSiteNameList;
	public static String mCMDSelectionKey = "";
	public static String mCMDString;
	public static JSONArray mRoomJsonArry;
	public static String mSplitString = ";";
	public String[] mMenueCMDArray;
	public String mHeading;
	public String mListItemHeading = "";
	public static String mBackButtonText;
	boolean mIsEditClicked = false;
	TextView mNoDataMsg;
	Handler mHandler = new Handler();
	public LinearLayout movelayout;
	public Button up_btn, down_btn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.recognition_fragmentview,
				container, false);
		mSelectedSiteNameList = new ArrayList<String>();

		// A ";" split char means this screen shows the full phrase list. A space means it was
		// opened for one phrase, so a different heading is used.
		if (mSplitString.contains(";"))// split char is ; means phrases are
										// combination of more phrases.
			mHeading = getString(R.string.edit_recognition_phrase);
		else
			// split char is space means this screen is open with perticular
			// phrase so we use this header here
			mHeading = getString(R.string.edit_one_phrase);

		setActivityHeader(view);
		initUi(view);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// here we split command string and bind the resulting array on
		// screen.
		if (mCMDString.contains(mSplitString))
			mMenueCMDArray = mCMDString.split(mSplitString);
		else {
			mMenueCMDArray = new String[1];
			mMenueCMDArray[0] = mCMDString;
		}
		if (mCMDString == null || mCMDString.equalsIgnoreCase("")) {
			// there is no phrases present so no list need to show on screen.
			mScrolLinearLayout.removeAllViews();
			mNoDataMsg.setVisibility(View.VISIBLE);
		} else
			loadSubMenueList(mMenueCMDArray);

	}

	// ==============Header set Method===================
	private void setActivityHeader(View v) {
		mHeaderTextView = (TextView) v
				.findViewById(R.id.header_textViewHeading);
		mHeaderTextView.setText(mHeading);

		mButtonAdd = (Button) v.findViewById(R.id.header_buttonRight);
		mButtonBack = (Button) v.findViewById(R.id.header_buttonLeft);
		mButtonBack.setText("Done");
		mButtonBack.setPadding(5, 3, 5, 3);
		mButtonBack.setBackgroundResource(R.drawable.gen_orange_long_btn);
		if (!mSplitString.contains(";")) {
			mButtonBack.setBackgroundResource(R.drawable.back_med__button);
			mButtonBack.setText("Edit Recogni..");
		}
		mButtonBack.setTextColor(Color.WHITE);

		mButtonAdd.setVisibility(View.VISIBLE);
		mButtonBack.setVisibility(View.VISIBLE);

		mButtonBack.setOnClickListener(this);
		mButtonAdd.setOnClickListener(this);
	}

	// ======================Initilization UI elements==========
	private void initUi(View v) {

		mEditButton = (Button) v.findViewById(R.id.recognition_button_editt);
		mHideButton = (Button) v.findViewById(R.id.recognition_button_hide);
		mNoDataMsg = (TextView) v.findViewById(R.id.recognition_no_listDatamsg);
		mCancelFragment = (Button) v
				.findViewById(R.id.recognition_button_fragmentCancel);
		mEditButton.setOnClickListener(this);
		mHideButton.setOnClickListener(this);
		mCancelFragment.setOnClickListener(this);

		mScrolLinearLayout = (LinearLayout) v
				.findViewById(R.id.submenu_list_ScrolViewLayout);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ==========for add
		if (requestCode == EditCMDActivity.REQ_CODE_RECOGNITION) {
			// Request code 14 matches the startActivityForResult call made by the add button.
			if (resultCode == Activity.RESULT_OK) {
				Bundle b = data.getExtras();
				String phrase = b.getString("cmdname");
				if (phrase != null && phrase.length() > 0) {
					// For example, "a" plus a new phrase "b" is stored as "a;b".
					if (mCMDString.length() == 0)
						mCMDString = phrase;// if there is no phrase
					else
						mCMDString = mCMDString + ";" + phrase;// combin two
																// phrases with
																// split char
					// saveEditPhrases reads the array, which still holds the list before the add.
					mMenueCMDArray = mCMDString.split(";");
					saveEditPhrases();
					// Re-split the updated string and redraw the list.
					onResume();
				}
			}
		}
	}

	// =========== Method to create and load list of Phrases in screen===========
	private void loadSubMenueList(final String[] cmdMenueArray) {

		// Cancel is offered only in full-list mode and only when not editing.
		if (mSplitString.contains(";") && !mIsEditClicked)
			mCancelFragment.setVisibility(View.VISIBLE);
		else
			mCancelFragment.setVisibility(View.GONE);
		// Clear old rows first so a rebuild never shows them twice.
		mScrolLinearLayout.removeAllViews();

		// if edit button clciked and deleted any list item we reset selected
		// items so not need to clear by itself method is working properly
		if (mSelectedSiteNameList != null) {
			// A rebuild can change rows or positions, so any earlier selection is dropped and the
			// delete label is reset.
			mSelectedSiteNameList.clear();
			mHideButton.setText("Delete");
		}

		if (cmdMenueArray == null || cmdMenueArray.length == 0)
			mNoDataMsg.setVisibility(View.VISIBLE);
		else
			mNoDataMsg.setVisibility(View.GONE);

		for (int i = 0; i < cmdMenueArray.length; i++) {
			try {
				View view = getActivity().getLayoutInflater().inflate(
						R.layout.movable_sublist_raw, null);
				TextView textView = (TextView) view
						.findViewById(R.id.sublist_textView);
				Button sendBtn = (Button) view.findViewById(R.id.sublist_send_btn);
				mDeleteImageView = (ImageView) view
						.findViewById(R.id.sublist_row_delete_imageview);
				// The row index stored here is read back by the delete icon's click handler to
				// find the phrase.
				mDeleteImageView.setTag(i); // here we set position as
											// tag
				sendBtn.setVisibility(View.GONE);

				ImageView iv = (ImageView) view.findViewById(R.id.rowindicator);
				iv.setVisibility(View.VISIBLE);

				String menuName = UtilsVoicePod
						.getRecognotionPhrase(cmdMenueArray[i]);
				movelayout = (LinearLayout) view.findViewById(R.id.movelayout);
				up_btn = (Button) view.findViewById(R.id.btn_up);
				down_btn = (Button) view.findViewById(R.id.btn_down);
				if (mIsEditClicked) {
					mDeleteImageView.setVisibility(View.VISIBLE);
					iv.setVisibility(View.GONE);
					movelayout.setVisibility(View.VISIBLE);
				}
				textView.setText(menuName);
				// The row id is its index into cmdMenueArray. The row click handler uses it when
				// in edit mode.
				view.setId(i);
				view.setTag(cmdMenueArray[i]);
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String targate = (String) v.getTag();
						if (!mIsEditClicked) {
							HistoryOneRecognitionPhrase fragmentObj = new HistoryOneRecognitionPhrase();
							fragmentObj.mCMDString = targate;
							fragmentObj.mBackButtonText = mHeading;
							fragmentObj.mSplitString = " ";
							mActivity.pushFragments(
									"History", fragmentObj, true,
									true);
							// The tapped phrase (the row id is its index) is replaced by a NUL,
							// which typed text can't hold, in the stored string before the child
							// screen saves.
							if (mCMDString.contains(";")) {
								String[] phrases = mCMDString.split(";");
								phrases[v.getId()] = "\u0000";
								mCMDString = TextUtils.join(";", phrases);
							}
							else
								mCMDString = "\u0000";
						} else {
							// Here we toggle the selection of the item.
							int position = Integer.valueOf(v.getId());
							ImageView delCheckView = (ImageView) v
									.findViewById(R.id.sublist_row_delete_imageview);
							// Selection is kept by phrase text, not by position, so two rows with
							// the same text are selected or cleared together.
							if (mSelectedSiteNameList != null
									&& mSelectedSiteNameList
											.contains(cmdMenueArray[position])) {
								mSelectedSiteNameList
										.remove(cmdMenueArray[position]);
								delCheckView
										.setImageResource(R.drawable.table_hide_check_uncheck);
							} else {
								mSelectedSiteNameList
										.add(cmdMenueArray[position]);
								delCheckView
										.setImageResource(R.drawable.table_hide_check);
							}
							if (mSelectedSiteNameList != null
									&& mSelectedSiteNameList.size() > 0) {
								mHideButton.setEnabled(true);
								mHideButton
										.setBackgroundResource(R.drawable.gen_red_med_on_btn);
								mHideButton.setText("Delete"
										+ "("
										+ mSelectedSiteNameList
												.size() + ")");
							} else {
								mHideButton.setEnabled(false);
								mHideButton
										.setBackgroundResource(R.drawable.gen_red_med_btn);
								mHideButton
										.setText(getString(R.string.label_delete));
							}

							Log.e("mSelectedSiteNameList",
									mSelectedSiteNameList.toString());
						}

					}
				});
				sendBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				});

				mDeleteImageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int position = ((Integer) v.getTag()).intValue();
						if (mSelectedSiteNameList != null
								&& mSelectedSiteNameList
										.contains(cmdMenueArray[position])) {
							mSelectedSiteNameList
									.remove(cmdMenueArray[position]);
							((ImageView) v)
									.setImageResource(R.drawable.table_hide_check_uncheck);
						} else {
							mSelectedSiteNameList
									.add(cmdMenueArray[position]);
							((ImageView) v)
									.setImageResource(R.drawable.table_hide_check);
						}
						if (mSelectedSiteNameList != null
								&& mSelectedSiteNameList.size() > 0) {
							mHideButton.setEnabled(true);
							mHideButton
									.setBackgroundResource(R.drawable.gen_red_med_on_btn);
							mHideButton.setText("Delete"
									+ "("
									+ mSelectedSiteNameList
											.size() + ")");
						} else {
							mHideButton.setEnabled(false);
							mHideButton
									.setBackgroundResource(R.drawable.gen_red_med_btn);
							mHideButton
									.setText(getString(R.string.label_delete));
						}

						Log.e("mSelectedSiteNameList",
								mSelectedSiteNameList.toString());
					}
				});
				// Each arrow button carries its row index as its id and the same phrase array as
				// its tag, so moveUP and moveDOWN swap entries in the array this list was built
				// from, then rebuild the string from it.
				up_btn.setId(i);
				up_btn.setTag(cmdMenueArray);
				up_btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int k = Integer.valueOf(v.getId());
						String[] arr = (String[]) v.getTag();
						moveUP(arr, k);
					}
				});
				down_btn.setId(i);
				down_btn.setTag(cmdMenueArray);
				down_btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int k = Integer.valueOf(v.getId());
						String[] arr = (String[]) v.getTag();
						moveDOWN(arr, k);
					}
				});

				// Rows whose display phrase is empty are skipped, but their index still counts, so
				// ids and tags keep matching array positions.
				if (menuName.length() > 0)
					mScrolLinearLayout.addView(view);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Decodes the received bytes as UTF-8 and logs them.
	 */
	void receiveStremResponse(byte[] data) {
		try {
			String response = new String(data, "UTF-8");
			Log.e("Data Received..", response.trim());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mButtonBack) {

			mIsEditClicked = false;
			// Reset the shared static split char so the next instance of this screen opens in
			// full-list mode.
			mSplitString = ";";
			// Saving runs off the main thread. The fragment pop is posted back through mHandler
			// because view and fragment changes must run on the UI thread.
			new Thread(new Runnable() {

				@Override
				public void run() {
					saveEditPhrases();
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							mActivity.popFragments().onResume();
						}
					});

				}
			}).start();

		} else if (v == mButtonAdd) {
			Intent intent = new Intent(mActivity, EditCMDActivity.class);
			intent.putExtra("heading", getString(R.string.new_phrase));
			intent.putExtra("cmdname", "");
			intent.putExtra("back_buuton", "Cancel");
			mActivity.startActivityForResult(intent, EditCMDActivity.REQ_CODE_RECOGNITION);
		}

		else if (v == mEditButton) {
			if (mMenueCMDArray != null && mMenueCMDArray.length > 0)
				editClicked();
		} else if (v == mCancelFragment) {
			// Restore list mode before leaving, the same as the Done button does.
			mSplitString = ";";
			mActivity.popFragments();
		} else if (v == this.mHideButton) {
			showDeleteDialog();
		}
	}

	// ================================save all change values in
	// Json==================================
	private void saveEditPhrases() {
		if (mRoomJsonArry != null) {
			try {
				// When no phrases remain, an empty string is stored.
				if (mMenueCMDArray == null || mMenueCMDArray.length == 0)
					mCMDString = "";
				// Writes the joined phrase string into slot 9 of the array stored under
				// mCMDSelectionKey, inside the object at index 3 of mRoomJsonArry, then persists
				// the whole array. JSONArray.put(index, value) replaces whatever is already at
				// that index.
				mRoomJsonArry.getJSONObject(3)
						.getJSONArray(mCMDSelectionKey).put(9, mCMDString);
				mRoomJsonArry.getJSONObject(3)
						.getJSONArray(mCMDSelectionKey).put(14, "Y");
				UtilsVoicePod
						.saveVoicePodDataChange(mRoomJsonArry, mActivity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Toggles edit mode. Entering it shows the delete button (disabled until something is
	 * selected) and hides add and back. Leaving it reverses this. Both branches rebuild the rows
	 * so the delete icons and move arrows appear or disappear.
	 */
	void editClicked() {
		if (!mIsEditClicked) {
			mIsEditClicked = true;
			mEditButton.setText(getString(R.string.cancel));
			mEditButton.setBackgroundResource(R.drawable.gen_gray_long_on_btn);
			mHideButton.setVisibility(View.VISIBLE);
			mButtonAdd.setVisibility(View.INVISIBLE);
			mButtonBack.setVisibility(View.INVISIBLE);
			mCancelFragment.setVisibility(View.GONE);
			mHideButton.setEnabled(false);
			mHideButton.setText("Delete");
			loadSubMenueList(mMenueCMDArray);
		} else {
			mIsEditClicked = false;
			mEditButton.setText(getString(R.string.label_edit));
			mEditButton.setBackgroundResource(R.drawable.gen_orange_long_btn);
			mHideButton.setVisibility(View.GONE);
			mButtonAdd.setVisibility(View.VISIBLE);
			mButtonBack.setVisibility(View.VISIBLE);
			mCancelFragment.setVisibility(View.VISIBLE);
			mHideButton.setEnabled(false);
			loadSubMenueList(mMenueCMDArray);
		}
	}

	public void showDeleteDialog() {
		new AlertDialog.Builder(mActivity)
				.setMessage(getString(R.string.label_delete_layout_text))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.label_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								// The new array is sized from the selection count. For example, 5
								// phrases with 2 selected gives 3 slots.
								String[] cmdArry = new String[mMenueCMDArray.length
										- mSelectedSiteNameList.size()];
								String phrases = "";
								if (mSelectedSiteNameList.size() > 0) {
									int k = 0;
									for (int i = 0; i < mMenueCMDArray.length; i++) {
										String listItem = mMenueCMDArray[i];
										boolean isDelete = false;
										for (int j = 0; j < mSelectedSiteNameList
												.size(); j++) {
											String deleteItem = mSelectedSiteNameList
													.get(j);
											if (listItem.equals(deleteItem)) {
												isDelete = true;
												break;
											}
										}
										if (!isDelete && k <= cmdArry.length) {
											cmdArry[k] = listItem;

											if (phrases.length() == 0)
												phrases = listItem;
											else
												phrases += ";" + listItem;
											k++;
										}
									}
									// Every copy of a selected text goes, so fewer may remain
									// than the slots counted.
									cmdArry = java.util.Arrays.copyOf(cmdArry, k);
									mCMDString = phrases;

								}
								// Deleting every phrase leaves an empty array, so the stored
								// string is cleared.
								if (cmdArry.length <= 0)
									mCMDString = "";
								mMenueCMDArray = cmdArry;

								// This is set to true on purpose so that editClicked() takes its
								// "leave edit mode" branch and redraws the list from the new
								// array.
								mIsEditClicked = true;
								saveEditPhrases();
								editClicked();
							}
						})
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create().show();

	}

	// for all up and down move action

	public void moveUP(String[] target, int pos) {
		try {

			// The first row has nothing above it, so the move is ignored.
			if (pos > 0) {
				String temp = target[pos];
				target[pos] = target[pos - 1];
				target[pos - 1] = temp;
				updateData(target);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void moveDOWN(String[] target, int pos) {
		try {
			// The last row has nothing below it, so the move is ignored.
			if (pos < target.length - 1) {
				String temp = target[pos];
				target[pos] = target[pos + 1];
				target[pos + 1] = temp;
				updateData(target);
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Joins the array back into one string with ";", for example {"b","a"} gives "b;a". It then
	 * saves and redraws.
	 */
	public void updateData(String[] target) {
		String appendStr = "";
		for (int i = 0; i < target.length; i++) {
			if (appendStr.equalsIgnoreCase(""))
				appendStr = target[i].toString();
			else
				appendStr = appendStr + ";" + target[i].toString();
		}
		mCMDString = appendStr;
		saveEditPhrases();
		onResume();

	}
}
