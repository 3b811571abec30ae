/*
 * Stores the members of an "@collection" object as a map of names to string values and carries it
 * across a Parcel. The map is final and always present: the public constructor copies entries into
 * it, and the Parcel constructor fills it with readMap, which must stay paired with writeMap.
 */
package de.elnobex.receiver.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * What a list's "@collection" object says about it, kept as its members' names and values
 * (CollectionTypeAdapter).
 */
public class Collection implements Parcelable, Serializable {

    private final HashMap<String, String> values = new HashMap<>();

    public Collection(Map<String, String> values) {
        // putAll copies the entries, so later changes to the caller's map do not reach this
        // object; a null map throws NullPointerException.
        this.values.putAll(values);
    }

    protected Collection(Parcel in) {
        in.readMap(values, String.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeMap(values);
    }

    public static final Parcelable.Creator<Collection> CREATOR = new Parcelable.Creator<Collection>() {
        @Override
        public Collection createFromParcel(Parcel in) {
            return new Collection(in);
        }

        @Override
        public Collection[] newArray(int size) {
            return new Collection[size];
        }
    };
}
