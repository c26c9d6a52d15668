/*
 * Lets the user pick one of five language codes for either speech recognition or spoken responses,
 * and stores the pick in the default shared preferences. The caller must set the static heading
 * and headingvalue fields before the view is created: heading becomes the header title, and
 * headingvalue selects which preference key is read and written. onCreateView inflates the layout,
 * wires the header and the five rows, then checks the stored choice. Each row tap moves the check
 * mark and saves the code at once, and Done pops the fragment through mActivity.
 */
package com.ta.voicepod;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class LanguageSettingFragment extends BaseFragment implements
		OnClickListener {

	TextView mdefaultView;
	TextView menglishView;
	TextView mspanishView;
	TextView mfrenchView;
	TextView mitalionView;

	/**
	 * Row that currently shows the "on" check mark. It stays null until a stored code matches a
	 * row or a row is tapped, so onClick guards against null before clearing it.
	 */
	TextView mLastSelectedTextView;
	public static String heading = "";
	/**
	 * 1 selects the "recognize_name" key and 2 selects "response_name". Being static, the value
	 * outlives this instance and applies to the next one until it is reassigned.
	 */
	public static int headingvalue = 0;

	SharedPreferences myPrefs;
	SharedPreferences.Editor myEdit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.language_layout, null);
		// The preferences and editor must exist before setSelectedTextView reads them and before
		// any tap saves through myEdit.
		myPrefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
		myEdit = myPrefs.edit();
		setActivityHeader(getActivity(), v);
		initializeUIView(v);
		// Must follow initializeUIView, because it dereferences the row fields that method
		// assigns.
		setSelectedTextView();
		return v;
	}

	/*
	 * This method is used to set activity header and its functionality...
	 */
	private void setActivityHeader(Activity activity, View v) {
		TextView headerMain = (TextView) v
				.findViewById(R.id.header_textViewHeading);
		headerMain.setText(heading);

		Button buttonRight = (Button) v.findViewById(R.id.header_buttonRight);
		// INVISIBLE hides the right button but keeps its space, so the title layout does not
		// shift.
		buttonRight.setVisibility(View.INVISIBLE);

		Button buttonLeft = (Button) v.findViewById(R.id.header_buttonLeft);
		buttonLeft.setVisibility(View.VISIBLE);
		buttonLeft.setText(getString(R.string.done));
		buttonLeft.setTextColor(Color.WHITE);
		buttonLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// No save is needed here, because every tap has already committed its choice.
				mActivity.popFragments();
			}
		});
	}

	/*
	 * This method is used to initialize UI view...
	 */
	private void initializeUIView(View v) {
		mdefaultView = (TextView) v.findViewById(R.id.setting_default);
		menglishView = (TextView) v.findViewById(R.id.setting_english);
		mspanishView = (TextView) v.findViewById(R.id.setting_spenish);
		mfrenchView = (TextView) v.findViewById(R.id.setting_french);
		mitalionView = (TextView) v.findViewById(R.id.setting_italian);

		mdefaultView.setOnClickListener(this);
		menglishView.setOnClickListener(this);
		mspanishView.setOnClickListener(this);
		mfrenchView.setOnClickListener(this);
		mitalionView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// Each branch repeats the same steps: turn the previous row's mark off, turn this row's
		// mark on, remember this row, and save its code. For example, tapping French while English
		// is checked clears English, checks French and stores "FR".
		if (v == mdefaultView) {

			if (mLastSelectedTextView != null) {
				mLastSelectedTextView.setCompoundDrawablesWithIntrinsicBounds(
						null, null, mActivity.getResources().getDrawable(
								R.drawable.btn_check_off), null);
			}
			mdefaultView.setCompoundDrawablesWithIntrinsicBounds(null, null,
					mActivity.getResources().getDrawable(
							R.drawable.btn_check_on), null);
			mLastSelectedTextView = mdefaultView;

			String value = "DIF";
			savePrefrencedata(value);
		} else if (v == menglishView) {

			if (mLastSelectedTextView != null) {
				mLastSelectedTextView.setCompoundDrawablesWithIntrinsicBounds(
						null, null, mActivity.getResources().getDrawable(
								R.drawable.btn_check_off), null);
			}
			menglishView.setCompoundDrawablesWithIntrinsicBounds(null, null,
					mActivity.getResources().getDrawable(
							R.drawable.btn_check_on), null);
			mLastSelectedTextView = menglishView;

			String value = "US";
			savePrefrencedata(value);

		} else if (v == mspanishView) {

			if (mLastSelectedTextView != null) {
				mLastSelectedTextView.setCompoundDrawablesWithIntrinsicBounds(
						null, null, mActivity.getResources().getDrawable(
								R.drawable.btn_check_off), null);
			}
			mspanishView.setCompoundDrawablesWithIntrinsicBounds(null, null,
					mActivity.getResources().getDrawable(
							R.drawable.btn_check_on), null);
			mLastSelectedTextView = mspanishView;

			String value = "ES";
			savePrefrencedata(value);
		} else if (v == mfrenchView) {

			if (mLastSelectedTextView != null) {
				mLastSelectedTextView.setCompoundDrawablesWithIntrinsicBounds(
						null, null, mActivity.getResources().getDrawable(
								R.drawable.btn_check_off), null);
			}
			mfrenchView.setCompoundDrawablesWithIntrinsicBounds(null, null,
					mActivity.getResources().getDrawable(
							R.drawable.btn_check_on), null);
			mLastSelectedTextView = mfrenchView;

			String value = "FR";
			savePrefrencedata(value);

		} else if (v == mitalionView) {

			if (mLastSelectedTextView != null) {
				mLastSelectedTextView.setCompoundDrawablesWithIntrinsicBounds(
						null, null, mActivity.getResources().getDrawable(
								R.drawable.btn_check_off), null);
			}
			mitalionView.setCompoundDrawablesWithIntrinsicBounds(null, null,
					mActivity.getResources().getDrawable(
							R.drawable.btn_check_on), null);
			mLastSelectedTextView = mitalionView;

			String value = "IT";
			savePrefrencedata(value);
		}

	}

	/*
	 * Set selected Radio text view.....
	 */
	private void setSelectedTextView() {
		String value;
		// Any value other than 1, including the default 0, reads "response_name";
		// savePrefrencedata, by contrast, writes only for 1 or 2.
		if (headingvalue == 1) {
			value = myPrefs.getString("recognize_name", "DIF");
		} else {
			value = myPrefs.getString("response_name", "DIF");
		}

		// An absent key yields "DIF", which checks the default row. Matching ignores case, and a
		// stored code that matches none of the five leaves every row unchecked with
		// mLastSelectedTextView null.
		if (value.equalsIgnoreCase("DIF")) {
			mdefaultView.setCompoundDrawablesWithIntrinsicBounds(null, null,
					getResources().getDrawable(R.drawable.btn_check_on), null);
			mLastSelectedTextView = mdefaultView;
		} else if (value.equalsIgnoreCase("US")) {
			menglishView.setCompoundDrawablesWithIntrinsicBounds(null, null,
					getResources().getDrawable(R.drawable.btn_check_on), null);
			mLastSelectedTextView = menglishView;
		} else if (value.equalsIgnoreCase("ES")) {
			mspanishView.setCompoundDrawablesWithIntrinsicBounds(null, null,
					getResources().getDrawable(R.drawable.btn_check_on), null);
			mLastSelectedTextView = mspanishView;
		} else if (value.equalsIgnoreCase("FR")) {
			mfrenchView.setCompoundDrawablesWithIntrinsicBounds(null, null,
					getResources().getDrawable(R.drawable.btn_check_on), null);
			mLastSelectedTextView = mfrenchView;
		} else if (value.equalsIgnoreCase("IT")) {
			mitalionView.setCompoundDrawablesWithIntrinsicBounds(null, null,
					getResources().getDrawable(R.drawable.btn_check_on), null);
			mLastSelectedTextView = mitalionView;
		}
	}

	public void savePrefrencedata(String value) {

		// When headingvalue is neither 1 nor 2, no key is put, yet commit still runs. commit
		// writes synchronously and returns a success flag that is ignored here.
		if (headingvalue == 1) {
			myEdit.putString("recognize_name", value);
		} else if (headingvalue == 2) {
			myEdit.putString("response_name", value);
		}
		myEdit.commit();
	}
}
