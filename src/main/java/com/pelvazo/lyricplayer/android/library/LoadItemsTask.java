/*
 * Background task that collects the id and file path of each song the dialog targets. A positive
 * item id queries that item's songs, and any other id queries songs by the dialog's query kind and
 * type column. a() hands the list to onTaskGetInfoResult only when c() returns false and the
 * dialog is still attached.
 */
package com.pelvazo.lyricplayer.android.library;

import android.database.Cursor;
import android.provider.MediaStore.Audio.Media;

import com.pelvazo.common.Log;
import com.pelvazo.common.TaskResult;
import com.pelvazo.common.media.MediaQueries;
import com.pelvazo.lyricplayer.android.library.DialogRemoveSongsFromStorage.Item;

import java.util.ArrayList;

final class LoadItemsTask extends DialogRemoveTask
{
    private int itemId;
    private int queryKind;
    private int typeColumn;

    @Override
    protected final void a(Object obj) {
    	TaskResult result = (TaskResult)obj;
        if (!c() && dialog!=null)
        {
            dialog.onTaskGetInfoResult((ArrayList)result.result);
        }
    }

    @Override
    protected final Object b() {
    	return loadItems();
    }

	public LoadItemsTask(DialogRemoveSongsFromStorage dialog)
    {
        super(dialog);
        // The query parameters are copied now, so the task uses the dialog's values from the
        // moment it was built.
        typeColumn = dialog.typeColumn;
        queryKind = dialog.queryKind;
        itemId = dialog.itemId;
    }

    private TaskResult<ArrayList<Item>> loadItems()
    {
        Cursor cursor = null;
        ArrayList<Item> result = new ArrayList<Item>();
        try
        {
            // For example, an itemId of 0 skips the item query and uses queryKind and typeColumn
            // instead.
            if(itemId > 0)
            {
                cursor = MediaQueries.queryItemSongs(context, itemId);
            } else
            {
                cursor = MediaQueries.querySongs(context, queryKind, typeColumn, 0, null);
            }
            // A null cursor gives an empty list rather than an error.
            if(cursor != null)
            {
                result.ensureCapacity(cursor.getCount());
                int idColumn = cursor.getColumnIndex(Media._ID);
                // A missing ID or DATA column is only logged and falls through to the final
                // return, so the caller gets an empty list.
                if(idColumn < 0)
                {
                    Log.debug("DialogRemoveSongsFromStorage::TaskGetInfo::doInBackground: no ID column");
                } else
                {
                    int dataColumn = cursor.getColumnIndex(Media.DATA);
                    if(dataColumn < 0)
                    {
                        Log.debug("DialogRemoveSongsFromStorage::TaskGetInfo::doInBackground: no DATA column");
                    } else
                    {
                        // Each row becomes an Item in cursor order, and a cursor with no rows
                        // returns an empty list.
                        for(boolean hasRow = cursor.moveToFirst(); hasRow; hasRow = cursor.moveToNext())
                        {
                            Item item = new Item();
                            item.id = cursor.getInt(idColumn);
                            item.path = cursor.getString(dataColumn);
                            result.add(item);
                        }
                        TaskResult<ArrayList<Item>> loadedResult = new TaskResult<ArrayList<Item>>(result);
                        return loadedResult;
                    }
                }
            } else
            {
                TaskResult<ArrayList<Item>> emptyResult = new TaskResult<ArrayList<Item>>(result);
                return emptyResult;
            }
        }
        catch(Exception throwable)
        {
        	 // A failed query or read returns an error result in place of the list.
        	 Log.verboseWithThrowable("DialogRemoveSongsFromStorage::TaskGetInfo::doInBackground: failed", throwable);
             TaskResult<ArrayList<Item>> errorResult = new TaskResult<ArrayList<Item>>(throwable);
             return errorResult;
        }
        finally {
        	// The cursor is closed on every path, including the returns inside the try block.
        	if (cursor != null)
        		cursor.close();
        }
        return new TaskResult<ArrayList<Item>>(result);
    }
}
