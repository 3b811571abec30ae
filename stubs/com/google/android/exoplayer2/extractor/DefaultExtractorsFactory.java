// Stand-in for ExoPlayer r2.0's DefaultExtractorsFactory (not the real library). The stand-in
// player extracts nothing from the media it opens.
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory {
}
