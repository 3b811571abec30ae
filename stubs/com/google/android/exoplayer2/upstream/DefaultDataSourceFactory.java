// Stand-in for ExoPlayer r2.0's DefaultDataSourceFactory (not the real library): http(s) URIs go
// to the HTTP factory, other URIs (files) are opened here.
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public final class DefaultDataSourceFactory implements DataSource.Factory {

    private final HttpDataSource.Factory httpDataSourceFactory;

    public DefaultDataSourceFactory(Context context, DefaultBandwidthMeter bandwidthMeter,
            HttpDataSource.Factory httpDataSourceFactory) {
        this.httpDataSourceFactory = httpDataSourceFactory;
    }

    @Override
    public InputStream open(Uri uri) throws IOException {
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return httpDataSourceFactory.open(uri);
        }
        return new URL(uri.toString()).openStream();
    }
}
