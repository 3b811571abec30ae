package de.elnobex.receiver.network.adapter;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.elnobex.receiver.models.Id;
import de.elnobex.receiver.models.RadioStation;

import org.junit.Test;

public class IdTypeAdapterTest {

    /** An id array [name, value, ...] gives name and value in order; further elements are ignored. */
    @Test
    public void readsNameThenValue() {
        Gson gson = new GsonBuilder().registerTypeAdapter(Id.class, new IdTypeAdapter()).create();
        RadioStation s = gson.fromJson("{\"id\": [\"feed.episode\", \"f.1\", \"extra\"]}", RadioStation.class);
        assertEquals("feed.episode", s.id.name);
        assertEquals("f.1", s.id.value);
        assertEquals(true, s.isEpisode());
    }
}
