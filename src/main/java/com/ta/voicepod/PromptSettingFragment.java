/*
 * Lets the user pick which spoken prompt the app uses, and stores the choice as a string under
 * "prompt_setting" in the default SharedPreferences. Six fixed options are TextViews marked by a
 * right-hand check drawable. Up to five custom prompts, read from keys "1" to "5" with their count
 * under "number_of_promt", are rows marked by their own check image. onResume fills and shows the
 * custom rows, then matches the stored choice against every label to restore the mark. A click
 * stores the new choice, moves the mark and previews it with a freshly built TextToSpeech engine,
 * or with UtilsVoicePod.playAudioFile for the tone option.
 */
package com.ta.voicepod;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ta.voicepod.utils.UtilsVoicePod;

import java.util.Locale;

/**
 * Acts as the click listener for every option, row and edit button, and as the init listener for
 * each engine it builds, so one onClick and one onInit serve them all.
 */
public class PromptSettingFragment extends BaseFragment implements
		View.OnClickListener, TextToSpeech.OnInitListener{
	/**
	 * mLastSelectedTextView holds the fixed option whose check drawable is on, so the next
	 * selection can switch it off; it is set to null when a custom row is restored, because those
	 * rows use check images instead.
	 */
	TextView mSayCommandsTextView, mReadyTextView, mYesTextView,
			mDudeTextView, mToneTextView, mNoneTextView,
			mCustomCmdTextView1, mCustomCmdTextView2, mCustomCmdTextView3,
			mCustomCmdTextView4, mCustomCmdTextView5, mLastSelectedTextView;
	Button mCustomCmdBtn1, mCustomCmdBtn2, mCustomCmdBtn3, mCustomCmdBtn4,
			mCustomCmdBtn5;
	SharedPreferences myPrefs;
	/**
	 * One editor, made in onCreateView, is reused for every write, and each write is followed by
	 * commit, so the stored choice is saved before setSelectedCheckMark reads it back.
	 */
	SharedPreferences.Editor myEdit;
	LinearLayout mCustomCmdLinearLayout1, mCustomCmdLinearLayout2,
			mCustomCmdLinearLayout3, mCustomCmdLinearLayout4,
			mCustomCmdLinearLayout5;
	ImageView mCustomCmdCheckImageView1, mCustomCmdCheckImageView2,
			mCustomCmdCheckImageView3, mCustomCmdCheckImageView4,
			mCustomCmdCheckImageView5;

	/** The Text to Speech object */
	private TextToSpeech tts;
	/**
	 * Text for the next speakOut. It is set before the engine is built, so onInit, which may run
	 * later, speaks the right prompt.
	 */
	private String mSpeechText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so layout parameters on the XML root are not resolved against
		// the container.
		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.prompt_setting_layout, null);
		// Preferences and the editor are set up before the header, because the add button's
		// listener reads myPrefs when clicked.
		myPrefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
		myEdit = myPrefs.edit();

		setActivityHeader(getActivity(), v);
		initializeUIView(v);

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Order matters: the custom rows must hold their texts before setSelectedTextView compares
		// the stored choice against them. Running on resume also picks up prompts added or edited
		// in AddPrompOtionActivity when the user returns.
		AddCustomPromt();
		setSelectedTextView();
	}

	private void setActivityHeader(Activity activity, View v) {
		TextView headerMain = (TextView) v
				.findViewById(R.id.header_textViewHeading);
		headerMain.setText(getString(R.string.prompt));

		Button buttonRight = (Button) v.findViewById(R.id.header_buttonRight);
		buttonRight.setVisibility(View.VISIBLE);
		buttonRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Adding is allowed only below five stored prompts, matching the five custom rows;
				// at five or more the click does nothing.
				if (myPrefs.getInt("number_of_promt", 0) < 5) {
					mActivity.startActivity(
							new Intent(mActivity,
									AddPrompOtionActivity.class));
				}
			}
		});

		Button buttonLeft = (Button) v.findViewById(R.id.header_buttonLeft);
		buttonLeft.setVisibility(View.VISIBLE);
		buttonLeft.setText(getString(R.string.more_settings));
		buttonLeft.setTextColor(Color.WHITE);
		buttonLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mActivity.popFragments();
			}
		});
	}

	private void initializeUIView(View v) {
		mSayCommandsTextView = (TextView) v
				.findViewById(R.id.prompt_setting_say_commands_textview);
		mReadyTextView = (TextView) v
				.findViewById(R.id.prompt_setting_ready_textview);
		mYesTextView = (TextView) v
				.findViewById(R.id.prompt_setting_yes_textview);
		mDudeTextView = (TextView) v
				.findViewById(R.id.prompt_setting_dude_textview);
		mToneTextView = (TextView) v
				.findViewById(R.id.prompt_setting_tone_textview);
		mNoneTextView = (TextView) v
				.findViewById(R.id.prompt_setting_none_textview);

		mCustomCmdTextView1 = (TextView) v
				.findViewById(R.id.prompt_setting_custom_cmd_1_textView);
		mCustomCmdTextView2 = (TextView) v
				.findViewById(R.id.prompt_setting_custom_cmd_2_textView);
		mCustomCmdTextView3 = (TextView) v
				.findViewById(R.id.prompt_setting_custom_cmd_3_textView);
		mCustomCmdTextView4 = (TextView) v
				.findViewById(R.id.prompt_setting_custom_cmd_4_textView);
		mCustomCmdTextView5 = (TextView) v
				.findViewById(R.id.prompt_setting_custom_cmd_5_textView);

		// Custom rows show selection through these images rather than through a drawable on their
		// text.
		mCustomCmdCheckImageView1 = (ImageView) v
				.findViewById(R.id.prompt_setting_custom_cmd_1_check_imageview);
		mCustomCmdCheckImageView2 = (ImageView) v
				.findViewById(R.id.prompt_setting_custom_cmd_2_check_imageview);
		mCustomCmdCheckImageView3 = (ImageView) v
				.findViewById(R.id.prompt_setting_custom_cmd_3_check_imageview);
		mCustomCmdCheckImageView4 = (ImageView) v
				.findViewById(R.id.prompt_setting_custom_cmd_4_check_imageview);
		mCustomCmdCheckImageView5 = (ImageView) v
				.findViewById(R.id.prompt_setting_custom_cmd_5_check_imageview);

		mCustomCmdLinearLayout1 = (LinearLayout) v
				.findViewById(R.id.prompt_setting_custom_cmd_1_Layout);
		mCustomCmdLinearLayout2 = (LinearLayout) v
				.findViewById(R.id.prompt_setting_custom_cmd_2_Layout);
		mCustomCmdLinearLayout3 = (LinearLayout) v
				.findViewById(R.id.prompt_setting_custom_cmd_3_Layout);
		mCustomCmdLinearLayout4 = (LinearLayout) v
				.findViewById(R.id.prompt_setting_custom_cmd_4_Layout);
		mCustomCmdLinearLayout5 = (LinearLayout) v
				.findViewById(R.id.prompt_setting_custom_cmd_5_Layout);

		mCustomCmdBtn1 = (Button) v
				.findViewById(R.id.prompt_setting_custom_cmd_1_edit_buttton);
		mCustomCmdBtn2 = (Button) v
				.findViewById(R.id.prompt_setting_custom_cmd_2_edit_buttton);
		mCustomCmdBtn3 = (Button) v
				.findViewById(R.id.prompt_setting_custom_cmd_3_edit_buttton);
		mCustomCmdBtn4 = (Button) v
				.findViewById(R.id.prompt_setting_custom_cmd_4_edit_buttton);
		mCustomCmdBtn5 = (Button) v
				.findViewById(R.id.prompt_setting_custom_cmd_5_edit_buttton);

		// Every clickable is wired to this fragment, and onClick tells them apart by reference.
		mCustomCmdBtn5.setOnClickListener(this);
		mCustomCmdBtn4.setOnClickListener(this);
		mCustomCmdBtn3.setOnClickListener(this);
		mCustomCmdBtn2.setOnClickListener(this);
		mCustomCmdBtn1.setOnClickListener(this);

		mCustomCmdLinearLayout1.setOnClickListener(this);
		mCustomCmdLinearLayout2.setOnClickListener(this);
		mCustomCmdLinearLayout3.setOnClickListener(this);
		mCustomCmdLinearLayout4.setOnClickListener(this);
		mCustomCmdLinearLayout5.setOnClickListener(this);

		mSayCommandsTextView.setOnClickListener(this);
		mReadyTextView.setOnClickListener(this);
		mYesTextView.setOnClickListener(this);
		mDudeTextView.setOnClickListener(this);
		mToneTextView.setOnClickListener(this);
		mNoneTextView.setOnClickListener(this);
	}

	void AddCustomPromt() {

		// Counts above five are clamped so the switch starts at row 5. A count of zero or below
		// falls to default and leaves every row hidden.
		int num = myPrefs.getInt("number_of_promt", 0);
		if (num > 5)
			num = 5;
		// All rows are hidden first, so a prompt that is no longer in range does not stay on
		// screen; the cases below reopen only the rows that qualify.
		mCustomCmdLinearLayout5.setVisibility(View.GONE);
		mCustomCmdLinearLayout4.setVisibility(View.GONE);
		mCustomCmdLinearLayout3.setVisibility(View.GONE);
		mCustomCmdLinearLayout2.setVisibility(View.GONE);
		mCustomCmdLinearLayout1.setVisibility(View.GONE);
		String promtString;
		// Falls through so that every prompt up to num is shown
		switch (num) {
		case 5:
			promtString = myPrefs.getString("5", "");
			// A row is shown only when its key holds a non-empty string, but its text is set
			// either way. Example: count 3 with "3" set to "Go" and "2" empty shows row 3, keeps
			// row 2 hidden with empty text, and shows row 1 if "1" is non-empty.
			if (promtString.length() > 0)
				mCustomCmdLinearLayout5.setVisibility(View.VISIBLE);
			mCustomCmdTextView5.setText(promtString);
		case 4:
			promtString = myPrefs.getString("4", "");
			if (promtString.length() > 0)
				mCustomCmdLinearLayout4.setVisibility(View.VISIBLE);
			mCustomCmdTextView4.setText(promtString);
		case 3:
			promtString = myPrefs.getString("3", "");
			if (promtString.length() > 0)
				mCustomCmdLinearLayout3.setVisibility(View.VISIBLE);
			mCustomCmdTextView3.setText(promtString);
		case 2:
			promtString = myPrefs.getString("2", "");
			if (promtString.length() > 0)
				mCustomCmdLinearLayout2.setVisibility(View.VISIBLE);
			mCustomCmdTextView2.setText(promtString);
		case 1:
			promtString = myPrefs.getString("1", "");
			if (promtString.length() > 0)
				mCustomCmdLinearLayout1.setVisibility(View.VISIBLE);
			mCustomCmdTextView1.setText(promtString);
		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		// Clears every mark and shuts down any current engine before a branch below sets the new
		// choice; the fixed-option branches also switch off mLastSelectedTextView themselves.
		setSelectedCheckMark(0);
		if (v == mSayCommandsTextView) {
			if (mLastSelectedTextView != null)
				mLastSelectedTextView.setCompoundDrawablesWithIntrinsicBounds(
						null, null, mActivity.getResources().getDrawable(
								R.drawable.btn_check_off), null);
			mSayCommandsTextView.setCompoundDrawablesWithIntrinsicBounds(null,
					null,
					mActivity.getResources().getDrawable(R.drawable.btn_check_on),
					null);
			mLastSelectedTextView = mSayCommandsTextView;
			// The trimmed label is what gets stored, and setSelectedTextView later matches it
			// case-insensitively.
			myEdit.putString("prompt_setting", mSayCommandsTextView.getText()
					.toString().trim());
			myEdit.commit();
			mSpeechText = mSayCommandsTextView.getText().toString().trim();
			// A new engine is built for each preview. speakOut runs at once on it, and onInit
			// calls speakOut again once the engine reports success and the language is usable.
			tts = new TextToSpeech(mActivity, this);
			speakOut();
		} else if (v == mReadyTextView) {
			if (mLastSelectedTextView != null)
				mLastSelectedTextView.setCompoundDrawablesWithIntrinsicBounds(
						null, null, mActivity.getResources().getDrawable(
								R.drawable.btn_check_off), null);
			mReadyTextView.setCompoundDrawablesWithIntrinsicBounds(null, null,
					mActivity.getResources().getDrawable(R.drawable.btn_check_on),
					null);
			mLastSelectedTextView = mReadyTextView;
			myEdit.putString("prompt_setting", mReadyTextView.getText()
					.toString().trim());
			myEdit.commit();
			mSpeechText = mReadyTextView.getText().toString().trim();
			tts = new TextToSpeech(mActivity, this);
			speakOut();
		} else if (v == mYesTextView) {
			if (mLastSelectedTextView != null)
				mLastSelectedTextView.setCompoundDrawablesWithIntrinsicBounds(
						null, null, mActivity.getResources().getDrawable(
								R.drawable.btn_check_off), null);
			mYesTextView.setCompoundDrawablesWithIntrinsicBounds(null, null,
					mActivity.getResources().getDrawable(R.drawable.btn_check_on),
					null);
			mLastSelectedTextView = mYesTextView;
			myEdit.putString("prompt_setting", mYesTextView.getText()
					.toString().trim());
			myEdit.commit();
			mSpeechText = mYesTextView.getText().toString().trim();
			tts = new TextToSpeech(mActivity, this);
			speakOut();
		} else if (v == mDudeTextView) {
			if (mLastSelectedTextView != null)
				mLastSelectedTextView.setCompoundDrawablesWithIntrinsicBounds(
						null, null, mActivity.getResources().getDrawable(
								R.drawable.btn_check_off), null);
			mDudeTextView.setCompoundDrawablesWithIntrinsicBounds(null, null,
					mActivity.getResources().getDrawable(R.drawable.btn_check_on),
					null);
			mLastSelectedTextView = mDudeTextView;
			myEdit.putString("prompt_setting", mDudeTextView.getText()
					.toString().trim());
			myEdit.commit();
			mSpeechText = mDudeTextView.getText().toString().trim();
			tts = new TextToSpeech(mActivity, this);
			speakOut();

		} else if (v == mToneTextView) {
			if (mLastSelectedTextView != null)
				mLastSelectedTextView.setCompoundDrawablesWithIntrinsicBounds(
						null, null, mActivity.getResources().getDrawable(
								R.drawable.btn_check_off), null);
			mToneTextView.setCompoundDrawablesWithIntrinsicBounds(null, null,
					mActivity.getResources().getDrawable(R.drawable.btn_check_on),
					null);
			mLastSelectedTextView = mToneTextView;
			myEdit.putString("prompt_setting", mToneTextView.getText()
					.toString().trim());
			myEdit.commit();
			// The tone option plays through UtilsVoicePod instead of speaking its label, passing
			// the current engine and this fragment as the listener.
			UtilsVoicePod.playAudioFile(mActivity,tts, this);
		} else if (v == mNoneTextView) {
			if (mLastSelectedTextView != null)
				mLastSelectedTextView.setCompoundDrawablesWithIntrinsicBounds(
						null, null, mActivity.getResources().getDrawable(
								R.drawable.btn_check_off), null);
			mNoneTextView.setCompoundDrawablesWithIntrinsicBounds(null, null,
					mActivity.getResources().getDrawable(R.drawable.btn_check_on),
					null);
			mLastSelectedTextView = mNoneTextView;
			// Choosing none only stores the label; nothing is played.
			myEdit.putString("prompt_setting", mNoneTextView.getText()
					.toString().trim());
			myEdit.commit();
		} else if (v == mCustomCmdLinearLayout1) {
			// The text is committed before setSelectedCheckMark because that method reads
			// prompt_setting back as the text to speak; in the reverse order the previous choice
			// would be spoken.
			myEdit.putString("prompt_setting", mCustomCmdTextView1.getText()
					.toString().trim());
			myEdit.commit();
			setSelectedCheckMark(1);
		} else if (v == mCustomCmdLinearLayout2) {
			myEdit.putString("prompt_setting", mCustomCmdTextView2.getText()
					.toString().trim());
			myEdit.commit();
			setSelectedCheckMark(2);
		} else if (v == mCustomCmdLinearLayout3) {
			myEdit.putString("prompt_setting", mCustomCmdTextView3.getText()
					.toString().trim());
			myEdit.commit();
			setSelectedCheckMark(3);
		} else if (v == mCustomCmdLinearLayout4) {
			myEdit.putString("prompt_setting", mCustomCmdTextView4.getText()
					.toString().trim());
			myEdit.commit();
			setSelectedCheckMark(4);
		} else if (v == mCustomCmdLinearLayout5) {
			myEdit.putString("prompt_setting", mCustomCmdTextView5.getText()
					.toString().trim());
			myEdit.commit();
			setSelectedCheckMark(5);
		} else if (v == mCustomCmdBtn1) {
			// The button's tag supplies the preferences key of its prompt, which is passed on to
			// the edit screen.
			String key = (String) mCustomCmdBtn1.getTag();
			editPromCmd(key);
		} else if (v == mCustomCmdBtn2) {
			String key = (String) mCustomCmdBtn2.getTag();
			editPromCmd(key);
		} else if (v == mCustomCmdBtn3) {
			String key = (String) mCustomCmdBtn3.getTag();
			editPromCmd(key);
		} else if (v == mCustomCmdBtn4) {
			String key = (String) mCustomCmdBtn4.getTag();
			editPromCmd(key);
		} else if (v == mCustomCmdBtn5) {
			String key = (String) mCustomCmdBtn5.getTag();
			editPromCmd(key);
		}
	}

	void editPromCmd(String key) {
		// Sends "from" set to "Edit" together with the key, for AddPrompOtionActivity to read.
		mActivity.startActivity(new Intent(mActivity,
				AddPrompOtionActivity.class).putExtra("from", "Edit")
				.putExtra("key", key));
	}

	/**
	 * An id from 1 to 5 marks and speaks that custom row. Any other value, such as the 0 passed at
	 * the start of onClick, only clears the marks and releases the engine.
	 */
	void setSelectedCheckMark(int id) {

		if ((mLastSelectedTextView != null)) {
			mLastSelectedTextView.setCompoundDrawablesWithIntrinsicBounds(null,
					null, mActivity.getResources().getDrawable(
							R.drawable.btn_check_off), null);
		}

		mCustomCmdCheckImageView1.setVisibility(View.INVISIBLE);
		mCustomCmdCheckImageView2.setVisibility(View.INVISIBLE);
		mCustomCmdCheckImageView3.setVisibility(View.INVISIBLE);
		mCustomCmdCheckImageView4.setVisibility(View.INVISIBLE);
		mCustomCmdCheckImageView5.setVisibility(View.INVISIBLE);

		// Every selection goes through here first, so the engine of the selection before is
		// released before a new one is built.
		if (tts != null) {
			tts.shutdown();
		}

		// The default is the say-commands label, but every caller commits or restores a choice
		// first, so the stored value is what gets spoken.
		String selectedPrompt = myPrefs.getString("prompt_setting",
				mSayCommandsTextView.getText().toString());

		switch (id) {
		case 1:
			mCustomCmdCheckImageView1.setVisibility(View.VISIBLE);
			mSpeechText = selectedPrompt;
			tts = new TextToSpeech(mActivity, PromptSettingFragment.this);
			speakOut();
			break;
		case 2:
			mCustomCmdCheckImageView2.setVisibility(View.VISIBLE);
			mSpeechText = selectedPrompt;
			tts = new TextToSpeech(mActivity, PromptSettingFragment.this);
			speakOut();
			break;
		case 3:
			mCustomCmdCheckImageView3.setVisibility(View.VISIBLE);
			mSpeechText = selectedPrompt;
			tts = new TextToSpeech(mActivity, PromptSettingFragment.this);
			speakOut();
			break;
		case 4:
			mCustomCmdCheckImageView4.setVisibility(View.VISIBLE);
			mSpeechText = selectedPrompt;
			tts = new TextToSpeech(mActivity, PromptSettingFragment.this);
			speakOut();
			break;
		case 5:
			mCustomCmdCheckImageView5.setVisibility(View.VISIBLE);
			mSpeechText = selectedPrompt;
			tts = new TextToSpeech(mActivity, PromptSettingFragment.this);
			speakOut();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Stops speech and releases the engine when the fragment leaves the foreground, so no
		// preview keeps playing behind another screen.
		if (tts != null) {
			tts.stop();
			tts.shutdown();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (tts != null) {
			tts.stop();
			tts.shutdown();
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (tts != null) {
			// Views are torn down here, so speech is stopped as well; onDestroy later repeats the
			// same calls on the same engine.
			tts.stop();
			tts.shutdown();
		}
	}

	private void setSelectedTextView() {
		// With nothing stored, the tone label is the default, so tone gets checked on first run.
		// setSelectedCheckMark uses the say-commands label as its own default.
		String selectedPrompt = myPrefs.getString("prompt_setting",
				mToneTextView.getText().toString());
		// Labels are trimmed and compared case-insensitively. Fixed options are tried first, then
		// custom row 5, then rows 1 to 4, so a custom prompt equal to a fixed label marks the
		// fixed option. If nothing matches, no mark is set.
		if (mSayCommandsTextView.getText().toString().trim().equalsIgnoreCase(
				selectedPrompt)) {
			mSayCommandsTextView.setCompoundDrawablesWithIntrinsicBounds(null,
					null, getResources().getDrawable(R.drawable.btn_check_on),
					null);
			mLastSelectedTextView = mSayCommandsTextView;
		} else if (mReadyTextView.getText().toString().trim()
				.equalsIgnoreCase(selectedPrompt)) {
			mReadyTextView.setCompoundDrawablesWithIntrinsicBounds(null, null,
					getResources().getDrawable(R.drawable.btn_check_on), null);
			mLastSelectedTextView = mReadyTextView;
		} else if (mYesTextView.getText().toString().trim().equalsIgnoreCase(
				selectedPrompt)) {
			mYesTextView.setCompoundDrawablesWithIntrinsicBounds(null, null,
					getResources().getDrawable(R.drawable.btn_check_on), null);
			mLastSelectedTextView = mYesTextView;
		} else if (mDudeTextView.getText().toString().trim().equalsIgnoreCase(
				selectedPrompt)) {
			mDudeTextView.setCompoundDrawablesWithIntrinsicBounds(null, null,
					getResources().getDrawable(R.drawable.btn_check_on), null);
			mLastSelectedTextView = mDudeTextView;
		} else if (mToneTextView.getText().toString().trim().equalsIgnoreCase(
				selectedPrompt)) {
			mToneTextView.setCompoundDrawablesWithIntrinsicBounds(null, null,
					getResources().getDrawable(R.drawable.btn_check_on), null);
			mLastSelectedTextView = mToneTextView;
		}  else if (mNoneTextView.getText().toString().trim()
				.equalsIgnoreCase(selectedPrompt)) {
			mNoneTextView.setCompoundDrawablesWithIntrinsicBounds(null, null,
					getResources().getDrawable(R.drawable.btn_check_on), null);
			mLastSelectedTextView = mNoneTextView;
		} else if (mCustomCmdTextView5.getText().toString().trim()
				.equalsIgnoreCase(selectedPrompt)) {
			// Selecting a custom row here also speaks it, so resuming with a custom prompt stored
			// reads it aloud. The call unchecks the previously remembered view; a custom row shows
			// its own check image, so none is remembered after it.
			setSelectedCheckMark(5);
			mLastSelectedTextView = null;
		} else if (mCustomCmdTextView1.getText().toString().trim()
				.equalsIgnoreCase(selectedPrompt)) {
			setSelectedCheckMark(1);
			mLastSelectedTextView = null;
		} else if (mCustomCmdTextView2.getText().toString().trim()
				.equalsIgnoreCase(selectedPrompt)) {
			setSelectedCheckMark(2);
			mLastSelectedTextView = null;
		} else if (mCustomCmdTextView3.getText().toString().trim()
				.equalsIgnoreCase(selectedPrompt)) {
			setSelectedCheckMark(3);
			mLastSelectedTextView = null;
		} else if (mCustomCmdTextView4.getText().toString().trim()
				.equalsIgnoreCase(selectedPrompt)) {
			setSelectedCheckMark(4);
			mLastSelectedTextView = null;
		}
	}
	
	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			// Works on the field, which is the most recently built engine. A rate of 0.9 is
			// slightly slower than the normal 1.0.
			int result = tts.setLanguage(Locale.getDefault());
			tts.setSpeechRate((float)0.9);
			if (result == TextToSpeech.LANG_MISSING_DATA
					|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
				// Language unavailable: nothing is spoken
			} else {
				speakOut();
			}

		} else {
			// On failure nothing is spoken, and the engine is left for the next selection or
			// lifecycle call to shut down.
			Log.e("TTS", "Initilization Failed!");
		}

	}

	private void speakOut() {

		Log.e("inside speak function TTS", "speak it out ");
		// QUEUE_FLUSH drops any speech still queued, so only the latest selection is heard; the
		// null third argument passes no extra parameters.
		tts.speak(mSpeechText, TextToSpeech.QUEUE_FLUSH, null);

	}
}
