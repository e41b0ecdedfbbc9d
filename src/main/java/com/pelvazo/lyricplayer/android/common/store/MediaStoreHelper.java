/*
 * Compares store search results with the device music library and with search terms. Most
 * comparisons pass through normalizeString, which lowercases text, turns each run of
 * non-alphanumeric characters into one space and drops words listed in a resource. stringsEqual
 * then tests either equality or containment in either direction. The filter methods copy the given
 * list into a new ArrayList and remove from the end, so the caller's list is left unchanged; the
 * existing-item filters read the library through MediaStore cursors. Static helpers pass purchase
 * and preview requests on to the configured store provider or to a pelvazo link.
 */
package com.pelvazo.lyricplayer.android.common.store;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.pelvazo.common.Assert;
import com.pelvazo.common.media.MediaCursorFetcher;
import com.pelvazo.common.model.AlbumInfo;
import com.pelvazo.common.model.SongInfo;
import com.pelvazo.lyricplayer.library.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MediaStoreHelper {

    /**
     * The context is used for library cursors and for reading the ignored-words resource.
     */
    public MediaStoreHelper(Context appContext) {
        mAppContext = appContext;
    }

    /**
     * Removes store albums the device already holds. A device album with the same normalized
     * artist and album removes a store album that lists no songs, and removes one that lists songs
     * only when every song is on that device album. Null input returns null; an empty list returns
     * an empty copy.
     */
    public List<AlbumInfo> filterExistingAlbums(List<AlbumInfo> albums, int matchType) {
        // The copy lets remove() work even when the caller passed an unmodifiable list.
        albums = listToArrayList(albums);
        if (albums == null || albums.size() <= 0) {
            return albums;
        }

        Cursor cursor = MediaCursorFetcher.getAlbums(mAppContext,
                0, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {                

                    // This id is what allSongsPresentInAlbum uses to fetch the device album's
                    // songs.
                    int album_id = cursor.getInt(cursor.getColumnIndex(
                            MediaStore.Audio.Albums._ID));
                    // Device values are normalized once per row, so stringsEqual below normalizes
                    // only the store side.
                    String artist = normalizeString(cursor.getString(cursor.getColumnIndex(
                            MediaStore.Audio.Media.ARTIST)));
                    String album = normalizeString(cursor.getString(cursor.getColumnIndex(
                            MediaStore.Audio.Media.ALBUM)));

                    // filter albums
                    for (int i = albums.size() - 1; i >= 0; --i) {
                        // The loop walks backwards so remove(i) keeps later indices valid:
                        // removing index 2 of 4 shifts the old index 3, already checked, down to
                        // 2.
                        AlbumInfo info = albums.get(i);                    

                        if (stringsEqual(artist, false, info.artist, true, MATCH_TYPE_EXACT) &&
                                stringsEqual(album, false, info.album, true, MATCH_TYPE_EXACT)) {

                            // if any songs is missing from this album, keep in search results
                            if (info.songs != null && info.songs.length > 0) {
                                if (allSongsPresentInAlbum(album_id, info.songs)) {
                                    albums.remove(i);
                                }
                            }
                            else {
                                albums.remove(i);
                            }
                        }
                    }
                }
            } finally {
                // The cursor is closed even when reading a row throws.
                cursor.close();
            }
        }

        return albums;
    }

    /**
     * Loads the device album's songs in normalized form and requires an exact artist, album and
     * title match for each check song. A null cursor leaves albumSongs empty, so any check song
     * makes the result false.
     */
    private boolean allSongsPresentInAlbum(int albumId, SongInfo[] checkSongs) {
        ArrayList<SongInfo> albumSongs = new ArrayList<SongInfo>();

        Cursor songsCursor = MediaCursorFetcher.getSongs(mAppContext, albumId,
                0, 0, null);
        if (songsCursor != null) {
            try {
                while (songsCursor.moveToNext()) {
                    SongInfo songInfo = new SongInfo();
                    songInfo.artist = normalizeString(songsCursor.getString(songsCursor.getColumnIndex(
                            MediaStore.Audio.Media.ARTIST)));
                    songInfo.album = normalizeString(songsCursor.getString(songsCursor.getColumnIndex(
                            MediaStore.Audio.Media.ALBUM)));
                    songInfo.title = normalizeString(songsCursor.getString(songsCursor.getColumnIndex(
                            MediaStore.Audio.Media.TITLE)));

                    albumSongs.add(songInfo);
                }
            } finally {
                songsCursor.close();
            }
        }

        for (SongInfo checkSong : checkSongs) {
            boolean found = false;

            String checkArtist = normalizeString(checkSong.artist);
            String checkAlbum = normalizeString(checkSong.album);
            String checkTitle = normalizeString(checkSong.title);

            for (SongInfo albumSong : albumSongs) {
                // Both sides are already normalized, so neither is normalized again.
                if (stringsEqual(albumSong.artist, false, checkArtist, false, MATCH_TYPE_EXACT) &&
                        stringsEqual(albumSong.album, false, checkAlbum, false, MATCH_TYPE_EXACT) &&
                        stringsEqual(albumSong.title, false, checkTitle, false, MATCH_TYPE_EXACT))
                {
                    // found song, stop iteration
                    found = true;
                    break;
                }
            }

            if (!found) {
                // didn't find one song. Return false
                return false;
            }
        }

        return true;
    }

    /**
     * Keeps albums matching the given artist and album under matchType, and an empty artist or
     * album skips that test. Example with MATCH_TYPE_INEXACT, assuming neither word is ignored:
     * query "red" and album artist "Red Band" normalize to "red" and "red band". One contains the
     * other, so the album stays; MATCH_TYPE_EXACT would remove it.
     */
    public List<AlbumInfo> filterAlbums(String artist, String album,
            List<AlbumInfo> albums, int matchType) {
        // make albums modifiable array list
        albums = listToArrayList(albums);

        if (albums == null || albums.size() <= 0) {
            return albums;
        }

        for (int i = albums.size() - 1; i >= 0; --i) {
            AlbumInfo info = albums.get(i);

            // The else-if chain limits each index to one remove(), since a second would delete a
            // neighbouring item.
            if (!TextUtils.isEmpty(artist)
                    && !stringsEqual(artist, info.artist, matchType)) {

                // artist does not match, remove album
                albums.remove(i);

            } else if (!TextUtils.isEmpty(album)
                    && !stringsEqual(album, info.album, matchType)) {

                // album does not match, remove album
                albums.remove(i);

            }
        }

        return albums;
    }

    /**
     * Compares every device song with every store song and removes store songs whose artist, album
     * and title all match under matchType. With MATCH_TYPE_INEXACT an empty normalized value is
     * contained in any string, so a device song with no album matches every store album on that
     * field.
     */
    public List<SongInfo> filterExistingSongs(List<SongInfo> songs, int matchType) {
        // make songs array modifiable
        songs = listToArrayList(songs);
        if (songs == null || songs.size() <= 0) {
            return songs;
        }

        Cursor cursor = MediaCursorFetcher.getSongs(mAppContext,
                0, 0,
                0, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String artist = normalizeString(cursor.getString(cursor.getColumnIndex(
                            MediaStore.Audio.Media.ARTIST)));
                    String album = normalizeString(cursor.getString(cursor.getColumnIndex(
                            MediaStore.Audio.Media.ALBUM)));
                    String title = normalizeString(cursor.getString(cursor.getColumnIndex(
                            MediaStore.Audio.Media.TITLE)));

                    for (int i = songs.size() - 1; i >= 0; --i) {
                        SongInfo info = songs.get(i);
                        // Device values were normalized above; only the store values are
                        // normalized here.
                        if (stringsEqual(artist, false, info.artist, true, matchType) &&
                                stringsEqual(album, false, info.album, true, matchType) &&
                                stringsEqual(title, false, info.title, true, matchType)) {

                            // we have matches for artist, album, and title, filter out from search results
                            songs.remove(i);
                        }
                    }
                }
            } finally {
                cursor.close();
            }
        }

        return songs;
    }

    /**
     * Works like filterAlbums with a third test on title; the first failing field removes the
     * song.
     */
    public List<SongInfo> filterSongs(String artist, String album, String title,
            List<SongInfo> songs, int matchType) {
        // make songs array modifiable
        songs = listToArrayList(songs);
        if (songs == null || songs.size() <= 0) {
            return songs;
        }

        for (int i = songs.size() - 1; i >= 0; --i) {
            SongInfo info = songs.get(i);

            if (!TextUtils.isEmpty(artist)
                    && !stringsEqual(artist, info.artist, matchType)) {

                // artist does not match, remove song
                songs.remove(i);

            } else if (!TextUtils.isEmpty(album)
                    && !stringsEqual(album, info.album, matchType)) {

                // album does not match, remove song
                songs.remove(i);

            } else if (!TextUtils.isEmpty(title)
                    && !stringsEqual(title, info.title, matchType)) {

                // title does not match, remove song
                songs.remove(i);

            }
        }

        return songs;
    }

    /**
     * Searches in four passes from strict to loose, so an exact match later in the list beats a
     * looser one earlier. Example: for [partial title, exact title] with the same artist, the
     * first pass returns index 1. Returns -1 when no pass matches, and songs must not be null.
     */
    public int findSongMatch(String artist, String title, List<SongInfo> songs) {

        // try matching exact artist/title first
        artist = normalizeString(artist);
        // The query values are normalized once here, while the list values are normalized in each
        // comparison.
        title = normalizeString(title);

        for (int i = 0; i < songs.size(); i++) {

            SongInfo info = songs.get(i);
            // try exact match first
            if (stringsEqual(artist, false, info.artist, true, MATCH_TYPE_EXACT) &&
                        stringsEqual(title, false, info.title, true, MATCH_TYPE_EXACT)) {
                return i;
            }
        }

        for (int i = 0; i < songs.size(); i++) {

            SongInfo info = songs.get(i);
                    
            // artist is an exact match, title is inexact
            if (stringsEqual(artist, false, info.artist, true, MATCH_TYPE_EXACT) &&
                    stringsEqual(title, false, info.title, true, MATCH_TYPE_INEXACT)) {
                        return i;
            }
        }                

        for (int i = 0; i < songs.size(); i++) {

              SongInfo info = songs.get(i);

                    // artist is inexact, title is an exact match
                    if (stringsEqual(artist, false, info.artist, true, MATCH_TYPE_INEXACT) &&
                            stringsEqual(title, false, info.title, true, MATCH_TYPE_EXACT)) {
                                return i;
                    }
        }

        for (int i = 0; i < songs.size(); i++) {

            SongInfo info = songs.get(i);

            // artist and title are inexact match
            if (stringsEqual(artist, false, info.artist, true, MATCH_TYPE_INEXACT) &&
                    stringsEqual(title, false, info.title, true, MATCH_TYPE_INEXACT)) {
                return i;
            }
        }

        return -1;
    }

    private boolean stringsEqual(String s1, String s2, int matchType) {
        return stringsEqual(s1, true, s2, true, matchType);
    }

    /**
     * A side whose flag is false is used as given, except that null becomes "" so equals and
     * contains don't throw.
     */
    private boolean stringsEqual(String s1, boolean normalizeS1,
            String s2, boolean normalizeS2, int matchType) {
        boolean result = false;

        if (normalizeS1)
        {
            s1 = normalizeString(s1);
        } else if (s1 == null) {
            s1 = "";
        }

        if (normalizeS2)
        {
            s2 = normalizeString(s2);
        } else if (s2 == null) {
            s2 = "";
        }

        switch (matchType) {
        case MATCH_TYPE_EXACT:
            result = s1.equals(s2);
            break;
        case MATCH_TYPE_INEXACT:
            // Example: "love song" and "love" match in either order; an empty string is contained
            // in any string and so matches everything.
            result = s1.contains(s2) || s2.contains(s1);                    
            break;

        default:
            // If Assert.ASSERT() returns, an unknown match type compares as false.
            Assert.ASSERT();
            break;
        }

        return result;
    }

    // lowercase
    public String normalizeString(String str) {

        // Example: "The Beatles!!" gives "beatles" if "the" is an ignored word. Null or empty
        // gives "". A trailing separator leaves no trailing space.
        if (!TextUtils.isEmpty(str)) {
            // replace runs of non-alphanumeric characters with a single space,
            // dropping ignored words
            String lowercase = str.toLowerCase(Locale.getDefault());

            StringBuffer sb = new StringBuffer();
            // appendSpace is true at the start and after each separator. It suppresses leading and
            // repeated spaces and marks a word start, where an ignored word may be dropped.
            boolean appendSpace = true;
            for(int i=0; i<lowercase.length(); i++) {
                char c = lowercase.charAt(i);

                if (Character.isLetter(c) || Character.isDigit(c)) {
                    if (appendSpace) {                        
                        // Ignored words are only tested at a word start, so in "bathe x" the "the"
                        // inside "bathe" is kept.
                        int skip = skipIgnoredWord(lowercase, i);
                        if (skip != 0) {
                            // i now points at the separator after the word, or at the end, and the
                            // loop's i++ steps past it. appendSpace stays true, so with "the"
                            // ignored, "the x" goes straight to "x" with no leading space.
                            i = i + skip;
                            continue;
                        }                        
                    }
                    sb.append(c);
                    appendSpace = false;
                } else {
                    // append space unless one has been appended
                    if (!appendSpace) {
                        sb.append(' ');
                        appendSpace = true;
                    }
                }
            }
            // This also covers an ignored word at the end: with "the" ignored, "love the" builds
            // "love " and the space is trimmed.
            if (sb.length() > 0 && sb.charAt(sb.length() - 1) == ' ') {
                sb.setLength(sb.length() - 1);
            }

            return sb.toString();
        } else {
            return "";
        }
    }

    /**
     * Returns the length of the first listed word that starts at index and is followed by the end
     * of the string or a non-alphanumeric character, and 0 otherwise. Example: with "the" listed,
     * "theme" at index 0 gives 0 because 'm' is a letter.
     */
    private int skipIgnoredWord(String lowercase, int index) {
        // The list is read once per helper instance; the static filterExistingSongs builds a new
        // helper, so it reads the resource again on each call.
        if (sIgnoredWords == null) {
            // take XXX;YYY;ZZZ and split into individual words
            sIgnoredWords = Arrays.asList(mAppContext.getString(R.string.search_ignored_words).split(";"));
        }

        for (String ignoredWord: sIgnoredWords) {
            if (lowercase.startsWith(ignoredWord, index)) {
                if (index + ignoredWord.length() == lowercase.length()) {
                    // remove the word even if end of string
                    return ignoredWord.length();
                }

                // check if next char is a word separator
                char nextChar = lowercase.charAt(index + ignoredWord.length());
                if (!Character.isLetter(nextChar) && !Character.isDigit(nextChar)) {
                    // remove the word, if next char is a separator
                    return ignoredWord.length();
                }
            }
        }

        // nothing to remove, return 0
        return 0;
    }

    /**
     * A shallow copy, in which only the list is new and the elements are shared; null stays null.
     */
    private static <T> List<T> listToArrayList(List<T> list) {
        List<T> result = null;

        if (list == null) {
            result = null;
        } else {
            result = new ArrayList<T>(list.size());

            for (T itm: list) {
                result.add(itm);
            }
        }

        return result;
    }

    private List<String> sIgnoredWords = null;

    private Context mAppContext;

    /**
     * Exact compares whole normalized strings; inexact accepts either string containing the other.
     */
    public static final int MATCH_TYPE_EXACT = 0;
    public static final int MATCH_TYPE_INEXACT = 1;

    // gap: showPurchaseActivity, showSongPreviewActivity, filterExistingSongs(Context, ...) (part F2)
    /** Opens the store's purchase screen for the album (legacy tab host screens). */
    public static void showPurchaseActivity(Context context, AlbumInfo albumInfo) {
        // Nothing happens when the configured provider is null.
        com.pelvazo.common.store.MediaStoreProvider provider =
                com.pelvazo.lyricplayer.android.common.AbsAppConfigSettings.getInstance().getMediaStoreProvider(context);
        if (provider != null) {
            provider.showPurchase(context, com.pelvazo.common.store.MediaStoreParams.AlbumInfoParams.albumParams(albumInfo));
        }
    }

    /** Opens the store's purchase screen for the song (legacy tab host screens). */
    public static void showPurchaseActivity(Context context, SongInfo songInfo) {
        com.pelvazo.common.store.MediaStoreProvider provider =
                com.pelvazo.lyricplayer.android.common.AbsAppConfigSettings.getInstance().getMediaStoreProvider(context);
        if (provider != null) {
            provider.showPurchase(context, com.pelvazo.common.store.MediaStoreParams.SongInfoParams.trackParams(songInfo));
        }
    }

    /**
     * The store preview runs in the main screen (MainTabbedActivity), which takes it as a
     * pelvazo://playPreview link.
     */
    public static void showSongPreviewActivity(Context context, SongInfo songInfo, String tag) {
        // appendQueryParameter encodes artist and title, so spaces and symbols survive in the
        // link.
        context.startActivity(new android.content.Intent(android.content.Intent.ACTION_VIEW,
                android.net.Uri.parse("pelvazo://playPreview/").buildUpon()
                        .appendQueryParameter("artist", songInfo.artist)
                        .appendQueryParameter("title", songInfo.title).build()));
    }

    public static List<SongInfo> filterExistingSongs(Context context, List<SongInfo> songs, int matchType) {
        // A new helper over the application context is built for each call.
        return new MediaStoreHelper(context.getApplicationContext()).filterExistingSongs(songs, matchType);
    }
}
