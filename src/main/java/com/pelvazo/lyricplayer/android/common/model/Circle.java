/*
 * Pairs a map GeoPoint centre with a radius in final fields. The radius units are not fixed here.
 */
package com.pelvazo.lyricplayer.android.common.model;

import com.google.android.maps.GeoPoint;

public class Circle {

	public final GeoPoint point;
	public final double radius;
	
	public Circle(GeoPoint point, double radius) {
		this.point = point;
		this.radius = radius;
	}	
}
