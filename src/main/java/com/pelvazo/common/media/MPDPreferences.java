/*
 * The user settings the player reads: Last.fm account and scrobbling, and pausing when the
 * headset is unplugged.
 */
package com.pelvazo.common.media;

public interface MPDPreferences {
	boolean getLastFMAutoScrobble();

	String getLastFMUserLogin();

	String getLastFMUserPass();

	boolean needPauseOnHeadsetUnplug();
}
