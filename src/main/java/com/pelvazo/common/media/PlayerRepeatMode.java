/*
 * The player's repeat setting: no repeat, repeat the whole playlist, or repeat the current media.
 */
package com.pelvazo.common.media;

public enum PlayerRepeatMode {
	NONE, PLAYLIST, ONE_MEDIA
}
