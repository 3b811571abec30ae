package de.elnobex.receiver;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * The host's part, for the tests and the run: the app's own ReceiverApp, set up as a device sets
 * it up. Robolectric creates the manifest's receivers before Application.onCreate, where a device
 * creates them on a broadcast; MediaButtonReceiver's static setup reads ReceiverApp.getInstance(),
 * so the instance is assigned once the base context is attached. Retrofit calls back on the main
 * thread only when it sees a device's VM name. Robolectric ends the application after each test
 * while the test's background work may still run: that work ends with it, as with a device's
 * process, instead of landing in the next test.
 */
public class HostReceiverApp extends ReceiverApp {

    static {
        System.setProperty("java.vm.name", "Dalvik");
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        ReflectionHelpers.setStaticField(ReceiverApp.class, "instance", this);
    }

    @Override
    public void onTerminate() {
        while (((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        super.onTerminate();
    }
}
