package de.elnobex.receiver.events;

/**
 * D-pad up or down pressed while favorites are being sorted.
 */
public class DPadUpdownPressedEvent {

    public enum Direction {up, down}

    private final Direction direction;

    public DPadUpdownPressedEvent(Direction direction) {
        this.direction = direction;
    }

    public Direction getDirection() {
        return direction;
    }
}
