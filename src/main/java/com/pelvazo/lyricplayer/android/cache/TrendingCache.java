/*
 * Caches one trending feed per instance, either popular or photo stream, in the song box database
 * table named by that feed, keeping at most 40 items keyed by history id. A network load combines
 * the queued handlers' ranges into one page request and picks the XML task that matches the feed.
 * The domain comes from preferences, and for pages after the first, the history id of the last
 * item before that page. On success it may adopt a server refresh interval before handing the
 * items, with their page index and size, to setDataFromNetwork. mergeData lets DB data fill only
 * an empty cache, replaces on page 0 and otherwise appends unseen ids.
 */
package com.pelvazo.lyricplayer.android.cache;

import android.text.TextUtils;

import com.pelvazo.common.Log;
import com.pelvazo.common.network.NetworkDataError;
import com.pelvazo.common.network.NetworkDataHandler;
import com.pelvazo.common.twapi.model.SongboxListItemInfo;
import com.pelvazo.common.twapi.model.TrendingResult;
import com.pelvazo.common.twapi.task.PhotoStreamXMLTask;
import com.pelvazo.common.twapi.task.PopularXMLTask;
import com.pelvazo.common.twapi.task.TrendingXMLTask;
import com.pelvazo.lyricplayer.android.cache.db.BaseDB;
import com.pelvazo.lyricplayer.android.preferences.PreferenceTools;

import java.util.ArrayList;
import java.util.LinkedList;

public class TrendingCache extends BaseFeedCacheArrayItem<SongboxListItemInfo> {
    public static final int MAX_VALUES = 40;
    public static final int PAGE_SIZE = 8;
    
    /**
     * Each constant names the storage table used by getStorageTableName.
     */
    public static enum Feed {
        POPULAR("trending"),
        PHOTO_STREAM("photostream");
        
        public final String mTableName;
        
        private Feed(String tableName) {
            mTableName = tableName;
        }
    };
    
    private final Feed mFeed;
    /**
     * Read on every network load to pick the trending domain.
     */
    private PreferenceTools mPreferences;

    TrendingCache(DataCache dataCache, Feed feed, PreferenceTools preferences) {
        super(dataCache);
        mFeed = feed;
        mPreferences = preferences;
    }

    @Override
    protected BaseDB getDataBase() {
        return mDataCache.getSongBoxDB();
    }

    @Override
    protected String getStorageTableName() {
        return mFeed.mTableName;
    }

    @Override
    protected int getMaxSavedValues() {
        return MAX_VALUES;
    }

    @Override
    protected Order getItemsOrder() {
        return Order.UNSORTED;
    }

    @Override
    protected String getKey(SongboxListItemInfo value) {
        return value.getHistoryId();
    }

    @Override
    protected boolean valuesEqual(SongboxListItemInfo value1, SongboxListItemInfo value2) {
        return value1.equalsIgnoringTimestamp(value2);
    }

    @Override
    protected void doLoadFromNetwork(LinkedList<CancellableArrayHandler<SongboxListItemInfo>> handlers) {
        int minIdx;
        int maxIdx;
        {
            CancellableArrayHandler<SongboxListItemInfo> firstHandler = handlers.get(0);
            minIdx = firstHandler.getStartIndex();
            maxIdx = firstHandler.getEndIndex();
        }
        
        for (CancellableArrayHandler<SongboxListItemInfo> cur : handlers) {
            int curMinIdx = cur.getStartIndex();
            int curMaxIdx = cur.getEndIndex();
            
            if (curMinIdx < minIdx) {
                minIdx = curMinIdx;
            }
            if (curMaxIdx > maxIdx) {
                maxIdx = curMaxIdx;
            }            
        }
        
        // The merged range must be non-empty, since pageSize is used as a divisor on the next
        // line.
        final int pageSize = maxIdx - minIdx;
        // Integer division; handlers covering 16 to 24 give pageSize 8 and pageIdx 2.
        final int pageIdx = minIdx / pageSize;
        
        NetworkDataHandler<TrendingResult> networkHandler = new NetworkDataHandler<TrendingResult>() {
            @Override
            public void onDataReady(TrendingResult data, String etag) {
                int interval = data.getRefreshInterval();
                // Only positive intervals are applied; zero or negative values leave the current
                // interval unchanged.
                if (interval > 0) {
                    TrendingCache.this.setRefreshInterval(interval);
                }
                
                ArrayList<SongboxListItemInfo> res = data.items;

                TrendingCache.this.setDataFromNetwork(res, TrendingCacheDataDescriptor.create(pageIdx, pageSize));
            }

            @Override
            public void onError(NetworkDataError error, int errorCode) {
                TrendingCache.this.notifyError(error, errorCode);
            }

            @Override
            public void onDataNotModified() {
            }

            @Override
            public void onStopLoad() {
                TrendingCache.this.notifyStopLoad();
            }

        };
        
        TrendingXMLTask dataTask = null;
        
        // Each Feed constant maps to its own task type, both configured identically below.
        switch (mFeed) {
        case POPULAR:
            dataTask = new PopularXMLTask(networkHandler, mDataCache.getProtocol());
            break;
        case PHOTO_STREAM:
            dataTask = new PhotoStreamXMLTask(networkHandler, mDataCache.getProtocol());
            break;
        }

        dataTask.setDomain(mPreferences.getTrendingDomain());
        dataTask.setItemsPerPage(pageSize);
        dataTask.setPage(pageIdx);
        // For later pages, the id of the item just before the requested page is sent: pageIdx 2
        // with pageSize 8 points at index 15, clamped to the last held item if fewer than 16 are
        // cached.
        if (pageIdx > 0) {
            ArrayList<SongboxListItemInfo> data = getCurrentData();
            if (data != null && !data.isEmpty()) {
                String latestId = data.get(Math.min(data.size() - 1, pageIdx*pageSize - 1)).getHistoryId();
                dataTask.setLatestId(latestId);
            }
        }
        dataTask.execute();    
    }

    @Override
    protected ArrayList<SongboxListItemInfo> mergeData(ArrayList<SongboxListItemInfo> curData,
                                        ArrayList<SongboxListItemInfo> newData, DataOrigin newDataOrigin, DataDescriptor newDataDesc) {
        ArrayList<SongboxListItemInfo> out;
        boolean toReplace;

        // DB data never overrides RAM; it is used only when nothing is held yet.
        if (newDataOrigin == DataOrigin.DB) {
            //DB data can only override empty data.
            if (curData != null) {
                Log.d(getClass().getSimpleName() + "::mergeData: DB tries override RAM");
                return curData;
            } else {
                return newData;
            }
        }
        
        if (curData == null) {
            return newData;
        }
              
        toReplace = false;
        if (newDataDesc instanceof TrendingCacheDataDescriptor) {
            // A page index of 0 or less replaces the list; other descriptors or a null one lead to
            // appending.
            toReplace = ((TrendingCacheDataDescriptor)newDataDesc).mPageIndex <= 0;
        }
        
        if (!toReplace) {
            boolean updated = false;
            out = new ArrayList<SongboxListItemInfo>();
            out.addAll(curData);
            //merge feeds
            for (final SongboxListItemInfo newItem : newData) {
                boolean found = false;
                for (final SongboxListItemInfo item : out) {
                    // Duplicates are matched by history id; TextUtils.equals also treats two null
                    // ids as equal.
                    if (TextUtils.equals(newItem.getHistoryId(), item.getHistoryId())) {
                        found = true;
                        break;
                    }
                }
                
                if (!found) {
                    out.add(newItem);
                    updated = true;
                }
            }
            
            // With no new ids, the original list object is returned unchanged; no sorting happens
            // because the feed is unsorted.
            if (!updated) {
                out = curData;
            }            
        } else {
            out = newData;
        }
        
        return out;
    }
    
    /**
     * Records which page a network result belongs to; mergeData reads only mPageIndex.
     */
    protected static class TrendingCacheDataDescriptor extends DataDescriptor {
        public int mPageIndex;
        public int mPageSize;

        public static TrendingCacheDataDescriptor create(int pageIndex, int pageSize) {
            TrendingCacheDataDescriptor descriptor = new TrendingCacheDataDescriptor();
            descriptor.mPageIndex = pageIndex;
            descriptor.mPageSize = pageSize;
            return descriptor;
        }        
    }
}
