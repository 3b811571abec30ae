package de.elnobex.receiver.models;

/**
 * The root folders StationList.getStation looks up by their id values.
 */
public enum FolderEnum {

	FAVORITES,
	HISTORY,
	GENRE,
	LOCATION,
	LANGUAGE,
	POPULAR,
	LOCAL,
	HQ,
	NEW,
	SEARCH;
}
