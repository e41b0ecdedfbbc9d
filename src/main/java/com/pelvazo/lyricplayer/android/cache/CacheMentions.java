package com.pelvazo.lyricplayer.android.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.pelvazo.common.Log;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Local cache for "mentions" screen 
 *
 */
public class CacheMentions extends BaseCacheItem<CacheMentions.Lru, CancellableHandler<CacheMentions.Lru>> {

	// db table
	private static final String TABLE_NAME = "tableMentions";
	// max mentions stored
	static final int ITEMS_MAX = 15;
	
	public CacheMentions(DataCache dataCache) {
		super(dataCache);
	}

	/**
	 * Get mentions data
	 * @param dataHandler data listener used to get loaded mentioned data
	 * @return non-null cancellable
	 */
	public Cancellable getData(CacheDataHandler<Lru> dataHandler) {
		// Mentions are stored only locally, so the handler is forced to LOCAL_ONLY and never goes
		// to the network.
		CancellableHandler<Lru> handler = new CancellableHandler<Lru>(dataHandler);
		handler.setDataMode(CancellableHandler.DataMode.LOCAL_ONLY);
		getData(handler);
		return handler;
	}
	
	/**
	 * Put "at" mentioned value
	 * @param value "at" mentioned entry
	 */
	public void putEntry(String value) {
        if (!TextUtils.isEmpty(value)) {
	        // add
	        Lru data = getCurrentData();
	        // With no data in memory yet, setData installs the new set; otherwise the existing set
	        // is changed in place and persisted.
	        if (data == null) {
	            data = new Lru();
	            data.put(value);
	            // async store operation
	            setData(data, DataOrigin.USER, null);
	        } else {
	            data.put(value);
	            // save in db
	            saveToStorage(data);
	        }
	    }
	}
	
	/**
	 * Clear mentioned data
	 */
	public void clearData() {
		Lru data = getCurrentData();
		if (data != null) {
			// evict all
			data.evictAll();
		} else {
			// With nothing in memory, an empty set is still saved so the stored table ends up
			// empty too.
			data = new Lru();
		}
		// store
		saveToStorage(data);
	}
	
	/**
	 * Method called to merge current data with newly loaded data
	 * @param curData cur data in cache
	 * @param newData data loaded (storage or network)
	 * @param newDataOrigin where data come from (network, storage...)
	 * @param newDataDesc where data come from
	 * @return non null result
	 */
	@Override
	protected Lru mergeData(Lru curData, Lru newData, DataOrigin newDataOrigin,
			DataDescriptor newDataDesc) {
		// Loaded data is the base, and current entries are added over it so recent in-memory
		// mentions count as most recently used; the result is saved back only when something was
		// merged.
		Lru out = newData;
		// if no data in cache, return loaded data
		if ((curData != null) && (curData.size() > 0)) {
			out.addAll(curData);
			// re-store
			saveToStorage(out);
		}
		return out;
	}
	
	/**
	 * Load items from storage
	 * @return data set, null if the db can't be opened
	 */
	@Override
	protected Lru loadFromStorageAsync(LinkedList<CancellableHandler<Lru>> optHandlers) {
		Lru out = null;
		// if no data, read from db
		SQLiteDatabase db = mDataCache.getSongBoxDB().getReadDB();
		// check for db status
		if (db == null) {
			Log.e("CacheMentions::loadFromStorageAsync: getReadDB failed");			
		} else {
			out = new Lru();
			Cursor cursor = null;
			boolean read = true;
			try {
				// Rows are read in descending colOrder; saving writes descending values, so the
				// most recently used entry is read last and ends up as the most recently used
				// entry again.
				cursor = db.query(TABLE_NAME, new String[] {"key"}, null, null, null, null, "colOrder DESC");
				// A null or empty cursor yields an empty, non-null set.
				if ((cursor == null) || (!cursor.moveToFirst())) {
					read = false;
				}
				while (read) {
					// use get(column) only once !
					String title = cursor.getString(0);
					if (!TextUtils.isEmpty(title)) {
						out.put(title);
					}
					// next
					read = cursor.moveToNext();
				}
			} catch (Exception e) {
				Log.e("CacheMentions::loadFromStorageAsync: failed", e);
			} finally {
				// finished
				if (cursor != null) {
					cursor.close();
				}
				// close db
				db.close();
			}
		}
		return out;
	}
	
	/**
	 * Save data to storage (not using optional handlers)
	 * @param data data to save
	 * @param optHandlers ignored
	 */
	@Override
	protected void saveToStorageAsync(Lru data, LinkedList<CancellableHandler<Lru>> optHandlers) {
		SQLiteDatabase db = mDataCache.getSongBoxDB().getWriteDB();
		// check for db status
		if (db == null) {
			Log.e("CacheMentions::saveToStorageAsync: getWriteDB failed");			
		} else {
			// reset previous table
			db.delete(TABLE_NAME, null, null);
			// store all data
			int order = 0;
			ContentValues values;
			// The snapshot runs from least to most recently used; order goes 0, -1, -2..., so the
			// most recent entry gets the lowest value.
			for (String title : data.snapshot().values()) {
				values = new ContentValues();
				values.put("key", title);
				values.put("colOrder", order);
				db.insert(TABLE_NAME, null, values); 
				order--;
			}
			db.close();
		}
	}

	@Override
	protected void doLoadFromNetwork(LinkedList<CancellableHandler<Lru>> optHandlers) {
		// nothing to do
	}

	@Override
	protected Lru getResultData(Lru data, LinkedList<CancellableHandler<Lru>> optHandlers) {
		// A copy is returned so callers cannot change the cached set.
		return new Lru(data);
	}
	
	/**
	 * Special LRU (Least Recently Used) for mentions data
	 */
	public static class Lru extends LruCache<String, String> {

		public Lru() {
			super(ITEMS_MAX);
		}

		public Lru(Lru data) {
			this();
			addAll(data);
		}

		public void put(String value) {
			// Key and value are the same string, so a repeated mention only moves to most recently
			// used and never adds a duplicate.
			super.put(value, value);
		}

		public ArrayList<String> toArrayList() {
			return new ArrayList<String>(snapshot().values());
		}

		/**
		 * Add all values, keeping same order
		 * @param other values to add
		 */
		public void addAll(Lru other) {
			// merge data
			if ((other != this) && (other != null)) {
				ArrayList<String> objItems = other.toArrayList();
				// Walks from the first entry to the last; with ITEMS_MAX = 15 and more than 15
				// entries, the earliest ones put are evicted first.
				for (int i = 0; i < objItems.size(); i++) {
					String value = objItems.get(i);
					put(value);
				}
			}
		}
		
	}
	
}
