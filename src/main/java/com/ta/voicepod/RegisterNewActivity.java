/*
 * Collects the fields of a sign-up form, checks them in a fixed order, and sends them as a
 * RegisterUser to a web registration call on a background task. Country and phone type are picked
 * in separate activities, and the codes they return are kept for the request. The right header
 * button runs validationcheck, which sets the shared noerror flag that onClick reads before
 * building the user. RegisterAsyncTask parses the JSON reply into a status and a value and shows a
 * matching dialog. On success the value and the email are saved to default preferences before the
 * app moves to LoginActivity.
 */
package com.ta.voicepod;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ta.voicepod.bean.RegisterUser;
import com.ta.voicepod.interacter.WebInteractor;
import com.ta.voicepod.ui.HeaderUi;
import com.ta.voicepod.utils.UtilsVoicePod;
import com.ta.voicepod.utils.ValidatorVoicePod;

import org.json.JSONArray;
import org.json.JSONException;

public class RegisterNewActivity extends Activity  implements View.OnClickListener {
	/**
	 * Request codes passed to startActivityForResult so onActivityResult can tell a country pick
	 * from a phone-type pick.
	 */
	private  static final int REQUEST_CODE_COUNTRY = 0;
	private  static final int REQUEST_CODE_PHTYPE = 1;

	private EditText mEditTextAddress1;
	private EditText mEditTextAddress2;
	private EditText mEditTextCity;
	private EditText mEditTextCompany;
	private EditText mEditTextconfirmPassword;
	private EditText mEditTextemail;
	private EditText mEditTextFname;
	private EditText mEditTextLname;
	private EditText mEditTextpassword;
	private EditText mEditTextPhone;
	private EditText mEditTextState;
	private EditText mEditTextZip;
	private Button mHeaderButtonLeft;
	private Button mHeaderButtonRight;


	private TextView mTextViewCountry;
	private TextView mTextViewphType;
	
	/**
	 * Codes returned in the "result" extra of the picker activities; they stay null until a pick
	 * finishes with RESULT_OK.
	 */
	private String mCountryCode;
	private String mPhType;
	/**
	 * Reset to true at the start of each validationcheck and set false by the first check that
	 * fails; onClick submits only while it is still true.
	 */
	public boolean noerror=true;
	/**
	 * Set to this in onCreate and used as the Context for intents and dialogs; showMessageDialog
	 * shows nothing while it is null.
	 */
	private Activity mActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before setContentView and initUi so that getActivity is already non-null for any
		// later click or dialog.
		setActivity(this);
		setContentView(R.layout.activity_register);

		HeaderUi.getHeaderUI().setActivityHeader(this, this);
		initUi();
	}

	public Activity getActivity() {
		return mActivity;
	}

	public void setActivity(final Activity activity) {
		this.mActivity = activity;
	}
	/**
	 * Binds every form view, styles the two header buttons white on their backgrounds, and makes
	 * the country and phone-type text views open their pickers on click.
	 */
	private void initUi() {
		mEditTextAddress1 = (EditText)findViewById(R.id.activity_register_editText_Address1_Value);
		mEditTextAddress2 = (EditText)findViewById(R.id.activity_register_editText_Address2_Value);
		mEditTextCity = (EditText)findViewById(R.id.activity_register_editText_City_Value);
		mEditTextCompany = (EditText)findViewById(R.id.activity_register_editText_Company_Value);
		mEditTextconfirmPassword = (EditText)findViewById(R.id.activity_register_editText_confirmPassword_Value);
		mTextViewCountry = (TextView)findViewById(R.id.activity_register_editText_Country_Value);
		mEditTextemail = (EditText)findViewById(R.id.activity_register_editText_email_Value);
		mEditTextFname = (EditText)findViewById(R.id.activity_register_editText_Fname_Value);
		mEditTextLname = (EditText)findViewById(R.id.activity_register_editText_Lname_Value);
		mEditTextpassword = (EditText)findViewById(R.id.activity_register_editText_password_Value);
		mEditTextPhone = (EditText)findViewById(R.id.activity_register_editText_Phone_Value);
		mTextViewphType= (TextView)findViewById(R.id.activity_register_editText_phType_Value);
		mEditTextState = (EditText)findViewById(R.id.activity_register_editText_State_Value);
		mEditTextZip = (EditText)findViewById(R.id.activity_register_editText_Zip_Value);
		mHeaderButtonRight=(Button)findViewById(R.id.header_buttonRight);
		mHeaderButtonRight.setBackgroundResource(R.drawable.gen_orange_long_btn);
		mHeaderButtonRight.setTextColor(Color.WHITE);
		mHeaderButtonLeft=(Button)findViewById(R.id.header_buttonLeft);
		mHeaderButtonLeft.setTextColor(Color.WHITE);

		mTextViewCountry.setOnClickListener(this);
		mTextViewphType.setOnClickListener(this);
		// Prefills the phone field from the SIM line number; getLine1Number may return null or an
		// empty string, which leaves the field empty for the user to fill in.
		if(UtilsVoicePod.isSIMcardAvailable(this)){
			//Get MSISDN(mobile number)
			TelephonyManager tMgr =(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
			String mPhoneNumber = tMgr.getLine1Number();
			mEditTextPhone.setText(mPhoneNumber);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id){
		case R.id.activity_register_editText_Country_Value:
			startActivityForResult(new Intent(getActivity(), SelectCountryActivity.class), REQUEST_CODE_COUNTRY);
			break;

		case R.id.activity_register_editText_phType_Value:
			startActivityForResult(new Intent(getActivity(), SelectPhoneTypeActivity.class),REQUEST_CODE_PHTYPE);
			break;
		// The left header button goes back to LoginActivity and finishes this screen, so the form
		// is not left on the back stack.
		case R.id.header_buttonLeft:
			startActivity(new Intent(getActivity(), LoginActivity.class));
			finish();
			break;
		case R.id.header_buttonRight:
			// The network check runs first, so an offline user sees only the network dialog and no
			// field prompt.
			if (!ValidatorVoicePod.isNetworkAvailable(getActivity())) {
				String title=getString(R.string.label_register_error);
				UtilsVoicePod.showMessageDialog(getActivity(),title, getActivity().getString(R.string.network_failed_message));
				return;
			}
			validationcheck();
			// Only one prompt is shown per tap, because validationcheck stops at the first failing
			// field; the user fixes it and taps again.
			if(noerror==true){
				String email = mEditTextemail.getText().toString();
				String password = mEditTextpassword.getText().toString();
				String firstName = mEditTextFname.getText().toString();
				String lastName = mEditTextLname.getText().toString();
				String company = mEditTextCompany.getText().toString();
				String address1 = mEditTextAddress1.getText().toString();
				String address2 = mEditTextAddress2.getText().toString();
				String city = mEditTextCity.getText().toString();
				String state = mEditTextState.getText().toString();
				String zip = mEditTextZip.getText().toString();
				String phone = mEditTextPhone.getText().toString();
				// Text fields are copied as they are, without trimming, while country and phone
				// type come from the picker codes and not from the displayed text.
				RegisterUser u = new RegisterUser();
				u.setEmail(email);
				u.setFirstName(firstName);
				u.setLastName(lastName);
				u.setCompany(company);
				u.setAddress1(address1);
				u.setAddress2(address2);
				u.setCity(city);
				u.setState(state);
				u.setZip(zip);
				u.setCountry(mCountryCode);
				u.setPh_Type(mPhType);
				u.setPhone(phone);
				u.setPassword(password);
				new RegisterAsyncTask().execute(u); }
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch(requestCode){
		
		case REQUEST_CODE_COUNTRY:
			if(resultCode == RESULT_OK){
				mCountryCode = data.getStringExtra("result");
				mTextViewCountry.setText(data.getStringExtra("Country"));
			}
			break;
			
		case REQUEST_CODE_PHTYPE:
			if(resultCode == RESULT_OK){
				mPhType = data.getStringExtra("result");
				mTextViewphType.setText(data.getStringExtra("PHONE"));
			}
			break;
		}
	}
	
	/**
	 * An inner, non-static class, so it calls the activity's getString and getActivity directly;
	 * the progress dialog opens before the request and closes after the reply dialog is shown.
	 */
	class RegisterAsyncTask extends AsyncTask<RegisterUser, Void, String>{
		private Dialog mProgressDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog=UtilsVoicePod.showProgressDiaLog(getActivity(), getString(R.string.loading_msg));
			mProgressDialog.show();
		}
		@Override
		protected String doInBackground(RegisterUser... params) {
			// Only params[0] is sent; onClick always passes exactly one user.
			return new WebInteractor().registerUser(getApplicationContext(), params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result != null){
				try {
					JSONArray jsArr = new JSONArray(result);
					final int status = jsArr.getInt(1);
					final String value = jsArr.getJSONArray(2).getString(0);
					if(status == 0){
						String title=getString(R.string.registration_sucess);
						String msg =getString(R.string.email_msg);
						showMessageDialog(title,msg,value);
					}
					else if(status == 1){
						String title=getString(R.string.label_register_error);
						UtilsVoicePod.showMessageDialog(getActivity(),title,getString(R.string.server_error)+":"+value);
						
					}else if(status==2){
						String title=getString(R.string.label_register_error);
						UtilsVoicePod.showMessageDialog(getActivity(),title,getString(R.string.server_error)+":"+getString(R.string.password_expired));
						
					}else if(status==3){
						String title=getString(R.string.label_register_error);
						UtilsVoicePod.showMessageDialog(getActivity(),title,getString(R.string.server_error)+":"+getString(R.string.acc_not_confirmed));
						
					}
				} catch (final JSONException e) {
					e.printStackTrace();
					String title=getString(R.string.label_register_error);
					UtilsVoicePod.showMessageDialog(getActivity(),title,getString(R.string.json_response_error));
				}
			}else{
				// A null reply from registerUser is reported with the login-failure text.
				String title=getResources().getString(R.string.label_register_error);
				UtilsVoicePod.showMessageDialog(getActivity(),title, getString(R.string.login_failed));
			}
			if(mProgressDialog!=null && mProgressDialog.isShowing()){
				mProgressDialog.dismiss();

			}
		}

	}

	/**
	 * The dialog cannot be cancelled, so OK is the only way out, and only OK saves the returned
	 * value and moves on to login.
	 */
	public void showMessageDialog(final String title, final String message, final String value) {

		// Only show the dialog while an activity is set
		final Activity activity = getActivity();
		if (activity != null) {
			new AlertDialog.Builder(activity)
			.setTitle(title)
			.setMessage(message)
			.setCancelable(false)
			.setPositiveButton(activity.getResources().getString(R.string.label_ok),
					new DialogInterface.OnClickListener() {

				@Override
				public void onClick(final DialogInterface dialog, final int whichButton) {
					dialog.dismiss();
					// commit writes synchronously, so the saved id and email are already in
					// preferences when LoginActivity starts. The email is read from the field at
					// the moment OK is pressed.
					final SharedPreferences.Editor ed=PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
					ed.putString("uder_id_pref_key", value);
					ed.putString("email", mEditTextemail.getText().toString());
					ed.commit();
					startActivity(new Intent(getActivity(), LoginActivity.class));
					finish();
				}
			}).create().show();
		}
	}

	public void validationcheck() {
		noerror=true;
		String header=(getResources().getString(R.string.prompt_header))+" ";
		if(ValidatorVoicePod.isTextFieldEmpty(mEditTextemail))
		{
			UtilsVoicePod.showRegPromptDialog(this,getString(R.string.label_register_error),header+getResources().getString(R.string.error_email),mEditTextemail,true);
			noerror=false;
		}
		else if(!ValidatorVoicePod.isEmailValid(mEditTextemail.getText().toString().trim()))
		{
			UtilsVoicePod.showRegPromptDialog(getActivity(),getString(R.string.label_register_error),getString(R.string.invalid_email),mEditTextemail,false);
			noerror=false;
		}
		else if(ValidatorVoicePod.isTextFieldEmpty(mEditTextpassword))
		{
			UtilsVoicePod.showRegPromptDialog(this,getString(R.string.label_register_error),header+getResources().getString(R.string.error_password),mEditTextpassword,true);
			noerror=false;
		}
		else if (ValidatorVoicePod.isTextFieldEmpty(mEditTextconfirmPassword))
		{
			UtilsVoicePod.showRegPromptDialog(this,getString(R.string.label_register_error),header+getResources().getString(R.string.error_confirm),mEditTextconfirmPassword,true);
			noerror=false;
		}
		else if(!ValidatorVoicePod.isPasswordMatch(mEditTextpassword,mEditTextconfirmPassword))
		{
			UtilsVoicePod.showRegPromptDialog(this,getString(R.string.label_register_error),getResources().getString(R.string.prompt_password_match),mEditTextconfirmPassword,true);
			noerror=false;
		}
		else if(ValidatorVoicePod.isTextFieldEmpty(mEditTextFname))
		{
			UtilsVoicePod.showRegPromptDialog(this,getString(R.string.label_register_error),header+getResources().getString(R.string.error_first),mEditTextFname,true);
			noerror=false;
		}
		else if(ValidatorVoicePod.isTextFieldEmpty(mEditTextLname))
		{
			UtilsVoicePod.showRegPromptDialog(this,getString(R.string.label_register_error),header+getResources().getString(R.string.error_last),mEditTextLname,true);
			noerror=false;
		}
		else if(ValidatorVoicePod.isTextFieldEmpty(mEditTextAddress1))
		{
			UtilsVoicePod.showRegPromptDialog(this,getString(R.string.label_register_error),header+getResources().getString(R.string.error_address1),mEditTextAddress1,true);
			noerror=false;
		}
		else if(ValidatorVoicePod.isTextFieldEmpty(mEditTextCity))
		{
			UtilsVoicePod.showRegPromptDialog(this,getString(R.string.label_register_error),header+getResources().getString(R.string.error_city),mEditTextCity,true);
			noerror=false;
		}
		else if(mTextViewCountry.getText().toString().equalsIgnoreCase(getResources().getString(R.string.United_States))
				&& (ValidatorVoicePod.isTextFieldEmpty(mEditTextState) || ValidatorVoicePod.isTextFieldEmpty(mEditTextZip)))
		{
			if(mTextViewCountry.getText().toString().equalsIgnoreCase(getResources().getString(R.string.United_States))){
				if(ValidatorVoicePod.isTextFieldEmpty(mEditTextState))
				{
					UtilsVoicePod.showRegPromptDialog(this,getString(R.string.label_register_error),header+getResources().getString(R.string.error_state),mEditTextState,true);
					noerror=false;
				}
				else if(ValidatorVoicePod.isTextFieldEmpty(mEditTextZip))
				{
					UtilsVoicePod.showRegPromptDialog(this,getString(R.string.label_register_error),header+getResources().getString(R.string.error_zip),mEditTextZip,true);
					noerror=false;
				}
			}
		}
		else if(ValidatorVoicePod.isTextFieldEmpty(mTextViewphType))
		{
			UtilsVoicePod.showRegPromptDialog(this,getString(R.string.label_register_error)+"."	,header+getResources().getString(R.string.error_phType),mEditTextPhone,false);
			noerror=false;
		}
		else if(ValidatorVoicePod.isTextFieldEmpty(mEditTextPhone))
		{
			UtilsVoicePod.showRegPromptDialog(this,getString(R.string.label_register_error),header+getResources().getString(R.string.error_phone),mEditTextPhone,true);
			noerror=false;
		}
	} 
}
