/*
 * Builds the artist tag editor with a single basic page. The artist ID from the arguments is
 * resolved into a MediaInfo carrying the artist's name and ID and the set of song types found
 * among the artist's songs. Each of the two queries is closed in a finally block. A failed artist
 * lookup skips the song scan and yields null.
 */
package com.pelvazo.lyricplayer.android.tageditor.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import com.pelvazo.common.media.MediaCursorFetcher;
import com.pelvazo.lyricplayer.android.tageditor.common.MediaInfo;
import com.pelvazo.lyricplayer.android.tageditor.common.SongType;
import com.pelvazo.lyricplayer.android.viewpager.ViewPagerState;
import com.pelvazo.lyricplayer.library.R;

/**
 * Tag editor for an artist.
 * <p>
 * This fragment has a single page - see {@link TagEditorFragment}.
 *
 */
final public class ArtistActivity extends TagEditorFragment {

	//----------------------------------------------------------------------------------------------
	// Constants & Types
	//----------------------------------------------------------------------------------------------
	private static final String KEY_BASE;
	private static final String KEY_ARTIST_ID;

	static {
		KEY_BASE = ArtistActivity.class.getName();
		// Namespacing the key with the class name keeps it apart from other entries in the
		// arguments Bundle.
		KEY_ARTIST_ID = KEY_BASE + ".artist_id";
	}

	//----------------------------------------------------------------------------------------------
	// Public
	//----------------------------------------------------------------------------------------------

	public ArtistActivity() {
		super(MediaInfo.EditableItem.SET_ARTIST);
	}

	/**
	 * An ID of zero or below, or a missing key (which getInt reads as 0), makes createMediaInfo
	 * return null.
	 */
	public void setArguments(int artistId) {
		Bundle args = new Bundle();
		args.putInt(KEY_ARTIST_ID, artistId);
		setArguments(args);
	}

	//----------------------------------------------------------------------------------------------
	// Overrides: TagEditorFragement
	//----------------------------------------------------------------------------------------------

	@Override
	public String getFragmentTitle(boolean isSingleFragment) {
		return getString(R.string.tags_title_artist);
	}

	@Override
	protected ViewPagerState getPages() {
		final ViewPagerState pages = new ViewPagerState();
		pages.addPage(ArtistBasicActivity.class.getCanonicalName());
		return pages;
	}

	/*
	 * Column order must match SongType ordinals (shifted by the leading _id column):
	 * each row maps a song to its song type flags
	 */
	private static final String[] COLS_SONG_TYPE = new String[] {
		MediaStore.Audio.Media._ID, //
		MediaStore.Audio.Media.IS_ALARM, //
		MediaStore.Audio.Media.IS_MUSIC, //
		MediaStore.Audio.Media.IS_NOTIFICATION, //
		MediaStore.Audio.Media.IS_PODCAST, //
		MediaStore.Audio.Media.IS_RINGTONE
	};
	
	
	/**
	 * Returns null unless the ID is positive and the artist query gives exactly one row. info is
	 * created up front and reset to null on a failed lookup, and the later null check uses that to
	 * skip the song query.
	 */
	@Override
	protected MediaInfo createMediaInfo() {
		MediaInfo info = null;
		int artistId = getArguments().getInt(KEY_ARTIST_ID);
		if (0 < artistId) {
			Cursor cursor = null;
			info = new MediaInfo();

			try {
				// get artist data
				cursor = MediaCursorFetcher
						.getArtistByIdAsCursor(getApplicationContext(), artistId);
				if (null != cursor && 1 == cursor.getCount() && cursor.moveToFirst()) {
					info.setArtistId(artistId);
					info.setArtist(cursor.getString(cursor
							.getColumnIndexOrThrow(MediaStore.Audio.Artists.ARTIST)));
				} else {
					info = null;
				}
			}
			finally {
				// The artist cursor is closed on every path, including when reading a column
				// throws.
				if(null!= cursor) {
					cursor.close();
				}
			}

			// continue only if we have valid info
			if (null != info) {
				// calculate available song types
				String selection = "artist_id=" + artistId;
				

				try {
					cursor = getApplicationContext().getContentResolver().query(
							// create cursor for the song detection
							MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, COLS_SONG_TYPE, selection, null, null);
					
					// A SongType bit is set once any row has a nonzero value in column ordinal +
					// 1, and the loop stops after a row that leaves no bit clear. For example, if
					// the first row has IS_ALARM and IS_MUSIC nonzero, the types with ordinals 0
					// and 1 are set and later rows only test the rest. With no rows, songTypes
					// stays 0.
					int songTypes = 0;
					final SongType[] songTypesArray = SongType.values();
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						boolean exit = true;
						for (SongType cur : songTypesArray) {
							if (!cur.has(songTypes)) {
								if (0 != cursor.getInt(cur.ordinal() + 1)) {
									songTypes = cur.set(songTypes, true);
								} else {
									exit = false;
								}
							}
						}
						if (exit) {
							break;
						}
						cursor.moveToNext();
					}
					// set availabe/detected song types
					info.setSongTypes(songTypes);
				}
				finally {
					// Closes the song cursor whether or not the scan loop completed.
					if (null != cursor) {
						cursor.close();
					}
				}
			}
		}
		return info;
	}



}
