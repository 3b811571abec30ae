/*
 * Builds an Id for Gson from a JSON array by passing element 0 and then element 1, each as a
 * string, to the constructor; any later elements are ignored, and a non-array or shorter input
 * throws from Gson's accessors.
 */
package de.elnobex.receiver.network.adapter;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import de.elnobex.receiver.models.Id;

import java.lang.reflect.Type;

public class IdTypeAdapter implements JsonDeserializer<Id> {

    @Override
    public Id deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        JsonArray ar = json.getAsJsonArray();
        return new Id(ar.get(0).getAsString(), ar.get(1).getAsString());

    }
}
