/*
 * Exercises RadioStation objects parsed from JSON: which stream is current, how nextStream and the
 * podcast episode index choose it, parcelling, and equality. Each test builds stations with the
 * station helper and reads the result through getCurrentStream, the same way a player reads it.
 */
package de.elnobex.receiver.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;
import android.os.Parcel;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.elnobex.receiver.network.adapter.IdTypeAdapter;
import de.elnobex.receiver.network.adapter.RelationsTypeAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RadioStationTest {

    /**
     * The Id adapter reads the id arrays, and the Relations adapter reads the nested episodes that
     * podcastStreamsComeFromSelectedEpisode relies on.
     */
    private static final Gson GSON = new GsonBuilder().registerTypeAdapter(Id.class, new IdTypeAdapter())
            .registerTypeAdapter(Relations.class, new RelationsTypeAdapter()).create();

    /**
     * Takes single-quoted JSON to keep the literals short. Every ' becomes " before parsing, so no
     * value may contain an apostrophe.
     */
    private static RadioStation station(String json) {
        return GSON.fromJson(json.replace('\'', '"'), RadioStation.class);
    }

    /** nextStream goes round-robin over the streams (0, 1, 2, 0); with none it resets to 0. */
    @Test
    public void nextStreamRotatesAndWraps() {
        RadioStation s = station("{'id':['radio','r'],'streams':[{'url':'s0'},{'url':'s1'},{'url':'s2'}]}");
        // Starts from stream 0; three advances then give s1, s2 and s0 again.
        StringBuilder seen = new StringBuilder(s.getCurrentStream().url);
        for (int i = 0; i < 3; i++) {
            s.nextStream();
            seen.append(s.getCurrentStream().url);
        }
        assertEquals("s0s1s2s0", seen.toString());
        RadioStation empty = station("{'id':['radio','e']}");
        // Sets an out-of-range index directly on a station that has no streams.
        empty.currentStreamIndex = 2;
        empty.nextStream();
        assertEquals(0, empty.currentStreamIndex);
        assertNull(empty.getCurrentStream());
    }

    /** Each station keeps its own stream index, also through a Parcel; in a Bundle no station or stream reports file descriptors. */
    @Test
    public void streamIndexPerStationAndParcelling() {
        RadioStation three = station("{'id':['radio','r'],'streams':[{'url':'s0'},{'url':'s1'},{'url':'s2','on':{'play':'p'}}]}");
        RadioStation one = station("{'id':['radio','o'],'streams':[{'url':'o0'}]}");
        // Advancing three twice must not move the index of one, which still shows o0.
        three.nextStream();
        three.nextStream();
        assertEquals("o0", one.getCurrentStream().url);
        // Writes one into a Parcel and rewinds to position 0, so the read starts at the written
        // object; the copy must still be on stream o0.
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(one, 0);
        parcel.setDataPosition(0);
        RadioStation copy = parcel.readParcelable(RadioStation.class.getClassLoader());
        assertEquals("s2 o0", three.getCurrentStream().url + " " + copy.getCurrentStream().url);
        Bundle bundle = new Bundle();
        // Sixteen entries of each kind go into one Bundle: bare stations, default Streams, and the
        // StreamUrls of three's current stream.
        for (int i = 0; i < 16; i++) {
            bundle.putParcelable("station" + i, station("{'id':['radio','b" + i + "']}"));
            bundle.putParcelable("stream" + i, new Stream());
            bundle.putParcelable("urls" + i, three.getCurrentStream().streamUrls);
        }
        assertFalse(bundle.hasFileDescriptors());
    }

    /** A podcast plays the streams of its selected episode. */
    @Test
    public void podcastStreamsComeFromSelectedEpisode() {
        RadioStation feed = station("{'id':['feed','f'],'streams':[{'url':'own'}],'relations':{'episodes':{'content':["
                + "{'id':['feed.episode','f.1'],'streams':[{'url':'e1a'},{'url':'e1b'}]},"
                + "{'id':['feed.episode','f.2'],'streams':[{'url':'e2'}]}]}}}");
        // With episode 1 selected, the current stream is e2, that episode's only stream, and not
        // the feed's own stream.
        feed.setCurrentPodcastEpisodeIndex(1);
        assertEquals("e2", feed.getCurrentStream().url);
        feed.nextStream();
        assertEquals("e2", feed.getCurrentStream().url);
        feed.setCurrentPodcastEpisodeIndex(0);
        // After switching to episode 0, one advance gives its second stream, e1b.
        feed.nextStream();
        assertEquals("e1b", feed.getCurrentStream().url);
    }

    /** Episodes are equal by id value, everything else by url, with one trailing slash dropped. */
    @Test
    public void equalityByEpisodeIdElseUrl() {
        // Same episode id x with different urls counts as equal; below, different ids with the
        // same url count as different.
        assertEquals(station("{'id':['feed.episode','x'],'url':'a'}"), station("{'id':['feed.episode','x'],'url':'b'}"));
        assertNotEquals(station("{'id':['feed.episode','x'],'url':'a'}"), station("{'id':['feed.episode','y'],'url':'a'}"));
        // Two radios with the same id but different urls differ, so the id alone does not decide
        // for non-episodes.
        assertNotEquals(station("{'id':['radio','x'],'url':'a'}"), station("{'id':['radio','x'],'url':'b'}"));
        RadioStation slash = station("{'id':['radio','x']}");
        slash.setUrl("h/radios/favorites/");
        // With an episode on one side and a radio on the other, the urls decide:
        // h/radios/favorites equals the radio's url once its trailing slash is dropped.
        assertEquals(station("{'id':['feed.episode','z'],'url':'h/radios/favorites'}"), slash);
        // That slash-free path marks the radio favorites folder, which is a favorites folder but
        // not the podcast one.
        assertEquals(true, slash.isRadioFavoritesFolder() && slash.isFavoritesFolder() && !slash.isPodcastFavoritesFolder());
    }
}
