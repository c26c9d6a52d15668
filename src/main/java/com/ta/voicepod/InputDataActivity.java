/*
 * Collects a typed value for a command that needs input and returns the finished command line to
 * its caller. onCreate reads the heading, prompt and numeric flag from the intent extras and
 * raises the soft keyboard if it is not showing. Done finds the room matching KEY in the "room"
 * preference and validates numeric input through MultipartCMDAction.validateNumeric. It then
 * builds "~CMD;cmd;value" and passes it through commandDataForValue with the room's temperature
 * scale. The result is returned under CMD_DATA with RESULT_OK. Cancel closes without setting a
 * result.
 */
package com.ta.voicepod;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ta.voicepod.utils.MultipartCMDAction;
import com.ta.voicepod.utils.UtilsVoicePod;

import org.json.JSONArray;
import org.json.JSONException;

public class InputDataActivity extends Activity implements View.OnClickListener{

	InputMethodManager inputMethodManager;
	private TextView mHeaderTextView;
	private Button mButtonBack ;
	private Button mButtonDone;
	private String mHeading = "";
	private EditText mCMDEditText;
	private TextView mInputHeadingTextview;
	/**
	 * Intent extra keys shared with callers. CMD_DATA is the key of the returned command.
	 */
	public static final  String HEADING = "heading";
	public static final  String INPUT_HEADING = "input";
	public static final  String CMD = "cmd";
	public static final  String KEY = "key";
	public static final  String ACTION = "action";
	public static final  String CMD_DATA = "cmdname";
	public static final  String NUMERIC = "numeric";
	

	
	/**
	 * Request code callers use with startActivityForResult and match in onActivityResult.
	 */
	public static final int REQ_CODE = 10;
	Bundle mBundle;

	@Override
	protected void onCreate(Bundle arg0) {

		super.onCreate(arg0);
		setContentView(R.layout.input_data_view);
		mCMDEditText = (EditText) findViewById(R.id.edit_cmd_Editytex);
		mInputHeadingTextview = (TextView) findViewById(R.id.edit_cmd_textView);
		mBundle = getIntent().getExtras();
		if(mBundle != null){
			// When extras are present, HEADING and INPUT_HEADING must both be supplied, because
			// trim() is called on them directly.
			mHeading =  mBundle.getString(HEADING).trim();
			mInputHeadingTextview.setText(mBundle.getString(INPUT_HEADING).trim());
			if(mBundle.getBoolean(NUMERIC, false)){
				// A phone-style keypad limits the keys offered for numeric actions.
				mCMDEditText.setInputType(InputType.TYPE_CLASS_PHONE);
			}
		}
		setActivityHeader();
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputMethodManager != null) {
			// The keyboard is forced up only when no view is already accepting text.
			if (!inputMethodManager.isAcceptingText()) {
				inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			}
		}
	}
	
	/**
	 * To show activity header view 
	 */
	private void setActivityHeader() {
		mHeaderTextView = (TextView) findViewById(R.id.header_textViewHeading);
		mHeaderTextView.setText(mHeading);
		mButtonDone= (Button)findViewById(R.id.header_buttonRight);
		mButtonBack= (Button)findViewById(R.id.header_buttonLeft);
		mButtonBack.setText("Cancel");
		mButtonBack.setTextColor(Color.WHITE);
		mButtonBack.setPadding(7, 3,7, 3);
		mButtonBack.setBackgroundResource(R.drawable.cancel_btn_selector);
		mButtonDone.setText("Done");
		mButtonDone.setTextColor(Color.WHITE);
		mButtonDone.setBackgroundResource(R.drawable.gen_orange_long_btn);
		mButtonDone.setPadding(7, 3,7, 3);
		mButtonDone.setVisibility(View.VISIBLE);
		mButtonBack.setVisibility(View.VISIBLE);
		mButtonBack.setOnClickListener(this);
		mButtonDone.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
	
		if( v == mButtonBack ){
			if (inputMethodManager != null) {
				if (inputMethodManager.isAcceptingText()) {
					inputMethodManager.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY | InputMethodManager.HIDE_NOT_ALWAYS, 0);

				}
			}	
			// Finishing without setResult returns RESULT_CANCELED, so the caller sends nothing.
			finish();
		}else if(v == mButtonDone){
			if (inputMethodManager != null) {
				if (inputMethodManager.isAcceptingText()) {
					inputMethodManager.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY | InputMethodManager.HIDE_NOT_ALWAYS, 0);

				}
			}
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
			String roomlistString = preferences.getString("room", "");
			String roomTempScal = "";
			// Done relies on the launching intent's extras, so mBundle must not be null here.
			String roomkey = mBundle.getString(KEY);
			try {
				// "room" holds an array whose [2] lists rooms. Element [4] of the room matching
				// the key is passed on, and the last match wins. On any error the value stays
				// empty. validateNumeric checks the value against this room's PIN and scale.
				JSONArray jsonArray = new JSONArray(roomlistString).getJSONArray(2);
				for (int i = 0; i < jsonArray.length(); i++) {

					if(jsonArray.getJSONArray(i).getString(0).equalsIgnoreCase(roomkey)){
						roomTempScal =  jsonArray.getJSONArray(i).getString(4);
						// commit() writes synchronously, so both values are stored before
						// validation runs below.
						preferences.edit().putString("room_pin", jsonArray.getJSONArray(i).getString(3))
								.putString("room_temp_scale", roomTempScal).commit();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			String msg = null;

			// Only numeric actions are validated. A non-null msg is an error text, and the
			// activity stays open.
			if(mBundle.getBoolean(NUMERIC, false)){
				msg = MultipartCMDAction.validateNumeric(mCMDEditText.getText().toString().trim(), mBundle.getString(ACTION), false  ,InputDataActivity.this);
			}

			if(msg == null){			

				// Example: command "A1", typed "21" and key "R2" give "~CMD;A1;21". After
				// commandDataForValue rewrites it, ";R2\r\n" is appended.
				String command = "~CMD;" + mBundle.getString(CMD) + ";" + mCMDEditText.getText().toString().trim();
				String cmdString = MultipartCMDAction.commandDataForValue(command, mBundle.getString(ACTION), roomTempScal);
				Intent intent = new Intent();
				intent.putExtra(CMD_DATA, cmdString +";"+roomkey+"\r\n");
				setResult(RESULT_OK, intent);
				finish();
			}else{
				// The activity stays open so the user can correct the value and press Done again.
				UtilsVoicePod.showMessageDialog(InputDataActivity.this, msg, false);
			}
		}
}
}
