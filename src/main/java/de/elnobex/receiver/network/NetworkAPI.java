/*
 * Retrofit declarations for the directory service, created by NetworkService against its versioned
 * base URL. Methods with a fixed path resolve relative to that base. Methods that take @Url use
 * the passed URL instead, and an absolute URL replaces the base entirely.
 */
package de.elnobex.receiver.network;

import androidx.lifecycle.LiveData;

import com.google.gson.JsonElement;

import de.elnobex.receiver.models.EpisodeList;
import de.elnobex.receiver.models.RadioStation;
import de.elnobex.receiver.models.StationList;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface NetworkAPI {
    /**
     * The query is sent as q, so searchRadios("jazz") requests search/radios?q=jazz under the
     * base.
     */
    @GET("search/radios")
    LiveData<StationList> searchRadios(@Query("q") String query);

    @GET("search/feeds")
    LiveData<StationList> searchFeeds(@Query("q") String query);

    @GET
    LiveData<EpisodeList> getEpisodes(@Url String url);

    @GET
    Call<List<RadioStation>> getStations(@Url String url);

    @GET("ip")
    @Headers("User-Agent: Your-App-Name")
    Call<String> getIpAddress();

    @GET("time")
    Call<Long> getTime();

    @GET
    Call<StationList> getFolders(@Url String url);

    @GET
    Call<RadioStation> getStationDetails(@Url String url);

    @GET
    Call<JsonElement> addFavorite(@Url String url);

    @GET
    Call<JsonElement> removeFavorite(@Url String url);

    @GET
    Call<JsonElement> setFavoritesOrder(@Url String url);

    /**
     * ResponseBody leaves the body unparsed, so a response of any content type is accepted.
     */
    @GET
    Call<ResponseBody> callStatsUrl(@Url String url);
}
