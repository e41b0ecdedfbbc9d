/*
 * Two attachment-button states; PostButtonClickListener adds on ADD and clears otherwise.
 */
package com.pelvazo.lyricplayer.android.community.external;

enum BUTTON {
	ADD, REMOVE
}
