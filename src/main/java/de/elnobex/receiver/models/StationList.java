/*
 * Gson-filled result of a directory listing: radios and feeds go into two station lists, with next
 * and collection kept beside them under their field names. getStation maps a folder choice and a
 * Type to the id value of a folder entry, then scans the matching list for it.
 */
package de.elnobex.receiver.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StationList implements Serializable {	

	@SerializedName("radios")
	private ArrayList<RadioStation> stations;
	
	@SerializedName("feeds")
	private ArrayList<RadioStation> podcasts;

	private String next;
	private Collection collection;

    public StationList() {
        this.stations = new ArrayList<>();
        this.podcasts = new ArrayList<>();
	}
	
	/**
	 * Linear scan that returns the first entry whose id value equals the string, or null; every
	 * entry in the list needs a non-null id.
	 */
	private RadioStation getStation(final Type type, final String id){
		final List<RadioStation> stations =  (type == Type.RADIO ? this.stations : podcasts);
		
		for(final RadioStation station:stations) {
			if(station.id.getValue().equals(id))
				return station;
		}
		
		return null;
	}

	public Collection getCollection() {
		return collection;
	}

	public String getNext() {
		return next;
	}

	public ArrayList<RadioStation> getPodcasts() {
		return podcasts;
	}

	/**
	 * Most folders use the same id for both types, but places and languages are plural for radios
	 * and singular for podcasts; for example, LOCATION with PODCAST looks for "place". Any folder
	 * not listed returns null.
	 */
	public RadioStation getStation(final Type type, final FolderEnum id){
		final boolean isRadio = type == Type.RADIO;
		
		switch(id){
			case FAVORITES:
				return getStation(type, "favorites");
			case HISTORY:
				return getStation(type, "history");
			case GENRE:
				return getStation(type, "genres");
			case LOCATION:
				return getStation(type, isRadio ? "places" : "place");
			case LANGUAGE:
				return getStation(type, isRadio ? "languages" : "language");
			case POPULAR:
				return getStation(type, "popular");
			case LOCAL:
				return getStation(type, "geo");
			case HQ:
				return getStation(type, "hq");
			case NEW:
				return getStation(type, "new");
			case SEARCH:
				return getStation(type, "search");
			default:
				return null;
		}
	}

	public ArrayList<RadioStation> getStations() {
		return stations;
	}

	public void setCollection(final Collection collection) {
		this.collection = collection;
	}

	public void setNext(String next) {
		this.next = next;
	}
}
