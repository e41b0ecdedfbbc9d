/*
 * Maps a file name to an audio type by its lower-cased ending.
 */
package com.ixdavan.mmid.MobileSDK;

import java.util.Locale;

/**
 * The kind of an audio file, by its name's extension.
 */
class MediaType {
	enum GNMediaFileType { SRC_UNKNOWN, SRC_MP3, SRC_AAC, SRC_WAV }

	static GNMediaFileType getFileType(String fileName) {
		// Lower-casing in a fixed locale makes the match case-blind, so Song.MP3 counts as mp3.
		String name = fileName.toLowerCase(Locale.US);
		if (name.endsWith(".mp3")) return GNMediaFileType.SRC_MP3;
		if (name.endsWith(".m4a") || name.endsWith(".mp4") || name.endsWith(".aac")) return GNMediaFileType.SRC_AAC;
		if (name.endsWith(".wav")) return GNMediaFileType.SRC_WAV;
		// Any other ending, or none at all, gives SRC_UNKNOWN.
		return GNMediaFileType.SRC_UNKNOWN;
	}
}
