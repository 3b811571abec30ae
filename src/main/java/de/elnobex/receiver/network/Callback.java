/*
 * Receives the outcome of an asynchronous request: a typed result on success, or the failure
 * otherwise.
 */
package de.elnobex.receiver.network;

public interface Callback<T> {

    void onSuccess(T responseObject);

    void onError(Throwable throwable);
}
