/*
 * Models one directory entry (a radio station, podcast feed, podcast episode or favorites folder),
 * filled by Gson from the JSON keys in the annotations and passed between Android components as a
 * Parcel. The kind of entry comes from the name of id, while the folder checks look at the url
 * suffix. Playback state lives in two indices: currentPodcastEpisodeIndex picks an episode from
 * relations when the entry is a podcast, and currentStreamIndex picks a stream from the resulting
 * list. nextStream cycles that index and getCurrentStream reads it. Artwork and metadata text are
 * set at run time through setters and are left out of the Parcel.
 */
package de.elnobex.receiver.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import de.elnobex.receiver.R;
import de.elnobex.receiver.ReceiverApp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RadioStation implements Parcelable, Serializable {

	private static final long serialVersionUID = 333478596766503480L;

	@SerializedName("url")
	private String url = "";

	@SerializedName("streams")
	private List<Stream> streams = new ArrayList<>();

	@SerializedName("id")
	public Id id;

	@SerializedName("title")
	public String title = "";

	@SerializedName("relations")
	private Relations relations = new Relations();

	@SerializedName("slogan")
	public String slogan;

	@SerializedName("description")
	public String description;

	@SerializedName("language")
	public Language language;

	@SerializedName("genres")
	public List<Genre> genres = new ArrayList<>();

	@SerializedName("iso")
	public List<String> iso;

	@SerializedName("origin")
	private Origin origin;

	@SerializedName("geo")
	private float[] geo;

	@SerializedName("web")
	private List<String> web;

	@SerializedName("copyright")
	private String copyright = "";

	@SerializedName("duration")
	private long duration;

	@SerializedName("published")
	private long published;

	@SerializedName("actions")
	private Object actions;
	
	@SerializedName("@next")
	public String nextUrl;

	@SerializedName("images")
	private Map<String, String> images = new HashMap<>();

    /**
     * Index of the stream that plays, kept per station; a Parcel carries it with its station.
     */
    public int currentStreamIndex = 0;
    /**
     * Starts at -1 before any episode is chosen; getStreams uses it only for podcasts, so it must
     * name a valid episode before a podcast's streams are read.
     */
    private int currentPodcastEpisodeIndex = -1;

    /**
     * Runtime-only values: the setters turn null into an empty string, and neither field is
     * written to the Parcel.
     */
    private String mArtworkUrl = "", metaData = "";

    public RadioStation() {
    }

	/**
	 * Reads fields in exactly the order writeToParcel writes them, so a change to one method must
	 * be mirrored in the other, or later fields are read from the wrong bytes. nextUrl, images and
	 * actions are not in the Parcel, so a copy keeps images as the empty map from its initializer
	 * and the other two as null.
	 */
	public RadioStation(Parcel in) {
		url = in.readString();
        streams = in.createTypedArrayList(Stream.CREATOR);
		id = in.readParcelable(Id.class.getClassLoader());
		title = in.readString();
		relations = in.readParcelable(Relations.class.getClassLoader());
		slogan = in.readString();
		description = in.readString();
		language = in.readParcelable(Language.class.getClassLoader());
		genres = in.createTypedArrayList(Genre.CREATOR);
		origin = in.readParcelable(Origin.class.getClassLoader());
		geo = in.createFloatArray();
		web = in.createStringArrayList();
		copyright = in.readString();
		duration = in.readLong();
		published = in.readLong();
		iso = in.createStringArrayList();
        currentStreamIndex = in.readInt();
        currentPodcastEpisodeIndex = in.readInt();
	}

	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		return title;
	}

	public static final Parcelable.Creator<RadioStation> CREATOR = new Parcelable.Creator<RadioStation>() {
		public RadioStation createFromParcel(Parcel in) {
			return new RadioStation(in);
		}

		public RadioStation[] newArray(int size) {
			return new RadioStation[size];
		}
	};

	/**
	 * Drops one trailing slash, so the suffix checks below and equals see ".../radios/favorites/"
	 * as ".../radios/favorites"; a second trailing slash stays, and url must not be null.
	 */
	public void setUrl(String url) {
		if (url.lastIndexOf("/") == url.length() - 1)
			this.url = url.substring(0, url.length() - 1);
		else
			this.url = url;
	}

	public boolean isRadio(){
		return id != null && id.getName().equals("radio");
	}
	
	public boolean isPodcast(){
		return id != null && id.getName().equals("feed");
	}

	public boolean isEpisode(){
		return id != null && id.getName().equals("feed.episode");
	}
	
	/**
	 * Folder kind comes from the url suffix, not from id; a url ending in "radios/favorites" makes
	 * both this and isRadioFavoritesFolder true.
	 */
	public boolean isFavoritesFolder(){
		return url.endsWith("/favorites");
	}
	
	public boolean isRadioFavoritesFolder(){
		return url.endsWith("radios/favorites");
	}
	
	public boolean isPodcastFavoritesFolder(){
		return url.endsWith("feeds/favorites");
	}

	public String getUrl() {
		return url;
	}
	
	/**
	 * Builds the action url from the directory service base in the app's string resources plus
	 * id.value, so id must be set; getFavoriteRemoveUrl differs only in its last segment.
	 */
	public String getFavoriteInsertUrl(){
		return ReceiverApp.getInstance().getString(R.string.directory_service_url) + "/2.0/action/favorite/" + id.value + "/insert";
	}
	
	public String getFavoriteRemoveUrl(){
		return ReceiverApp.getInstance().getString(R.string.directory_service_url) + "/2.0/action/favorite/" + id.value + "/remove";
	}
	
	/**
	 * Podcasts take the stream list of the episode at currentPodcastEpisodeIndex in relations;
	 * every other kind uses its own streams.
	 */
	private List<Stream> getStreams(){
		return isPodcast() ? relations.getEpisodeList().get(currentPodcastEpisodeIndex).streams : streams;
	}

    public String getArtworkUrl() {
        return mArtworkUrl;
    }
    
    /**
     * Advances to the next stream and wraps to 0 past the end: with 3 streams the index goes 0, 1,
     * 2, 0. A null or empty list resets it to 0.
     */
    public void nextStream() {
    	final List<Stream> streams = getStreams();
    	
    	if(streams != null && !streams.isEmpty()) {
    		currentStreamIndex++;
    		
	    	if(currentStreamIndex >= streams.size())
	    		currentStreamIndex = 0;
    	} else
    		currentStreamIndex = 0;
    }

    public void setArtworkUrl(String artworkUrl) {
        mArtworkUrl = artworkUrl == null ? "" : artworkUrl;
    }

    public void setMetaData(String metaData) {
        this.metaData = metaData == null ? "" : metaData;
    }

    public String getMetaData() {
        // Falls back to slogan, which may itself be null, while no metadata text has been set.
        return TextUtils.isEmpty(metaData) ? slogan : metaData;
    }

    public Relations getRelations() {
        return relations;
    }

    /**
     * Returns "" when the map is null or lacks the size key; a key that is present but mapped to
     * null returns null.
     */
    public String getImage(String size) {
        if(images == null)
            return "";

        if(images.containsKey(size))
            return images.get(size);
        else
            return "";
    }

    public Map<String, String> getImages() {
        return images;
    }

    public int getCurrentPodcastEpisodeIndex() {
        return currentPodcastEpisodeIndex;
    }

    public void setCurrentPodcastEpisodeIndex(int currentPodcastEpisodeIndex) {
        this.currentPodcastEpisodeIndex = currentPodcastEpisodeIndex;
    }

    /**
     * Returns null only when the list is null or empty; otherwise currentStreamIndex is used as it
     * stands.
     */
    public Stream getCurrentStream() {
        final List<Stream> streams = getStreams();

        if(streams != null && !streams.isEmpty())
            return streams.get(currentStreamIndex);
        else
            return null;
    }

    /**
     * Two episodes are equal when their id values match; any other pair, including an episode
     * against a non-episode, is compared by url.
     */
    public boolean equals(Object object){
        if(!(object instanceof RadioStation))
            return false;

        final RadioStation other = (RadioStation)object;

        if(other.isEpisode() && isEpisode())
            return other.id.value.equals(id.value);
        else
           return other.url.equals(url);
	}

	/**
	 * This order is the wire format the Parcel constructor reads back; relations nests further
	 * RadioStation objects, and each of them is written the same way.
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(url);
		out.writeTypedList(streams);
		out.writeParcelable(id, flags);
		out.writeString(title);
		out.writeParcelable(relations, flags);
		out.writeString(slogan);
		out.writeString(description);
		out.writeParcelable(language, flags);
		out.writeTypedList(genres);
		out.writeParcelable(origin, flags);
		out.writeFloatArray(geo);
		out.writeStringList(web);
		out.writeString(copyright);
		out.writeLong(duration);
		out.writeLong(published);
		out.writeStringList(iso);
        out.writeInt(currentStreamIndex);
        out.writeInt(currentPodcastEpisodeIndex);
	}
}
