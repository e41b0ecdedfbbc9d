/*
 * Compares two search responses one key at a time and moves to the next key only on a tie. Artist
 * and album title compare case-blind, with null read as empty.
 */
package com.ixdavan.mmid.MobileSDK;

import java.util.Comparator;

/**
 * Orders album-ID responses by artist, then album title, then track number.
 */
class AlbumIdResponseComparator implements Comparator<GNSearchResponse> {
	private static String text(String s) {
		return s == null ? "" : s;
	}

	@Override
	public int compare(GNSearchResponse a, GNSearchResponse b) {
		int order = text(a.getArtist()).compareToIgnoreCase(text(b.getArtist()));
		if (order == 0) order = text(a.getAlbumTitle()).compareToIgnoreCase(text(b.getAlbumTitle()));
		// Subtracting gives the sign of the order: tracks 3 and 7 give -4, so track 3 sorts first.
		if (order == 0) order = a.getTrackNumber() - b.getTrackNumber();
		return order;
	}
}
