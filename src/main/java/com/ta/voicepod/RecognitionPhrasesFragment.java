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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ta.voicepod.utils.UtilsVoicePod;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecognitionPhrasesFragment extends BaseFragment implements
		OnClickListener {

	public static String mCMDString;
	public static String mBackButtonText;
	public JSONObject mRoomJsonObj;
	public JSONArray mRoomJsonArry;
	public String[] mMenueCMDArray;
	public static String mCMDSelectionKey = "";
	public static String mSplitString = ";";
	public String mListItemHeading = "";
	public LinearLayout movelayout;
	public Button up_btn,down_btn;
	private Button mButtonAdd,mButtonBack,mHideButton,mEditButton,mCancelFragment;
	private	TextView mHeaderTextView;
	private LinearLayout mScrolLinearLayout;
	boolean mIsEditClicked = false;
	public String mHeading;
	TextView mNoDataMsg;
	Handler mHandler = new Handler();
	ImageView mDeleteImageView;
	List<String> mSelectedSiteNameList;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.recognition_fragmentview, container, false);
		mSelectedSiteNameList = new ArrayList<>();
		// mSplitString is static and chooses the list heading (";") or the single-phrase heading
		// (any other separator).
		if (mSplitString.contains(";")){
			mHeading =  getString(R.string.head_phrase);
		} else{
			mHeading = getString(R.string.one_phrase);
		} 	
		setActivityHeader(view);
		initUi(view);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			mRoomJsonObj = mRoomJsonMenuArray.getJSONObject(2);
			mRoomJsonArry = mRoomJsonMenuArray;
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// split treats mSplitString as a regex; ";" and " " have no special meaning there. A
		// string without the separator becomes a single entry.
		if (mCMDString.contains(mSplitString)) {
			mMenueCMDArray =  mCMDString.split(mSplitString);
		} else {
			mMenueCMDArray = new String[1];
			mMenueCMDArray[0] = mCMDString;
		}

		// An empty mCMDString still yields one empty entry above, so the empty check must come
		// here rather than on the array length.
		if (mCMDString != null && !mCMDString.equalsIgnoreCase("")){
			loadSubMenueList(mMenueCMDArray);
		} else {
			mScrolLinearLayout.removeAllViews();
			mNoDataMsg.setVisibility(View.VISIBLE);
		}
	}

	private void setActivityHeader(View v) {
		mHeaderTextView = (TextView) v.findViewById(R.id.header_textViewHeading);
		mHeaderTextView.setText(mHeading);
		mButtonAdd = (Button) v.findViewById(R.id.header_buttonRight);
		mButtonBack = (Button) v.findViewById(R.id.header_buttonLeft);
		mButtonBack.setText("Done");
		mButtonBack.setPadding(5, 3, 5, 3);
		mButtonBack.setBackgroundResource(R.drawable.gen_orange_long_btn);

		if (!mSplitString.contains(";")){
			mButtonBack.setBackgroundResource(R.drawable.back_med__button);
			mButtonBack.setText("Edit Recogni..");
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
		mNoDataMsg = (TextView) v.findViewById(R.id.recognition_no_listDatamsg);
		mCancelFragment = (Button) v.findViewById(R.id.recognition_button_fragmentCancel);
		mEditButton.setOnClickListener(this);
		mHideButton.setOnClickListener(this);
		mCancelFragment.setOnClickListener(this);
		mScrolLinearLayout = (LinearLayout) v.findViewById(R.id.submenu_list_ScrolViewLayout);
	}

	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 14 matches the add-phrase activity started in onClick.
		if (requestCode == EditCMDActivity.REQ_CODE_RECOGNITION && resultCode == Activity.RESULT_OK) {
			String phrase = data.getExtras().getString("cmdname");

			if (phrase != null && phrase.length() > 0) {
				// The first phrase gets no leading separator: "" plus "a" gives "a", then "a" plus
				// "b" gives "a;b".
				if (mCMDString.length() == 0) {
					mCMDString = phrase;
				} else {
					mCMDString += ";" + phrase;
				}
				// saveEditPhrases reads the array, which still holds the list before the add.
				mMenueCMDArray = mCMDString.split(";");
				saveEditPhrases();
				// Re-splits the saved string and rebuilds the rows.
				onResume();
			}
		}
	}

	private void loadSubMenueList(String[] cmdMenueArray) {

		// The cancel button shows only in list mode and outside edit mode.
		if (!mSplitString.contains(";") || mIsEditClicked) {
			mCancelFragment.setVisibility(View.GONE);
		} else {
			mCancelFragment.setVisibility(View.VISIBLE);
		}

		mScrolLinearLayout.removeAllViews();
		if (mSelectedSiteNameList != null){
			mSelectedSiteNameList.clear();
			mHideButton.setText("Delete");
		}
		
		if (cmdMenueArray == null || cmdMenueArray.length == 0) {
			mNoDataMsg.setVisibility(View.VISIBLE);
		} else {
			mNoDataMsg.setVisibility(View.GONE);
		}

		for (int i = 0; i < cmdMenueArray.length; i++) {
			try{
				View view = getActivity().getLayoutInflater().inflate(
						R.layout.movable_sublist_raw, null);
				TextView textView = (TextView) view.findViewById(R.id.sublist_textView);
				Button sendBtn = (Button) view.findViewById(R.id.sublist_send_btn);

				mDeleteImageView = (ImageView) view.findViewById(R.id.sublist_row_delete_imageview);
				mDeleteImageView.setTag(i);

				sendBtn.setVisibility(View.GONE);
				ImageView iv = (ImageView) view.findViewById(R.id.rowindicator);
				iv.setVisibility(View.VISIBLE);
				String menuName = UtilsVoicePod.getRecognotionPhrase(cmdMenueArray[i]);
			
				movelayout=(LinearLayout) view.findViewById(R.id.movelayout);
				up_btn=(Button) view.findViewById(R.id.btn_up);
				down_btn=(Button) view.findViewById(R.id.btn_down);

				if (mIsEditClicked) {
					mDeleteImageView.setVisibility(View.VISIBLE);
					iv.setVisibility(View.GONE);
                     movelayout.setVisibility(View.VISIBLE);
				}

				textView.setText(menuName);
				// The row id is its index in cmdMenueArray and the tag holds the raw entry; both
				// are read back in the click handler.
				view.setId(i);
				view.setTag(cmdMenueArray[i]);
				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						String targate = (String) v.getTag();

						if(!mIsEditClicked){
							OneRecognitionPhrase fragmentObj = new OneRecognitionPhrase();
							OneRecognitionPhrase.mCMDString = targate;
							OneRecognitionPhrase.mBackButtonText = mHeading;
							OneRecognitionPhrase.mSplitString = " ";
							mActivity.pushFragments("Rooms", fragmentObj, true, true);

							// The tapped entry (the row id is its index) is swapped for the
							// placeholder "\u0000", a character typed text can't hold, in the
							// list string.
							if (RecognitionPhrasesFragment.mCMDString.contains(";")) {
								String[] phrases = RecognitionPhrasesFragment.mCMDString.split(";");
								phrases[v.getId()] = "\u0000";
								RecognitionPhrasesFragment.mCMDString = TextUtils.join(";", phrases);
							}  else {
								RecognitionPhrasesFragment.mCMDString = "\u0000";
							}
						} else {

							int position = Integer.valueOf(v.getId());
							ImageView delCheckView = (ImageView) v.findViewById(R.id.sublist_row_delete_imageview);
							// Selection is kept by phrase text, not by index, so equal entries
							// share one checked state.
							if (mSelectedSiteNameList != null && mSelectedSiteNameList.contains(cmdMenueArray[position])){
								mSelectedSiteNameList.remove(cmdMenueArray[position]);
								delCheckView.setImageResource(R.drawable.table_hide_check_uncheck);
							} else {
								mSelectedSiteNameList.add(cmdMenueArray[position]);
								delCheckView.setImageResource(R.drawable.table_hide_check);
							}

							// Delete is enabled only with at least one selection, labelled with
							// the count, e.g. "Delete(2)".
							if (mSelectedSiteNameList != null && mSelectedSiteNameList.size() > 0){
								mHideButton.setEnabled(true);
								mHideButton.setBackgroundResource(R.drawable.gen_red_med_on_btn);
								mHideButton.setText("Delete("+mSelectedSiteNameList.size()+")");
							} else{
								mHideButton.setEnabled(false);
								mHideButton.setBackgroundResource(R.drawable.gen_red_med_btn);
								mHideButton.setText(getString(R.string.label_delete));
							}

							Log.e("mSelectedSiteNameList", mSelectedSiteNameList.toString()+"");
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

						if (mSelectedSiteNameList != null && mSelectedSiteNameList.contains(cmdMenueArray[position])){
							mSelectedSiteNameList.remove(cmdMenueArray[position]);
							((ImageView)v).setImageResource(R.drawable.table_hide_check_uncheck);
						} else {
							mSelectedSiteNameList.add(cmdMenueArray[position]);
							((ImageView)v).setImageResource(R.drawable.table_hide_check);
						}

						if (mSelectedSiteNameList != null && mSelectedSiteNameList.size() > 0){
							mHideButton.setEnabled(true);
							mHideButton.setBackgroundResource(R.drawable.gen_red_med_on_btn);
							mHideButton.setText("Delete("+mSelectedSiteNameList.size()+")");
						} else{
							mHideButton.setEnabled(false);
							mHideButton.setBackgroundResource(R.drawable.gen_red_med_btn);
							mHideButton.setText(getString(R.string.label_delete));
						}
						Log.e("mSelectedSiteNameList", mSelectedSiteNameList.toString()+"");
					}
				});
				//listener
				up_btn.setId(i);
				// The tag is the same array object as mMenueCMDArray, so moveUP and moveDOWN swap
				// entries in the live list before updateData rebuilds mCMDString from it.
				up_btn.setTag(cmdMenueArray);
				up_btn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						int k = Integer.valueOf(v.getId());
						String[] arr= (String[]) v.getTag();
						moveUP(arr,k);

					}
				});
				//listener
				down_btn.setId(i);
				down_btn.setTag(cmdMenueArray);
				down_btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						int k = Integer.valueOf(v.getId());
						String[] arr= (String[]) v.getTag();
						moveDOWN(arr,k);

					}
				});
				// Rows whose phrase text is empty are not shown, but they keep their index in the
				// array.
				if (menuName.length() > 0) {
					mScrolLinearLayout.addView(view);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public void onPause() {
		super.onPause();
	}


	/**
	 * Only logs the bytes decoded as UTF-8 and trimmed.
	 */
	void receiveStremResponse(byte[] bytes){
		try{
			Log.e("Data Received..",new String(bytes, "UTF-8").trim()+"");
		} catch(Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public void onClick(View v) {
		if(v == mButtonBack){
			mIsEditClicked = false;
		    mSplitString = ";";
			// Saving runs off the UI thread; mHandler, created with the fragment, posts the pop
			// and the resume of the uncovered fragment back to its looper.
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
		} else if(v == mButtonAdd){
			Intent intent = new Intent(mActivity, EditCMDActivity.class);
			intent.putExtra("heading", getString(R.string.new_phrase));
			intent.putExtra("cmdname", "");
			intent.putExtra("back_buuton", "Cancel");
			mActivity.startActivityForResult(intent, EditCMDActivity.REQ_CODE_RECOGNITION);
		} else if(v == mEditButton){
			if (mMenueCMDArray != null && mMenueCMDArray.length > 0){
				editClicked();
			}
		} else if (v == mCancelFragment){
			// Leaves without saving; the static separator is reset so the next instance opens in
			// list mode.
			mSplitString = ";";
			mActivity.popFragments();
		} else if(v ==  mHideButton){
			showDeleteDialog();
		}
	}

	private void saveEditPhrases() {
		// Nothing is saved while mRoomJsonObj is null, which happens when onCreate could not read
		// element 2.
		if (mRoomJsonObj != null) {
			try{
				// An empty list is stored as an empty string.
				if (mMenueCMDArray == null || mMenueCMDArray.length == 0){
					mCMDString = "";
				} 

				// Overwrites index 9 of the array under mCMDSelectionKey inside element 3;
				// JSONArray.put pads a shorter array with nulls up to that index.
				mRoomJsonArry.getJSONObject(3).getJSONArray(mCMDSelectionKey).put(9, mCMDString);
				mRoomJsonArry.getJSONObject(3).getJSONArray(mCMDSelectionKey).put(14, "Y");
				// Also repoints the shared mRoomJsonMenuArray, so other screens read the updated
				// phrases.
				mRoomJsonMenuArray = mRoomJsonArry;
				UtilsVoicePod.saveVoicePodDataChange(mRoomJsonArry, mActivity);

			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/*
	 * Dynamic Layout edit UI  
	 */

	void editClicked(){
		if (!mIsEditClicked){
			mIsEditClicked = true; 
			mEditButton.setText(getString(R.string.cancel));
			mEditButton.setBackgroundResource(R.drawable.gen_gray_long_on_btn);
			// In edit mode add and back are hidden; delete stays disabled until a row is selected.
			mHideButton.setVisibility(View.VISIBLE);
			mButtonAdd.setVisibility(View.INVISIBLE);
			mButtonBack.setVisibility(View.INVISIBLE);
			mCancelFragment.setVisibility(View.GONE);
			mHideButton.setEnabled(false);
			mHideButton.setText("Delete");
			loadSubMenueList(mMenueCMDArray);
		} else{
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

	public void showDeleteDialog(){
		new AlertDialog.Builder(mActivity)
		.setMessage(getString(R.string.label_delete_layout_text))
		.setCancelable(false)
		.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				// One slot per unselected entry, e.g. 5 phrases with 2 selected gives 3 slots; every
				// copy of a selected text goes, so the array is trimmed to the entries kept.
				String[] cmdArry = new String[mMenueCMDArray.length - mSelectedSiteNameList.size()];
				String phrases = "";
				if (mSelectedSiteNameList.size() > 0){
					int k = 0;
					for (int i = 0; i < mMenueCMDArray.length; i++){
						String listItem = mMenueCMDArray[i];
						boolean isDelete = false;
						for (int j=0; j < mSelectedSiteNameList.size(); j++){
							String deleteItem = mSelectedSiteNameList.get(j);
							if (listItem.equals(deleteItem)) {
								isDelete = true;
								break;
							} 
						}
						if (!isDelete && k <= cmdArry.length) {
							cmdArry[k] = listItem;
							if (phrases.length() == 0){
								phrases = listItem;
							} else {
								phrases = phrases + ";" +listItem;
							}
							k++;
						}
					}
					cmdArry = java.util.Arrays.copyOf(cmdArry, k);
					mCMDString =  phrases; 
				}
				
				// Deleting every entry stores an empty string.
				if (cmdArry.length <= 0){
					mCMDString = "";
				}
				mMenueCMDArray = cmdArry;
				// Forcing edit mode on makes editClicked switch back to normal mode and reload the
				// list.
				mIsEditClicked = true;
				saveEditPhrases();
				editClicked();	
			}
		})
		.setNegativeButton( getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.create().show();
	}

	/**
	 * Swaps the entry with the one above; index 0 is left alone. [a,b,c] at 1 becomes [b,a,c].
	 */
	public  void moveUP(String target[],int pos){
		if(pos>0){ 
			try{
				String temp = target[pos];
				target[pos] = target[pos-1];
				target[pos-1] = temp;
				updateData(target);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Swaps with the entry below; the last index is left alone.
	 */
	public  void  moveDOWN(String target[],int pos){
		try{
			if(pos <target.length-1){
				String temp = target[pos];
				target[pos] = target[pos+1];
				target[pos+1] = temp;
				updateData(target);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Joins entries with ';', saves and reloads the rows. Leading empty entries add no separator,
	 * e.g. ["", "a"] gives "a".
	 */
	public void updateData(String target[]){
		String joined = "";
		for (int i= 0 ;i<target.length;i++)
		{
			if(joined.equalsIgnoreCase(""))
			{
				joined = target[i].toString();
			}
			else
			{
				joined += ";"+target[i].toString();
			}
		}
		mCMDString= joined;
		saveEditPhrases();
		onResume();
	}

}
