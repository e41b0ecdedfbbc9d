/*
 * Keeps the loader from handing out a cursor that has already been closed. Before each start it
 * drops such a cached cursor and detaches its content observer, then lets CursorLoader's normal
 * start logic run.
 */
package android.support.v4.content;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pelvazo.common.Log;

/**
 * A basic extension of CursorLoader which prevents the use of closed cursors. 
 * @see CursorLoader 
 */
public class CursorLoaderEx extends CursorLoader {

    public CursorLoaderEx(Context context) {
        super(context);
    }
    
    public CursorLoaderEx(Context context, Uri uri, String[] projection, String selection,
            String[]selectionArgs, String sortOrder ) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    protected void onStartLoading() {
        // With mCursor null, the base start has no stale cursor to deliver and runs a new load
        // instead.
        if (mCursor != null && mCursor.isClosed()) {
            Log.d("CursorLoaderEx::[" + this.getClass().getName() + "]::onStartLoading: forget closed cursor");
            Cursor oldCursor = mCursor;
            mCursor = null;
            if (mObserver != null) {
                oldCursor.unregisterContentObserver(mObserver);
            }
        }
        super.onStartLoading();
    }

}
