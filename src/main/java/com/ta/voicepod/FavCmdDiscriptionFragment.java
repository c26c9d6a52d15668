/*
 * Shows one command of one room and lets the user send it to a device over a socket, customise its
 * name, description, response and confirmation, mark it as a favourite, clear its customisations,
 * or refresh room data from the server. The room data is a JSONArray loaded in onCreateView.
 * Element 3 maps command keys to per-command arrays, and element 4 holds favourites as one-key
 * arrays. Each edit writes into that array, sets index 14 to "Y", raises the SpeechSyncCmdChange
 * preference, saves through saveVoicePodDataChange, and redraws with showVisibleData. Sending runs
 * sendCMDToNetwork, then sendCmdTonetWork, then checkResponse, then receiveStremResponse, moving
 * between background threads and mHandler.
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ta.voicepod.interacter.WebInteractor;
import com.ta.voicepod.utils.MultipartCMDAction;
import com.ta.voicepod.utils.ServerSocketThread;
import com.ta.voicepod.utils.UtilsVoicePod;
import com.ta.voicepod.utils.VoicePodConstants;

import org.json.JSONArray;
import org.json.JSONException;

public class FavCmdDiscriptionFragment extends BaseFragment implements View.OnClickListener {
	FavCmdDiscriptionFragment mFragment;
	private Button mButtonSend,mButtonBack;
	/**
	 * Static, so every instance shares it. setActivityHeader calls length() on it, so it must be
	 * non-null before the view is created.
	 */
	public static	String mBackButtonText;
	/**
	 * Static room key passed to getFavUpdatedList and into every command string; it must be set
	 * before onCreateView runs.
	 */
	public static	String mRoomKey;
	private TextView mHeaderTextView;
	private ToggleButton mConfrmToggleButton;
	/**
	 * Room data shared by all handlers here. The same reference goes to
	 * FavRecognitionPhrasesFragment, so edits made there land in this array.
	 */
	public   JSONArray mRoomJsonArry;
	/**
	 * Key of the shown command, used to look up its array in element 3 and to match entries in the
	 * favourites list of element 4.
	 */
	public static	String mCMDKey="";
	public static	String mHeading="";
	/**
	 * Together with StrCustomData, cleared on every Send and set when index 12 is non-empty;
	 * receiveStremResponse then shows the custom text instead of the device's message.
	 */
	private static  boolean  isCustomData=false;
	private  static String StrCustomData="";
	/**
	 * Recomputed from index 6 on each showVisibleData; while true, tapping the custom response row
	 * shows a message instead of the editor.
	 */
	public static  boolean isCustomResponseLocked=false;
	private boolean isFavorites;
	private Button mSyncButton,mFavButton,mResetButton ;
	/**
	 * Set by any custom field, by a stored confirm flag of "Y" or by favourite status; it picks
	 * the reset button image and decides whether reset is offered. showVisibleData never clears
	 * it, so only setBackDefaultData sets it back to false.
	 */
	private  boolean mFoundCustomData=false;
    /**
     * Heading used in send-result messages: the custom name (index 10) if set, else the default
     * name (index 0); set on each Send.
     */
    private 	String mDialogHeading ;
    private boolean isask =true;
    String mCmdConfirm="";
    /**
     * Raw recognition string, custom or default, stored before formatting; it is handed to the
     * phrases fragment so that fragment edits the stored form.
     */
    String mCmdRecognition="";
     
    private RelativeLayout mNameRelativeLayout,mDiscriptionRelativeLayout,mRcognitionRelativeLayout,mCustomResponseRelativeLayout;
    private TextView mNameTextView,mDiscriptionTextView,mRcognitionTextView,mCustomResponseTextView;
    /**
     * Mirrors index 13 ("Y"/"N") so the toggle listener can tell its own setChecked calls from
     * user taps.
     */
    String mCMDConfirm;
    String mCmdName;
    String mCmdCustomName;
    
	 public View onCreateView(LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) 
	    {
		try {
			// The room array must be loaded before setActivityHeader and initUi, because both read
			// element 3 for mCMDKey.
			mRoomJsonArry =  UtilsVoicePod.getFavUpdatedList(mActivity, mRoomKey);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		View view = inflater.inflate(R.layout.cmd_discription, container, false);
		// Header first, then initUi, whose showVisibleData may replace the header text with the
		// custom name.
		setActivityHeader(mActivity, view);
        initUi(view);
		mFragment=this;
	
		return view;
	  }
	  
	  @Override
    public void onCreate(Bundle savedInstanceState) {
	  	super.onCreate(savedInstanceState);  		
        }	
	  	  
	   @Override
    public void onResume() {

    	super.onResume();
	   
	   }
	private void setActivityHeader(Activity activity, View v) {
		mHeaderTextView=(TextView) v.findViewById(R.id.header_textViewHeading);
		try {
			// Default name at index 0; if a custom name exists, showVisibleData overwrites the
			// header afterwards.
			mHeading  =  mRoomJsonArry.getJSONObject(3).getJSONArray(mCMDKey)
					.getString(0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
        mHeaderTextView.setText(mHeading);
		mButtonSend=(Button) v.findViewById(R.id.header_buttonRight);
		mButtonBack=(Button) v.findViewById(R.id.header_buttonLeft);
		// A back label longer than 9 characters gets a different background drawable; shorter
		// labels keep the layout's default.
		if(mBackButtonText.length()>9)
		{
			mButtonBack.setBackgroundResource(R.drawable.back_med__button);
		}
		mButtonBack.setText(mBackButtonText);
		mButtonBack.setTextColor(Color.WHITE);
		mButtonSend.setText("");
		mButtonSend.setBackgroundResource(R.drawable.right_btn_selector);

		mButtonSend.setText("Send");
		mButtonSend.setTextColor(Color.WHITE);
		mButtonSend.setVisibility(View.VISIBLE);

		mButtonBack.setVisibility(View.VISIBLE);
		mButtonBack.setOnClickListener(this);
		mButtonSend.setOnClickListener(this);
	}

	private void initUi(View v) {
		mNameTextView=(TextView) v.findViewById(R.id.cmd_discription_textView_name);
		mDiscriptionTextView=(TextView) v.findViewById(R.id.cmd_discription_textView_Discription);
		mRcognitionTextView=(TextView) v.findViewById(R.id.cmd_discription_textView_Recognition);
		mCustomResponseTextView=(TextView) v.findViewById(R.id.cmd_discription_textView_custom_res);
		
		mNameRelativeLayout=(RelativeLayout)v.findViewById(R.id.cmd_discription_textView_name_layout);
		mDiscriptionRelativeLayout=(RelativeLayout)v.findViewById(R.id.cmd_discription_textView_Discription_layout);
		mRcognitionRelativeLayout=(RelativeLayout)v.findViewById(R.id.cmd_discription_textView_Recognition_layout);
		mCustomResponseRelativeLayout=(RelativeLayout)v.findViewById(R.id.cmd_discription_textView_custom_res_layout);
		
		
		mConfrmToggleButton = (ToggleButton) v.findViewById(R.id.cmd_discription_toggle_btn);
		mFavButton = (Button) v.findViewById(R.id.cmd_fav_button);
		mResetButton = (Button) v.findViewById(R.id.cmd_reset_button);
		mSyncButton = (Button) v.findViewById(R.id.cmd_sync_button);
		
		RelativeLayout cmdDiscriptionIntegrationCode = (RelativeLayout) v
				.findViewById(R.id.cmd_discription_textView_IntegrationCode_layout);
		// The integration-code row is always hidden in this screen.
		cmdDiscriptionIntegrationCode.setVisibility(View.GONE);
		
		
      // This listener is attached before showVisibleData() runs, so that method's setChecked()
      // call fires it whenever the stored flag differs from the button's current state. That
      // method sets mCMDConfirm to the stored flag first, so such a call returns at once; a tap
      // writes index 13, marks index 14 as "Y" and saves.
      mConfrmToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
          
          @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
              if (isChecked == "Y".equalsIgnoreCase(mCMDConfirm)) return;
              try {
              if(isChecked){
                  mCMDConfirm="Y"; 
                  isask =  true;
                  // Index 13 holds the confirm flag read by the Send path; index 14 marks the
                  // command as changed. Both branches set 14 to "Y".
                  mRoomJsonArry.getJSONObject(3).getJSONArray(mCMDKey).put(13, mCMDConfirm);
                  mRoomJsonArry.getJSONObject(3).getJSONArray(mCMDKey).put(14, "Y");
              }else{
                  mCMDConfirm="N";
                  isask =  false;
                  mRoomJsonArry.getJSONObject(3).getJSONArray(mCMDKey).put(13, mCMDConfirm);
                  mRoomJsonArry.getJSONObject(3).getJSONArray(mCMDKey).put(14, "Y");
              }
              // Same persistence sequence as the other edits: flag SpeechSyncCmdChange in default
              // preferences, then save the whole room array.
              SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mActivity);
    		  SharedPreferences.Editor editor = pref.edit();
    		  editor.putBoolean("SpeechSyncCmdChange", true);
    		  editor.commit();
              UtilsVoicePod.saveVoicePodDataChange(mRoomJsonArry, mActivity);
              showVisibleData(); 
              } catch (JSONException e) {
                  e.printStackTrace();
              }
          }
      });
      // Every row and tool button routes to this fragment's onClick, which tells them apart by
      // reference.
      mNameRelativeLayout.setOnClickListener(this);
      mDiscriptionRelativeLayout.setOnClickListener(this);
      mRcognitionRelativeLayout.setOnClickListener(this);
      mCustomResponseRelativeLayout.setOnClickListener(this);
      mFavButton.setOnClickListener(this);
      mResetButton.setOnClickListener(this);
      mSyncButton.setOnClickListener(this);
     
      
      
    // Runs last, so every view field it touches has been assigned and the toggle listener is
    // already attached.
    showVisibleData();
		
	}
    /*
     * Shows the command's data in the views; custom values take the place of the defaults.
     * */	
    private void showVisibleData() {
        
        try {
            // Any missing index or key throws and drops into the catch at the end, leaving the
            // views partly filled.
            JSONArray cmdArray = mRoomJsonArry.getJSONObject(3).getJSONArray(mCMDKey);
            
            String cmdname =cmdArray.getString(0);
            
            String cmdnameOnline = cmdArray.getString(10);
             
            
            mCmdName=cmdname;
            mCmdCustomName=cmdnameOnline;
            
            // Example: index 0 "Lights On" and index 10 "" show "Lights On"; index 10 "Lamp" shows
            // "Lamp" and marks custom data.
            if(cmdnameOnline.length()==0){
                cmdnameOnline=cmdname;
                mHeading=cmdnameOnline;
            }else{
                mHeading=cmdnameOnline;
                mFoundCustomData=true;
            }
            
            mHeaderTextView.setText(cmdnameOnline);
            mNameTextView.setText(cmdnameOnline);
            
            String cmddiscription= cmdArray.getString(11);
             
            
           //a custom description replaces the default one
            if(cmddiscription.length()==0){
                cmddiscription=cmdArray.getString(2);
            }else {
                mFoundCustomData=true;

            }
            
            String cmdRecognition =  cmdArray.getString(9);
             
           //custom recognition phrases replace the default ones
            if(cmdRecognition.length()==0){
                cmdRecognition=cmdArray.getString(3);
            }else {
                mFoundCustomData=true;

            }  
            
            String cmdCustomResponse = cmdArray.getString(12);
             
            if(cmdCustomResponse.length()>0){
                mFoundCustomData=true;

            }  
            
                        
             
            // Index 1 is the special action. "Y" forces confirmation, "N" never asks, and any
            // other value falls back to index 13.
            String cmdAction = cmdArray.getString(1);
            String cnfmOnline = cmdArray.getString(13);
            
            int cmdConfirm =0;
           
            if(cmdAction.equalsIgnoreCase("Y")){
                //the command always requires confirmation
                cmdConfirm =1;
              
                // Locks the toggle for forced-confirm commands; no shown code makes it clickable
                // again, so a later redraw of another state keeps it locked.
                mConfrmToggleButton.setClickable(false);
            }else if(cmdAction.equalsIgnoreCase("N")){
                      cmdConfirm =0;
            }else {
                if(cnfmOnline.equalsIgnoreCase("Y")){
                    cmdConfirm =1;
                    
                mFoundCustomData=true;
                }else{
                    cmdConfirm =0;
                }
                
            }
            // cmdConfirm is used only in this log line. The toggle state below follows index 13
            // alone.
            Log.e("TAG", " :: "+cmdConfirm);
            //the toggle follows the stored confirm flag
            mCMDConfirm=cnfmOnline;
            if(cnfmOnline.equalsIgnoreCase("Y")){
                mConfrmToggleButton.setChecked(true);
                mFoundCustomData=true;
                isask=true;
            }else {
                mConfrmToggleButton.setChecked(false);
                isask=false;
            }
            
            // Cleared before reading index 6, so a lock removed from the data is picked up on
            // redraw.
            isCustomResponseLocked=false;
            String cmdCustomResponsLockedOnline = cmdArray.getString(6);
             if(cmdCustomResponsLockedOnline.equalsIgnoreCase("y"))
                 isCustomResponseLocked=true;
            
            
            mDiscriptionTextView.setText(cmddiscription);
            mCustomResponseTextView.setText(cmdCustomResponse);
            
            
            
            mCmdRecognition=cmdRecognition;
            //phrases are separated by ';'
            if(cmdRecognition.contains(";")){
                String[] cmdrecogArry= cmdRecognition.split(";");
                for(int i=0;i<cmdrecogArry.length;i++){
                    
                    if(i==0)
                        
                        cmdRecognition=UtilsVoicePod.getRecognotionPhrase(cmdrecogArry[i]);
                    else
                        cmdRecognition=cmdRecognition+";"+UtilsVoicePod.getRecognotionPhrase(cmdrecogArry[i]);
                }
            }else
                cmdRecognition=UtilsVoicePod.getRecognotionPhrase(cmdRecognition);
            mRcognitionTextView.setText(cmdRecognition);
            
            if(mFoundCustomData)
                mResetButton.setBackgroundResource(R.drawable.tool_undo_on_btn);
            else
                mResetButton.setBackgroundResource(R.drawable.tool_undo_btn);
            
            // Favourite status also counts as custom data, so reset is offered; reset removes the
            // command from favourites.
            boolean isFav=isFavorites(mCMDKey);
            if(isFav){
                isFavorites=true;
                mFoundCustomData=true;
                mFavButton.setBackgroundResource(R.drawable.tool_favorite_on_btn);
            }else{
                isFavorites=false;
                mFavButton.setBackgroundResource(R.drawable.tool_favorite_btn);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
	@Override
	public void onClick(View v) {
		
		if(v==mButtonBack)
        {
        	
        	// Back only pops this fragment; edits were already saved as they were made.
        	mActivity.popFragments();

        }
		else if(v==mButtonSend)
		{
			
			// Cleared first so a previous command's custom response can't leak into this send's
			// result message.
			StrCustomData="";
			isCustomData=false;
			String key=mRoomKey;
            String cmdString = mCMDKey;
		try {
			// History is saved before any checks, so it is recorded even if the later steps throw.
			UtilsVoicePod.saveHistory(key,cmdString,mActivity);
			
			/**
			 * Command array indexes:
			 * 0) name
			 * 1) special action
			 * 2) description
			 * 3) recognition phrases
			 * 6) custom response locked
			 * 8) input data
			 * 9) custom recognition phrases
			 * 10) custom name
			 * 11) custom description
			 * 12) custom response
			 * 13) confirm
			 * 14) data changed
			 */
				JSONArray jsonArraobj = mRoomJsonArry
						.getJSONObject(3).getJSONArray(cmdString);
                
               
              String cmdCustomResponse = jsonArraobj.getString(12);
                
              //a custom response replaces the response from the device
               if(cmdCustomResponse.length()>0){
                isCustomData=true;
                StrCustomData=cmdCustomResponse;
                mFoundCustomData=true;
               }
				

				mDialogHeading =jsonArraobj.getString(10);
				if (mDialogHeading.equalsIgnoreCase(""))
					mDialogHeading =jsonArraobj.getString(0);
				
				String cmdSpecialAction = jsonArraobj.getString(1);
			
				// Multi-part actions never send directly. "Y" asks for confirmation. Other actions
				// open InputDataActivity with the input spec from index 8, and its result comes
				// back through onActivityResult under REQ_CODE.
				if(MultipartCMDAction.isMultiPartCmdAction(cmdSpecialAction)){
					
					  if(cmdSpecialAction.equalsIgnoreCase("Y"))
			            {
			                String cmdName=  mNameTextView.getText().toString();
			                showYesNoDialog(cmdName+getString(R.string.r_u_sure),cmdString,key); 
			            }  
					  else if(MultipartCMDAction.requiresNumericForAction(cmdSpecialAction))
					  {
							Intent intent = new Intent(mActivity, InputDataActivity.class);
			                intent.putExtra("heading", "Data Requared");
			            	intent.putExtra("input", jsonArraobj.getString(8));
			                intent.putExtra("cmd",cmdString);
			            	intent.putExtra("key",key);
			            	intent.putExtra("action",cmdSpecialAction);
			            	intent.putExtra("numeric",true);
			            	
			                mActivity.startActivityForResult(intent, InputDataActivity.REQ_CODE);
					  }
					  else
					  {
						  	Intent intent = new Intent(mActivity, InputDataActivity.class);
			                intent.putExtra("heading", "Data Requared");
			            	intent.putExtra("input", jsonArraobj.getString(8));
			                intent.putExtra("cmd",cmdString);
			            	intent.putExtra("key",key);
			            	intent.putExtra("action",cmdSpecialAction);
			            	intent.putExtra("numeric",false);
			                mActivity.startActivityForResult(intent, InputDataActivity.REQ_CODE);
					  }
					
				}
				else
				{

					// Plain commands consult only the stored confirm flag at index 13.
					String confirm = jsonArraobj.getString(13);
					if (confirm.equalsIgnoreCase("Y")) {
						String cmdName=  mNameTextView.getText().toString();
						showYesNoDialog(cmdName+getString(R.string.r_u_sure),cmdString,key);
					} else {
						// Example: command "K1" in room "R2" sends "~CMD;K1;R2\r\n"; the confirmed
						// form from showYesNoDialog is "~CMD;K1;Y;R2\r\n".
						String command = "~CMD;" + cmdString + ";" + key
								+ "\r\n";
						sendCMDToNetwork(command);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}else if(v==mNameRelativeLayout)
		{
			 // Name, description and custom response edits all go through EditCMDActivity;
			 // onActivityResult writes the result by request code.
			 Intent intent = new Intent(mActivity, EditCMDActivity.class);
	            intent.putExtra("heading", "Name");
	            intent.putExtra("cmdname", mNameTextView.getText());
	            intent.putExtra("back_buuton", mHeading);
	            mActivity.startActivityForResult(intent, EditCMDActivity.REQ_CODE_NAME);
			
		}else if(v==mDiscriptionRelativeLayout)
		{
			 Intent intent = new Intent(mActivity, EditCMDActivity.class);
	            intent.putExtra("heading", "Description");
	            intent.putExtra("cmdname", mDiscriptionTextView.getText());
	            intent.putExtra("back_buuton", mHeading);
	            mActivity.startActivityForResult(intent, EditCMDActivity.REQ_CODE_DISC);
			
		}else if(v==mCustomResponseRelativeLayout)
		{
		    
		    if(isCustomResponseLocked){
                UtilsVoicePod.showMessageDialog(mActivity, getString(R.string.custom_response_locked), false);
            }else{
                 Intent intent = new Intent(mActivity, EditCMDActivity.class);
                intent.putExtra("heading", "Custom Response");
                intent.putExtra("cmdname", mCustomResponseTextView.getText());
                intent.putExtra("back_buuton", mHeading);
                mActivity.startActivityForResult(intent, EditCMDActivity.REQ_CODE_CUST);
		      }
		}else if(v==mRcognitionRelativeLayout)
		{
			// Hands over data through static fields and the shared room array reference, so these
			// assignments must happen before the push.
			FavRecognitionPhrasesFragment fragmentObj=new 	FavRecognitionPhrasesFragment();
			FavRecognitionPhrasesFragment.mCMDString= mCmdRecognition;
			FavRecognitionPhrasesFragment.mBackButtonText= mHeading;
			FavRecognitionPhrasesFragment.mCMDSelectionKey= mCMDKey;
			FavRecognitionPhrasesFragment.mRoomJsonArry= mRoomJsonArry;
			FavRecognitionPhrasesFragment.mSplitString =";";
			mActivity.pushFragments("Favorites", fragmentObj, true,
					 true);
			
		}else if(v==mFavButton)
		{
		    // Switches on the current isFavorites flag, which the last showVisibleData computed
		    // from element 4.
		    boolean isRemove=false;
		    if(isFavorites){
                isFavorites=false;
                
                mFavButton.setBackgroundResource(R.drawable.tool_favorite_btn);
                
                 try {
                JSONArray favJsonArray = mRoomJsonArry.getJSONArray(4);
                 JSONArray updatedFavArray=new JSONArray();
                // Rebuilds the list without every entry whose key matches case-insensitively, then
                // replaces element 4 with the new array.
                for(int i=0;i<favJsonArray.length();i++){
                    String keyString = favJsonArray.getJSONArray(i).getString(0);
                    if(keyString.equalsIgnoreCase(mCMDKey)){
                    }else{
                                                 updatedFavArray.put(favJsonArray.getJSONArray(i));
                    }
                    
                } 
                mRoomJsonArry.put(4, updatedFavArray);
                    isRemove=true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                isFavorites=true;
                mFavButton.setBackgroundResource(R.drawable.tool_favorite_on_btn);
                 try {
                // Adding appends a new one-element array [mCMDKey] to the end of the existing
                // list.
                JSONArray favJsonArray = mRoomJsonArry.getJSONArray(4);
                    JSONArray innerJSONArray=new JSONArray();
                    innerJSONArray.put(mCMDKey);
                    favJsonArray.put(innerJSONArray);
                    mRoomJsonArry.put(4, favJsonArray);
                    isRemove=false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
            }
            
             // Persisted whether adding or removing; if the JSON step threw, the array is saved
             // unchanged but the button image has already flipped.
             SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mActivity);
              SharedPreferences.Editor editor = pref.edit();
              editor.putBoolean("SpeechSyncCmdChange", true);
              editor.commit();
              
             UtilsVoicePod.saveVoicePodDataChange(mRoomJsonArry, mActivity);
             if(isRemove)
                 UtilsVoicePod.showFavMessageDialog(mActivity, getString(R.string.set_unfav)+mHeading, false);
             else
                 UtilsVoicePod.showFavMessageDialog(mActivity, getString(R.string.set_fav)+mHeading, false);
		}else if(v==mSyncButton)
		{
		    // The progress dialog and mHandler both go to the refresh call; messages sent to
		    // mHandler update the dialog text.
		    mProgressDialog = UtilsVoicePod.showProgressDiaLog(getActivity(), getActivity().getString(R.string.loading_msg));
            mProgressDialog.show();
            SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(mActivity);
			String clientID = pref.getString("uder_id_pref_key", "");
            new WebInteractor().refreshRoomDataFromServer(clientID, mActivity, mHandler,mProgressDialog);
        }
		else if(v==mResetButton)
		{
		    // Reset is offered only when the last redraw found custom data or favourite status;
		    // otherwise a no-reset-needed message is shown.
		    if(mFoundCustomData){
                String msg=getString(R.string.reset_done)+"\n\n"+getString(R.string.ok_to_proceed);
                showResetDialog(msg);
            }else{
                UtilsVoicePod.showMessageDialog(mActivity, "", getString(R.string.reset_not_required));
            }
		    
            
		}

	}
	 /*
     * Returns true when the key is in the favorites list, else false.
     * * * */
    boolean isFavorites(String cmdKey){

        // Any exception, such as a missing element 4 or a malformed entry, gives false, the same
        // as not found.
        try {
            JSONArray favJson = mRoomJsonArry.getJSONArray(4);
            
            // Matches case-insensitively, the same rule used when removing favourites.
            for(int i=0;i<favJson.length();i++){
                String keyString = favJson.getJSONArray(i).getString(0);
                if(keyString.equalsIgnoreCase(cmdKey)){
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
        }
        return false;
    
    }
    /**
     * Created with the fragment, so it posts to that thread's looper. The runnables below use it
     * to return to the UI thread; sent messages only copy VoicePodConstants.My_Message into the
     * current progress dialog.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mProgressDialog.setMessage(VoicePodConstants.My_Message);
        }
    };
	/**
	 * A single field that each operation replaces with a new dialog; the dismiss calls act on
	 * whichever dialog was assigned last.
	 */
	private    ProgressDialog mProgressDialog;
    void sendCMDToNetwork(String cmd) {

    	mProgressDialog = UtilsVoicePod.showProgressDiaLog(mActivity,
    			getString(R.string.requesting_msg));
    	mProgressDialog.show();
    	// A new socket thread is made only when none exists or the shared one reports it isn't
    	// connected; otherwise the existing connection is reused.
    	if((BaseActivity.mSocketThread == null)||(!BaseActivity.mSocketThread.isSocketConnected()))
    	{	
    		initSiteSocket();
    	}
    	sendCmdTonetWork(cmd);	

    }
	
    /*
     * Initializes the server socket thread with the ip and port selected by the user.
     * * * */
	private void initSiteSocket() {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(mActivity);

			// Host and port come from preferences, with defaults. The port string goes through
			// Integer.parseInt, so a non-numeric stored value throws NumberFormatException here.
			// The result replaces the static socket thread shared through BaseActivity.
			BaseActivity.mSocketThread = new ServerSocketThread(mActivity,pref.getString("site_name_ip","demo-site.example"),Integer.parseInt(pref.getString("site_name_port","8800")));		
		
	}
	/**
	 * Send command to network 
	 **/
	void sendCmdTonetWork(final String cmd)
	{
		// Runs off the UI thread, counting connection checks in x and giving up at 150000000, then
		// posts the outcome back through mHandler.
		new Thread(new Runnable() {
			long x = 0;

			public void run() {

				// busy-wait for the socket to connect, up to a fixed number of checks
				while (!BaseActivity.mSocketThread.isSocketConnected()) {
					if (x >= 150000000) {
						break;
					}
					x++;
				}
				// x is incremented once more after the loop, and the posted code tests the same
				// limit, so a connection found only at the final count is reported as a failure.
				x++;
				mHandler.post(new Runnable() {

					public void run() {
						if (x >= 150000000) {
							if (mProgressDialog != null
									&& mProgressDialog.isShowing())
								mProgressDialog.dismiss();
							UtilsVoicePod.showMessageDialog(mActivity,
									getActivity()
											.getString(R.string.response_failed_message),
									false);
						} else {

							// A successful write starts response polling. A failed write dismisses
							// the dialog and reports failure using mDialogHeading.
							if (BaseActivity.mSocketThread.SendDataToNetwork(cmd)) {
								checkResponse();
							} else {
								dismisDialog();
								UtilsVoicePod.showMessageDialog(mActivity,
										mDialogHeading + getString(R.string.command_fail), false);
							}
						}
					}

				});
			}
		}).start();	

      		}

	/**
	 * Waits for the response from the socket thread.
	 * **/
	void checkResponse()
	{
		// Polls getResponseData on a background thread until it returns bytes or the count i
		// passes 170000000, then returns to the UI thread.
		new Thread(new Runnable(){
		byte[]bs = null;
		long i=0;
	
		public void run() {
		bs = BaseActivity.mSocketThread.getResponseData();
	
		while (bs == null)
		{
		bs = BaseActivity.mSocketThread.getResponseData();
		i++;
		if(bs!= null || i > 170000000)
			break;
		}
		mHandler.post(new Runnable(){

		public void run() {
		// The data is read again here instead of reusing the polled value. A null on this read
		// with i below the limit takes the generic failure branch, which uses mHeading rather than
		// mDialogHeading.
		bs = BaseActivity.mSocketThread.getResponseData();
		if(bs != null)
		{	
		receiveStremResponse(bs);
		}
		else if(i >= 170000000)
		{
			if(mProgressDialog!=null && mProgressDialog.isShowing())
				mProgressDialog.dismiss();
			UtilsVoicePod.showMessageDialog(mActivity, getString(R.string.connection_fail_timeout), false);
		}
		else
		{	
			if(mProgressDialog!=null && mProgressDialog.isShowing())
				mProgressDialog.dismiss();
			UtilsVoicePod.showMessageDialog(mActivity, mHeading + getString(R.string.command_fail), false);
		}
	
		}
	
		});
	
		}
	
		}).start();
	}
	/**
	 * Handles the received bytes, which hold the server's JSON response.
	 *  * */
	void receiveStremResponse(byte[] bs) {
	    
        // Falls back to the screen heading when no name was captured, so result messages never
        // start empty.
        if(mDialogHeading.length()==0){
         mDialogHeading= mHeading;
        }

        if(mProgressDialog!=null && mProgressDialog.isShowing()){
            mProgressDialog.dismiss();
        }
		try {
	         // The decoded text is discarded; only the exception path matters, showing the failure
	         // message and returning before parsing.
	         new String(bs,"UTF-8");
	     }catch(Exception ae){
	         ae.printStackTrace();
	         UtilsVoicePod.showMessageDialog(mActivity, mDialogHeading+ getString(R.string.command_fail), false);
	         return;
	    }   
		
		
		try {
			
			String response=	new String(bs,"UTF-8");
			// Expected shape: [type, status, [message parts]]. Example: ["CMD",0,[]] shows heading
			// plus command_check (or the custom response); ["CMD",0,["On"," now"]] shows "On now"
			// unless a custom response is set.
			JSONArray jsonArry = new JSONArray(response);
			if(jsonArry !=null){
			   String  message="";
				for(int i=0;i<jsonArry.getJSONArray(2).length();i++){
				    message=message+jsonArry.getJSONArray(2).getString(i);
				}
			  // A non-empty message is shown whatever the status. With an empty message and a type
			  // other than "CMD", nothing is shown.
			  if(message!=null && !message.equalsIgnoreCase("")){
	                if(isCustomData){
	                    UtilsVoicePod.showMessageDialog(mActivity, StrCustomData,false);
	                }else{
	                   UtilsVoicePod.showMessageDialog(mActivity, message, false);
	                }
		        }else if(jsonArry.getString(0).equals("CMD")){
				    
					// Status 0 is success; any other integer reports failure.
					if (jsonArry.getInt(1) == 0)
					{
					    if(isCustomData){
	                          UtilsVoicePod.showMessageDialog(mActivity, StrCustomData,false);
	                       }else{
					            UtilsVoicePod.showMessageDialog(mActivity, mDialogHeading
								+ getString(R.string.command_check), false);
	                       }
					}
					else
						UtilsVoicePod.showMessageDialog(mActivity, mDialogHeading
								+ getString(R.string.command_fail), false);
				}
			}
		} catch (Exception e) {
			// Parse errors, a missing element 2, or a non-integer status all end here with the
			// failure message.
			e.printStackTrace();
			UtilsVoicePod.showMessageDialog(mActivity, mDialogHeading + getString(R.string.command_fail), false);
		}
		
	}
	
	public void showResetDialog(String msg) {
	    
		// Not cancelable, so the dialog closes only through Yes, which resets, or No, which
		// changes nothing.
		AlertDialog resetAlertDialog = new AlertDialog.Builder(mActivity)
				.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton(getString(android.R.string.yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								setBackDefaultData();
							}
						})
				.setNegativeButton(getString(R.string.no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create();
		resetAlertDialog.show();
	}
	
	private void setBackDefaultData() {
		// The dialog stays up until the UI-thread runnable below calls dismisDialog.
		mProgressDialog = UtilsVoicePod.showProgressDiaLog(mActivity, getString(R.string.loading_msg));
		mProgressDialog.show();
		new Thread(new Runnable() {
		    
            public void run() {
                
                try {
                    // Clears the custom recognition, name, description and response (indexes 9 to
                    // 12), sets confirm to "N" and marks the command changed. Index 1 and the
                    // default fields are left alone.
                    mRoomJsonArry.getJSONObject(3).getJSONArray(mCMDKey).put(9, "");  
                    mRoomJsonArry.getJSONObject(3).getJSONArray(mCMDKey).put(10, "");  
                    mRoomJsonArry.getJSONObject(3).getJSONArray(mCMDKey).put(11, "");  
                    mRoomJsonArry.getJSONObject(3).getJSONArray(mCMDKey).put(12, "");  
                    mRoomJsonArry.getJSONObject(3).getJSONArray(mCMDKey).put(13, "N");
                    mRoomJsonArry.getJSONObject(3).getJSONArray(mCMDKey).put(14, "Y");
                    
                    // Also removes the command from favourites, because favourite status counts as
                    // custom data for the reset button.
                    if(isFavorites(mCMDKey)){
                        JSONArray favJsonArray = mRoomJsonArry.getJSONArray(4);
                        
                         JSONArray updatedFavArray=new JSONArray();
                        for(int i=0;i<favJsonArray.length();i++){
                            if(favJsonArray.getJSONArray(i).getString(0).equalsIgnoreCase(mCMDKey)){
                            }else{
                                 updatedFavArray.put(favJsonArray.getJSONArray(i));
                            }
                            
                        } 
                        mRoomJsonArry.put(4, updatedFavArray);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                
                
                // Saved from the background thread before redrawing; view updates happen only in
                // the posted runnable.
                SharedPreferences pref = PreferenceManager
                        .getDefaultSharedPreferences(mActivity);
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("SpeechSyncCmdChange", true);
                editor.commit();
                
                 UtilsVoicePod.saveVoicePodDataChange(mRoomJsonArry,
                        mActivity);
                
                mHandler.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        
                        // Must be cleared before showVisibleData, which can set the flag but never
                        // clear it; the redraw then recomputes it from the cleared data.
                        mFoundCustomData=false;
                         showVisibleData();
                         dismisDialog();
                        
                    }
                });
            }
        }).start();
	}
	
	
	void dismisDialog(){
	     if(mProgressDialog!=null && mProgressDialog.isShowing())
	                mProgressDialog.dismiss();
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == InputDataActivity.REQ_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				// The returned extra goes to sendCMDToNetwork unchanged, so it must already be a
				// complete command line with its terminator.
				String cmd = data.getExtras().getString("cmdname");
				sendCMDToNetwork(cmd);
			}
		}else if (requestCode == EditCMDActivity.REQ_CODE_NAME) {
			if (resultCode == Activity.RESULT_OK) {
				String name = data.getStringExtra("cmdname");
				try {
                    // Each edit result writes one field (10 name, 11 description, 12 custom
                    // response), then marks index 14 and saves with the same sequence.
                    mRoomJsonArry.getJSONObject(3).getJSONArray(mCMDKey).put(10, name);  
                    mRoomJsonArry.getJSONObject(3).getJSONArray(mCMDKey).put(14, "Y");  
                } catch (JSONException e) {
                    e.printStackTrace();
                }
				
				SharedPreferences pref = PreferenceManager
						.getDefaultSharedPreferences(mActivity);
				SharedPreferences.Editor editor = pref.edit();
				editor.putBoolean("SpeechSyncCmdChange", true);
				editor.commit();
				
				 UtilsVoicePod.saveVoicePodDataChange(mRoomJsonArry,
						mActivity);
	            
			    
			}
		}else if (requestCode == EditCMDActivity.REQ_CODE_DISC) {
			if (resultCode == Activity.RESULT_OK) {
				String name = data.getStringExtra("cmdname");
				
				try {
                    mRoomJsonArry.getJSONObject(3).getJSONArray(mCMDKey).put(11, name);  
                    mRoomJsonArry.getJSONObject(3).getJSONArray(mCMDKey).put(14, "Y");  
                } catch (JSONException e) {
                    e.printStackTrace();
                }
				
				SharedPreferences pref = PreferenceManager
						.getDefaultSharedPreferences(mActivity);
				SharedPreferences.Editor editor = pref.edit();
				editor.putBoolean("SpeechSyncCmdChange", true);
				editor.commit();
				
				 UtilsVoicePod.saveVoicePodDataChange(mRoomJsonArry,
						mActivity);
	            
			}
		}else if (requestCode == EditCMDActivity.REQ_CODE_CUST) {
			if (resultCode == Activity.RESULT_OK) {
				String name = data.getStringExtra("cmdname");

                try {
                    mRoomJsonArry.getJSONObject(3).getJSONArray(mCMDKey).put(12, name);  
                    mRoomJsonArry.getJSONObject(3).getJSONArray(mCMDKey).put(14, "Y");  
                } catch (JSONException e) {
                    e.printStackTrace();
                }
				
				SharedPreferences pref = PreferenceManager
						.getDefaultSharedPreferences(mActivity);
				SharedPreferences.Editor editor = pref.edit();
				editor.putBoolean("SpeechSyncCmdChange", true);
				editor.commit();
				
				 UtilsVoicePod.saveVoicePodDataChange(mRoomJsonArry,
						mActivity);
	            
			}
		}
		// Runs for every request code and result, including cancelled ones, so the screen always
		// reflects the stored array.
		showVisibleData();
	}
	
	/**
     * Asks for confirmation before sending the command.
     *** * */
    private void showYesNoDialog( String msg,final String cmdString,final String key )
    {
    

        // Used both for forced-confirm special actions and for commands with the confirm flag set.
        // Yes sends the confirmed form with ";Y;" between command and room key.
        AlertDialog confirmSendDialog = new AlertDialog.Builder(mActivity)
    

        .setMessage(msg)
        .setCancelable(false)
        .setPositiveButton(getString(R.string.yes),
        new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog,
        int whichButton) {
            dialog.dismiss();
            // Example: cmdString "K1", key "R2" gives "~CMD;K1;Y;R2\r\n".
            String command = "~CMD;" + cmdString + ";Y;" + key
            + "\r\n";
    sendCMDToNetwork(command);
        }
        })
        .setNegativeButton(getString(R.string.no),
        new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
    }).create();
        confirmSendDialog.show();
     }
    
    
    
    
}
