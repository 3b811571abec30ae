// Stand-in for ExoPlayer r2.0's HttpDataSource (not the real library): here only its factory.
package com.google.android.exoplayer2.upstream;

public interface HttpDataSource extends DataSource {

    interface Factory extends DataSource.Factory {
    }
}
