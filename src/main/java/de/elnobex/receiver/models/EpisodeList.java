/*
 * Holds a feed's episodes as RadioStation items. Gson fills the list from "content", and a Parcel
 * round trip carries it with writeTypedList and createTypedArrayList through RadioStation.CREATOR.
 * The list starts empty before Gson or a Parcel fills it.
 */
package de.elnobex.receiver.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The episodes of a podcast feed, read from {"content": [episode, ...]}. getList returns the live
 * list, empty until filled.
 */
public class EpisodeList implements Parcelable, Serializable {

    @SerializedName("content")
    private ArrayList<RadioStation> list = new ArrayList<>();

    public EpisodeList() {
    }

    protected EpisodeList(Parcel in) {
        // Replaces the initial empty list with a new one built from the Parcel.
        list = in.createTypedArrayList(RadioStation.CREATOR);
    }

    public ArrayList<RadioStation> getList() {
        return list;
    }

    public RadioStation get(int index) {
        // Indexes straight into the list, so an index outside 0 to size minus 1 throws
        // IndexOutOfBoundsException.
        return list.get(index);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeTypedList(list);
    }

    public static final Parcelable.Creator<EpisodeList> CREATOR = new Parcelable.Creator<EpisodeList>() {
        @Override
        public EpisodeList createFromParcel(Parcel in) {
            return new EpisodeList(in);
        }

        @Override
        public EpisodeList[] newArray(int size) {
            return new EpisodeList[size];
        }
    };
}
