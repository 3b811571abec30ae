// Stand-in for ExoPlayer r2.0's DataSource (not the real library): here only its factory, which
// opens a URI.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public interface DataSource {

    interface Factory {

        /**
         * Opens the URI for reading; throws when it can't be read.
         */
        InputStream open(Uri uri) throws IOException;
    }
}
