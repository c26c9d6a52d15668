/*
 * Changes the password on the server for the client id stored under "uder_id_pref_key", using the
 * old password passed in the launching intent's "pw" extra and a new password the user types
 * twice. A tap on the right header button checks the network, then runs chekValid, which sets the
 * static isValidate flag; only if it is still true does a background thread call
 * WebInteractor.changePasswd. The raw reply is handed back to the main thread through mHandler and
 * parsed as a JSON array: index 1 is a status and index 2 holds messages. Success shows a dialog
 * whose OK finishes the activity, and onDestroy dismisses any progress dialog still open.
 */
package com.ta.voicepod;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ta.voicepod.interacter.WebInteractor;
import com.ta.voicepod.ui.HeaderUi;
import com.ta.voicepod.utils.UtilsVoicePod;
import com.ta.voicepod.utils.ValidatorVoicePod;

import org.json.JSONArray;

/**
 * ChangePasswdActivity class is responsible to reset the password on server.
 * 
 */
public class ChangePasswdActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText mEditTextNewPw, mEditTextconfirm;
	private Dialog mProgressDialog;
	private String mClientId;
	/**
	 * Written by chekValid and read by onClick straight after that call, so its value only matters
	 * between those two steps.
	 */
	public static boolean isValidate = true;
	/**
	 * Created with the activity on the main thread, so runnables posted from the worker thread run
	 * on the UI thread, where the dialogs can be touched.
	 */
	Handler mHandler = new Handler();
	private String mOldPw;
	private TextView newPass,confirmPass;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		HeaderUi.getHeaderUI().setActivityHeader(this, this);
		Intent i = getIntent();
		if(i != null){
			// Stays null when the intent has no "pw" extra, and is then passed to changePasswd as
			// is.
			mOldPw = i.getStringExtra("pw");
		}
		// Falls back to an empty string when no id is stored under this key.
		mClientId = PreferenceManager.getDefaultSharedPreferences(this)
				.getString("uder_id_pref_key", "");
		initUi();

	}

	/*
	 * This method is used to initialize the UI components and set the
	 * labels of the password fields.
	 */
	private void initUi() {
		mEditTextNewPw = (EditText) findViewById(R.id.activity_change_password_editText_new_pw);
		mEditTextconfirm = (EditText) findViewById(R.id.activity_change_password_editText_confirm);
		newPass = (TextView) findViewById(R.id.activity_change_password_textView_new_pw);
		confirmPass = (TextView) findViewById(R.id.activity_change_password_textView_confirm);
		// Each label is the resource text with a colon appended.
		newPass.setText(new StringBuilder().append(getString(R.string.label_new_pw)).append(":").toString());
		confirmPass.setText(new StringBuilder().append(getString(R.string.label_cnfirm)).append(":").toString());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The left header button leaves the screen without sending anything.
		case R.id.header_buttonLeft:
			finish();
			break;
		case R.id.header_buttonRight:
			if (!ValidatorVoicePod.isNetworkAvailable(ChangePasswdActivity.this)) {
				String title = getResources().getString(R.string.label_message);
				UtilsVoicePod.showMessageDialog(
						ChangePasswdActivity.this,
						title,
						getString(R.string.network_failed_message));
			} else {
				// chekValid must run first, because isValidate would otherwise still hold the
				// result of an earlier tap.
				chekValid();
				if (isValidate) {
					mProgressDialog = UtilsVoicePod.showProgressDiaLog(this, getString(R.string.loading_msg));
					mProgressDialog.show();
					Thread thread = new Thread(new Runnable() {
						@Override
						public void run() {
							// Runs on the worker thread and reads the new password from the field
							// at this moment, trimmed; the confirm field is not sent.
							final String res = new WebInteractor()
									.changePasswd(
											ChangePasswdActivity.this
													.getApplicationContext(),
											mClientId, mOldPw, mEditTextNewPw
													.getText().toString().trim());
							mHandler.post(new Runnable() {
								public void run() {
									// The screen was left while the request ran: onDestroy has
									// closed the progress dialog, or will.
									if (isFinishing() || !mProgressDialog.isShowing()) {
										mProgressDialog.dismiss();
										return;
									}
									try {
										if (mProgressDialog != null
												&& mProgressDialog
														.isShowing()) {
											mProgressDialog.dismiss();

										}
										// A reply that isn't a JSON array, or that lacks an index
										// read below, throws and ends in the catch block with
										// json_response_error.
										JSONArray jsArr = new JSONArray(res);

										// Any status above zero is a failure; zero or a negative
										// value counts as success. For example, [x, 1, ["Wrong
										// password"]] shows "Wrong password", while [x, 0] shows
										// the success dialog.
										int status = jsArr.getInt(1);
										if (status > 0) {
											// If got resetPasswd failed
											// response from server.
											String title = getString(R.string.pass_fail_title);

											String msg = getString(R.string.server_error)
													+ ".";
											// getJSONArray throws rather than returning null, so a
											// failure reply with no index 2 reaches the catch
											// block instead of showing server_error.
											if (jsArr.getJSONArray(2) != null
													&& jsArr.getJSONArray(2)
															.getString(0) != null
													&& !jsArr.getJSONArray(2)
															.getString(0)
															.equalsIgnoreCase(
																	"")) {
												// The server's first message replaces the generic
												// text entirely.
												msg = jsArr.getJSONArray(2)
														.getString(0);
											}
											UtilsVoicePod.showMessageDialog(ChangePasswdActivity.this, title, msg);
										} else {

											String title = getString(R.string.pass_sucess_title);

											String msg = getString(R.string.change_pass_msg);
											showMessageDialogChangePasswd(
													title, msg);

										}
									} catch (Exception e) {
										// un-parseable json string.
										String title = getString(R.string.pass_fail_title);

										String msg = getString(R.string.json_response_error);
										UtilsVoicePod.showMessageDialog(ChangePasswdActivity.this, title, msg);
									}

								}
							});
						}

					});
					thread.start();

				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	/*
	 * This method will show an alert dialog after successfully resetPasswd
	 * msg.
	 */
	void showMessageDialogChangePasswd(String title, String message) {
		// Not cancelable, so the dialog can only be closed with OK, and OK also finishes the
		// activity.
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(
						getResources().getString(R.string.label_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								finish();

							}
						}

				).create().show();
	}

	/*
	 * This method is used to check the validation for new password and confirm
	 * pasword editText. It will compare newpassword and confirm password. If
	 * not match then will show and error message and set isValidate false.
	 */
	public void chekValid() {
		// Reset first so an earlier failure doesn't carry over.
		isValidate = true;
		String header = getResources().getString(R.string.prompt_header) + " ";
		// Fields are checked in order: new, then confirm, then the match. Only the first failure
		// is prompted, and the later checks are skipped.
		if (ValidatorVoicePod.isTextFieldEmpty(mEditTextNewPw)) {
			UtilsVoicePod
					.showRegPromptDialog(
							this,
							getString(R.string.reset_pass_head),
							header
									+ getResources().getString(
											R.string.error_password),
							mEditTextNewPw, true);
			isValidate = false;
		} else if (ValidatorVoicePod.isTextFieldEmpty(mEditTextconfirm)) {
			UtilsVoicePod
					.showRegPromptDialog(
							this,
							getString(R.string.reset_pass_head),
							header
									+ getResources().getString(
											R.string.error_confirm),
							mEditTextconfirm, true);
			isValidate = false;
		} else {
			// Matching is compared only once both fields are non-empty.
			if (!ValidatorVoicePod.isPasswordMatch(mEditTextNewPw,
					mEditTextconfirm)) {
				UtilsVoicePod.showRegPromptDialog(this,
						getString(R.string.reset_pass_head),
						getString(R.string.reset_pass_not_match), mEditTextconfirm,
						true);
				isValidate = false;
			}
		}
	}

}
