/*
 * Stand-in for the app's ad feed client (AdView asks it for the ads of the playing song): the
 * ad service can't be had, so it finds no ads and AdView shows none.
 */
package com.pelvazo.lyricplayer.android.advertising;

import android.content.Context;

import com.pelvazo.common.advertisement.Advertisement;
import com.pelvazo.common.model.Song;

public class AdParser {

	public Advertisement[] getAds(Context context, Song song) {
		return new Advertisement[0];
	}
}
