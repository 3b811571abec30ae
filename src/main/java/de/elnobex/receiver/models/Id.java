package de.elnobex.receiver.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Read from the JSON array [name, value] (IdTypeAdapter). The name tells the kind, e.g. "radio",
 * "feed", "feed.episode", "directory", "genre"; the value identifies the item within it.
 */
public class Id implements Parcelable, Serializable {

    public String name;

    public String value;

    public Id(String name, String value) {
        this.name = name;
        this.value = value;
    }

    protected Id(Parcel in) {
        name = in.readString();
        value = in.readString();
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeString(value);
    }

    public static final Parcelable.Creator<Id> CREATOR = new Parcelable.Creator<Id>() {
        @Override
        public Id createFromParcel(Parcel in) {
            return new Id(in);
        }

        @Override
        public Id[] newArray(int size) {
            return new Id[size];
        }
    };
}
