/*
 * The map chunk and distance math (map areas cut into 0.1 degree cells) under the name the common
 * code uses; lyricplayer's community.maps.GeoMath holds it.
 */
package com.pelvazo.common;

public abstract class GeoMath extends com.pelvazo.lyricplayer.android.community.maps.GeoMath {
}
