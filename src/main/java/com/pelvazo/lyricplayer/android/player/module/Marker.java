/*
 * Declares no members; implementing it adds no methods or behavior.
 */
package com.pelvazo.lyricplayer.android.player.module;

public interface Marker {


}
