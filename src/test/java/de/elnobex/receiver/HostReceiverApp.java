package de.elnobex.receiver;

import android.content.Context;

import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part, for the tests and the run: the app's own ReceiverApp, set up as a device sets
 * it up. Robolectric creates the manifest's receivers before Application.onCreate, where a device
 * creates them on a broadcast; MediaButtonReceiver's static setup reads ReceiverApp.getInstance(),
 * so the instance is assigned once the base context is attached. Retrofit calls back on the main
 * thread only when it sees a device's VM name.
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
}
