/*
 * Checks, through the Gson shared with RelationsTypeAdapterTest, that a StationList reads each
 * shape its content field can take and keeps the @next link and the @collection object alongside.
 */
package de.elnobex.receiver.network.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.elnobex.receiver.models.StationList;

import org.junit.Test;

public class StationListTypeAdapterTest {

    private static StationList parse(String json) {
        // Single quotes become double quotes so the JSON fits in Java strings without escapes; no
        // title here holds a quote.
        return RelationsTypeAdapterTest.GSON.fromJson(json.replace('\'', '"'), StationList.class);
    }

    /** content as array, as object with radios and feeds, or as one station (empty object: none); @next and @collection are kept. */
    @Test
    public void threeContentShapes() {
        StationList l = parse("{'@next':'n2','@collection':{'total':9},'content':[{'title':'A'},{'title':'B'}]}");
        assertEquals("n2", l.getNext());
        assertNotNull(l.getCollection());
        assertEquals("[A, B]", l.getStations().toString());
        l = parse("{'content':{'radios':[{'title':'R'}],'feeds':[{'title':'F1'},{'title':'F2'}]}}");
        assertEquals("[R]", l.getStations().toString());
        assertEquals("[F1, F2]", l.getPodcasts().toString());
        // An object with a title of its own counts as one station, so its radios list is not
        // added: only One is listed, not R.
        l = parse("{'content':{'title':'One','radios':[{'title':'R'}]}}");
        assertEquals("[One]", l.getStations().toString());
        assertTrue(l.getPodcasts().isEmpty());
        assertTrue(parse("{'content':{}}").getStations().isEmpty());
    }
}
