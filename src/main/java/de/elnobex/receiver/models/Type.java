/*
 * Chooses whether StationList.getStation searches the radios or the podcasts (feeds) list.
 */
package de.elnobex.receiver.models;

public enum Type {

	RADIO,
	PODCAST;	
}
