/*
 * Writes player events to the Android log under one tag, for debugging playback. Each overridden
 * callback produces a single line. Loading, state, timeline and discontinuity changes are logged
 * at debug level; player and load errors are logged at error level together with the exception.
 */
package de.elnobex.receiver.app;

import android.util.Log;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

import java.io.IOException;

/**
 * Logs the events of the player, its track selector, renderers and media sources.
 */
public class EventLogger implements ExoPlayer.EventListener, MappingTrackSelector.EventListener,
        SimpleExoPlayer.AudioDebugListener, SimpleExoPlayer.VideoDebugListener, SimpleExoPlayer.Id3Output,
        MediaSource.EventListener {

    private static final String TAG = "EventLogger";

    @Override
    public void onLoadingChanged(boolean isLoading) {
        Log.d(TAG, "loading [" + isLoading + "]");
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // The int state is named by getStateString, giving lines such as "state [true, READY]".
        Log.d(TAG, "state [" + playWhenReady + ", " + getStateString(playbackState) + "]");
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
        Log.d(TAG, "timeline changed");
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Passing the exception as the third argument makes Log append its stack trace.
        Log.e(TAG, "playerFailed", error);
    }

    @Override
    public void onPositionDiscontinuity() {
        Log.d(TAG, "positionDiscontinuity");
    }

    @Override
    public void onLoadError(IOException error) {
        Log.e(TAG, "loadError", error);
    }

    private static String getStateString(int state) {
        switch (state) {
            case ExoPlayer.STATE_IDLE:
                return "IDLE";
            case ExoPlayer.STATE_BUFFERING:
                return "BUFFERING";
            case ExoPlayer.STATE_READY:
                return "READY";
            // Any state not matched above, such as the player's ended state, is logged as "?".
            default:
                return "?";
        }
    }
}
