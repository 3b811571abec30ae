// Stand-in for Crashlytics crash reporting (not the real library): nothing is reported, log
// messages go to the device log only.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void log(String msg) {
        Log.d("Crashlytics", msg);
    }
}
