package com.ixdavan.mmid.MobileSDK;

import java.util.Comparator;

/**
 * Orders file attributes by artist, ignoring case; a missing artist sorts as empty.
 */
class ArtistComparator implements Comparator<GNAlbumIdAttributes> {
	private static String text(String s) {
		return s == null ? "" : s;
	}

	@Override
	public int compare(GNAlbumIdAttributes a, GNAlbumIdAttributes b) {
		return text(a.getArtist()).compareToIgnoreCase(text(b.getArtist()));
	}
}
