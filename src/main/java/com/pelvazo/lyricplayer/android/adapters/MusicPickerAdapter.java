/*
 * Song list adapter used for picking music. It adds nothing of its own and passes the album,
 * artist and playlist ids and the extra-selection listener straight to SongListAdapter.
 */
package com.pelvazo.lyricplayer.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;

import com.pelvazo.lyricplayer.android.library.ListItemExtraSelectedListener;

/**
 * A very simple list adapter for choosing music. 
 */
public class MusicPickerAdapter extends SongListAdapter {
    
    public MusicPickerAdapter(Context ctx, int albumId, 
            int artistId, int playlistId, 
            ListItemExtraSelectedListener extraListener) {
        super(ctx, albumId, artistId, playlistId,
                extraListener, LayoutInflater.from(ctx), null);
    }
}
