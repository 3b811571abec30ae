// Stand-in for ExoPlayer r2.0's MediaSource (not the real library): the media's URI, the factory
// that opens it and the listener told on the source's handler when it can't be read. The media is
// only opened, never parsed.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.upstream.DataSource;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public abstract class MediaSource {

    public interface EventListener {
        void onLoadError(IOException error);
    }

    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;
    private final Handler eventHandler;
    private final EventListener eventListener;

    protected MediaSource(Uri uri, DataSource.Factory dataSourceFactory, Handler eventHandler,
            EventListener eventListener) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    /**
     * Opens the media and reads its first byte; the player calls this off the main thread. Media
     * that can't be opened or holds no data throws, after the listener is told.
     */
    public final void open() throws IOException {
        try (InputStream data = dataSourceFactory.open(uri)) {
            if (data.read() == -1) {
                throw new EOFException("No data at " + uri);
            }
        } catch (final IOException e) {
            if (eventHandler != null && eventListener != null) {
                eventHandler.post(() -> eventListener.onLoadError(e));
            }
            throw e;
        }
    }
}
