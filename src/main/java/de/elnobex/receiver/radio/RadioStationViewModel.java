/*
 * Holds this fragment's list state across view recreation: the folder URL, the paged station
 * LiveData, the focused row, edit and move flags, and the first card's up-focus target.
 * requestStations hands the LiveData to Repository, which fills it, and the fragment observes it
 * for results.
 */
package de.elnobex.receiver.radio;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import de.elnobex.receiver.models.StationList;
import de.elnobex.receiver.network.Repository;

public class RadioStationViewModel extends AndroidViewModel {

    private MutableLiveData<StationList> stationListLiveData = new MutableLiveData<>();
    private Repository repository;
    /**
     * -1 until a card reports focus through onCardFocused.
     */
    int focusedViewPosition = -1;

    boolean editMode = false;
    boolean requestListFocus;
    String currentUrl;
    boolean move = false;
    int firstCardViewNextFocusUpId;

    public RadioStationViewModel(Application application) {
        super(application);
        repository = Repository.getInstance();
    }

    boolean isEditMode() {
        return editMode;
    }

    void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    LiveData<StationList> getStationListLiveData() {
        return stationListLiveData;
    }

    void onCardFocused(int focusedViewPosition) {
        this.focusedViewPosition = focusedViewPosition;
    }

    void requestListFocus(boolean requestListFocus) {
        this.requestListFocus = requestListFocus;
    }

    void requestStations(String url) {
        repository.requestFolders(url, stationListLiveData);
    }
}
