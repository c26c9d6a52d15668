/*
 * Shows the top-level command list of one room, taken from the room JSON in mRoomJsonMenuArray,
 * and lets the user hide entries. onCreate reads the heading, the list title and a pipe-separated
 * key string from the M_MMAINMENU entry of element 2. loadMenueList then builds one row per key,
 * but adds to the screen only the rows whose status array in element 3 starts with "Y". Outside
 * edit mode a tap opens RoomMenuSubList for that key; in edit mode a tap toggles the key in
 * mSelectedSiteNameList. Hide asks for confirmation, rewrites the status flags of the selected
 * keys, saves the whole array and rebuilds the list, and the static mIsEditClicked flag keeps the
 * header buttons in step across view rebuilds.
 */
package com.ta.voicepod;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ta.voicepod.interacter.WebInteractor;
import com.ta.voicepod.utils.UtilsVoicePod;
import com.ta.voicepod.utils.VoicePodConstants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomMenuListFragment extends BaseFragment implements View.OnClickListener{
   
   private TextView mHeaderTextView;
   
   private Button mEditButton;
   private Button mHideButton;
   private Button mButtonBack;
   ImageView mDeleteImageView;
   private Button mButtonAdd;
   private Button mRefreshButton;
   /**
    * Holds the whole unsplit key string from onCreate, which the add button passes unchanged to
    * MaintenanceActivity.
    */
   public String mCMDSelectionKey ="";
   private ProgressDialog mProgressDialog;
   private TextView mArrowTextView;
   private LinearLayout mScrolLinearLayout;
   private TextView mListHeadingTextView;
   public String mHeading ="";
   public String mListItemHeading ="";
   public JSONArray mRoomJsonArry;
   /**
    * Static, so edit mode outlives this view and this instance; initUi reads it to restore the
    * matching header state.
    */
   static boolean mIsEditClicked = false;
   public  JSONObject mRoomJsonObj;
   RelativeLayout mSiteRelativeLayout;
   /**
    * Holds the selected command keys, not row indexes. It is created in onCreateView and cleared
    * on every list rebuild, so a reload drops any pending selection.
    */
   List<String> mSelectedSiteNameList;
   /**
    * Static key array whose index matches the integer tag on each row and check image.
    */
   static String[] mMenueCMDArray;
   
   // Handler to update the progress dialog message while refreshing
   Handler mSyncHandler=new Handler(){
      public void handleMessage(Message msg) {
         // The message content is ignored: each message copies VoicePodConstants.My_Message into
         // mProgressDialog, so the refresh click must create the dialog before WebInteractor can
         // post to this handler.
         mProgressDialog.setMessage(VoicePodConstants.My_Message);
      }};

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
         Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.menue_room_list, container, false);
      // Created before initUi because loadMenueList clears it on every build.
      mSelectedSiteNameList = new ArrayList<String>();
      // Must run before initUi, which changes the visibility and labels of the buttons looked up
      // here.
      setActivityHeader(mActivity, view);
      initUi(view);
      return view;

   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // All parsing shares one try block. If any step throws, the fields after it keep their
      // earlier values, and the static mMenueCMDArray keeps whatever an earlier instance left in
      // it.
      try {
         mRoomJsonObj = mRoomJsonMenuArray.getJSONObject(2);
         // Path M_MMAINMENU[1][0]: item 1 of that array is the list title and item 2 is the key
         // string read on the next line.
         mListItemHeading = ((mRoomJsonObj.getJSONArray("M_MMAINMENU")).getJSONArray(1).getJSONArray(0)).getString(1);
         String menueString = (((mRoomJsonObj.getJSONArray("M_MMAINMENU")).getJSONArray(1)).getJSONArray(0)).getString(2);
         // The pipe is escaped because split takes a regex. For example, "M_A|M_B|C1" becomes the
         // keys M_A, M_B and C1.
         mMenueCMDArray = menueString.split("\\|");
         mRoomJsonArry = mRoomJsonMenuArray;
         mHeading = mRoomJsonMenuArray.getString(1);
         mCMDSelectionKey = menueString;
      } catch (Exception e) {
      }
   }
   @Override
   public void onResume() {

      super.onResume();
      // Rebuilds the rows on every resume so that status flags changed elsewhere take effect.
      // loadMenueList starts with removeAllViews, so rows already built by initUi are replaced,
      // not doubled.
      loadMenueList(mMenueCMDArray, mIsEditClicked);
   }
   @Override
   public void onPause() {

      super.onPause();
   }

   // Set The Activity Header
   private void setActivityHeader(Activity activity, View v) {
      mHeaderTextView = (TextView) v.findViewById(R.id.header_textViewHeading);
      mHeaderTextView.setText(mHeading);
      mEditButton = (Button) v.findViewById(R.id.header_button_editt);
      mHideButton = (Button) v.findViewById(R.id.header_button_hide);
      mRefreshButton = (Button) v.findViewById(R.id.header_button_refresh);
      mButtonAdd = (Button) v.findViewById(R.id.header_buttonRight);
      mButtonBack = (Button) v.findViewById(R.id.header_buttonLeft);
      // The left button is labelled with the Rooms string because it pops back to the room tab.
      mButtonBack.setText(getString(R.string.Rooms));
      mButtonBack.setTextColor(Color.WHITE);
      mButtonAdd.setVisibility(View.VISIBLE);
      mButtonBack.setVisibility(View.VISIBLE);
      mButtonBack.setOnClickListener(this);
      mButtonAdd.setOnClickListener(this);
      mEditButton.setOnClickListener(this);
      mHideButton.setOnClickListener(this);
      mRefreshButton.setOnClickListener(this);
   }

   private void initUi(View v) {

      mScrolLinearLayout = (LinearLayout) v.findViewById(R.id.menue_room_list_ScrolViewLayout);
      mListHeadingTextView = (TextView)  v.findViewById(R.id.menue_room_list_heading);
      mListHeadingTextView.setText(mListItemHeading);
      // Repeats the edit-toggle branches of onClick so a recreated view matches the static flag.
      if(mIsEditClicked){
         mEditButton.setText(getString(R.string.cancel));
         mEditButton.setBackgroundResource(R.drawable.gen_gray_long_on_btn);
         mHideButton.setVisibility(View.VISIBLE);
         mButtonAdd.setVisibility(View.INVISIBLE);
         mButtonBack.setVisibility(View.INVISIBLE);
         mRefreshButton.setVisibility(View.GONE);
         // Hide starts disabled in both modes because loadMenueList is about to clear the
         // selection.
         mHideButton.setEnabled(false);
         mHideButton.setText(getString(R.string.label_hide));
         loadMenueList(mMenueCMDArray ,mIsEditClicked);
      }else{
         mEditButton.setText(getString(R.string.label_edit));
         mEditButton.setBackgroundResource(R.drawable.gen_orange_long_btn);
         mHideButton.setVisibility(View.GONE);
         mButtonAdd.setVisibility(View.VISIBLE);
         mButtonBack.setVisibility(View.VISIBLE);
         mRefreshButton.setVisibility(View.VISIBLE);
         mHideButton.setEnabled(false);
         loadMenueList(mMenueCMDArray ,mIsEditClicked);
      }
   }

   
  void loadMenueList(String[] cmdMenueArray,boolean isEditClicked){
   // Clearing the rows and the selection together keeps the Hide label and mSelectedSiteNameList
   // consistent with what is on screen.
   mScrolLinearLayout.removeAllViews();
   if(mSelectedSiteNameList != null){
      mSelectedSiteNameList.clear();
      mHideButton.setText(getString(R.string.label_hide));
   }
   String cmdMenuShown = "";
   for (int i = 0; i < cmdMenueArray.length; i++) {
      try {
         // Element 3 maps each key to a status array whose item 0 is the Y/N visibility flag. If
         // the key is missing, an exception is thrown, and the catch at the bottom skips only that
         // row.
         JSONArray jsonArraobj = mRoomJsonArry.getJSONObject(3).getJSONArray(cmdMenueArray[i]);
         if (jsonArraobj != null){
            cmdMenuShown = jsonArraobj.getString(0); // Cmd status shown Y/N
         }
         View vw = getActivity().getLayoutInflater().inflate(R.layout.site_list_row_layout, null);
         mDeleteImageView     =(ImageView) vw.findViewById(R.id.site_row_delete_imageview);
         TextView siteTextView =(TextView) vw.findViewById(R.id.site_row_site_textvw);
         mArrowTextView = (TextView)vw.findViewById(R.id.site_row_TextView); 
         mArrowTextView.setVisibility(View.VISIBLE);
         mArrowTextView.setBackgroundResource(0);
         mArrowTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.table_detail_disclosure_btn), null);
         // The row index into cmdMenueArray; both click handlers read it back to find the key.
         mDeleteImageView.setTag((Integer) i);
         mDeleteImageView.setId(R.id.site_row_delete_imageview);
         // Edit mode swaps the disclosure arrow for the hide check image.
         if(isEditClicked){
            mDeleteImageView.setVisibility(View.VISIBLE);
            mArrowTextView.setVisibility(View.GONE);
         }
         String menuName = mRoomJsonObj.getJSONArray(cmdMenueArray[i]).getString(0);
         // retrieve menue subList
         JSONArray menuDiscription = mRoomJsonObj.getJSONArray(cmdMenueArray[i]).getJSONArray(1).getJSONArray(0);
         // The submenu description array is kept on the text view's tag.
         siteTextView.setTag(menuDiscription);
         vw.setTag((Integer) i);
         siteTextView.setText(menuName);
         // Rows whose flag is not "Y" are still built and given listeners but are never added.
         // Indexes therefore keep matching the key array: with keys M_A, M_B and C1 and M_B
         // flagged "N", the two shown rows carry tags 0 and 2.
         if(cmdMenuShown.equalsIgnoreCase("Y")){
            mScrolLinearLayout.addView(vw);
         }
         vw.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               // Reads the static flag at click time, so the mode in force when the tap happens
               // decides what the tap does.
               if(!mIsEditClicked){
               //   when clicked on particular list item
               int k = (Integer) v.getTag();
               String cmdArrayKey =cmdMenueArray[k];
               try {
                  // A failure here is swallowed and the tap simply opens nothing.
                  loadSubMenueList(cmdArrayKey,mHeading);
               } catch (Exception e) {
               }
               }else{
               // selecting checkBox for hiding site
               int position = (Integer)v.getTag();
               ImageView delCheckView = (ImageView)v.findViewById(R.id.site_row_delete_imageview);
               // Toggles by key. A second tap on the same row removes the key again and restores
               // the unchecked image.
               if(mSelectedSiteNameList != null && mSelectedSiteNameList.contains(cmdMenueArray[position])){
                  mSelectedSiteNameList.remove(cmdMenueArray[position]);
                  delCheckView.setImageResource(R.drawable.table_hide_check_uncheck);
               } else{
                  mSelectedSiteNameList.add(cmdMenueArray[position]);
                  delCheckView.setImageResource(R.drawable.table_hide_check);
               }
               // The Hide label carries the count; for example, two selected keys give the label
               // followed by "(2)".
               if(mSelectedSiteNameList != null && mSelectedSiteNameList.size() > 0){
                  mHideButton.setEnabled(true);
                  mHideButton.setBackgroundResource(R.drawable.gen_red_med_on_btn);
                  mHideButton.setText( getString(R.string.label_hide)+"("+mSelectedSiteNameList.size()+")");
               }else{
                  mHideButton.setEnabled(false);
                  mHideButton.setBackgroundResource(R.drawable.gen_red_med_btn);
                  mHideButton.setText( getString(R.string.label_hide));
               }
               }
            }
         });
         // set events to delete checkbox
         mDeleteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Same toggle for taps landing directly on the check image, which has its own
               // listener and so takes the click instead of the row.
               int position = (Integer)v.getTag();
               if(mSelectedSiteNameList != null && mSelectedSiteNameList.contains(cmdMenueArray[position])){
                  mSelectedSiteNameList.remove(cmdMenueArray[position]);
                  ((ImageView)v).setImageResource(R.drawable.table_hide_check_uncheck);
               }else{
                  mSelectedSiteNameList.add(cmdMenueArray[position]);
                  ((ImageView)v).setImageResource(R.drawable.table_hide_check);
               }
               if(mSelectedSiteNameList != null && mSelectedSiteNameList.size() > 0){
                  mHideButton.setEnabled(true);
                  mHideButton.setBackgroundResource(R.drawable.gen_red_med_on_btn);
                  mHideButton.setText( getString(R.string.label_hide)+"("+mSelectedSiteNameList.size()+")");
               }else{
                  mHideButton.setEnabled(false);
                  mHideButton.setBackgroundResource(R.drawable.gen_red_med_btn);
                  mHideButton.setText( getString(R.string.label_hide));
               }
            }
         });
      } catch (Exception e) {
         // Only the failing key's row is lost; the loop continues with the next key.
         e.printStackTrace();
      }
   }
  
  }
  
   // Change fragment to sublist of menue
   void loadSubMenueList(String cmdKey, String backButtonName) throws JSONException {
      // RoomMenuSubList takes its key through static fields, so they must be set before the
      // fragment is created and pushed. The stack is reset so that navigation inside the sublist
      // starts from this key.
      RoomMenuSubList.mCmdKey = cmdKey ;
      RoomMenuSubList.cmdKeyStack.clear();
      RoomMenuSubList.cmdKeyStack.add(0, RoomMenuSubList.mCmdKey);
      RoomMenuSubList submenuFragment = new RoomMenuSubList();
      // Pushed onto the Rooms tab stack, so going back returns to this list.
      mActivity.pushFragments("Rooms", submenuFragment, true, true);
   }

   @Override
   public void onClick(View v) {
      // Compares against the header button instances found in setActivityHeader.
      if(v == mButtonBack){
         // go back to Rooms tab
         
         mActivity.popFragments();
         
      }else if(v == mEditButton){
         // Hide the sites
         if(!mIsEditClicked){
               // Entering edit mode hides add, back and refresh, so only Cancel and Hide remain
               // reachable.
               mIsEditClicked = true;
               mEditButton.setText(getString(R.string.cancel));
               mEditButton.setBackgroundResource(R.drawable.gen_gray_long_on_btn);
               mHideButton.setVisibility(View.VISIBLE);
               mButtonAdd.setVisibility(View.INVISIBLE);
               mButtonBack.setVisibility(View.INVISIBLE);
               mRefreshButton.setVisibility(View.GONE);
               
               mHideButton.setEnabled(false);
               mHideButton.setText(getString(R.string.label_hide));
            loadMenueList(mMenueCMDArray ,mIsEditClicked);
         }else{
            // Cancelling drops any selection, because loadMenueList clears the list.
            mIsEditClicked = false;
            //cancel the sites
            mEditButton.setText(getString(R.string.label_edit));
            mEditButton.setBackgroundResource(R.drawable.gen_orange_long_btn);
            mHideButton.setVisibility(View.GONE);
            mButtonAdd.setVisibility(View.VISIBLE);
            mButtonBack.setVisibility(View.VISIBLE);
            mRefreshButton.setVisibility(View.VISIBLE);
            mHideButton.setEnabled(false);
            loadMenueList(mMenueCMDArray ,mIsEditClicked);
            
         }
      }else if(v == mHideButton){
         // confirm hiding the selected items
         showDeleteDialog();
         
      }else if(v == mRefreshButton){
        
         // The dialog is assigned to the field before the WebInteractor call because mSyncHandler
         // updates this same dialog.
         mProgressDialog = UtilsVoicePod.showProgressDiaLog(getActivity(), getActivity().getString(R.string.loading_msg));
         mProgressDialog.show();
         // An empty string is passed if no client ID was ever stored.
         String clientID = PreferenceManager.getDefaultSharedPreferences(mActivity).getString("uder_id_pref_key","");
         new WebInteractor().refreshRoomDataFromServer(clientID,mActivity, mSyncHandler, mProgressDialog);
      }else if(v == mButtonAdd){
         // open Maintenance Activity and pass the key
         Intent maintenanceIntent = new Intent(mActivity,MaintenanceActivity.class);
         // Sends the full pipe-separated string, not a single key.
         maintenanceIntent.putExtra("maintenance_key", mCMDSelectionKey);
         startActivity(maintenanceIntent);
      }
   }
   
   
   
   // methode to hide menue items on deletion
   private void hideJsonOnDeletion(){
      try {
         for(int i = 0; i< mSelectedSiteNameList.size(); i++){
            JSONArray jsonArraobj = (mRoomJsonArry.getJSONObject(3)).getJSONArray(mSelectedSiteNameList.get(i));
            // Menu keys (prefix "M_") get item 0 set to "N", which loadMenueList reads to drop the
            // row, and item 2 set to "Y". Other keys get item 4 set to "N" and item 14 set to "Y".
            if(mSelectedSiteNameList.get(i).startsWith("M_")){
               //change the array json for menue sites
               jsonArraobj.put(0, "N");
               jsonArraobj.put(2,"Y");
            }else{
             //change the array jsonArray for controls
               jsonArraobj.put(4,"N");
               jsonArraobj.put(14, "Y");
            }
         }
         // save preference changes
         UtilsVoicePod.saveVoicePodDataChange(mRoomJsonArry,mActivity);
         mHideButton.setText( getString(R.string.label_hide));
         mHideButton.setEnabled(false);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
   
   
   public void showDeleteDialog(){
      // Not cancelable, so the user must choose OK or Cancel.
      AlertDialog alert = new AlertDialog.Builder(mActivity).setMessage(getString(R.string.label_delete_layout_text)).setCancelable(false).
            setPositiveButton(getString(R.string.label_ok), new DialogInterface.OnClickListener() {
         public void onClick(DialogInterface dialog, int whichButton) {
            dialog.dismiss();
            // After hiding, leaves edit mode and rebuilds, so the hidden rows drop off the screen.
            // Cancel below keeps both edit mode and the selection.
            hideJsonOnDeletion();
            
            mIsEditClicked = false;
            mEditButton.setText(getString(R.string.label_edit));
            mEditButton.setBackgroundResource(R.drawable.gen_orange_long_btn);
            mHideButton.setVisibility(View.GONE);
            mButtonAdd.setVisibility(View.VISIBLE);
            mButtonBack.setVisibility(View.VISIBLE);
            mRefreshButton.setVisibility(View.VISIBLE);
            mHideButton.setEnabled(false);
            loadMenueList(mMenueCMDArray ,mIsEditClicked);
         }
      }).
            setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
         public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
         }
      }).create();
      alert.show();
   }
   
}
