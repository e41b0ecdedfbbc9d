/*
 * Stores a list-valued cache entry as one database row per element, holding the element's key, its
 * bytes serialized by Freezer and its position. Reads from storage come back ordered by key or by
 * position, depending on getItemsOrder. Network and user lists are merged into the in-memory list
 * by key, replacing changed elements and adding new ones. Handlers ask for a page and receive a
 * prefix of the list that ends at their end index. Subclasses provide the key, table, database,
 * size limit, equality test and order.
 */
package com.pelvazo.lyricplayer.android.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelvazo.common.Freezer;
import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.cache.db.BaseDB;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.TreeSet;

abstract public class BaseCacheArrayItem<V extends Serializable>
    extends BaseCacheItem<ArrayList<V>, CancellableArrayHandler<V>>
{
    public BaseCacheArrayItem(DataCache dataCache)
    {
        super(dataCache);
    }

    /**
     * Wraps the caller's handler together with its page and page size; the returned handler lets
     * the caller cancel delivery.
     */
    @SuppressWarnings("unchecked")
    public Cancellable getData(CacheDataHandler<ArrayList<V>> returnHandler, int page, int pageSize)
    {
        CancellableArrayHandler<V> handler = new CancellableArrayHandler<V>(returnHandler, page, pageSize);

        getData(handler);
        return handler;
    }
    
    /**
     * A count of zero makes clearDataAsync empty the whole table.
     */
    public void clearData()
    {
        deleteLastRows(0);
    }
    
    /**
     * The in-memory list is dropped at once, so the next getData reads storage again, while the
     * row deletion is queued on the database thread.
     */
    public void deleteLastRows(final int count)
    {
        clearCurrentData();
        
        mDataCache.runDBOperation(new Runnable(){
            public void run()
            {
                clearDataAsync(count);
            }
        });
    }
    
    /**
     * Replaces the first in-memory element with a matching key, keeping its position, then
     * rewrites that element's stored bytes. Nothing happens when memory holds no list or no key
     * matches. The list is changed in place, so no handler is notified.
     */
    public void updateItem(final V newValue)
    {
        final String key = getKey(newValue);
        ArrayList<V> fullData = getCurrentData();
        if (fullData == null)
        {
            return;
        }
        
        for (int i = 0; i < fullData.size(); i++)
        {
            V value = fullData.get(i);
            String curKey = getKey(value);
            
            if (curKey.equals(key))
            {
                fullData.remove(i);
                fullData.add(i, newValue);
                
                mDataCache.runDBOperation(new Runnable() 
                {
                    @Override
                    public void run()
                    {
                        // Runs on the database thread; every path after this check closes the
                        // database.
                        SQLiteDatabase db = getDataBase().getWriteDB();
                        if (db == null)
                        {
                            Log.e("BaseArrayCacheItem.updateItem no write db");
                        
                            return;
                        }
            
                        String tableName = getStorageTableName();
                        
                        ContentValues values = new ContentValues();
                        
                        Freezer<V> freezer = new Freezer<V>();
                        try
                        {
                            // If freezing fails, the update is skipped.
                            byte[] saveBytes = freezer.freeze(newValue);
                            values.put("value", saveBytes);
                        }
                        catch (IOException e)
                        {
                            Log.e("BaseArrayCacheItem.updateItem freeze failed");
                            db.close();
                            return;
                        }
                        // Only the value column of rows with this key is rewritten; each row's key
                        // and position stay as saved.
                        db.update(tableName, values, "key = ?", new String[] { key });
                        
                        db.close();
                    }
                });
                
                return;
            }
        }
    }
    
    protected void clearDataAsync(int rowsCount)
    {
        String tableName = getStorageTableName();

        // A positive count removes that many trailing rows through BaseDB; zero or a negative
        // count clears the table.
        if (rowsCount > 0)
        {
            getDataBase().deleteLastRows(tableName, rowsCount);
        }
        else
        {
            getDataBase().clearTable(tableName);
        }
    }
    
    /**
     * The result always starts at index 0. An end index of 0 means the whole list, and a larger
     * end index is clamped to the list size. Example: end index 30 on a 12-element list returns
     * all 12 elements, and end index 10 returns the first 10. A new list is returned, so adding or
     * removing elements in the result leaves the cached list unchanged.
     */
    @Override
    protected ArrayList<V> getResultData(ArrayList<V> fullData, LinkedList<CancellableArrayHandler<V>> handlers)
    {
        // only the first handler's range is taken into account
        CancellableArrayHandler<V> arrayHandler = handlers.get(0);

        int endIndex = arrayHandler.getEndIndex();
        int fullDataSize = fullData.size();
        if (endIndex == 0)
        {
            endIndex = fullDataSize;
        }
        else
        {
            if (fullDataSize < endIndex)
            {
                endIndex = fullDataSize;
            }
        }

        return new ArrayList<V>(fullData.subList(0, endIndex));
    }
    
    protected abstract String getKey(V value);

    protected abstract String getStorageTableName();
    
    protected abstract int getMaxSavedValues();
    
    protected abstract boolean valuesEqual(V value1, V value2);

    protected abstract BaseDB getDataBase();

    /**
     * Sign applied to key comparisons: DESCENDING reverses them, and UNSORTED makes every pair
     * compare as equal.
     */
    enum Order
    {
        DESCENDING(-1),
        UNSORTED(0),
        ASCENDING(1);
        
        private int mOrder;
        
        Order(int order)
        {
            mOrder = order;
        }
        
        public int getValue()
        {
            return mOrder;
        }
    }

    protected abstract Order getItemsOrder();

    /**
     * When this returns false, mergeData starts from an empty collection instead of from the
     * current list.
     */
    protected boolean keepPreviousData()
    {
        return true;
    }
    
    /**
     * Example: with ASCENDING, keys "a" and "b" give a negative result; with DESCENDING, the same
     * pair gives a positive one.
     */
    protected int valuesCompare(V lhs, V rhs)
    {
        String lKey = getKey(lhs);
        
        String rKey = getKey(rhs);
        
        return lKey.compareTo(rKey) * getItemsOrder().getValue();
    }
    
    @Override
    protected ArrayList<V> mergeData(ArrayList<V> curData, ArrayList<V> newData, DataOrigin newDataOrigin,
            DataDescriptor newDataDesc)
    {
        Collection<V> res;
        if (getItemsOrder() == Order.UNSORTED)
        {
            // Without a current list, or when old elements aren't kept, an unsorted cache simply
            // takes the new list.
            if (curData == null || !keepPreviousData())
            {
                return newData;
            }
            
            // A plain list keeps the existing order; new values are appended at the end.
            res = new ArrayList<V>();
        }
        else
        {
            // The set orders elements by valuesCompare and treats elements with equal keys as one,
            // so duplicates by key collapse.
            res = new TreeSet<V>(new Comparator<V>() {           
                @Override
                public int compare(V lhs, V rhs)
                {
                    return valuesCompare(lhs, rhs);
                }
            });
        }
        
        boolean updated = false;
        if (curData != null)
        {
            if (keepPreviousData())
            {
                res.addAll(curData);
            }

            // Each new element is matched to a current one by key. A changed match replaces the
            // current element, an equal match is kept, and an unmatched element is added at the
            // end or at its sorted position.
            for (V newValue : newData)
            {
                String newKey = getKey(newValue);

                boolean found = false;
                for (V curValue : curData)
                {
                    String curKey = getKey(curValue); 
                
                    if (newKey.equals(curKey))
                    {
                        found = true;
                        if (!valuesEqual(newValue, curValue))
                        {
                            // A list replaces the element at the old element's index to keep the
                            // order; a set removes it and re-adds so it lands at its sorted
                            // position.
                            if (res instanceof ArrayList)
                            {
                                ArrayList<V> resList = (ArrayList<V>) res;
                                resList.set(resList.indexOf(curValue), newValue);
                            }
                            else
                            {
                                res.remove(curValue);
                                res.add(newValue);
                            }
                            updated = true;
                        }
                        else if (!keepPreviousData())
                        {
                            // When old elements aren't carried over, an unchanged element has to
                            // be added back explicitly.
                            res.add(curValue);
                        }
                        break;
                    }
                }
                if (!found)
                {
                    res.add(newValue);
                    updated = true;
                }
            }
        }
        else
        {
            // An empty new list counts as no change.
            res.addAll(newData);
            if (newData.size() > 0)
            {
                updated = true;
            }
        }
        
        // Returning the current reference tells setData that nothing changed, so no handler is
        // notified and nothing is saved. Worked example with ASCENDING: current keys a and c plus
        // new b and a changed c give a, b, c holding the new c.
        if (!updated)
        {
            return curData;
        }
        
        // The merged collection is copied back into a list so it has the declared type and keeps
        // its order.
        ArrayList<V> resArray = new ArrayList<V>(res.size());
        resArray.addAll(res);
        return resArray;
    }
    
    @Override
    protected ArrayList<V> loadFromStorageAsync(LinkedList<CancellableArrayHandler<V>> handlers)
    {
        ArrayList<V> result = new ArrayList<V>();

        SQLiteDatabase db = getDataBase().getReadDB();

        if (db == null)
        {
            Log.e("BaseArrayCacheItem.loadFromStorageAsync no read db");
        
            return null; 
        }

        String tableName = getStorageTableName();
        
        Cursor cursor = null;
        
        try
        {
            // Sorted caches read rows by key and the others by the position saved in colOrder, so
            // an unsorted list comes back in the order it was written.
            cursor = db.query(tableName, null, null, null, null, null, getItemsOrder() != Order.UNSORTED ? "key": "colOrder");
            Freezer<V> freezer = new Freezer<V>();

            if (cursor.moveToFirst())
            {
                do
                {
                    // Column index 1 is read as the serialized value, so the table must keep that
                    // column second.
                    byte[] data = cursor.getBlob(1);
                    V value = freezer.thaw(data);
                    result.add(value);
                    
                }while(cursor.moveToNext());
            }
        } 
        catch (Exception e) 
        {
            // If a read or thaw fails, the elements read before the failure are still returned.
            Log.e("BaseArrayCacheItem.loadFromStorageAsync", e);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
            db.close();
        }
        
        // An empty table yields null, which the base class treats as no stored data.
        if (result.size() == 0)
        {
            result = null;
        }
        
        return result;
    }

    @Override
    protected void saveToStorageAsync(ArrayList<V> data, LinkedList<CancellableArrayHandler<V>> handlers)
    {
        SQLiteDatabase db = getDataBase().getWriteDB();

        if (db == null)
        {
            Log.e("BaseArrayCacheItem.saveToStorageAsync no db");
        
            return;
        }

        String tableName = getStorageTableName();
        
        // Every save rewrites the table: old rows are deleted before the list is inserted.
        db.delete(tableName, null, null);

        int curOrder = 0;
        int maxSavedValues = getMaxSavedValues();
        
        for (V value : data)
        {
            String key = getKey(value);

            ContentValues values = new ContentValues();
            values.put("key", key);
            values.put("colOrder", curOrder);
            
            Freezer<V> freezer = new Freezer<V>();
            try
            {
                byte[] saveBytes = freezer.freeze(value);
                values.put("value", saveBytes);
            }
            catch (IOException e)
            {
                // won't assign value
            }
            // If freezing failed, the row is still inserted, but without a value column.
            db.insert(tableName, null, values);
            
            curOrder++;
            
            // A limit of 0 or less saves everything; otherwise saving stops at the limit, e.g. 50
            // elements of a 70-element list.
            if (maxSavedValues > 0 && curOrder >= maxSavedValues)
            {
                break;
            }
        }
                
        db.close();
    }    
}
