/*
 * Orders songs by ascending track number, lowest first, for sorting an album's tracks.
 */
package com.pelvazo.common.store.model;

import com.pelvazo.common.model.SongInfo;

import java.util.Comparator;

public class TracksByNumberComparator implements Comparator<SongInfo> {
	public int compare(SongInfo one, SongInfo two) {
		return one.track_no - two.track_no;
	}
}
