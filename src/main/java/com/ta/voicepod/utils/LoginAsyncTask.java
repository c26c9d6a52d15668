/*
 * Logs the user in on a background thread through WebInteractor with the device ID, then reads the
 * JSON array reply on the main thread. The status is at index 1, and a message or user ID is the
 * first string of the array at index 2. Statuses 1, 2 and 3 show a message dialog. Any other
 * status stores the returned value as the user ID, opens the main tab screen and closes the
 * current one.
 */
package com.ta.voicepod.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.ta.voicepod.MainTabFragmentActivity;
import com.ta.voicepod.R;
import com.ta.voicepod.bean.User;
import com.ta.voicepod.interacter.WebInteractor;

import org.json.JSONArray;
import org.json.JSONException;

public class LoginAsyncTask extends AsyncTask<Void, Void, String>{
	
	private Dialog mProgressDialog;

	private Activity mActivity;
	User mUser;
	
	public LoginAsyncTask(Activity activity
			,User user)  {		
        super();
        this.mActivity = activity;		
        mUser = user;
	}

	@Override
	protected String doInBackground(Void... params) {
		WebInteractor web=new WebInteractor();
    	return web.loginUser(mActivity.getApplicationContext(), 
    			UtilsVoicePod.getDeviceID(mActivity), mUser);
		
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// A null result means no reply came back; a reply that is not the expected JSON shape is
		// only printed, with no dialog.
		if(result!=null) {
			try {
				JSONArray jsArr=new JSONArray(result);
				// Example: a reply like [x, 0, ["42"]] gives status 0 and value "42", which takes
				// the success branch and logs in user 42; index 0 is not read.
				int status=jsArr.getInt(1);
				String value=jsArr.getJSONArray(2).getString(0);
				if(status==1) {
					String title = mActivity.getResources().getString(
							R.string.label_message);
					UtilsVoicePod.showMessageDialog(mActivity,title  , value);
				}else if(status ==2){
					String title = mActivity.getResources().getString(R.string.dialog_title_pexpired);
					UtilsVoicePod.showMessageDialog(mActivity,title, mActivity.getString(R.string.password_expired));
				}else if(status ==3) {
					String title = mActivity.getResources().getString(R.string.dialog_title_pexpired);
					UtilsVoicePod.showMessageDialog(mActivity,title, mActivity.getString(R.string.acc_not_confirmed));
				}else {
					// Every status other than 1, 2 or 3, including 0, counts as a successful
					// login.
					loginComplete(value);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else {
			String title = mActivity.getResources().getString(
					R.string.label_message);
			UtilsVoicePod.showMessageDialog(mActivity, title, mActivity.getString(R.string.login_failed));
		}
    	if(mProgressDialog!=null && mProgressDialog.isShowing()) {
    		mProgressDialog.dismiss();
    	}
	}
	
	/**
	 * Stores the ID under the key "uder_id_pref_key", which readers must use with the same
	 * spelling. commit writes synchronously before the main screen starts, and finish removes the
	 * login screen from the back stack.
	 */
	void loginComplete(String userId) {

		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(mActivity);
		SharedPreferences.Editor ed = pref.edit();
		ed.putString("uder_id_pref_key", userId);
		ed.commit();

		mActivity.startActivity(new Intent(mActivity, MainTabFragmentActivity.class));
		mActivity.finish();

	}

}
