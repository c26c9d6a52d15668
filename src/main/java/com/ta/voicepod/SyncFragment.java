/*
 * Syncs the room list with the site controller and the web server. The sync button shows a
 * progress dialog and calls startSyncRoomList, which makes sure BaseActivity.mSocketThread exists
 * and is connected, then sends a ROOMLIST request. About a second later, checkResponse polls for
 * the reply. A reply with status 0 is stored under the "room" preference and leads to
 * syncChangeData. That method either only downloads room data, or uploads the local list first and
 * downloads after a successful upload. Failures close the progress dialog and show a message, and
 * results reach the UI through mSyncHandler on the main thread.
 */
package com.ta.voicepod;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import android.widget.TextView;

import com.ta.voicepod.interacter.WebInteractor;
import com.ta.voicepod.utils.ServerSocketThread;
import com.ta.voicepod.utils.UtilsVoicePod;
import com.ta.voicepod.utils.VoicePodConstants;

import org.json.JSONArray;
import org.json.JSONException;

public class SyncFragment extends BaseFragment implements View.OnClickListener {

	TextView mLastSyncTextView;
	TextView mMessageTextView;
	TextView mDownloadOnlyTextView;
	Button mSyncButton;

	private ProgressDialog mProgressDialog;
	/**
	 * This field is static, so one warning dialog is shared across fragment instances.
	 * showSyncWarningDialog closes any open one before building the next.
	 */
	private static AlertDialog mAlertDialog;
	/**
	 * Created on the main thread along with the fragment. Worker threads post to it, and it is
	 * also passed to WebInteractor. Any message it receives replaces the progress text with
	 * VoicePodConstants.My_Message.
	 */
	Handler mSyncHandler = new Handler() {
		public void handleMessage(Message msg) {
			mProgressDialog.setMessage(VoicePodConstants.My_Message);
		}
	};
	/**
	 * Toggled by the download-only row. syncChangeData reads it to decide whether to skip the
	 * upload.
	 */
	boolean mIsDownloadOnly = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.sync_activity_layout, null);
		setActivityHeader(getActivity(), v);
		initializeUIView(v);
		return v;
	}

	private void setActivityHeader(Activity activity, View v) {
		TextView headerMain = (TextView) v
				.findViewById(R.id.header_textViewHeading);
		headerMain.setText(getString(R.string.sync_header));

		Button buttonRight = (Button) v.findViewById(R.id.header_buttonRight);
		buttonRight.setVisibility(View.INVISIBLE);

		Button buttonLeft = (Button) v.findViewById(R.id.header_buttonLeft);
		buttonLeft.setVisibility(View.VISIBLE);
		buttonLeft.setText(getString(R.string.More));
		buttonLeft.setTextColor(Color.WHITE);
		buttonLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mActivity.popFragments();
			}
		});
	}

	private void initializeUIView(View v) {

		mLastSyncTextView = (TextView) v
				.findViewById(R.id.syncLayout_Lastsync_textview);
		mMessageTextView = (TextView) v
				.findViewById(R.id.syncLayout_mesage_textview);
		mDownloadOnlyTextView = (TextView) v
				.findViewById(R.id.syncLayout_downloadOnly_textview);
		mSyncButton = (Button) v.findViewById(R.id.syncLayout_syncButton);

		mLastSyncTextView.setCompoundDrawablesWithIntrinsicBounds(null, null,
				null, null);
		mMessageTextView.setCompoundDrawablesWithIntrinsicBounds(null, null,
				null, null);

		mLastSyncTextView.setText(UtilsVoicePod.getLastSyncData(mActivity));

		mSyncButton.setOnClickListener(this);
		mDownloadOnlyTextView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == mSyncButton) {
			mProgressDialog = UtilsVoicePod.showProgressDiaLog(getActivity(),
					getActivity().getString(R.string.uploading_msg));
			mProgressDialog.show();
			startSyncRoomList();
		} else if (v == mDownloadOnlyTextView) {
			// Flips the flag and swaps the row's right-hand drawable between the checked and
			// unchecked images to match.
			if (!mIsDownloadOnly) {
				mIsDownloadOnly = true;
				mDownloadOnlyTextView
						.setCompoundDrawablesWithIntrinsicBounds(
								null,
								null,
								mActivity.getResources().getDrawable(
										R.drawable.btn_check_on), null);
			} else {
				mIsDownloadOnly = false;
				mDownloadOnlyTextView.setCompoundDrawablesWithIntrinsicBounds(
						null, null, mActivity.getResources().getDrawable(
								R.drawable.btn_check_off), null);
			}
		}
	}

	public void showSyncWarningDialog() {
		if (mAlertDialog != null && mAlertDialog.isShowing()) {
			mAlertDialog.dismiss();
			mAlertDialog = null;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setMessage(getString(R.string.speech_sync_message))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int whichButton) {
								dialog.dismiss();
								mProgressDialog = UtilsVoicePod
										.showProgressDiaLog(
												getActivity(),
												getActivity()
														.getString(
																R.string.uploading_msg));
								// Yes follows the same path as the sync button: a fresh progress
								// dialog, then startSyncRoomList.
								mProgressDialog.show();
								startSyncRoomList();
							}
						})
				.setNegativeButton(getString(R.string.no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
		mAlertDialog = builder.create();
		mAlertDialog.show();
	}

	public void syncChangeData() {
		// Download-only skips the upload and calls WebInteractor directly with the stored client
		// id, which defaults to an empty string.
		if (mIsDownloadOnly) {
			SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(mActivity);
			String clientID = pref.getString("uder_id_pref_key", "");
			WebInteractor interactor = new WebInteractor();
			interactor.downloadRoomDataFromServer(clientID, mActivity,
					mSyncHandler, mProgressDialog);
		} else {
			// The local list is built on the calling thread; only the upload runs on the worker
			// thread.
			final JSONArray jsonArrayObject = new UtilsVoicePod()
					.refreshVoicepodListFrom(mActivity);
			new Thread(new Runnable() {
				WebInteractor interactor;
				String resultString;

				@Override
				public void run() {
					interactor = new WebInteractor();
					resultString = interactor.uploadRoomDataPlist(
							jsonArrayObject, mActivity);

					mSyncHandler.post(new Runnable() {

						@Override
						public void run() {
							// The screen may be gone by the time the reply comes.
							if (getActivity() == null) {
								return;
							}
							try {
								// The upload reply is read as a JSON array with the status at
								// index 1. A positive status is a failure; zero or negative goes
								// on to the download.
								JSONArray jsArr = new JSONArray(resultString);
								int status = jsArr.getInt(1);
								if (status > 0) {
									if (mProgressDialog != null
											&& mProgressDialog.isShowing()) {
										mProgressDialog.dismiss();
									}
									String title = getActivity().getString(
											R.string.sync_upload_fail);
									String msg = getActivity().getString(
											R.string.post_error);
									// The default post-error text is replaced by the first string
									// of the array at index 2 when that string is present and
									// non-empty.
									if (jsArr.getJSONArray(2) != null
											&& jsArr.getJSONArray(2)
													.getString(0) != null
											&& !jsArr.getJSONArray(2)
													.getString(0)
													.equalsIgnoreCase("")) {
										msg = jsArr.getJSONArray(2)
												.getString(0);
									}
									UtilsVoicePod.showMessageDialog(
											getActivity(), title, msg);
								} else {
									String clientID = PreferenceManager
											.getDefaultSharedPreferences(
													mActivity).getString(
													"uder_id_pref_key", "");
									WebInteractor interactor = new WebInteractor();
									interactor.downloadRoomDataFromServer(
											clientID, mActivity, mSyncHandler,
											mProgressDialog);
								}
							} catch (JSONException e) {
								// A reply that is not a JSON array, or lacks those indexes, lands
								// here and is reported as a connection failure.
								if (mProgressDialog != null
										&& mProgressDialog.isShowing()) {
									mProgressDialog.dismiss();
								}
								e.printStackTrace();

								String title = getActivity().getString(
										R.string.sync_upload_fail);
								String msg = getActivity().getString(
										R.string.connection_failed);
								UtilsVoicePod.showMessageDialog(getActivity(),
										title, msg);
							}
						}
					});
				}
			}).start();
		}
	}

	private void initSiteSocket() {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(mActivity);

		BaseActivity.mSocketThread = new ServerSocketThread(mActivity,
				pref.getString("site_name_ip", "controller.example"),
				Integer.parseInt(pref.getString("site_name_port", "8800")));
	}

	private void startSyncRoomList() {
		// A new socket thread is created when none exists or the current one is not connected; a
		// connected one is reused.
		if (!(BaseActivity.mSocketThread == null)) {
			if (BaseActivity.mSocketThread.isSocketConnected()) {
			} else {
				initSiteSocket();
			}
		} else {
			initSiteSocket();
		}

		// wait until the socket is connected, at most its 5-second connect timeout
		if (!BaseActivity.mSocketThread.waitForConnection()) {
			dismissDiolog();
			UtilsVoicePod.showMessageDialog(mActivity,
					getString(R.string.connection_fail_timeout), false);
			return;
		}
		// The request line ends in a single CRLF.
		String roomlist = "DATA;ROOMLIST\r\n";

		sendCmdTonetWork(roomlist);
	}

	void sendCmdTonetWork(String cmd) {

		BaseActivity.mSocketThread.SendDataToNetwork(cmd);

		new Thread(new Runnable() {

			@Override
			public void run() {

				// The delayed runnable goes to the main-thread handler, so checkResponse starts
				// about one second after the command is sent.
				mSyncHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						checkResponse();
					}
				}, 1000);
			}
		}).start();
	}

	void checkResponse() {
		new Thread(new Runnable() {

			byte[] bs = null;
			long i = 0;

			public void run() {
				bs = BaseActivity.mSocketThread.getResponseData();
				// Polls the socket's reply buffer up to about 170,000,000 times on this worker
				// thread. The loop stops at the first non-null reply or once i passes the limit.
				while (bs == null) {
					bs = BaseActivity.mSocketThread.getResponseData();
					++i;
					if (bs != null || i > 170000000L) {
						break;
					}
				}
				mSyncHandler.post(new Runnable() {

					@Override
					public void run() {
						// The screen may be gone by the time the reply comes.
						if (getActivity() == null) {
							return;
						}
						// The reply is read again here on the main thread, and this second read
						// decides the outcome.
						bs = BaseActivity.mSocketThread.getResponseData();
						if (bs != null) {
							boolean status = receiveStremResponse(bs);
							if (status) {
								syncChangeData();
							} else {
								dismissDiolog();
								UtilsVoicePod.showMessageDialog(mActivity,
										getString(R.string.site_heading)
												+ getString(R.string.command_fail), false);
							}

						} else if (i < 170000000L) {
							// Reached when the second read returns null but the loop stopped
							// early, meaning an earlier read had seen data. This is reported as a
							// command failure, not a timeout.
							if (mProgressDialog != null
									&& mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();
							}
							UtilsVoicePod
									.showMessageDialog(
											mActivity,
											(new StringBuilder(
													getString(R.string.site_heading))
													.append(getString(R.string.command_fail)))
													.toString(), false);

						} else {
							// Only a loop that used its full count reaches this branch, which
							// reports a timeout.
							if (mProgressDialog != null
									&& mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();
							}
							UtilsVoicePod
									.showMessageDialog(
											mActivity,
											getString(R.string.connection_fail_timeout),
											false);
						}

					}
				});

			};
		}).start();

	}
	boolean receiveStremResponse(byte[] bs) {
		String string = "";
		boolean result = true;
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(mActivity);
		try {

			// The text is decoded as UTF-8, and the stored copy is trimmed, so trailing line
			// endings from the socket are not kept.
			string = new String(bs, "UTF-8");
			Log.e("Data Received..", string.trim());
			// Status at index 1 must be 0 to store the reply. Any other status, a parse error or a
			// missing index returns false, and checkResponse then shows the command-failure
			// message.
			if (new JSONArray(string).getInt(1) == 0) {
				SharedPreferences.Editor editor = pref.edit();
				editor.putString("room", string.trim());
				editor.commit();
			} else {
				result = false;
			}

		} catch (Exception e) {
			e.printStackTrace();
			result = false;

		}
		return result;
	}

	void dismissDiolog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

}
