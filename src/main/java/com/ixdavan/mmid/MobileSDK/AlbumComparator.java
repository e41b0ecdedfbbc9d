package com.ixdavan.mmid.MobileSDK;

import java.util.Comparator;

/**
 * Orders file attributes by album title, ignoring case; a missing title sorts as empty.
 */
class AlbumComparator implements Comparator<GNAlbumIdAttributes> {
	@Override
	public int compare(GNAlbumIdAttributes a, GNAlbumIdAttributes b) {
		return String.valueOf(a.getAlbumTitle() == null ? "" : a.getAlbumTitle())
				.compareToIgnoreCase(b.getAlbumTitle() == null ? "" : b.getAlbumTitle());
	}
}
