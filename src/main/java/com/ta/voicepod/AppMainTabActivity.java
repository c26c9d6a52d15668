package com.ta.voicepod;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.TabHost;

import com.ta.voicepod.interacter.WebInteractor;
import com.ta.voicepod.utils.ServerSocketThread;
import com.ta.voicepod.utils.UtilsVoicePod;
import com.ta.voicepod.utils.VoicePodConstants;

import java.util.HashMap;
import java.util.Locale;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Hosts five bottom tabs, each with its own fragment stack in mStacks keyed by tab tag. The tags
 * "Rooms", "Speech", "Favorites", "History" and "More" must match in onCreate, initializeTabs and
 * the tab listener.
 */
public class AppMainTabActivity extends BaseActivity {

	// Keeps a reference to the TabHost
	private FragmentTabHost mTabHost;

	// Fragment stack of each tab, keyed by tab tag
	public static HashMap<String, Stack<Fragment>> mStacks;

	// Defines placeholders for the Fragments representing
	// the tab Views.
	private RoomTabFragment mRoomTabFragment;
	private MoreTabFragment mMoreTabFragment;
	private FavoritesTabFragment mFavoritesTabFragment;
	private HistoryTabFragment mHistoryTabFragment;
	private SpeechTabFragment mSpeechTabFragment;

	public SharedPreferences pref;
	public static String mCurrentTab;

	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bottom_tabs);
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);


		// Tab Initialization
		
		// A recreation in this process, for example on rotation, starts afresh too: the static
		// stacks still hold the old activity's fragments.
		if (savedInstanceState == null || mStacks != null) {
			
			mRoomTabFragment = new RoomTabFragment();
			mMoreTabFragment = new MoreTabFragment();
			mFavoritesTabFragment = new FavoritesTabFragment();
			mHistoryTabFragment = new HistoryTabFragment();
			mSpeechTabFragment = new SpeechTabFragment();

			// The stacks and the listener are set up here only. mStacks is static, and onPause
			// finishes the activity if it is null or empty.
			mStacks = new HashMap<String, Stack<Fragment>>();
			mStacks.put("Rooms", new Stack<Fragment>());
			mStacks.put("Speech", new Stack<Fragment>());
			mStacks.put("Favorites", new Stack<Fragment>());
			mStacks.put("History", new Stack<Fragment>());
			mStacks.put("More", new Stack<Fragment>());

			// Registered before initializeTabs, so adding and selecting the tabs pushes each tab's
			// root fragment onto its stack.
			mTabHost.setOnTabChangedListener(listener);
		} else {
			
			mRoomTabFragment = (RoomTabFragment) getSupportFragmentManager().findFragmentByTag("Rooms");
			mMoreTabFragment = (MoreTabFragment) getSupportFragmentManager().findFragmentByTag("More");
			mFavoritesTabFragment = (FavoritesTabFragment) getSupportFragmentManager().findFragmentByTag("Favorites");
			mHistoryTabFragment = (HistoryTabFragment) getSupportFragmentManager().findFragmentByTag("History");
			mSpeechTabFragment = (SpeechTabFragment) getSupportFragmentManager().findFragmentByTag("Speech");
		}

		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		initializeTabs();
		pref = PreferenceManager.getDefaultSharedPreferences(this);
		myEdit = pref.edit();
		lang = Locale.getDefault().getLanguage();

		checkdefultLanguageChanged(lang);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	
	boolean mIsDownloadOnly = false;
	public SharedPreferences.Editor myEdit;
	String lang;

	public void checkdefultLanguageChanged(String lan) {
		
		// The stored language is matched by substring. If it still contains the current device
		// language, it is only re-saved. Otherwise the speech settings are reset and the room list
		// is synced again.
		String storedLang = pref.getString("device_lang", getString(R.string.dedault_lang));
		if (storedLang.contains(lan)) {
			myEdit.putString("device_lang", lan);
			myEdit.commit();
		} else {
			
			// device language changed: reset speech languages and resync rooms
			myEdit.putString("device_lang", lan);
			myEdit.putString("recognize", getString(R.string.dedault_lang));
			myEdit.putString("response", getString(R.string.dedault_lang));
			myEdit.putString("recognize_name", "DIF");
			myEdit.putString("response_name", "DIF");
			myEdit.commit();
			
			
			// This dialog is dismissed by the failure paths in checkResponse and syncChangeData.
			// On success it is handed to WebInteractor.
			mProgressDialog = UtilsVoicePod.showProgressDiaLog(this, getString(R.string.uploading_msg));
			mProgressDialog.show();
			startSyncRoomList();
		}
	}
	
	/**
	 * Start sync from site connection
	 */
	private void startSyncRoomList() {
		// The static socket thread is reused while it is connected, and is recreated otherwise.
		if ((mSocketThread == null) || !mSocketThread.isSocketConnected()) {
			initSiteSocket();
		}
		// wait until the socket is connected, at most the socket's 5 second connect timeout
		if (!mSocketThread.waitForConnection()) {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			UtilsVoicePod.showMessageDialog(this, getString(R.string.connection_fail_timeout), false);
			return;
		}

		// The command line ends with CRLF.
		String cmd = "DATA;ROOMLIST\r\n";

		sendCmdTonetWork(cmd);
	}

	/**
	 * Send command to network
	 */

	void sendCmdTonetWork(String cmd) {
		mSocketThread.SendDataToNetwork(cmd);
		// The worker thread only posts to mSyncHandler. checkResponse therefore starts on the
		// handler's thread 1000 ms after the command is sent.
		new Thread(new Runnable() {
			public void run() {

				mSyncHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						checkResponse();
					}
				}, 1000);
			}
		}).start();
	}

	/**
	 * Created without a Looper, so it is bound to the thread that constructs the activity. Any
	 * message replaces the progress text with VoicePodConstants.My_Message, and the message
	 * contents are ignored.
	 */
	Handler mSyncHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {

			mProgressDialog.setMessage(VoicePodConstants.My_Message);
		};
	};


	/**
	 * Polls for the reply on a background thread, then handles the result on mSyncHandler. There
	 * the response is read again: data is parsed, and a refused or unreadable reply shows a
	 * command failure; hitting the poll limit shows a timeout; otherwise a command failure is
	 * shown.
	 */
	void checkResponse() {
		new Thread(new Runnable() {
			byte[] bs = null;
			long i = 0L;

			public void run() {
				bs = mSocketThread.getResponseData();

				// poll for the response until it arrives or the attempt limit is reached
				while (bs == null) {

					bs = mSocketThread.getResponseData();
					i++;
					// The limit counts calls rather than time, so the actual wait depends on
					// device speed.
					if (bs != null || i > 170000000L)
						break;

				}

				mSyncHandler.post(new Runnable() {
					public void run() {
						bs = mSocketThread.getResponseData();

						if (bs != null) {

							// call receiveStremResponse and check status
							// of recived stream,
							// if its 0 successful then do rest of
							// operation or show you failed.
							if (receiveStremResponse(bs)) {
								
								syncChangeData();
							} else {
								if (mProgressDialog != null && mProgressDialog.isShowing()) {
									mProgressDialog.dismiss();
								}
								UtilsVoicePod.showMessageDialog(AppMainTabActivity.this, getString(R.string.site_heading)
										+ getString(R.string.command_fail), false);
							}

						} else if (i >= 170000000L) {
							
							if (mProgressDialog != null && mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();
							}
							UtilsVoicePod.showMessageDialog(AppMainTabActivity.this,
									getString(R.string.connection_fail_timeout), false);
						} else {
										
							if (mProgressDialog != null && mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();
							}
							UtilsVoicePod.showMessageDialog(AppMainTabActivity.this,getString(R.string.site_heading)
									+ getString(R.string.command_fail),
									false);
						}

					}

				});

			}

		}).start();

	}

	/**
	 * When mIsDownloadOnly is set, this only downloads. Otherwise it uploads the local voicepod
	 * list first and downloads only if the upload status is 0 or below.
	 */
	public void syncChangeData() {

		if(mIsDownloadOnly){
			final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(AppMainTabActivity.this);
			String cliendID= sharedPrefs.getString("uder_id_pref_key", "");
			
			new WebInteractor().downloadRoomDataFromServer(cliendID, this, mSyncHandler, mProgressDialog);
		}else{
		
		final JSONArray jsonArrayObject = new UtilsVoicePod().refreshVoicepodListFrom(AppMainTabActivity.this);
		
		new Thread(new Runnable() {
			public void run() {
				
				final String resultString = new WebInteractor().uploadRoomDataPlist(jsonArrayObject,
						AppMainTabActivity.this);

				mSyncHandler.post(new Runnable() {

					@Override
					public void run() {
						
						
						JSONArray jsArr;
						try {
							jsArr = new JSONArray(resultString);
							// The reply is a JSON array with the status at index 1. Index 2 holds
							// an array whose first string, if non-empty, replaces the default
							// error text.
							int status = jsArr.getInt(1);
							if (status > 0) {
								
								if (mProgressDialog != null && mProgressDialog.isShowing()) {
									mProgressDialog.dismiss();
								}
								
								String stitle = getActivity().getString(R.string.sync_upload_fail);
								String mssg =getActivity().getString(R.string.post_error);
								
								if(jsArr.getJSONArray(2) != null && jsArr.getJSONArray(2).getString(0) != null && !jsArr.getJSONArray(2).getString(0).equalsIgnoreCase("")){
									mssg=jsArr.getJSONArray(2).getString(0);
								}
								
								UtilsVoicePod.showMessageDialog(getActivity(),stitle,mssg);
								
							} else {
								
								final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(AppMainTabActivity.this);
								String cliendID= sharedPrefs.getString("uder_id_pref_key", "");
								
								new WebInteractor().downloadRoomDataFromServer(cliendID, AppMainTabActivity.this, mSyncHandler, mProgressDialog);
							}
						} catch (JSONException e) {
							
							if (mProgressDialog != null && mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();
							}
							e.printStackTrace();
							String stitle = getActivity().getString(R.string.sync_upload_fail);
							String mssg =getActivity().getString(R.string.connection_failed);
							UtilsVoicePod.showMessageDialog(getActivity(),stitle,mssg);
						}
					}
				});

			}
		}).start();
		}
	}

	/**
	 * Decodes the reply as UTF-8 and expects a JSON array with the status at index 1. Status 0
	 * stores the trimmed raw reply under "room". Any other status, or any decoding or parsing
	 * error, returns false.
	 */
	boolean receiveStremResponse(byte[] bs) {
		boolean _status = true;
		final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		try {
			String resString;
			resString = new String(bs, "UTF-8");
			Log.e("Data Received..", resString.trim());


			JSONArray jsArr = new JSONArray(resString);
			int status = jsArr.getInt(1);
			if (status == 0) {
				SharedPreferences.Editor edit_param = sharedPrefs.edit();
				edit_param.putString("room", resString.trim());
				edit_param.commit();

			} else {

				_status = false;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			_status = false;
		}



		return _status;
	}

	private void initSiteSocket() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

		// Host and port come from preferences with defaults. A port string that is not a number
		// makes Integer.parseInt throw NumberFormatException.
		mSocketThread = new ServerSocketThread(this, preferences.getString("site_name_ip", "controller.example"), Integer.parseInt(preferences.getString("site_name_port", "8800")));

	}



	/**
	 * Initialize the tabs of the TabHost. Each tab spec has a tab
	 * identifier, a label with an icon, and a tab content factory that
	 * returns the tab content view.
	 */
	public void initializeTabs() {
		/*
		 * Creates a tab spec for the Rooms tab, sets its indicator and tab tag.
		 * Specifies the tab content as the View defined in the layout. Adds the
		 * tab specification to the TabHost.
		 */
		Bundle b = new Bundle();
		// Each tab's Bundle "key" equals its tag. Tab indexes follow the order added: 0 Rooms, 1
		// Speech, 2 Favorites, 3 History, 4 More.
		b.putString("key", "Rooms");
		TabHost.TabSpec tSpec = mTabHost.newTabSpec("Rooms");

		tSpec.setContent(new TabHost.TabContentFactory() {
			public View createTabContent(String tag) {
				return findViewById(R.id.realtabcontent);
			}
		});
		tSpec.setIndicator(getString(R.string.Rooms), getResources().getDrawable(R.drawable.roomtab_selector));
		mTabHost.addTab(tSpec, RoomTabFragment.class, b);

		b = new Bundle();
		b.putString("key", "Speech");
		tSpec = mTabHost.newTabSpec("Speech");

		tSpec.setContent(new TabHost.TabContentFactory() {
			public View createTabContent(String tag) {
				return findViewById(R.id.realtabcontent);
			}
		});
		tSpec.setIndicator(getString(R.string.Speech), getResources().getDrawable(R.drawable.speechtab_selector));
		mTabHost.addTab(tSpec, SpeechTabFragment.class, b);

		b = new Bundle();
		b.putString("key", "Favorites");
		tSpec = mTabHost.newTabSpec("Favorites");

		tSpec.setContent(new TabHost.TabContentFactory() {
			public View createTabContent(String tag) {
				return findViewById(R.id.realtabcontent);
			}
		});
		tSpec.setIndicator(getString(R.string.Favorites), getResources().getDrawable(R.drawable.favorit_tab_selector));
		mTabHost.addTab(tSpec, FavoritesTabFragment.class, b);

		b = new Bundle();
		b.putString("key", "History");
		tSpec = mTabHost.newTabSpec("History");

		tSpec.setContent(new TabHost.TabContentFactory() {
			public View createTabContent(String tag) {

				return findViewById(R.id.realtabcontent);
			}
		});
		tSpec.setIndicator(getString(R.string.History), getResources().getDrawable(R.drawable.history_tab_selector));
		mTabHost.addTab(tSpec, HistoryTabFragment.class, b);

		b = new Bundle();
		b.putString("key", "More");
		tSpec = mTabHost.newTabSpec("More");

		tSpec.setContent(new TabHost.TabContentFactory() {
			public View createTabContent(String tag) {
				return findViewById(R.id.realtabcontent);
			}
		});
		tSpec.setIndicator(getString(R.string.More), getResources().getDrawable(R.drawable.more_tab_selector));
		mTabHost.addTab(tSpec, MoreTabFragment.class, b);
		// Starts on tabId (default 0, Rooms). The speech launch action overrides this with index
		// 1, Speech.
		mTabHost.setCurrentTab(tabId);

		/* check requested tab to set from speech launch action */
		if (SplashActivity.launchInListeningMode) {
			mTabHost.setCurrentTab(1);
		}

	};

	public static int tabId = 0;

	TabHost.OnTabChangeListener listener = new TabHost.OnTabChangeListener() {
		public void onTabChanged(String tabId) {
			
			
			mCurrentTab = tabId;
			try {
				// An empty stack means the tab has never been shown, so its root fragment is
				// pushed.
				if (mStacks.get(tabId).size() == 0) {
					/*
					 * First time this tab is selected. So add first fragment of
					 * that tab. Dont need animation, so that argument is false.
					 * push to stack.
					 */
					if (tabId.equals("Rooms")) {
						pushFragments(tabId, mRoomTabFragment, false, true);

					} else if (tabId.equals("Speech")) {
						pushFragments(tabId, mSpeechTabFragment, false, true);
					} else if (tabId.equals("Favorites")) {
						pushFragments(tabId, mFavoritesTabFragment, false, true);
					} else if (tabId.equals("History")) {
						pushFragments(tabId, mHistoryTabFragment, false, true);
					} else if (tabId.equals("More")) {
						pushFragments(tabId, mMoreTabFragment, false, true);
					}
				} else {
					/*
					 * We are revisiting this tab. Just show the last
					 * fragment which was stored in stack.
					 */
					// shouldAdd is false, so the stack is left as is and its top fragment is shown
					// again.
					pushFragments(tabId, mStacks.get(tabId).lastElement(),
							false, false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Records the given tab name but always selects index 1, Speech.
	 */
	public void onTabChange(String tab) {

		mCurrentTab = tab;

		setCurrentTab(1);
	}

	public void setCurrentTab(int val) {
		mTabHost.setCurrentTab(val);
	}

	/**
	 * Push new fragment in stack
	 * 
	 * @param tag
	 * @param fragment
	 * @param shouldAnimate
	 * @param shouldAdd
	 */
	public void pushFragments(String tag, Fragment fragment,
			boolean shouldAnimate, boolean shouldAdd) {
		if (shouldAdd)
			mStacks.get(tag).push(fragment);

		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction ft = manager.beginTransaction();
		// Every replace also goes on the FragmentManager back stack. Back navigation is still
		// driven by mStacks in onBackPressed, which does not call super.
		ft.addToBackStack(null);

		if (shouldAnimate) {
			ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
		}
		ft.replace(R.id.realtabcontent, fragment);
		ft.commit();
	}

	/**
	 * Poped fragment from stack
	 * 
	 * @return the fragment now shown, or null on failure
	 */
	public Fragment popFragments() {

		Fragment fragment = null;
		try {

			// Needs at least two entries: the one below the top becomes visible. With fewer, the
			// exception is caught and null is returned.
			fragment = mStacks.get(mCurrentTab).elementAt(
					mStacks.get(mCurrentTab).size() - 2);
			mStacks.get(mCurrentTab).pop();
			FragmentManager manager = getSupportFragmentManager();
			FragmentTransaction ft = manager.beginTransaction();
			ft.addToBackStack(null);
			ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);

			ft.replace(R.id.realtabcontent, fragment);
			ft.commit();
			fragment.onResume();

		} catch (Exception e) {
			e.printStackTrace();
			fragment = null;
		}

		return fragment;
	}

	@Override
	public void onBackPressed() {
		 // The top fragment must be a BaseFragment and gets the first chance to consume Back. At a
		 // tab's root (one entry), the socket is closed and the activity finishes.
		 if (!((BaseFragment)mStacks.get(mCurrentTab).lastElement()).onBackPressed()) {
			 if (mStacks.get(mCurrentTab).size() == 1) {
				 if (mSocketThread != null && mSocketThread.isSocketConnected()) {
					 mSocketThread.shutSocketConnection();

				 }
				 finish();
			 } else {
				 popFragments();
			 }
		 }

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results go to the top fragment of the current tab and are dropped when that stack is
		// empty.
		if (mStacks.get(mCurrentTab).size() == 0) {
			return;
		}
		mStacks.get(mCurrentTab).lastElement().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(mStacks == null || mStacks.size() == 0){
			finish();
		}
		
		// A connected socket thread is stopped whenever the activity pauses.
		if (mSocketThread != null && mSocketThread.isSocketConnected()) {
			mSocketThread.stopThread();
		}
	}
}
