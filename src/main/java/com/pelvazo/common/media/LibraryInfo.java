/*
 * How much the device's music library holds: songs, albums, playlists and recently added songs.
 */
package com.pelvazo.common.media;

/**
 * Every count is set once in the constructor and never changed, so LibraryDataManager can hand one
 * instance from its counting thread to main-thread listeners.
 */
public final class LibraryInfo {
	private final int mSongCount;
	private final int mAlbumCount;
	private final int mPlaylistCount;
	private final int mRecentlyAddedCount;

	/**
	 * Counts are stored as given; LibraryDataManager passes 0 recently added songs when that query
	 * fails or gives no cursor.
	 */
	public LibraryInfo(int songCount, int albumCount, int playlistCount, int recentlyAddedCount) {
		mSongCount = songCount;
		mAlbumCount = albumCount;
		mPlaylistCount = playlistCount;
		mRecentlyAddedCount = recentlyAddedCount;
	}

	public int getSongCount() {
		return mSongCount;
	}

	public int getAlbumCount() {
		return mAlbumCount;
	}

	public int getPlaylistCount() {
		return mPlaylistCount;
	}

	public int getRecentlyAddedCount() {
		return mRecentlyAddedCount;
	}
}
