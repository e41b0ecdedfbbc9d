/*
 * Builds the album tag editor. An album ID passed in through the arguments is resolved into a
 * MediaInfo from the media store, and the three pages that getPages lists then edit it.
 * createMediaInfo first reads the album row for artist, title and first year. It then scans the
 * album's songs to collect the song-type flags and the artist ID. validateParams hands year
 * checking to the detailed page, named by the same canonical class name that getPages registers.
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
 * Tag editor for an album.
 * <p>
 * This fragment has 3 pages - see {@link TagEditorFragment}.
 *
 */
public class AlbumActivity extends TagEditorFragment {

	//----------------------------------------------------------------------------------------------
	// Constants & Types
	//----------------------------------------------------------------------------------------------
	private static final String KEY_BASE;
	private static final String KEY_ALBUM_ID;

	static {
		KEY_BASE = AlbumActivity.class.getName();
		// Prefixing the key with the class name keeps it apart from other entries in the
		// fragment's arguments Bundle.
		KEY_ALBUM_ID = KEY_BASE + ".album_id";
	}

	//----------------------------------------------------------------------------------------------
	// Public
	//----------------------------------------------------------------------------------------------

	public AlbumActivity() {
		super(MediaInfo.EditableItem.SET_ALBUM);
	}

	/**
	 * Stores the album ID for createMediaInfo to read. An ID of zero or below, or a missing key
	 * (which Bundle.getInt reads as 0), makes createMediaInfo return null.
	 */
	public void setArguments(int albumId) {
		Bundle args = new Bundle();
		args.putInt(KEY_ALBUM_ID, albumId);
		setArguments(args);
	}

	//----------------------------------------------------------------------------------------------
	// Overrides: TagEditorFragement
	//----------------------------------------------------------------------------------------------

	@Override
	public String getFragmentTitle(boolean isSingleFragment) {
		return getString(R.string.tags_title_album);
	}

	@Override
	protected ViewPagerState getPages() {
		// The order of addPage calls is the pager order: basic fields, album art, then details.
		final ViewPagerState pages = new ViewPagerState();
		pages.addPage(AlbumBasicActivity.class.getCanonicalName());
		pages.addPage(TagEditorPageAlbumArt.class.getCanonicalName());
		pages.addPage(AlbumDetailedActivity.class.getCanonicalName());
		return pages;
	}

	/**
	 * Returns null unless the ID is positive and the album query yields exactly one row. Otherwise
	 * the fields come from that row and from the album's songs.
	 */
	@Override
	protected MediaInfo createMediaInfo() {
		MediaInfo info = null;
		int albumId = getArguments().getInt(KEY_ALBUM_ID);
		if (0 < albumId) {
			// get album data
			Cursor cursor = MediaCursorFetcher.getAlbumById(getApplicationContext(), albumId);
			if (null != cursor) {
				if (1 == cursor.getCount() && cursor.moveToFirst()) {
					info = new MediaInfo();
					info.setAlbumId(albumId);
					info.setArtist(cursor.getString(cursor
							.getColumnIndexOrThrow(MediaStore.Audio.Albums.ARTIST)));
					info.setAlbum(cursor.getString(cursor
							.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM)));
					// minyear is used here instead of year,
					// as there can be songs inside the album with different years
					info.setYear(cursor.getInt(cursor
							.getColumnIndexOrThrow(MediaStore.Audio.Albums.FIRST_YEAR)));

					// calculate available song types
					String selection = "album_id=" + albumId;
					//  IMPORTANT!!! column names must match SongType columns: _id, is_alarm, ...
					String[] cols = new String[] { MediaStore.Audio.Media._ID, //
							MediaStore.Audio.Media.IS_ALARM, //
							MediaStore.Audio.Media.IS_MUSIC, //
							MediaStore.Audio.Media.IS_NOTIFICATION, //
							MediaStore.Audio.Media.IS_PODCAST, //
							MediaStore.Audio.Media.IS_RINGTONE, //
									MediaStore.Audio.Media.ARTIST_ID
					};

					// close previous cursor
					cursor.close();
					// create cursor for the song detection
					cursor = getApplicationContext().getContentResolver().query(
							MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cols, selection, null,
							null);
					// A row can only add bits. For every SongType whose bit is still clear, a
					// nonzero value in column ordinal + 1 sets it, because column 0 is _id. For
					// example, the type with ordinal 1 reads column 2, IS_MUSIC.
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
						// exit stays true only when no type's bit is still clear after this row,
						// so later rows could not change the result and the scan stops early. With
						// no rows the loop body never runs and songTypes stays 0.
						if (exit) {
							break;
						}
						cursor.moveToNext();
					}

					// extract the ARTIST ID from the last cursor
					if (cursor.moveToFirst()) {
						// The artist ID comes from the first song of the album; if the album has
						// no songs it is left unset.
						info.setArtistId(cursor.getInt(cursor
								.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST_ID)));
					}

					cursor.close();

					// set availabe/detected song types
					info.setSongTypes(songTypes);
				} else {
					cursor.close();
				}
			}
		}
		return info;
	}

	@Override
	protected boolean validateParams() {
		// Year validation is delegated to the detailed page, which holds the year field.
		return validateYear(AlbumDetailedActivity.class.getCanonicalName());
	}


}
