package com.ta.voicepod;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * Receives the headset button while hands-free is on and starts talking on the Speech tab.
 */
public class MediaButtonIntentReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
			return;
		}
		KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		if (event != null && event.getAction() == KeyEvent.ACTION_DOWN
				&& SpeechTabFragment.speechtabObj != null) {
			SpeechTabFragment.speechtabObj.resultBluetoothHeadset(true);
		}
	}
}
