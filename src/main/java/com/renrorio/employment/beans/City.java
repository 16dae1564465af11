/*
 * Holds the located city's name with its latitude and longitude, both kept as text.
 */
package com.renrorio.employment.beans;

/**
 * The located city and its coordinates, kept in preferences.
 */
public class City {
	private String name;
	/**
	 * Callers have to parse lat and lon themselves; nothing here validates them.
	 */
	private String lat;
	private String lon;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}
}
