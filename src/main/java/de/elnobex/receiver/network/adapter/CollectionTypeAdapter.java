package de.elnobex.receiver.network.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import de.elnobex.receiver.models.Collection;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class CollectionTypeAdapter implements JsonDeserializer<Collection> {

    /**
     * Reads an "@collection" object. Each member is kept as a string: primitives by their value,
     * anything else as its JSON text. Anything but an object gives null.
     */
    @Override
    public Collection deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        if (!json.isJsonObject()) {
            return null;
        }
        Map<String, String> values = new HashMap<>();
        for (Map.Entry<String, JsonElement> member : json.getAsJsonObject().entrySet()) {
            JsonElement value = member.getValue();
            values.put(member.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
        }
        return new Collection(values);
    }
}
