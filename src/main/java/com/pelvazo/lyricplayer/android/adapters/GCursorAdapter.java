package com.pelvazo.lyricplayer.android.adapters;

import android.content.Context;
import android.database.Cursor;
import android.widget.CursorAdapter;

/**
 * The cursor adapter base of CustomCursorAdapter: the platform's, requerying its cursor when the
 * data changes.
 */
public abstract class GCursorAdapter extends CursorAdapter {

    public GCursorAdapter(Context context, Cursor c) {
        super(context, c);
    }
}
