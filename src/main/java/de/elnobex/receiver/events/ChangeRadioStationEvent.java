package de.elnobex.receiver.events;

/**
 * Asks the visible list to play its next or previous item.
 */
public class ChangeRadioStationEvent {

    public enum Direction {NEXT, PREVIOUS}

    private final Direction direction;

    public ChangeRadioStationEvent(Direction direction) {
        this.direction = direction;
    }

    public Direction getDirection() {
        return direction;
    }
}
