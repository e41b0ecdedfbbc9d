/*
 * Loads one SQLite query result off the main thread through the support-library loader lifecycle
 * and keeps exactly one current cursor. The constructor opens the database and captures the query
 * arguments. loadInBackground runs the query, and deliverResult sends every result through
 * swapCursor. swapCursor stores the result, delivers it only while started, and closes the cursor
 * it replaced. onStartLoading redelivers the cached cursor and reloads when needed, while onReset
 * closes and drops the cursor so that later results are discarded.
 */
package com.pelvazo.common.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Arrays;

public final class CursorLoader extends android.support.v4.content.AsyncTaskLoader {

  private SQLiteOpenHelper dbHelper;
  private SQLiteDatabase database;
  private String table;
  private String[] columns;
  private String where;
  private String[] whereArgs;
  private String orderBy;
  private String limit;

  /**
   * Owned by the loader: swapCursor closes it when a different cursor replaces it, and onReset
   * closes it and sets it to null.
   */
  private Cursor cursor;

  @Override
  public final void onCanceled(Object cursor) {
    Cursor c = (Cursor) cursor;
    if (c != null && !c.isClosed()) {
      c.close();
    }
  }

  @Override
  public final Object loadInBackground() {
    Cursor cursor = database
        .query(table, columns, where, whereArgs, null, null, orderBy, limit);

    // Calling getCount makes the query run on the background thread instead of on the caller's
    // first access.
    if (cursor != null) {
      // Ensure the cursor window is filled
      cursor.getCount();
    }
    return cursor;
  }

  @Override
  public final void deliverResult(Object cursor) {
    swapCursor((Cursor) cursor);
  }

  public CursorLoader(Context context, SQLiteOpenHelper dbHelper, String table, String[] columns,
      String whereClause, String[] selectionArgs, String sortOrder, String limit) {
    super(context);
    this.dbHelper = dbHelper;
    // The database is opened once, on the constructing thread, and every later background load
    // reuses it.
    this.database = this.dbHelper.getWritableDatabase();
    this.table = table;
    this.columns = columns;
    this.where = whereClause;
    this.whereArgs = selectionArgs;
    this.orderBy = sortOrder;
    this.limit = limit;
  }

  private void swapCursor(Cursor newCursor) {
    if (isReset()) {
      // An async query came in while the loader is stopped
      if (newCursor != null) {
        newCursor.close();
      }
      return;
    }
    Cursor oldCursor = this.cursor;
    this.cursor = newCursor;

    if (isStarted()) {
      super.deliverResult(newCursor);
    }

    // The identity check matters because onStartLoading swaps the cached cursor with itself, and
    // closing it would close the cursor that was just delivered.
    if (oldCursor != null && oldCursor != newCursor && !oldCursor.isClosed()) {
      oldCursor.close();
    }
  }

  @Override
  protected final void onStartLoading() {
    if (cursor != null) {
      swapCursor(cursor);
    }
    // On the first start the cursor is null, so a load is forced. On a later start with cached
    // data and no content change, the cached cursor is only redelivered.
    if (takeContentChanged() || cursor == null) {
      forceLoad();
    }
  }

  @Override
  protected final void onStopLoading() {
    // Attempt to cancel the current load task if possible.
    cancelLoad();
  }

  @Override
  protected final void onReset() {
    super.onReset();

    // Ensure the loader is stopped
    onStopLoading();

    if (cursor != null && !cursor.isClosed()) {
      cursor.close();
    }

    this.cursor = null;
  }

  @Override
  public final void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
    super.dump(prefix, fd, writer, args);
    writer.print(prefix);
    writer.print("mTable=");
    writer.println(table);
    writer.print(prefix);
    writer.print("mColumns=");
    writer.println(Arrays.toString(columns));
    writer.print(prefix);
    writer.print("mWhere=");
    writer.println(where);
    writer.print(prefix);
    writer.print("mWhereArgs=");
    writer.println(Arrays.toString(whereArgs));
    writer.print(prefix);
    writer.print("mOrderBy=");
    writer.println(orderBy);
    writer.print(prefix);
    writer.print("mLimit=");
    writer.println(limit);
    writer.print(prefix);
    writer.print("mCursor=");
    writer.println(cursor);
  }
}
