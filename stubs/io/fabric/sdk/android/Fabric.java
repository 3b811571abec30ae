// Stand-in for Fabric, the Crashlytics kit loader (not the real library): the kits are not
// started, it only logs that crash reporting is off.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public final class Fabric {

    private Fabric() {
    }

    public static void with(Context context, Object... kits) {
        Log.d("Fabric", "Crash reporting is off, " + kits.length + " kit(s) not started");
    }
}
