package com.pelvazo.common.store.model;

import com.pelvazo.common.model.SongInfo;

import java.util.Comparator;

/** Orders store tracks by title, ignoring case. */
public class TracksByNameComparator implements Comparator<SongInfo> {
	public int compare(SongInfo one, SongInfo two) {
		return one.title.compareToIgnoreCase(two.title);
	}
}
