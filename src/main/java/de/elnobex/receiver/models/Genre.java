/*
 * A station genre that Gson reads from "id" and "title" and that passes between components as a
 * Parcel. The id goes through writeParcelable and readParcelable with Id's class loader, which
 * records its class name, so a null id also survives the trip; title follows it in the same order
 * on both sides.
 */
package de.elnobex.receiver.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A genre of a station; id is ["genre", value], and "_" + value names its localized string.
 */
public class Genre implements Parcelable, Serializable {

    @SerializedName("id")
    public Id id;

    @SerializedName("title")
    public String title;

    public Genre() {
    }

    protected Genre(Parcel in) {
        id = in.readParcelable(Id.class.getClassLoader());
        title = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(id, flags);
        out.writeString(title);
    }

    public static final Parcelable.Creator<Genre> CREATOR = new Parcelable.Creator<Genre>() {
        @Override
        public Genre createFromParcel(Parcel in) {
            return new Genre(in);
        }

        @Override
        public Genre[] newArray(int size) {
            return new Genre[size];
        }
    };
}
