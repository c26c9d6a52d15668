/*
 * Shows a progress dialog on the main thread, runs a background step that returns an empty string,
 * then dismisses the dialog when that step finishes.
 */
package com.ta.voicepod.utils;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;

import com.ta.voicepod.R;
import com.ta.voicepod.bean.RoomDataBean;

public class SynckRoomDataAsynkTask extends AsyncTask<RoomDataBean, Void, String>{

	private Activity mActivity;
	private Dialog mProgressDialog;

	public SynckRoomDataAsynkTask (Activity activity){
		mActivity = activity;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The dialog is created before doInBackground starts, so onPostExecute finds it set and
		// can dismiss it.
		mProgressDialog = UtilsVoicePod.showProgressDiaLog(mActivity, mActivity.getString(R.string.loading_msg));
    	mProgressDialog.show();
	}
	@Override
	protected String doInBackground(RoomDataBean... params) {
		return "";
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if(mProgressDialog!=null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

}
