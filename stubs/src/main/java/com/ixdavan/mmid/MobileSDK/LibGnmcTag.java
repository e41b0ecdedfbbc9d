// Stand-in for the song-ID SDK's native tag readers, libgnmc_id3tag (ID3TAGJNI) and the AAC tag
// library (AACTAGJNI); the vendor's .so files are not in the first commit and no registry serves
// them. It hands on to entagged (Debian's entagged-tageditor), which reads MP3 and MP4 tags. The
// vendor's own id is read from a tag field named GNID, when a file has one. Null when the file
// or the field cannot be read.
package com.ixdavan.mmid.MobileSDK;

import java.io.File;
import java.util.List;

import entagged.audioformats.AudioFileIO;
import entagged.audioformats.Tag;

final class LibGnmcTag {
	private LibGnmcTag() { }

	private static Tag tag(String file) {
		try {
			return AudioFileIO.read(new File(file)).getTag();
		} catch (Exception e) {
			return null;
		}
	}

	private static String text(String value) {
		return value == null || value.length() == 0 ? null : value;
	}

	static String gnid(String file) {
		Tag tag = tag(file);
		List<?> fields = tag == null ? null : tag.get("GNID");
		return fields == null || fields.isEmpty() ? null : text(fields.get(0).toString());
	}

	static String artist(String file) {
		Tag tag = tag(file);
		return tag == null ? null : text(tag.getFirstArtist());
	}

	static String album(String file) {
		Tag tag = tag(file);
		return tag == null ? null : text(tag.getFirstAlbum());
	}

	static String title(String file) {
		Tag tag = tag(file);
		return tag == null ? null : text(tag.getFirstTitle());
	}

	static String genre(String file) {
		Tag tag = tag(file);
		return tag == null ? null : text(tag.getFirstGenre());
	}
}
