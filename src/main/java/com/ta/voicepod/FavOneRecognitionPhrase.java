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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits the list of recognition phrases held in the static mCMDString. Phrases are joined by
 * mSplitString, and spaces inside a phrase are stored as "|".
 */
public class FavOneRecognitionPhrase extends BaseFragment implements
		View.OnClickListener {

	private Button mEditButton;
	private Button mHideButton;
	private Button mButtonAdd;
	private Button mButtonBack;
	ImageView mDeleteImageView;
	public LinearLayout movelayout;
	public Button up_btn, down_btn;
	/**
	 * Separator between stored phrases. It starts as a space, and leaving through the back or
	 * cancel button sets it to ";". The header and the cancel button's visibility both depend on
	 * which one is in force.
	 */
	public static String mSplitString = " ";
	public String mListItemHeading = "";
	private String mEditOnePhrase;
	private Button mCancelFragment;
	private TextView mNoDataMsg;
	private LinearLayout mScrolLinearLayout;
	public String mHeading;
	private TextView mHeaderTextView;
	/**
	 * Static, so its value outlives this fragment instance. A NUL character inside it, which typed
	 * text can't hold, marks the phrase currently open in EditCMDActivity.
	 */
	public static String mCMDString;
	public String mCMDSelectionKey = "";
	public static String mBackButtonText;
	public String[] mMenueCMDArray;
	boolean mIsEditClicked = false;
	List<String> mSelectedSiteNameList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.recognition_fragmentview,
				container, false);
		mSelectedSiteNameList = new ArrayList<String>();
		mHeading = getString(R.string.edit_one_phrase);
		setActivityHeader(view);
		initUi(view);

		return view;
	}

	/** The phrase list as this screen opened, with a NUL character where this phrase stands. */
	private String mPhraseList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPhraseList = FavRecognitionPhrasesFragment.mCMDString;
	}

	@Override
	public void onResume() {
		super.onResume();

		// A string without the separator becomes a one-element array. An empty string therefore
		// gives [""], which the check below shows as the no-data message.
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

	private void setActivityHeader(View v) {
		mHeaderTextView = (TextView) v
				.findViewById(R.id.header_textViewHeading);
		mHeaderTextView.setText(mHeading);
		mButtonAdd = (Button) v.findViewById(R.id.header_buttonRight);
		mNoDataMsg = (TextView) v
				.findViewById(R.id.recognition_no_listDatamsg);
		mNoDataMsg.setText(mActivity.getResources().getString(
				R.string.one_phrase_msg));

		mButtonBack = (Button) v.findViewById(R.id.header_buttonLeft);
		// Back with big button type.
		mButtonBack.setText("Done");
		mButtonBack.setPadding(5, 3, 5, 3);
		mButtonBack.setBackgroundResource(R.drawable.gen_orange_long_btn);

		// With a space separator the back button gets the edit_recog style instead of "Done".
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

		// Request code 14 comes from the add button and 11 from tapping a row.
		if (requestCode == EditCMDActivity.REQ_CODE_RECOGNITION) {
			// Action only performed if user pressed save or edit button and not
			// cancel or back.
			if (resultCode == Activity.RESULT_OK) {
				String phrase = data.getExtras().getString("cmdname");
				if (phrase != null && phrase.length() > 0) {
					// Stored form uses "|" for spaces, so the separator cannot split one phrase.
					// With " " as separator, "turn|on lights" plus "good night" gives "turn|on
					// lights good|night".
					if (phrase.contains(" "))
						phrase = phrase.replace(" ", "|");

					if (mCMDString.length() == 0) {
						mCMDString = phrase;
					} else {
						mCMDString += mSplitString + phrase;
					}
					setPhrases();
					onResume();
				}
			}

		} else if (requestCode == 11) {
			// Action only performed if user pressed save or edit button and not
			// cancel or back.
			if (resultCode == Activity.RESULT_OK) {
				String phrase = data.getExtras().getString("cmdname");
				if (phrase != null) {

					if (phrase.length() > 0) {
						// A returned phrase equal to the old one, ignoring case, keeps the
						// original stored text. An empty result replaces the marker with empty
						// text.
						if (!phrase.equalsIgnoreCase(mEditOnePhrase)) {
							if (phrase.contains(" ")) {
								mEditOnePhrase = phrase.replace(" ", "|");
							} else {
								mEditOnePhrase = phrase;
							}

						}
					} else {
						mEditOnePhrase = "";
					}
				}

				// Puts the edited phrase back where the row click left the NUL marker.
				mCMDString = mCMDString.replace("\u0000", mEditOnePhrase);
				setPhrases();
				onResume();
			} else if (resultCode == Activity.RESULT_CANCELED) {
				// On cancel the original phrase is put back, so the marker does not stay in the
				// string.
				mCMDString = mCMDString.replace("\u0000", mEditOnePhrase);
				onResume();
			}
		}

	}

	/**
	 * Rebuilds every row from the array. This runs after each add, edit, delete, move and mode
	 * switch.
	 */
	private void loadSubMenueList(final String[] cmdMenueArray) {

		if (mSplitString.contains(";") && mIsEditClicked == false) {
			mCancelFragment.setVisibility(View.VISIBLE);
		} else {
			mCancelFragment.setVisibility(View.GONE);
		}

		// Rows are recreated with unchecked delete icons, so the selection is cleared with them.
		// This keeps the list and the icons in agreement.
		mScrolLinearLayout.removeAllViews();
		if (mSelectedSiteNameList != null) {
			mSelectedSiteNameList.clear();

			mHideButton.setText("Delete");
		}
		if (cmdMenueArray == null || cmdMenueArray.length == 0) {
			mNoDataMsg.setVisibility(View.VISIBLE);
		} else {
			mNoDataMsg.setVisibility(View.GONE);
		}
		for (int i = 0; i < cmdMenueArray.length; i++) {
			// A failure while building one row is logged, and the remaining rows are still added.
			try {
				View view = getActivity().getLayoutInflater().inflate(
						R.layout.movable_sublist_raw, null);
				TextView textView = (TextView) view
						.findViewById(R.id.sublist_textView);
				Button sendBtn = (Button) view
						.findViewById(R.id.sublist_send_btn);
				mDeleteImageView = (ImageView) view
						.findViewById(R.id.sublist_row_delete_imageview);
				// The row index lets the delete icon's listener find its phrase.
				mDeleteImageView.setTag(i);
				sendBtn.setVisibility(View.GONE);
				final ImageView iv = (ImageView) view
						.findViewById(R.id.rowindicator);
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

				// The id gives the position for selection in edit mode. The tag keeps the stored
				// form with "|" so it matches text inside mCMDString.
				view.setId(i);
				view.setTag(cmdMenueArray[i]);
				view.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						// Outside edit mode a tap opens the editor. In edit mode it toggles the
						// row for deletion.
						String phrase = (String) v.getTag();
						mEditOnePhrase = phrase;

						if (mIsEditClicked == false) {
							if (phrase.contains("|")) {
								phrase = phrase.replace("|", " ");
							}

							Intent intent = new Intent(mActivity,
									EditCMDActivity.class);
							intent.putExtra("heading",
									getString(R.string.edit_recognition_phrase));
							intent.putExtra("cmdname", phrase);

							intent.putExtra("back_buuton", mHeading);
							mActivity.startActivityForResult(intent, 11);

							// Mark the phrase being edited (the row id is its index) with a NUL,
							// which typed text can't hold, so the result can replace it
							String[] parts = mCMDString.split(mSplitString);
							parts[v.getId()] = "\u0000";
							mCMDString = TextUtils.join(mSplitString, parts);
						} else {
							int position = Integer.valueOf(v.getId());
							ImageView delCheckView = (ImageView) v
									.findViewById(R.id.sublist_row_delete_imageview);
							// Selection is keyed by phrase text, not by row position.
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
								mHideButton.setText("Delete("
										+ mSelectedSiteNameList.size() + ")");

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
					public void onClick(View v) {
					}
				});
				mDeleteImageView
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Same toggle as a row tap, but triggered from the icon itself.
								int position = (Integer) v.getTag();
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
									mHideButton.setText("Delete("
											+ mSelectedSiteNameList.size() + ")");

								} else {
									mHideButton.setEnabled(false);
									mHideButton
											.setBackgroundResource(R.drawable.gen_red_med_btn);
									mHideButton
											.setText(getString(R.string.label_delete));
								}
							}
						});

				up_btn.setId(i);
				// Up and down buttons share one array and swap entries in place. The new order is
				// then written back through updateData.
				up_btn.setTag(cmdMenueArray);
				up_btn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						int k = Integer.valueOf(v.getId());
						String[] arr = (String[]) v.getTag();

						moveUP(arr, k);
					}
				});
				down_btn.setId(i);
				down_btn.setTag(cmdMenueArray);
				down_btn.setOnClickListener(new View.OnClickListener() {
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
		// Device Back hands the parts to the list as Done does, so the marker never stays.
		setPhrases();
		return false;
	}

	void receiveStremResponse(byte[] bytes) {
		try {
			String msg = new String(bytes, "UTF-8");
			msg = msg.trim();
			Log.e("Data Received..", msg);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		if (v == mButtonBack) {
			mIsEditClicked = false;
			// Leaving switches the separator to ";" before the phrases are pushed to
			// FavRecognitionPhrasesFragment. The fragment shown after the pop is then resumed.
			mSplitString = ";";
			setPhrases();
			mActivity.popFragments().onResume();
		} else if (v == mButtonAdd) {
			Intent intent = new Intent(mActivity,
					EditCMDActivity.class);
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

	/**
	 * Toggles between normal mode and edit mode. Edit mode shows the delete icons and move
	 * controls and hides add and back. Both branches redraw the list.
	 */
	void editClicked() {
		if (mIsEditClicked == false) {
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
		AlertDialog.Builder alertbox = new AlertDialog.Builder(mActivity);

		alertbox.setMessage(getString(R.string.label_delete_layout_text))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.label_ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								// The new length is the old count minus the number of selected
								// phrases. Kept phrases are copied in their original order and
								// joined again.
								String[] cmdArry = new String[mMenueCMDArray.length
										- mSelectedSiteNameList.size()];
								// Selecting every phrase gives a zero-length array and an empty
								// mCMDString.
								if (cmdArry.length > 0) {
									mCMDString = "";
									int i = 0;
									for (int j = 0; j < mMenueCMDArray.length; j++) {
										if (mSelectedSiteNameList
												.contains(mMenueCMDArray[j])) {
											continue;
										}

										else {
											cmdArry[i] = mMenueCMDArray[j];
											if (mCMDString.length() == 0) {
												mCMDString = cmdArry[i];
											} else {
												mCMDString += mSplitString
														+ cmdArry[i];
											}
											i++;
										}
									}
									// Every copy of a selected text goes, so fewer may remain than the
									// slots counted.
									cmdArry = java.util.Arrays.copyOf(cmdArry, i);
								} else {
									mCMDString = "";

								}
								mMenueCMDArray = cmdArry;

								// Set to true so that editClicked below switches back to normal
								// mode.
								mIsEditClicked = true;
								setPhrases();
								editClicked();

							}
						})
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						}).create().show();

	}

	/**
	 * Replaces the NUL marker in the phrase list as it was when this screen opened with this
	 * fragment's whole phrase string, so every change reaches FavRecognitionPhrasesFragment.
	 */
	private void setPhrases() {

		FavRecognitionPhrasesFragment.mCMDString = mPhraseList.replace("\u0000", mCMDString);

	}

	/**
	 * Position 0 has nothing above it, so the call does nothing there.
	 */
	public void moveUP(String[] target, int pos) {
		if (pos > 0) {
			try {
				String temp;
				temp = target[pos];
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
			// The last position has nothing below it, so the call does nothing there.
			if (pos < target.length - 1) {
				String temp;
				temp = target[pos];
				target[pos] = target[pos + 1];
				target[pos + 1] = temp;
				updateData(target);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Joins the array with the current separator, so ["a","b"] with " " gives "a b". It then
	 * updates the parent and reloads the list through onResume, which splits the string again.
	 */
	public void updateData(String[] target) {
		String appendStr = "";
		for (int i = 0; i < target.length; i++) {

			if (appendStr.equalsIgnoreCase("")) {
				appendStr = target[i].toString();
			} else {
				appendStr += mSplitString + target[i].toString();
			}
		}

		mCMDString = appendStr;
		setPhrases();
		onResume();

	}

}
