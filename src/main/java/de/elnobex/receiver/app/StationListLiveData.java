/*
 * Keeps its own copy of the last list given to postValue or setValue, and getValue returns that
 * copy instead of the LiveData value.
 */
package de.elnobex.receiver.app;

import androidx.lifecycle.MutableLiveData;

import de.elnobex.receiver.models.RadioStation;

import java.util.ArrayList;
import java.util.List;

public class StationListLiveData extends MutableLiveData<List<RadioStation>> {

    private List<RadioStation> cache = new ArrayList<>();

    @Override
    public List<RadioStation> getValue() {
        return cache;
    }

    @Override
    public void postValue(List<RadioStation> value) {
        // A list posted from a background thread is readable through getValue at once, before the
        // main-thread dispatch of postValue runs.
        cache = value;
        super.postValue(value);
    }

    @Override
    public void setValue(List<RadioStation> value) {
        cache = value;
        super.setValue(value);
    }
}
