/*
 * Checks that StationList maps each FolderEnum to a directory entry in its radio list and in its
 * podcast list. The entries are bare stations that carry only a directory id.
 */
package de.elnobex.receiver.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class StationListTest {

    /**
     * Adds one bare RadioStation per value, with id ("directory", value), to the list given, which
     * here is a list taken from the StationList.
     */
    private static void add(java.util.List<RadioStation> list, String... values) {
        for (String v : values) {
            RadioStation s = new RadioStation();
            s.id = new Id("directory", v);
            list.add(s);
        }
    }

    /** Each folder maps to its id; LOCATION and LANGUAGE are plural for radios and singular for podcasts, each looked up in its own list. */
    @Test
    public void folderMapping() {
        StationList list = new StationList();
        add(list.getStations(), "favorites", "history", "genres", "places", "languages", "popular", "geo", "hq", "new", "search");
        add(list.getPodcasts(), "favorites", "history", "genres", "place", "language", "popular", "geo", "new", "search");
        // Expected ids indexed by FolderEnum ordinal, so both arrays must follow the enum's
        // declared order; podcasts expect null at the hq position.
        String[] radio = {"favorites", "history", "genres", "places", "languages", "popular", "geo", "hq", "new", "search"};
        String[] podcast = {"favorites", "history", "genres", "place", "language", "popular", "geo", null, "new", "search"};
        for (FolderEnum f : FolderEnum.values()) {
            assertEquals(radio[f.ordinal()], list.getStation(Type.RADIO, f).id.value);
            RadioStation p = list.getStation(Type.PODCAST, f);
            assertEquals(podcast[f.ordinal()], p == null ? null : p.id.value);
            if (p != null) {
                // For the same folder, the radio and podcast lookups must return different
                // objects, even where the ids match, as with favorites.
                assertNotSame(list.getStation(Type.RADIO, f), p);
            }
        }
        // An empty StationList returns null rather than throwing.
        assertNull(new StationList().getStation(Type.RADIO, FolderEnum.FAVORITES));
    }
}
