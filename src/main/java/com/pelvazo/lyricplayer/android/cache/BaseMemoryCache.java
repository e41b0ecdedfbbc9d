/*
 * Maps keys to cache items in a c instance sized by cacheSize. On a miss it creates an item
 * through createItem, and it passes each listener to that item's request.
 */
package com.pelvazo.lyricplayer.android.cache;

import android.support.v4.b.c;

import java.util.Collection;

public abstract class BaseMemoryCache<K, V, H extends CancellableHandler<V>> {

    private c<K, BaseCacheItem<V, H>> cache;

    protected abstract BaseCacheItem<V, H> createItem(K k);

    protected abstract void evictAll();

    public BaseMemoryCache(int cacheSize) {
        this.cache = new c<K, BaseCacheItem<V, H>>(cacheSize);
    }

    public final void clear() {
        this.cache.a();
        evictAll();
    }

    protected final BaseCacheItem<V, H> getItem(K key) {
        return this.cache.a(key);
    }

    public final void get(K key, H listener) {
        BaseCacheItem<V, H> item = getItem(key);
        if (item == null) {
            // putItem stores the new item before the listener registers, so later calls with the
            // same key reuse it.
            item = createItem(key);
        }
        putItem(key, listener, item);
    }

    protected final void putItem(K key, H listener, BaseCacheItem<V, H> item) {
        this.cache.a(key, item);
        item.request(listener);
    }

    protected final Collection<BaseCacheItem<V, H>> values2() {
        return this.cache.c().values();
    }

    protected final BaseCacheItem<V, H> peekItem(K key) {
        return this.cache.a(key);
    }
}
