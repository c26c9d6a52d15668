package com.ta.voicepod;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to show, add, edit, reorder and delete the phrases of one recognition entry.
 */
public class OneRecognitionPhrase extends BaseFragment implements OnClickListener {
	/**
	 * Phrases of the current entry, joined by mSplitString, with spaces inside a phrase stored as
	 * "|". It is static, so it is shared by every instance and survives popping this fragment.
	 */
	public static String mCMDString;
	public static String mBackButtonText;
	public String mListItemHeading = "";
	public String mCMDSelectionKey = "";
	public Button up_btn, down_btn;

	/** List of Selected Items */
	List<String> mSelectedSiteNameList;

	/**
	 * Check image of a row, used to select the row for deletion.
	 */
	ImageView mDeleteImageView;

	boolean mIsEditClicked = false;
	private Button mEditButton, mHideButton, mButtonAdd, mButtonBack, mCancelFragment;

	/** Message shown when there are no phrases */
	private TextView mNoDataMsg;
	/** Heading TextView */
	private TextView mHeaderTextView;
	public String mHeading;
	private LinearLayout mScrolLinearLayout;

	public String[] mMenueCMDArray;
	/**
	 * Separator for mCMDString. It is static, and leaving through Done or Cancel sets it to ";",
	 * which changes the header button and the Cancel button visibility the next time this fragment
	 * is shown.
	 */
	public static String mSplitString = " ";
	public LinearLayout movelayout;
	private String mEditOnePhrase;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.recognition_fragmentview, container, false);
		mSelectedSiteNameList = new ArrayList<String>();
		mHeading = getString(R.string.one_phrase);
		setActivityHeader(view);
		initUi(view);

		return view;
	}

	/** The phrase list as this screen opened, with the mark "\u0000" where this phrase stands. */
	private String mPhraseList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPhraseList = RecognitionPhrasesFragment.mCMDString;
	}

	@Override
	public void onResume() {
		super.onResume();

		// A string without the separator becomes a one-element array. An empty mCMDString gives
		// [""], which the check below turns into the no-data message.
		if (mCMDString.contains(mSplitString)) {
			mMenueCMDArray = mCMDString.split(mSplitString);
		} else {
			mMenueCMDArray = new String[1];
			mMenueCMDArray[0] = mCMDString;
		}

		if (mCMDString != null && !mCMDString.equalsIgnoreCase("")) {
			loadSubMenueList(mMenueCMDArray);
		} else {
			mScrolLinearLayout.removeAllViews();
			mNoDataMsg.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * This method is used to initiate Activity header.
	 * 
	 * @param v
	 *            root view
	 */
	private void setActivityHeader(View v) {

		mHeaderTextView = (TextView) v.findViewById(R.id.header_textViewHeading);
		mHeaderTextView.setText(mHeading);

		mButtonAdd = (Button) v.findViewById(R.id.header_buttonRight);
		mNoDataMsg = (TextView) v.findViewById(R.id.recognition_no_listDatamsg);
		mNoDataMsg.setText(mActivity.getResources().getString(R.string.one_phrase_msg));

		mButtonBack = (Button) v.findViewById(R.id.header_buttonLeft);
		mButtonBack.setText("Done");
		mButtonBack.setPadding(5, 3, 5, 3);
		mButtonBack.setBackgroundResource(R.drawable.gen_orange_long_btn);
		// The orange Done style is kept only while the separator contains ";". Otherwise the left
		// button gets the back style and the edit_recog label.
		if (!mSplitString.contains(";")) {
			mButtonBack.setBackgroundResource(R.drawable.back_med__button);
			mButtonBack.setText(getString(R.string.edit_recog));
		}
		mButtonBack.setTextColor(Color.WHITE);
		mButtonAdd.setVisibility(View.VISIBLE);
		mButtonBack.setVisibility(View.VISIBLE);
		mButtonBack.setOnClickListener(this);
		mButtonAdd.setOnClickListener(this);
	}

	private void initUi(View v) {
		mEditButton = (Button) v.findViewById(R.id.recognition_button_editt);
		mHideButton = (Button) v.findViewById(R.id.recognition_button_hide);
		mCancelFragment = (Button) v.findViewById(R.id.recognition_button_fragmentCancel);

		mEditButton.setOnClickListener(this);
		mHideButton.setOnClickListener(this);
		mCancelFragment.setOnClickListener(this);

		// Base linear layout to add scrolview
		mScrolLinearLayout = (LinearLayout) v.findViewById(R.id.submenu_list_ScrolViewLayout);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 14 comes from the add button and request 11 from tapping a row. Both are started
		// through mActivity.
		if (requestCode == EditCMDActivity.REQ_CODE_RECOGNITION) {
			if (resultCode == Activity.RESULT_OK) {
				String phrase = data.getExtras().getString("cmdname");
				if (phrase != null && phrase.length() > 0) {
					// Spaces become "|" so that a multi-word phrase stays one element when the
					// separator is " ". loadSubMenueList turns "|" back into spaces for display.
					if (phrase.contains(" ")) {
						phrase = phrase.replace(" ", "|");
					}
					if (mCMDString.length() == 0) {
						mCMDString = phrase;
					} else {
						mCMDString = mCMDString + mSplitString + phrase;
					}
					setPhrases();
					onResume();
				}
			}

		} else if (requestCode == 11) {
			if (resultCode == Activity.RESULT_OK) {
				String phrase = data.getExtras().getString("cmdname");
				if (phrase != null) {
					if (phrase.length() > 0) {
						// If the returned text matches the original ignoring case, mEditOnePhrase
						// keeps the stored original.
						if (!phrase.equalsIgnoreCase(mEditOnePhrase)) {
							if (phrase.contains(" ")) {
								mEditOnePhrase = phrase.replace(" ", "|");
							} else {
								mEditOnePhrase = phrase;
							}

						}
					} else {
						// An empty result replaces the phrase with empty text.
						mEditOnePhrase = "";
					}
				}
				// Puts the edited phrase where the row tap wrote the placeholder "\u0000", a
				// character typed text can't hold.
				mCMDString = mCMDString.replace("\u0000", mEditOnePhrase);
				setPhrases();
				onResume();

			} else if (resultCode == Activity.RESULT_CANCELED) {
				// On cancel, the placeholder is turned back into the phrase as it was before the
				// tap.
				mCMDString = mCMDString.replace("\u0000", mEditOnePhrase);
				onResume();
			}
		}
	}

	/**
	 * This method is be used to add subMenu list to UI
	 * 
	 * @param cmdMenueArray
	 */
	private void loadSubMenueList(final String[] cmdMenueArray) {

		// Cancel is offered only outside edit mode and only once the separator contains ";".
		if (mSplitString.contains(";") && !mIsEditClicked) {
			mCancelFragment.setVisibility(View.VISIBLE);
		} else {
			mCancelFragment.setVisibility(View.GONE);
		}
		// remove all views from mScrolLinearLayout
		mScrolLinearLayout.removeAllViews();
		// Each rebuild clears the selection, so rows never stay checked across a reload.
		if (mSelectedSiteNameList != null) {
			mSelectedSiteNameList.clear();
			mHideButton.setText("Delete");
		}

		if (cmdMenueArray == null || cmdMenueArray.length == 0) {
			mNoDataMsg.setVisibility(View.VISIBLE);
		} else {
			mNoDataMsg.setVisibility(View.GONE);
		}

		// Each row is built inside its own try, so one failing row is skipped and the rest are
		// still added.
		for (int i = 0; i < cmdMenueArray.length; i++) {
			try {
				View view = getActivity().getLayoutInflater().inflate(R.layout.movable_sublist_raw, null);
				TextView textView = (TextView) view.findViewById(R.id.sublist_textView);
				Button sendBtn = (Button) view.findViewById(R.id.sublist_send_btn);

				sendBtn.setVisibility(View.GONE);

				mDeleteImageView = (ImageView) view.findViewById(R.id.sublist_row_delete_imageview);

				// The row index is used by the check-image listener to find the phrase in
				// cmdMenueArray.
				mDeleteImageView.setTag(i);
				ImageView iv = (ImageView) view.findViewById(R.id.rowindicator);
				iv.setVisibility(View.VISIBLE);
				String menuName = cmdMenueArray[i];
				if (menuName.contains("|")) {
					menuName = menuName.replace("|", " ");
				}
				movelayout = (LinearLayout) view.findViewById(R.id.movelayout);
				up_btn = (Button) view.findViewById(R.id.btn_up);
				down_btn = (Button) view.findViewById(R.id.btn_down);

				if (mIsEditClicked) {
					mDeleteImageView.setVisibility(View.VISIBLE);
					iv.setVisibility(View.GONE);
					movelayout.setVisibility(View.VISIBLE);
				}

				textView.setText(menuName);
				// The id is the row index, which the row listener reads back as the array
				// position.
				view.setId(i);
				view.setTag(cmdMenueArray[i]);

				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String phrase = (String) v.getTag();
						mEditOnePhrase = phrase;
						if (!mIsEditClicked) {
							if (phrase.contains("|")) {
								phrase = phrase.replace("|", " ");
							}
							Intent intent = new Intent(mActivity, EditCMDActivity.class);
							intent.putExtra("heading", getString(R.string.edit_phrace_component));
							intent.putExtra("cmdname", phrase);
							intent.putExtra("back_buuton", mHeading);
							mActivity.startActivityForResult(intent, 11);
							// Marks the phrase being edited (the row id is its index) with the
							// placeholder "\u0000" until the result for request 11 replaces it.
							String[] parts = mCMDString.split(mSplitString);
							parts[v.getId()] = "\u0000";
							mCMDString = TextUtils.join(mSplitString, parts);

						} else {
							int position = Integer.valueOf(v.getId());
							ImageView delCheckView = (ImageView) v.findViewById(R.id.sublist_row_delete_imageview);

							// The selection stores phrase text, not positions, so matching and
							// removing go by value.
							if (mSelectedSiteNameList != null && mSelectedSiteNameList.contains(cmdMenueArray[position])) {
								mSelectedSiteNameList.remove(cmdMenueArray[position]);
								delCheckView.setImageResource(R.drawable.table_hide_check_uncheck);

							} else {
								mSelectedSiteNameList.add(cmdMenueArray[position]); // add for selection
								delCheckView.setImageResource(R.drawable.table_hide_check);
							}

							if (mSelectedSiteNameList != null && mSelectedSiteNameList.size() > 0) {
								mHideButton.setEnabled(true);
								mHideButton.setBackgroundResource(R.drawable.gen_red_med_on_btn);
								mHideButton.setText("Delete(" + mSelectedSiteNameList.size() + ")");
							} else {
								mHideButton.setEnabled(false);
								mHideButton.setBackgroundResource(R.drawable.gen_red_med_btn);
								mHideButton.setText(getString(R.string.label_delete));
							}

							Log.e("mSelectedSiteNameList", mSelectedSiteNameList.toString());

						}

					}

				});

				sendBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				});
				mDeleteImageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						int position = (Integer) v.getTag();

						if (mSelectedSiteNameList != null && mSelectedSiteNameList.contains(cmdMenueArray[position])) {
							mSelectedSiteNameList.remove(cmdMenueArray[position]);

							((ImageView) v).setImageResource(R.drawable.table_hide_check_uncheck);

						} else {
							mSelectedSiteNameList.add(cmdMenueArray[position]); // add for selection
							((ImageView) v).setImageResource(R.drawable.table_hide_check);
						}

						if (mSelectedSiteNameList != null && mSelectedSiteNameList.size() > 0) {
							mHideButton.setEnabled(true);
							mHideButton.setBackgroundResource(R.drawable.gen_red_med_on_btn);
							mHideButton.setText("Delete(" + mSelectedSiteNameList.size() + ")");
						} else {
							mHideButton.setEnabled(false);
							mHideButton.setBackgroundResource(R.drawable.gen_red_med_btn);
							mHideButton.setText(getString(R.string.label_delete));
						}

						Log.e("mSelectedSiteNameList", mSelectedSiteNameList.toString());
					}
				});

				up_btn.setId(i);
				// Both move buttons share the array shown in the rows. moveUP and moveDOWN
				// therefore swap entries in that same array before it is written back.
				up_btn.setTag(cmdMenueArray);
				up_btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						int k = Integer.valueOf(v.getId());
						String[] arr = (String[]) v.getTag();
						moveUP(arr, k);
					}
				});

				down_btn.setId(i);
				down_btn.setTag(cmdMenueArray);
				down_btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						int k = Integer.valueOf(v.getId());
						String[] arr = (String[]) v.getTag();
						moveDOWN(arr, k);
					}
				});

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

	@Override
	public boolean onBackPressed() {
		// Device Back hands the parts to the list as Done does, so the placeholder never stays.
		setPhrases();
		return false;
	}

	void receiveStremResponse(byte[] respResult) {
		try {
			// Decodes the bytes as UTF-8 and only logs them.
			String result = new String(respResult, "UTF-8").trim();
			Log.e("Data Received..", result);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mButtonBack) {
			mIsEditClicked = false;
			// The separator is switched to ";" before setPhrases, and the previous fragment is
			// resumed so it reloads the shared string.
			mSplitString = ";";
			setPhrases();
			mActivity.popFragments().onResume();

		} else if (v == mButtonAdd) {
			Intent intent = new Intent(mActivity, EditCMDActivity.class);
			intent.putExtra("heading", getString(R.string.new_phrace_component));
			intent.putExtra("cmdname", "");
			intent.putExtra("back_buuton", "Cancel");
			mActivity.startActivityForResult(intent, EditCMDActivity.REQ_CODE_RECOGNITION);
		} else if (v == mEditButton) {
			if (mMenueCMDArray != null && mMenueCMDArray.length > 0) {
				editClicked();
			}
		} else if (v == mCancelFragment) {
			mSplitString = ";";
			setPhrases();
			mActivity.popFragments().onResume();
		} else if (v == mHideButton) {
			showDeleteDialog();
		}

	}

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

	/**
	 * This method opens a dialog asking to confirm deletion of the selected phrases.
	 */
	public void showDeleteDialog() {
		
		new AlertDialog.Builder(mActivity).setMessage(getString(R.string.label_delete_layout_text)).setCancelable(false).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				dialog.dismiss();

				// The array is sized to the phrases that remain. Example: 5 phrases with 2
				// selected gives 3 slots; every copy of a selected text goes, so the array is
				// trimmed to the phrases kept. When nothing remains, the string becomes empty.
				String[] cmdArry = new String[mMenueCMDArray.length - mSelectedSiteNameList.size()];
				if (cmdArry.length > 0) {
					mCMDString = "";

					int i = 0;
					for (int j = 0; j < mMenueCMDArray.length; j++) {
						if (!mSelectedSiteNameList.contains(mMenueCMDArray[j])) {
							cmdArry[i] = mMenueCMDArray[j];

							if (mCMDString.length() == 0) {
								mCMDString = cmdArry[i];
							} else {
								mCMDString = mCMDString + mSplitString + cmdArry[i];
							}
							i++;
						}

					}
					cmdArry = java.util.Arrays.copyOf(cmdArry, i);
				} else {
					mCMDString = "";
				}
				mMenueCMDArray = cmdArry;
				// Set to true so that editClicked below flips it back and leaves edit mode with
				// the list rebuilt.
				mIsEditClicked = true;
				setPhrases();
				editClicked();
			}
		}).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();

	}

	private void setPhrases() {
		// Substitutes this entry's whole phrase string for the placeholder "\u0000" in the phrase
		// list as it was when this screen opened, so every change reaches the list.
		RecognitionPhrasesFragment.mCMDString = mPhraseList.replace("\u0000", mCMDString);
	}

	public void moveUP(String[] target, int pos) {
		// The first row cannot move up. Example: ["a","b","c"] with pos 2 becomes ["a","c","b"].
		if (pos > 0) {
			try {
				String temp = target[pos];
				target[pos] = target[pos - 1];
				target[pos - 1] = temp;
				updateData(target);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void moveDOWN(String[] target, int pos) {
		try {
			// The last row cannot move down.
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
	 * Rebuilds mCMDString from the reordered array and reloads the rows. Example: ["a","c","b"]
	 * with separator " " gives "a c b".
	 */
	public void updateData(String[] target) {

		String joined = "";
		for (int i = 0; i < target.length; i++) {

			// no delimiter to left of first item
			if (joined.equalsIgnoreCase("")) {
				joined = target[i].toString();
			} else {
				joined = joined + mSplitString + target[i].toString();
			}

		}

		mCMDString = joined;
		setPhrases();
		onResume();

	}
}
