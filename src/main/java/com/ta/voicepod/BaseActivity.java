/*
 * Base activity whose static socket thread is shared by every subclass instance, and which keeps
 * an activity reference for callers.
 */
package com.ta.voicepod;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ta.voicepod.utils.ServerSocketThread;

public class BaseActivity extends FragmentActivity{
	public static ServerSocketThread mSocketThread;
	public static boolean isLanguageChange = false;
	
	private Activity activity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	

	/**
	 * Returns null until setActivity has been called.
	 */
	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

}
