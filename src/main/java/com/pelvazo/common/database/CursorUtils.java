/*
 * Copies the first column of every cursor row into an int array. A null or empty cursor gives
 * null. The cursor is left past its last row and is not closed.
 */
package com.pelvazo.common.database;

import android.database.Cursor;

public final class CursorUtils {
    public static int[] toIntArray(Cursor cursor) {
        int[] result = null;
        if (cursor != null && cursor.getCount() > 0) {
            if(cursor.moveToFirst()) {
                result = new int[cursor.getCount()];
                int cnt = 0;
                do {
                    result[cnt++] = cursor.getInt(0);
                } while (cursor.moveToNext());
            }
        }
        return result;
    }
}
