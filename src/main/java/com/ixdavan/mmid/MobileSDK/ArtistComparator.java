package com.ixdavan.mmid.MobileSDK;

import java.util.Comparator;

/**
 * Orders file attributes by artist, ignoring case; a missing artist sorts as empty.
 */
class ArtistComparator implements Comparator<GNAlbumIdAttributes> {
	@Override
	public int compare(GNAlbumIdAttributes a, GNAlbumIdAttributes b) {
		return String.valueOf(a.getArtist() == null ? "" : a.getArtist())
				.compareToIgnoreCase(b.getArtist() == null ? "" : b.getArtist());
	}
}
