/*
 * The language of a station, which Gson reads into id and title, carried across a Parcel.
 */
package de.elnobex.receiver.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The language a station's JSON holds under "language": id and title.
 */
public class Language implements Parcelable, Serializable {

    @SerializedName("id")
    public Id id;

    @SerializedName("title")
    public String title;

    /**
     * Gson builds instances through this constructor, then sets the annotated fields.
     */
    public Language() {
    }

    protected Language(Parcel in) {
        // Id's class loader resolves the class name that writeParcelable stored; the read order,
        // id then title, must match writeToParcel.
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

    public static final Parcelable.Creator<Language> CREATOR = new Parcelable.Creator<Language>() {
        @Override
        public Language createFromParcel(Parcel in) {
            return new Language(in);
        }

        @Override
        public Language[] newArray(int size) {
            return new Language[size];
        }
    };
}
