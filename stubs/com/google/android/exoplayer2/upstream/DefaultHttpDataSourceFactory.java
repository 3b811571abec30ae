// Stand-in for ExoPlayer r2.0's DefaultHttpDataSourceFactory (not the real library): opens http(s)
// URIs with the given user agent; an error status throws.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class DefaultHttpDataSourceFactory implements HttpDataSource.Factory {

    private static final int TIMEOUT_MILLIS = 8000;

    private final String userAgent;

    public DefaultHttpDataSourceFactory(String userAgent, DefaultBandwidthMeter bandwidthMeter) {
        this.userAgent = userAgent;
    }

    @Override
    public InputStream open(Uri uri) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        connection.setRequestProperty("User-Agent", userAgent);
        int status = connection.getResponseCode();
        // Only 400 and above throw; ExoPlayer's HTTP source throws InvalidResponseCodeException
        // for any status outside 200 to 299.
        if (status >= 400) {
            connection.disconnect();
            throw new IOException("Response code " + status + " for " + uri);
        }
        return connection.getInputStream();
    }
}
