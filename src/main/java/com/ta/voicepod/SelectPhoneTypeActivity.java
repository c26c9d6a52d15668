/*
 * Offers Home, Mobile and Work rows, checks the one whose label matches the saved
 * "client_phone_type" preference, and lets a tap move that single check. createPhoneTypeMap links
 * each label to a one-letter code and must run before onCreate looks up the code for the saved
 * label. When a click from the header's left button reaches onClick, the checked label is saved
 * and returned as "PHONE", with its code as "result" and RESULT_OK, and the screen closes.
 */
package com.ta.voicepod;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ta.voicepod.ui.HeaderUi;

import java.util.HashMap;
import java.util.Map;

public class SelectPhoneTypeActivity extends Activity implements View.OnClickListener {

	private TextView[] mTextViewPh;
	/**
	 * Codes by row index: 0 Home, 1 Mobile, 2 Work. createPhoneTypeMap and the row setup rely on
	 * this order.
	 */
	private String[] mPhonetype = { "H", "M", "W" };
	/**
	 * Row with the check mark, or null when none; its mark is cleared before a tapped row takes
	 * it.
	 */
	private TextView mTvlastSelected;
	/**
	 * The code sent back as "result", and the checked label that is saved and sent as "PHONE"; the
	 * label starts as the saved value.
	 */
	private String mStringSelectedPhoneTypeCode,mPhoneSelected="";
	Map<String, String> mPhoneTypeHashKey = new HashMap<String, String>();
	SharedPreferences myPrefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_phonetype);

		myPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		mPhoneSelected = myPrefs.getString("client_phone_type", "");
		
		HeaderUi.getHeaderUI().setActivityHeader(SelectPhoneTypeActivity.this, this);
		Button mHeaderButtonLeft = (Button) findViewById(R.id.header_buttonLeft);
		mHeaderButtonLeft.setTextColor(Color.WHITE);
		mHeaderButtonLeft.setText(getResources().getString(R.string.register_acc));
		mHeaderButtonLeft.setPadding(30, 5, 10, 5);

		// Needed before the lookup at the end of onCreate, which would otherwise always give null.
		createPhoneTypeMap();
		
		View mView1 = findViewById(R.id.layoutViewphonetype1);
		View mView2 = findViewById(R.id.layoutViewphonetype2);
		View mView3 = findViewById(R.id.layoutViewphonetype3);
		
		mTextViewPh = new TextView[] {
				(TextView) mView1.findViewById(R.id.list_row_textViewCountry),
				(TextView) mView2.findViewById(R.id.list_row_textViewCountry),
				(TextView) mView3.findViewById(R.id.list_row_textViewCountry),};

		mTextViewPh[0].setText(getString(R.string.Home));
		mTextViewPh[0].setOnClickListener(this);
		mTextViewPh[1].setText(getString(R.string.Mobile));
		mTextViewPh[1].setOnClickListener(this);
		mTextViewPh[2].setText(getString(R.string.Work));
		mTextViewPh[2].setOnClickListener(this);
		
		
		// Compared without regard to case. Only the first matching label in Home, Mobile, Work
		// order gets the check.
		if(mPhoneSelected.equalsIgnoreCase(getString(R.string.Home))){
			mTextViewPh[0].setCompoundDrawablesWithIntrinsicBounds(null,null, getResources().getDrawable(R.drawable.btn_check_on), null);
			mTvlastSelected = mTextViewPh[0];
		}
		else if(mPhoneSelected.equalsIgnoreCase(getString(R.string.Mobile))){
			mTextViewPh[1].setCompoundDrawablesWithIntrinsicBounds(null,null, getResources().getDrawable(R.drawable.btn_check_on), null);
			mTvlastSelected = mTextViewPh[1];
		}
		else if(mPhoneSelected.equalsIgnoreCase(getString(R.string.Work))){
			mTextViewPh[2].setCompoundDrawablesWithIntrinsicBounds(null,null, getResources().getDrawable(R.drawable.btn_check_on), null);
			mTvlastSelected = mTextViewPh[2];
		}
		// This lookup is case-sensitive, unlike the checks above. A saved label that differs only
		// in case checks its row but leaves the code null, and an empty saved value also gives
		// null.
		mStringSelectedPhoneTypeCode = mPhoneTypeHashKey.get(mPhoneSelected);
	
	}

	@Override
	public void onClick(View v) {
		// Tested before the TextView branch, since a Button is a TextView.
		if(v.getId()==R.id.header_buttonLeft){
			SharedPreferences.Editor prefsEditor = myPrefs.edit();
			// Saves the label, e.g. the Mobile text, while "result" carries its code "M", those of
			// the preselected row if no row was tapped.
			prefsEditor.putString("client_phone_type", mPhoneSelected);
			prefsEditor.commit();
			Intent intent = new Intent();
			intent.putExtra("result", mStringSelectedPhoneTypeCode);
			intent.putExtra("PHONE", mPhoneSelected);
			setResult(RESULT_OK, intent);
			finish();
		}
		else if(v instanceof TextView){
			if (mTvlastSelected != null) {
				mTvlastSelected.setCompoundDrawablesWithIntrinsicBounds(null,null, getResources().getDrawable(R.drawable.btn_check_off), null);
			}
			mTvlastSelected = (TextView) v;
			// Change selected row icon here, and store the selected phone type code

			mTvlastSelected.setCompoundDrawablesWithIntrinsicBounds(null,
					null, getResources().getDrawable(R.drawable.btn_check_on),
					null);
			
			// Trimmed row text is both the saved label and the map key. For example, tapping the
			// Work row stores the Work label and yields code "W".
			mPhoneSelected = mTvlastSelected.getText().toString().trim();
			mStringSelectedPhoneTypeCode = mPhoneTypeHashKey.get(mPhoneSelected);
		}
		

	}

	/**
	 * Keys come from the same string resources used for the row text, so tapped labels find their
	 * codes.
	 */
	public void createPhoneTypeMap() {
		mPhoneTypeHashKey.put(getResources().getString(R.string.Home),mPhonetype[0]);
		mPhoneTypeHashKey.put(getResources().getString(R.string.Mobile), mPhonetype[1]);
		mPhoneTypeHashKey.put(getResources().getString(R.string.Work),mPhonetype[2]);
	}

}
