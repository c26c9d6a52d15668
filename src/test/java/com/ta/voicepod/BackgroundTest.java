/*
 * Robolectric tests of the app's background pieces: the update service's running flag and the
 * counter it serves to a bound client, the Console service clearing
 * SpeechTabFragment.isServiceRunning, and the server connection task reporting that its socket
 * connected. Time is driven by idling the main looper rather than by waiting.
 */
package com.ta.voicepod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.belsatia.fluentsoftsdk.Console;
import com.ta.voicepod.utils.ServerConnectionAsyncTask;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

	@Test
	public void updateServiceCountsForItsBoundClient() throws Exception {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		ServiceController<VoicepodUpdateService> service = Robolectric.buildService(VoicepodUpdateService.class)
				.create().startCommand(0, 1);
		assertTrue(prefs.getBoolean("ISSERVICERUNNING", false));
		IMyGPSService client = (IMyGPSService) service.get().onBind(new Intent());
		// 100 ms is expected to give one count; the next 20 s give two more, from 1 to 3.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(1, client.getCounter());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		assertEquals(3, client.getCounter());
		// A second start must not add a second counter: the next 20 s still move 3 to 5.
		service.startCommand(0, 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		assertEquals(5, client.getCounter());
		service.destroy();
		// Destroying the service clears the flag, and the counter then stays at 5 however long the
		// looper idles.
		assertFalse(prefs.getBoolean("ISSERVICERUNNING", true));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		assertEquals(5, client.getCounter());
	}

	@Test
	public void consoleDoneMessageAndStopClearTheRunningFlag() {
		ServiceController<Console> console = Robolectric.buildService(Console.class).create().startCommand(0, 1);
		console.get().setFileOnCache();
		// setFileOnCache must leave the files directory empty.
		assertEquals(0, RuntimeEnvironment.getApplication().getFilesDir().list().length);
		SpeechTabFragment.isServiceRunning = true;
		console.get().asyncPrint("working");
		shadowOf(Looper.getMainLooper()).idle();
		// Only the message "done" clears the flag; "working" leaves it set, and destroying the
		// Console clears it too.
		assertTrue(SpeechTabFragment.isServiceRunning);
		console.get().asyncPrint("done");
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(SpeechTabFragment.isServiceRunning);
		SpeechTabFragment.isServiceRunning = true;
		console.destroy();
		assertFalse(SpeechTabFragment.isServiceRunning);
	}

	@Test
	public void theConnectionTaskSaysWhenItIsConnected() throws Exception {
		StandIns.start();
		ServerConnectionAsyncTask task = new ServerConnectionAsyncTask(RuntimeEnvironment.getApplication(),
				"127.0.0.1", StandIns.sitePort);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		// Passes once task.isSocketConnected() turns true.
		StandIns.waitFor(task::isSocketConnected);
	}
}
