package de.elnobex.receiver.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import de.elnobex.receiver.ReceiverApp;

/**
 * This service plays the current station in the background.
 */
public class BackgroundAudioService extends Service {

    private StreamPlayer streamPlayer;

    @Override
    public void onCreate() {
        super.onCreate();
        // Created on the main thread, whose looper the player reports on.
        streamPlayer = new StreamPlayer(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start plays the current station, so callers set it before starting the service.
        streamPlayer.play(ReceiverApp.getCurrentStation());
        // Not recreated after being killed: playback restarts only when the user starts it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        streamPlayer.pause();
        streamPlayer.releaseMediaPlayer();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
