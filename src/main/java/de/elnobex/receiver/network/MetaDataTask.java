/*
 * Reads the current title from a radio stream's in-band metadata on a background thread and looks
 * that title up with a track search request. Back on the main thread, it stores the title and an
 * artwork URL on the current station and posts one event for each. doInBackground returns a pair
 * of the raw title and the parsed search response, or null on any failure. onPostExecute turns a
 * null into empty strings, so listeners still get both events.
 */
package de.elnobex.receiver.network;

import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.util.Pair;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.elnobex.receiver.R;
import de.elnobex.receiver.ReceiverApp;
import de.elnobex.receiver.app.StreamTitleMatcher;
import de.elnobex.receiver.events.MetaDataReceivedEvent;
import de.elnobex.receiver.events.OnArtworkUrlRetrievedEvent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class MetaDataTask extends AsyncTask<Void, Void, Pair<String, JsonElement>> {

	private String url;
	private JsonParser parser = new JsonParser();

	public MetaDataTask(String url) {
		this.url = url;
	}

	/**
	 * Builds the search URL from the string resource plus a query of the form term=artist+-+title.
	 * The title must split into exactly two parts, or null is returned. Each part is URL-encoded,
	 * so artist Artist One and title Song give term=Artist+One+-+Song.
	 */
	private String buildUrl(String originalTitle) {
		StringBuilder result = new StringBuilder();
		result.append(ReceiverApp.getInstance().getString(R.string.track_search_url));

		String[] splittedTitle = StreamTitleMatcher.matchArtistTitle(originalTitle);
		if (splittedTitle != null && splittedTitle.length == 2) {
			String artist = null;
			String songtitle = null;
			try {
				artist = URLEncoder.encode(splittedTitle[0], "UTF-8");
				songtitle = URLEncoder.encode(splittedTitle[1], "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			result.append(String.format("?term=%s+-+%s&media=music&entity=musicTrack", artist, songtitle));
			return result.toString();
		} else {
			return null;
		}
	}

	@Override
	protected Pair<String, JsonElement> doInBackground(Void... params) {
		Log.e("Meta", "doInBackground");
		Pair<String, JsonElement> result = null;

		try {
			IcyStreamMeta icyStreamMeta = new IcyStreamMeta(new URL(this.url));

			// getMetadata opens its own connection to the stream. It returns null when the stream
			// reports no metadata interval, and then the search is skipped.
			Map<String, String> metaData = icyStreamMeta.getMetadata();
			if (metaData != null) {
				String streamTitle = metaData.get("StreamTitle");
				// A null from buildUrl makes the URL constructor throw. The catch below turns that
				// into a null result, the same as any network or parse failure.
				URL itunesUrl = new URL(buildUrl(streamTitle));
				HttpURLConnection connection = (HttpURLConnection) itunesUrl.openConnection();
				connection.connect();
				BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

				StringBuilder builder = new StringBuilder();
				String line;
				// The reader and connection are released even if reading fails, and the exception
				// still reaches the outer catch.
				try {
					while ((line = reader.readLine()) != null) {
						builder.append(line);
					}
				} finally {
					reader.close();
					connection.disconnect();
				}

				// The response lines are joined without separators. They then pass through
				// Html.fromHtml, so HTML entities become plain characters before JSON parsing.
				String html = Html.fromHtml(new String(builder.toString().getBytes(), "utf-8")).toString();

				JsonElement jsonTracks = parser.parse(html);

				result = new Pair<>(streamTitle, jsonTracks);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}


		return result;
	}

	@Override
	protected void onPostExecute(Pair<String, JsonElement> result) {
		// Runs on the main thread. Every path posts exactly one MetaDataReceivedEvent and one
		// OnArtworkUrlRetrievedEvent. The station is updated before each post, so listeners that
		// read it see the new value.
		if (result == null) {
			ReceiverApp.getCurrentStation().setMetaData("");
			EventBus.getDefault().post(new MetaDataReceivedEvent(""));
			ReceiverApp.getCurrentStation().setArtworkUrl("");
			EventBus.getDefault().post(new OnArtworkUrlRetrievedEvent(""));
		} else {
			ReceiverApp.getCurrentStation().setMetaData(result.first);
			EventBus.getDefault().post(new MetaDataReceivedEvent(result.first));

			JsonElement jsonElement = result.second;
			if (jsonElement.isJsonObject()) {
				boolean success = false;
				// Only the first search result is used, and only when the results array exists and
				// is not empty.
				if (jsonElement.getAsJsonObject().has("results") && jsonElement.getAsJsonObject().getAsJsonArray("results").size() > 0) {
					JsonObject trackObject = jsonElement.getAsJsonObject().getAsJsonArray("results").get(0).getAsJsonObject();
					if (trackObject.has("artworkUrl100")) {
						String url = trackObject.get("artworkUrl100").getAsString();
						// Asks for a larger image by rewriting the size in the URL, so
						// .../100x100bb.jpg becomes .../600x600bb.jpg. A URL without 100x100 is
						// used unchanged.
						url = url.replace("100x100", "600x600");
						ReceiverApp.getCurrentStation().setArtworkUrl(url);
						EventBus.getDefault().post(new OnArtworkUrlRetrievedEvent(url));
						success = true;
					}
				}

				// Any response without a usable artworkUrl100 clears the artwork, so the previous
				// track's image is not left on the station.
				if (!success) {
					ReceiverApp.getCurrentStation().setArtworkUrl("");
					EventBus.getDefault().post(new OnArtworkUrlRetrievedEvent(""));
				}
			} else {
				ReceiverApp.getCurrentStation().setArtworkUrl("");
				EventBus.getDefault().post(new OnArtworkUrlRetrievedEvent(""));
			}
		}
	}
}
