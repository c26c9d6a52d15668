/*
 * Shows a settings screen where the user picks how many commands of history to keep: 5, 10, 15, 25
 * or 50. On view creation it opens the default shared preferences, sets up the header, wires the
 * five rows to this fragment's click handler, and then marks the stored choice with a check
 * drawable. A tap moves the check mark from the previously marked row to the tapped one and
 * commits both the count under "history_setting" and the row's label under "history_text". The
 * field mLastSelectedTextView links the restore step and the click handling.
 */
package com.ta.voicepod;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class HistorySettingFragment extends BaseFragment implements OnClickListener {
	
	/**
	 * Obtained once in onCreateView and reused for every commit, so onClick relies on onCreateView
	 * having run first.
	 */
	Editor myEdit;
	SharedPreferences myPrefs;
	/**
	 * The row now showing the check-on drawable. It stays null until setSelectedTextView finds a
	 * matching stored value or the user taps a row.
	 */
	TextView mLastSelectedTextView;

	//HistoryTextViews//
	TextView m5CommandsTextView;
	TextView m10CommandsTextView;
	TextView m15CommandsTextView;
	TextView m25CommandsTextView;
	TextView m50CommandsTextView;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.history_setting_layout, null);
		myPrefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
		myEdit = myPrefs.edit();
		setActivityHeader(getActivity(), v);
		initializeUIView(v);
		// Must follow initializeUIView, because the restore step dereferences the five row fields;
		// called earlier, they would still be null.
		setSelectedTextView();
		return v;
	}

	/**
	 * This function is use to set Activity Header
	 */
	private void setActivityHeader(Activity activity, View v) {
		//Find all the views
		TextView headerMain = (TextView) v.findViewById(R.id.header_textViewHeading);
		headerMain.setText(getString(R.string.history));
		
		//Hide the right button, It is included in header
		Button buttonRight = (Button) v.findViewById(R.id.header_buttonRight);
		// INVISIBLE rather than GONE keeps the button's space in the header, so the heading does
		// not shift.
		buttonRight.setVisibility(View.INVISIBLE);
		//Show the left button, It is included in header
		Button buttonLeft = (Button) v.findViewById(R.id.header_buttonLeft);
		buttonLeft.setVisibility(View.VISIBLE);
		buttonLeft.setText(getString(R.string.more_settings));
		buttonLeft.setTextColor(Color.WHITE);
		buttonLeft.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The left button leaves this screen through the hosting activity's popFragments.
				mActivity.popFragments();
			}
		});
	}
	
	private void initializeUIView(View v) {
		
		//instatiate HistoryTextViews
		m5CommandsTextView = (TextView) v.findViewById(R.id.history_setting_5_commands_textview);
		m10CommandsTextView = (TextView) v.findViewById(R.id.history_setting_10_commands_textview);
		m15CommandsTextView = (TextView) v.findViewById(R.id.history_setting_15_commands_textview);
		m25CommandsTextView = (TextView) v.findViewById(R.id.history_setting_25_commands_textview);
		m50CommandsTextView = (TextView) v.findViewById(R.id.history_setting_50_commands_textview);
		
		//set HistoryTextViews OnClickListerner
		m5CommandsTextView.setOnClickListener(this);
		m10CommandsTextView.setOnClickListener(this);
		m15CommandsTextView.setOnClickListener(this);
		m25CommandsTextView.setOnClickListener(this);
		m50CommandsTextView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity; a view that matches no row falls through every branch and
		// nothing changes.
		if (v == m5CommandsTextView) {
			// The null check covers a stored value that matched no row, for example 20, which
			// leaves nothing checked. Tapping the already checked row sets check-off and then
			// check-on on the same view, so it ends checked and the same values are rewritten.
			if (mLastSelectedTextView != null) 
				mLastSelectedTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, mActivity.getResources().getDrawable(R.drawable.btn_check_off), null);
			m5CommandsTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, mActivity.getResources().getDrawable(R.drawable.btn_check_on), null);
			mLastSelectedTextView = m5CommandsTextView;
			// The count and the row's visible label are stored side by side, so a reader of
			// "history_text" can show the label without mapping the number back to text.
			myEdit.putInt("history_setting", 5);
			myEdit.putString("history_text", m5CommandsTextView.getText().toString());
			// commit writes synchronously and returns a success flag, which is ignored here.
			myEdit.commit();
		}else if(v == m10CommandsTextView) {
			if (mLastSelectedTextView != null) 
				mLastSelectedTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, mActivity.getResources().getDrawable(R.drawable.btn_check_off), null);
			m10CommandsTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, mActivity.getResources().getDrawable(R.drawable.btn_check_on), null);
			mLastSelectedTextView = m10CommandsTextView;
			myEdit.putInt("history_setting", 10);
			myEdit.putString("history_text", m10CommandsTextView.getText().toString());
			myEdit.commit();
		}else if(v == m15CommandsTextView) {
			if (mLastSelectedTextView != null) 
				mLastSelectedTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, mActivity.getResources().getDrawable(R.drawable.btn_check_off), null);
			m15CommandsTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, mActivity.getResources().getDrawable(R.drawable.btn_check_on), null);
			mLastSelectedTextView = m15CommandsTextView;
			myEdit.putInt("history_setting", 15);
			myEdit.putString("history_text", m15CommandsTextView.getText().toString());
			myEdit.commit();
		}else if(v == m25CommandsTextView) {
			if (mLastSelectedTextView != null) 
				mLastSelectedTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, mActivity.getResources().getDrawable(R.drawable.btn_check_off), null);
			m25CommandsTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, mActivity.getResources().getDrawable(R.drawable.btn_check_on), null);
			mLastSelectedTextView = m25CommandsTextView;
			myEdit.putInt("history_setting", 25);
			myEdit.putString("history_text", m25CommandsTextView.getText().toString());
			myEdit.commit();
		}else if(v == m50CommandsTextView) {
			if (mLastSelectedTextView != null) 
				mLastSelectedTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, mActivity.getResources().getDrawable(R.drawable.btn_check_off), null);
			m50CommandsTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, mActivity.getResources().getDrawable(R.drawable.btn_check_on), null);
			mLastSelectedTextView = m50CommandsTextView;
			myEdit.putInt("history_setting", 50);
			myEdit.putString("history_text", m50CommandsTextView.getText().toString());
			myEdit.commit();
		}
	}
	
	/**
	 * This function set selected HistoryTextView
	 */
	private void setSelectedTextView() {
		// A missing key falls back to 50, so on first use the 50 row appears checked. Any stored
		// value other than the five listed leaves every row unchecked and mLastSelectedTextView
		// null.
		int historySettings = myPrefs.getInt("history_setting", 50);
		if (historySettings == 5) {
			// Only the matching row is given the check-on drawable; the other rows keep whatever
			// drawable the layout gave them.
			m5CommandsTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.btn_check_on), null);
			mLastSelectedTextView = m5CommandsTextView;
		}else if (historySettings == 10) {
			m10CommandsTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.btn_check_on), null);
			mLastSelectedTextView = m10CommandsTextView;
		}else if (historySettings == 15) {
			m15CommandsTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.btn_check_on), null);
			mLastSelectedTextView = m15CommandsTextView;
		}else if (historySettings == 25) {
			m25CommandsTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.btn_check_on), null);
			mLastSelectedTextView = m25CommandsTextView;
		}else if (historySettings == 50) {
			m50CommandsTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.btn_check_on), null);
			mLastSelectedTextView = m50CommandsTextView;
		}
	}
	
}
