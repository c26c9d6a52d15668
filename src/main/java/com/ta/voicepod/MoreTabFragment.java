/*
 * Drives the More tab, where each menu item pushes a fragment onto the "More" stack, opens the
 * site list, opens a help page in the browser, or starts logout. Logout first checks the stored
 * voicepod list for pending changes, while site change checks a stored preference flag. In either
 * case a warning dialog can offer to upload those changes through syncChangeData. That method
 * uploads on a worker thread and posts the outcome back through a Handler. A successful upload, or
 * declining it, ends in logoutUser or the site list activity. A site list result reporting a
 * change clears the active room and restarts the main tab activity.
 */
package com.ta.voicepod;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ta.voicepod.interacter.WebInteractor;
import com.ta.voicepod.utils.UtilsVoicePod;
import com.ta.voicepod.utils.VoicePodConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreTabFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Request code that ties the site list result back to the check in onActivityResult.
	 */
	private final static int SITE_SELECTION          = 11;
	private TextView   mSyncTextView, mSettingTextView, mAboutTextView, mLogoutTextView, mChangePasswordTextView, mChangeSiteTextView,mHelpTextView;
	private SharedPreferences mSharePref;
	private Dialog mProgressDialog; 
	/**
	 * Both Handlers are bound to the looper of the thread that constructs the fragment, and the
	 * worker threads below post their dialog work through them.
	 */
	Handler mSyncHandler = new Handler();
	private Handler mLogoutHandler = new Handler();
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			
			super.onCreate(savedInstanceState);
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			
			View v = LayoutInflater.from(getActivity()).inflate(R.layout.more_activity_layout, null);
			setActivityHeader(getActivity(), v);
			initializeUIView(v);
			
			return v;
		}
		
		/**
		 * initializing the header of the More screen
		 * @param activity
		 * @param v
		 */

		private void setActivityHeader(Activity activity, View v) {

			TextView headerMain = (TextView)v.findViewById(R.id.header_textViewHeading); 
			headerMain.setText(activity.getString(R.string.More));

			Button rightbutton = (Button) v.findViewById(R.id.header_buttonRight);
			rightbutton.setVisibility(View.GONE);
		}
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
		}

		private void initializeUIView(View v) {
			
			mSyncTextView            = (TextView) v.findViewById(R.id.more_tab_sync_textview);
			mSettingTextView         = (TextView) v.findViewById(R.id.more_tab_setting_textview);
			mAboutTextView           = (TextView) v.findViewById(R.id.more_tab_about_textview);
			mLogoutTextView          = (TextView) v.findViewById(R.id.more_tab_logout_textview);
			mChangePasswordTextView  = (TextView) v.findViewById(R.id.more_tab_chnagePassword_textview);
			mChangeSiteTextView      = (TextView) v.findViewById(R.id.more_tab_chnageSitetextview);
			mHelpTextView            = (TextView) v.findViewById(R.id.more_tab_help_textview);
			
			mHelpTextView.setOnClickListener(this);
			mSyncTextView.setOnClickListener(this);
			mSettingTextView.setOnClickListener(this);
			mAboutTextView.setOnClickListener(this);
			mLogoutTextView.setOnClickListener(this);
			mChangePasswordTextView.setOnClickListener(this);
			mChangeSiteTextView.setOnClickListener(this);
		}
		@Override
		public void onClick(View v) {
			
			if(v==mSyncTextView){
				
				SyncFragment syncFragment = new SyncFragment();
				mActivity.pushFragments("More", syncFragment, true, true);
				
			}else if(v==mSettingTextView){
				
				SettingsFragment settingsFragment = new SettingsFragment();
				mActivity.pushFragments("More", settingsFragment, true, true);
				
			}else if(v==mAboutTextView){
				
				AboutFragment aboutFragment = new AboutFragment();
				mActivity.pushFragments("More", aboutFragment, true, true);
				
			}else if(v==mLogoutTextView){
				
				showLogoutDialog();
				
			}else if(v==mChangePasswordTextView){
				
				ChangePasswordFragment changePasswordFragment = new ChangePasswordFragment();
				mActivity.pushFragments("More", changePasswordFragment, true, true);
				
			}else if (v==mChangeSiteTextView) {
				mSharePref = PreferenceManager.getDefaultSharedPreferences(getActivity());
				// The flag is read fresh on each tap and defaults to false, so with no stored
				// value the site list opens without a warning.
				boolean isSync = mSharePref.getBoolean("SpeechSyncCmdChange", false);
				if(isSync){
					showChangesiteWarningDialog();
				}else {

					Intent siteListdetail = new Intent(getActivity(), SiteListDetailActivity.class);
					siteListdetail.putExtra("FROM","more");
					// Started through the host activity with SITE_SELECTION as its request code.
					mActivity.startActivityForResult(siteListdetail,SITE_SELECTION);
				}
				
			}else if (v==mHelpTextView) {
				
			    Uri uri = Uri.parse("http://mobile.example/helpconsole/AppMobile/default.aspx?pageid=Welcome");
			    Intent oi = new Intent(Intent.ACTION_VIEW, uri);
			    startActivity(oi);
			}
		}
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			
			super.onActivityResult(requestCode, resultCode, data);
			if(requestCode==SITE_SELECTION){
				
				// A cancelled or data-less return leaves the current site in place.
				if(resultCode==Activity.RESULT_OK && data!=null){
					
					// Bundle.getBoolean returns false for a missing key, so only an explicit true
					// "site_change" triggers the reset below.
					boolean isSiteChange = data.getExtras().getBoolean("site_change");
					
					if(isSiteChange){
					    
					    // The host is finished and replaced by a fresh main tab activity, with the
					    // stored "activeroom" emptied before the new one starts.
					    mActivity.finish();
					    
					    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mActivity);
						SharedPreferences.Editor edit = pref.edit();
						edit.putString("activeroom","");
						edit.commit();
						
						mActivity.startActivity(new Intent(mActivity,AppMainTabActivity.class));
					}
					
				}
				
			}
		}

		public void showLogoutDialog() {
			
			new AlertDialog.Builder(mActivity)
	        .setMessage(getString(R.string.logout_message))
	        .setIcon(R.drawable.ic_launcher)
	        .setCancelable(false)
	        .setPositiveButton(getString(R.string.yes),
	                new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int whichButton) {
	                    	// The socket thread is stopped before the pending-data check begins,
	                    	// whichever way the logout then goes.
	                    	if (BaseActivity.mSocketThread!=null) {
	                    		BaseActivity.mSocketThread.stopThread();
							}	
	                    	dialog.dismiss();
	                    	getLogoutData();
	                    }
	                }
	                )
	        .setNegativeButton(getString(R.string.no),
	                new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                        
	                        dialog.dismiss();
	                    }
	                }
	                )
	                .create().show();

			
		}
		
		
		/**
		 * Log the user out, warning first if there is data left to sync
		 */
		protected void getLogoutData() {
			mProgressDialog = UtilsVoicePod.showProgressDiaLog(getActivity(),getActivity().getString(R.string.loading_msg));
			mProgressDialog.show();

			// The pending-data check reads stored data off the UI thread. Its dialog work is
			// posted back through mLogoutHandler.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					
					boolean isSync = isSyncDataAvailabe(); 
	        		if (isSync) {
	        			// The dialog must be shown on the UI thread
	        			mLogoutHandler.post(new Runnable() {
	        				@Override
	        				public void run() {
	        					showLogoutWarningDialog();
	        				}
	        			});
					}else {
						
						logoutUser();
					}
					
					// This dismissal is posted after any warning post to the same Handler, so it
					// runs after the warning dialog has been shown.
					mLogoutHandler.post(new Runnable() {
						@Override
						public void run() {
							mProgressDialog.dismiss();

						}
					});
				}
			}).start();
		}
		/**
		 * Check the look up table temp data array having data to be sync
		 * @return flag true or false
		 */
		private boolean isSyncDataAvailabe(){
			
			boolean isSyncAvailabe = false;

			UtilsVoicePod mUtilsVoicePod;

			JSONArray jsonArrayObject;
			mUtilsVoicePod = new UtilsVoicePod();

			jsonArrayObject = mUtilsVoicePod.refreshVoicepodListFrom(mActivity);

			// Each entry is read as an array whose index 3 holds an object of pending changes, and
			// the first non-empty one returns true. For example, index 3 objects {} then {"k":1}
			// give true at the second entry. A JSONException ends the scan and returns false,
			// since true is only set right before a break.
			for (int i = 0; i < jsonArrayObject.length(); i++) {

				JSONObject json;
				try {
					json = jsonArrayObject.getJSONArray(i).getJSONObject(3);
					if(json!=null && json.length()>0){
						isSyncAvailabe = true;
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					break;
				}

			}
			return isSyncAvailabe;
		}
		
		/**
		 * Show warning dialog if Sync data is available while changing site.
		 */
		public void showChangesiteWarningDialog() {
			
			new AlertDialog.Builder(mActivity)
	        .setTitle(getString(R.string.warning))
	        .setMessage(getString(R.string.logout_warning))
	        .setCancelable(false)
	        .setPositiveButton(getString(R.string.yes),
	                new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int whichButton) {
	                    	dialog.dismiss();
	                    	// Yes uploads first, tagged "CHANG". No skips the upload and opens the
	                    	// site list directly.
	                    	syncChangeData("CHANG");
	                    }
	                }
	                )
	        .setNegativeButton(getString(R.string.no),
	                new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                        dialog.dismiss();

	    					Intent siteListdetail = new Intent(getActivity(), SiteListDetailActivity.class);
	    					siteListdetail.putExtra("FROM","more");
	    					mActivity.startActivityForResult(siteListdetail,SITE_SELECTION);
	                    }
	                }
	                )
	                .create().show();
		}

		/**
		 * Show warning dialog for user logout, if sync data available 
		 */
		public void showLogoutWarningDialog() {
			
			new AlertDialog.Builder(mActivity)
	        .setMessage(getString(R.string.logout_warning))
	        .setCancelable(false)
	        .setPositiveButton(getString(R.string.yes),
	                new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int whichButton) {
	                    	dialog.dismiss();
	                    	syncChangeData("LOGOUT");
	                    }
	                }
	                )
	        .setNegativeButton(getString(R.string.no),
	                new DialogInterface.OnClickListener() {
	                    // No logs out without uploading and clears the same login and password
	                    // values as logoutUser. Here LoginActivity is started before the host is
	                    // finished.
	                    public void onClick(DialogInterface dialog, int which) {
	                        dialog.dismiss();

	                        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mActivity);

							SharedPreferences.Editor editorPref = pref.edit();
							editorPref.putString(VoicePodConstants.LOGIN, "No");
							editorPref.putString(VoicePodConstants.PASSWORD,"");
							editorPref.commit();

							startActivity(new Intent(mActivity,LoginActivity.class));
							mActivity.finish();
							
	                    }
	                }
	                )
	                .create().show();
		}
		
		/**
		 * Sync local data base changes with server while user moving in ChangeSite or Logout
		 * @param move 
		 */
		private void syncChangeData(final String move){

			// The list is read on the calling thread before the worker starts, so the upload sends
			// the data as it stood when the user confirmed.
			final JSONArray jsonArrayObject = new UtilsVoicePod().refreshVoicepodListFrom(mActivity);

			mProgressDialog = UtilsVoicePod.showProgressDiaLog(getActivity(),getActivity().getString(R.string.loading_msg));

			mProgressDialog.show();

			new Thread(new Runnable() {

				@Override
				public void run() {
					// The response string is parsed later on the Handler's thread. A response that
					// is not a JSON array, or that lacks the expected entries, lands in the
					// JSONException branch with the connection-failed message.
					final String resultString = new WebInteractor().uploadRoomDataPlist(jsonArrayObject, mActivity);

					mSyncHandler.post(new Runnable() {

						@Override
						public void run() {

							mProgressDialog.dismiss();

							try {

								JSONArray jsArr = new JSONArray(resultString);
								// Index 1 is a status code: above zero is treated as a failed
								// upload, and zero or less as success. A response with 0 at index
								// 1 goes on to logout or the site list, while one with 2 shows the
								// failure dialog.
								int status = jsArr.getInt(1);

								if (status > 0) {

									String title = getString(R.string.sync_upload_fail);
									String msg   = getString(R.string.post_error);

									// The first string of the array at index 2 replaces the
									// default message only when it is non-empty. getJSONArray
									// throws if index 2 is missing or not an array, which sends
									// control to the catch instead.
									if(jsArr.getJSONArray(2)!=null && jsArr.getJSONArray(2).getString(0)!=null && !jsArr.getJSONArray(2).getString(0).equalsIgnoreCase("")){
										msg = jsArr.getJSONArray(2).getString(0);
									}

									UtilsVoicePod.showMessageDialog(getActivity(), title, msg);

								} else {

									// The move tag is compared case-insensitively with the
									// more_logout string resource. Only a match logs out, and any
									// other tag reopens the site list for a result.
									if(move.equalsIgnoreCase(getString(R.string.more_logout))){
										
										logoutUser();
									}else {
										
										Intent siteListdetail = new Intent(getActivity(), SiteListDetailActivity.class);
										siteListdetail.putExtra("FROM","more");
										mActivity.startActivityForResult(siteListdetail,SITE_SELECTION);
									}

								}

							} catch (JSONException e) {

								e.printStackTrace();

								String title = getString(R.string.sync_upload_fail);
								String msg   = getString(R.string.connection_failed);

								UtilsVoicePod.showMessageDialog(getActivity(), title, msg);
							}
						}
					});
				}
			}).start();

		}
		
		/**
		 * Stores "No" for the login flag and an empty password, dismisses the progress dialog if
		 * it is showing, then finishes the host and opens LoginActivity. It is called both from
		 * the logout worker thread and from the upload result callback.
		 */
		void logoutUser(){
			
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mActivity);

			SharedPreferences.Editor editorPref = pref.edit();
			editorPref.putString(VoicePodConstants.LOGIN, "No");
			editorPref.putString(VoicePodConstants.PASSWORD,"");
			editorPref.commit();
			
			if(mProgressDialog !=null && mProgressDialog.isShowing()){
				mProgressDialog.dismiss();
			}
			
			mActivity.finish();
			startActivity(new Intent(mActivity,LoginActivity.class));
		}
}
