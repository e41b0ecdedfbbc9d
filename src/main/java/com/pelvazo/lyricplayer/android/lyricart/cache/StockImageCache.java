/*
 * Caches the list of stock lyric-art images in a local SQLite table and refreshes it from the
 * network through the base cache class. Callers use fetch, which wraps the listener in a
 * cancellable handler and passes it to the base request path. The base class then calls
 * loadFromStorage, fetchFromNetwork, mergeData, cloneData and saveData as it needs them, and
 * treats stored data as stale after getMaxAge. All database access goes through getDb, which
 * builds one shared helper on first use and opens a database on every call; each caller closes
 * what it opened.
 */
package com.pelvazo.lyricplayer.android.lyricart.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.cache.BaseCacheItem;
import com.pelvazo.lyricplayer.android.cache.BaseCacheItem.DataOrigin;
import com.pelvazo.lyricplayer.android.cache.CacheComponents;
import com.pelvazo.lyricplayer.android.cache.CacheListener;
import com.pelvazo.lyricplayer.android.cache.Cancellable;
import com.pelvazo.lyricplayer.android.cache.CancellableHandler;
import com.pelvazo.lyricplayer.android.cache.RequestKey;
import com.pelvazo.lyricplayer.android.lyricart.ImageDesc;
import com.pelvazo.lyricplayer.android.lyricart.twapi.GetStockImagesTask;
import com.pelvazo.lyricplayer.android.lyricart.twapi.StockImageDesc;

import java.util.ArrayList;
import java.util.LinkedList;

public final class StockImageCache extends BaseCacheItem
{
  private StockImageDbHelper dbHelper;
  /**
   * Ten minutes in milliseconds (600000 / 60000 = 10), returned by getMaxAge.
   */
  private final int maxAgeMillis = 600000;
  
  @Override
  protected final void saveData(Object data, LinkedList requestKeys)
  {
    ArrayList<StockImageDesc> images;
    SQLiteDatabase db;

    images = (ArrayList<StockImageDesc>) data;
    db = null;
    
    try
    {
      db = getDb();
      if (db == null)
      {
        Log.d("CacheLyricArtStockImages::saveToStorageAsync: getDb failed");
        return;
      }
      
      // The whole table is cleared before inserting, so the stored rows always mirror the latest
      // list; a null or empty list leaves the table empty.
      db.delete(StockImageDbHelper.TABLE_CACHE_LYRIC_ART_STOCKIMAGES, null, null);
      
      if (images != null && !images.isEmpty())
      {
        int currOrder = 0;
        for (StockImageDesc image : images)
        {
          // Invalid entries are skipped without taking an order number, so orders stay contiguous:
          // valid, invalid, valid is stored as orders 0 and 1.
          if (!image.isValid())
            continue;
          
          ContentValues values = new ContentValues();

          ImageDesc original = image.getOriginal();
          values.put(StockImageDbHelper.COLUMN_ORIGINAL_URI, original.getUri());
          values.put(StockImageDbHelper.COLUMN_ORIGINAL_WIDTH, original.getSize().x);
          values.put(StockImageDbHelper.COLUMN_ORIGINAL_HEIGHT, original.getSize().y);

          ImageDesc thumbnail = image.getThumbnail();
          values.put(StockImageDbHelper.COLUMN_THUMBNAIL_URI, thumbnail.getUri());
          values.put(StockImageDbHelper.COLUMN_THUMBNAIL_WIDTH, thumbnail.getSize().x);
          values.put(StockImageDbHelper.COLUMN_THUMBNAIL_HEIGHT, thumbnail.getSize().y);

          // loadFromDb sorts on this column, so images come back in the sequence they were saved
          // in.
          values.put(StockImageDbHelper.COLUMN_ORDER, currOrder++);

          db.insert(StockImageDbHelper.TABLE_CACHE_LYRIC_ART_STOCKIMAGES, null, values);
        }
      }
    }
    finally
    {
      if (db != null)
        db.close();
    }
    
    return;
  }

  @Override
  protected final Object mergeData(Object oldData, Object newData, DataOrigin dataOrigin, RequestKey requestKey)
  {
    ArrayList<StockImageDesc> oldImages, newImages;

    // When the lists are equal the old instance is kept, so an unchanged refresh hands back the
    // same object; a null old list always takes the new one.
    oldImages = (ArrayList<StockImageDesc>)oldData;
    newImages = (ArrayList<StockImageDesc>)newData;
    
    // no merging is done; the lists are just compared for any difference
    if (oldImages == null || !oldImages.equals(newImages))
      return newImages;
    else
      return oldImages;
  }

  @Override
  protected final Object cloneData(Object data, LinkedList requestKeys)
  {
    ArrayList<StockImageDesc> images;
    
    images = (ArrayList<StockImageDesc>)data;
    // ArrayList.clone is shallow: the new list holds the same StockImageDesc objects, so callers
    // can change the list without touching the cached one, but not the elements.
    images = (ArrayList<StockImageDesc>)images.clone();
    return images;
  }

  @Override
  protected final Object loadFromStorage(LinkedList data)
  {
    return loadFromDb();
  }
  
  public StockImageCache(CacheComponents comps)
  {    
    super(comps);
  }
  
  /**
   * The returned handler lets the caller cancel; results arrive through the listener.
   */
  public final Cancellable fetch(CacheListener<ArrayList<StockImageDesc>> listener)
  {    
    CancellableHandler<ArrayList<StockImageDesc>> handler;

    handler = new CancellableHandler<ArrayList<StockImageDesc>>(listener);
    super.request(handler);
    
    return handler;
  }
  
  @Override
  protected final long getMaxAge()
  {
    return maxAgeMillis;
  }
  
  private ArrayList<StockImageDesc> loadFromDb()
  {
    SQLiteDatabase db;
    ArrayList<StockImageDesc> images;
    Cursor cursor;

    db = null;
    cursor = null;
    images = new ArrayList<StockImageDesc>();
    
    try
    {
      db = getDb();
      if (db == null)
      {
        Log.d("CacheLyricArtStockImages::loadFromStorageAsync: getDb failed");
        // An empty list, not null, is returned when the database can't be opened, so the storage
        // path always yields a list.
        return images;
      }

      // The order of these columns fixes the cursor indices read below: 0 to 2 are the original, 3
      // to 5 the thumbnail.
      final String[] columns = new String[]
          {
        StockImageDbHelper.COLUMN_ORIGINAL_URI,
        StockImageDbHelper.COLUMN_ORIGINAL_WIDTH,
        StockImageDbHelper.COLUMN_ORIGINAL_HEIGHT,
        
        StockImageDbHelper.COLUMN_THUMBNAIL_URI,
        StockImageDbHelper.COLUMN_THUMBNAIL_WIDTH,
        StockImageDbHelper.COLUMN_THUMBNAIL_HEIGHT
          };

      cursor = db.query(StockImageDbHelper.TABLE_CACHE_LYRIC_ART_STOCKIMAGES, columns, null, null, null, null, 
          StockImageDbHelper.COLUMN_ORDER);
      
      if (cursor.moveToFirst() == true)
      {
        do
        {
          StockImageDesc desc = new StockImageDesc();

          ImageDesc image = desc.getOriginal();
          image.setUri(cursor.getString(0));
          image.getSize().set(cursor.getInt(1), cursor.getInt(2));
          
          ImageDesc thumbnail = desc.getThumbnail();
          thumbnail.setUri(cursor.getString(3));
          thumbnail.getSize().set(cursor.getInt(4), cursor.getInt(5));
          
          // Rows that don't form a valid description are dropped on load as well, matching the
          // filter in saveData.
          if (desc.isValid())
            images.add(desc);
        }
        while (cursor.moveToNext() == true);
      }
    }
    finally
    {
      if (cursor != null)
        cursor.close();
      
      if (db != null)
        db.close();
    }

    return images;
  }

  @Override
  protected final void fetchFromNetwork(LinkedList data)
  {
    // The task reports back through the base class's network callback; this method returns at once
    // without waiting for it.
    final GetStockImagesTask fetchTask = new GetStockImagesTask(getNetworkCallback(), service.getSongboxApi()); 
    fetchTask.start();
    return;
  }
  
  /**
   * Synchronized so that concurrent loads and saves create only one helper; each call still opens
   * a database handle that its caller must close.
   */
  private synchronized SQLiteDatabase getDb()
  {
    if (dbHelper == null)
    {
      dbHelper = new StockImageDbHelper(this, service.getContext());
    }

    return dbHelper.openDatabase();
  }
}
