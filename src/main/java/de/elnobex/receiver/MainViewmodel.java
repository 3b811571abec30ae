/*
 * Backs the main screen: it tracks which of five menu tabs is selected and mirrors it into
 * bindable flags, turns station, episode and favourite-order actions into repository requests or
 * LiveData events, and exposes buffering and fullscreen-cover state. At startup, initDropbox
 * creates a Dropbox client only when the repository holds an access token, and then resolves a
 * device id before the repository is initialised. Menu navigation and clicks use callbacks that
 * the owning screen assigns, so these must be set before those methods run.
 */
package de.elnobex.receiver;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.databinding.ObservableBoolean;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.DbxClientV2;

import de.elnobex.receiver.app.Action;
import de.elnobex.receiver.app.AnimManager;
import de.elnobex.receiver.app.LOG;
import de.elnobex.receiver.app.SingleLiveEvent2;
import de.elnobex.receiver.models.RadioStation;
import de.elnobex.receiver.models.StationList;
import de.elnobex.receiver.network.Repository;
import de.elnobex.receiver.util.Consumer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MainViewmodel extends AndroidViewModel {
    private static final String TAG = MainViewmodel.class.getSimpleName();
    /**
     * Held for the view layer; no method shown here reads or writes it.
     */
    String currentDirUrl = "";
    /**
     * Run on each step that changes the selection in menuLeft and menuRight, so it must be
     * assigned before either is called.
     */
    Action onMenuSelectionChanged;
    /**
     * Stays null when no access token was present in initDropbox; requestUuid guards the same
     * token check before using it.
     */
    private DbxClientV2 dbxClientV2;
    private Repository repository = Repository.getInstance();
    private SelectedMenuItem selectedMenuItem = SelectedMenuItem.radio;

    /**
     * Exactly one of these five flags is true after updateMenuSelectedFlags, matching
     * selectedMenuItem; radio starts true to match its initial value.
     */
    public ObservableBoolean menuRadioSelected = new ObservableBoolean(true);
    public ObservableBoolean menuPodcastSelected = new ObservableBoolean(false);
    public ObservableBoolean menuSettingsSelected = new ObservableBoolean(false);
    public ObservableBoolean menuLegalSelected = new ObservableBoolean(false);
    public ObservableBoolean menuMobileSelected = new ObservableBoolean(false);
    public WeakReference<View> mainMenuNextFocusDown;

    /**
     * Handles clicks on items that are neither radio nor episode, so it must be assigned before
     * onRadioStationClicked gets such an item.
     */
    Consumer<RadioStation> radioStationClickAction;

    boolean blockedDownKey = false;

    private SingleLiveEvent2<RadioStation> radioStationClicked = new SingleLiveEvent2<>();
    private SingleLiveEvent2<RadioStation> stationDetailsReceived = new SingleLiveEvent2<>();
    private SingleLiveEvent2<RadioStation> podcastDetailsReceived = new SingleLiveEvent2<>();

    /**
     * Both flags get a value in the constructor, so observers see true and false at once instead
     * of an unset value.
     */
    private MutableLiveData<Boolean> fullScreenCoverEnabled = new MutableLiveData<>();
    private MutableLiveData<Boolean> streamplayerBuffering = new MutableLiveData<>();
    public MutableLiveData<String> requestFocusOnFolderWithUrl = new MutableLiveData<>();
    public Action showFullscreenView;

    public MainViewmodel(Application application) {
        super(application);
        fullScreenCoverEnabled.setValue(true);
        streamplayerBuffering.setValue(false);
    }

    /**
     * Deferred lookup of the shared device id: nothing happens until subscription. If the file
     * exists, its downloaded contents become the id; otherwise the local uuid is uploaded as UTF-8
     * and returned, so the emitted value is the file's contents in both cases.
     */
    private Observable<String> getDropboxUuid(DbxClientV2 client) {
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                boolean fileUuidAlreadyExists = false;
                // Any DbxException from the metadata call, not just a missing file, sends control
                // to the upload branch.
                try {
                    client.files().getMetadata("/receiver_device_id.txt");
                    fileUuidAlreadyExists = true;
                } catch (DbxException e) {
                    // file not present yet, the local uuid gets uploaded below
                }

                if (fileUuidAlreadyExists) {
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    client.files().downloadBuilder("/receiver_device_id.txt").download(outputStream);
                    Log.e("SplashScreenViewModel", "fromCallable download " + outputStream.toString());
                    // toString decodes with the platform default charset, while the upload encodes
                    // as UTF-8.
                    return outputStream.toString();
                } else {
                    ByteArrayInputStream in = new ByteArrayInputStream(repository.getLocalUuid().getBytes("utf-8"));
                    client.files().uploadBuilder("/receiver_device_id.txt").uploadAndFinish(in);
                    return repository.getLocalUuid();
                }
            }
        });
    }

    private void requestRemoteUuid(Observable<String> uuidLookup) {
        // The network work runs on the io scheduler and results come back on the main thread. Both
        // outcomes end in repository.init, so startup continues even when Dropbox fails, but only
        // onNext stores the remote id first.
        uuidLookup.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "Uuid observe onError " + e);
                        repository.init(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean result) { }
                        });
                    }

                    @Override
                    public void onNext(String uuid) {
                        Log.e(TAG, "Uuid observe onNext " + uuid);
                        repository.setDropboxUid(uuid);
                        repository.init(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean result) { }
                        });
                    }
                });
    }

    private void requestUuid() {

        // Without a token there is no client, so the repository is initialised straight away with
        // the id it already has.
        if (TextUtils.isEmpty(repository.getDropboxAccessToken())) {
            repository.init(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean result) {

                }
            });

        } else {
            requestRemoteUuid(getDropboxUuid(dbxClientV2));
        }
    }

    public void enableFullscreenCover(boolean isEnabled) {
        // postValue lets callers on any thread toggle the cover; the change reaches observers
        // later on the main thread.
        fullScreenCoverEnabled.postValue(isEnabled);
    }

    public void favoritesOrderChanged(List<RadioStation> list) {

        List<String> ids = new ArrayList<>();

        for (RadioStation station : list) {
            ids.add(station.id.value);
        }

        // Builds a bracketed, comma-joined id list, e.g. ids a, b and c give [a,b,c], and an empty
        // list gives [].
        String sorting = "[" + TextUtils.join(",", ids);
        sorting += "]";

        String url = getApplication().getString(R.string.directory_service_url) + "/2.0/user/radios/favorites?sorting=" + sorting;

        repository.setFavoritesOrder(url);
    }

    public StationList getFolderList() {
        return repository.getFolderList();
    }

    public RadioStation getRadioStationFromCache(String stationId) {
        return repository.getRadioStationFromCache(stationId);
    }

    public SelectedMenuItem getSelectedMenuItem() {
        return selectedMenuItem;
    }

    /**
     * Must run after the repository holds its token, because the token is read here to decide
     * whether a Dropbox client exists.
     */
    void initDropbox() {

        if (!TextUtils.isEmpty(repository.getDropboxAccessToken())) {

            DbxRequestConfig config = new DbxRequestConfig(UUID.randomUUID().toString());
            dbxClientV2 = new DbxClientV2(config, repository.getDropboxAccessToken());
        }

        requestUuid();
    }

    LiveData<Boolean> isFullScreenCoverEnabled() {
        return fullScreenCoverEnabled;
    }

    public LiveData<Boolean> isStreamplayerBuffering() {
        return streamplayerBuffering;
    }

    void menuLeft() {
        // Moves one tab toward radio; at radio nothing changes and the callback is not run, though
        // the flags are still refreshed.
        switch (selectedMenuItem) {
            case podcast:
                selectedMenuItem = SelectedMenuItem.radio;
                onMenuSelectionChanged.run();
                break;
            case settings:
                selectedMenuItem = SelectedMenuItem.podcast;
                onMenuSelectionChanged.run();
                break;
            case legal_notice:
                selectedMenuItem = SelectedMenuItem.settings;
                onMenuSelectionChanged.run();
                break;
            case mobile:
                selectedMenuItem = SelectedMenuItem.legal_notice;
                onMenuSelectionChanged.run();
                break;
        }

        updateMenuSelectedFlags();
    }

    void menuRight() {
        // Moves one tab toward mobile; at mobile, the last tab, the selection stays put and no
        // callback fires.
        switch (selectedMenuItem) {
            case radio:
                selectedMenuItem = SelectedMenuItem.podcast;
                onMenuSelectionChanged.run();
                break;
            case podcast:
                selectedMenuItem = SelectedMenuItem.settings;
                onMenuSelectionChanged.run();
                break;
            case settings:
                selectedMenuItem = SelectedMenuItem.legal_notice;
                onMenuSelectionChanged.run();
                break;
            case legal_notice:
                selectedMenuItem = SelectedMenuItem.mobile;
                onMenuSelectionChanged.run();
                break;
        }

        updateMenuSelectedFlags();
    }

    /**
     * Back from settings or legal notice: radio becomes the selection, without the callback.
     */
    void selectRadioMenuItem() {
        selectedMenuItem = SelectedMenuItem.radio;
        updateMenuSelectedFlags();
    }

    private void updateMenuSelectedFlags() {
        menuRadioSelected.set(selectedMenuItem == SelectedMenuItem.radio);
        menuPodcastSelected.set(selectedMenuItem == SelectedMenuItem.podcast);
        menuSettingsSelected.set(selectedMenuItem == SelectedMenuItem.settings);
        menuLegalSelected.set(selectedMenuItem == SelectedMenuItem.legal_notice);
        menuMobileSelected.set(selectedMenuItem == SelectedMenuItem.mobile);
    }

    /**
     * Nothing happens when the same podcast is already playing the clicked episode. Otherwise the
     * index is set from the episode list; indexOf gives -1 if the episode is not in it.
     */
    public void onEpisodeClicked(RadioStation episode, RadioStation podcast) {
        RadioStation station = ReceiverApp.getCurrentStation();

        // Counts as already playing only if the podcast id matches, the stored episode index
        // equals this episode's position, and playback is running.
        boolean isCurrentlyPlayed = station != null &&
                station.id.value.equals(podcast.id.value) &&
                station.getCurrentPodcastEpisodeIndex() == podcast.getRelations().getEpisodeList().getList().indexOf(episode) &&
                ReceiverApp.isPlaying();

        if (!isCurrentlyPlayed) {
            podcast.setCurrentPodcastEpisodeIndex(podcast.getRelations().getEpisodeList().getList().indexOf(episode));
            // No details request is made here: the podcast object, with its updated index, is
            // posted as if its details had just arrived.
            this.stationDetailsReceived.postValue(podcast);
        }
    }

    public void onFullscreenButtonClicked() {
        this.showFullscreenView.run();
    }

    public void onMenuFocusChanged(View view, boolean hasFocus) {
        LOG.e("MainActivity onMainHeaderFocusChanged " + view + "has focus = " + hasFocus);

        if (hasFocus) {
            AnimManager.startTranslateAnimationY(view);
        } else {
            // Losing focus shifts the view by minus its own height; gaining focus uses
            // AnimManager's default translation.
            AnimManager.startTranslateAnimationY(view, -view.getHeight());
        }

    }

    public LiveData<RadioStation> onPodcastDetailsReceived() {
        return podcastDetailsReceived;
    }

    public LiveData<RadioStation> onRadioStationClicked() {
        return radioStationClicked;
    }

    public void onRadioStationClicked(RadioStation station) {
        Log.d(TAG, "MainActivity RadiostationClickedEvent station=" + station.title);
        RadioStation currentStation = ReceiverApp.getCurrentStation();

        // A station counts as already playing when its id matches the current one and playback is
        // on; a click on it is then ignored entirely.
        boolean isCurrentlyPlayed = currentStation != null &&
                currentStation.id.value.equals(station.id.value) &&
                ReceiverApp.isPlaying();

        if (!isCurrentlyPlayed) {
            // Radio stations fetch details through the repository, which delivers into
            // stationDetailsReceived; episodes are posted directly; every other kind goes to
            // radioStationClickAction.
            if (station.isRadio()) {
                requestStationDetails(station);
            } else if (station.isEpisode()) {
                station.setCurrentPodcastEpisodeIndex(station.getRelations().getEpisodeList().getList().indexOf(station));
                this.stationDetailsReceived.postValue(station);
            } else {

                radioStationClickAction.accept(station);
            }

            // setValue, unlike postValue, must run on the main thread, so this method is meant for
            // UI click handlers.
            this.radioStationClicked.setValue(station);
        }
    }

    public LiveData<RadioStation> onStationDetailsReceived() {
        return stationDetailsReceived;
    }

    public void requestPodcastDetails(RadioStation station) {
        // Same repository call as requestStationDetails, but the result goes to a separate event
        // so podcast and station screens react independently.
        repository.requestStationDetails(station, podcastDetailsReceived);
    }

    public void requestStationDetails(RadioStation station) {
        repository.requestStationDetails(station, stationDetailsReceived);
    }

    void streamplayerBuffering(boolean isBuffering) {
        streamplayerBuffering.postValue(isBuffering);
    }

    public enum SelectedMenuItem {radio, podcast, settings, legal_notice, mobile}
}
