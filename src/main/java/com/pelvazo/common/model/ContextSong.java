package com.pelvazo.common.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * Artist, album and title of a song.
 * Does not contain all song information.
 * 
 */
public class ContextSong implements Serializable {
	private static final long serialVersionUID = 3L;

	private String mArtist;
	private String mAlbum;
	private String mTitle;

	public ContextSong() {
	}

	public ContextSong(final String artist, final String album, final String title) {
		setArtist(artist);
		setAlbum(album);
		setTitle(title);
	}

	/**
	 * Get the song's artist
	 * 
	 * @return
	 */
	public String getArtist() {
		return mArtist;
	}

	/**
	 * Get the song's artist string, or empty string if currently null.
	 * 
	 * @return
	 */
	public String getArtistText() {
		return mArtist == null ? "" : mArtist;
	}

	/**
	 * Set the song's artist
	 * 
	 * @param artist
	 */
	public void setArtist(final String artist) {
		mArtist = artist;
	}

	/**
	 * Get the song's album
	 * 
	 * @return
	 */
	public String getAlbum() {
		return mAlbum;
	}

	/**
	 * Get the song's album string, or empty string if currently null.
	 * 
	 * @return
	 */
	public String getAlbumText() {
		return mAlbum == null ? "" : mAlbum;
	}

	/**
	 * Set the song's album
	 * 
	 * @param album
	 */
	public void setAlbum(final String album) {
		mAlbum = album;
	}

	/**
	 * Get the song's title
	 * 
	 * @return
	 */
	public String getTitle() {
		return mTitle;
	}

	/**
	 * Get the song's title string, or empty string if currently null.
	 * 
	 * @return
	 */
	public String getTitleText() {
		return mTitle == null ? "" : mTitle;
	}

	/**
	 * Set the song's title
	 * 
	 * @param title
	 */
	public void setTitle(final String title) {
		this.mTitle = title;
	}

	/**
	 * Two songs are equal when artist, album and title all match, with null matching only null; an
	 * empty string is not equal to null here.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof ContextSong) {
			ContextSong to = (ContextSong) o;
			return (TextUtils.equals(this.mArtist, to.mArtist)) && (TextUtils.equals(this.mAlbum, to.mAlbum))
					&& (TextUtils.equals(this.mTitle, to.mTitle));
		} else {
			return false;
		}
	}

	/**
	 * Null fields are skipped rather than hashed, so equal songs always get equal hashes; a song
	 * with all three fields null hashes to 7.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 7;
		if (null != mArtist) {
			result = prime * result + mArtist.hashCode();
		}
		if (null != mAlbum) {
			result = prime * result + mAlbum.hashCode();
		}
		if (null != mTitle) {
			result = prime * result + mTitle.hashCode();
		}
		return result;
	}

	/**
	 * A null song counts as empty, as does one whose three fields are each null or empty.
	 */
	public static boolean isEmpty(ContextSong song) {
		if (null == song) {
			return true;
		} else {
			return TextUtils.isEmpty(song.mArtist) && TextUtils.isEmpty(song.mAlbum)
					&& TextUtils.isEmpty(song.mTitle);
		}
	}

	/**
	 * Null-tolerant comparison: two nulls are equal, one null is never equal to a song.
	 */
	public static boolean equals(ContextSong s1, ContextSong s2) {
		if (s1 == s2) {
			return true;
		} else if (s1 == null || s2 == null) {
			return false;
		} else {
			return s1.equals(s2);
		}
	}
}
