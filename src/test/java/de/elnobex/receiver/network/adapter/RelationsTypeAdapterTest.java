/*
 * Checks how RelationsTypeAdapter fills Relations from a relations object. The StationList, Id and
 * Collection adapters are registered as well, so the nested content arrays and ids are parsed too.
 */
package de.elnobex.receiver.network.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.elnobex.receiver.models.Collection;
import de.elnobex.receiver.models.Id;
import de.elnobex.receiver.models.Relations;
import de.elnobex.receiver.models.StationList;

import org.junit.Test;

public class RelationsTypeAdapterTest {

    static final Gson GSON = new GsonBuilder().registerTypeAdapter(StationList.class, new StationListTypeAdapter())
            .registerTypeAdapter(Relations.class, new RelationsTypeAdapter())
            .registerTypeAdapter(Id.class, new IdTypeAdapter())
            .registerTypeAdapter(Collection.class, new CollectionTypeAdapter()).create();

    private static Relations parse(String json) {
        return GSON.fromJson(json.replace('\'', '"'), Relations.class);
    }

    /** radios, feeds, similar (content arrays) and episodes (whole object) fill their lists; other content shapes and missing sections add nothing. */
    @Test
    public void sectionsFillTheirLists() {
        // The first entry in the radios content becomes the radio parent; the @collection and
        // @next keys beside content must not get in the way.
        Relations r = parse("{'radios':{'@collection':{'total':1},'content':[{'id':['radio','p'],'title':'Parent'}]},"
                + "'feeds':{'content':[{'id':['feed','f']}]},"
                + "'similar':{'@next':'n','content':[{'id':['radio','s1']},{'id':['radio','s2']}]},"
                + "'episodes':{'content':[{'id':['feed.episode','e1']}]}}");
        assertEquals("Parent", r.getRadioParent().title);
        assertEquals("f", r.getFeeds().get(0).id.value);
        assertEquals(2, r.getSimilarStations().size());
        assertEquals("s2", r.getSimilarStations().get(1).id.value);
        assertTrue(r.getEpisodeList().get(0).isEpisode());
        // content given as an object or a string instead of an array: radios gives no parent and
        // similar stays empty, while feeds and episodes are absent altogether.
        r = parse("{'radios':{'content':{'id':['radio','p']}},'similar':{'content':'none'}}");
        assertNull(r.getRadioParent());
        // Missing or unreadable sections give empty lists, not null.
        assertTrue(r.getSimilarStations().isEmpty() && r.getFeeds().isEmpty() && r.getEpisodeList().getList().isEmpty());
    }
}
