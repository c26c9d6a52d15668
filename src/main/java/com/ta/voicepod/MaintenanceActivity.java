/*
 * Lists the menu commands named in the "maintenance_key" extra whose maintenance status is "N",
 * lets the user tick rows, and on Done marks the ticked commands hidden in the shared room menu
 * JSON and saves it. onCreate splits the keys from a pipe-separated string. Each onResume rebuilds
 * the rows by looking the keys up in BaseFragment.mRoomJsonMenuArray. Row click handlers collect
 * ticked keys in mSelectedSiteNameList, which addJsonHiddenSelectionValues then reads. Both passes
 * choose array indexes by whether a key starts with "M_".
 */
package com.ta.voicepod;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ta.voicepod.utils.UtilsVoicePod;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class MaintenanceActivity extends Activity implements View.OnClickListener {

	SharedPreferences    myPrefs;
	

	LinearLayout       mCustomListParentLayout;
	TextView            mSiteNameTextView;
	TextView            mArrowTextView;
	RelativeLayout      mSiteRelativeLayout;
	Button              mCancelButton,mDoneButton;
	Bundle              mBundleObject;
	/**
	 * Command keys from the extra split on "|", so "M_A|B" gives {"M_A","B"}. A row's tag is its
	 * index in this array.
	 */
	String[]            mMenueCMDArray;
	/**
	 * Keys the user has ticked. The toggle checks contains before adding, so each key appears at
	 * most once. The list lives only as long as this activity instance.
	 */
	List<String>       mSelectedSiteNameList;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maintainance_activity_layout);
		
		myPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		mBundleObject     = getIntent().getExtras();
		
		if (mBundleObject!=null) {
			mMenueCMDArray    = mBundleObject.getString("maintenance_key").split("\\|");
		}
		
		mSelectedSiteNameList = new ArrayList<String>();
		
		initUIViews();
		
	}
	
	@Override
	protected void onResume() {
		// Rebuilding here rather than in onCreate re-reads the menu JSON on every return, so a row
		// whose status changed since the last build is dropped or shown accordingly.
		showSiteCustomListview();
		super.onResume();
	}

	/**
	 * Find the view component from xml file by Id and initialise the variables
	 */
	private void initUIViews() {
		
		mCustomListParentLayout =(LinearLayout) findViewById(R.id.maintenance_list_linearlayout);
		
		mCancelButton = (Button) findViewById(R.id.header_buttonLeft);
		mDoneButton   = (Button) findViewById(R.id.header_buttonRight);
		
		TextView headerTextview   = (TextView) findViewById(R.id.header_textViewHeading);
		headerTextview.setText(getString(R.string.label_header));
		
		// Set cancel button properties
		mCancelButton.setText("Cancel");
		mCancelButton.setTextColor(Color.WHITE);
		mCancelButton.setPadding(7, 3, 7, 3);
		mCancelButton.setBackgroundResource(R.drawable.cancel_btn_selector);
		
		// Set done button properties
		mDoneButton.setText("Done");
		mDoneButton.setTextColor(Color.WHITE);
		mDoneButton.setBackgroundResource(R.drawable.gen_orange_med_btn);
		mDoneButton.setPadding(7, 3, 7, 3);
 		
		mDoneButton.setVisibility(View.VISIBLE);
		mCancelButton.setVisibility(View.VISIBLE);

		mCancelButton.setOnClickListener(this);
		mDoneButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		if(v==mCancelButton){
			finish();
		}else if(v==mDoneButton){
			// The selection is written to the JSON before the list is rebuilt and the activity
			// finishes.
			addJsonHiddenSelectionValues();
			showSiteCustomListview();
			finish();
		}
	}
	
	/**
	 * Show a custom list of the menu commands whose maintenance status is "N"
	 */
	private void showSiteCustomListview(){
		try{
			
			// Clearing first keeps repeated calls from onResume and Done from stacking duplicate
			// rows.
			mCustomListParentLayout.removeAllViews();
			// Get the Instance of LayouInflater
			LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			String menuName = "";
			for(int i=0; i<mMenueCMDArray.length;i++){
				

				// getJSONArray throws JSONException when the key is absent, which jumps to the
				// catch and leaves only the rows added so far.
				JSONArray jsonArraobj = BaseFragment.mRoomJsonMenuArray.getJSONObject(3).getJSONArray(mMenueCMDArray[i]);

				String maintainStatusString = "";
				
				if (jsonArraobj!=null) {
					// "M_" keys keep their status at index 0 of their array and take their display
					// name from the object at index 2 of the menu array. Other keys keep status at
					// index 4 and their name at index 0 of their own array.
					if(mMenueCMDArray[i].startsWith("M_")){
						
						maintainStatusString = BaseFragment.mRoomJsonMenuArray.getJSONObject(3).getJSONArray(mMenueCMDArray[i]).getString(0);
						menuName   = BaseFragment.mRoomJsonMenuArray.getJSONObject(2).getJSONArray(mMenueCMDArray[i]).getString(0);
					}else {
						
						maintainStatusString = BaseFragment.mRoomJsonMenuArray.getJSONObject(3).getJSONArray(mMenueCMDArray[i]).getString(4);
						menuName   = BaseFragment.mRoomJsonMenuArray.getJSONObject(3).getJSONArray(mMenueCMDArray[i]).getString(0);
					}
				}
				
				
				// Only entries whose status is "N", in any case, get a row, so a key already set
				// to "Y" by Done is not listed again.
				if (maintainStatusString.equalsIgnoreCase("N")) {
					View vw = inflater.inflate(R.layout.site_list_row_layout, null);
					mSiteNameTextView =(TextView) vw.findViewById(R.id.site_row_site_textvw);
					mArrowTextView    =(TextView) vw.findViewById(R.id.site_row_TextView);
					mSiteRelativeLayout = (RelativeLayout) vw.findViewById(R.id.site_row_relatvLyrt);
					// The row layout's tag holds this TextView, and this TextView's tag holds i.
					// The click handler follows both tags to recover the key's index.
					mArrowTextView.setTag(i);
					mArrowTextView.setVisibility(View.VISIBLE);
					// A row rebuilt on resume shows the selection it still has.
					if (mSelectedSiteNameList.contains(mMenueCMDArray[i])) {
						mArrowTextView.setBackgroundResource(R.drawable.btn_check_on);
					}
					mSiteRelativeLayout.setTag(mArrowTextView);
					mSiteNameTextView.setText(menuName);
					mCustomListParentLayout.addView(vw);
					
					mSiteRelativeLayout.setOnClickListener(new View.OnClickListener() {

						 public void onClick(View vw) {
							
							 TextView arrowTextView = (TextView)vw.getTag();
							 int position = (Integer)arrowTextView.getTag();
							 // Ticking toggles: a key already in the list is removed and its
							 // checkbox turned off, otherwise it is added and turned on.
							 if (mSelectedSiteNameList!=null && mSelectedSiteNameList.contains(mMenueCMDArray[position])) {
								
								 mSelectedSiteNameList.remove(mMenueCMDArray[position]);
								 arrowTextView.setBackgroundResource(R.drawable.btn_check_off);
							}else {
								
								mSelectedSiteNameList.add(mMenueCMDArray[position]);
								arrowTextView.setBackgroundResource(R.drawable.btn_check_on);
							}
							 
							// Store the selected position in Preferences
					        SharedPreferences.Editor prefsEditor = myPrefs.edit();
					        // Only the last clicked index is stored, whether that click ticked or
					        // unticked the row.
					        prefsEditor.putInt("site_name",position);
					     // finally commit all changes you made
					      prefsEditor.commit();
							
						}
					});					
				}
			}
		}catch (Exception e) {
		e.printStackTrace();
		}
	}
	
	/**
	 * Mark the selected menu commands as hidden
	 */
	private void addJsonHiddenSelectionValues(){
		
		// An exception from any lookup stops the loop and skips the save below, so in-memory edits
		// made for earlier keys are not saved.
		try {

			for( int i = 0; i < mSelectedSiteNameList.size(); i++){

				// JSONArray.put(index, value) pads a shorter array with nulls. An array of length
				// 10 written at index 14 gets nulls at 10 to 13 and ends with length 15.
				JSONArray jsonArraobj = BaseFragment.mRoomJsonMenuArray.getJSONObject(3).getJSONArray(mSelectedSiteNameList.get(i));
				
				// The status indexes written here (0 for "M_" keys, 4 for others) are the ones
				// showSiteCustomListview reads, so a saved key stops being listed as "N".
				if(mSelectedSiteNameList.get(i).startsWith("M_")){

					jsonArraobj.put(0, "Y");
					jsonArraobj.put(2, "N");
				}else {
					
					jsonArraobj.put(4, "Y");
					jsonArraobj.put(14, "N");
				}
			}
			
			// Save the current changes
			UtilsVoicePod.saveVoicePodDataChange(BaseFragment.mRoomJsonMenuArray, this);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
