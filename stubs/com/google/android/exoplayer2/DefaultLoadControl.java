// Stand-in for ExoPlayer r2.0's DefaultLoadControl (not the real library). The stand-in player
// buffers nothing, so there is nothing to control.
package com.google.android.exoplayer2;

public final class DefaultLoadControl {
}
