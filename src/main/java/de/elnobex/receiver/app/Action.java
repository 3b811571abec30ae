package de.elnobex.receiver.app;

/**
 * A callback without arguments, set by a view on its view model.
 */
public interface Action {
    void run();
}
