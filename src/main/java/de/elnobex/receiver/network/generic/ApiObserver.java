package de.elnobex.receiver.network.generic;

import androidx.lifecycle.Observer;

/**
 * Observes changes in {@link DataWrapper} instance
 *
 * @param <T> type of data wrapped
 */
public class ApiObserver<T> implements Observer<DataWrapper<T>> {
    private static final int ERROR_CODE = 0;

    /**
     * Listener that will provide the results of the request
     *
     * @param <T> Type of returned value
     */
    public interface ChangeListener<T> {
        /**
         * Called when request was successful
         *
         * @param object Body of the response
         */
        void onSuccess(T object);

        /**
         * Called when exception occurred during the request
         *
         * @param throwable exception that occured
         */
        void onException(Throwable throwable);
    }


    private ChangeListener<T> changeListener;

    public ApiObserver(ChangeListener<T> changeListener) {
        this.changeListener = changeListener;
    }

    @Override
    public void onChanged(DataWrapper<T> object) {
        // A null wrapper is ignored. An exception takes precedence over data, and onSuccess is
        // called even when getData is null.
        if (object != null) {
            if (object.getApiException() != null) {
                changeListener.onException(object.getApiException());
            } else {
                changeListener.onSuccess(object.getData());
            }
        }
    }
}
