/*
 * Carries a stream's codec name and bitrate, which Gson fills through the annotated fields, and
 * moves between components as a Parcel. writeToParcel and the Parcel constructor must keep the
 * same field order, name then bitrate.
 */
package de.elnobex.receiver.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The codec a stream's JSON holds under "codec", e.g. {"name": "mp3", "bitrate": 128}.
 */
public class Codec implements Parcelable, Serializable {

    @SerializedName("name")
    public String name;

    @SerializedName("bitrate")
    public int bitrate;

    /**
     * Gson creates the object through this constructor before it sets the fields.
     */
    public Codec() {
    }

    protected Codec(Parcel in) {
        name = in.readString();
        bitrate = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeInt(bitrate);
    }

    public static final Parcelable.Creator<Codec> CREATOR = new Parcelable.Creator<Codec>() {
        @Override
        public Codec createFromParcel(Parcel in) {
            return new Codec(in);
        }

        @Override
        public Codec[] newArray(int size) {
            return new Codec[size];
        }
    };
}
