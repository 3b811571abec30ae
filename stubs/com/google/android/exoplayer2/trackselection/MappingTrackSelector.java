// Stand-in for ExoPlayer r2.0's MappingTrackSelector (not the real library). The stand-in player
// decodes nothing, so no tracks are selected and its listeners are never called.
package com.google.android.exoplayer2.trackselection;

public abstract class MappingTrackSelector {

    public interface EventListener {
    }

    public void addListener(EventListener listener) {
    }
}
