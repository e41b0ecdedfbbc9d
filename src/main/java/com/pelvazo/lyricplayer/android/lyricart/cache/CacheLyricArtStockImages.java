/*
 * Caches the stock image list for lyric art in a local SQLite table and refreshes it from the
 * network through the BaseCacheItem hooks overridden here. loadFromStorageAsync rebuilds the list
 * from rows sorted by COL_ORDER, and saveToStorageAsync replaces the whole table with the current
 * list. doLoadFromNetwork starts a TaskGetStockImages with the handler from makeNetworkHandler.
 * mergeData and getResultData decide what callers receive. The Db helper is created lazily by
 * getDb and shared by the load and save paths.
 */
package com.pelvazo.lyricplayer.android.lyricart.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.cache.BaseCacheItem;
import com.pelvazo.lyricplayer.android.cache.CacheDataHandler;
import com.pelvazo.lyricplayer.android.cache.Cancellable;
import com.pelvazo.lyricplayer.android.cache.CancellableHandler;
import com.pelvazo.lyricplayer.android.cache.DataCache;
import com.pelvazo.lyricplayer.android.cache.db.BaseDB;
import com.pelvazo.lyricplayer.android.lyricart.ImageDesc;
import com.pelvazo.lyricplayer.android.lyricart.twapi.StockImageDesc;
import com.pelvazo.lyricplayer.android.lyricart.twapi.TaskGetStockImages;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * LyricArt stock images cache
 */
public class CacheLyricArtStockImages extends BaseCacheItem<ArrayList<StockImageDesc>, CancellableHandler<ArrayList<StockImageDesc>>> {
	// public interface members
	
	public CacheLyricArtStockImages(DataCache dataCache) {
		super(dataCache);
	}

	/**
	 * The same CancellableHandler is registered with the base class and returned, giving the
	 * caller a handle on this particular request.
	 */
	public Cancellable getData(CacheDataHandler<ArrayList<StockImageDesc>> dataHandler)	{
		CancellableHandler<ArrayList<StockImageDesc>> handler = new CancellableHandler<ArrayList<StockImageDesc>>(dataHandler);
		super.getData(handler);
		
		return handler;
	}
	
	// BaseCacheItem overrides
	
	@Override
	protected long getValidTime() {
		return DATA_VALID_TIME;
	}

	@Override
	protected ArrayList<StockImageDesc> loadFromStorageAsync(LinkedList<CancellableHandler<ArrayList<StockImageDesc>>> handlers) {
		// An empty list, not null, is returned when the database cannot be opened or no stored row
		// is valid.
		ArrayList<StockImageDesc> data = new ArrayList<StockImageDesc>();
		
		SQLiteDatabase db = null;
		try {
			db = getDb();
			if (db==null) {
				Log.d("CacheLyricArtStockImages::loadFromStorageAsync: getDb failed");
				return data;
			}
		
			Cursor c = null;
			try {
				// This column order fixes the cursor indexes read below: 0–2 are original uri,
				// width and height, and 3–5 are the thumbnail's.
				String cols[] = new String[] {
					Db.COL_ORIGINAL_URI,
					Db.COL_ORIGINAL_WIDTH,
					Db.COL_ORIGINAL_HEIGHT,
					Db.COL_THUMBNAIL_URI,
					Db.COL_THUMBNAIL_WIDTH,
					Db.COL_THUMBNAIL_HEIGHT,
				};
				
			    c = db.query(
			    	Db.TABLE_NAME,  // table
			    	cols,  // columns
			    	null,  // selection
			    	null,  // selectionArgs
			    	null,  // groupBy
			    	null,  // having
			    	Db.COL_ORDER  // orderBy
			    );
		
			    // Rows come back sorted by COL_ORDER, restoring the order saveToStorageAsync
			    // wrote, and rows failing isValid are skipped.
			    for (boolean run = c.moveToFirst(); run; run = c.moveToNext()) {
			    	StockImageDesc cur = new StockImageDesc();
			    	
			    	ImageDesc curOriginal = cur.getOriginal();
			    	curOriginal.setUri(c.getString(0));
			    	curOriginal.getSize().set(c.getInt(1), c.getInt(2));
			    	
			    	ImageDesc curThumbnail = cur.getThumbnail();
			    	curThumbnail.setUri(c.getString(3));
			    	curThumbnail.getSize().set(c.getInt(4), c.getInt(5));

			    	if (cur.isValid())
			    		data.add(cur);
			    }
			} finally {
				if (c!=null)
					c.close();
			}
		} finally {
			if (db!=null)
				db.close();
		}
		
		return data;
	}
	
	@Override
	protected void saveToStorageAsync(ArrayList<StockImageDesc> data, LinkedList<CancellableHandler<ArrayList<StockImageDesc>>> handlers) {
		SQLiteDatabase db = null;
		try {
			db = getDb();
			if (db==null) {
				Log.d("CacheLyricArtStockImages::saveToStorageAsync: getDb failed");
				return;
			}
			
			// clear everything
			db.delete(Db.TABLE_NAME, null, null);

			// The table was already emptied above, so saving null or an empty list leaves the
			// cache table empty.
			if ((data==null) || (data.isEmpty()))
				return;
			
			// order counts only inserted items, so stored positions have no gaps; e.g. data
			// [valid, invalid, valid] stores orders 0 and 1.
			int order = 0;
			for (StockImageDesc curStockImage : data) {
				if (!curStockImage.isValid())
	    			continue;

				ContentValues values = new ContentValues();
				ImageDesc curOriginal = curStockImage.getOriginal();
		    	values.put(Db.COL_ORIGINAL_URI, curOriginal.getUri());
		    	values.put(Db.COL_ORIGINAL_WIDTH, Integer.valueOf(curOriginal.getSize().x));
		    	values.put(Db.COL_ORIGINAL_HEIGHT, Integer.valueOf(curOriginal.getSize().y));
		    	
		    	ImageDesc curThumbnail = curStockImage.getThumbnail();
		    	values.put(Db.COL_THUMBNAIL_URI, curThumbnail.getUri());
		    	values.put(Db.COL_THUMBNAIL_WIDTH, Integer.valueOf(curThumbnail.getSize().x));
		    	values.put(Db.COL_THUMBNAIL_HEIGHT, Integer.valueOf(curThumbnail.getSize().y));
		    	
		    	values.put(Db.COL_ORDER, Integer.valueOf(order));
		    	db.insert(Db.TABLE_NAME, null, values);
		    	
		    	++order;
			}
		} finally {
			if (db!=null)
				db.close();
		}
	}

	@Override
	protected void doLoadFromNetwork(LinkedList<CancellableHandler<ArrayList<StockImageDesc>>> handlers) {
		final TaskGetStockImages task = new TaskGetStockImages(makeNetworkHandler(), mDataCache.getProtocol());
		task.execute();
	}

	@Override
	protected ArrayList<StockImageDesc> mergeData(ArrayList<StockImageDesc> curData, ArrayList<StockImageDesc> newData, 
			DataOrigin newDataOrigin, DataDescriptor newDataDesc) {
		// A null current list or a list that differs by ArrayList.equals (element-wise
		// StockImageDesc.equals) is replaced by newData; an equal list keeps the existing
		// instance.
		if ((curData==null) || (!curData.equals(newData)))
			return newData;
		return curData;
	}

	@Override
	protected ArrayList<StockImageDesc> getResultData(ArrayList<StockImageDesc> data, LinkedList<CancellableHandler<ArrayList<StockImageDesc>>> handlers) {
		// Each caller gets a shallow clone, so changing the returned list does not change the
		// cached list, though the StockImageDesc elements are shared.
		return (ArrayList<StockImageDesc>)data.clone();
	}
	
	// private members
	
	private static final int DATA_VALID_TIME = 10 * 60 * 1000;
	
	/**
	 * Names the database, its schema version and the table and column names used by both the load
	 * and save queries.
	 */
	private class Db extends BaseDB {
		private static final int DATABASE_VERSION = 2;
		private static final String DATABASE_NAME = "cache_lyricart_stockimages";
		public static final String TABLE_NAME = "cache_lyricart_stockimages";
		public static final String COL_ORIGINAL_URI = "col_original_uri";
		public static final String COL_ORIGINAL_WIDTH = "col_original_width";
		public static final String COL_ORIGINAL_HEIGHT = "col_original_height";
		public static final String COL_THUMBNAIL_URI = "col_thumbnail_uri";
		public static final String COL_THUMBNAIL_WIDTH = "col_thumbnail_width";
		public static final String COL_THUMBNAIL_HEIGHT = "col_thumbnail_height";
		public static final String COL_ORDER = "col_order";

		public Db(Context appContext) {
			super(appContext, DATABASE_NAME, DATABASE_VERSION);
		}
	}
	
	private Db mDb;
	
	/**
	 * synchronized so concurrent load and save calls create only one Db; each call still gets a
	 * writable database that the caller closes in its finally block.
	 */
	private synchronized SQLiteDatabase getDb() {
		if (mDb==null) {
			mDb = new Db(mDataCache.getAppContext());
		}
		return mDb.getWriteDB();
	}
}
