/*
 * The place a station comes from, with Gson filling id and title and a Parcel moving it between
 * components.
 */
package de.elnobex.receiver.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The place a station's JSON holds under "origin": id and title.
 */
public class Origin implements Parcelable, Serializable {

    @SerializedName("id")
    public Id id;

    @SerializedName("title")
    public String title;

    public Origin() {
    }

    protected Origin(Parcel in) {
        id = in.readParcelable(Id.class.getClassLoader());
        title = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // writeParcelable stores Id's class name before its fields, so the Parcel constructor
        // reads it back with Id's class loader; a null id is written as a marker and read back as
        // null. Title must stay second on both sides.
        out.writeParcelable(id, flags);
        out.writeString(title);
    }

    public static final Parcelable.Creator<Origin> CREATOR = new Parcelable.Creator<Origin>() {
        @Override
        public Origin createFromParcel(Parcel in) {
            return new Origin(in);
        }

        @Override
        public Origin[] newArray(int size) {
            return new Origin[size];
        }
    };
}
