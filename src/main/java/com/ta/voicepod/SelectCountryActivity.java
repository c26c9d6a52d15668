/*
 * Shows sixteen country rows, checks the one whose name matches the saved "client_country"
 * preference, and lets the user move that single check by tapping rows. createcountryMap must run
 * before the rows are built, since it fills mcountries, which the row loop indexes, and the
 * name-to-code map that turns a checked name into a three-letter code. onClick serves both the
 * rows and the header's left button. Row taps update the shared selection fields. A header click
 * that reaches onClick saves the checked name, returns the code as "result" and the name as
 * "Country" with RESULT_OK, and closes the screen.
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

public class SelectCountryActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Row text views in the same order as mcountries, so index i shows mcountries[i]; its length
	 * bounds the setup loop.
	 */
	private TextView[] mTextViewCountrys;
	/**
	 * The row showing the check mark, or null when none; onClick clears its mark before moving the
	 * check to a tapped row.
	 */
	private TextView mTvlastSelected;
	private String mStringSelectedCountryCode;
	/**
	 * Maps each display name, as returned by the string resources, to its three-letter code;
	 * lookups by row text find a code only when that text equals one of these keys.
	 */
	Map<String, String> mcountryHashKey = new HashMap<String, String>();
	private String[] mcountries;
	SharedPreferences myPrefs;
	/**
	 * Display name of the checked row; it is what gets saved under "client_country" and compared
	 * on the next visit.
	 */
	String mSelctCounry;
	/**
	 * Saved country name read in onCreate; it stays empty when nothing was stored under
	 * "client_country".
	 */
	String mCountrySelectedString="";
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_country);

		myPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		mCountrySelectedString = myPrefs.getString("client_country", "");

		// For Setting the Header of this Activity
		HeaderUi.getHeaderUI().setActivityHeader(SelectCountryActivity.this, this);
		Button mHeaderButtonLeft = (Button) findViewById(R.id.header_buttonLeft);
		mHeaderButtonLeft.setTextColor(Color.WHITE);
		mHeaderButtonLeft.setText(getResources().getString(
				R.string.register_acc));

		mHeaderButtonLeft.setPadding(30, 5, 10, 5);

		// Must precede the loop below, which reads mcountries by index and would fail on a null
		// array.
		createcountryMap();
		View mView1 = findViewById(R.id.layoutViewCountry1);
		View mView2 = findViewById(R.id.layoutViewCountry2);
		View mView3 = findViewById(R.id.layoutViewCountry3);
		View mView4 = findViewById(R.id.layoutViewCountry4);
		View mView5 = findViewById(R.id.layoutViewCountry5);
		View mView6 = findViewById(R.id.layoutViewCountry6);
		View mView7 = findViewById(R.id.layoutViewCountry7);
		View mView8 = findViewById(R.id.layoutViewCountry8);
		View mView9 = findViewById(R.id.layoutViewCountry9);
		View mView10 = findViewById(R.id.layoutViewCountry10);
		View mView11 = findViewById(R.id.layoutViewCountry11);
		View mView12 = findViewById(R.id.layoutViewCountry12);
		View mView13 = findViewById(R.id.layoutViewCountry13);
		View mView14 = findViewById(R.id.layoutViewCountry14);
		View mView15 = findViewById(R.id.layoutViewCountry15);
		View mView16 = findViewById(R.id.layoutViewCountry16);

		// Looks up the same text view id inside each of the sixteen row layouts, so the array
		// order follows layoutViewCountry1 to 16 and lines up with mcountries.
		mTextViewCountrys = new TextView[] {
				(TextView) mView1.findViewById(R.id.list_row_textViewCountry),
				(TextView) mView2.findViewById(R.id.list_row_textViewCountry),
				(TextView) mView3.findViewById(R.id.list_row_textViewCountry),
				(TextView) mView4.findViewById(R.id.list_row_textViewCountry),
				(TextView) mView5.findViewById(R.id.list_row_textViewCountry),
				(TextView) mView6.findViewById(R.id.list_row_textViewCountry),
				(TextView) mView7.findViewById(R.id.list_row_textViewCountry),
				(TextView) mView8.findViewById(R.id.list_row_textViewCountry),
				(TextView) mView9.findViewById(R.id.list_row_textViewCountry),
				(TextView) mView10.findViewById(R.id.list_row_textViewCountry),
				(TextView) mView11.findViewById(R.id.list_row_textViewCountry),
				(TextView) mView12.findViewById(R.id.list_row_textViewCountry),
				(TextView) mView13.findViewById(R.id.list_row_textViewCountry),
				(TextView) mView14.findViewById(R.id.list_row_textViewCountry),
				(TextView) mView15.findViewById(R.id.list_row_textViewCountry),
				(TextView) mView16.findViewById(R.id.list_row_textViewCountry) };

		for (int i = 0; i < mTextViewCountrys.length; i++) {

			// Case-insensitive match against the saved name. For example, if the France resource
			// reads "France", a saved "france" checks that row and takes FRA from the map as its
			// code.
			if(mCountrySelectedString.equalsIgnoreCase(mcountries[i])){
				mTextViewCountrys[i].setCompoundDrawablesWithIntrinsicBounds(null,null, getResources().getDrawable(R.drawable.btn_check_on), null);
				mTvlastSelected = mTextViewCountrys[i];
				mSelctCounry = mcountries[i];
				mStringSelectedCountryCode = mcountryHashKey.get(mSelctCounry);
			}
			
			mTextViewCountrys[i].setText(mcountries[i]);
			mTextViewCountrys[i].setOnClickListener(this);

		}

	}

	@Override
	public void onClick(View v) {
		// Checked by id first because a Button is a TextView and would otherwise fall into the row
		// branch below.
		if(v.getId()==R.id.header_buttonLeft){
			// The checked row's name and code, preselected or tapped in this visit; both are null
			// when no row is checked.
			SharedPreferences.Editor prefsEditor = myPrefs.edit();
			// commit writes synchronously, so the new value is stored before the result is set and
			// the activity finishes.
			prefsEditor.putString("client_country", mSelctCounry);
			prefsEditor.commit();
			Intent intent = new Intent();
			intent.putExtra("result", mStringSelectedCountryCode);
			intent.putExtra("Country", mSelctCounry);
			setResult(RESULT_OK, intent);
			finish();
		}
		else if(v instanceof TextView){
			if (mTvlastSelected != null) {
				mTvlastSelected.setCompoundDrawablesWithIntrinsicBounds(null,null, getResources().getDrawable(R.drawable.btn_check_off), null);
			}
			mTvlastSelected = (TextView) v;
			// Change selected row icon here, and store the selected CountryCode
			mTvlastSelected.setCompoundDrawablesWithIntrinsicBounds(null,null, getResources().getDrawable(R.drawable.btn_check_on), null);
			// The trimmed text is the map key, so a code is found only when it equals a resource
			// name exactly, case included; otherwise the code becomes null while the name is still
			// kept.
			mSelctCounry = mTvlastSelected.getText().toString().trim();
			mStringSelectedCountryCode = mcountryHashKey.get(mSelctCounry);
		}
		
	}

	/**
	 * Fills the displayed list and the name-to-code map; the map also holds an Australia entry
	 * that no row shows. Calling it again replaces the array and overwrites the same keys.
	 */
	public void createcountryMap() {
		mcountries = new String[] { getString(R.string.Argentina),getString(R.string.Austria),getString(R.string.Brazil),getString(R.string.Canada), 
				getString(R.string.China), getString(R.string.France),getString(R.string.Germany),getString(R.string.Italy), getString(R.string.Japan),
				getString(R.string.Kenya), getString(R.string.Mexico),
				getString(R.string.Russian_Federation),
				getString(R.string.Saudi_Arabia),getString(R.string.Spain),getString(R.string.United_Kingdom),
				getString(R.string.United_States)};
		String ARG = "ARG", AUT ="AUT" ,AUS = "AUS", BRA = "BRA", CAN = "CAN", CHN = "CHN", FRA = "FRA", DEU = "DEU", ITA = "ITA", JPN = "JPN";
		String KEN = "KEN", MEX = "MEX", RUS = "RUS", SAU = "SAU", ESP = "ESP", GBR = "GBR", USA = "USA";
		
		mcountryHashKey.put(getResources().getString(R.string.Argentina), ARG);
		mcountryHashKey.put(getResources().getString(R.string.Australia), AUS);
		mcountryHashKey.put(getResources().getString(R.string.Austria), AUT);
		mcountryHashKey.put(getResources().getString(R.string.Brazil), BRA);
		mcountryHashKey.put(getResources().getString(R.string.Canada), CAN);
		mcountryHashKey.put(getResources().getString(R.string.China), CHN);
		mcountryHashKey.put(getResources().getString(R.string.France), FRA);
		mcountryHashKey.put(getResources().getString(R.string.Germany), DEU);
		mcountryHashKey.put(getResources().getString(R.string.Italy), ITA);
		mcountryHashKey.put(getResources().getString(R.string.Japan), JPN);
		mcountryHashKey.put(getResources().getString(R.string.Kenya), KEN);
		mcountryHashKey.put(getResources().getString(R.string.Mexico), MEX);
		mcountryHashKey.put(getResources().getString(R.string.Russian_Federation), RUS);
		mcountryHashKey.put(getResources().getString(R.string.Saudi_Arabia), SAU);
		mcountryHashKey.put(getResources().getString(R.string.Spain), ESP);
		mcountryHashKey.put(getResources().getString(R.string.United_Kingdom), GBR);
		mcountryHashKey.put(getResources().getString(R.string.United_States), USA);
	}
	

}
