package de.elnobex.receiver.events;

/**
 * The artwork URL found for the current track; empty when there is none.
 */
public class OnArtworkUrlRetrievedEvent {

    private final String url;

    public OnArtworkUrlRetrievedEvent(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
