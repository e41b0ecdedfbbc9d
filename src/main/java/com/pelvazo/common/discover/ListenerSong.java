/*
 * A song that a listener played, as the community API reports it: names and server ids of artist,
 * album and title, when it was played, a play count and art urls. It can be matched against the
 * local MediaStore (by title and artist) to act on the device's copy of the song.
 */
package com.pelvazo.common.discover;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.TextElementListener;

import com.pelvazo.common.StringUtils;
import com.pelvazo.common.media.MediaStoreUtils;
import com.pelvazo.common.model.Song;

import java.io.Serializable;

import org.xml.sax.Attributes;

public class ListenerSong implements Parcelable, Serializable, Comparable<ListenerSong> {
	private static final long serialVersionUID = 1L;

	public static final Parcelable.Creator<ListenerSong> CREATOR = new ListenerSongCreator();

	public String title;
	public String artist;
	public String album;
	public int titleId;
	public int artistId;
	public int albumId;
	/** Seconds since the epoch, from the map and follow lists. */
	public long whenPlayed;
	/** From the song history's timestamp element. */
	public long playedDate;
	public int playsCount;
	public String albumArtUrl;
	public String imageUrl;

	/** MediaStore id of the local copy: 0 not looked up yet, -1 none. */
	private int mLocalId;

	public ListenerSong() {
	}

	public ListenerSong(ListenerSong copy) {
		title = copy.title;
		artist = copy.artist;
		album = copy.album;
		titleId = copy.titleId;
		artistId = copy.artistId;
		albumId = copy.albumId;
		whenPlayed = copy.whenPlayed;
		playedDate = copy.playedDate;
		playsCount = copy.playsCount;
		albumArtUrl = copy.albumArtUrl;
		imageUrl = copy.imageUrl;
		mLocalId = copy.mLocalId;
	}

	public ListenerSong(Song song) {
		title = song.title;
		artist = song.artist;
		album = song.album;
		albumArtUrl = song.album_art_url;
		if (Song.isLocal(song.song_type) && song.song_id > 0) {
			mLocalId = song.song_id;
		}
	}

	public ListenerSong(Parcel in) {
		title = in.readString();
		artist = in.readString();
		album = in.readString();
		titleId = in.readInt();
		artistId = in.readInt();
		albumId = in.readInt();
		whenPlayed = in.readLong();
		playedDate = in.readLong();
		playsCount = in.readInt();
		albumArtUrl = in.readString();
		imageUrl = in.readString();
		mLocalId = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(artist);
		dest.writeString(album);
		dest.writeInt(titleId);
		dest.writeInt(artistId);
		dest.writeInt(albumId);
		dest.writeLong(whenPlayed);
		dest.writeLong(playedDate);
		dest.writeInt(playsCount);
		dest.writeString(albumArtUrl);
		dest.writeString(imageUrl);
		dest.writeInt(mLocalId);
	}

	public boolean isEmpty() {
		return !StringUtils.hasChars(title) && !StringUtils.hasChars(artist);
	}

	/** Same artist, album and title (ignoring case) compare equal; otherwise by artist, title, album. */
	@Override
	public int compareTo(ListenerSong another) {
		int c = compareText(artist, another.artist);
		if (c == 0) {
			c = compareText(title, another.title);
		}
		if (c == 0) {
			c = compareText(album, another.album);
		}
		return c;
	}

	private static int compareText(String a, String b) {
		return (a == null ? "" : a).compareToIgnoreCase(b == null ? "" : b);
	}

	/** The MediaStore id of the local copy, or a value below 1 when there is none or it was not looked up. */
	public int getLocalId() {
		return mLocalId;
	}

	public int getSongId() {
		return mLocalId;
	}

	/** Looks the song up in the MediaStore by title and artist (once) and tells whether it is on the device. */
	public boolean isLocal(Context context) {
		if (mLocalId == 0) {
			int id = MediaStoreUtils.getSongIdFromTitleArtist(context, title, artist);
			mLocalId = id > 0 ? id : -1;
		}
		return mLocalId > 0;
	}

	public boolean isSongLocal(Context context) {
		return isLocal(context);
	}

	/** A player song: the local copy when it is known, otherwise a remote song by names. */
	public Song getSong() {
		Song song = new Song();
		song.title = title;
		song.artist = artist;
		song.album = album;
		song.album_art_url = albumArtUrl != null ? albumArtUrl : imageUrl;
		song.artist_id = artistId;
		song.album_id = albumId;
		if (mLocalId > 0) {
			song.song_id = mLocalId;
			song.song_type = Song.TYPE_MUSIC_LOCAL;
		} else {
			song.song_id = titleId;
			song.song_type = Song.TYPE_MUSIC_REMOTE;
		}
		return song;
	}

	/**
	 * Fills a ListenerSong from an element holding artist, album and title children (each with an
	 * id attribute) and a timestamp child, by default "timestamp".
	 */
	public static class ListenerSongParser extends ApiXmlResponseParser<ListenerSong> {
		private String mTimestampAlias = "timestamp";

		public void setTimestampAlias(String alias) {
			mTimestampAlias = alias;
		}

		@Override
		protected ListenerSong createResultInstance(Attributes attr) {
			return new ListenerSong();
		}

		@Override
		public void appendElementsTo(Element owner) {
			super.appendElementsTo(owner);
			final String ns = getNamespace();
			owner.getChild(ns, "artist").setTextElementListener(new TextElementListener() {
				public void start(Attributes attributes) {
					getResult().artistId = getIdFromAttribute(attributes, "id");
				}
				public void end(String body) {
					getResult().artist = body;
				}
			});
			owner.getChild(ns, "album").setTextElementListener(new TextElementListener() {
				public void start(Attributes attributes) {
					getResult().albumId = getIdFromAttribute(attributes, "id");
				}
				public void end(String body) {
					getResult().album = body;
				}
			});
			owner.getChild(ns, "title").setTextElementListener(new TextElementListener() {
				public void start(Attributes attributes) {
					getResult().titleId = getIdFromAttribute(attributes, "id");
				}
				public void end(String body) {
					getResult().title = body;
				}
			});
			owner.getChild(ns, mTimestampAlias).setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					try {
						getResult().whenPlayed = getResult().playedDate = Long.parseLong(body); // the history rows read whenPlayed
					} catch (NumberFormatException ex) {
						getResult().playedDate = 0;
					}
				}
			});
		}
	}
}
