// Stand-in for ExoPlayer r2.0's Timeline (not the real library). The stand-in player reports no
// timeline, so none is ever made.
package com.google.android.exoplayer2;

public abstract class Timeline {
}
