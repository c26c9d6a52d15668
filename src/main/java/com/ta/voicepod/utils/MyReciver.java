/*
 * On any broadcast, creates a new SpeechTabFragment and calls its showFromBroadcast, whatever the
 * intent holds.
 */
package com.ta.voicepod.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ta.voicepod.SpeechTabFragment;

public class MyReciver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		SpeechTabFragment sb = new SpeechTabFragment();
		sb.showFromBroadcast();
	
	}
}
