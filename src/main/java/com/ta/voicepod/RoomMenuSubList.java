/*
 * Shows one level of a room's command menu as titled sections of rows, built from a shared JSON
 * menu array, and sends the chosen command to the site over a socket. onCreateView wires the
 * header and buttons, then initializeView looks up the menu named by cmdKeyStack's first key and
 * hands its sections to loadMenuList, which builds each section's rows in loadSubMenueList. A send
 * press goes through sendCMDToNetwork, sendCmdTonetWork and checkResponse, each running a
 * background thread that posts back to mHandler, and ends in receiveStremResponse. Edit mode, the
 * key stack and the custom-response text live in static fields, so every instance shares them and
 * edit mode survives a rebuilt view.
 */
package com.ta.voicepod;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ta.voicepod.interacter.WebInteractor;
import com.ta.voicepod.utils.MultipartCMDAction;
import com.ta.voicepod.utils.ServerSocketThread;
import com.ta.voicepod.utils.UtilsVoicePod;
import com.ta.voicepod.utils.VoicePodConstants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RoomMenuSubList extends BaseFragment implements View.OnClickListener {
	public String mListItemHeading = "";
	/**
	 * Layout holding the sections of items.
	 */
	public  LinearLayout mScrolLinearLayout;
	/**
	 * Layout holding the items of the current section.
	 */
	public static LinearLayout submenuListViewConatiner;
	
	/**
	 * Room json array
	 */
	public JSONArray mRoomJsonArry;
	 /***
	 *This variable's its store the json object
	 */
	public JSONObject mRoomJsonObj;
	 /***
	 * This variable's its store the command menu array for the getting the individual command 
	 */
	public String[] mMenueCMDArray;
	/***
	 * Header title and back button.
	 */
	private TextView mHeaderTextView,mButtonBack;
	/**
	 * Pipe-joined command keys of every section, rebuilt on each loadMenuList; sections "A|B" and
	 * "C" give "A|B|C", which the Add button passes on.
	 */
	public  String mCMDSelectionKey = "";
	String mBackButtonText="",mHeading="";
	private JSONArray mMenuDiscArray;
	/**
	 * Static and shared by every instance: index 0 is the key of the menu shown, index 1 its
	 * parent, whose heading becomes the back label; the back button removes index 0.
	 */
	public static String mCmdKey ="";
	public static ArrayList<String> cmdKeyStack = new ArrayList<String>();
	private Button mButtonAdd,mEditButton,mRefreshButton,mHideButton;
	/**
	 * Reset on each send press and read in receiveStremResponse, so a custom response text applies
	 * only to the command just sent.
	 */
	private static boolean isCustomData = false;
	private static String StrCustomData = ""; 
	private String mDialogHeading="";
	List<String> mSelectedSiteNameList;
	/**
	 * Static so initUi can restore edit mode when the view is rebuilt; the selection list itself
	 * starts empty on each onCreateView.
	 */
	static boolean mIsEditClicked=false;
	ImageView mDeleteImageView; 
	static boolean mIsDeleteLayoutVisible = false;

	private ProgressDialog mProgressDialog;
	/**
	 * Created without a Looper argument, so it posts to the thread that built the fragment; the
	 * socket threads use it to reach the UI. Any message it receives, such as from the refresh
	 * call it is passed to, replaces the progress text, so mProgressDialog must already be set.
	 */
	Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			mProgressDialog.setMessage(VoicePodConstants.My_Message);
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no parent container nothing is inflated and the fragment has no UI.
		View view = null;
		if (container == null) {
			return null;
		} else {
			view = inflater.inflate(R.layout.submenu_list, container, false);
			mSelectedSiteNameList =  new ArrayList<String>();
			// Order matters: initUi changes the add and back buttons found here, and
			// initializeView needs the header views and the scroll layout set up by both.
			setActivityHeader(mActivity, view);
			initUi(view);
			initializeView();

		}
		return view;
	}

	void initializeView()
	{
		try {
			// Index 2 of the menu array maps a menu key to [heading, sections]; index 3 maps a row
			// key to that row's data. Any lookup failure is caught below, leaving the header and
			// list unset.
			mRoomJsonObj = mRoomJsonMenuArray.getJSONObject(2);
			mRoomJsonArry = mRoomJsonMenuArray;
			mMenuDiscArray = mRoomJsonObj.getJSONArray(cmdKeyStack.get(0)).getJSONArray(1);
			mHeading = mRoomJsonObj.getJSONArray(cmdKeyStack.get(0)).getString(0);
			// With a parent on the stack the back label is the parent's heading; otherwise it is
			// the saved room name, and for the main menu that name moves to the heading while the
			// back label reads "Rooms".
			if(cmdKeyStack.size()>1)
				mBackButtonText = mRoomJsonObj.getJSONArray(cmdKeyStack.get(1)).getString(0);
			else
			{
				SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(mActivity);
				mBackButtonText = preference.getString("room_name", "");
				if(cmdKeyStack.get(0).equalsIgnoreCase("M_MMAINMENU"))
				{
					mHeading = mBackButtonText;
					mBackButtonText = "Rooms";
				}

			}
			// A label over 9 characters gets the wider background: "Living Room" (11) uses the
			// medium one, "Kitchen" (7) the standard one.
			if(mBackButtonText.length()>9)
			{
				mButtonBack.setBackgroundResource(R.drawable.back_med__button);
			}else{
				mButtonBack.setBackgroundResource(R.drawable.back_btn_selector);
			}
			mButtonBack.setText(mBackButtonText);
			mHeaderTextView.setText(mHeading);
			loadMenuList(mMenuDiscArray);
		} catch (Exception e) {
			e.printStackTrace();
		}


	}

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every section is rebuilt, so rows shown again by MaintenanceActivity appear.
		loadMenuList(mMenuDiscArray);
	}


	private void setActivityHeader(Activity activity,View v)
			{
		mHeaderTextView = (TextView) v.findViewById(R.id.header_textViewHeading);
		// mHeading is still empty the first time this runs; initializeView sets the real heading
		// text afterwards.
		mHeaderTextView.setText(mHeading);

		mButtonAdd = (Button) v.findViewById(R.id.header_buttonRight);
		mButtonBack = (Button) v.findViewById(R.id.header_buttonLeft);
		mButtonBack.setTextColor(Color.WHITE);
		mButtonAdd.setVisibility(View.VISIBLE);
		mButtonBack.setVisibility(View.VISIBLE);
		mButtonBack.setOnClickListener(this);
		mButtonAdd.setOnClickListener(this);
			}


	private void initUi(View v)
	{
		mScrolLinearLayout=(LinearLayout)v.findViewById(R.id.submenu_list_ScrolViewLayout);
		mEditButton = (Button)v.findViewById(R.id.submenu_buttonEdit);
		mHideButton = (Button)v.findViewById(R.id.submenu_button_hide);
		mRefreshButton = (Button) v.findViewById(R.id.submenu_buttonRefresh);
		mEditButton.setOnClickListener(this);
		mHideButton.setOnClickListener(this);
		mRefreshButton.setOnClickListener(this);
		// Mirrors the two branches of onClick's edit toggle; the hide button starts disabled
		// because no row is selected yet.
		if(mIsEditClicked)
		{
			mEditButton.setText(getString(R.string.cancel));
			mEditButton.setBackgroundResource(R.drawable.gen_gray_long_on_btn);
			mHideButton.setVisibility(View.VISIBLE);		
			mButtonAdd.setVisibility(View.INVISIBLE);
			mButtonBack.setVisibility(View.INVISIBLE);
			mRefreshButton.setVisibility(View.GONE);
			mHideButton.setEnabled(false);
			mHideButton.setText(getString(R.string.label_hide));
		}else{
			mEditButton.setText(getString(R.string.label_edit));
			mEditButton.setBackgroundResource(R.drawable.gen_orange_long_btn);
			mHideButton.setVisibility(View.GONE);
			mButtonAdd.setVisibility(View.VISIBLE);
			mButtonBack.setVisibility(View.VISIBLE);
			mRefreshButton.setVisibility(View.VISIBLE);
			mHideButton.setEnabled(false);
		}
	}


	/**
	 * this function its read the data from the json array and display it on the screen as 
	 * per the structure designed on the xml layout.
	 * @param cmdJsonArray 
	 */
	private void loadMenuList(JSONArray cmdJsonArray)
	{
		try {

			// The list is built both in initializeView and in onResume, so clearing first keeps
			// sections from appearing twice.
			mScrolLinearLayout.removeAllViews();

			// Each section entry holds its heading at index 1 and a pipe-separated key list at
			// index 2; "M_A|B" yields two rows, a submenu and a command.
			for(int i=0;i<cmdJsonArray.length();i++)
			{

				JSONArray menuDiscArray=cmdJsonArray.getJSONArray(i);
				String menuDiscHeading=menuDiscArray.getString(1);
				String menuDisc=menuDiscArray.getString(2);
				String[] menueDiscriCMDArry=menuDisc.split("\\|");
				// mCMDSelectionKey gathers the keys of every section for the Add button; the other
				// fields end up holding the last section's values.
				mMenueCMDArray =menueDiscriCMDArry;
				mListItemHeading=menuDiscHeading;
				mCMDSelectionKey = (i == 0 ? "" : mCMDSelectionKey + "|") + menuDisc;
				View view = mActivity.getLayoutInflater().inflate(R.layout.sublistview_container,null);
				// Static, so after the loop it points at the last section's container only.
				submenuListViewConatiner = (LinearLayout)view.findViewById(R.id.sublist_view_container);
				TextView listSectonHeading = (TextView)view.findViewById(R.id.submenu_list_heading);
				listSectonHeading.setText(menuDiscHeading);

				loadSubMenueList(mMenueCMDArray, submenuListViewConatiner);
				mScrolLinearLayout.addView(view);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * load submenu an read from command array
	 * @param cmdMenueArray
	 * @param subViewContainer
	 */
	private void loadSubMenueList(String[] cmdMenueArray,
			LinearLayout subViewContainer) {
		String cmdMenuShown = "";
		String menuName="";
		for (int i = 0; i < cmdMenueArray.length; i++) {
			try {
				// A key missing from index 3 throws, and the per-row catch skips just that row.
				JSONArray jsonArraobj = mRoomJsonArry.getJSONObject(3).getJSONArray(cmdMenueArray[i]);
				LayoutInflater inflater = getActivity().getLayoutInflater();
				View view = inflater.inflate(R.layout.sublist_subtitle_raw, null);
				final TextView textView = (TextView) view.findViewById(R.id.sublist_textView);
				TextView textViewt_subtitle = (TextView) view.findViewById(R.id.submenulist_textView);	
				Button sendBtn = (Button) view.findViewById(R.id.sublist_send_btn);
				mDeleteImageView = (ImageView)view.findViewById(R.id.sublist_row_delete_imageview);
				// The tag is the row's index in this section's key array, which the click handler
				// turns back into a key.
				mDeleteImageView.setTag(i);

				ImageView iv = (ImageView) view.findViewById(R.id.rowindicator);
				iv.setVisibility(View.VISIBLE);

				// In edit mode each row shows its check icon instead of the send button and the
				// indicator.
				if(mIsEditClicked)
				{
					mDeleteImageView.setVisibility(View.VISIBLE);
					sendBtn.setVisibility(View.GONE);
					iv.setVisibility(View.GONE);
				}

				// Keys starting with "M_" are submenus: entry 0 of their index-3 data is the shown
				// flag, and a shown submenu takes its name from its heading under index 2.
				if(cmdMenueArray[i].startsWith("M_"))
				{
					if(jsonArraobj!=null)
						cmdMenuShown =  jsonArraobj.getString(0);

					if(cmdMenuShown.equalsIgnoreCase("Y"))
					{
						jsonArraobj = mRoomJsonArry.getJSONObject(2).getJSONArray(cmdMenueArray[i]);
						menuName = jsonArraobj.getString(0);

					}

					iv.setBackgroundResource(R.drawable.table_detail_disclosure_btn);
					sendBtn.setVisibility(View.GONE);	

					textView.setTag(cmdMenueArray[i]);
					view.setId(i);
					view.setTag(textView);
				}
				else
				{
					// Command rows: index 10 is a custom name with index 0 as fallback, index 4
					// the shown flag, index 3 and 9 the default and custom recognition text.
					menuName = jsonArraobj.getString(10); 
					cmdMenuShown = jsonArraobj.getString(4);

					String defaultRecognition = jsonArraobj.getString(3);
					String  customRecognition = jsonArraobj.getString(9);
					// The subtitle appears only for a non-empty custom text that differs ignoring
					// case: default "lights on" with custom "lamps on" shows it, custom "Lights
					// On" does not.
					if((defaultRecognition.equalsIgnoreCase(customRecognition))==false && customRecognition.equalsIgnoreCase("")==false ){

						textViewt_subtitle.setVisibility(View.VISIBLE);
						textViewt_subtitle.setText(customRecognition);

					}

					if(menuName.length()==0)
					{
						menuName = jsonArraobj.getString(0);
					}
					if(jsonArraobj.getString(11).length()==0)
					{
						jsonArraobj.getString(2);
					}
					if(jsonArraobj.getString(9).length()==0)
					{
						jsonArraobj.getString(3);
					}

					// Tag chain used by the click handler: row view to TextView to key; the view
					// id is the row's index.
					textView.setTag(cmdMenueArray[i]);
					view.setId(i);
					view.setTag(textView);
				}
				textView.setText(menuName);

				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// In normal mode a submenu key opens the next menu level; any other key
						// sets the detail fragment's static fields before it is pushed.
						if(mIsEditClicked == false)
						{
							TextView textview = (TextView)v.getTag();
							String key = (String) textview.getTag();

							if(key.startsWith("M_"))
							{
								loadSubMenueListView(key,mHeading,textview.getText().toString());
							}else{
								CmdDiscriptionFragment fragmentObj = new CmdDiscriptionFragment();
								CmdDiscriptionFragment.mCMDKey = key;
								CmdDiscriptionFragment.mBackButtonText = mHeading;
								CmdDiscriptionFragment.mHeading = textview.getText().toString();
								mActivity.pushFragments("Rooms", fragmentObj, true, true);
							}

						}else{
							// The selection list holds keys, not positions, so a key appearing in
							// two sections is selected or cleared in both at once.
							int position = Integer.valueOf(v.getId());
							ImageView delCheckView = (ImageView)v.findViewById(R.id.sublist_row_delete_imageview);
							if(mSelectedSiteNameList!=null && mSelectedSiteNameList.contains(cmdMenueArray[position]))
							{
								mSelectedSiteNameList.remove(cmdMenueArray[position]);
								delCheckView.setImageResource(R.drawable.table_hide_check_uncheck);
							}else{
								mSelectedSiteNameList.add(cmdMenueArray[position]);
								delCheckView.setImageResource(R.drawable.table_hide_check);
							}

							// With two keys selected the hide button is enabled and its label gets
							// "(2)" appended.
							if(mSelectedSiteNameList!=null && mSelectedSiteNameList.size()>0){
								mHideButton.setEnabled(true);
								mHideButton.setBackgroundResource(R.drawable.gen_red_med_on_btn);
								mHideButton.setText(getString(R.string.label_hide)+"("+mSelectedSiteNameList.size()+")");
							}else{
								mHideButton.setEnabled(false);
								mHideButton.setBackgroundResource(R.drawable.gen_red_med_btn);
								mHideButton.setText(getString(R.string.label_hide));
							}

						}

					}
				});

				sendBtn.setTag(cmdMenueArray[i]);
				sendBtn.setOnClickListener(new View.OnClickListener() {						
					@Override
					public void onClick(View v) {
						SharedPreferences preferences = PreferenceManager
								.getDefaultSharedPreferences(mActivity);
						// The saved room number is appended to every command and used as the
						// history key.
						String key = preferences.getString("room_number", "");
						final String cmdString = (String) v.getTag();
						StrCustomData = "";
						isCustomData = false;
						try {
							UtilsVoicePod.saveHistory(key, cmdString, mActivity);
							JSONArray jsonArraobj = mRoomJsonArry.getJSONObject(3).getJSONArray(cmdString);
							// Index 12 holds a custom response text that replaces the server's
							// message in receiveStremResponse.
							String cmdCustomResponse = jsonArraobj.getString(12);
							if(cmdCustomResponse.length()>0)
							{
								isCustomData = true;
								StrCustomData = cmdCustomResponse;
							}	
							mDialogHeading = jsonArraobj.getString(10);
							if(mDialogHeading.equalsIgnoreCase(""))
							{
								mDialogHeading = jsonArraobj.getString(0);
							}

							// Index 1 is a special action: for a multipart action, "Y" asks for
							// confirmation, and any other value opens the input screen, numeric or
							// not, whose result returns through onActivityResult.
							final String cmdSpecialAction = jsonArraobj.getString(1);

							if(MultipartCMDAction.isMultiPartCmdAction(cmdSpecialAction))
							{
								if(cmdSpecialAction.equalsIgnoreCase("Y"))
									showYesNoDialog(mDialogHeading+getString(R.string.r_u_sure), cmdString, key);
								else{
									if(MultipartCMDAction.requiresNumericForAction(cmdSpecialAction))
									{
										Intent intent = new Intent(mActivity, InputDataActivity.class);
										intent.putExtra("heading", "Data Requared");
										intent.putExtra("input", jsonArraobj.getString(8));
										intent.putExtra("cmd", cmdString);
										intent.putExtra("key", key);

										intent.putExtra("action", cmdSpecialAction);
										intent.putExtra("numeric", true);
										mActivity.startActivityForResult(intent, InputDataActivity.REQ_CODE);

									}else
									{
										Intent intent = new Intent(mActivity, InputDataActivity.class);
										intent.putExtra("heading", "Data Requared");
										intent.putExtra("input", jsonArraobj.getString(8));
										intent.putExtra("cmd", cmdString);
										intent.putExtra("key", key);

										intent.putExtra("action", cmdSpecialAction);
										intent.putExtra("numeric", false);

										mActivity.startActivityForResult(intent, InputDataActivity.REQ_CODE);
									}
								}
							}else if(jsonArraobj.getString(13).equalsIgnoreCase("Y"))
							{
								showYesNoDialog(mDialogHeading+getString(R.string.r_u_sure), cmdString, key);	
							}else
							{
								// Wire format is "~CMD;" key ";" room CRLF; key K in room 12 gives
								// "~CMD;K;12\r\n".
								String command = "~CMD;"+cmdString+";"+key+"\r\n";
								sendCMDToNetwork(command);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});

				mDeleteImageView.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v){
						int position = (Integer) v.getTag();
						if(mSelectedSiteNameList!=null && mSelectedSiteNameList.contains(cmdMenueArray[position]))
						{
							mSelectedSiteNameList.remove(cmdMenueArray[position]);
							((ImageView)v).setImageResource(R.drawable.table_hide_check_uncheck);
						}else{
							mSelectedSiteNameList.add(cmdMenueArray[position]);
							((ImageView)v).setImageResource(R.drawable.table_hide_check);
						}					
						if(mSelectedSiteNameList!=null && mSelectedSiteNameList.size()>0){
							mHideButton.setEnabled(true);
							mHideButton.setBackgroundResource(R.drawable.gen_red_med_on_btn);
							mHideButton.setText(getString(R.string.label_hide)+"("+mSelectedSiteNameList.size()+")");
						}else{
							mHideButton.setEnabled(false);
							mHideButton.setBackgroundResource(R.drawable.gen_red_med_btn);
							mHideButton.setText(getString(R.string.label_hide));
						}
					}
				});
				if(cmdMenuShown.equalsIgnoreCase("Y"))
					subViewContainer.addView(view);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Load the submenu as per the command selection for the next level menuoptions
	 * @param cmdKey
	 * @param backButtonName
	 * @param heading
	 */

	void loadSubMenueListView(String cmdKey,String backButtonName,String heading) {
		try {
			// The next level's static fields are set before it is created, and its stack is
			// cleared so it starts with only this key.
			RoomMenuSubSubList.mCmdKey = cmdKey;
			RoomMenuSubSubList.cmdKeyStack.clear();
			RoomMenuSubSubList.cmdKeyStack.add(0, RoomMenuSubSubList.mCmdKey);
			RoomMenuSubSubList subsubmenuFragment = new RoomMenuSubSubList();
			mActivity.pushFragments("Rooms", subsubmenuFragment, true, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	void sendCMDToNetwork(String command)
	{
		// Shown before connecting; each outcome of the send chain, including receiveStremResponse,
		// dismisses it.
		mProgressDialog = UtilsVoicePod.showProgressDiaLog(mActivity, getString(R.string.requesting_msg));
		mProgressDialog.show();
		// A missing or disconnected socket thread is replaced, and sendCmdTonetWork then waits for
		// it to report connected.
		if(BaseActivity.mSocketThread==null ||(! BaseActivity.mSocketThread.isSocketConnected()))
		{
			initSiteSocket();
		}
		sendCmdTonetWork(command);
	}

	
	private void initSiteSocket()
	{
		SharedPreferences preferences=PreferenceManager.getDefaultSharedPreferences(mActivity);
		// Host and port come from preferences; Integer.parseInt throws here if the saved port is
		// not numeric.
		BaseActivity.mSocketThread=new ServerSocketThread(mActivity, 
				preferences.getString("site_name_ip", "site.example"),
				Integer.parseInt(preferences.getString("site_name_port", "8800")));
	}

	void sendCmdTonetWork(final String cmd)
	{
		new Thread( new Runnable( ) {
			// A field of the Runnable so the posted Runnable can read the final count after the
			// wait loop.
			long i = 0L;
			public void run( ) {

				// busy-wait for the socket to connect, bounded by a loop counter
				while( (! BaseActivity.mSocketThread.isSocketConnected()) && i<150000000L ) {
					i++;
				}
				// Connected at once gives i = 1 and the command is sent; running out at i =
				// 150000000 gives 150000001 and the timeout branch.
				i++;
				mHandler.post( new Runnable( ) {
					public void run( ) {

						if(i>=150000000L) {


							if(mProgressDialog != null && mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();
							}
							UtilsVoicePod.showMessageDialog(mActivity, getActivity().getString(R.string.response_failed_message), false);

						} else {

							// Only a successful write starts polling for the reply.
							if(( BaseActivity.mSocketThread.SendDataToNetwork(cmd))) {

								checkResponse();

							} else {
								if(mProgressDialog != null && mProgressDialog.isShowing()) {
									mProgressDialog.dismiss();
								}
								UtilsVoicePod.showMessageDialog(mActivity, mHeading+getString(R.string.command_fail), false);
							}

						}
					}
				} );
			}
		} ).start();
	}
	
	void checkResponse() {


		new Thread( new Runnable( ) {
			byte[] bs = null;
			long i = 0L;
			public void run( ) {

				// poll for a response, bounded by a loop counter
				bs = BaseActivity.mSocketThread.getResponseData();
				while( bs == null) {
					bs = BaseActivity.mSocketThread.getResponseData();

					i++;

					if(bs != null || i > 170000000L)
						break;
				}

				mHandler.post( new Runnable( ) {
					public void run( ) {
						// The response is read again here, so the branch taken depends on this
						// second read; null with a count under the limit shows the command-failed
						// message.
						bs = BaseActivity.mSocketThread.getResponseData();
						if(bs != null) {
							receiveStremResponse(bs);
						} 
						else if(i >= 170000000L) 
						{

							if(mProgressDialog != null && mProgressDialog.isShowing()) 
							{

								mProgressDialog.dismiss();
							}
							UtilsVoicePod.showMessageDialog(mActivity, getString(R.string.connection_fail_timeout), false);

						} 
						else 
						{
							if(mProgressDialog != null && mProgressDialog.isShowing()) 
							{

								mProgressDialog.dismiss();
							}
							UtilsVoicePod.showMessageDialog(mActivity, mHeading+getString(R.string.command_fail), false);
						}

					}
				} );
			}
		} ).start();
	}

	void receiveStremResponse(byte[] bs)
	{
		// Falls back to the screen heading so result messages have a prefix.
		if(mDialogHeading.length()==0)
		{
			mDialogHeading = mHeading;
		}
		if(mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		try {
			Log.e("Data Received..", new String(bs,"UTF-8").trim());

			try {
				String response =  new String(bs , "UTF-8");
				// The reply is a JSON array: index 0 a type, index 1 a status, index 2 message
				// parts joined in order.
				JSONArray jsonArry = new JSONArray(response);
				if(jsonArry!=null){
					String message = "";
					for(int i=0;i<jsonArry.getJSONArray(2).length();i++)
					{
						message+=jsonArry.getJSONArray(2).getString(i);
					}
					// ["CMD",0,["Done"]] shows "Done", ["CMD",0,[]] shows the heading with the
					// success text, ["CMD",1,[]] the failure text; a custom response replaces
					// either success text, and another type with no parts shows nothing.
					if(message!=null && !message.equalsIgnoreCase("")){		
						if(isCustomData==true){
							UtilsVoicePod.showMessageDialog(mActivity, StrCustomData, false);	
						} else {
							UtilsVoicePod.showMessageDialog(mActivity, message, false);
						}
					} else {
						if(jsonArry.getString(0).equals("CMD")){
							if(jsonArry.getInt(1)==0){
								if(isCustomData==true){
									UtilsVoicePod.showMessageDialog(mActivity, StrCustomData, false);	
								}else{
									UtilsVoicePod.showMessageDialog(mActivity, mDialogHeading+getString(R.string.command_check), false);
								}

							} else {

								UtilsVoicePod.showMessageDialog(mActivity,mDialogHeading+getString( R.string.command_fail), false);
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any parse or index failure is reported as a failed command.
				UtilsVoicePod.showMessageDialog(mActivity, mDialogHeading+getString(R.string.command_fail), false);

			}
		} catch (Exception e) {
			e.printStackTrace();
			UtilsVoicePod.showMessageDialog(mActivity, mDialogHeading+getString(R.string.command_fail), false);
		}
	}	

	@Override
	public void onClick(View v) {

		// Drops this menu's key from the shared stack before leaving, so the parent level again
		// sits at index 0.
		if(v==mButtonBack){

			if(cmdKeyStack.size()>0)
				cmdKeyStack.remove(0);
			mActivity.popFragments();

		} else if(v==mEditButton){

			// Entering edit mode clears the selection and rebuilds every section so rows show
			// their check icons.
			if(mIsEditClicked==false){
				mIsEditClicked=true;
				mEditButton.setText(getString(R.string.cancel));
				mEditButton.setBackgroundResource(R.drawable.gen_gray_long_on_btn);
				mHideButton.setVisibility(View.VISIBLE);		
				mButtonAdd.setVisibility(View.INVISIBLE);
				mButtonBack.setVisibility(View.INVISIBLE);
				mRefreshButton.setVisibility(View.GONE);
				mHideButton.setEnabled(false);
				mHideButton.setText(getString(R.string.label_hide));
				mSelectedSiteNameList.clear();
				loadMenuList(mMenuDiscArray);

			} else {

				mIsEditClicked=false;
				mEditButton.setText(getString(R.string.label_edit));
				mEditButton.setBackgroundResource(R.drawable.gen_orange_long_btn);
				mHideButton.setVisibility(View.GONE);
				mButtonAdd.setVisibility(View.VISIBLE);
				mButtonBack.setVisibility(View.VISIBLE);
				mRefreshButton.setVisibility(View.VISIBLE);
				mHideButton.setEnabled(false);
				loadMenuList(mMenuDiscArray);
			}

		} else if(v==mRefreshButton){

			// The handler and dialog are passed along so refresh progress can update the dialog
			// text.
			mProgressDialog = UtilsVoicePod.showProgressDiaLog(getActivity(), getActivity().getString(R.string.loading_msg));
			mProgressDialog.show();
			SharedPreferences preferences = PreferenceManager	.getDefaultSharedPreferences(mActivity);
			String clientID = preferences.getString("uder_id_pref_key", "");

			new WebInteractor().refreshRoomDataFromServer(clientID, mActivity,mHandler,mProgressDialog);

		} else if (v==mButtonAdd){
			Intent maintenanceIntent=new Intent(mActivity, MaintenanceActivity.class);
			// mCMDSelectionKey is the raw pipe-joined key list of every section.
			maintenanceIntent.putExtra("maintenance_key", mCMDSelectionKey);
			startActivity(maintenanceIntent);
		} else if(v==mHideButton){

			showDeleteDialog();
		}

	}
	
	/**
	 * hide the site names from json which are checked for deletion.
	 */
	private void hideJsonOnDeletion(){
		try {
			
			// Hiding writes flags into the shared JSON: a submenu gets "N" at index 0 and "Y" at
			// index 2, a command "N" at index 4 and "Y" at index 14. The shown flags at index 0
			// and 4 keep the rows out of the next rebuild, then the whole array is saved.
			for(int i=0;i<mSelectedSiteNameList.size();i++){
				JSONArray jsonArraobj = mRoomJsonArry.getJSONObject(3).getJSONArray(mSelectedSiteNameList.get(i));
				if(mSelectedSiteNameList.get(i).startsWith("M_")){
					
					jsonArraobj.put(0, "N");
					jsonArraobj.put(2, "Y");
				}else{
					jsonArraobj.put(4, "N");
					jsonArraobj.put(14, "Y");
				}
			}
			
			UtilsVoicePod.saveVoicePodDataChange(mRoomJsonArry, mActivity);
			
			mHideButton.setText(getString(R.string.label_hide));
			mHideButton.setEnabled(false);
			mSelectedSiteNameList.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * show the dialog for deletion of sites
	 */
	public void showDeleteDialog(){
		new AlertDialog.Builder(mActivity)
		.setMessage(getString(R.string.label_delete_layout_text)).setCancelable(false)
		.setPositiveButton(
				getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {	
						dialog.dismiss();
						hideJsonOnDeletion();
						// Clears the static container of the last section; loadMenuList then
						// rebuilds every section anyway.
						submenuListViewConatiner.removeAllViews();
						mIsEditClicked=false;
						mEditButton.setText(getString(R.string.label_edit));
						mEditButton.setBackgroundResource(R.drawable.gen_orange_long_btn);
						mHideButton.setVisibility(View.GONE);
						mButtonAdd.setVisibility(View.VISIBLE);
						mButtonBack.setVisibility(View.VISIBLE);
						mRefreshButton.setVisibility(View.VISIBLE);
						mHideButton.setEnabled(false);
						loadMenuList(mMenuDiscArray);
					}
				})
				.setNegativeButton(getString(R.string.no),
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();		
	}

	private void showYesNoDialog(String msg,final String cmdString,final String key )
	{
		new AlertDialog.Builder(mActivity)
		.setMessage(msg).setCancelable(false)
		.setPositiveButton(
				getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {	
						dialog.dismiss();
						// A confirmed command carries "Y;" between the key and the room:
						// "~CMD;K;Y;12\r\n".
						String command = "~CMD;"+cmdString+";Y;"+key+"\r\n";
						sendCMDToNetwork(command);
					}
				})
				.setNegativeButton(getString(R.string.no),
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();			
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The input screen returns the complete command string under "cmdname", which is sent
		// unchanged.
		if(requestCode == InputDataActivity.REQ_CODE && resultCode==Activity.RESULT_OK)
		{
			String cmd = data.getExtras().getString("cmdname");
			sendCMDToNetwork(cmd);
		}
	}
}
