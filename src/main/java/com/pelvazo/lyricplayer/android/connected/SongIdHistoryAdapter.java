/*
 * Fills the song-id history list with standard list item rows and adds album art to each row. The
 * base adapter builds the row first. This class then builds a Song from the matching entry of
 * historyActivity.items and passes it to the row's AlbumArtView through setSong.
 */
package com.pelvazo.lyricplayer.android.connected;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.pelvazo.common.model.Song;
import com.pelvazo.lyricplayer.R;
import com.pelvazo.lyricplayer.android.adapters.StandardListItemAdapter;
import com.pelvazo.lyricplayer.android.views.AlbumArtView;
import com.pelvazo.lyricplayer.android.views.listitems.model.StandardListItemInfo;

import java.util.List;

final class SongIdHistoryAdapter extends StandardListItemAdapter {

    final SongIdHistoryActivity historyActivity;

    SongIdHistoryAdapter(
            SongIdHistoryActivity activity, Activity context, List historyItems) {

        super(context, historyItems);
        this.historyActivity = activity;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        View view = super.getView(position, convertView, parent);

        // set the album art, if we can find it
        if (view.findViewById(R.id.icon) != null) {

            AlbumArtView albumArtView = (AlbumArtView) view.findViewById(R.id.icon);
            // This reads historyActivity.items, not the list given to the constructor, so both
            // must hold the same entries in the same order for position to pick the right row.
            StandardListItemInfo info = (StandardListItemInfo) historyActivity.items.get(position);

            Song song;
            song = new Song();
            // The data map keeps the artist under android.R.id.title and the track under
            // android.R.id.text1; the provider and the context menu handler read the same keys.
            song.artist = (String) info.getData().get(android.R.id.title);
            song.title = (String) info.getData().get(android.R.id.text1);

            albumArtView.setSong(song);
        }

        return(view);
    }
}
