/*
 * Retrofit declarations for the pairing backend. NetworkService creates them against the pairing
 * base URL, and its interceptor signs every request. Two GET calls return raw JSON for a sync
 * flow, and one form POST sends a station's details.
 */
package de.elnobex.receiver.network;

import androidx.lifecycle.LiveData;

import com.google.gson.JsonElement;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ElnobexAPI {

	@GET("tv")
	Call<JsonElement> getDropboxSyncUrl();

	/**
	 * The token is inserted into the path, so the token abc gives tv/abc.
	 */
	@GET("tv/{tv_token}")
	Call<JsonElement> checkDropboxSyncResponse(@Path("tv_token") String token);

	/**
	 * Each argument is sent as a form field under its annotated key, and Retrofit leaves out any
	 * field whose value is null.
	 */
	@FormUrlEncoded
	@POST("share/write.php")
	LiveData<JsonElement> getShareLink(@Field("stationId") String id, @Field("stationName") String stationName, @Field("stationDescription") String description,
	                          @Field("streamURL") String streamUrl, @Field("logoURL") String logoUrl, @Field("homepageURL") String homepageUrl,
	                          @Field("twitterURL") String twitterUrl, @Field("facebookURL") String facebookUrl, @Field("youtubeURL") String youtubeUrl,
	                          @Field("location") String location, @Field("countryCode") String countryCode, @Field("languageCode") String languageCode,
	                          @Field("stateName") String stateName, @Field("cityName") String cityName, @Field("genres") String genres,
	                          @Field("c") String cc, @Field("version") String version);

}
