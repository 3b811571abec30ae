package de.elnobex.receiver.app;

import android.util.Log;

/**
 * This helper simplifies the logging for this application.
 */
public class LOG {
    /**
     * Every message shares this tag, so filtering logcat by it shows this app's output.
     */
    private static final String TAG = "ReceiverApp_v31";

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }
}
