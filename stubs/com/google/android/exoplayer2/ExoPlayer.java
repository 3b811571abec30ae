// Stand-in for ExoPlayer r2.0's ExoPlayer interface (not the real library): its playback states
// and its listener.
package com.google.android.exoplayer2;

public interface ExoPlayer {

    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;

    /**
     * Called on the handler of the looper that created the player. The stand-in has no timeline
     * and never jumps, so onTimelineChanged and onPositionDiscontinuity are not called.
     */
    interface EventListener {

        void onLoadingChanged(boolean isLoading);

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onTimelineChanged(Timeline timeline, Object manifest);

        void onPlayerError(ExoPlaybackException error);

        void onPositionDiscontinuity();
    }
}
