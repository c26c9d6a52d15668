/*
 * Edits a numbered list of prompt strings kept in the default SharedPreferences under the keys "1"
 * to "N", with N stored under "number_of_promt". The "from" extra picks Add mode, which writes
 * slot N+1, or Edit mode, which overwrites the slot named by the "key" extra and shows a Delete
 * button. Delete shifts every later prompt down one slot so the keys stay contiguous. Each button
 * first hides the soft keyboard if it is showing, then finishes the activity once a write is
 * committed.
 */
package com.ta.voicepod;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ta.voicepod.utils.UtilsVoicePod;

public class AddPrompOtionActivity extends Activity implements OnClickListener {


	private TextView mHeaderTextView;
	private Button mButtonBack;
	private Button mButtonDone;
	private EditText mCMDEditText;
	private Button mDeleteBtn;
	public static final String HEADING="heading";
	public static final String INPUT_HEADING="input";
	public static final String NUMERIC="numeric";
	private String mHeading="";
	public static final int REQ_CODE=10;
	Bundle mBundle;
	/**
	 * Set only when "from" equals "Edit", ignoring case. It switches Done from appending a slot to
	 * overwriting the "key" slot.
	 */
	boolean isEdit=false;
	InputMethodManager inputMethodManager;

	@Override   
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.input_prompt_view);
		mCMDEditText=(EditText)findViewById(R.id.edit_cmd_Editytex);
		mDeleteBtn=(Button)findViewById(R.id.delete_prompt_btn);
		mBundle=getIntent().getExtras();
		// With no extras, the default "Add" gives the heading "Add Prompt", and isEdit stays
		// false.
		String from="Add";
		mDeleteBtn.setVisibility(View.GONE);
		mDeleteBtn.setOnClickListener(this);
		if(mBundle != null){
			from=mBundle.getString("from");
			if(from.equalsIgnoreCase("Edit")){
				isEdit=true;
				SharedPreferences pref=PreferenceManager.getDefaultSharedPreferences(this);
				String key=mBundle.getString("key");
				String promtString=pref.getString(key, "");
				mCMDEditText.setText(promtString);
				mDeleteBtn.setVisibility(View.VISIBLE);
			}else{
				isEdit=false;
			}
		}
		mHeading=from+" Prompt";
		setActivityHeader();
		inputMethodManager = (InputMethodManager)getSystemService(
			      Context.INPUT_METHOD_SERVICE);
		// Forces the soft keyboard open when nothing is taking text yet, so typing can start at
		// once.
		if( (inputMethodManager != null) && (!inputMethodManager.isAcceptingText()))
		    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,
		                                       0);

         }
	private void setActivityHeader() {


		mHeaderTextView = (TextView) findViewById(R.id.header_textViewHeading);
		mHeaderTextView.setText(mHeading);
		mButtonDone= (Button) findViewById(R.id.header_buttonRight);
		mButtonBack= (Button) findViewById(R.id.header_buttonLeft);
		mButtonBack.setText("Cancel");
		mButtonBack.setTextColor(Color.WHITE);
		mButtonBack.setPadding(7, 3, 7, 3);
		mButtonBack.setBackgroundResource(R.drawable.cancel_btn_selector);
		mButtonDone.setText("Done");
		mButtonDone.setTextColor(Color.WHITE);
		mButtonDone.setBackgroundResource(R.drawable.gen_orange_long_btn);
		mButtonDone.setPadding(7, 3, 7, 3);

		mButtonDone.setVisibility(View.VISIBLE);
		mButtonBack.setVisibility(View.VISIBLE);
		mButtonBack.setOnClickListener(this);
		mButtonDone.setOnClickListener(this);


	}

	@Override
	public void onClick(View v) {
		if(v == mButtonBack){
			// Toggling only while text input is active hides the keyboard that onCreate forced
			// open.
			if( (inputMethodManager != null) && inputMethodManager.isAcceptingText())
			    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT | InputMethodManager.SHOW_FORCED,
			                                       0);
			finish();
		}else if(v == mButtonDone){
			if( (inputMethodManager != null) && inputMethodManager.isAcceptingText())
			    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT | InputMethodManager.SHOW_FORCED,
			                                       0);
			String prompt=mCMDEditText.getText().toString().trim();
			// Accepts only trimmed text of 1 to 100 characters. An empty prompt and a too-long one
			// get different dialogs, and the screen stays open.
			if(prompt.length() >0 && prompt.length()<=100){
			SharedPreferences pref=PreferenceManager.getDefaultSharedPreferences(this);
			int num=pref.getInt("number_of_promt", 0);
			String key=String.valueOf(num +1);
			if(isEdit){
				key=mBundle.getString("key");
			}

			SharedPreferences.Editor editor=pref.edit();
			editor.putString(key, prompt);
			// Adding with a count of 3 writes "4", and the count becomes 4. An edit keeps the count.
			editor.putInt("number_of_promt", Math.max(num, Integer.parseInt(key)));	
			editor.commit();
			finish();
			}else {
				if(prompt.length()==0)
					UtilsVoicePod.showMessageDialog(this, getString(R.string.prompt_msg), false);
				else
					UtilsVoicePod.showMessageDialog(this, getString(R.string.cmd_prompt_limit), false);
			}
		}else if(v == mDeleteBtn){
			if( (inputMethodManager != null) && inputMethodManager.isAcceptingText())
			    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT | InputMethodManager.SHOW_FORCED,
			                                       0);
			SharedPreferences pref=PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor=pref.edit();
			int num=pref.getInt("number_of_promt", 0);
			String key=mBundle.getString("key");
			// The key is parsed as an int, so it must be one of the numeric slot keys.
			int deletRaw=Integer.parseInt(key);
			// Deleting the last slot skips the shift. Otherwise, with a count of 4 and slot 2
			// deleted, slot 2 takes "3", slot 3 takes "4", then slot "4" is blanked and the count
			// becomes 3.
			if(num != deletRaw){
			for(int i=deletRaw;i<num;i++){
				editor.putString(String.valueOf(i), pref.getString(String.valueOf(i+1), ""));
			}
			}
			// Any delete also resets "prompt_setting" to the tone string, whatever that setting
			// held before.
			editor.putString("prompt_setting",getResources().getString(R.string.tone));
			editor.putString(String.valueOf(num), "");
			editor.putInt("number_of_promt", num-1);	
			editor.commit();
			finish();
		}

	}


}
