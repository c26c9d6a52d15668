package com.ta.voicepod;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;

/**
 * Started service that bumps counter on a main-thread Handler and exposes it to bound clients. The
 * ISSERVICERUNNING preference is true after onStart and false after onDestroy.
 */
public class VoicepodUpdateService extends Service {
	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null while no instance
	 * exists.
	 */
	private static   VoicepodUpdateService remoteService;
	private SharedPreferences mPreference;
	 private  Handler mServiceHandlerTopBarNews;
	  private UpdateTopBarNewsTask mUpdateTopBarNewsTask;
	  private long mTopBarNewsTaskDelay = 10000;
	  /**
	   * Used only as the 100 ms delay before the first tick. Every later tick waits
	   * mTopBarNewsTaskDelay, which is 10 s.
	   */
	  private long mFirstTickDelay = 100;
	    public int counter=0;

	/*
	 * Stub returned from onBind(); exposes the counter to bound clients.
	 */
	private IMyGPSService.Stub myRemoteServiceStub = new IMyGPSService.Stub() {
		@Override
		public int getCounter() throws RemoteException {
				return counter;
		}		
	};
	
	public static VoicepodUpdateService getInstance() {
		return remoteService;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return myRemoteServiceStub;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		Log.e("Service  onCreate", "onCreate");
		remoteService = this;
		mPreference = PreferenceManager.getDefaultSharedPreferences(this);
	}
	
	/**
	 * Starts this same service by explicit class name. The system then calls onStart, which
	 * schedules the counter task.
	 */
	public void startService() {
		Log.e("Service StartedService() ", "StartedService");
		Intent i = new Intent();
    	i.setClassName(VoicepodUpdateService.this,"com.ta.voicepod.VoicepodUpdateService");
    	startService(i);
	}
	/**
     * onStart
     */
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        try {
        	Log.e("Service onStarted ", "onStarted");
        	 
        	 SharedPreferences.Editor edit = mPreference.edit();
             edit.putBoolean("ISSERVICERUNNING", true);
             edit.commit();
 			// A second start drops the task of the first, so only one task counts.
 			if (mServiceHandlerTopBarNews != null) {
 				mServiceHandlerTopBarNews.removeCallbacks(mUpdateTopBarNewsTask);
 			}
 			// Setup handler.
 			mServiceHandlerTopBarNews = new Handler();
 			// Create Update task.
 			mUpdateTopBarNewsTask = new UpdateTopBarNewsTask();
 			// Post the task with a short initial delay.
 			mServiceHandlerTopBarNews.postDelayed(mUpdateTopBarNewsTask, mFirstTickDelay);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("onDestroy", "onDestroy()");
		SharedPreferences.Editor edit = mPreference.edit();
        edit.putBoolean("ISSERVICERUNNING", false);
        edit.commit();
		if (mServiceHandlerTopBarNews != null) {
			// Check Update task.
			if (mUpdateTopBarNewsTask != null) {
				// Remove callback from handler.
				mServiceHandlerTopBarNews.removeCallbacks(mUpdateTopBarNewsTask);
			}
			// Remove handler.
			mServiceHandlerTopBarNews = null;
			mUpdateTopBarNewsTask = null;
		}

		remoteService = null;
	}
	
	class UpdateTopBarNewsTask implements Runnable {
		/**
		 * Each run posts itself again. The null check stops the loop once onDestroy has removed
		 * the callback and cleared the handler.
		 */
		public void run() {
			// Increment the counter while the handler is alive.
			if (mServiceHandlerTopBarNews != null) {
				counter++;
				// Re-post with the regular delay.
				mServiceHandlerTopBarNews.postDelayed(this, mTopBarNewsTaskDelay);
			}
		}
	}
}
