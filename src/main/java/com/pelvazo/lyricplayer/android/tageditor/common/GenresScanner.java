/*
 * Loads the distinct genres of one artist's or one album's songs in the background. The first
 * `execute` parameter is the artist or album ID, and `mType` picks which of the two it is.
 * `doInBackground` queries external `MediaStore` audio for matching rows and reads each file's
 * genre through `TagEditor.GetGenre`. It returns the genres in first-seen order, or just the
 * "unknown" string resource when none is found. `getGenresAsString` joins such a list for display,
 * and `stop` requests a cancellation that the row loop checks.
 */
package com.pelvazo.lyricplayer.android.tageditor.common;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.pelvazo.lyricplayer.library.R;

import java.util.ArrayList;

/**
 * The helper class to load genre names.
 */
public class GenresScanner extends AsyncTask<Integer, Void /* progress */, ArrayList<String>> {

    /**
     * Values for `mType`; any other value makes `doInBackground` return null instead of a list.
     */
    public final static int GENRES_ALBUM = 0;
    public final static int GENRES_ARTIST = 1;

    private Context mAppContext;
    private int mType;
    
    public GenresScanner(Context appContext, int type) {
        mAppContext = appContext;
        mType = type;
    }

    @Override
    protected ArrayList<String> doInBackground(Integer... params) {
        ArrayList<String> out = null;
        String selection;
        switch (mType) {
            case GENRES_ARTIST:
                selection = MediaStore.Audio.Media.ARTIST_ID;
                break;
            case GENRES_ALBUM:
                selection = MediaStore.Audio.Media.ALBUM_ID;
                break;
            default:
                return out;
        }
        // Only `params[0]` is read, so at least one ID must be passed. For example, an album scan
        // with 7 filters on `album_id=7`.
        selection += "=" + params[0];
        
        // Index 1 of this projection is the file path that the loop reads.
        String[] columns = new String[] {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DATA };

        final Cursor cursor = mAppContext.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                columns,
                selection, null, null);

        out = new ArrayList<String>();
        if (cursor == null) {
            out.add(mAppContext.getString(R.string.unknown));
            return out;
        }
        // On an empty cursor, `isAfterLast` is already true, so the loop is skipped and the
        // "unknown" entry is added below.
        cursor.moveToFirst(); // assuming the cursor is open at this point
        // After `stop`, the loop ends between rows and the genres gathered so far are returned.
        while (!cursor.isAfterLast() && !isCancelled()) {
            String path = cursor.getString(1);
            String genre = TagEditor.GetGenre(path);
            
            // add to the list if not empty and not yet in it
            if ((genre != null) && (genre.length() > 0) && (out.contains(genre) == false)) {
                out.add(genre);
            }
            cursor.moveToNext();
        }
        
        if (out.size() == 0) {
            out.add(mAppContext.getString(R.string.unknown));
        }
        cursor.close();
        
        return out;
    }
    
    /**
     * Returns null for a null list and "" for an empty one. For example, ["Rock", "Pop"] gives
     * "Rock | Pop", because the separator goes only before the second and later entries.
     */
    public static String getGenresAsString(ArrayList<String> list) {
        String out = null;
        if (list != null) {
            out = "";
            for (String oneGenre : list) {
                if (out.length() > 0) {
                    out += " | ";
                }
                out += oneGenre;
            }
        }
        return out;
    }
    
    /**
     * Passing false does not interrupt the thread; the task ends at its next `isCancelled` check.
     */
    public void stop() {
        cancel(false);
    }
}
