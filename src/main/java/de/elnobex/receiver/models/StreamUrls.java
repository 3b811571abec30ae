/*
 * Groups the play, stop and error urls that Gson reads from a stream's JSON; the only constructor
 * takes a Parcel.
 */
package de.elnobex.receiver.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class StreamUrls implements Parcelable, Serializable {

    private static final long serialVersionUID = -7706443912346713243L;

    @SerializedName("play")
    public String playUrl;

    @SerializedName("stop")
    public String stopUrl;

    @SerializedName("error")
    public String errorUrl;

    /**
     * Reads the three strings in the order writeToParcel writes them; any of them may be null,
     * since writeString accepts null.
     */
    public StreamUrls(Parcel in) {
        playUrl = in.readString();
        stopUrl = in.readString();
        errorUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<StreamUrls> CREATOR = new Parcelable.Creator<StreamUrls>() {
        public StreamUrls createFromParcel(Parcel in) {
            return new StreamUrls(in);
        }

        public StreamUrls[] newArray(int size) {
            return new StreamUrls[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(playUrl);
        out.writeString(stopUrl);
        out.writeString(errorUrl);
    }
}
