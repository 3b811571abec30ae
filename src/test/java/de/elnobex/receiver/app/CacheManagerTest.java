/*
 * Checks, under Robolectric, that CacheManager writes one station and a list of stations into the
 * app's cache and reads them back. The station is parsed with the Id and Relations type adapters,
 * so its nested streams, genres, images and relations pass through the cache as well. The last
 * steps cover writing null and a cache file whose bytes are not a serialized list.
 */
package de.elnobex.receiver.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.google.gson.GsonBuilder;

import de.elnobex.receiver.models.Id;
import de.elnobex.receiver.models.RadioStation;
import de.elnobex.receiver.models.Relations;
import de.elnobex.receiver.network.adapter.IdTypeAdapter;
import de.elnobex.receiver.network.adapter.RelationsTypeAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {

    /** A parsed station (streams, genres, relations) and a station list read back as written; null deletes, an unreadable file reads as null. */
    @Test
    public void roundTrip() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Single quotes keep the JSON readable and become double quotes before parsing. The Id
        // adapter reads the id array and the Relations adapter the nested similar section.
        RadioStation station = new GsonBuilder().registerTypeAdapter(Id.class, new IdTypeAdapter())
                .registerTypeAdapter(Relations.class, new RelationsTypeAdapter()).create().fromJson(("{'id':['radio','popwave'],'url':'u',"
                        + "'title':'Pop','streams':[{'url':'s','codec':{'name':'MP3','bitrate':128},'on':{'play':'p'}}],"
                        + "'genres':[{'id':['genre','pop'],'title':'Pop'}],'images':{'256x256':'i'},"
                        + "'relations':{'similar':{'content':[{'id':['radio','x'],'url':'x'}]}}}").replace('\'', '"'), RadioStation.class);
        CacheManager.writeRadioStation(context, station);
        RadioStation read = CacheManager.readRadioStation(context);
        // One joined string checks seven fields read back, so a failure shows every value at once;
        // for example, the last value x is the url of the first similar station from relations.
        assertEquals("popwave Pop p MP3 pop i x", read.id.value + " " + read.title + " " + read.getCurrentStream().streamUrls.playUrl + " "
                + read.getCurrentStream().codec.name + " " + read.genres.get(0).id.value + " " + read.getImage("256x256") + " "
                + read.getRelations().getSimilarStations().get(0).getUrl());
        CacheManager.writeRadioStations(context, Arrays.asList(station, read));
        List<RadioStation> list = CacheManager.readRadioStations(context);
        // The list prints each station by its title, so the two entries titled Pop print as [Pop,
        // Pop].
        assertEquals("[Pop, Pop]", list.toString());
        CacheManager.writeRadioStation(context, null);
        assertNull(CacheManager.readRadioStation(context));
        // Overwrites the list's cache file, search_results, with plain text, so the read below
        // meets bytes it cannot deserialize.
        try (FileOutputStream out = new FileOutputStream(new File(context.getCacheDir(), "search_results"))) {
            out.write("not serialized".getBytes());
        }
        assertNull(CacheManager.readRadioStations(context));
    }
}
