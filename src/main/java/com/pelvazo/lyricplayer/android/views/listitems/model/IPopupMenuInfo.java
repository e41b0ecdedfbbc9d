/*
 * Marker type that adds nothing to the map accessors it inherits.
 */
package com.pelvazo.lyricplayer.android.views.listitems.model;

public interface IPopupMenuInfo extends IBaseInfo {

}
