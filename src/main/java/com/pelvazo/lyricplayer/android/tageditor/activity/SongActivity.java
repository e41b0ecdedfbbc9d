/*
 * Tag-editor screen for one song, picked by its media-store id. setArguments stores the id;
 * createMediaInfo loads title, artist, album, album id, track, year, path and type flags for it,
 * and returns null when the id is not positive, the row is missing, the path is empty or the file
 * format is not accepted. getPages lists the basic, album-art and detailed pages, and
 * validateParams checks the year on the detailed page.
 */
package com.pelvazo.lyricplayer.android.tageditor.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelvazo.common.Log;
import com.pelvazo.common.media.MediaCursorFetcher;
import com.pelvazo.lyricplayer.android.tageditor.common.MediaInfo;
import com.pelvazo.lyricplayer.android.tageditor.common.SongType;
import com.pelvazo.lyricplayer.android.viewpager.ViewPagerState;
import com.pelvazo.lyricplayer.library.R;

import entagged.audioformats.AudioFileFilter;

import java.io.File;

public class SongActivity extends TagEditorFragment {
    
    private static final String KEY_BASE = SongActivity.class.getName();
    private static final String KEY_SONG_ID = KEY_BASE + ".song_id";
    
    public SongActivity() {
        super(MediaInfo.EditableItem.SET_SONG);
    }
    
    /**
     * Must run before createMediaInfo, which reads the id back from these arguments.
     */
    public void setArguments(int songId) {
        Bundle data = new Bundle();
        data.putInt(KEY_SONG_ID, songId);
        setArguments(data);
    }

    
    // ------------------------------------------------------------------------
    // TagEditorFragment implementation
    
    @Override
    public String getFragmentTitle(boolean currentTab) {
        return getString(R.string.song_info);
    }

    @Override
    protected ViewPagerState getPages() {
        ViewPagerState pagerState = new ViewPagerState();
        // Pages are registered by canonical class name; validateParams refers to the detailed page
        // by the same name.
        pagerState.addPage(SongBasicActivity.class.getCanonicalName());
        pagerState.addPage(TagEditorPageAlbumArt.class.getCanonicalName());
        pagerState.addPage(SongDetailedActivity.class.getCanonicalName());
        return pagerState;
    }
    
    @Override
    protected MediaInfo createMediaInfo() {
        
        Bundle args = getArguments();
        int songId = args.getInt(KEY_SONG_ID);
        MediaInfo songInfo = null;
        // Ids of 0 or below are not looked up and give no info.
        if (songId <= 0) {
            songInfo = null;
            
        } else {
            // Fetch song information
            Cursor c = null;
            try {
                
                c = MediaCursorFetcher.getSongById(getApplicationContext(), songId);
                // Exactly one row is required; returning here still closes the cursor through the
                // finally block.
                if (c == null || c.getCount() != 1 || !c.moveToFirst()) {
                    return null;
                }
                
                songInfo = new MediaInfo();
                songInfo.setSongId(songId);
                // Column names are the media store's audio columns; _data holds the file path.
                songInfo.setSongPath(c.getString(c.getColumnIndexOrThrow("_data")));
                songInfo.setSong(c.getString(c.getColumnIndexOrThrow("title")));
                songInfo.setArtist(c.getString(c.getColumnIndexOrThrow("artist")));
                songInfo.setAlbum(c.getString(c.getColumnIndexOrThrow("album")));
                songInfo.setAlbumId(c.getInt(c.getColumnIndexOrThrow("album_id")));
                songInfo.setSongTrack(c.getInt(c.getColumnIndexOrThrow("track")));
                songInfo.setYear(c.getInt(c.getColumnIndexOrThrow("year")));
                
                // Indexed by SongType ordinal, so this order must match the enum, just as TEXTS
                // does in DialogSongTypes.
                String[] songTypeCols = {
                    "is_alarm",
                    "is_music",
                    "is_notification",
                    "is_podcast",
                    "is_ringtone",
                };
                
                int songType = 0;
                for (SongType cur : SongType.values()) {
                    int flag = c.getInt(c.getColumnIndexOrThrow(songTypeCols[cur.ordinal()]));
                    // Any nonzero column value sets that type's flag; is_music=1 with the rest 0
                    // sets only MUSIC.
                    if (flag != 0) {
                        songType = cur.set(songType, true);
                    }
                }
                songInfo.setSongTypes(songType);
                
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            
            // Check if file supported
            String path = songInfo.getSongPath();
            // The path check runs after the cursor is closed and only when a row was read.
            if (TextUtils.isEmpty(path)) {
                Log.v("SongActivity::createMediaInfo: id=" + songId + " no path");
                songInfo = null;
            } else {
                File file = new File(path);
                // Formats the tagging library's file filter rejects get a short toast and no info,
                // so nothing is edited.
                if (!(new AudioFileFilter()).accept(file)) {
                    Log.v("SongActivity::createMediaInfo: id=" + songId + " path=[" + path + "] - not supported");
                    Toast.makeText(getContext(), R.string.tag_edit_not_supported, Toast.LENGTH_SHORT).show();
                    songInfo = null;
                }
            }
        }
        
        return songInfo;
    }
    
    @Override
    protected boolean validateParams() {
       
        // Only the year is checked, on the page registered in getPages.
        return validateYear(SongDetailedActivity.class.getCanonicalName());
    }

}
