/*
 * Fragment form of the password change, where the user also types the old password. The Send
 * header button copies the three trimmed fields into string fields, checks the network, then runs
 * validateInputFields. When that passes, a background thread calls WebInteractor.changePasswd with
 * those strings and posts the reply back through mHandler. The reply is read as a JSON array with
 * the status at index 1 and messages at index 2. Success shows a dialog whose OK calls
 * mActivity.popFragments, and the Cancel button hides the keyboard before calling it too.
 */
package com.ta.voicepod;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ta.voicepod.interacter.WebInteractor;
import com.ta.voicepod.utils.UtilsVoicePod;
import com.ta.voicepod.utils.ValidatorVoicePod;

import org.json.JSONArray;

public class ChangePasswordFragment extends BaseFragment {

	EditText mOldPasswrdEditText,mNewPasswrdEditText,mConfrmEditText;
	/**
	 * The three strings are snapshots taken on each Send tap. The length, match and same-as-old
	 * checks compare these strings, while the emptiness checks read the fields directly.
	 */
	String mOldPasswrdString="";
	String mNewPasswrdstString="";
	String mConfrmstString="";
	TextView oldPass,newPass,confirmPass;
	private Dialog mProgressDialog;
	/**
	 * Empty when no id is stored under "uder_id_pref_key".
	 */
	String mClientIdString="";
	Handler mHandler = new Handler();
	InputMethodManager inputMethodManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Used only by the Cancel button to hide the keyboard.
		inputMethodManager= (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.change_password_layout, null);
		
		mClientIdString = PreferenceManager.getDefaultSharedPreferences(
				this.mActivity).getString("uder_id_pref_key", "");
		
		setActivityHeader(getActivity(), v);
		initializeUIView(v);
		return v;
	}
	
	
	private void setActivityHeader(Activity activity, View v ) {
		TextView headerMain = (TextView) v
				.findViewById(R.id.header_textViewHeading);
		headerMain.setText(getString(R.string.more_change_passwrd));
		Button buttonRight = (Button) v.findViewById(R.id.header_buttonRight);
		buttonRight.setVisibility(View.VISIBLE);
		buttonRight.setTextColor(Color.WHITE);
		buttonRight.setText(getString(R.string.label_send));
		buttonRight.setBackgroundResource(R.drawable.orange_btn_selector);
		buttonRight.setPadding(7, 3, 7, 3);
		buttonRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Captured before validation, so the worker thread sends these strings rather than
				// reading the views itself.
				mOldPasswrdString= mOldPasswrdEditText.getText().toString().trim();
				mNewPasswrdstString= mNewPasswrdEditText.getText().toString().trim();
				mConfrmstString= mConfrmEditText.getText().toString().trim();
				
				if (!ValidatorVoicePod.isNetworkAvailable(ChangePasswordFragment.this.getActivity())) {
					String title =  ChangePasswordFragment.this.getResources().getString(R.string.label_message);
					UtilsVoicePod.showMessageDialog(ChangePasswordFragment.this.getActivity(), title, ChangePasswordFragment.this.getActivity().getString(R.string.network_failed_message));
				}else{
					if (validateInputFields()) {
						mProgressDialog = UtilsVoicePod.showProgressDiaLog(getActivity(), getString(R.string.loader_pass_change));
						mProgressDialog.show();
						Thread thread = new Thread(new Runnable() {
							@Override
							public void run() {
								// Blocks the worker thread until the server replies.
								final String res = new WebInteractor().changePasswd(getActivity().getApplicationContext(), mClientIdString, mOldPasswrdString, mNewPasswrdstString);
								mHandler.post(new Runnable() {
									public void run() {
										try {
											// The progress dialog is dismissed before the detach
											// check, so it closes even when nothing else is shown.
											if (mProgressDialog != null
													&& mProgressDialog.isShowing()) {
												mProgressDialog.dismiss();

											}
											// Nothing more to show once the fragment is detached.
											if (getActivity() == null) {
												return;
											}
											JSONArray jsArr = new JSONArray(res);

											// Any status above zero means failure. Zero or a
											// negative value falls to the success branch.
											int status = jsArr.getInt(1);
											if (status > 0) {
												// If got resetPasswd failed
												// response from server.
												String title = getString(R.string.pass_fail_title);

												// Unlike the activity version, the server message is
												// appended after ": ", giving for example
												// server_error + ": " + "Wrong password". With no
												// message the text ends in ": ".
												String msg = getString(R.string.server_error) + ": ";
												if (jsArr.getJSONArray(2) != null && jsArr.getJSONArray(2).getString(0) != null && !jsArr.getJSONArray(2).getString(0).equalsIgnoreCase("")) {
													msg = msg + jsArr.getJSONArray(2).getString(0);
												}
												UtilsVoicePod.showMessageDialog(getActivity(), title, msg);
											} else {

												String title = getString(R.string.pass_sucess_title);

												String msg = getString(R.string.pass_change_msg);
												showMessageDialogChangePasswd(title, msg);

											}
										}catch (Exception e) {
											// un-parseable json string.
											String title = getString(R.string.pass_fail_title);

											// Reached when the reply isn't a JSON array, or when
											// index 1 or 2 cannot be read as expected.
											String msg = getString(R.string.pass_fail_msg);
											UtilsVoicePod.showMessageDialog(getActivity(), title, msg);
										}

									}
								});
							}

						});
						thread.start();

					}
				}
				
				
			}
		});
		
		
		
		Button buttonLeft = (Button) v.findViewById(R.id.header_buttonLeft);
		buttonLeft.setVisibility(View.VISIBLE);
		buttonLeft.setText(getString(R.string.cancel));
		buttonLeft.setTextColor(Color.WHITE);
		buttonLeft.setBackgroundResource(R.drawable.cancel_btn_selector);
		buttonLeft.setPadding(7, 3, 7, 3);
		buttonLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (inputMethodManager != null  && inputMethodManager.isAcceptingText()){
					
					// Closes the keyboard before the fragment is popped.
					inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
				mActivity.popFragments();
			}
		});
	}
	

	private void initializeUIView(View v) {
		mOldPasswrdEditText = (EditText) v.findViewById(R.id.changePassword_oldPW_edittext);
		mNewPasswrdEditText = (EditText) v.findViewById(R.id.changePassword_newPW_edittext);
		mConfrmEditText = (EditText) v.findViewById(R.id.changePassword_cnfrm_edittext);
		oldPass = (TextView) v.findViewById(R.id.changePassword_oldPW_textview);
		newPass = (TextView) v.findViewById(R.id.changePassword_newPW_textview);
		confirmPass = (TextView) v.findViewById(R.id.changePassword_cnfrm_textview);
		
		oldPass.setText(new StringBuilder().append(getString(R.string.label_old_pw)).append(":").toString());
		newPass.setText(new StringBuilder().append(getString(R.string.label_new_pw)).append(":").toString());
		confirmPass.setText(new StringBuilder().append(getString(R.string.label_cnfirm)).append(":").toString());
		
		
	}

	
	
	void showMessageDialogChangePasswd(String title, String message) {
		// Not cancelable, so only OK closes it, and OK also pops the fragment.
		new AlertDialog.Builder(this.mActivity).setTitle(title).setMessage(message)
				.setCancelable(false).setPositiveButton(mActivity.getResources().getString(R.string.label_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						mActivity.popFragments();

					}
				}).create().show();
	}

	private boolean validateInputFields()
	{
		
		// Stays false unless every check below passes and the final else runs.
		boolean isValid = false;
		// Checks run in a fixed order: old empty, new empty, new too short, confirm empty,
		// mismatch, same as old. Only the first failure is shown, and its field takes focus.
		if(ValidatorVoicePod.isTextFieldEmpty(mOldPasswrdEditText))
		{ 
			UtilsVoicePod.showMessageDialog(getActivity(), getString(R.string.pass_fail_title), getString(R.string.prompt_header) + " " + 
					getString(R.string.label_old_pw));
			mOldPasswrdEditText.requestFocus();
			
		}
		else if(ValidatorVoicePod.isTextFieldEmpty(mNewPasswrdEditText))
		{ 
			UtilsVoicePod.showMessageDialog(getActivity(),getString(R.string.pass_fail_title),
					getString(R.string.prompt_header) + " " + 
							getString(R.string.label_new_pw)); 
			mNewPasswrdEditText.requestFocus();
		}
		
		else if (mNewPasswrdstString.length() <4) {
			UtilsVoicePod.showMessageDialog(getActivity(),getString(R.string.pass_fail_title),
					getString(R.string.pass_length_msg)); 
			mNewPasswrdEditText.setText("");
			mNewPasswrdEditText.requestFocus();
			
		}
			
		else if(ValidatorVoicePod.isTextFieldEmpty(mConfrmEditText)) 
		{
			UtilsVoicePod.showMessageDialog(getActivity(),getString(R.string.pass_fail_title),
					getString(R.string.prompt_header) +
					" " 
					+ getString(R.string.label_cnfirm));
			mConfrmEditText.requestFocus();
		} 
		
		
		
		
		else if (!mNewPasswrdstString.equals(mConfrmstString)) {
			UtilsVoicePod.showPromptDialogPasswordNotMatch(
							getActivity(),
							getString(R.string.pass_fail_title),
							getString(R.string.pass_not_match),
							mNewPasswrdEditText,
							mConfrmEditText);
					mNewPasswrdEditText.setText("");
					mConfrmEditText.setText("");
					mNewPasswrdEditText.requestFocus();
		} else if (mNewPasswrdstString.equals(mOldPasswrdString)) {
			UtilsVoicePod.showMessageDialog(getActivity(),getString(R.string.pass_fail_title),
					getString(R.string.old_new_not_match)); 
					
					mNewPasswrdEditText.setText("");
					mConfrmEditText.setText("");
					mOldPasswrdEditText.setText("");
					mOldPasswrdEditText.requestFocus();
		} 
		
		
		else isValid = true;
		
		return isValid;
	}

}
