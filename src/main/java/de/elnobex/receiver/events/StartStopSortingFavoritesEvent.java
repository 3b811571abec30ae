package de.elnobex.receiver.events;

/**
 * Sorting mode of the favorites list was switched on (isStarted true) or off.
 */
public class StartStopSortingFavoritesEvent {

    private final boolean started;

    public StartStopSortingFavoritesEvent(boolean started) {
        this.started = started;
    }

    public boolean isStarted() {
        return started;
    }
}
