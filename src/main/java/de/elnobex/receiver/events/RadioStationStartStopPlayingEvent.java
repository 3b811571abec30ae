package de.elnobex.receiver.events;

import de.elnobex.receiver.models.Stream;

/**
 * Playback of the given stream started (isPlaying true) or stopped.
 */
public class RadioStationStartStopPlayingEvent {

    private final boolean playing;
    private final Stream stream;

    public RadioStationStartStopPlayingEvent(boolean playing, Stream stream) {
        this.playing = playing;
        this.stream = stream;
    }

    public boolean isPlaying() {
        return playing;
    }

    public Stream getStream() {
        return stream;
    }
}
