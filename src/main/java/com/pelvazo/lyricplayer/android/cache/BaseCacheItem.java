/*
 * Holds one cached value in memory and serves it to handlers, filling it from storage on a
 * database thread and then from the network. Requests queue in a pending handler list; only the
 * request that makes the list non-empty starts a load, and later requests share its results. Every
 * value passes through setData, which merges it with mergeData and delivers each handler's slice
 * from getResultData. Changed network and user values are then saved, and notifyStopLoad ends a
 * load by clearing the list.
 */
package com.pelvazo.lyricplayer.android.cache;

import com.pelvazo.common.network.NetworkDataError;
import com.pelvazo.common.network.NetworkDataHandler;

import java.util.LinkedList;

/**
 * @note: all methods should be called only in main loop thread
 */
abstract public class BaseCacheItem<T, H extends CancellableHandler<T>>
{
    /**
     * Where a value came from; setData uses it to choose recipients, and subclasses' mergeData
     * uses it to choose how to merge.
     */
    public static enum DataOrigin
    {
        DB,
        NETWORK,
        USER,
    }
        
    /**
     * Extra information about one batch of data, passed untouched to mergeData; the protected
     * constructor restricts creation to subclasses and this package.
     */
    public static class DataDescriptor
    {
        protected DataDescriptor()
        {
            // only can create local
        }
    }
    
    public final static boolean DEBUG = false;
    
    /**
     * Merged current value; null until storage or the network supplies one, and again after
     * clearCurrentData.
     */
    private T mData;
    /**
     * Time in milliseconds of the last network or user update; it stays 0 until then, which
     * disables the freshness check in getData.
     */
    private long mLastUpdated;
    protected DataCache mDataCache;
    /**
     * Handlers waiting for the current load; removeCancelledHandlers replaces this list and
     * notifyStopLoad empties it.
     */
    private LinkedList<H> mPendingHandlers;
    /**
     * Number of storage loads that have started but whose result hasn't yet been handled on the
     * main thread.
     */
    private int mPendingLoadFromStorageCount;
    
    public BaseCacheItem(DataCache dataCache)
    {
        mDataCache = dataCache;
        mPendingHandlers = new LinkedList<H>();
    }
        
    /**
     * Milliseconds during which in-memory data counts as fresh enough to skip the network; the
     * default of 0 never skips.
     */
    protected long getValidTime()
    {
        return 0;
    }

    protected void getData(final H handler)
    {
        LinkedList<H> handlers = new LinkedList<H>();
        handlers.add(handler);
        
        // The slice is computed from a one-element list, so only this handler's own range applies.
        final T data = mData != null ? getResultData(mData, handlers) : null; 

        if (data != null)
        {
            // deliver in handler to keep order
            mDataCache.runInHandler(new Runnable() 
            {
                @Override
                public void run()
                {
                    if (handler.isCancelled())
                    {
                        return;
                    }

                    // Handlers that aren't network-only receive the cached slice first, and stop
                    // there if the data is fresh. Example: a valid time of 60000 with the last
                    // update 30000 ms ago ends the request without a network call.
                    CancellableHandler.DataMode dataMode = handler.getDataMode();

                    if (dataMode != CancellableHandler.DataMode.NETWORK_ONLY)
                    {
                        CacheDataHandler<T> dataHandler = handler.getHandler();
                        dataHandler.onCacheDataReady(data);

                        long validTime = getValidTime();
                        if (validTime > 0 && mLastUpdated > 0)
                        {
                            long nowTime = System.currentTimeMillis();
                            long dataTime = nowTime - mLastUpdated;
                            if (dataTime <= validTime)
                            {
                                if (!handler.isCancelled())
                                {
                                    handler.getHandler().onStopLoad();
                                }
                                return;
                            }
                        }
                    }
                    
                    // Local-only handlers never reach the network.
                    if (dataMode == CancellableHandler.DataMode.LOCAL_ONLY)
                    {
                        if (!handler.isCancelled())
                        {
                            handler.getHandler().onStopLoad();
                        }
                        return;
                    }

                    // The first pending handler starts a network request; later ones only get
                    // onStartLoad and receive the running request's result.
                    mPendingHandlers.add(handler);

                    if (mPendingHandlers.size() == 1)
                    {
                        loadFromNetwork();
                    }
                    else
                    {
                        handler.getHandler().onStartLoad();
                    }
                }
            });
        }
        else
        {
            // Without in-memory data the handler waits for storage. Only the first pending handler
            // starts a storage load, and later ones are served when it completes.
            mPendingHandlers.add(handler);

            if (mPendingHandlers.size() == 1)
            {
                loadFromStorage();
            }
        }
    }

    protected T getCurrentData()
    {
        return mData;
    }
    
    abstract protected T getResultData(T fullData, LinkedList<H> handlers);
    
    abstract protected T loadFromStorageAsync(LinkedList<H> handlers);
    
    /**
     * Equal values return the current reference, which setData reads as no change.
     */
    protected T mergeData(T curData, T newData, DataOrigin newDataOrigin, DataDescriptor newDataDesc)
    {
        if (curData != null && curData.equals(newData))
        {
            return curData;
        }
        
        return newData;
    }

    abstract protected void saveToStorageAsync(T data, LinkedList<H> handlers);

    protected void clearCurrentData()
    {
        mData = null;
    }
    
    /**
     * Every pending handler hears onStartLoad before the subclass issues its request with the live
     * pending list.
     */
    protected void loadFromNetwork()
    {
        notifyStartLoad();
               
        doLoadFromNetwork(mPendingHandlers);
    }

    /**
     * The update time is refreshed even when merging changed nothing, which restarts the freshness
     * window; only a changed value is saved.
     */
    protected void setDataFromNetwork(T data, DataDescriptor dataDesc)
    {
        boolean dataChanged = setData(data, DataOrigin.NETWORK, dataDesc);
        mLastUpdated = System.currentTimeMillis();
        if (dataChanged)
        {
            saveToStorage(mData);
        }
    }

    protected void saveToStorage(final T data)
    {
        // The handler list is copied so the database thread works on the handlers as they are now,
        // not on later main-thread changes.
        final LinkedList<H> handlersCopy = new LinkedList<H>(mPendingHandlers);
        mDataCache.runDBOperation(new Runnable(){
            public void run()
            {
                saveToStorageAsync(data, handlersCopy);
            }
        });
    }

    protected void notifyStartLoad()
    {
        for (H handler : mPendingHandlers)
        {
            if (!handler.isCancelled())
            {
                handler.getHandler().onStartLoad();
            }
        }
    }

    /**
     * Clearing the list lets the next getData start a new load.
     */
    protected void notifyStopLoad()
    {
        for (H handler : mPendingHandlers)
        {
            if (!handler.isCancelled())
            {
                handler.getHandler().onStopLoad();
            }
        }
        
        mPendingHandlers.clear();
    }
    
    /**
     * Errors leave the pending list as it is, so handlers stay queued until onStopLoad.
     */
    protected void notifyError(NetworkDataError error, int errorCode)
    {
        for (H handler : mPendingHandlers)
        {
            if (!handler.isCancelled())
            {
                CacheDataHandler<T> dataHandler = handler.getHandler();
                dataHandler.onCacheDataError(error, errorCode);
            }
        }
    }

    abstract protected void doLoadFromNetwork(
            LinkedList<H> pendingHandlers);

    /**
     * Adapter for subclasses whose responses need no descriptor: received data goes to
     * setDataFromNetwork with null.
     */
    protected NetworkDataHandler<T> makeNetworkHandler()
    {
        return new NetworkDataHandler<T>()
        {
            public void onDataReady(T data, String etag)
            {
                setDataFromNetwork(data, null);
            }

            public void onError(NetworkDataError error, int errorCode)
            {
                notifyError(error, errorCode);
            }

            public void onDataNotModified()
            {
                // do nothing
            }

            public void onStopLoad()
            {
                notifyStopLoad();
            }
        };
    }

    /**
     * Merges the data and reports whether mData now refers to a different object. Change is
     * detected by reference, so mergeData must return the current object when nothing changed.
     */
    protected boolean setData(T data, DataOrigin dataOrigin, DataDescriptor dataDesc)
    {
        T newData = mergeData(mData, data, dataOrigin, dataDesc);
        
        boolean dataChanged = false;
        if (newData != mData)
        {
            mData = newData;
            dataChanged = true;
        }
        
        // Unchanged network data still goes to network-only handlers, which got no cached copy.
        if (dataChanged || (dataOrigin == DataOrigin.NETWORK && mData != null))
        {
            // One slice is computed for all pending handlers, so each handler receives the same
            // list.
            T res = getResultData(mData, mPendingHandlers);
            
            for (H handler : mPendingHandlers)
            {
                if (!handler.isCancelled())
                {
                    // Data from storage is withheld from network-only handlers.
                    if (dataOrigin == DataOrigin.DB && 
                        handler.getDataMode() == CancellableHandler.DataMode.NETWORK_ONLY)
                    {
                        continue;
                    }
                    if (!dataChanged &&
                        handler.getDataMode() != CancellableHandler.DataMode.NETWORK_ONLY)
                    {
                        continue;
                    }
                    handler.getHandler().onCacheDataReady(res);
                }
            }
        }
        return dataChanged;
    }

    private void loadFromStorage()
    {
        // The copy is what the database thread reads, separate from the live list.
        final LinkedList<H> handlersCopy = new LinkedList<H>(mPendingHandlers);
        mDataCache.runDBOperation(new Runnable(){
            public void run()
            {
                final T data = loadFromStorageAsync(handlersCopy);
                
                // The result is handed back to the main thread before mData or the handler list is
                // touched.
                mDataCache.runInHandler(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mPendingLoadFromStorageCount--;
                        
                        if (data != null)
                        {
                            setData(data, DataOrigin.DB, null);
                        }
                        
                        // Cancelled handlers are dropped before the network decision, so cancelled
                        // requests alone never trigger a fetch.
                        removeCancelledHandlers();

                        boolean canRequestNetwork = false;
                        
                        for (H handler : mPendingHandlers)
                        {
                            // A single handler that isn't local-only is enough to fetch from the
                            // network for all pending handlers; if every handler is local-only,
                            // they are stopped instead.
                            if (handler.getDataMode() != CancellableHandler.DataMode.LOCAL_ONLY)
                            {
                                canRequestNetwork = true;
                                break;
                            }
                        }
                        
                        if (canRequestNetwork)
                        {
                            loadFromNetwork();
                        }
                        else if (mPendingHandlers.size() > 0)
                        {
                            notifyStopLoad();
                        }
                    }
                });
            }
        });
        
        // isPendingLoadFromStorage stays true until the loaded result has been handled on the main
        // thread.
        mPendingLoadFromStorageCount++;
    }        

    /**
     * Builds a new list instead of removing handlers in place, and returns whether any handler
     * remains.
     */
    protected boolean removeCancelledHandlers()
    {
        LinkedList<H> newPendingHandlers = new LinkedList<H>(); 
        for (H handler : mPendingHandlers)
        {
            if (!handler.isCancelled())
            {
                newPendingHandlers.add(handler);
            }
        }
        mPendingHandlers = newPendingHandlers;

        return !mPendingHandlers.isEmpty();
    }
    
    /**
     * Give data from outside of cache mechanism. e.g., queue is changed from current queue, so cache
     * should update its state
     * @param data - real data
     */
    public void setDataFromUser(T data, DataDescriptor dataDesc)
    {
        // The update time is set as for network data, so user data also counts as fresh.
        boolean dataChanged = setData(data, DataOrigin.USER, dataDesc);
        mLastUpdated = System.currentTimeMillis();
        if (dataChanged)
        {
            saveToStorage(mData);
        }
    }

    protected boolean isPendingLoadFromStorage()
    {
        return mPendingLoadFromStorageCount > 0;
    }
}
