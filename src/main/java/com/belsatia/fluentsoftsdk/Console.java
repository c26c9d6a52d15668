/*
 * Runs a bare started Android service that loads the "fssdk" native library and declares its
 * native phrase-spotting calls. Text messages reach the static handler myHandler through sendMsg
 * or asyncPrint, and that handler runs on whatever Looper the loading thread had. A "done" print
 * clears SpeechTabFragment.isServiceRunning, and onDestroy also clears that flag, so the tab sees
 * the service as stopped either way. setFileOnCache asks AssetCache for a path for each model and
 * audio asset name and only logs the result.
 */
package com.belsatia.fluentsoftsdk;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.ta.voicepod.SpeechTabFragment;

import java.io.IOException;
import java.nio.ByteBuffer;

public class Console extends Service {

    /**
     * Message codes used as Message.what. Only MSG_PRINT is acted on by myHandler; the rest fall
     * through to the default handling.
     */
    public final static int MSG_PRINT = 256;
    public final static int MSG_STARTSAMPLE = 257;
    public final static int MSG_ENDSAMPLE = 258;
    public final static int MSG_RECORDING = 259;
    public final static int MSG_VOICE = 153;
    /**
     * Mutable static shared by every instance, so any change is seen process-wide.
     */
    public static int sample = 5;
    public final static String FILE = "file";
    public final static String RESULT = "result";
    private static int result = 0;
    public static String appDirFull = null;
    public static int calledfromTab = 1;

    /**
     * The native methods are bound through the library loaded in the static block. Any call made
     * before that library is loaded fails with an UnsatisfiedLinkError.
     */
    public native void udtsid(String str,Record obj);
    public native String phrasespotPipe(long sensoryPacker,ByteBuffer data, long len);
    /**
     * Returns a long used as a native handle, which phrasespotPipe and phrasespotClose take back
     * as their first argument.
     */
    public native long phrasespotInit(String packerPath, String udgPath, String initDir);
    public native void phrasespotClose(long packerPtr);

    static {
        // Runs once, when the class is first initialised, so every instance shares one loaded
        // library.
        System.loadLibrary("fssdk");
    }

    /**
     * Wraps the text in a Bundle under the key "txt", the key the handler reads back. A null
     * message sends a Message with no data.
     */
    static void sendMsg(int cmd, String message) {

        Message m = new Message();
        m.what = cmd;
        if (null != message) {
            Bundle b = new Bundle();
            b.putString("txt", message);
            m.setData(b);
        }
        myHandler.sendMessage(m);
    }

    public void setFileOnCache() {
        // Built with this service as its Context, so it must be called after the service is
        // created.
        AssetCache assets = new AssetCache(this,"");

        try {
            String[] files = {
                    "nn_en_us_mfcc_16k_15_250_v5.1.1.raw",
                    "lts_en_us_9.5.2b.raw",
                    "names.txt",
                    "john_smith_16khz.wav",
                    "twelve_oclock_16khz.audio",
                    "hbg_antiData_v5_1.raw",
                    "hbg_genderModel.raw",
                    "phonemeSearch_1_3.raw",
                    "svsid_1_1.raw",
                    "hbg_adapted_inf1020_v0_net.raw",
                    "hbg_adapted_inf1020_v0_2.raw",
                    "hbg_adapted_inf1020_v0_3.raw",
                    "hbg_adapted_inf1020_v0_4.raw",
                    "hbg_adapted_inf1020_v0_5.raw",
                    "hbg_adapted_inf1020_v0_7.raw",
                    "hbg_adapted_inf1020_v0_9.raw",
                    "hbg_adapted_inf1020_v0_11.raw",
                    "houselogix_voicepod_hellovoicepod_en_us_adults_sfs_delivery2_am.raw",
                    "houselogix_voicepod_hellovoicepod_en_us_adults_sfs_delivery2_search_1.raw",
                    "houselogix_voicepod_hellovoicepod_en_us_adults_sfs_delivery2_search_2.raw",
                    "houselogix_voicepod_hellovoicepod_en_us_adults_sfs_delivery2_search_3.raw",
                    "houselogix_voicepod_hellovoicepod_en_us_adults_sfs_delivery2_search_4.raw",
                    "houselogix_voicepod_hellovoicepod_en_us_adults_sfs_delivery2_search_5.raw",
                    "houselogix_voicepod_hellovoicepod_en_us_adults_sfs_delivery2_search_6.raw",
                    "houselogix_voicepod_hellovoicepod_en_us_adults_sfs_delivery2_search_7.raw"};

            // Calls getPath for each name in order. The first IOException ends the loop, so later
            // names are not visited, and it is only printed.
            for (String file : files) {
                String cacheFile = assets.getPath(file);
                Log.i("FSSDKsample","caching " + cacheFile);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void asyncPrint(String txt) {
        sendMsg(MSG_PRINT,txt);
    }

    public void runSample() {
      
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {

    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {

        // START_NOT_STICKY tells the system not to recreate the service after it kills it, so work
        // is not resumed after a process kill.
        return START_NOT_STICKY;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the tab's running flag so the UI no longer treats the service as active once it
        // is destroyed.
        SpeechTabFragment.isServiceRunning=false;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that initialises this class.
     * Messages are handled there, not on the thread that sent them.
     */
    final static Handler myHandler =  new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Codes other than MSG_PRINT have no case here and go straight to the superclass.
            switch (msg.what) {
                case MSG_PRINT:
                    // a "done" message marks detected voice and stops the running service
                    if("done".equalsIgnoreCase(msg.getData().getString("txt"))){
                    	Log.i("dev"," devon final :: voice detected after change....");

                        // The flag test makes repeated "done" messages harmless: only the first
                        // one, while the flag is true, sets result to -1.
                        if(SpeechTabFragment.isServiceRunning){
                        result=-1;
                        SpeechTabFragment.isServiceRunning=false;
                    	}
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
