/*
 * Binds rows of a preview-history cursor to list items that show album art, artist, song and the
 * time since the entry was made. A menu area reports clicks to a ListItemExtraSelectedListener.
 * CursorAdapter calls newView to inflate a row and bindView to fill it from the cursor's current
 * row. getPreviewInfo turns the row at a position into a PreviewHistoryDb.PreviewInfo.
 */
package com.pelvazo.lyricplayer.android.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvazo.common.media.album.RemoteImageLoader;
import com.pelvazo.common.view.BitmapCache;
import com.pelvazo.common.view.ViewUtil;
import com.pelvazo.lyricplayer.android.common.TwUtils;
import com.pelvazo.lyricplayer.android.common.db.PreviewHistoryDb;
import com.pelvazo.lyricplayer.android.library.ListItemExtraSelectedListener;
import com.pelvazo.lyricplayer.android.views.RemoteImageView2;
import com.pelvazo.lyricplayer.library.R;

public class PreviewsHistoryListAdapter extends CursorAdapter {

    private RemoteImageLoader mImageLoader;
    private final LayoutInflater mInflator;
    private final ListItemExtraSelectedListener mExtraListener;

    public PreviewsHistoryListAdapter(Context context,
            RemoteImageLoader imageLoader, Cursor cursor,
            ListItemExtraSelectedListener extraListener) {
        // false turns off automatic requery, so the data changes only when the caller changes or
        // swaps the cursor.
        super(context, cursor, false);
        mImageLoader = imageLoader;
        mInflator = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mExtraListener = extraListener;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        RemoteImageView2 imageView = (RemoteImageView2)view.findViewById(R.id.img_thumb);
        TextView tv1View = (TextView)view.findViewById(R.id.text1);
        TextView tv2View = (TextView)view.findViewById(R.id.text2);
        TextView timeView = (TextView)view.findViewById(R.id.time);
        final View menuView = view.findViewById(R.id.menu_group);
        final View menuBtn = view.findViewById(R.id.btn_item_menu);

        // getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks one of these
        // columns.
        final long id = cursor.getInt(cursor
                .getColumnIndexOrThrow("_id"));
        final String albumArtUrl = cursor.getString(cursor
                .getColumnIndexOrThrow("album_art_url"));
        String artist = cursor.getString(cursor
                .getColumnIndexOrThrow("artist"));
        String song = cursor.getString(cursor
                .getColumnIndexOrThrow("song"));
        final long timestamp = cursor.getLong(cursor
                .getColumnIndexOrThrow("timestamp"));

        // load contents
        imageView.initialize(mImageLoader, BitmapCache.BitmapType.COVER);
        imageView.setUrl(albumArtUrl);
        tv1View.setText(artist);
        tv2View.setText(song);
        // The stored timestamp is subtracted from System.currentTimeMillis, so it must be in
        // milliseconds of the same clock.
        timeView.setText(TwUtils.getCompactRelativeTimeString(context, System.currentTimeMillis() - timestamp));

        // Both values are read now because the cursor moves to other rows after binding. The id is
        // narrowed to int for the listener.
        final int listItemId = (int)id;
        final int position = cursor.getPosition();

        // use event click for context menu
        ViewUtil.setOnClickListener(menuView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mExtraListener != null) {
                    // The listener receives menuBtn as the anchor view, although the click lands
                    // on menuView.
                    mExtraListener.onExtraButtonClick(menuBtn, listItemId, position);
                }
            }
        });
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = mInflator.inflate(R.layout.listeners_preview_history_item, parent, false);
        view.setBackgroundResource(android.R.drawable.list_selector_background);
        return view;
    }
    
    public PreviewHistoryDb.PreviewInfo getPreviewInfo(int position) {
        // CursorAdapter.getItem moves the cursor to the position and returns it, or null when
        // there is no cursor.
        final Cursor cursor = (Cursor)getItem(position);
        return cursor != null ? PreviewHistoryDb.readPreviewInfo(cursor) : null;
    }
}
