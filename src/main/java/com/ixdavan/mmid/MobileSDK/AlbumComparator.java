package com.ixdavan.mmid.MobileSDK;

import java.util.Comparator;

/**
 * Orders file attributes by album title, ignoring case; a missing album title sorts as empty.
 */
class AlbumComparator implements Comparator<GNAlbumIdAttributes> {
	private static String text(String s) {
		return s == null ? "" : s;
	}

	@Override
	public int compare(GNAlbumIdAttributes a, GNAlbumIdAttributes b) {
		return text(a.getAlbumTitle()).compareToIgnoreCase(text(b.getAlbumTitle()));
	}
}
