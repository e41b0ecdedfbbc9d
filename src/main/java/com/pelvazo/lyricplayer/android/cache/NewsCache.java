/*
 * Caches news feed entries in the news database table, keeping at most 50 of them in descending
 * order under a fixed-width hex timestamp key. One network request covers the combined index range
 * of all queued page handlers. The result comes back through setDataFromNetwork with a descriptor
 * that says whether to replace the list or append to it. mergeData drops entries without a
 * timestamp, then either replaces the current list or adds only entries whose timestamp is new,
 * and re-sorts whenever it builds a new list.
 */
package com.pelvazo.lyricplayer.android.cache;

import com.pelvazo.common.network.NetworkDataError;
import com.pelvazo.common.network.NetworkDataHandler;
import com.pelvazo.common.twapi.model.NewsFeedResponse;
import com.pelvazo.common.twapi.model.NewsFeedResponse.Base;
import com.pelvazo.common.twapi.task.NewsTask;
import com.pelvazo.lyricplayer.android.cache.CancellableHandler.DataMode;
import com.pelvazo.lyricplayer.android.cache.db.BaseDB;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

public class NewsCache extends BaseCacheArrayItem<NewsFeedResponse.Base> {
    private static final String TABLE_NAME = "news";
    public static final int MAX_VALUES = 50;

    public NewsCache(DataCache dataCache) {
        super(dataCache);
    }

    @Override
    protected BaseDB getDataBase() {
        return mDataCache.getNewsDB();
    }

    @Override
    protected String getStorageTableName() {
        return TABLE_NAME;
    }

    @Override
    protected String getKey(NewsFeedResponse.Base value) {
        // Left-pads the hex timestamp to 16 characters so equal-width keys are produced; for
        // timestamp 255, res is "ff", temp is sixteen zeros plus "ff" (18 chars), and substring(2)
        // gives "00000000000000ff".
        String res = Long.toHexString(value.mTimestamp);
        String temp = "0000000000000000" + res;
        return temp.substring(res.length());
    }

    @Override
    protected int getMaxSavedValues() {
        return MAX_VALUES;
    }

    @Override
    protected Order getItemsOrder() {
        return Order.DESCENDING;
    }

    @Override
    protected ArrayList<Base> mergeData(ArrayList<Base> curData, ArrayList<Base> newData, DataOrigin newDataOrigin, DataDescriptor newDataDesc) {
        ArrayList<Base> out;
        
        // Entries with a null timestamp are dropped here because the duplicate check below unboxes
        // mTimestamp.
        ArrayList<Base> news = new ArrayList<Base>(newData.size());
        for (Base item : newData) {
            if (item.mTimestamp != null) {
                news.add(item);
            }
        }

        // Replacement is the default; appending happens only when data is already held, the new
        // data did not come from the DB, and a news descriptor carries mReplace false.
        boolean replaceData = true;
        if (curData != null && newDataOrigin != DataOrigin.DB && newDataDesc instanceof NewsCacheDataDescriptor) {
            NewsCacheDataDescriptor newsDesc = (NewsCacheDataDescriptor) newDataDesc;
            replaceData = newsDesc.mReplace;
        }
        
        if (!replaceData) {
            boolean updated = false;
            out = new ArrayList<Base>();
            out.addAll(curData);
            //merge feeds
            for (final NewsFeedResponse.Base newItem : news) {
                boolean found = false;
                for (final NewsFeedResponse.Base item : out) {
                    // Duplicates are detected by timestamp alone, checking each new item against
                    // the whole growing list.
                    if (newItem.mTimestamp.longValue() == item.mTimestamp.longValue()) {
                        found = true;
                        break;
                    }
                }
                
                if (!found) {
                    out.add(newItem);
                    updated = true;
                }
            }
            
            // When nothing new was added, the original list object is returned, so the identity
            // check below skips the sort.
            if (!updated) {
                out = curData;
            }
        } else {
            out = news;
            // The filtered list becomes the cache content as is, shrunk to its exact size.
            out.trimToSize();
        }
        
        if (out != curData) {
            Collections.sort(out, new Comparator<NewsFeedResponse.Base>() {
                @Override
                public int compare(NewsFeedResponse.Base lhs, NewsFeedResponse.Base rhs) {
                    return valuesCompare(lhs, rhs);
                }
            });
        }
        
        return out;
    }

    @Override
    protected boolean valuesEqual(Base value1, Base value2) {
        return value1.equalsIgnoreTimestamp(value2);
    }

    @Override
    protected void doLoadFromNetwork(LinkedList<CancellableArrayHandler<Base>> handlers) {
        // The request spans the union of all handler ranges; for handlers with start/end 10/20 and
        // 20/30 it asks for start 10 and size 20. handlers must be non-empty because get(0) seeds
        // the bounds.
        int minIdx;
        int maxIdx;
        {
            CancellableArrayHandler<NewsFeedResponse.Base> firstHandler = handlers.get(0);
            minIdx = firstHandler.getStartIndex();
            maxIdx = firstHandler.getEndIndex();
        }
        
        boolean replace = false;
        for (CancellableArrayHandler<NewsFeedResponse.Base> cur : handlers) {
            int curMinIdx = cur.getStartIndex();
            int curMaxIdx = cur.getEndIndex();
            
            if (curMinIdx < minIdx) {
                minIdx = curMinIdx;
            }
            if (curMaxIdx > maxIdx) {
                maxIdx = curMaxIdx;
            }
            
            // A single NETWORK_ONLY handler makes the whole combined load replace the cached list.
            if (cur.getDataMode() == DataMode.NETWORK_ONLY) {
                replace = true;
            }
        }
        
        final int pageSize = maxIdx - minIdx;
        final int pageStart = minIdx;
        // A load that starts at index 0 also replaces instead of appending, so a first-page
        // refresh discards older entries.
        final boolean replaceData = replace || pageStart <= 0;

        NetworkDataHandler<ArrayList<NewsFeedResponse.Base>> networkHandler = new NetworkDataHandler<ArrayList<NewsFeedResponse.Base>>() {
            @Override
            public void onDataReady(ArrayList<NewsFeedResponse.Base> data, String etag) {
                NewsCache.this.setDataFromNetwork(data, NewsCacheDataDescriptor.create(replaceData));
            }

            @Override
            public void onError(NetworkDataError error, int errorCode) {
                NewsCache.this.notifyError(error, errorCode);
            }

            @Override
            public void onDataNotModified() {
            }

            @Override
            public void onStopLoad() {
                NewsCache.this.notifyStopLoad();
            }
            
        };
        
        NewsTask dataTask = new NewsTask(networkHandler, mDataCache.getProtocol());
        dataTask.setRange(pageStart, pageSize);
        dataTask.execute();
    }

    /**
     * Wraps the caller's handler in a cancellable page request and returns it so the caller can
     * cancel; networkDataOnly sets NETWORK_ONLY, which forces a replacing load in
     * doLoadFromNetwork.
     */
    public Cancellable getData(CacheDataHandler<ArrayList<Base>> returnHandler, int page, int pageSize, boolean networkDataOnly) {
        CancellableArrayHandler<Base> handler = new CancellableArrayHandler<Base>(returnHandler, page, pageSize);
        handler.setDataMode(networkDataOnly ? DataMode.NETWORK_ONLY : DataMode.USUAL);
        getData(handler);
        return handler;
    }
    
    /**
     * Carries the replace flag from doLoadFromNetwork to mergeData through setDataFromNetwork.
     */
    protected static class NewsCacheDataDescriptor extends DataDescriptor {
        public boolean mReplace;

        public static NewsCacheDataDescriptor create(boolean replace) {
            NewsCacheDataDescriptor descriptor = new NewsCacheDataDescriptor();
            descriptor.mReplace = replace;
            return descriptor;
        }        
    }
}
