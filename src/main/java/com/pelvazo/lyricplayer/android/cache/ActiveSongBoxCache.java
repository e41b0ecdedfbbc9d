/*
 * Caches the active song box list, which is fetched from the network in pages and persisted
 * through the song box database. All pending handlers are combined into one page request. The
 * page's index and size travel back with the response in a descriptor, so mergeData can tell a
 * first page, which replaces the cached list, from a later page, whose new items are appended
 * after the existing ones. Stored rows are read back in the order they were written, and at most
 * 50 items are written to storage.
 */
package com.pelvazo.lyricplayer.android.cache;

import android.text.TextUtils;

import com.pelvazo.common.Log;
import com.pelvazo.common.network.NetworkDataError;
import com.pelvazo.common.network.NetworkDataHandler;
import com.pelvazo.common.twapi.ActiveSongboxXMLTask;
import com.pelvazo.common.twapi.model.SongboxApiResponse;
import com.pelvazo.common.twapi.model.SongboxListItemInfo;
import com.pelvazo.lyricplayer.android.cache.db.BaseDB;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

public class ActiveSongBoxCache extends BaseFeedCacheArrayItem<SongboxListItemInfo>
{
    /**
     * Table holding one row per item, returned by getStorageTableName.
     */
    static final String TABLE_NAME = "active_song_box";
        
    ActiveSongBoxCache(DataCache dataCache) 
    {
        super(dataCache);
    }
    
    /**
     * Cap on rows written by saveToStorageAsync; later items stay only in memory.
     */
    private final static int MAX_STORED_VALUES = 50;
    
    @Override
    protected String getStorageTableName() 
    {
        return ActiveSongBoxCache.TABLE_NAME;
    }
    
    @Override
    protected int getMaxSavedValues() 
    {
        return MAX_STORED_VALUES;
    }

    @Override
    protected BaseDB getDataBase() {
        return mDataCache.getSongBoxDB();
    }

    /**
     * UNSORTED makes the base class load rows by their saved position instead of by key.
     */
    @Override
    protected Order getItemsOrder() {
        return Order.UNSORTED;
    }
    
    @Override
    protected int valuesCompare(SongboxListItemInfo lhs,
            SongboxListItemInfo rhs) {
        String lKey = lhs.getItemId();
        
        String rKey = rhs.getItemId();
        
        return lKey.compareTo(rKey) * getItemsOrder().getValue();
    }

    /**
     * Rows are stored and updated under the history id, while mergeData below detects duplicates
     * by item id.
     */
    @Override
    protected String getKey(SongboxListItemInfo value) {
        return value.getHistoryId();
    }

    /**
     * Items that differ only in their timestamp count as equal.
     */
    @Override
    protected boolean valuesEqual(SongboxListItemInfo value1, SongboxListItemInfo value2) {
        return value1.equalsIgnoringTimestamp(value2);
    }

    @Override
    protected void doLoadFromNetwork(LinkedList<CancellableArrayHandler<SongboxListItemInfo>> handlers) 
    {
        // The handler list must be non-empty; the first handler seeds the range that the loop then
        // widens.
        CancellableArrayHandler<SongboxListItemInfo> firstHandler = handlers.get(0);
        
        int minIdx = firstHandler.getStartIndex();
        int maxIdx = firstHandler.getEndIndex();
        
        // request one page covering the ranges of all pending handlers
        for (CancellableArrayHandler<SongboxListItemInfo> cur : handlers)
        {
            int curMinIdx = cur.getStartIndex();
            int curMaxIdx = cur.getEndIndex();
            
            if (curMinIdx < minIdx)
            {
                minIdx = curMinIdx;
            }
            
            if (curMaxIdx > maxIdx)
            {
                maxIdx = curMaxIdx;
            }            
        }
        
        // Worked example: handlers covering 20..30 and 30..40 give minIdx 20, maxIdx 40, pageSize
        // 20, pageIdx 1. If all ranges start and end at the same index, a page size of 1 is used.
        int span = Math.max(1, maxIdx - minIdx);
        // Grow the page size until the page that contains minIdx also reaches maxIdx.
        while ((minIdx / span + 1) * span < maxIdx)
        {
            span++;
        }
        // Another trace: a combined range 15..25 starts with span 10. Page 1 of size 10 ends at
        // 20, so the span grows to 11 (page ends at 22), then 12 (ends at 24), then 13, whose page
        // 1 covers 13..26 and reaches 25.
        final int pageSize = span;
        // This is the page of pageSize that contains minIdx; the loop above ensures that page also
        // reaches maxIdx.
        final int pageIdx = minIdx / pageSize;

        
        NetworkDataHandler<SongboxApiResponse> networkHandler = new NetworkDataHandler<SongboxApiResponse>()
        {
            @Override
            public void onDataReady(SongboxApiResponse data, String etag)
            {
                // Only a positive interval from the response replaces the current one; zero or a
                // negative value leaves it unchanged.
                int interval = data.getRefreshInterval();
                
                if (interval > 0)
                {
                    setRefreshInterval(interval);
                }
                
                ArrayList<SongboxListItemInfo> res = data.getData();
                
                // The descriptor records which page this response answers, which lets mergeData
                // choose between replacing and appending.
                ActiveSongBoxCacheDataDescriptor descr = ActiveSongBoxCacheDataDescriptor.create(
                        pageIdx, pageSize);
                setDataFromNetwork(res, descr);
            }

            @Override
            public void onError(NetworkDataError error, int errorCode) {
                notifyError(error, errorCode);
            }

            // A not-modified response leaves the cached list and the handlers untouched.
            @Override
            public void onDataNotModified()
            {
                // do nothing
            }

            // Ending the load informs every pending handler and empties the pending list, so the
            // next request starts a new fetch.
            @Override
            public void onStopLoad() 
            {
                notifyStopLoad();
            }
        };


        
        // The task runs asynchronously, and its results arrive through networkHandler above.
        ActiveSongboxXMLTask dataTask = new ActiveSongboxXMLTask(networkHandler, mDataCache.getProtocol());
        dataTask.setItemsPerPage(pageSize);
        dataTask.setPage(pageIdx);
        dataTask.execute();
    }

    @Override
    protected ArrayList<SongboxListItemInfo> mergeData(
            ArrayList<SongboxListItemInfo> curData, ArrayList<SongboxListItemInfo> newData,
            DataOrigin newDataOrigin, DataDescriptor newDataDesc)
    {
        ArrayList<SongboxListItemInfo> out;
        // Data read from the database only seeds an empty cache, and rows without an item id are
        // dropped.
        if (newDataOrigin == DataOrigin.DB)
        {
            if (curData == null)
            {
                out = new ArrayList<SongboxListItemInfo>(newData.size());
                for (SongboxListItemInfo item : newData)
                {
                    if (TextUtils.isEmpty(item.getItemId()))
                    {
                        continue;
                    }
                    
                    out.add(item);
                }
                
                out.trimToSize();
                
                if (getItemsOrder() != Order.UNSORTED)
                {
                    Collections.sort(out, new Comparator<SongboxListItemInfo>() {

                        @Override
                        public int compare(SongboxListItemInfo lhs,
                                SongboxListItemInfo rhs)
                        {
                            return valuesCompare(lhs, rhs);
                        }
                        
                    });
                }                
            }
            else
            {
                // When memory already holds a list, the stored copy is ignored and curData is
                // returned as is, which setData reads as no change.
                Log.d(getClass().getSimpleName() + "::mergeData: DB tries override RAM");
                out = curData;
            }
        }
        else
        {
            if (curData == null) 
            {
                out = newData;
            }
            else
            {
                boolean toReplace = false;
                
                // Only a descriptor of this class with a page index of 0 or less replaces the
                // list. Any other descriptor, including the null passed by setDataFromUser, leads
                // to appending.
                if (newDataDesc instanceof ActiveSongBoxCacheDataDescriptor)
                {
                    toReplace = ((ActiveSongBoxCacheDataDescriptor)newDataDesc).mPageIndex <= 0;
                }

                if (toReplace)
                {
                    out = newData;
                }
                else
                {
                    // Appends only items whose item id is not yet present and keeps the existing
                    // order. Example: cached ids A, B and a page with B, C give A, B, C.
                    boolean updated = false;
                    out = new ArrayList<SongboxListItemInfo>();
                    out.addAll(curData);
                    
                    for (SongboxListItemInfo newItem : newData)
                    {
                        boolean found = false;
                        for (SongboxListItemInfo item : out)
                        {
                            if (TextUtils.equals(newItem.getItemId(), item.getItemId()))
                            {
                                found = true;
                                break;
                            }
                        }
                        
                        if (!found)
                        {
                            out.add(newItem);
                            updated = true;
                        }
                    }
                    
                    // Returning the same curData reference when nothing was added lets setData
                    // skip notifying handlers and saving.
                    if (!updated)
                    {
                        out = curData;
                    }
                }
            }
        }
        
        return out;
    }
    
    /**
     * Descriptor attached to network pages; create fills in mPageIndex and mPageSize.
     */
    static protected class ActiveSongBoxCacheDataDescriptor extends DataDescriptor
    {
        public int mPageIndex = 0;
        public int mPageSize = 0;
        
        public static ActiveSongBoxCacheDataDescriptor create(int pageIndex, int pageSize)
        {
            ActiveSongBoxCacheDataDescriptor descriptor = new ActiveSongBoxCacheDataDescriptor();
            descriptor.mPageIndex = pageIndex;
            descriptor.mPageSize = pageSize;
            return descriptor;
        }        
    }
}
