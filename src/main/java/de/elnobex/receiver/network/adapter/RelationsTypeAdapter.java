/*
 * Builds a Relations object from a JSON object in which the keys radios, feeds, similar and
 * episodes are each optional and each fill one part of it. For the first three keys, the nested
 * @collection is handed to Gson as a Collection, and a content array is turned into RadioStation
 * objects by fromArray. The similar section may also carry an @next string. The episodes value is
 * handed whole to Gson as an EpisodeList. A missing key leaves that part as the Relations
 * constructor set it.
 */
package de.elnobex.receiver.network.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import de.elnobex.receiver.models.Collection;
import de.elnobex.receiver.models.EpisodeList;
import de.elnobex.receiver.models.RadioStation;
import de.elnobex.receiver.models.Relations;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class RelationsTypeAdapter implements JsonDeserializer<Relations> {

    /**
     * Deserializes each array element through the context as a RadioStation and keeps the array
     * order; an empty array gives an empty list.
     */
    private List<RadioStation> fromArray(JsonElement array, JsonDeserializationContext context) {
        List<RadioStation> radioStations = new ArrayList<>();
        for (JsonElement el : array.getAsJsonArray()) {
            radioStations.add(context.deserialize(el, RadioStation.class));
        }
        return radioStations;
    }

    @Override
    public Relations deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {

        Relations relations = new Relations();

        JsonObject relationsObj = json.getAsJsonObject();

        // When a section is present, its value must be a JSON object, or getAsJsonObject throws
        // and the whole parse fails.
        if (relationsObj.has("radios")) {
            JsonObject radioObj = relationsObj.get("radios").getAsJsonObject();
            relations.setRadioCollection(context.deserialize(radioObj.get("@collection"), Collection.class));
            // If content is missing or is not an array, it is skipped, so only the collection is
            // set for this section.
            if (radioObj.has("content") && radioObj.get("content").isJsonArray()) {
                relations.addRadioParents(fromArray(radioObj.get("content").getAsJsonArray(), context));
            }
        }

        if (relationsObj.has("feeds")) {
            JsonObject feedsObj = relationsObj.get("feeds").getAsJsonObject();
            relations.setFeedCollection(context.deserialize(feedsObj.get("@collection"), Collection.class));
            if (feedsObj.has("content") && feedsObj.get("content").isJsonArray()) {
                relations.addFeeds(fromArray(feedsObj.get("content").getAsJsonArray(), context));
            }
        }

        if (relationsObj.has("similar")) {
            JsonObject similarObj = relationsObj.get("similar").getAsJsonObject();
            relations.setSimilarCollection(context.deserialize(similarObj.get("@collection"), Collection.class));
            // @next is read as a string only when present; otherwise setNextSimilar is not called.
            if (similarObj.has("@next")) {
                relations.setNextSimilar(similarObj.get("@next").getAsString());
            }
            if (similarObj.has("content") && similarObj.get("content").isJsonArray()) {
                relations.addSimilar(fromArray(similarObj.get("content").getAsJsonArray(), context));
            }
        }

        if (relationsObj.has("episodes")) {
            relations.setEpisodeList(context.deserialize(relationsObj.get("episodes"), EpisodeList.class));
        }
        return relations;
    }
}
