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

public class HistoryOneRecognitionPhrase extends BaseFragment implements OnClickListener{
	private Button mButtonAdd;
	private Button mButtonBack;
	private Button mCancelFragment;
	private TextView mNoDataMsg;
	private TextView mHeaderTextView;
	public String mHeading;
	/**CMD holds the phrases joined by mSplitString, e.g. "q r s u t";
	 * mSplitString = 1. ; 2. " " */
	public static String mSplitString = " ";
	public static String mCMDString ;
	public static String mBackButtonText;
	public String[] mMenueCMDArray;
	private LinearLayout mScrolLinearLayout;
	private Button mEditButton;
	ImageView mDeleteImageView;
	private Button mHideButton;
	public String mListItemHeading = "";
	public String mCMDSelectionKey = "";
	List<String> mSelectedSiteNameList;
	boolean mIsEditClicked = false;
	private String mEditOnePhrase;
	public Button up_btn,down_btn;
	public LinearLayout movelayout;
	 
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {	

		View view = inflater.inflate(R.layout.recognition_fragmentview, container, false);
		mSelectedSiteNameList= new ArrayList<String>();
		
		mHeading = getString(R.string.edit_one_phrase);
		
		setActivityHeader(view);
		initUi(view);
		return view;
	}
	/** The phrase list as this screen opened, with a NUL character where this phrase stands. */
	private String mPhraseList;
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPhraseList = HistoryRecognitionPhrasesFragment.mCMDString;
	}
	@Override public void onResume() {
		super.onResume();
		// split() takes a regex; both separators used here, " " and ";", match literally. A string
		// with no separator becomes a one-element array.
		if(mCMDString.contains(mSplitString)){
			mMenueCMDArray=mCMDString.split(mSplitString);
		}else{
			mMenueCMDArray = new String[1];
			mMenueCMDArray[0]=mCMDString;
		}
		// An empty string still splits into one empty element, so emptiness is tested on the
		// string, not the array.
		if( mCMDString == null || mCMDString.equalsIgnoreCase("")){
			mScrolLinearLayout.removeAllViews();
			mNoDataMsg.setVisibility(View.VISIBLE);
		}else{
			loadSubMenueList(mMenueCMDArray);
		}
	}
	private void setActivityHeader(View v) {
		mHeaderTextView = (TextView) v.findViewById(R.id.header_textViewHeading);
		mHeaderTextView.setText(mHeading);
		mButtonAdd =  (Button) v.findViewById(R.id.header_buttonRight);
		mNoDataMsg =  (TextView) v.findViewById(R.id.recognition_no_listDatamsg);
		mNoDataMsg.setText(mActivity.getResources().getString(R.string.one_phrase_msg));
		mButtonBack = (Button) v.findViewById(R.id.header_buttonLeft);
		mButtonBack.setText("Done");
		mButtonBack.setPadding(5, 3, 5, 3);
		mButtonBack.setBackgroundResource(R.drawable.gen_orange_long_btn);
		// The look of the left button depends on the separator. Any separator without ";" gets the
		// back style and the edit_recog label.
		if(!mSplitString.contains(";")){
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
		mEditButton =(Button) v.findViewById(R.id.recognition_button_editt);
		mHideButton = (Button) v.findViewById(R.id.recognition_button_hide);
		mCancelFragment = (Button) v.findViewById(R.id.recognition_button_fragmentCancel);
		mEditButton.setOnClickListener(this);
		mHideButton.setOnClickListener(this);
		mCancelFragment.setOnClickListener(this);
		mScrolLinearLayout = (LinearLayout)v.findViewById(R.id.submenu_list_ScrolViewLayout);
	}	
	 @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {  
		super.onActivityResult(requestCode, resultCode, data);
		 if(requestCode == EditCMDActivity.REQ_CODE_RECOGNITION ){
			 if(resultCode == Activity.RESULT_OK){
				 Bundle bundle = data.getExtras();
				 String name=bundle.getString("cmdname");
				 if(name != null && name.length() > 0){
					 // Spaces inside a phrase are stored as "|", so splitting on " " keeps
					 // multi-word phrases whole. Rows turn "|" back into spaces for display.
					 if(name.contains(" ")) {
						 name=name.replace(" ", "|");
					 }
					 // Adding "b" to "a" with separator " " gives "a b". Adding to an empty string
					 // gives just "b", with no leading separator.
					 if(mCMDString.length() == 0){
						 mCMDString = name;
					 }else{
						 mCMDString = mCMDString + mSplitString + name;
					 }
						setPhrases();
					 onResume();
				 }
			 }
		 }else if( requestCode == 11){
			 if(resultCode == Activity.RESULT_OK ){
				 Bundle bundle = data.getExtras();
				String editText=bundle.getString("cmdname");
				if(editText != null ){
					if(editText.length() > 0){
						// A result equal to the old text, ignoring case, keeps the stored form
						// with "|" instead of the typed one.
						if(!editText.equalsIgnoreCase(mEditOnePhrase)){
							if(editText.contains(" ")){
								mEditOnePhrase = editText.replace(" ", "|");
							}else{
								mEditOnePhrase = editText;
							}
						}
					}else{
						// An emptied result replaces the placeholder with nothing. The
						// neighbouring separators stay.
						mEditOnePhrase = "";
					}
				}
				mCMDString =mCMDString.replace("\u0000", mEditOnePhrase);
				setPhrases();
				onResume();
			}else if( resultCode == Activity.RESULT_CANCELED ){
				// On cancel the placeholder becomes mEditOnePhrase again, which still holds the
				// tapped phrase in its stored form.
				mCMDString =mCMDString.replace("\u0000", mEditOnePhrase);
				onResume();
			}
		 }
	}
	 /** Sub menu list items*/
	 private void loadSubMenueList(final  String[] cmdMenueArray) {
		 // The cancel row shows only in ";" mode and outside edit mode.
		 if(mSplitString.contains(";") && !mIsEditClicked){
			 mCancelFragment.setVisibility(View.VISIBLE);
		 }else{
			 mCancelFragment.setVisibility(View.GONE);
		 }
		mScrolLinearLayout.removeAllViews();
		if(mSelectedSiteNameList != null){
			// Every rebuild drops the current selection, so the delete label is reset here too.
			mSelectedSiteNameList.clear();
			mHideButton.setText("Delete");
		}
		if(cmdMenueArray == null || cmdMenueArray.length == 0 ){
			mNoDataMsg.setVisibility(View.VISIBLE);
		}else{
			mNoDataMsg.setVisibility(View.GONE);
		}
		for (int i =0; i< cmdMenueArray.length;i++) {
			// Each row is built inside its own try, so a row that fails is skipped and the rest
			// still load.
			try {
			View view = getActivity().getLayoutInflater().inflate(R.layout.movable_sublist_raw, null);
			TextView textViewSub =(TextView) view.findViewById(R.id.sublist_textView);
			Button sendBtn = (Button) view.findViewById(R.id.sublist_send_btn);
			sendBtn.setVisibility(View.GONE);
			mDeleteImageView =(ImageView) view.findViewById(R.id.sublist_row_delete_imageview);
			mDeleteImageView.setTag(i);
			ImageView indicator = (ImageView)view.findViewById(R.id.rowindicator);
			indicator.setVisibility(View.VISIBLE);
			String name=cmdMenueArray[i];
			if(name.contains("|")) {
				name=name.replace("|"," ");
			}
			
			 movelayout =(LinearLayout)view. findViewById(R.id.movelayout);
			 up_btn=(Button)view. findViewById(R.id.btn_up);
			 down_btn=(Button)view. findViewById(R.id.btn_down);
			
			if(mIsEditClicked){
				mDeleteImageView.setVisibility(View.VISIBLE);
				indicator.setVisibility(View.GONE);
				movelayout.setVisibility(View.VISIBLE);
			}
			textViewSub.setText(name);
			// The view id and the delete icon's tag both hold the row index into cmdMenueArray.
			// The click handlers use it to find the entry.
			view.setId(i);
			view.setTag(cmdMenueArray[i]);
			view.setOnClickListener(new OnClickListener() {
				@Override public void onClick(View v) {
					String  phrase = (String) v.getTag();
					mEditOnePhrase = phrase;
					if(!mIsEditClicked){
						if(phrase.contains("|")) {
							phrase=phrase.replace("|"," ");
						}
						Intent intent = new Intent(mActivity, EditCMDActivity.class);
						intent.putExtra("heading",getString(R.string.edit_recognition_phrase));
						intent.putExtra("cmdname", phrase);
						intent.putExtra("back_buuton",mHeading);
						mActivity.startActivityForResult(intent, 11);
						// The tapped phrase (the row id is its index) is swapped for a NUL
						// placeholder, which typed text can't hold, while the editor is open
						// (request 11). The result handler swaps it back, so the placeholder must
						// stay until then.
						String[] parts = mCMDString.split(mSplitString);
						parts[v.getId()] = "\u0000";
						mCMDString = TextUtils.join(mSplitString, parts);
					}else{
						int position = Integer.valueOf(v.getId());
						ImageView imageView = (ImageView) v.findViewById(R.id.sublist_row_delete_imageview);
						// Tapping the row or its icon toggles the same selection. The list holds
						// phrase strings, not positions.
						if(mSelectedSiteNameList != null &&  mSelectedSiteNameList.contains(cmdMenueArray[position])) {
							mSelectedSiteNameList.remove(cmdMenueArray[position]);
							imageView.setImageResource(R.drawable.table_hide_check_uncheck);
						}else{
							mSelectedSiteNameList.add(cmdMenueArray[position]);
							imageView.setImageResource(R.drawable.table_hide_check);
						}
						if(mSelectedSiteNameList != null && mSelectedSiteNameList.size() > 0){
							mHideButton.setEnabled(true);
							mHideButton.setBackgroundResource(R.drawable.gen_red_med_on_btn);
							mHideButton.setText("Delete("+ mSelectedSiteNameList.size()+")");
						}else{
							mHideButton.setEnabled(false);
							mHideButton.setBackgroundResource(R.drawable.gen_red_med_btn);
							mHideButton.setText(getString(R.string.label_delete));
						}
						Log.e("mSelectedSiteNameList", mSelectedSiteNameList.toString());
					}
				}
			});
			sendBtn.setOnClickListener(new OnClickListener() {
				@Override public void onClick(View v) {
				}
			});
			mDeleteImageView.setOnClickListener(new OnClickListener() {
				@Override public void onClick(View v) {
					int position = (Integer) v.getTag();
					if(mSelectedSiteNameList != null &&  mSelectedSiteNameList.contains(cmdMenueArray[position])) {
						mSelectedSiteNameList.remove(cmdMenueArray[position]);
						((ImageView)v).setImageResource(R.drawable.table_hide_check_uncheck);
					}else{
						mSelectedSiteNameList.add(cmdMenueArray[position]);
						((ImageView)v).setImageResource(R.drawable.table_hide_check);
					}
					if(mSelectedSiteNameList != null && mSelectedSiteNameList.size() > 0){
						mHideButton.setEnabled(true);
						mHideButton.setBackgroundResource(R.drawable.gen_red_med_on_btn);
						mHideButton.setText("Delete("+ mSelectedSiteNameList.size()+")");
					}else{
						mHideButton.setEnabled(false);
						mHideButton.setBackgroundResource(R.drawable.gen_red_med_btn);
						mHideButton.setText(getString(R.string.label_delete));
					}
					Log.e("mSelectedSiteNameList", mSelectedSiteNameList.toString());
				}
			});
			
			// The up/down buttons carry the shared array itself as their tag, so moves swap
			// entries in place.
			up_btn.setId(i);
			up_btn.setTag(cmdMenueArray);
			up_btn.setOnClickListener(new OnClickListener() {
				@Override public void onClick(View v) {
					int position = Integer.valueOf(v.getId());
					String[] target=(String[]) v.getTag();
					moveUP(target, position);
					
				}
			});
			
			
			down_btn.setId(i);
			down_btn.setTag(cmdMenueArray);
			down_btn.setOnClickListener(new OnClickListener() {
				@Override public void onClick(View v) {
					int position = Integer.valueOf(v.getId());
					String[] target=(String[]) v.getTag();
					moveDOWN(target, position);
				}
			});
			
			mScrolLinearLayout.addView(view);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	@Override public void onPause() {
		super.onPause();
	}
	@Override public boolean onBackPressed() {
		// Device Back hands the parts to the list as Done does, so the marker never stays.
		setPhrases();
		return false;
	}
	void receiveStremResponse(byte[] buffer) {
		String strResponse ;
		try {
			// The buffer is decoded as UTF-8 and trimmed. The result is only logged.
			strResponse=new String (buffer,"UTF-8").trim();
			Log.e("Data Received..",strResponse);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override public void onClick(View v) {
		if(v == mButtonBack ){
			mIsEditClicked = false;
			// mSplitString is static, so the ";" set here stays in force for the next instance and
			// for the button and cancel-row checks.
			mSplitString =";";
			setPhrases();
			// onResume is called on the fragment returned by popFragments so it reloads from the
			// updated string.
			mActivity.popFragments().onResume(); 
		}else if( v == mButtonAdd){
			Intent intent = new Intent(mActivity, EditCMDActivity.class);
			intent.putExtra("heading",getString(R.string.new_phrace_component));
			intent.putExtra("cmdname","");
			intent.putExtra("back_buuton","Cancel");
			mActivity.startActivityForResult(intent, EditCMDActivity.REQ_CODE_RECOGNITION);
		}else if (v == mEditButton) {
			if(mMenueCMDArray !=null  && mMenueCMDArray.length >0 ){
				editClicked();
			}
		}else if(v == mCancelFragment){
			mSplitString =";";
			setPhrases();
			mActivity.popFragments().onResume(); 
		}else if(v == mHideButton){
			showDeleteDialog();
		}
	}
	/** Edit button clicked*/
	void editClicked() {
		// Toggles edit mode. Both branches rebuild the rows so the icons, move buttons and cancel
		// row match the new mode.
		if(!mIsEditClicked){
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

		}else{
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
	/** Delete multiple phrases or one phrase*/
	public void showDeleteDialog() {
		new AlertDialog.Builder(mActivity).setMessage(getString(R.string.label_delete_layout_text)).setCancelable(false)
		.setPositiveButton(getString(R.string.label_ok),  new DialogInterface.OnClickListener() {
			@Override public void onClick(final DialogInterface dialog, final int whichButton) {
				dialog.dismiss();
				// The new size is the old length minus the number of selected strings. Kept
				// entries stay in their original order.
				String[] cmdArry = new String[mMenueCMDArray.length - mSelectedSiteNameList.size()];
				int j = 0;
				if(cmdArry.length > 0){
					mCMDString ="";
					for(int i=0;i<mMenueCMDArray.length;i++){
						if(mSelectedSiteNameList.contains(mMenueCMDArray[i])){

						}else{
							cmdArry[j] = mMenueCMDArray[i];
							if(mCMDString.length() == 0){
								mCMDString = cmdArry[j];
							}else{
								mCMDString = mCMDString + mSplitString+cmdArry[j];
							}
							j++;
						}
					}
					// Every copy of a selected text goes, so fewer may remain than the slots counted.
					cmdArry = java.util.Arrays.copyOf(cmdArry, j);
				}else{
					// When nothing remains, the string is cleared and the list becomes empty.
					mCMDString ="";
				}

				mMenueCMDArray = cmdArry;
				// The flag is forced to true so that editClicked() toggles back out of edit mode
				// after a delete.
				mIsEditClicked = true;
				setPhrases();
				editClicked();
			}
		}).setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
	}
	private void setPhrases(){
		// Every NUL in the phrase list as it was when this screen opened is replaced by this
		// fragment's whole mCMDString, so every change reaches the other fragment.
		HistoryRecognitionPhrasesFragment.mCMDString = mPhraseList.replace("\u0000", mCMDString);
	}
	
	public void moveUP(String[] target, int pos)
    {
      
        // Position 0 cannot move up. Example: ["a","b","c"] at 2 becomes ["a","c","b"], and
        // mCMDString becomes "a c b" with separator " ".
        if (pos > 0)
        {
            try
            {
                String temp = target[pos];
                target[pos] = target[pos - 1];
                target[pos - 1] = temp;
                updateData(target);

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }
    }
	public void moveDOWN(String[] target, int pos)
    {
        
        try
        {
        	  // The last position cannot move down.
        	  if (pos < target.length - 1)
              {
                  String temp = target[pos];
                  target[pos] = target[pos + 1];
                  target[pos + 1] = temp;
                  updateData(target);
              }
        	

          
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
	/**
	 * Joins the array with mSplitString, publishes it through setPhrases, and rebuilds the rows
	 * through onResume.
	 */
	public void updateData(String[] target){
		String appendStr="";
		for(int i=0;i<target.length;i++){
			// The separator is skipped while the result is still empty. So ["", "x"] joins to "x",
			// not " x".
			if(appendStr.equalsIgnoreCase("")){

				appendStr=target[i].toString();
			}else{

				appendStr+=mSplitString+target[i].toString();
			}
		}
		mCMDString = appendStr;
		setPhrases();
		onResume();
	}
}
