/*
 * Wraps a single ExoPlayer that plays the current stream of a RadioStation. The constructor builds
 * the data source factory, the track selector and the player, registers this object and an
 * EventLogger as listeners, and sets play-when-ready so that preparing a source starts playback.
 * play stores the station, resets its stream index and prepares a media source built from the
 * stream URL, choosing DASH, SmoothStreaming, HLS or a plain extractor source from the URL's last
 * path segment. On a player error it reports the stream's error URL if it has one, advances to the
 * station's next stream and prepares again, and every playback state change is broadcast as an
 * intent with a buffering flag.
 */
package de.elnobex.receiver.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveVideoTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.Util;

import de.elnobex.receiver.ReceiverApp;
import de.elnobex.receiver.models.RadioStation;
import de.elnobex.receiver.models.Stream;
import de.elnobex.receiver.network.Repository;

/**
 * This class creates a player based on ExoPlayer.
 */
public class StreamPlayer implements ExoPlayer.EventListener {

    public static final String TAG = StreamPlayer.class.getSimpleName();

    /**
     * Static, so all instances share one bandwidth estimate; it feeds both the adaptive track
     * selection and the metered data source factory.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();

    private EventLogger eventLogger;
    private SimpleExoPlayer player;
    private MappingTrackSelector trackSelector;

    private Context context;

    private RadioStation currentStation;

    private DataSource.Factory mediaDataSourceFactory;
    /**
     * Bound to the looper of the thread that calls the constructor; media sources and the track
     * selector deliver their events through it.
     */
    private Handler mainHandler;

    StreamPlayer(Context context) {
        this.context = context;

        mainHandler = new Handler();
        // Metered factory used for media data and chunks; manifests for DASH and SmoothStreaming
        // are loaded through an unmetered one instead.
        mediaDataSourceFactory = buildDataSourceFactory(true);

        eventLogger = new EventLogger();

        AdaptiveVideoTrackSelection.Factory adaptiveTrackSelectionFactory =
                new AdaptiveVideoTrackSelection.Factory(BANDWIDTH_METER);

        trackSelector =
                new DefaultTrackSelector(mainHandler, adaptiveTrackSelectionFactory);
        trackSelector.addListener(eventLogger);

        player = ExoPlayerFactory.newSimpleInstance(context, trackSelector,
                new DefaultLoadControl(), null, false);
        player.addListener(this);
        player.addListener(eventLogger);
        player.setAudioDebugListener(eventLogger);
        player.setVideoDebugListener(eventLogger);
        player.setId3Output(eventLogger);
        player.setPlayWhenReady(true);
    }

    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        // Passing false gives a factory without a bandwidth meter, so those loads do not affect
        // the bandwidth estimate.
        return ReceiverApp.getInstance().buildDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
    }

    private MediaSource buildMediaSource(Uri uri) {
        // The type comes from the file extension of the last path segment, for example ".m3u8"
        // gives HLS and ".mpd" gives DASH, while a URL such as ".../stream.mp3" falls to
        // TYPE_OTHER and the extractor source.
        int type = Util.inferContentType(uri.getLastPathSegment());
        switch (type) {
            case C.TYPE_DASH:
                return new DashMediaSource(uri, buildDataSourceFactory(false),
                        new DefaultDashChunkSource.Factory(mediaDataSourceFactory), mainHandler, eventLogger);
            case C.TYPE_SS:
                return new SsMediaSource(uri, buildDataSourceFactory(false),
                        new DefaultSsChunkSource.Factory(mediaDataSourceFactory), mainHandler, eventLogger);
            case C.TYPE_HLS:
                return new HlsMediaSource(uri, mediaDataSourceFactory, mainHandler, eventLogger);
            case C.TYPE_OTHER:
                return new ExtractorMediaSource(uri, mediaDataSourceFactory, new DefaultExtractorsFactory(),
                        mainHandler, eventLogger);
            default:
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }

    private void preparePlayer() {
        // With no station or no current stream nothing is prepared, and the player keeps whatever
        // state it had.
        if (currentStation != null) {
            Stream currentStream = currentStation.getCurrentStream();
            if (currentStream != null) {
                MediaSource mediaSource = buildMediaSource(Uri.parse(currentStream.url));
                // Because play-when-ready was set in the constructor, preparing the source is
                // enough to start playback.
                player.prepare(mediaSource);
            }
        }
    }

    /**
     * Checks if the Exo Player is buffering or playing.
     *
     * @return True if playing or buffering.
     */
    boolean isPlaying() {
        // READY and BUFFERING both count as playing, while IDLE after pause and ENDED do not;
        // after releaseMediaPlayer this returns false.
        return player != null && (player.getPlaybackState() == ExoPlayer.STATE_READY || player.getPlaybackState() == ExoPlayer.STATE_BUFFERING);
    }

    /**
     * Called when the loading state of the Exo Player changes.
     *
     * @param isLoading If the player ist loading.
     */
    @Override
    public void onLoadingChanged(boolean isLoading) {
        LOG.d("StreamPlayer isloading = " + isLoading);
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        LOG.e("StreamPlayer onPlayerError " + error.getMessage());
        // With no station there is nothing to fall back to, so playback stops.
        if (currentStation == null) {
            pause();
        } else {
            if (currentStation.getCurrentStream().streamUrls != null) {
                Repository.getInstance().sendStatusForStats(currentStation.getCurrentStream().streamUrls.errorUrl);
            }
            // Each error advances to the station's next stream and prepares it, so playback moves
            // through the station's streams one error at a time.
            currentStation.nextStream();
            preparePlayer();
        }
    }

    /**
     * Called when the playback state of the Exo Player changes.
     * Broadcasts the new buffering state.
     *
     * @param playWhenReady Boolean if the media should be playing when ready.
     * @param playbackState Integer of the playback state.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Intent intent = new Intent("de.elnobex.receiver.broadcast.extra.state.buffering");
        // True only for STATE_BUFFERING; for example, reaching STATE_READY broadcasts false, and a
        // broadcast goes out on every state change.
        boolean isBuffering = playbackState == ExoPlayer.STATE_BUFFERING;
        Log.e(TAG, "buffering = " + isBuffering);
        intent.putExtra("isBuffering", isBuffering);
        context.sendBroadcast(intent);
    }

    @Override
    public void onPositionDiscontinuity() {

    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {

    }

    /**
     * Stops the Exo Player.
     */
    void pause() {
        // stop leaves the player usable, so a later play prepares a new source on the same player.
        player.stop();
    }

    /**
     * Starts the selected radio station.
     *
     * @param station The radio station to play.
     */
    void play(RadioStation station) {
        Log.e(TAG, "play " + station.title);
        // Replaces any earlier station; the error handler and preparePlayer work on this one from
        // now on.
        currentStation = station;
        // Each newly played station starts at its first stream.
        station.currentStreamIndex = 0;
        preparePlayer();
    }

    /**
     * Release player
     */
    void releaseMediaPlayer() {
        if (player != null) {
            // After release, player is null, so only isPlaying guards against a released player
            // here.
            player.release();
            player = null;
            trackSelector = null;
            eventLogger = null;
        }
    }
}
