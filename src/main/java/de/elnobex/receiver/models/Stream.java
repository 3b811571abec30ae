/*
 * One playable stream of a station: its id, address, codec, and the play, stop and error urls
 * found under the JSON key "on". Gson fills it through the no-argument constructor. It parcels its
 * four fields in the order id, url, codec, streamUrls, and the Parcel constructor must read them
 * in that same order.
 */
package de.elnobex.receiver.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Stream implements Parcelable, Serializable {

	private static final long serialVersionUID = -7705644391972671373L;

	@SerializedName("id")
	public Id id;

	@SerializedName("url")
	public String url;

	@SerializedName("codec")
	public Codec codec;

	@SerializedName("on")
	public StreamUrls streamUrls;

	public Stream() {

	}

	public Stream(Parcel in) {
        id = in.readParcelable(Id.class.getClassLoader());
        url = in.readString();
        codec = in.readParcelable(Codec.class.getClassLoader());
        streamUrls = in.readParcelable(StreamUrls.class.getClassLoader());
	}

    @Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<Stream> CREATOR = new Parcelable.Creator<Stream>() {
		public Stream createFromParcel(Parcel in) {
			return new Stream(in);
		}

		public Stream[] newArray(int size) {
			return new Stream[size];
		}
	};

	@Override
	public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(id, flags);
        out.writeString(url);
        out.writeParcelable(codec, flags);
        out.writeParcelable(streamUrls, flags);
	}
}
