// Stand-in for Amazon Appstore's Kiwi DRM (not the real library). There is no Appstore here, so
// the licence check always refuses: it finishes the activity. No key, setting or class passes it.
package com.amazon.android;

import android.app.Activity;
import android.util.Log;

public final class Kiwi {

    private static final String TAG = "Kiwi";

    private Kiwi() {
    }

    /**
     * With checkLicense the licence is checked; without an Appstore that check always fails and
     * the activity is finished. Without checkLicense nothing happens.
     */
    public static void onCreate(Activity activity, boolean checkLicense) {
        if (checkLicense) {
            Log.e(TAG, "No Appstore licence for " + activity.getClass().getName() + ", finishing it");
            activity.finish();
        }
    }

    /**
     * No check is running, so there is nothing to pause.
     */
    public static void onPause(Activity activity) {
    }

    /**
     * No check is running, so there is nothing to end.
     */
    public static void onDestroy(Activity activity) {
    }
}
