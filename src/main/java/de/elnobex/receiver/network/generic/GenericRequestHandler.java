package de.elnobex.receiver.network.generic;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Generic request class that handles the requests and setting values on the {@link DataWrapper}
 * which is wrapped in {@link LiveData} instance.
 *
 * @param <R> type of wrapped data
 */
public abstract class GenericRequestHandler<R> {

    /**
     * Implement to create a request on the {@link retrofit2.Retrofit} instance
     *
     * @return a call object representing the requested query
     */
    protected abstract Call<R> makeRequest();

    /**
     * Make the request
     *
     * @return live data representing the results
     */
    public final LiveData<DataWrapper<R>> doRequest() {
        final MutableLiveData<DataWrapper<R>> liveData = new MutableLiveData<>();
        // One wrapper per request, shared by both callbacks. Retrofit invokes exactly one of them
        // per enqueued call.
        final DataWrapper<R> dataWrapper = new DataWrapper<>();
        makeRequest().enqueue(new Callback<R>() {
            @Override
            public void onFailure(Call<R> call, Throwable t) {
                dataWrapper.setApiException(t);
                liveData.setValue(dataWrapper);
            }

            @Override
            public void onResponse(Call<R> call, Response<R> response) {
                // Non-2xx responses also arrive here, and body() is then null. The observer gets
                // onSuccess with null data rather than an exception.
                dataWrapper.setData(response.body());
                liveData.setValue(dataWrapper);
            }
        });
        // Returned before the request completes. It holds no value until a callback fires.
        return liveData;
    }
}
