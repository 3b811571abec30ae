package de.elnobex.receiver.events;

/**
 * The now-playing text read from the stream; empty when there is none.
 */
public class MetaDataReceivedEvent {

    private final String metaData;

    public MetaDataReceivedEvent(String metaData) {
        this.metaData = metaData;
    }

    public String getMetaData() {
        return metaData;
    }
}
