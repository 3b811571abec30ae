/*
 * A Parcelable and Serializable value for a state entry with id, type, title, ISO codes and
 * coordinates. No public constructor is shown, so objects here come from a Parcel, and toString
 * gives the title for display.
 */
package de.elnobex.receiver.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

public class State implements Parcelable, Serializable {

	private Id id;
	private String type = "", title = "";
	private List<String> iso;
	private float[] geo;

    protected State(Parcel in) {
        id = in.readParcelable(Id.class.getClassLoader());
        title = in.readString();
        type = in.readString();
        iso = in.createStringArrayList();
        geo = in.createFloatArray();
    }

    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return title;
    }

    /**
     * Writes title before type, the same order the Parcel constructor reads them back; swapping
     * one side would exchange the two strings.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(id, flags);
        out.writeString(title);
        out.writeString(type);
        out.writeStringList(iso);
        out.writeFloatArray(geo);
    }

    public static final Parcelable.Creator<State> CREATOR = new Parcelable.Creator<State>() {
        @Override
        public State createFromParcel(Parcel source) {
            return new State(source);
        }

        @Override
        public State[] newArray(int size) {
            return new State[size];
        }
    };
}
