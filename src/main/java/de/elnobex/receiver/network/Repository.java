/*
 * Repository is a single shared object that wraps the remote API calls made through
 * NetworkService, keeps a URL-keyed cache of received stations, and exposes radio and podcast
 * favorites as observable lists. init runs an asynchronous chain: IP address, then server time,
 * then the root folder list, then radio favorites, then podcast favorites. Each step starts the
 * next only on success and reports false at the first failure or empty body, and true only after
 * podcast favorites arrive. The public refresh methods and setFavorite work on the state that
 * chain leaves behind. A private preferences file holds the sync token and the remote id.
 */
package de.elnobex.receiver.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonElement;

import de.elnobex.receiver.R;
import de.elnobex.receiver.ReceiverApp;
import de.elnobex.receiver.app.SingleLiveEvent2;
import de.elnobex.receiver.app.StationListLiveData;
import de.elnobex.receiver.models.FolderEnum;
import de.elnobex.receiver.models.RadioStation;
import de.elnobex.receiver.models.StationList;
import de.elnobex.receiver.models.Type;
import de.elnobex.receiver.util.Consumer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

@SuppressWarnings("ALL")
public class Repository {


    public static final String TAG = Repository.class.getSimpleName();
    /**
     * Created lazily by getInstance and then reused for as long as the class stays loaded.
     */
    @SuppressLint("StaticFieldLeak")
    private static Repository sInstance;
    /**
     * Maps a station URL to the last RadioStation received for it, filled by the folder, favorites
     * and details callbacks. A later put with the same URL replaces the earlier entry, and nothing
     * in this class removes entries.
     */
    private Map<String, RadioStation> cache;
    /**
     * The private "prefs" file, read and written here under the keys "access-token" and
     * "remoteUuid".
     */
    private SharedPreferences prefs;
    /**
     * Supplies both API interfaces and also holds the IP and remote time that init stores during
     * its chain.
     */
    private NetworkService networkService;
    /**
     * Updated with postValue, so observers see a change later, and getValue straight after a post
     * may still return the previous list.
     */
    private StationListLiveData radioFavs, podcastFavs;

    /**
     * The root folder list, null until init's folder step succeeds; getFolderList and the public
     * favorites refresh methods read it.
     */
    private StationList folders;

    /**
     * Private so that only getInstance creates it; ReceiverApp's instance must already exist
     * because the preferences are opened here.
     */
    private Repository() {
        cache = new HashMap<>();
        prefs = ReceiverApp.getInstance().getSharedPreferences("prefs", Context.MODE_PRIVATE);

        networkService = new NetworkService();
        radioFavs = new StationListLiveData();
        podcastFavs = new StationListLiveData();
    }

    /**
     * Sends the insert request and does not examine the response, and setFavorite has already
     * changed the local list before this runs.
     */
    private void addToFavorites(String url){
        networkService.getAPI().addFavorite(url).enqueue(new retrofit2.Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull retrofit2.Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                Log.e("Test", "test");
            }

            @Override
            public void onFailure(retrofit2.Call<JsonElement> call, Throwable t) {
                Log.e("Test", "test");
            }
        });
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from creating two instances.
     */
    public static Repository getInstance() {
        if (sInstance == null) {
            synchronized (Repository.class) {
                if (sInstance == null) {
                    sInstance = new Repository();
                }
            }
        }
        return sInstance;
    }

    /**
     * Sends the remove request, and the response is only logged, as in addToFavorites.
     */
    private void removeFromFavorites(String url){
        networkService.getAPI().removeFavorite(url).enqueue(new retrofit2.Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull retrofit2.Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                Log.e("Test", "test");
            }

            @Override
            public void onFailure(retrofit2.Call<JsonElement> call, Throwable t) {
                Log.e("Test", "test");
            }
        });
    }

    /**
     * Third step of init: it loads the root folder list from the directory service URL string
     * resource with "/2.0/" appended.
     */
    private void requestFolders(Consumer<Boolean> initListener) {
        networkService.getAPI().getFolders(ReceiverApp.getInstance().getString(R.string.directory_service_url) + "/2.0/").enqueue(new retrofit2.Callback<StationList>() {
            @Override
            public void onResponse(@NonNull retrofit2.Call<StationList> call, @NonNull Response<StationList> response) {
                StationList folderList = response.body();
                // A missing body, such as on an error status, ends the chain with false and leaves
                // folders unchanged.
                if (folderList == null) {
                    initListener.accept(false);
                    return;
                }
                folders = folderList;
                // Both root stations and root podcasts are cached so that getRadioStationFromCache
                // can find any root entry by its URL.
                for (RadioStation station : folderList.getStations()) {
                    cache.put(station.getUrl(), station);
                }
                for (RadioStation station : folderList.getPodcasts()) {
                    cache.put(station.getUrl(), station);
                }
                // Passes the list on directly, because the next step needs the favorites folder
                // URLs it contains.
                requestRadioFavs(folderList, initListener);
            }

            @Override
            public void onFailure(retrofit2.Call<StationList> call, Throwable t) {
                initListener.accept(false);
            }
        });
    }

    /**
     * First step of init; every failure path ends the chain by calling mCallback with false.
     */
    private void requestIp(Consumer<Boolean> mCallback) {
        networkService.getAPI().getIpAddress().enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(@NonNull retrofit2.Call<String> call, @NonNull Response<String> response) {
                String ip = response.body();
                // Both a null body and an empty string count as failure.
                if (ip == null || ip.isEmpty())
                    mCallback.accept(false);
                else {
                    networkService.setIp(ip.replace("\"", ""));
                    requestTime(mCallback);
                }
            }

            @Override
            public void onFailure(retrofit2.Call<String> call, Throwable t) {
                mCallback.accept(false);
            }
        });
    }

    /**
     * Last step of init and the only place in the chain that reports true.
     */
    private void requestPodcastFavs(StationList folderList, Consumer<Boolean> initListener) {
        // The URL comes from the podcast favorites entry of the root list, so that list must
        // contain such an entry.
        networkService.getAPI().getFolders(folderList.getStation(Type.PODCAST, FolderEnum.FAVORITES).getUrl()).enqueue(new retrofit2.Callback<StationList>() {
            @Override
            public void onResponse(@NonNull retrofit2.Call<StationList> call, @NonNull Response<StationList> response) {
                if (response.body() != null) {
                    StationList list = response.body();
                    for (RadioStation station : list.getStations()) {
                        cache.put(station.getUrl(), station);
                    }
                    // Posted only after the podcasts are cached, so an observer reacting to the
                    // new list can already look up each entry by URL.
                    podcastFavs.postValue(list.getStations());
                    initListener.accept(true);
                } else {
                    initListener.accept(false);
                }
            }

            @Override
            public void onFailure(retrofit2.Call<StationList> call, Throwable t) {
                initListener.accept(false);
            }
        });
    }

    /**
     * Fourth step of init: it caches and publishes radio favorites, then hands the same root list
     * on to the podcast favorites step.
     */
    private void requestRadioFavs(StationList folderList, Consumer<Boolean> initListener) {
        networkService.getAPI().getFolders(folderList.getStation(Type.RADIO, FolderEnum.FAVORITES).getUrl()).enqueue(new retrofit2.Callback<StationList>() {
            @Override
            public void onResponse(@NonNull retrofit2.Call<StationList> call, @NonNull Response<StationList> response) {
                if (response.body() != null) {
                    StationList list = response.body();
                    for (RadioStation station : list.getStations()) {
                        cache.put(station.getUrl(), station);
                    }
                    radioFavs.postValue(list.getStations());
                    requestPodcastFavs(folderList, initListener);
                } else {
                    initListener.accept(false);
                }
            }

            @Override
            public void onFailure(retrofit2.Call<StationList> call, Throwable t) {
                initListener.accept(false);
            }
        });
    }

    /**
     * Second step of init: it stores the server time in networkService before requesting the
     * folders.
     */
    private void requestTime(Consumer<Boolean> mCallback) {
        networkService.getAPI().getTime().enqueue(new retrofit2.Callback<Long>() {
            @Override
            public void onResponse(@NonNull retrofit2.Call<Long> call, @NonNull Response<Long> response) {
                if (response.body() == null) {
                    mCallback.accept(false);
                } else {
                    networkService.setRemoteTime(response.body());
                    requestFolders(mCallback);
                }
            }

            @Override
            public void onFailure(retrofit2.Call<Long> call, Throwable t) {
                mCallback.accept(false);
            }
        });
    }

    public void cancelPendingRequests(String networkTag) {
    }

    /**
     * Reports a 2xx body through onSuccess, a non-2xx status as an Exception whose message is the
     * error body text, and a transport failure as the original Throwable.
     */
    public void checkDropboxSyncResponse(String token, final Callback<JsonElement> onComplete) {
        networkService.getElnobexAPI().checkDropboxSyncResponse(token).enqueue(new retrofit2.Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull retrofit2.Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                if (response.isSuccessful()) {
                    onComplete.onSuccess(response.body());
                } else {
                    // The message stays empty when there is no error body or reading it throws, so
                    // onError is still called for every non-2xx status.
                    String errorMessage = "";
                    try {
                        if (response.errorBody() != null)
                            errorMessage = response.errorBody().string();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    onComplete.onError(new Exception(errorMessage));
                }
            }

            @Override
            public void onFailure(retrofit2.Call<JsonElement> call, Throwable t) {
                onComplete.onError(t);
            }
        });
    }

    /**
     * Returns null when nothing is stored, including after setDropboxAccessToken was given an
     * empty value.
     */
    public String getDropboxAccessToken() {
        return prefs.getString("access-token", null);
    }

    /**
     * Follows the same three outcome paths as checkDropboxSyncResponse.
     */
    public void getDropboxSyncUrl(final Callback<JsonElement> onComplete) {
        networkService.getElnobexAPI().getDropboxSyncUrl().enqueue(new retrofit2.Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull retrofit2.Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                if (response.isSuccessful()) {
                    onComplete.onSuccess(response.body());
                } else {
                    String errorMessage = "";
                    try {
                        if (response.errorBody() != null)
                            errorMessage = response.errorBody().string();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    onComplete.onError(new Exception(errorMessage));
                }
            }

            @Override
            public void onFailure(retrofit2.Call<JsonElement> call, Throwable t) {
                onComplete.onError(t);
            }
        });
    }

    public String getDropboxUid() {
        return prefs.getString("remoteUuid", null);
    }

    /**
     * Returns null until init has loaded the root folders.
     */
    public StationList getFolderList() {
        return folders;
    }

    /**
     * Returns the device's Settings.Secure ANDROID_ID.
     */
    public String getLocalUuid() {
        return Settings.Secure.getString(ReceiverApp.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public StationListLiveData getPodcastFavs() {
        return podcastFavs;
    }

    public StationListLiveData getRadioFavs() {
        return radioFavs;
    }

    public RadioStation getRadioStationFromCache(String url) {
        return cache.get(url);
    }

    /**
     * A stored remote id takes precedence over the device id; getLocalUuid is still evaluated on
     * every call because it is passed in as the default.
     */
    String getUuid() {
        return prefs.getString("remoteUuid", getLocalUuid());
    }

    /**
     * Starts the chain that begins with requestIp; initListener receives a single boolean result
     * for the whole chain.
     */
    public void init(Consumer<Boolean> initListener) {
        requestIp(initListener);
    }

    /**
     * Chooses a list by isRadio and tests membership with RadioStation's equals, so the station
     * need not be the same object as the one in the list.
     */
    public boolean isFavorite(RadioStation station) {
        if (station == null)
            return false;

        if (station.isRadio())
            return radioFavs.getValue().contains(station);
        else
            return podcastFavs.getValue().contains(station);
    }

    /**
     * Only getStations() entries are cached here, not podcasts; a missing body or a transport
     * failure posts nothing, so result keeps its previous value.
     */
    public void requestFolders(String url, MutableLiveData<StationList> result) {
        networkService.getAPI().getFolders(url).enqueue(new retrofit2.Callback<StationList>() {
            @Override
            public void onResponse(@NonNull retrofit2.Call<StationList> call, @NonNull Response<StationList> response) {
                StationList list = response.body();
                if (list != null) {
                    for (RadioStation station : list.getStations()) {
                        cache.put(station.getUrl(), station);
                    }
                    result.postValue(list);
                }
            }

            @Override
            public void onFailure(retrofit2.Call<StationList> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Despite the shared name, this uses the getStations endpoint and passes the body through as
     * it is, which may be null; on a transport failure the listener is never called.
     */
    public void requestFolders(String url, final StationListRetrievedListener listener) {
        networkService.getAPI().getStations(url).enqueue(new retrofit2.Callback<List<RadioStation>>() {
            @Override
            public void onResponse(@NonNull retrofit2.Call<List<RadioStation>> call, @NonNull Response<List<RadioStation>> response) {
                listener.onStationListRetrieved(response.body());
            }

            @Override
            public void onFailure(retrofit2.Call<List<RadioStation>> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Refreshes the podcast favorites from the favorites folder URL in the list loaded by init, so
     * it relies on init having set folders. An error answer keeps the list as it is.
     */
    public void requestPodcastFavs() {
        networkService.getAPI().getFolders(folders.getStation(Type.PODCAST, FolderEnum.FAVORITES).getUrl()).enqueue(new retrofit2.Callback<StationList>() {
            @Override
            public void onResponse(@NonNull retrofit2.Call<StationList> call, @NonNull Response<StationList> response) {
                StationList list = response.body();
                if (list != null) {
                    // Unlike the init step, this refresh does not add the returned stations to the
                    // cache.
                    podcastFavs.postValue(list.getStations());
                }
            }

            @Override
            public void onFailure(@NonNull retrofit2.Call<StationList> call, @NonNull Throwable t) {}
        });
    }

    /**
     * Radio counterpart of requestPodcastFavs: it needs folders set by init, does not cache, and
     * ignores failures.
     */
    public void requestRadioFavs() {
        networkService.getAPI().getFolders(folders.getStation(Type.RADIO, FolderEnum.FAVORITES).getUrl()).enqueue(new retrofit2.Callback<StationList>() {
            @Override
            public void onResponse(@NonNull retrofit2.Call<StationList> call, @NonNull Response<StationList> response) {
                StationList list = response.body();
                if (list != null) {
                    radioFavs.postValue(list.getStations());
                }
            }

            @Override
            public void onFailure(@NonNull retrofit2.Call<StationList> call, @NonNull Throwable t) {
            }
        });
    }

    /**
     * Loads the full details of a station and publishes them once through the single-shot event.
     */
    public void requestStationDetails(final @NonNull RadioStation requestedStation, final SingleLiveEvent2<RadioStation> stationDetailsReceived) {
        networkService.getAPI().getStationDetails(requestedStation.getUrl()).enqueue(new retrofit2.Callback<RadioStation>() {
            @Override
            public void onResponse(@NonNull retrofit2.Call<RadioStation> call, @NonNull Response<RadioStation> response) {
                RadioStation station = response.body();
                if (station != null) {
                    // Takes the requested station out of its own similar-stations list so that the
                    // details never suggest the station itself.
                    station.getRelations().getSimilarStations().remove(requestedStation);
                    // The entry is stored under the requested URL, not the returned station's URL,
                    // so later lookups with the URL the caller already had will find the details.
                    Repository.getInstance().cache.put(requestedStation.getUrl(), station);
                    stationDetailsReceived.postValue(station);
                }
            }

            @Override
            public void onFailure(retrofit2.Call<RadioStation> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Sends a request to the given statistics URL; both callbacks are empty, so the outcome
     * affects nothing.
     */
    public void sendStatusForStats(String url) {
        networkService.getAPI().callStatsUrl(url).enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull retrofit2.Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {

            }

            @Override
            public void onFailure(@NonNull retrofit2.Call<ResponseBody> call, @NonNull Throwable t) {

            }
        });
    }

    /**
     * A null or empty token removes the key rather than storing an empty string; apply writes to
     * disk in the background.
     */
    public void setDropboxAccessToken(String token) {
        if (TextUtils.isEmpty(token))
            prefs.edit().remove("access-token").apply();
        else
            prefs.edit().putString("access-token", token).apply();
    }

    /**
     * Same rule as the token: an empty id removes the key, so getUuid falls back to the device id.
     */
    public void setDropboxUid(String remoteUuid) {
        if (TextUtils.isEmpty(remoteUuid))
            prefs.edit().remove("remoteUuid").apply();
        else
            prefs.edit().putString("remoteUuid", remoteUuid).apply();
    }

    /**
     * Changes the list returned by getValue in place and then posts that same instance, so
     * observers receive the same list object, now modified.
     */
    public void setFavorite(RadioStation station, boolean setFavorite) {
        if (station != null) {
            List<RadioStation> radioFavs = this.radioFavs.getValue();
            List<RadioStation> podcastFavs = this.podcastFavs.getValue();
            if (setFavorite) {
                if(station.isRadio()) {
                    // The contains check stops duplicates, so adding a station that is already a
                    // favorite neither changes nor posts the list.
                    if (!radioFavs.contains(station)) {
                        radioFavs.add(station);
                        this.radioFavs.postValue(radioFavs);
                    }
                } else if(!podcastFavs.contains(station)){
                    podcastFavs.add(station);
                    this.podcastFavs.postValue(podcastFavs);
                }
            } else {
                if(station.isRadio()) {
                    // Removing a station that is not in the list still posts the list unchanged.
                    radioFavs.remove(station);
                    this.radioFavs.postValue(radioFavs);
                } else {
                    podcastFavs.remove(station);
                    this.podcastFavs.postValue(podcastFavs);
                }
            }

            // The server request is sent even when the local list did not change, for example when
            // re-adding an existing favorite.
            if (setFavorite)
                addToFavorites(station.getFavoriteInsertUrl());
            else
                removeFromFavorites(station.getFavoriteRemoveUrl());
        }
    }

    /**
     * The given URL carries the order itself; the response is only logged.
     */
    public void setFavoritesOrder(String url){
        networkService.getAPI().setFavoritesOrder(url).enqueue(new retrofit2.Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull retrofit2.Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                Log.e("Test", "test");
            }

            @Override
            public void onFailure(retrofit2.Call<JsonElement> call, Throwable t) {
                Log.e("Test", "test");
            }
        });
    }

    /**
     * Receives the raw station list from the getStations overload of requestFolders, which may be
     * null.
     */
    public interface StationListRetrievedListener {
        void onStationListRetrieved(List<RadioStation> newStationList);
    }


}
