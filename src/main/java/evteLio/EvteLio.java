/*
 * Declares an IntentService that names its worker thread through the superclass constructor and
 * logs an error-level line whenever an instance is constructed.
 */
package evteLio;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

public class EvteLio extends IntentService {

    private static final String TAG = "EvteLio";

    public EvteLio() {
        super("DownloadService");
        Log.e(TAG, "DownloadService");

    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }

    private void publishResults(String outputPath, int result) {
    }
}
