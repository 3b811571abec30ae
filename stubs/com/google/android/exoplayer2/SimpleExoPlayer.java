// Stand-in for ExoPlayer r2.0's SimpleExoPlayer (not the real library): a plain player that
// decodes and plays nothing. prepare opens the source's media off the main thread and reports
// STATE_BUFFERING, then STATE_READY, or onPlayerError when the media can't be read; stop goes to
// STATE_IDLE; after release nothing more is reported.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;

public final class SimpleExoPlayer implements ExoPlayer {

    /**
     * Nothing is decoded here, so no audio, video or ID3 events are reported to these.
     */
    public interface AudioDebugListener {
    }

    public interface VideoDebugListener {
    }

    public interface Id3Output {
    }

    private interface Event {
        void sendTo(EventListener listener);
    }

    private final Handler handler;
    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();
    private boolean playWhenReady;
    private boolean loading;
    private int playbackState = STATE_IDLE;
    /**
     * Counts prepare, stop and release, so the result of a load started before one of them is
     * dropped.
     */
    private int loads;

    SimpleExoPlayer() {
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void setAudioDebugListener(AudioDebugListener listener) {
    }

    public void setVideoDebugListener(VideoDebugListener listener) {
    }

    public void setId3Output(Id3Output output) {
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public void prepare(final MediaSource mediaSource) {
        final int load = ++loads;
        setLoading(true);
        setState(STATE_BUFFERING);
        new Thread(() -> {
            IOException error = null;
            try {
                mediaSource.open();
            } catch (IOException e) {
                error = e;
            }
            final IOException failure = error;
            handler.post(() -> {
                if (load != loads) {
                    return;
                }
                setLoading(false);
                if (failure == null) {
                    setState(STATE_READY);
                } else {
                    setState(STATE_IDLE);
                    ExoPlaybackException exception = new ExoPlaybackException(failure);
                    report(listener -> listener.onPlayerError(exception));
                }
            });
        }, "SimpleExoPlayer load").start();
    }

    public void stop() {
        loads++;
        setLoading(false);
        setState(STATE_IDLE);
    }

    public void release() {
        loads++;
        listeners.clear();
        handler.removeCallbacksAndMessages(null);
        playbackState = STATE_IDLE;
    }

    private void setLoading(boolean isLoading) {
        if (loading != isLoading) {
            loading = isLoading;
            report(listener -> listener.onLoadingChanged(isLoading));
        }
    }

    private void setState(int state) {
        if (playbackState != state) {
            playbackState = state;
            boolean ready = playWhenReady;
            report(listener -> listener.onPlayerStateChanged(ready, state));
        }
    }

    /**
     * Posts the event to the listeners, as the real player reports on its handler.
     */
    private void report(Event event) {
        handler.post(() -> {
            for (EventListener listener : listeners) {
                event.sendTo(listener);
            }
        });
    }
}
