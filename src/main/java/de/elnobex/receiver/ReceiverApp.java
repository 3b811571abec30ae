/*
 * Holds app-wide state in statics: the single application instance, the current station (also
 * written to the cache) and plain running and playing flags. onCreate sets the instance, crash
 * reporting, LeakCanary and the user agent. The static getters and factories depend on onCreate
 * having run first.
 */
package de.elnobex.receiver;

import android.content.SharedPreferences;

import androidx.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.squareup.leakcanary.LeakCanary;

import de.elnobex.receiver.app.CacheManager;
import de.elnobex.receiver.models.RadioStation;

import io.fabric.sdk.android.Fabric;

public class ReceiverApp extends MultiDexApplication {

    private static boolean isRunning;
    private static boolean isPlaying;
    protected String userAgent;
    private static ReceiverApp instance;
    private RadioStation currentStation;

    public static RadioStation getCurrentStation() {
        // Dereferences instance, so calling this before onCreate has run throws a
        // NullPointerException.
        return instance.currentStation;
    }

    public static ReceiverApp getInstance() {
        return instance;
    }

    public static SharedPreferences getSharedPreferences() {
        return instance.getSharedPreferences("prefs", MODE_PRIVATE);
    }

    public static boolean isPlaying() {
        return isPlaying;
    }


    public static boolean isRunning() {
        return isRunning;
    }

    public static void setCurrentStation(RadioStation station) {
        instance.currentStation = station;
        // Each change is persisted through CacheManager as well as kept in memory.
        CacheManager.writeRadioStation(instance, station);
    }

    public static void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public static void setRunning(boolean running) {
        ReceiverApp.isRunning = running;
    }

    public DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        // DefaultDataSourceFactory uses the HTTP factory for network URIs and handles local URIs
        // itself.
        return new DefaultDataSourceFactory(this, bandwidthMeter,
                buildHttpDataSourceFactory(bandwidthMeter));
    }

    public HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        // userAgent is only set in onCreate, so factories built before that would get a null user
        // agent.
        return new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned first so that the static accessors work for anything started later in onCreate.
        instance = this;

        Fabric.with(this, new Crashlytics());

        LeakCanary.install(this);

        userAgent = Util.getUserAgent(this, "Receiver");
    }
}
