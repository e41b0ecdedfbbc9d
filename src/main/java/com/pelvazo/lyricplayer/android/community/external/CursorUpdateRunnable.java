/*
 * Runnable that passes a cursor to the fragment's songAdapter through b, skipping a null cursor or
 * one already closed by the time it runs.
 */
package com.pelvazo.lyricplayer.android.community.external;

import android.database.Cursor;

final class CursorUpdateRunnable implements Runnable {
    private final Cursor cursor;
    final PostFragment fragment;

    CursorUpdateRunnable(PostFragment outerInst, Cursor cursor) {
        this.fragment = outerInst;
        this.cursor = cursor;
    }

    @Override
    public final void run() {
        // Only hand over a cursor that is still open
        if (cursor != null && !cursor.isClosed()) {
            fragment.songAdapter.b(cursor);
        }
    }							
}
