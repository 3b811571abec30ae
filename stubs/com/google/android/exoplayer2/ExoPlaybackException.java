// Stand-in for ExoPlayer r2.0's ExoPlaybackException (not the real library): the media could not
// be read; the cause tells why.
package com.google.android.exoplayer2;

import java.io.IOException;

public final class ExoPlaybackException extends Exception {

    ExoPlaybackException(IOException cause) {
        super(cause);
    }
}
