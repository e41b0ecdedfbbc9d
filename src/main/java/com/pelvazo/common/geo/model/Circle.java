/*
 * Holds a map point and a radius as final fields, set once by the constructor.
 */
package com.pelvazo.common.geo.model;

import com.google.android.maps.GeoPoint;

public class Circle {
    public final GeoPoint point;
    public final double radius;

    public Circle(GeoPoint point, double radius) {
        this.point = point;
        this.radius = radius;
    }
}
