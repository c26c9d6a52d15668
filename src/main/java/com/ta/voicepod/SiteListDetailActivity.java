/*
 * Lists the sites stored in the local database as tappable rows, lets the user pick one as the
 * current site, add or edit sites through AddSiteActivity, and delete ticked rows in an edit mode.
 * Picking a site copies its fields into the default SharedPreferences. When the screen was opened
 * with FROM "more", picking a site also connects a socket to the stored ip and port, sends a LOGIN
 * command, then DATA;ROOMLIST, and finally downloads room data with WebInteractor, each step
 * posted to the next through mHandler. Any failure clears IsSiteSlected, which blocks leaving the
 * screen and makes onPause restore the site captured by getprevdata.
 */
package com.ta.voicepod;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ta.voicepod.db.VoicePodDBHelper;
import com.ta.voicepod.interacter.WebInteractor;
import com.ta.voicepod.utils.ServerSocketThread;
import com.ta.voicepod.utils.UtilsVoicePod;
import com.ta.voicepod.utils.ValidatorVoicePod;
import com.ta.voicepod.utils.VoicePodConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * 
 * SiteListDetailActivity Controller Class
 * 
 *
 */
public class SiteListDetailActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Holds one inflated row per site; showSiteCustomListview empties it and refills it on every
	 * rebuild.
	 */
	LinearLayout mCustomListParentLayout;
	/**
	 * Context kept for dialogs and preference lookups made from the background threads below.
	 */
	private Context mActivity;
	Bundle mBundle;
	/**
	 * Created only when a site switch starts; handleMessage and dismissDiolog rely on it already
	 * being assigned.
	 */
	private ProgressDialog mProgressDialog;

	/**
	 * While edit mode is on, mAddSiteButton acts as the Cancel button.
	 */
	Button mUserLoginButton, mAddSiteButton;
	Button mEditButton, mDeleteButton, mEditRowButton; 
	/**
	 * These row view fields point at the row inflated last; row listeners find their own row
	 * through view tags instead.
	 */
	RelativeLayout mSiteRelativeLayout;
	TextView mSiteNameTextView, mArrowTextView, mSelectedSiteTextView,mHeaderTextView, mLastSelectedSiteTextView;
	ImageView mDeleteImageView;

	VoicePodDBHelper mVoicePodDBObject;
	/**
	 * mSiteNameList is rebuilt from the database on each refresh, and list index equals row
	 * position. mSelectedSiteNameList holds entries of mSiteNameList ticked for deletion; contains
	 * and remove use HashMap equality, so they compare keys and values.
	 */
	List<HashMap<String, String>> mSelectedSiteNameList,mSiteNameList;
	/**
	 * Index of the row last tapped in select mode.
	 */
	public int myPosition;

	/**
	 * Licence values in row order, refilled on every refresh and handed to AddSiteActivity through
	 * its static field.
	 */
	ArrayList<String> licenceArray = new ArrayList<String>();
	/**
	 * True while rows show delete checkboxes instead of check marks.
	 */
	boolean mIsEditClicked = false;
	/**
	 * mIsCancel is true whenever edit mode is on. isSiteChange is returned to the caller as
	 * "site_change".
	 */
	boolean mIsCancel = false, mIsDeleteLayoutVisible=false, isSiteChange=false;
	/**
	 * Whether the current preference selection is usable; failed connects or downloads set it
	 * false, which blocks leaving and makes onPause restore the earlier site.
	 */
	boolean IsSiteSlected = false;

	// Updates the progress dialog text with the current download message
	Handler mHandler = new Handler()
	{
		// Ignores the message contents and only refreshes the text from
		// VoicePodConstants.My_Message; Runnables posted to mHandler by the login chain run
		// directly and never reach this method.
		@Override
		public void handleMessage(Message msg)
		{
			mProgressDialog.setMessage(VoicePodConstants.My_Message);
		}
	};

	/** <br>
	 * Called when the activity is first created. 
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// mActivity must be set before any thread or dialog below uses it.
		mActivity = this;
		setActivity(this);
		setContentView(R.layout.activity_site_list_detail_layout);
		// myPrefs has to be loaded before getprevdata, which reads from it, so that the site
		// current at creation is captured for a later restore.
		myPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		mSiteNameposition=myPrefs.getInt("site_name",0);
		// Starts true so the user can leave the screen until a switch attempt fails.
		IsSiteSlected=true;
		getprevdata();
		mSelectedSiteNameList = new ArrayList<HashMap<String,String>>();
		//Class added to interact DataBase
		mVoicePodDBObject = new VoicePodDBHelper(this);
		// The extras must carry a "FROM" string, because initUIViews calls equalsIgnoreCase on it
		// without a null check.
		mBundle = getIntent().getExtras();
		initUIViews();		
	}

	@Override
	protected void onResume() 
	{
		// Rebuilding on every resume shows rows added, edited or deleted in AddSiteActivity, and
		// keeps the current edit mode.
		showSiteCustomListview(mIsEditClicked);
		super.onResume();
	}
	private void initUIViews() 
	{
		mUserLoginButton = (Button) findViewById(R.id.header_buttonLeft);
		mAddSiteButton = (Button) findViewById(R.id.header_buttonRight);
		mEditButton = (Button) findViewById(R.id.activity_site_list_edit_button);
		mDeleteButton = (Button) findViewById(R.id.activity_site_list_delete_button);
		mHeaderTextView = (TextView) findViewById(R.id.header_textViewHeading);
		mCustomListParentLayout = (LinearLayout) findViewById(R.id.activity_site_list_linearlayout);

		mUserLoginButton.setVisibility(View.VISIBLE);
		mAddSiteButton.setVisibility(View.VISIBLE);
		mUserLoginButton.setBackgroundResource(R.drawable.back_med__button);
		
		// When opened from "more", the left header button becomes Done; in both cases it leaves
		// through the same onClick branch.
		if (mBundle.getString("FROM").equalsIgnoreCase("more")) 
		{
			mUserLoginButton.setText("Done");
			mUserLoginButton.setPadding(5, 3, 5, 3);
			mUserLoginButton.setBackgroundResource(R.drawable.gen_orange_long_btn);
		}
		else{
			mUserLoginButton.setText(getString(R.string.User_Login));
		}

		mUserLoginButton.setTextColor(Color.WHITE);

		mHeaderTextView.setText(getString(R.string.label_site_header));

		//Do Setting Click Event
		mUserLoginButton.setOnClickListener(this);
		mAddSiteButton.setOnClickListener(this);
		mEditButton.setOnClickListener(this);
		mDeleteButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) 
	{
		// The result is set before the check, so even when leaving is refused the result is ready
		// for a later finish.
		if(v == mUserLoginButton)
		{
			//set activity result

			Intent intent = new Intent();
			intent.putExtra("site_change", isSiteChange);

			setResult(RESULT_OK,intent);
			if(IsSiteSlected)
				finish();
			else
				UtilsVoicePod.showMessageDialog(this, getString(R.string.site_selection_msg), false);


		}
		else if(v == mAddSiteButton)
		{
			// In edit mode the right header button cancels: it undoes the edit-mode header in the
			// same way as the delete confirmation does, then rebuilds the rows in select mode.
			if(mIsCancel)
			{
				mIsCancel = false;
				mIsEditClicked = false;
				mUserLoginButton.setVisibility(View.VISIBLE);
				mAddSiteButton.setText("");
				mAddSiteButton.setBackgroundResource(R.drawable.nav_plus_selector);
				mDeleteButton.setVisibility(View.GONE);
				mDeleteButton.setEnabled(false);
				mDeleteButton.setText(getString((R.string.label_delete)));
				mDeleteButton.setBackgroundResource(R.drawable.gen_red_med_btn);
				mEditButton.setVisibility(View.VISIBLE);
				showSiteCustomListview(mIsEditClicked);
			}
			else
			{
				// The current rows and licences reach AddSiteActivity through its static fields
				// instead of intent extras; request code 11 is handled in onActivityResult.
				Intent addSiteIntent = new Intent(this, AddSiteActivity.class);
				addSiteIntent.putExtra("from", "add");
				addSiteIntent.putExtra("site_selected", IsSiteSlected);

				AddSiteActivity.licenceArray = licenceArray;
				AddSiteActivity.mSiteNameList = mSiteNameList;

				startActivityForResult(addSiteIntent, 11);
			}

		}
		else if(v == mEditButton)
		{
			// Entering edit mode clears earlier delete picks, so the Delete count starts from
			// zero.
			mIsEditClicked = true;
			mIsCancel = true;
			if(mSelectedSiteNameList!=null)
				mSelectedSiteNameList.clear();
			mUserLoginButton.setVisibility(View.GONE);
			mAddSiteButton.setBackgroundResource(0);
			mAddSiteButton.setText(getString((R.string.cancel)));
			mAddSiteButton.setTextColor(Color.WHITE);
			mAddSiteButton.setBackgroundResource(R.drawable.gen_gray_long_on_btn);
			mDeleteButton.setVisibility(View.VISIBLE);
			mEditButton.setVisibility(View.GONE);
			showSiteCustomListview(mIsEditClicked);
		}
		else if(v == mDeleteButton)
		{
			// Rows are deleted only after the user confirms in the dialog.
			showDeleteSiteDialog();
		}

	}

	/*****************************************************************************************************************
	 * Method to populate the Site List in listview
	 */
	SharedPreferences myPrefs;

	/**
	 * Reads every site row into maps keyed by column name, then inflates one view per map. Each
	 * listener captures isEditClicked at build time, so every mode change must call this method
	 * again, and each toggle does. Errors are printed, and the database is closed in finally.
	 */
	private void showSiteCustomListview(final boolean isEditClicked) 
	{
		try 
		{
			//Open DataBase
			mVoicePodDBObject.open();
			mSiteNameList = new ArrayList<HashMap<String,String>>();
			licenceArray.clear();
			//Fetch All Records from DataBase
			Cursor siteDataCursor = mVoicePodDBObject.fetchAddSiteALLRecord();
			// An empty table skips the loop: the list stays empty and the cleared layout shows no
			// rows.
			if(siteDataCursor.getCount() > 0 && siteDataCursor.moveToFirst())
			{
				//Calculate Each Record inside DataBase
				for(int i=0;i< siteDataCursor.getCount();i++)
				{
					//Create HashMap for store key and value pair
					HashMap<String, String> mapHashMap = new HashMap<String, String>(); 
					//Put Key and its values
					mapHashMap.put("row_id", siteDataCursor.getString(siteDataCursor.getColumnIndexOrThrow("row_id")));
					mapHashMap.put("name", siteDataCursor.getString(siteDataCursor.getColumnIndexOrThrow("name")));
					mapHashMap.put("licence", siteDataCursor.getString(siteDataCursor.getColumnIndexOrThrow("licence")));

					licenceArray.add(siteDataCursor.getString(siteDataCursor.getColumnIndexOrThrow("licence")).toString());

					mapHashMap.put("password", siteDataCursor.getString(siteDataCursor.getColumnIndexOrThrow("password")));
					mapHashMap.put("directory_ip", siteDataCursor.getString(siteDataCursor.getColumnIndexOrThrow("directory_ip")));
					mapHashMap.put("port", siteDataCursor.getString(siteDataCursor.getColumnIndexOrThrow("port")));

					mSiteNameList.add(mapHashMap);
					siteDataCursor.moveToNext();
				}
			}
			//close cursor
			siteDataCursor.close();
			// Clearing first stops repeated refreshes from stacking duplicate rows.
			mCustomListParentLayout.removeAllViews();
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if(mSiteNameList!=null){  
				for(int i=0;i< mSiteNameList.size(); i++)
				{ 
					final View vw = inflater.inflate(R.layout.site_list_row_layout, null);
					mDeleteImageView = (ImageView) vw.findViewById(R.id.site_row_delete_imageview);
					mSiteNameTextView = (TextView) vw.findViewById(R.id.site_row_site_textvw);
					mArrowTextView = (TextView) vw.findViewById(R.id.site_row_TextView);
					mEditRowButton = (Button) vw.findViewById(R.id.site_row_editButton);
					mSiteRelativeLayout = (RelativeLayout) vw.findViewById(R.id.site_row_relatvLyrt);
					// Rows after the first get a visible edit button; row 0 keeps whatever
					// visibility the layout gives it, and edit mode hides the button below.
					if ( i > 0 )
					{
						mEditRowButton.setVisibility(View.VISIBLE);
					}

					// This position i have set to edit button
					mEditRowButton.setTag(i );

					// The row view is tagged with its arrow, and the arrow with the position, so a
					// row tap goes from view to arrow to index.
					mArrowTextView.setTag(i );
					vw.setTag(mArrowTextView);

					// This position i have set to delete button
					mDeleteImageView.setTag( i );
					mSiteNameTextView.setText(mSiteNameList.get(i).get("name"));
					mCustomListParentLayout.addView(vw);

					// Index and name checks both run for each row in ascending order, so the last
					// assignment wins: if the name matches row 0 and the stored index is 2, the
					// field ends at row 2's arrow while row 0 shows the check mark.
					if ( i==mSiteNameposition) 
					{
						mLastSelectedSiteTextView = mArrowTextView;
					}




					// set Edit view to selected rows
					if ( isEditClicked ) 
					{
						mDeleteImageView.setVisibility(View.VISIBLE);
						mArrowTextView.setVisibility(View.INVISIBLE);
						mEditRowButton.setVisibility(View.GONE);
					}
					// The comparison ignores case; "Demo" is the fallback when no site name is
					// stored.
					if (myPrefs.getString("site_name_selected", "Demo").equalsIgnoreCase( mSiteNameList.get(i).get("name") ) ) 
					{
						if ( !isEditClicked && IsSiteSlected)
						{
							mArrowTextView.setVisibility(View.VISIBLE);
							mArrowTextView.setBackgroundResource(R.drawable.btn_check_on);
							mLastSelectedSiteTextView = mArrowTextView;
						}
					} 


					// Toggles the row's map in or out of the delete picks, then enables Delete
					// with the count, for example the label followed by "(2)" for two picks, or
					// disables it at zero.
					mDeleteImageView.setOnClickListener(new View.OnClickListener() 
					{
						@Override
						public void onClick(View v) 
						{  
							int position=(Integer) v.getTag(); 
							if ( (mSelectedSiteNameList != null) && ( mSelectedSiteNameList.contains( mSiteNameList.get(position)))) 
							{
								mSelectedSiteNameList.remove( mSiteNameList.get(position));
								((ImageView) v).setImageResource(R.drawable.table_hide_check_uncheck);
							}
							else 
							{
								mSelectedSiteNameList.add( mSiteNameList.get(position));
								((ImageView) v).setImageResource(R.drawable.table_hide_check);
							}

							if ( (mSelectedSiteNameList != null) && ( mSelectedSiteNameList.size() > 0 ) ) 
							{
								mDeleteButton.setEnabled(true);
								mDeleteButton.setBackgroundResource(R.drawable.gen_red_med_on_btn);
								mDeleteButton.setText(getString((R.string.label_delete)) +"("+ mSelectedSiteNameList.size()+")");
							}
							else
							{
								mDeleteButton.setText(getString((R.string.label_delete)));
								mDeleteButton.setBackgroundResource(R.drawable.gen_red_med_btn);
								mDeleteButton.setEnabled(false);
							}
						}
					});

					// The view id holds the position for the edit-mode branch of the row listener.
					vw.setId(i);						
					vw.setOnClickListener(new View.OnClickListener() 
					{

						@Override
						public void onClick(View v) 
						{
							if ( !isEditClicked ) 
							{
								// The previous check mark is hidden before the new row is marked,
								// so at most one arrow shows as checked.
								if ( mLastSelectedSiteTextView != null)
								{
									mLastSelectedSiteTextView.setVisibility(View.INVISIBLE);
									mLastSelectedSiteTextView.setBackgroundResource(R.drawable.btn_check_off);
								}
								TextView arrowTextView = (TextView) v.getTag();
								mLastSelectedSiteTextView = arrowTextView;
								int position = (Integer) arrowTextView.getTag();
								myPosition = position;
								arrowTextView.setVisibility(View.VISIBLE);
								arrowTextView.setBackgroundResource(R.drawable.btn_check_on);

								//store in SharedPreference
								if(!myPrefs.getString("site_name_selected", "").equalsIgnoreCase(mSiteNameList.get(position).get("name")) || !IsSiteSlected)
								{
									SharedPreferences.Editor prefsEditor = myPrefs.edit();
									prefsEditor.putInt("site_name", position);
									prefsEditor.putString("site_name_selected", mSiteNameList.get(position).get("name"));
									prefsEditor.putString("site_name_license", mSiteNameList.get(position).get("licence"));
									prefsEditor.putString("site_name_password", mSiteNameList.get(position).get("password"));
									prefsEditor.putString("site_name_ip", mSiteNameList.get(position).get("directory_ip"));
									prefsEditor.putString("site_name_port", mSiteNameList.get(position).get("port"));
									prefsEditor.commit(); 

									// Reported to the caller as "site_change" when the screen
									// closes.
									isSiteChange=true;

									// Only the "more" entry point connects to the site; otherwise
									// the tap just saves the choice.
									if (mBundle !=null && mBundle.getString("FROM").equalsIgnoreCase("more")) 
									{
										mProgressDialog = UtilsVoicePod.showProgressDiaLog(mActivity, mActivity.getString(R.string.loading_msg));
										mProgressDialog.show();
										// The dialog is shown before the network check and
										// dismissed when it fails; IsSiteSlected is left unchanged
										// here.
										if (!ValidatorVoicePod.isNetworkAvailable(SiteListDetailActivity.this))
										{
											dismissDiolog();
											String title = getResources().getString(R.string.label_message);
											UtilsVoicePod.showMessageDialog(SiteListDetailActivity.this, title,getActivity().getString(R.string.network_failed_message));

										}
										else
										{
											// The socket must be built before createSocketThread,
											// whose thread polls mSocketThread.
											initSiteSocket();
											createSocketThread();
										}
									}
								}
							}
							else 
							{
								// In edit mode a row tap toggles the same delete pick as its
								// checkbox, using the view id as the position.
								int position=Integer.valueOf( v.getId() );

								ImageView delCheckView = (ImageView) v.findViewById(R.id.site_row_delete_imageview);

								if(mSelectedSiteNameList!=null && mSelectedSiteNameList.contains(mSiteNameList.get(position))) 
								{
									mSelectedSiteNameList.remove(mSiteNameList.get(position));
									delCheckView.setImageResource(R.drawable.table_hide_check_uncheck);
								}
								else 
								{
									mSelectedSiteNameList.add(mSiteNameList.get(position));
									delCheckView.setImageResource(R.drawable.table_hide_check);
								}

								if((mSelectedSiteNameList != null) && (mSelectedSiteNameList.size() > 0))
								{
									mDeleteButton.setEnabled(true);
									mDeleteButton.setBackgroundResource(R.drawable.gen_red_med_on_btn);
									mDeleteButton.setText(getString((R.string.label_delete)) +"("+mSelectedSiteNameList.size() +")");
								}
								else 
								{
									mDeleteButton.setText(getString((R.string.label_delete)));
									mDeleteButton.setBackgroundResource(R.drawable.gen_red_med_btn);
									mDeleteButton.setEnabled(false);
								}
							} 
						}
					});

					// Opens AddSiteActivity in edit mode with the row's fields; "id" carries the
					// database row_id.
					mEditRowButton.setOnClickListener(new View.OnClickListener() 
					{
						@Override
						public void onClick(View v) 
						{  
							Intent addSiteIntent = new Intent(SiteListDetailActivity.this, AddSiteActivity.class);
							addSiteIntent.putExtra("from", "edit");
							// This position i have set to edit button
							int position=(Integer) v.getTag();

							addSiteIntent.putExtra("id", mSiteNameList.get(position).get("row_id"));
							addSiteIntent.putExtra("site_name_selected", mSiteNameList.get(position).get("name"));
							addSiteIntent.putExtra("site_name_license", mSiteNameList.get(position).get("licence"));
							addSiteIntent.putExtra("site_name_password", mSiteNameList.get(position).get("password"));
							addSiteIntent.putExtra("site_name_ip", mSiteNameList.get(position).get("directory_ip"));
							addSiteIntent.putExtra("site_name_port", mSiteNameList.get(position).get("port"));

							AddSiteActivity.licenceArray = licenceArray;
							AddSiteActivity.mSiteNameList = mSiteNameList;
							startActivityForResult(addSiteIntent, 11);

						}
					});

				}
			}
		} 
		catch (Exception e)
		{
			// An exception stops the rebuild and leaves the rows added so far on screen.
			e.printStackTrace();
		}
		finally
		{
			//close DataBase
			mVoicePodDBObject.close();
		}

	}

	/**
	 * Server Data Fetch Methods 
	 * 
	 * */
	public void downloadRoomDataFromServer() 
	{
		// Runs the WebInteractor download off the main thread, using the stored client id, then
		// posts through a view so that showResultDialog touches views on the UI thread. It is
		// called only after checkResponse accepts the room list reply.
		new Thread(new Runnable() 
		{
			ArrayList<String> resultList;

			@Override
			public void run()
			{
				String clientID = PreferenceManager.getDefaultSharedPreferences(mActivity).getString("uder_id_pref_key", "");
				resultList = (new WebInteractor()).downLoadData(clientID, SiteListDetailActivity.this, mHandler);
				mHeaderTextView.post(new Runnable() 
				{
					public void run() 
					{
						showResultDialog(resultList, mActivity, mProgressDialog);
					}
				});
			}
		}).start();
	}

	/*****************************************************************************************************************
	 *  Method to delete the site row from database.
	 */ 
	private void deleteSiteNameRecord() 
	{
		try 
		{
			// Passes each picked row's licence to deleteAddSiteRecord. The picks are not cleared
			// here; entering edit mode again clears them.
			if ( mSelectedSiteNameList != null )
			{
				Log.e("mSelectedSiteNameList.size()...", ""+mSelectedSiteNameList.size());
				mVoicePodDBObject.open();
				for ( int i = 0; i < mSelectedSiteNameList.size(); i++ ) 
				{ 
					mVoicePodDBObject.deleteAddSiteRecord(mSelectedSiteNameList.get(i).get("licence"));
				}
				mDeleteButton.setText(getString((R.string.label_delete)));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}


	/*****************************************************************************************************************
	 * Method to Show Delete Site Dialog
	 * 
	 */
	public void showDeleteSiteDialog()
	{
		// OK deletes the picks, restores the normal header and rebuilds the rows; Cancel only
		// closes the dialog, so edit mode and the picks stay as they were.
		new AlertDialog.Builder(this)
		.setMessage(getString(R.string.label_delete_layout_text)).setCancelable(false)
		.setPositiveButton(getString((R.string.label_ok)), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton) 
			{
				dialog.dismiss(); // Dismiss dialog
				deleteSiteNameRecord();
				mIsCancel = false;
				mIsEditClicked = false;
				mUserLoginButton.setVisibility(View.VISIBLE);
				mAddSiteButton.setText("");
				mAddSiteButton.setBackgroundResource(R.drawable.nav_plus_selector);
				mDeleteButton.setVisibility(View.GONE);
				mDeleteButton.setEnabled(false);
				mDeleteButton.setText(getString((R.string.label_delete)));
				mDeleteButton.setBackgroundResource(R.drawable.gen_red_med_btn);
				mEditButton.setVisibility(View.VISIBLE);
				showSiteCustomListview(mIsEditClicked);
			}
		}).setNegativeButton(getString((R.string.cancel)), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
			}
		}).create().show();
	}
	/****************************************************************************************************************** */
	/* Stores the downloaded room data and shows the result.
	 * 
	 */
	void showResultDialog(ArrayList<String> resultList, Context context, ProgressDialog progressDialog)
	{
		// Parses each result string as a JSON array and keeps its first element. For example, a
		// result of [[1,2],"x"] contributes [1,2]. A null list throws at the loop and ends in the
		// catch branch.
		JSONArray voicePodeDatajsonArray = new JSONArray();
		try 
		{
			for (int i = 0; i < resultList.size(); i++) 
			{
				JSONArray roomDatajsonArray = new JSONArray(resultList.get(i)) .getJSONArray(0);
				voicePodeDatajsonArray.put(roomDatajsonArray);
			}

			//Store voicePodeDatajsonArray into sHaredPreferences; an empty result keeps the data stored before
			if (resultList.size() > 0)
			{
				SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(context).edit();
				ed.putString(VoicePodConstants.VOICEPOD_DATA, voicePodeDatajsonArray.toString());
				ed.commit();
			}

			// The dialog is dismissed before the success or failure UI changes, whichever branch
			// follows.
			if (progressDialog != null && progressDialog.isShowing()) 
			{
				progressDialog.dismiss();
			}

			// A non-empty result marks the selection usable and checks the last selected row; an
			// empty one clears it and shows the download failure message.
			if( (resultList!=null) && (resultList.size()>0) )
			{
				IsSiteSlected=true;

				mLastSelectedSiteTextView.setVisibility(View.VISIBLE);
				mLastSelectedSiteTextView.setBackgroundResource(R.drawable.btn_check_on);

			}
			else
			{
				String title	= getString(R.string.sync_download_fail);
				String msg		= getString(R.string.fail_error);
				IsSiteSlected=false;
				mLastSelectedSiteTextView.setBackgroundResource(R.drawable.btn_check_off);
				mLastSelectedSiteTextView.setVisibility(View.GONE);
				UtilsVoicePod.showMessageDialog(context, title, msg);

			}
		} 
		catch (Exception e)
		{
			if (progressDialog != null && progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}
			e.printStackTrace();
			String title	= getString(R.string.sync_upload_fail);
			String msg		= getString(R.string.connection_failed);
			IsSiteSlected=false;
			mLastSelectedSiteTextView.setVisibility(View.GONE);
			mLastSelectedSiteTextView.setBackgroundResource(R.drawable.btn_check_off);

			UtilsVoicePod.showMessageDialog(context, title, msg);
		}
	}

	/**
	 * The stored port is parsed with Integer.parseInt, so an empty or non-numeric port throws
	 * NumberFormatException to the caller before any thread starts.
	 */
	private void initSiteSocket()
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mActivity);

		mSocketThread = new ServerSocketThread(mActivity, preferences.getString("site_name_ip", ""), Integer.parseInt(preferences.getString("site_name_port", "")));
	}

	/**
	 * A background thread counts upward until the socket reports connected or the counter reaches
	 * 150000000, then posts to the UI thread. Reaching the limit is treated as a connect failure;
	 * otherwise loginOnSite runs.
	 */
	void createSocketThread()
	{
		new Thread(new Runnable()
		{
			long i=0;
			public void run() 
			{
				while(mSocketThread.isSocketConnected()==false && i<150000000)
				{ 
					i++;

				}
				mHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						if(i>=150000000)
						{ 
							dismissDiolog();
							IsSiteSlected=false;
							mLastSelectedSiteTextView.setBackgroundResource(R.drawable.btn_check_off);
							mLastSelectedSiteTextView.setVisibility(View.GONE);
							UtilsVoicePod.showMessageDialog(SiteListDetailActivity.this, getString(R.string.site_server_fail), false);
						}
						else{
							loginOnSite();}
					}
				});
			}
		}).start();
	}
	/**
	 * Sends "LOGIN;" followed by the stored licence and password, separated by semicolons and
	 * ended by two CRLF pairs, and publishes the licence in VoicePodConstants.LICENSE. After a
	 * 1000 ms delay on mHandler it checks the reply in startdownloadRoomList.
	 */
	void loginOnSite()
	{
		String license = myPrefs.getString("site_name_license", "7012");
		String password = myPrefs.getString("site_name_password", "voicepod1");
		VoicePodConstants.LICENSE = license;
		final String logInData = "LOGIN;"+license+";"+password+"\r\n\r\n";

		mSocketThread.SendDataToNetwork(logInData);

		new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{
				mHandler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						startdownloadRoomList();
					}
				}, 1000);
			}
		}).start();

	}

	/**
	 * Reads the socket reply up to twice. A null reply makes receiveStremResponse return false. An
	 * accepted login reply is also stored under "room", and the room list reply overwrites it
	 * later.
	 */
	void startdownloadRoomList()
	{
		boolean isLogin = receiveStremResponse(mSocketThread.getResponseData());
		if(isLogin == false)
			isLogin = receiveStremResponse(mSocketThread.getResponseData());
		// A site that refuses the login ends the selection as a refused reply does.
		if(isLogin == false)
		{
			dismissDiolog();
			IsSiteSlected=false;
			mLastSelectedSiteTextView.setVisibility(View.GONE);
			mLastSelectedSiteTextView.setBackgroundResource(R.drawable.btn_check_off);
			UtilsVoicePod.showMessageDialog(SiteListDetailActivity.this, getString(R.string.site_heading) + getString(R.string.command_fail), false);
			return;
		}
		// After login succeeds, requests the room list; checkResponse then reads the reply.
		final String roomlist = "DATA;ROOMLIST\r\n";
		sendCmdTonetWork(roomlist);
	}


	/**
	 * Sends a command, then waits 1000 ms on mHandler before checkResponse polls for the reply.
	 */
	void sendCmdTonetWork(String cmd)
	{
		mSocketThread.SendDataToNetwork(cmd);
		new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{
				mHandler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						checkResponse();
					}
				}, 1000);
			}
		}).start();
	}

	/**
	 * A background thread polls the socket until a reply arrives or the counter passes 170000000,
	 * then posts to the UI thread, which reads the reply again. An accepted reply starts
	 * downloadRoomDataFromServer. A missing or refused reply dismisses the dialog and clears the
	 * selection, with the timeout message when the counter hit its limit and the command failure
	 * message otherwise.
	 */
	void checkResponse()
	{
		new Thread(new Runnable() 
		{
			byte bs[] = null;
			long i=0;

			@Override
			public void run()
			{
				bs = mSocketThread.getResponseData();
				while(bs == null)
				{
					bs = mSocketThread.getResponseData();
					i++;
					if(bs != null || i > 170000000)
						break;
				}
				mHandler.post(new Runnable() 
				{
					@Override
					public void run() 
					{
						bs = mSocketThread.getResponseData();
						// No reply, and a reply that refuses the site, both end the selection.
						if(bs == null || !receiveStremResponse(bs))
						{
							if(i>=170000000)
							{ 

								if (mProgressDialog != null && mProgressDialog.isShowing())
									mProgressDialog.dismiss();
								IsSiteSlected=false;
								mLastSelectedSiteTextView.setVisibility(View.GONE);
								mLastSelectedSiteTextView.setBackgroundResource(R.drawable.btn_check_off);
								UtilsVoicePod.showMessageDialog(SiteListDetailActivity.this, getString(R.string.connection_fail_timeout), false);
							}
							else{

								if (mProgressDialog != null && mProgressDialog.isShowing())
									mProgressDialog.dismiss();

								IsSiteSlected=false;
								mLastSelectedSiteTextView.setVisibility(View.GONE);
								mLastSelectedSiteTextView.setBackgroundResource(R.drawable.btn_check_off);
								UtilsVoicePod.showMessageDialog(SiteListDetailActivity.this, getString(R.string.site_heading) + getString(R.string.command_fail), false);
							}
						}
						else
						{
							downloadRoomDataFromServer();
						}
					}
				});
			}
		}).start();
	}


	/**
	 * Decodes the bytes as UTF-8, parses them as a JSON array and reads index 1 as the status.
	 * Status 0 stores the trimmed text under "room" and resets "history_data" to "[]". For
	 * example, ["x",0] returns true and ["x",1] returns false; non-JSON or null input also returns
	 * false.
	 */
	boolean receiveStremResponse(byte [] bs)
	{ 
		boolean isReady = true;
		try
		{
			String s =new String(bs,"UTF-8");
			Log.e("Data Received..", s.trim());
			JSONArray jArray = new JSONArray(s);
			int status = jArray.getInt(1);
			if(status == 0)
			{ 
				SharedPreferences.Editor editor = myPrefs.edit();
				editor.putString("room", s.trim());
				editor.putString("history_data", new JSONArray().toString());
				editor.commit();
			}
			else
			{
				isReady = false;
			}
		}catch(Exception e)
		{
			e.printStackTrace();
			isReady = false;
		}
		return isReady;
	}

	/**
	 * Safe to call when no dialog was ever created or it is already closed.
	 */
	void dismissDiolog() 
	{   
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
	}
	/**
	 * Name of the site returned from AddSiteActivity, taken from the result extras.
	 */
	public String result_Name="";
	/**
	 * Stored row index read in onCreate and used to preset mLastSelectedSiteTextView.
	 */
	int mSiteNameposition;



	/**
	 * Request 11 with RESULT_OK refreshes the rows, and "site_selected" false marks the current
	 * selection unusable. Result code 13 is checked for any request: from "more" it stores the new
	 * site in the static fields and asks whether to switch to it; otherwise it marks the selection
	 * usable and refreshes.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 11)
		{
			if( resultCode == RESULT_OK )
			{
				if(data!= null)
				{
					boolean siteSelected=data.getExtras().getBoolean("site_selected");

					if(siteSelected)
					{
						showSiteCustomListview(mIsEditClicked);
					}
					else
					{
						IsSiteSlected=false;
						result_Name = data.getStringExtra("name");
						showSiteCustomListview(mIsEditClicked);
					}

				}
			}
		}

		if(resultCode == 13)
		{

			if (mBundle !=null && mBundle.getString("FROM").equalsIgnoreCase("more")) 
			{
				result_Name = data.getStringExtra("name");
				myrowname = data.getStringExtra("name");
				myrowpass = data.getStringExtra("pass");
				myrowlicense = data.getStringExtra("license");
				myrowip = data.getStringExtra("ip");
				myrowport = data.getStringExtra("port");
				showDialog();
			}
			else{
				IsSiteSlected=true;
				result_Name = data.getStringExtra("name");
				showSiteCustomListview(mIsEditClicked);
			}
		}

	}
	/**
	 * Holds the site returned with result code 13 until chknewSite copies it into preferences.
	 */
	public static String myrowname,myrowpass,myrowlicense,myrowip,myrowport;
	public static int myrowId;

	/**
	 * Snapshot of the selection taken in onCreate; savePrevData writes it back.
	 */
	public static String prevrowname,prevowpass,prevrowlicense,prevrowip,prevrowport;
	public static int prevrowId;

	/**
	 * Behaves the same as the left header button: it stages "site_change" and leaves only while
	 * the selection is usable.
	 */
	@Override
	public void onBackPressed() 
	{
		Intent intent = new Intent();
		intent.putExtra("site_change", isSiteChange);

		setResult(RESULT_OK,intent);
		if(IsSiteSlected)
		{

			finish();
		}
		else
			UtilsVoicePod.showMessageDialog(this, getString(R.string.site_selection_msg), false);
	}

	/**
	 * Yes switches to the returned site through chknewSite. No clears IsSiteSlected and refreshes,
	 * so the next onPause restores the snapshot.
	 */
	public void showDialog(){
		new AlertDialog.Builder(mActivity)
		.setMessage(getString(R.string.newsitemsg)).setCancelable(false)
		.setPositiveButton(getString((android.R.string.yes)), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton) 
			{
				dialog.dismiss(); 
				chknewSite();
			}
		}).setNegativeButton(getString((R.string.no)), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
				IsSiteSlected=false;

				showSiteCustomListview(mIsEditClicked);
			}
		}).create().show();
	}

	public void chknewSite() 
	{
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		// The stored index is the current row count; with three rows listed it stores 3.
		prefsEditor.putInt("site_name", mSiteNameList.size());
		prefsEditor.putString("site_name_selected", myrowname);
		prefsEditor.putString("site_name_license", myrowlicense);
		prefsEditor.putString("site_name_password", myrowpass);
		prefsEditor.putString("site_name_ip", myrowip);
		prefsEditor.putString("site_name_port", myrowport);
		prefsEditor.commit(); 
		isSiteChange=true;
		// Follows the same connect, login and download chain as tapping a row.
		if (mBundle !=null && mBundle.getString("FROM").equalsIgnoreCase("more")) 
		{
			mProgressDialog = UtilsVoicePod.showProgressDiaLog(mActivity, mActivity.getString(R.string.loading_msg));
			mProgressDialog.show();
			if (!ValidatorVoicePod.isNetworkAvailable(SiteListDetailActivity.this))
			{
				dismissDiolog();
				String title = getResources().getString(R.string.label_message);
				UtilsVoicePod.showMessageDialog(SiteListDetailActivity.this, title,getActivity().getString(R.string.network_failed_message));

			}
			else
			{
				initSiteSocket();
				createSocketThread();
			}
		}
	}
	/**
	 * Copies the current selection from preferences into the static snapshot, using 0 and empty
	 * strings when nothing is stored.
	 */
	public void getprevdata()
	{

		prevrowId=myPrefs.getInt("site_name",0);
		prevrowname=myPrefs.getString("site_name_selected", "");
		prevowpass=myPrefs.getString("site_name_password", "");
		prevrowlicense=myPrefs.getString("site_name_license", "");
		prevrowip=myPrefs.getString("site_name_ip", "");
		prevrowport=myPrefs.getString("site_name_port", "");

	}

	public void savePrevData() 
	{
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		prefsEditor.putInt("site_name", prevrowId);
		prefsEditor.putString("site_name_selected", prevrowname);
		prefsEditor.putString("site_name_license", prevrowlicense);
		prefsEditor.putString("site_name_password", prevowpass);
		prefsEditor.putString("site_name_ip", prevrowip);
		prefsEditor.putString("site_name_port", prevrowport);
		prefsEditor.commit(); 
	}

	/**
	 * On every pause while the selection is unusable, the snapshot is written back, so preferences
	 * keep the last working site; this also happens when AddSiteActivity opens on top.
	 */
	@Override
	public void onPause() 
	{
		if(!IsSiteSlected)
			savePrevData();
		super.onPause();
	}

}
