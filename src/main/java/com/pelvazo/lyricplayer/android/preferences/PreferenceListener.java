/*
 * The name the screens use for a PreferenceTools.ChangeListener that they register with
 * PreferenceTools and keep to remove it again.
 */
package com.pelvazo.lyricplayer.android.preferences;

public interface PreferenceListener extends PreferenceTools.ChangeListener {
}
