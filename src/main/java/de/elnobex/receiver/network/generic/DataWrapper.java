package de.elnobex.receiver.network.generic;

/**
 * Wrapper class holding either the response data or the exception of a request.
 *
 * @param <T> type of wrapped data
 */
public class DataWrapper<T> {
    /**
     * Exception that happened during the request
     */
    private Throwable apiException;

    /**
     * Data response from the remote server
     */
    private T data;

    public Throwable getApiException() {
        return apiException;
    }

    public T getData() {
        return data;
    }

    /**
     * Only one of the two fields is expected to be set. ApiObserver treats any non-null
     * apiException as a failure, whatever data holds.
     */
    public void setApiException(Throwable apiException) {
        this.apiException = apiException;
    }

    public void setData(T data) {
        this.data = data;
    }
}
