// Stand-in for ExoPlayer r2.0's DefaultBandwidthMeter (not the real library). The stand-in player
// measures nothing.
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter {
}
