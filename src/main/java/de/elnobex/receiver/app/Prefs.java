package de.elnobex.receiver.app;

/**
 * This class contains the preferences tags and the delay configuration constants.
 */
public final class Prefs {
    public static final String KEY_LAST_SEARCH = "last_search";
    public static final String KEY_FULL_SCREEN = "fullscreen_delay";

    /**
     * Delays are in milliseconds. "Immediately" is 10 ms rather than zero.
     */
    public static final int DELAY_IMMEDIATELY = 10;
    public static final int DELAY_5 = 5 * 1000;
    public static final int DELAY_10 = 10 * 1000;
    public static final int DELAY_20 = 20 * 1000;
    public static final int DELAY_30 = 30 * 1000;
    /**
     * -1 is a marker for never, not a duration.
     */
    public static final int DELAY_NEVER = -1;
}
