/*
 * Lets the user edit a single line of text and returns it to the activity that started it for a
 * result. The extras give the starting text, a heading that picks the prompt, title and keyboard
 * capitalisation, and an action code. Done, from either the header button or the keyboard's Done
 * action, scans the trimmed text for digits when the action is CN, P, TP or PT. Only when no digit
 * is found does DoneClick return the trimmed text under CMD_EDIT_TEXT with RESULT_OK. The scan
 * records its result in the isNumeric field, which DoneClick reads, and Cancel returns
 * RESULT_CANCELED.
 */
package com.ta.voicepod;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ta.voicepod.utils.UtilsVoicePod;

/**
 * EditCMDActivity class lets the user edit/insert the Command name,
 * Description, custom response or recognition phrase and returns the entered
 * text as result.
 */
public class EditCMDActivity extends Activity implements View.OnClickListener {

	/**
	 * Keys for the extras read in onCreate; CMD_EDIT_TEXT is also the key of the returned text.
	 */
	public static final String CMD_EDIT_TEXT = "cmdname";
	public static final String HEADING = "heading";
	public static final String Action = "action";
	public static final String BACK_BTN_NAME = "back_buuton";
	public static final int REQ_CODE_NAME = 11;
	public static final int REQ_CODE_DISC = 12;
	public static final int REQ_CODE_CUST = 13;
	public static final int REQ_CODE_RECOGNITION = 14;
	private TextView mHeaderTextView,mInputHeadTextView;
	private Button mButtonBack, mButtonDone;
	private EditText mCMDEditText;
	InputMethodManager inputMethodManager;
	private String mHeading = "";
	private String mAction  = "";
	private String mBackButtonText = "";
	private String mCmdString  = "";
	Bundle mBundle ; 
	/**
	 * Set by the digit scan just before DoneClick runs, and read by DoneClick to decide whether to
	 * return a result.
	 */
	boolean isNumeric = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_cmd_view);
		mCMDEditText = (EditText) findViewById(R.id.edit_cmd_Editytex);
		mInputHeadTextView = (TextView) findViewById(R.id.edit_cmd_textView);

		mBundle = getIntent().getExtras();
		// to display the received Extras data

		if (mBundle != null) {
			// When extras are present, CMD_EDIT_TEXT and HEADING must both be non-null, since
			// their length and trim are used directly.
			mCmdString  = mBundle.getString(CMD_EDIT_TEXT);
			mHeading = mBundle.getString(HEADING).trim();
			mBackButtonText = mBundle.getString(BACK_BTN_NAME);
			mCMDEditText.setText(mCmdString);
			// Places the cursor after the existing text.
			mCMDEditText.setSelection(mCmdString.length());
			mAction = mBundle.getString(Action);
			if(mAction == null){
				// With no action given, "CN" is assumed, so the digit check applies.
				mAction = "CN";
			}
			
			
			// The heading is matched case-insensitively against English literals and then replaced
			// by its resource string, which setActivityHeader shows as the title. Any other
			// heading is treated as a recognition phrase and kept as given.
			if (mHeading.equalsIgnoreCase("Name")) {
				mInputHeadTextView.setText(getString(R.string.enter_command)+ " " + mHeading);
				mHeading = getString(R.string.head_name);
				mCMDEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
			} else if (mHeading.equalsIgnoreCase("Custom Response")) {
				mInputHeadTextView.setText(getString(R.string.enter_cmd_response));
				mHeading = getString(R.string.head_response);
				mCMDEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
			} else if (mHeading.equalsIgnoreCase("Description")) {
				mInputHeadTextView.setText(getString(R.string.enter_command)+ " " + mHeading);
				mHeading = getString(R.string.head_discription);
				mCMDEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
			} else {
				mInputHeadTextView.setText(getString(R.string.phrase_msg));
				mCMDEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);

			}

		}
		setActivityHeader();
		inputMethodManager= (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Forces the keyboard open when it isn't already taking input.
		if (inputMethodManager != null  && !inputMethodManager.isAcceptingText()){
			inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		}
		
	}

	/*
	 * This method is used to set the data in header by getting it from previous
	 * intents.
	 */
	private void setActivityHeader() {
		mHeaderTextView = (TextView) findViewById(R.id.header_textViewHeading);
		// Compares against the custom_response resource; a match shows edit_response as the title
		// instead.
		if (mHeading.equalsIgnoreCase(getString(R.string.custom_response))) {
			mHeaderTextView.setText(getString(R.string.edit_response));
		} else {
			mHeaderTextView.setText(mHeading);
		}
		mButtonDone = (Button) findViewById(R.id.header_buttonRight);
		mButtonBack = (Button) findViewById(R.id.header_buttonLeft);
		mButtonBack.setText("Cancel");
		mButtonBack.setTextColor(Color.WHITE);
		mButtonBack.setPadding(7, 3, 7, 3);
		mButtonBack
				.setBackgroundResource(R.drawable.cancel_btn_selector);

		mButtonDone.setText("Done");
		mButtonDone.setTextColor(Color.WHITE);
		mButtonDone.setBackgroundResource(R.drawable.gen_orange_long_btn);
		mButtonDone.setPadding(7, 3, 7, 3);
		mButtonDone.setVisibility(View.VISIBLE);
		mButtonBack.setVisibility(View.VISIBLE);
		mButtonBack.setOnClickListener(this);
		mButtonDone.setOnClickListener(this);
		mCMDEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the Done action is handled. Returning false leaves the editor's default
				// handling in place.
				if(actionId == EditorInfo.IME_ACTION_DONE)
				{
					isNumeric = false;
					// For example, "Lights 2" under action "P" finds '2', shows the toast and sets
					// isNumeric, so the DoneClick call below returns nothing and the screen stays
					// open. Other action codes skip the scan.
					if(mAction.equalsIgnoreCase("CN") || mAction.equalsIgnoreCase("P") || 
							mAction.equalsIgnoreCase("TP") || mAction.equalsIgnoreCase("PT")){
							char[] c= 		mCMDEditText.getText().toString().trim().toCharArray();
							for (char d : c) {
								   if (Character.isDigit(d)) {
									   isNumeric = true;
									   UtilsVoicePod.showMessageToast(EditCMDActivity.this,
												"Numeric value can`t be inserted",
												true);
									   break;
								   }
							}
						}
					DoneClick();
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == mButtonBack) {
			// toggleSoftInput is used here to hide a keyboard that is currently showing.
			if (inputMethodManager != null  && inputMethodManager.isAcceptingText()){
				inputMethodManager.
				  toggleSoftInput(InputMethodManager.SHOW_IMPLICIT | InputMethodManager.SHOW_FORCED, 0);
			}
			Intent intent = new Intent();
			setResult(Activity.RESULT_CANCELED, intent);
			finish();
		} else if (v == mButtonDone) {
			// Reset before the scan so an earlier digit doesn't block this tap.
			isNumeric = false;
			Log.e("mAction", mAction);
			if(mAction.equalsIgnoreCase("CN") || mAction.equalsIgnoreCase("P")||
						mAction.equalsIgnoreCase("TP") || mAction.equalsIgnoreCase("PT")){
						char[] c= 		mCMDEditText.getText().toString().trim().toCharArray();
						for (char d : c) {
							   if (Character.isDigit(d)) {
								   isNumeric = true;
								   UtilsVoicePod.showMessageToast(EditCMDActivity.this,
											"Numeric value can`t be inserted",
											true);
								   // Returns at once, so DoneClick is not called after a digit is
								   // found.
								   return;
							   }
						}
				}
			DoneClick();
		}
		
		
	}

	public void DoneClick() {
		// Relies on isNumeric having just been set by a scan, or on it having been reset to false
		// for actions that skip the scan.
		if(!isNumeric){
			if (inputMethodManager != null  && inputMethodManager.isAcceptingText()){
				inputMethodManager.
				  toggleSoftInput(InputMethodManager.SHOW_IMPLICIT | InputMethodManager.SHOW_FORCED, 0);
			}
			Intent intent = new Intent();
			// The text is trimmed, so "  Open door " is returned as "Open door".
			intent.putExtra(CMD_EDIT_TEXT, mCMDEditText.getText().toString()
					.trim());
			setResult(RESULT_OK, intent);
			finish();
		}
		
	}
}
