/*
 * Keeps one cache item per key in an LruCache bounded by entry count, creating missing items
 * through create and forwarding each request to its item. Evicting a key drops its item together
 * with its in-memory data. clearData evicts every key and then clears stored data through clearDB.
 */
package com.pelvazo.lyricplayer.android.cache;

import android.support.v4.util.LruCache;

import java.util.Collection;
import java.util.Set;

abstract public class BaseCacheLruItems<K, V, H extends CancellableHandler<V>>
{
    private LruCache<K, BaseCacheItem<V, H>> mCache;
    
    public BaseCacheLruItems(int maxCount)
    {
        mCache = new LruCache<K, BaseCacheItem<V, H>>(maxCount);
    }
    
    protected BaseCacheItem<V, H> findInMemoryCache(K key)
    {
        return mCache.get(key);
    }

    /**
     * Putting the item on every request makes its key the most recently used and adds newly
     * created items to the cache.
     */
    protected void getData(K key, H handler, BaseCacheItem<V, H> item) {
        mCache.put(key, item);
        item.getData(handler);
        
    }

    public void getData(K key, H handler)
    {
        BaseCacheItem<V, H> item = findInMemoryCache(key);
        if (item == null)
        {
            item = create(key, handler);
        }

        getData(key, handler, item);
    }

    protected abstract BaseCacheItem<V, H> create(K key, H handler);

    public void clearData()
    {
        mCache.evictAll();
        
        clearDB();
    }

    /**
     * Snapshots are copies, so callers can iterate over them while the cache changes.
     */
    protected Set<K> getKeys()
    {
        return mCache.snapshot().keySet();
    }
    
    protected Collection<BaseCacheItem<V, H>> getValues()
    {
        return mCache.snapshot().values();
    }
    
    protected void removeItem(K key)
    {
        mCache.remove(key);
    }
    
    protected BaseCacheItem<V, H> getItem(K key)
    {
        return mCache.get(key);
    }
    
    protected abstract void clearDB();
}
