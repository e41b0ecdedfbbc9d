/*
 * Caches the news feed in the "news" table and loads it page by page from the network.
 * fetchNewsFeed wraps a listener in a PageHandler and passes it to the base class's request.
 * fetchFromNetwork folds all pending page requests into one NewsFeedTask, whose callback carries
 * whether the top of the feed was asked for. mergeData then replaces the cached list or adds
 * unseen items to it, and sorts the result with NewsFeedComparator.
 */
package com.pelvazo.lyricplayer.android.cache;

import com.pelvazo.common.twapi.model.NewsFeedResponse.Base;
import com.pelvazo.common.twapi.task.NewsFeedTask;
import com.pelvazo.lyricplayer.android.cache.database.CacheDbHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;

public final class NewsFeedCacheItem extends BaseCacheArrayItem {

    public NewsFeedCacheItem(CacheComponents cache) {
        super(cache);
    }
    
    /* (non-Javadoc)
     * @see com.pelvazo.lyricplayer.android.cache.BaseCacheArrayItem#getDbHelper()
     */
    @Override
    protected CacheDbHelper getDbHelper() {
        return CacheDbHelper.forNews();
    }
    
    /* (non-Javadoc)
     * @see com.pelvazo.lyricplayer.android.cache.BaseCacheArrayItem#getTableName()
     */
    @Override
    protected String getTableName() {
        return "news";
    }
    
    /* (non-Javadoc)
     * @see com.pelvazo.lyricplayer.android.cache.BaseCacheArrayItem#getMaxRows()
     */
    @Override
    protected int getMaxRows() {
        return 50;
    }
    
    /* (non-Javadoc)
     * @see com.pelvazo.lyricplayer.android.cache.BaseCacheArrayItem#getOrder()
     */
    @Override
    protected Order getOrder() {
        return Order.DESCENDING;
    }
    
    /* (non-Javadoc)
     * @see com.pelvazo.lyricplayer.android.cache.BaseCacheArrayItem#isSameItem(java.io.Serializable, java.io.Serializable)
     */
    @Override
    protected boolean isSameItem(Serializable item1, Serializable item2) {
        return ((Base) item1).isSameAs((Base) item2);
    }
    
    /* (non-Javadoc)
     * @see com.pelvazo.lyricplayer.android.cache.BaseCacheArrayItem#getKey(java.io.Serializable)
     */
    @Override
    protected String getKey(Serializable item) {
        // The key is the id as zero-padded 16-digit lowercase hex, so keys sort in the same order
        // as non-negative ids. For example, id 255 gives "ff" and then "00000000000000ff". A null
        // id would throw here; mergeData drops such items.
        String hexTime = Long.toHexString(((Base) item).id);
        return ("0000000000000000" + hexTime).substring(hexTime.length());
    }

    /* (non-Javadoc)
     * @see com.pelvazo.lyricplayer.android.cache.BaseCacheArrayItem#mergeData(java.util.ArrayList, java.util.ArrayList, com.pelvazo.lyricplayer.android.cache.BaseCacheItem.DataOrigin, com.pelvazo.lyricplayer.android.cache.RequestKey)
     */
    @SuppressWarnings("unchecked")
    @Override
    protected ArrayList mergeData(ArrayList oldValue, ArrayList newValue,
            BaseCacheItem.DataOrigin origin, RequestKey reqKey) {
        // Items with a null id are dropped first, because both the merge below and getKey unbox
        // the id.
        ArrayList<Base> cleanNewValue = new ArrayList<Base>(newValue.size());
        for (Base newsItem : (ArrayList<Base>) newValue) {
            if (newsItem.id != null) {
                cleanNewValue.add(newsItem);
            }
        }
        
        // New data replaces the old when there is nothing to merge into, when it came from the
        // database, when the request key is not a ReloadOptions, or when that ReloadOptions forces
        // a refresh. Only a non-forced network reload merges.
        boolean javaReplace = (oldValue == null || origin == BaseCacheItem.DataOrigin.DB ||
                !(reqKey instanceof ReloadOptions) || ((ReloadOptions) reqKey).forceRefresh);

        if (!javaReplace) {
            // The merge keeps every old item and appends each new item whose id is not yet
            // present, comparing ids by value. An item that is already present keeps its old form.
            ArrayList<Base> wrkValue = new ArrayList<Base>();
            wrkValue.addAll((ArrayList<Base>) oldValue);
            boolean changed = false;
            for (Base newsItem : (ArrayList<Base>) cleanNewValue) {
                boolean found = false;
                for (Base oldNewsItem: wrkValue) {
                    if (newsItem.id.longValue() == oldNewsItem.id.longValue()) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    wrkValue.add(newsItem);
                    changed = true;
                }
            }

            // When nothing new was added, the old list instance itself is returned, and the
            // identity check below then skips sorting it.
            if (changed) {
                cleanNewValue = wrkValue;
            } else {
                cleanNewValue = oldValue;
            }
        } else {
            cleanNewValue.trimToSize();
        }
        
        if (cleanNewValue != oldValue) {
            // Any result that is not the old instance, whether replaced or merged, is sorted.
            Collections.sort(cleanNewValue, new NewsFeedComparator(this));
        }
        return cleanNewValue;
    }

    /* (non-Javadoc)
     * @see com.pelvazo.lyricplayer.android.cache.BaseCacheArrayItem#fetchFromNetwork(java.util.LinkedList)
     */
    @Override
    protected void fetchFromNetwork(LinkedList<PageHandler> pageHandlers) {
        // Needs at least one handler; get(0) throws on an empty list. All handlers are folded into
        // one request from the lowest start to the highest end. For example, ranges 1–2 and 3–4
        // give start 1 and numPages 4 - 1 = 3.
        PageHandler tmpHandler = pageHandlers.get(0);
        int newStartPage = tmpHandler.getStart();
        int newEndPage = tmpHandler.getEnd();
        boolean forceRefresh = false;
        for (PageHandler handler : pageHandlers) {
            int handlerStartPage = handler.getStart();
            int handlerEndPage = handler.getEnd();
            
            if (handlerStartPage < newStartPage) {
                newStartPage = handlerStartPage;
            }
            
            if (handlerEndPage > newEndPage) {
                newEndPage = handlerEndPage;
            }
            
            // Any handler in network-only mode forces a refresh of the whole combined range.
            if (handler.getDataMode() == CancellableHandler.DataMode.NETWORK_ONLY) {
                forceRefresh = true;
            }
        }
        int numPages = (newEndPage - newStartPage);
        
        // refreshTop is true when a refresh is forced or the range starts at page 0 or below. The
        // callback sends it back as ReloadOptions.forceRefresh, and when that reaches mergeData as
        // the request key it makes the data replace the list instead of merging.
        boolean refreshTop = forceRefresh || (newStartPage <= 0);
        NewsFeedNetworkCallback networkCallback = new NewsFeedNetworkCallback(this,
                    refreshTop);
        NewsFeedTask task = new NewsFeedTask(networkCallback,
                this.service.getSongboxApi());
        task.setPaging(newStartPage, numPages);
        task.start();
    }
    
    /**
     * Requests a page of the news feed.
     * 
     * @param listener Listener that receives the news feed data.
     * @param page Page number.
     * @param forceNetworkData Requests the network-only data mode.
     * @return cancellable object
     */
    public Cancellable fetchNewsFeed(CacheListener<ArrayList<Base>> listener,
            int page, boolean forceNetworkData) {
        PageHandler handler = new PageHandler<ArrayList<Base>>(listener,
                page, 20);
        // Asking for network data selects NETWORK_ONLY, which fetchFromNetwork turns into a forced
        // refresh. The handler is returned so the caller can cancel it.
        handler.setDataMode(forceNetworkData ? CancellableHandler.DataMode.NETWORK_ONLY
                : CancellableHandler.DataMode.USUAL);
        request(handler);
        return handler;
    }
}
