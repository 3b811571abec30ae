package de.elnobex.receiver.util;

/**
 * A callback that takes one value, e.g. the result of Repository.init.
 */
public interface Consumer<T> {
    void accept(T t);
}
