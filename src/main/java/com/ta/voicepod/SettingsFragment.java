/*
 * Builds the settings menu view, gives its header a title and a back button, and wires each menu
 * entry to this fragment's onClick. The shared preferences are fetched in onCreate through
 * mActivity, before onCreateView creates the views. onResume then fills those views with the
 * stored history choice and speech language each time the fragment resumes. Navigation goes
 * through mActivity: pushFragments opens a sub-screen and popFragments goes back.
 */
package com.ta.voicepod;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ta.voicepod.utils.UtilsVoicePod;

/**
 * Settings menu with General, History, Language, Prompt and Hands-Free Model entries. Each entry
 * opens its own sub-screen, and the header's left button goes back.
 */
public class SettingsFragment extends BaseFragment implements View.OnClickListener {
	SharedPreferences mSharePref;
	/**
	 * Value views for the menu rows and the two clickable text entries; all are assigned in
	 * initializeUIView.
	 */
	TextView mGeneralTextView,mHistoryTextView, mLanguageTextView,mHFTModelTextView,mPromptTextView;
	LinearLayout General_title, History_title,  Language_title;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSharePref = PreferenceManager.getDefaultSharedPreferences(mActivity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated without a parent, so the root element's layout parameters are not resolved
		// against the container.
		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.setting_activity_layout, null);

		setActivityHeader(getActivity(), v);
		initializeUIView(v);
		return v;
	}

	private void setActivityHeader(Activity activity, View v) {

		TextView headerMain = (TextView) v.findViewById(R.id.header_textViewHeading);
		headerMain.setText(getString(R.string.more_settings));

		Button buttonRight = (Button) v.findViewById(R.id.header_buttonRight);
		// INVISIBLE hides the right button but keeps its space, so the header layout does not
		// shift.
		buttonRight.setVisibility(View.INVISIBLE);

		Button buttonLeft = (Button) v.findViewById(R.id.header_buttonLeft);
		buttonLeft.setVisibility(View.VISIBLE);
		buttonLeft.setText(getString(R.string.More));
		buttonLeft.setTextColor(Color.WHITE);
		buttonLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mActivity.popFragments();
			}
		});

	}

	
	

	@Override
	public void onResume() {
		super.onResume();
		// Falls back to the fifty-commands string when no history choice is saved.
		String historyText = mSharePref.getString("history_text",mActivity.getResources().getString(R.string.fifty_commands));
		// "DIF" is the default key handed to getlanguageValue when no recognition language is
		// saved; the text it returns is shown as is.
		String recognoze =mSharePref.getString("recognize_name", "DIF");
		mHistoryTextView.setText(historyText);
		mLanguageTextView.setText(UtilsVoicePod.getlanguageValue(getActivity(), recognoze));

	}

	/**
	 * Must run before onResume, which writes into mHistoryTextView and mLanguageTextView.
	 */
	private void initializeUIView(View v) {

		mGeneralTextView = (TextView) v.findViewById(R.id.setting_general_textvwValue);
		mHistoryTextView = (TextView) v.findViewById(R.id.setting_history_textvwValue);
		mLanguageTextView = (TextView) v.findViewById(R.id.setting_language_textviewValue);

		General_title = (LinearLayout) v.findViewById(R.id.generall);
		History_title = (LinearLayout) v.findViewById(R.id.historyl);
		Language_title = (LinearLayout) v.findViewById(R.id.languagel);

		General_title.setOnClickListener(this);
		History_title.setOnClickListener(this);
		Language_title.setOnClickListener(this);

		// Prompt and Hands-Free Model are clickable text views, not layout rows like the first
		// three entries.
		mPromptTextView = (TextView) v.findViewById(R.id.setting_prompt_textview);
		mHFTModelTextView = (TextView) v.findViewById(R.id.setting_hft_textview);
		mPromptTextView.setOnClickListener(this);
		mHFTModelTextView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		
		// Compares view identity against the stored references; each tap builds a new sub-screen
		// fragment.
		if (v == General_title) {
			GeneralSettingFragment generalFragment = new GeneralSettingFragment();
			// All the sub-screens are pushed under the same "More" key.
			mActivity.pushFragments("More", generalFragment, true, true);
		}else if (v == History_title) {
			HistorySettingFragment historyFragment = new HistorySettingFragment();
			mActivity.pushFragments("More", historyFragment, true, true);
		}else if (v == Language_title) {
			SpeechLanguageSettingFregment languageFragment = new SpeechLanguageSettingFregment();
			mActivity.pushFragments("More", languageFragment, true, true);
		}else if (v == mPromptTextView) {
			mActivity.pushFragments("More", new PromptSettingFragment(), true, true);
		}else if (v == mHFTModelTextView) {
			mActivity.pushFragments("More", new HFTModelSettingFragment(), true, true);
		}
		
	}

}
