/*
 * Builds a StationList from a JSON object whose content can take three shapes: an array of
 * stations, an object holding both radios and feeds arrays, or a single station object. The
 * optional @collection and @next keys are applied first. Stations are deserialized one by one
 * through the Gson context and appended to the lists that StationList exposes, with feeds going to
 * the podcasts list.
 */
package de.elnobex.receiver.network.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import de.elnobex.receiver.models.Collection;
import de.elnobex.receiver.models.RadioStation;
import de.elnobex.receiver.models.StationList;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class StationListTypeAdapter implements JsonDeserializer<StationList> {

    private List<RadioStation> fromArray(JsonElement array, JsonDeserializationContext context) {
        List<RadioStation> radioStations = new ArrayList<>();
        for (JsonElement el : array.getAsJsonArray()) {
            radioStations.add(context.deserialize(el, RadioStation.class));
        }
        return radioStations;
    }

    /**
     * Treats an empty object {} as no station and drops a null result, so the returned list holds
     * zero or one entry.
     */
    private List<RadioStation> fromObject(JsonObject el, JsonDeserializationContext context) {
        List<RadioStation> radioStations = new ArrayList<>();
        if (!el.entrySet().isEmpty()) {
            RadioStation station = context.deserialize(el, RadioStation.class);
            if (station != null) {
                radioStations.add(station);
            }
        }
        return radioStations;
    }

    @Override
    public StationList deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        final StationList stations = new StationList();

        // The content key is required, because the branches below call methods on this value
        // without a null check.
        final JsonElement content = json.getAsJsonObject().get("content");

        if (json.getAsJsonObject().has("@collection")) {
            stations.setCollection(context.deserialize(json.getAsJsonObject().get("@collection"), Collection.class));
        }
        if (json.getAsJsonObject().has("@next")) {
            stations.setNext(json.getAsJsonObject().get("@next").getAsString());
        }

        if (content.isJsonArray()) {
            stations.getStations().addAll(fromArray(content, context));
        } else {
            final JsonObject contentObj = content.getAsJsonObject();
            // The split path needs both keys, and it puts feeds into podcasts; an object with only
            // one of the two keys is parsed as a single station.
            if (contentObj.has("radios") && contentObj.has("feeds")) {
                stations.getStations().addAll(fromArray(contentObj.get("radios"), context));
                stations.getPodcasts().addAll(fromArray(contentObj.get("feeds"), context));
            } else {
                stations.getStations().addAll(fromObject(contentObj, context));
            }
        }

        return stations;
    }
}
