/*
 * Target of an image share used by PostResultFragment.shareImageIfReady.
 */
package com.pelvazo.lyricplayer.android.community.external;

enum ShareType {
	INSTAGRAM, PINTEREST, CHOOSER
}
