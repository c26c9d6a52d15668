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

/**
 * Lists the recognition phrases held in the static mCMDString as one ";"-joined string. Each entry
 * becomes a row that can be opened, reordered or selected for deletion. Every change is written
 * back into mRoomJsonArry under mCMDSelectionKey.
 */
public class FavRecognitionPhrasesFragment extends BaseFragment implements OnClickListener {
	
	/**
	 * The static fields are shared by every instance, so the caller sets them before this fragment
	 * is pushed.
	 */
	public static String mCMDString;
	public static JSONArray  mRoomJsonArry;
	public static String mCMDSelectionKey = "";
	public static String mSplitString = ";";
	public String mHeading ;
	public String mListItemHeading = "";
	public static String  mBackButtonText;
	
	private TextView mHeaderTextView;
	private Button mButtonAdd;
	private Button mButtonBack,mCancelFragment;
	public String[] mMenueCMDArray;
	private Button mEditButton, mHideButton;
	boolean  mIsEditClicked = false;
	ImageView mDeleteImageView;
	private LinearLayout mScrolLinearLayout;
	List<String> mSelectedSiteNameList;
	TextView mNoDataMsg;
	public LinearLayout movelayout ;
	public  Button  up_btn, down_btn;
	Handler  mHandler = new Handler(); 
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.recognition_fragmentview, container, false);
		mSelectedSiteNameList = new ArrayList<String>();
		// mSplitString decides the mode: with ";" it is list mode (heading, Done button, Cancel
		// row shown); otherwise it is single-phrase mode.
		if(mSplitString.contains(";")){
			mHeading = getString(R.string.edit_recognition_phrase);
		}else {
			mHeading = getString(R.string.edit_one_phrase);
		}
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
		// A string without the separator becomes a one-element array. For example "a;b" gives
		// ["a","b"] and "a" gives ["a"]. An empty string gives [""], which the check below shows
		// as the no-data message.
		if(mCMDString.contains(mSplitString))	
			mMenueCMDArray = mCMDString.split(mSplitString);
		else {
			mMenueCMDArray = new String[1];
			mMenueCMDArray[0] =  mCMDString;
		}
		if((mCMDString == null )|| (mCMDString.equalsIgnoreCase(""))){
			mScrolLinearLayout.removeAllViews(); 
			mNoDataMsg.setVisibility(View.VISIBLE);
		}else {
			loadSubMenueList(mMenueCMDArray);
		}
	}
	
	private void  setActivityHeader(View v){
		mHeaderTextView = (TextView)v.findViewById(R.id.header_textViewHeading);
		mHeaderTextView.setText(mHeading);
		mButtonAdd = (Button)v.findViewById(R.id.header_buttonRight);
		mButtonBack = (Button)v.findViewById(R.id.header_buttonLeft);
		mButtonBack.setText("Done");
		mButtonBack.setPadding(5, 3, 5, 3);
		mButtonBack.setBackgroundResource(R.drawable.gen_orange_long_btn);
		if(!mSplitString.contains(";")){
			mButtonBack.setBackgroundResource(R.drawable.back_med__button);
			mButtonBack.setText("Edit Recogni..");
		}
		mButtonBack.setTextColor(Color.WHITE);
		mButtonAdd.setVisibility(View.VISIBLE);
		mButtonBack.setVisibility(View.VISIBLE);
		mButtonBack.setOnClickListener(this);
		mButtonAdd.setOnClickListener(this);
	}
	
	private void initUi(View v){
		mEditButton = (Button)v.findViewById(R.id.recognition_button_editt);
		mHideButton = (Button)v.findViewById(R.id.recognition_button_hide);
		mNoDataMsg = (TextView)v.findViewById(R.id.recognition_no_listDatamsg);
		mCancelFragment = (Button)v.findViewById(R.id.recognition_button_fragmentCancel);
		mEditButton.setOnClickListener(this);
		mHideButton.setOnClickListener(this);
		mCancelFragment.setOnClickListener(this);
		mScrolLinearLayout = (LinearLayout)v.findViewById(R.id.submenu_list_ScrolViewLayout); 
		
	}
	
	
public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 14 is the one used when the add button starts EditCMDActivity.
		if (requestCode == EditCMDActivity.REQ_CODE_RECOGNITION && resultCode == Activity.RESULT_OK) {
			String  phrase = data.getExtras().getString("cmdname");
			if(phrase != null && phrase.length()> 0) {
				// The separator is added only after the first phrase, so the string never starts
				// with ";". For example "" plus "x" gives "x", and "a" plus "x" gives "a;x".
				if(mCMDString.length() == 0)
					mCMDString = phrase;
				else 
					mCMDString = mCMDString + ";"+ phrase;
				// saveEditPhrases reads the array, which still holds the list before the add.
				mMenueCMDArray = mCMDString.split(";");
				saveEditPhrases();
				// Re-splits mCMDString and rebuilds the rows so the new phrase appears.
				onResume();
				
			}
		}
	}
	
	
	/**
	 * Rebuilds every row from the array. Any pending delete selection is cleared on each rebuild.
	 */
	private void loadSubMenueList(final String cmdMenueArray[] ){
		// The Cancel row stays hidden in edit mode and in single-phrase mode.
		if(!(mSplitString.contains(";")) || mIsEditClicked){
			mCancelFragment.setVisibility(View.GONE);
		}else {
			mCancelFragment.setVisibility(View.VISIBLE);
		}
		mScrolLinearLayout.removeAllViews();	
		if(mSelectedSiteNameList!=null){
			mSelectedSiteNameList.clear();
			mHideButton.setText("Delete");
		}
		if(cmdMenueArray ==null || cmdMenueArray.length ==0 ){
			mNoDataMsg.setVisibility(View.VISIBLE);
		}else {
			mNoDataMsg.setVisibility(View.GONE);
		}
		for(int i =0; i< cmdMenueArray.length; i++){

			try {
				View view = getActivity().getLayoutInflater().inflate(R.layout.movable_sublist_raw, null);
				final TextView textView = (TextView)view.findViewById(R.id.sublist_textView);
				Button sendBtn = (Button)view.findViewById(R.id.sublist_send_btn);
				mDeleteImageView = (ImageView)view.findViewById(R.id.sublist_row_delete_imageview);
				// The tag and the view id below both hold the array index. The click listeners use
				// them to find the entry.
				mDeleteImageView.setTag(i);
				sendBtn.setVisibility(View.GONE);
				ImageView iv = (ImageView)view.findViewById(R.id.rowindicator);
				iv.setVisibility(View.VISIBLE);
				String menuName = UtilsVoicePod.getRecognotionPhrase(cmdMenueArray[i]);
				movelayout = (LinearLayout)view.findViewById(R.id.movelayout);
				up_btn = (Button)view.findViewById(R.id.btn_up);
				down_btn = (Button)view.findViewById(R.id.btn_down);
				if(mIsEditClicked){
					mDeleteImageView.setVisibility(View.VISIBLE);
					iv.setVisibility(View.GONE);
					movelayout.setVisibility(View.VISIBLE);
				}	
				textView.setText(menuName);
				// The row tag keeps the raw entry; only the text shown goes through
				// getRecognotionPhrase.
				view.setTag(cmdMenueArray[i]);
				view.setId(i);
				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						String targate =(String) v.getTag();
						if(!mIsEditClicked){
							FavOneRecognitionPhrase fragmentObj = new FavOneRecognitionPhrase(); 
							fragmentObj.mCMDString = targate;
							fragmentObj.mBackButtonText= mHeading;
							fragmentObj.mSplitString = " ";
							mActivity.pushFragments(AppMainTabActivity.mCurrentTab, fragmentObj, true, true);
							// Only this row's entry (the row id is its index) becomes a NUL, which
							// typed text can't hold.
							if(mCMDString.contains(";")){
								String[] phrases = mCMDString.split(";");
								phrases[v.getId()] = "\u0000";
								mCMDString = TextUtils.join(";", phrases);
							}else {
								mCMDString = "\u0000";
							}
						}else {
							int position = Integer.valueOf(v.getId());
							ImageView delCheckView = (ImageView) v.findViewById(R.id.sublist_row_delete_imageview);
							// Add  Remove SelectedList.....
							if(mSelectedSiteNameList != null && mSelectedSiteNameList.contains(cmdMenueArray[position])){
								mSelectedSiteNameList.remove(cmdMenueArray[position]);
								delCheckView.setImageResource(R.drawable.table_hide_check_uncheck);
							}else {
								mSelectedSiteNameList.add(cmdMenueArray[position]);
								delCheckView.setImageResource(R.drawable.table_hide_check);
							}
							
							// Set delete btn......
							if(mSelectedSiteNameList != null && mSelectedSiteNameList.size()> 0 ){
								mHideButton.setEnabled(true);
								mHideButton.setBackgroundResource(R.drawable.gen_red_med_on_btn);
								mHideButton.setText("Delete("+ mSelectedSiteNameList.size()+")");
							}else {
								mHideButton.setEnabled(false);
								mHideButton.setBackgroundResource(R.drawable.gen_red_med_btn);
								mHideButton.setText(getString(R.string.label_delete));
							}
						Log.e("mSelectedSiteNameList" , mSelectedSiteNameList.toString());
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
                         int position = (Integer)  v.getTag();
						
							// Add  Remove SelectedList.....
							if(mSelectedSiteNameList!= null && mSelectedSiteNameList.contains(cmdMenueArray[position])){
								mSelectedSiteNameList.remove(cmdMenueArray[position]);
								((ImageView)v).setImageResource(R.drawable.table_hide_check_uncheck);
							}else {
								mSelectedSiteNameList.add(cmdMenueArray[position]);
								((ImageView)v).setImageResource(R.drawable.table_hide_check);
							}
							// Set delete btn......
							if(mSelectedSiteNameList != null && mSelectedSiteNameList.size()> 0 ){
								mHideButton.setEnabled(true);
								mHideButton.setBackgroundResource(R.drawable.gen_red_med_on_btn);
								mHideButton.setText("Delete("+ mSelectedSiteNameList.size()+")");
							}else {
								mHideButton.setEnabled(false);
								mHideButton.setBackgroundResource(R.drawable.gen_red_med_btn);
								mHideButton.setText(getString(R.string.label_delete));
							}
						Log.e("mSelectedSiteNameList" , mSelectedSiteNameList.toString());
					}
				});
				up_btn.setId(i);
				// Both move buttons carry the same array that was passed in, so moveUP and
				// moveDOWN swap entries in place.
				up_btn.setTag(cmdMenueArray);
				up_btn.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int k = Integer.valueOf(v.getId());
						String arr[] = (String[]) v.getTag();
						moveUP(arr, k);
					}
				});
				
				down_btn.setId(i);
				down_btn.setTag(cmdMenueArray);
				down_btn.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int k = Integer.valueOf(v.getId());
						String arr[] = (String[]) v.getTag();
						moveDOWN(arr, k);
					}
				});
				
				// A row whose displayed phrase is empty is built but not added. Its index is still
				// used, so ids stay equal to array positions.
				if(menuName.length()> 0)
					mScrolLinearLayout.addView(view);

				
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	void receiveStremResponse(byte[] bufferRead){
		String outPutString;
		try {
			outPutString = new String(bufferRead,"UTF-8").trim(); 
			Log.e("Data Received..", outPutString);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if(v == mButtonBack){
			mIsEditClicked=false;
			// Resets the shared separator so the next instance opens in list mode.
			mSplitString = ";";
			// Saving runs off the main thread. Popping the fragment and resuming the one revealed
			// are posted through mHandler, because view work must run on the thread that created
			// the fragment.
			new  Thread(new  Runnable() {
				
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
			
		}else if(v == mButtonAdd){
			Intent intent = new Intent(mActivity, EditCMDActivity.class);
			intent.putExtra("heading",getString(R.string.new_phrase));
			intent.putExtra("cmdname", "");
			intent.putExtra("back_buuton", "Cancel");
			// Starts EditCMDActivity with an empty name under request code 14, which
			// onActivityResult handles.
			mActivity.startActivityForResult(intent, EditCMDActivity.REQ_CODE_RECOGNITION);
		}else if(v == mEditButton){
			if( mMenueCMDArray != null &&  mMenueCMDArray.length > 0)
				editClicked();
		}else if(v == mCancelFragment){
			mSplitString=";";
			mActivity.popFragments();
		}
		else if(v == mHideButton){
			showDeleteDialog();
		}
	}
	
	/**
	 * Writes mCMDString into slot 9 of the array under mCMDSelectionKey in object 3 of
	 * mRoomJsonArry, then persists it. It does nothing when mRoomJsonArry is null, and any JSON
	 * error is printed and swallowed.
	 */
	private void saveEditPhrases() {
		if (mRoomJsonArry != null) {
			try {
				// An empty or null entry array always saves as an empty string.
				if(mMenueCMDArray == null || mMenueCMDArray.length == 0){
					mCMDString = "";
				}
				// JSONArray.put(int, Object) replaces slot 9, or pads the array with nulls up to
				// it.
				mRoomJsonArry.getJSONObject(3).getJSONArray(mCMDSelectionKey).put(9, mCMDString);
				mRoomJsonArry.getJSONObject(3).getJSONArray(mCMDSelectionKey).put(14, "Y");
				UtilsVoicePod.saveVoicePodDataChange(mRoomJsonArry, mActivity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	
	
	/**
	 * Toggles edit mode. Both branches rebuild the list so rows gain or lose the delete icons and
	 * move buttons.
	 */
	void editClicked(){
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
		}else {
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
	
	
    public  void showDeleteDialog() {
		new AlertDialog.Builder(mActivity)
	     .setMessage(getString(R.string.label_delete_layout_text))
	     .setCancelable(false)
	     .setPositiveButton(getString(R.string.label_ok),
		 new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int whichButton) {
		   dialog.dismiss();
		   // The result holds the entries that remain. For example 5 entries with 2 selected gives
		   // 3 slots.
		   String cmdArry[] = new String[mMenueCMDArray.length-mSelectedSiteNameList.size()];
		    String phrases = "";
		    if(mSelectedSiteNameList.size() > 0){
			   int k = 0;
		    for(int i =0;i<mMenueCMDArray.length ;i++){
		    	 String listItem = mMenueCMDArray[i]; 
		    	 boolean  isDelete = false;
			     for(int j =0;j<mSelectedSiteNameList.size();j++){
			      String deleteItem = mSelectedSiteNameList.get(j);
			     if (listItem.equals(deleteItem)){
			      isDelete =true;
			      break;
			     }
			   }
			    if(!isDelete && k<= cmdArry.length){
			     cmdArry[k] = listItem;
			      if(phrases .length() == 0)
			    	  phrases = listItem;
			      else 
			    	  phrases = phrases+";"+listItem;
			     k++;
			    }
		    }
		    // Every copy of a selected text goes, so fewer may remain than the slots counted.
		    cmdArry = java.util.Arrays.copyOf(cmdArry, k);
		    mCMDString=phrases;
		  }
		    if(cmdArry.length<=0)
		        mCMDString = "";
		         mMenueCMDArray = cmdArry;
		         // This is forced to true so that editClicked below flips it back to false and
		         // leaves edit mode after the delete.
		         mIsEditClicked = true;
		         saveEditPhrases();
		         editClicked();

		 }})
		.setNegativeButton(getString(R.string.cancel),
		 new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int which) {
		    dialog.dismiss();
		 }})
		.create().show();
	}	
    
    
    /**
     * Swaps the entry with the one above it and does nothing at position 0. For example
     * ["a","b","c"] at position 2 becomes ["a","c","b"].
     */
    public void  moveUP(String []target ,int pos){
     if(pos > 0){
       try {
		String temp = target[pos];
		 target[pos] = target[pos-1];
		 target[pos-1] = temp;
      updateData(target);
       } catch (Exception e) {
		e.printStackTrace();
	}
     }
    }
     
   /**
    * Swaps the entry with the one below it and does nothing at the last position.
    */
   public void  moveDOWN(String []target ,int pos){
    try {
     if(pos < target.length - 1){
      String temp = target[pos];
       target[pos] = target[pos+1];
       target[pos+1] = temp;  
     updateData(target);
     }
   } catch (Exception e) {
	e.printStackTrace();
   }
   }
   
   /**
    * Joins the reordered array with ";", saves it, then reloads. onResume splits the string again,
    * so the rows follow the new order.
    */
   public void updateData(String[] target){
    String appendStr = "";
   for(int i= 0;i<target.length;i++){
    if(appendStr.equalsIgnoreCase("")){
     appendStr = target[i].toString();
    }else{
     appendStr = appendStr+";"+target[i].toString();
    }
   }
    mCMDString=appendStr;
    saveEditPhrases();
    onResume();
   }
}
