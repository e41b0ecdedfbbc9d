/*
 * Stand-in for the ad server's song ads, which AdView asks for the ads of the song that plays. The
 * ad service can't be had, so it answers that there are no ads for the song (AdView then tries
 * again one interval later).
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
