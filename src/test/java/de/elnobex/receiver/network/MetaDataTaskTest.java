/*
 * Tests how MetaDataTask builds its track search URL and how onPostExecute writes a result into
 * the current station's metadata and artwork. doInBackground is called directly against the
 * StandInServer stream, and onPostExecute is also fed hand-made results to cover each branch.
 */
package de.elnobex.receiver.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Pair;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import de.elnobex.receiver.AppDriver;
import de.elnobex.receiver.R;
import de.elnobex.receiver.ReceiverApp;
import de.elnobex.receiver.models.RadioStation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MetaDataTaskTest {

    private static String url(String title) {
        // buildUrl is private, so it is called by reflection on a task created with an empty
        // stream url.
        return ReflectionHelpers.callInstanceMethod(new MetaDataTask(""), "buildUrl", ClassParameter.from(String.class, title));
    }

    /** The search URL joins the URL-encoded artist and title; a title that does not split gives none. */
    @Test
    public void searchUrlNeedsArtistAndTitle() {
        // "A B: C&D" splits into artist A B and title C&D. The two are joined as "A B - C&D" and
        // encoded, so spaces become + and & becomes %26.
        assertEquals(ReceiverApp.getInstance().getString(R.string.track_search_url)
                + "?term=A+B+-+C%26D&media=music&entity=musicTrack", url("A B: C&D"));
        assertNull(url("Jingle"));
        assertNull(url(null));
    }

    /** The stream's title is shown and the first result's artwork is taken at 600x600; no result clears the artwork, a failure both. */
    @Test
    public void trackLookupGives600Artwork() throws Exception {
        AppDriver.reset();
        RadioStation station = new RadioStation();
        station.slogan = "Slogan";
        ReceiverApp.setCurrentStation(station);
        MetaDataTask task = new MetaDataTask("http://127.0.0.1:" + StandInServer.STREAM_PORT + "/popwave/0.mp3");
        // Runs the task synchronously: the fetch happens in the test thread, and the result is
        // then applied.
        task.onPostExecute(task.doInBackground());
        assertEquals("Nova Lane - Summer Lights", station.getMetaData());
        assertEquals(StandInServer.BASE + "/artwork/0/600x600.png", station.getArtworkUrl());
        // Only the first result is used, and its url has no 100x100 size to replace, so it is kept
        // as it is.
        task.onPostExecute(new Pair<>("T", json("{'results':[{'artworkUrl100':'a/1.jpg'},{'artworkUrl100':'b/100x100.jpg'}]}")));
        assertEquals("a/1.jpg", station.getArtworkUrl());
        task.onPostExecute(new Pair<>("T", json("{'results':[]}")));
        assertEquals("T", station.getMetaData());
        assertEquals("", station.getArtworkUrl());
        station.setArtworkUrl("old");
        // A null result means failure: the metadata falls back to the station slogan, and the
        // artwork set just before is cleared.
        task.onPostExecute(null);
        assertEquals("Slogan", station.getMetaData());
        assertEquals("", station.getArtworkUrl());
    }

    private static JsonElement json(String s) {
        return new JsonParser().parse(s.replace('\'', '"'));
    }
}
