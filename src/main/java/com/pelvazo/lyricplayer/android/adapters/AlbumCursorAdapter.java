/*
 * Binds album rows from a media cursor into list or grid items, with fast scrolling from its base
 * class. newView picks one of three layouts from gridLayout and mode. bindView fills in the album
 * name, artist and song count, using fallbacks for unusable tags, sets the album art unless art is
 * hidden, and attaches a menu click listener to each row. mode decides both the layout and the
 * song-count column that is read, so the cursor must provide numsongs_by_artist when mode is
 * positive and numsongs otherwise.
 */
package com.pelvazo.lyricplayer.android.adapters;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvazo.common.adapters.FastScrollCursorAdapter;
import com.pelvazo.common.media.MediaStoreUtils;
import com.pelvazo.common.model.Song;
import com.pelvazo.common.view.ViewUtils;
import com.pelvazo.lyricplayer.R;
import com.pelvazo.lyricplayer.android.library.ItemDropListener;
import com.pelvazo.lyricplayer.android.views.AlbumArtView;

public final class AlbumCursorAdapter extends FastScrollCursorAdapter {

    private final LayoutInflater inflater;
    final int mode;
    ItemDropListener library = null;
    private boolean artHidden = false;
    private boolean gridLayout;

    public AlbumCursorAdapter(Context context, int mode, ItemDropListener library, LayoutInflater inflater, Cursor cursor) {
        super(context, cursor, MediaStore.Audio.Media.ALBUM);
        this.inflater = inflater;
        this.mode = mode;
        this.library = library;
        this.setChangeListener(new AlbumChangeListener(this, context));
    }

    public void setGridLayout(boolean enabled) {
        this.gridLayout = enabled;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        AlbumArtView iconview = (AlbumArtView) view.findViewById(R.id.albumcover);
        TextView textItemName = (TextView) view.findViewById(R.id.text1);
        TextView textArtistName = (TextView) view.findViewById(R.id.text2);
        TextView textNumberOfSongs = (TextView) view.findViewById(R.id.text3);

        String albumName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
        String artistName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
        int numSongs = cursor.getInt(cursor.getColumnIndex(mode > 0 ? "numsongs_by_artist" : "numsongs"));

        String tempAlbumName = MediaStoreUtils.isUsableTag(albumName) ? albumName : context.getString(R.string.unknown_album);
        String tempArtistName = MediaStoreUtils.isUsableTag(artistName) ? artistName : context.getString(R.string.unknown_artist);
        // numSongs is both the plural selector and the format argument, so 1 picks the singular
        // form and 12 the plural form filled with 12.
        String songs = context.getResources().getQuantityString(R.plurals.N_songs, numSongs, numSongs);
        // albumId stays -1 when reading the _ID column throws, and the art Song and the menu
        // listener then get -1.
        int albumId = -1;
        try {
            albumId = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
        } catch (Exception localException) { }

        Song song = new Song();
        song.album = tempAlbumName;
        song.artist = tempArtistName;
        song.id = albumId;
        // With art hidden, the view is given null rather than this row's Song.
        if (!artHidden) {
            iconview.setSong(song);
        } else {
            iconview.setSong(null);
        }

        textItemName.setText(tempAlbumName);
        // Layouts without text3 show the song count in text2 and leave the artist out.
        if (textNumberOfSongs != null) {
            textArtistName.setText(tempArtistName);
            textNumberOfSongs.setText(songs);
        } else {
            textArtistName.setText(songs);
        }

        // setup menu button
        ImageView extraBtn = (ImageView)view.findViewById(R.id.extra_btn);
        // The album id and cursor position are captured at bind time, so the listener keeps them
        // after the cursor moves on.
        final int position = cursor.getPosition();
        ViewUtils.setClickListener(extraBtn, new AlbumMenuClickListener(this, albumId, position));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // gridLayout takes precedence over mode; otherwise a positive mode uses list item 2 and
        // any other mode uses list item 3.
        int layout = gridLayout ? R.layout.my_music_grid_item_2 : (mode > 0 ? R.layout.my_music_list_item_2 : R.layout.my_music_list_item_3);
        View view = this.inflater.inflate(layout, parent, false);
        AlbumArtView iconview = (AlbumArtView) view.findViewById(R.id.albumcover);
        iconview.setVisibility(View.VISIBLE);
        iconview.setRequestLayoutOnUpdate(false);
        return view;
    }

    @Override
    protected String getFastScrollPrefixes() {
        return getContext().getString(R.string.fastscroll_stop_prefixes);
    }

    public void setArtHidden(boolean artHidden) {
        this.artHidden = artHidden;
    }
}
