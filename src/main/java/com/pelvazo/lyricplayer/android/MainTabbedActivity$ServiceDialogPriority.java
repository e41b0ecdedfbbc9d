/*
 * Service dialog kinds; declaration order fixes ordinal and compareTo.
 */
package com.pelvazo.lyricplayer.android;

public enum MainTabbedActivity$ServiceDialogPriority {
	CHANGELOG, APP_UPDATE, SYSTEM_MESSAGE, PLAY_PLUS_ONE, TIP
}
