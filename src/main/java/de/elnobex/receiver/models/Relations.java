/*
 * Holds the entries related to a station: parent radios, podcast feeds, similar stations and a
 * podcast's episodes. Each list sits alongside a Collection object set by the caller, and there is
 * also the nextSimilar string. The add methods append to lists that the default constructor
 * creates, and RadioStation reads episodes through getEpisodeList. The class parcels itself in a
 * fixed order that its Parcel constructor reads back. Because the lists hold RadioStation objects,
 * which parcel their own Relations in turn, writing one station writes its whole nested tree.
 */
package de.elnobex.receiver.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Relations implements Parcelable, Serializable {

	private ArrayList<RadioStation> radios;
	private ArrayList<RadioStation> feeds;
	private ArrayList<RadioStation> similarStations;
	private EpisodeList episodeList;

	private Collection radioCollection;
	private Collection feedCollection;
	private Collection similarCollection;

    private String nextSimilar;

	/**
	 * Only the lists and episodeList get empty instances; the three Collection fields and
	 * nextSimilar stay null until they are set.
	 */
	public Relations() {
        this.radios = new ArrayList<>();
        this.feeds = new ArrayList<>();
        this.similarStations = new ArrayList<>();
        this.episodeList = new EpisodeList();
	}

    /**
     * Reads in the same order writeToParcel writes: each list followed by its Collection, then
     * nextSimilar, then episodeList. No empty lists are created here, so a list written as null
     * comes back null.
     */
    protected Relations(Parcel in) {
        radios = in.createTypedArrayList(RadioStation.CREATOR);
        radioCollection = in.readParcelable(Collection.class.getClassLoader());
        feeds = in.createTypedArrayList(RadioStation.CREATOR);
        feedCollection = in.readParcelable(Collection.class.getClassLoader());
        similarStations = in.createTypedArrayList(RadioStation.CREATOR);
        similarCollection = in.readParcelable(Collection.class.getClassLoader());
        nextSimilar = in.readString();
        episodeList = in.readParcelable(EpisodeList.class.getClassLoader());
    }

	/**
	 * Appends without removing duplicates; the target list must be non-null, as the default
	 * constructor leaves it.
	 */
	public void addFeeds(final List<RadioStation> feeds) {
		this.feeds.addAll(feeds);
	}

	public void addRadioParents(final List<RadioStation> parentRadios) {
		this.radios.addAll(parentRadios);
	}
	
	public void addSimilar(final List<RadioStation> similarStations) {
		this.similarStations.addAll(similarStations);
	}

	public ArrayList<RadioStation> getFeeds() {
		return feeds;
	}

	/**
	 * The first parent radio counts as the parent; returns null when there is none.
	 */
	public RadioStation getRadioParent() {
		return radios.isEmpty() ? null : radios.get(0);
	}
	
	public ArrayList<RadioStation> getSimilarStations() {
		return similarStations;
	}

	public void setFeedCollection(final Collection feedCollection) {
		this.feedCollection = feedCollection;
	}

	public void setRadioCollection(final Collection radioCollection) {
		this.radioCollection = radioCollection;
	}

	public void setSimilarCollection(final Collection similarCollection) {
		this.similarCollection = similarCollection;
	}

    public EpisodeList getEpisodeList() {
        return episodeList;
    }

    public void setNextSimilar(String nextSimilar) {
        this.nextSimilar = nextSimilar;
    }

    public void setEpisodeList(EpisodeList episodeList) {
        this.episodeList = episodeList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.radios);
        dest.writeParcelable(this.radioCollection, flags);
        dest.writeTypedList(this.feeds);
        dest.writeParcelable(this.feedCollection, flags);
        dest.writeTypedList(this.similarStations);
        dest.writeParcelable(this.similarCollection, flags);
        dest.writeString(this.nextSimilar);
        dest.writeParcelable(this.episodeList, flags);
    }

    public static final Parcelable.Creator<Relations> CREATOR = new Parcelable.Creator<Relations>() {
        @Override
        public Relations createFromParcel(Parcel source) {
            return new Relations(source);
        }

        @Override
        public Relations[] newArray(int size) {
            return new Relations[size];
        }
    };
}
