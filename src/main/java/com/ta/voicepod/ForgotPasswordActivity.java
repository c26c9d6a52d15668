/*
 * Lets the user request a password reset by email. A click on the right header button checks
 * network availability and the email format, then runs ForgotPasswordAsyncTask. That task shows a
 * progress dialog, calls WebInteractor.forgotPass off the main thread and parses the reply as a
 * JSON array. A status of 1 shows the server's own message and keeps the activity open; any other
 * status shows a reset message whose OK button closes the activity. A click carrying the left
 * header button's id simply finishes the activity.
 */
package com.ta.voicepod;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.ta.voicepod.interacter.WebInteractor;
import com.ta.voicepod.ui.HeaderUi;
import com.ta.voicepod.utils.UtilsVoicePod;
import com.ta.voicepod.utils.ValidatorVoicePod;

import org.json.JSONArray;
import org.json.JSONException;

public class ForgotPasswordActivity extends BaseActivity implements OnClickListener {

	Button mHeaderButtonLeft;
	Button mHeaderButtonRight;
	private EditText mEditTextEmail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActivity(this);
		setContentView(R.layout.activity_forgot_password);

		HeaderUi.getHeaderUI().setActivityHeader(this, this);

		initUi();
	}

	/**
	 * initiate User Interface
	 */
	private void initUi() {
		mHeaderButtonRight = (Button) findViewById(R.id.header_buttonRight);
		mHeaderButtonRight.setBackgroundResource(R.drawable.gen_orange_long_btn);
		mHeaderButtonRight.setTextColor(Color.WHITE);

		mHeaderButtonLeft = (Button) findViewById(R.id.header_buttonLeft);
		mHeaderButtonLeft.setBackgroundResource(R.drawable.gen_gray_long_on_btn);
		mHeaderButtonLeft.setTextColor(Color.WHITE);

		mEditTextEmail = (EditText) findViewById(R.id.activity_forgot_password_editText_email_value);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Clicks are told apart by view id, so any view wired to this listener with one of these
		// ids takes that branch.
		switch (id) {

		case R.id.header_buttonLeft:{
			finish();
			break;
		}
		case R.id.header_buttonRight:{
			if (!ValidatorVoicePod.isNetworkAvailable(getActivity())) {
				String title = getResources().getString(R.string.label_message);
				UtilsVoicePod.showMessageDialog(getActivity(), title, getActivity().getString(R.string.network_failed_message));
				// Leaving the switch here means no request starts while the network check fails.
				break;
			}else if (!ValidatorVoicePod.isEmailValid(mEditTextEmail.getText().toString().trim())) {

				UtilsVoicePod.showPromptDialog(getActivity(), 
						getResources().getString(R.string.label_message),
						getResources().getString(R.string.prompt_invalid_email), mEditTextEmail,false);
				// An invalid email also stops before the request, and the prompt dialog is handed
				// the email field.
				break;
			}
			String email=mEditTextEmail.getText().toString().trim();
			new ForgotPasswordAsyncTask().execute(email);

			break;
		}
		default:
			break;
		}

	}


	/**
	 * Unlike UtilsVoicePod.showMessageDialog, this dialog's OK button also finishes the activity.
	 * It shows nothing when the context is null.
	 */
	void showMessageDialog(Context context, String title, String message) {

		if (context != null) {

			new AlertDialog.Builder(context)
			.setTitle(title)
			.setMessage(message)
			.setCancelable(false)
			.setPositiveButton(context.getResources().getString(R.string.label_ok),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					finish();
				}
			}).create().show();
		}
	}



	class ForgotPasswordAsyncTask extends AsyncTask<String, Void, String>{
		private Dialog mProgressDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = UtilsVoicePod.showProgressDiaLog(getActivity(), getString(R.string.loading_msg));
			mProgressDialog.show();
		}
		@Override
		protected String doInBackground(String... email) {
			// Only the first email argument is sent, and this runs on a background thread.
			return new WebInteractor().forgotPass(getApplicationContext(), email[0]);
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			String value="";
			if(result!=null){
				try {
					JSONArray jsArr=new JSONArray(result);
					// Index 1 holds the status, and on status 1 index 2 holds an array whose first
					// string is shown as the message.
					int status=jsArr.getInt(1);
					if(status==1){
						value=jsArr.getJSONArray(2).getString(0);
						String title = getResources().getString(R.string.label_message);
						UtilsVoicePod.showMessageDialog(getActivity(), title, value);
					}
					else{

						String title = getResources().getString(R.string.label_message);
						showMessageDialog(getActivity(), title, getString(R.string.reset_pass_msg));
					}
				} catch (JSONException e) {
					// A reply that is not a JSON array, or lacks these indexes, lands here and
					// shows a response error.
					e.printStackTrace();
					String title = getResources().getString(R.string.label_message);
					UtilsVoicePod.showMessageDialog(getActivity(), title, getString(R.string.json_response_error));
				}
			}else{
				// A null result is reported as a connection error.
				String title = getResources().getString(R.string.label_message);
				UtilsVoicePod.showMessageDialog(getActivity(), title,getString(R.string.CONNECTION_ERROR));
			}
			// This runs after every branch above, including the catch, so the progress dialog is
			// always closed.
			if(mProgressDialog !=null && mProgressDialog.isShowing())
				mProgressDialog.dismiss();
		}
	}

}
