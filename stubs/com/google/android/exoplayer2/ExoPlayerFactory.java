// Stand-in for ExoPlayer r2.0's ExoPlayerFactory (not the real library).
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    /**
     * The stand-in player selects no tracks, buffers and decodes nothing and supports no DRM, so
     * the arguments after the context are not used.
     */
    public static SimpleExoPlayer newSimpleInstance(Context context, MappingTrackSelector trackSelector,
            DefaultLoadControl loadControl, Object drmSessionManager, boolean preferExtensionDecoders) {
        return new SimpleExoPlayer();
    }
}
