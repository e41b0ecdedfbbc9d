/*
 * A named place found by the map's location search, with its coordinates in degrees.
 */
package com.pelvazo.common.model;

public class MapLocation {
	public final String name;
	public final double latitude;
	public final double longitude;

	public MapLocation(String name, double latitude, double longitude) {
		this.name = name;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public String toString() {
		return name;
	}
}
