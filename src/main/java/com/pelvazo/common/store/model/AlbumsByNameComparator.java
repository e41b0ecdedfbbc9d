/*
 * Orders albums alphabetically by album name, ignoring letter case, for sorting album lists.
 */
package com.pelvazo.common.store.model;

import com.pelvazo.common.model.AlbumInfo;

import java.util.Comparator;

public class AlbumsByNameComparator implements Comparator<AlbumInfo> {
	public int compare(AlbumInfo one, AlbumInfo two) {
		return one.album.compareToIgnoreCase(two.album);
	}
}
