package com.pelvazo.common.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Loads a query on one table of a SQLiteOpenHelper's database in the background, the way
 * CursorLoader does for a content URI: the cursor is kept, handed on again when loading restarts,
 * and closed when it is replaced or the loader is reset.
 */
public class SQLiteCursorLoader extends AsyncTaskLoader<Cursor> {

    private final SQLiteOpenHelper mDbHelper;
    private final String mTable;
    private final String[] mColumns;
    private final String mSelection;
    private final String[] mSelectionArgs;
    private final String mSortOrder;
    private final String mLimit;
    private Cursor mCursor;

    public SQLiteCursorLoader(Context context, SQLiteOpenHelper dbHelper, String table,
            String[] columns, String selection, String[] selectionArgs, String sortOrder, String limit) {
        super(context);
        mDbHelper = dbHelper;
        mTable = table;
        mColumns = columns;
        mSelection = selection;
        mSelectionArgs = selectionArgs;
        mSortOrder = sortOrder;
        mLimit = limit;
    }

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = mDbHelper.getReadableDatabase().query(mTable, mColumns, mSelection,
                mSelectionArgs, null, null, mSortOrder, mLimit);
        // Fills the cursor window here, off the main thread.
        cursor.getCount();
        return cursor;
    }

    @Override
    public void deliverResult(Cursor cursor) {
        if (isReset()) {
            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        Cursor old = mCursor;
        mCursor = cursor;
        if (isStarted()) {
            super.deliverResult(cursor);
        }
        if (old != null && old != cursor && !old.isClosed()) {
            old.close();
        }
    }

    @Override
    protected void onStartLoading() {
        if (mCursor != null) {
            deliverResult(mCursor);
        }
        if (takeContentChanged() || mCursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
        mCursor = null;
    }
}
