/*
 * A memory cache of at most maxSize entries that drops the least recently used one first; values
 * are held softly (CacheReference), so memory pressure can clear them earlier.
 */
package com.pelvazo.common;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class LruCache<K, V> {
    private static final int DEFAULT_MAX_SIZE = 100;

    protected final LinkedHashMap<K, CacheReference<K, V>> cache =
            new LinkedHashMap<K, CacheReference<K, V>>(16, 0.75f, true);
    private int mMaxSize = DEFAULT_MAX_SIZE;

    public synchronized void setMaxSize(int maxSize) {
        mMaxSize = maxSize;
        trim();
    }

    public synchronized void put(K key, V value) {
        cache.put(key, new CacheReference<K, V>(key, value));
        trim();
    }

    /** The value, or null when there is none or it was collected. */
    public synchronized V get(K key) {
        CacheReference<K, V> ref = cache.get(key);
        V value = ref == null ? null : ref.get();
        if (ref != null && value == null) {
            cache.remove(key);
        }
        return value;
    }

    public synchronized void remove(K key) {
        cache.remove(key);
    }

    public synchronized void clear() {
        cache.clear();
    }

    private void trim() {
        Iterator<Map.Entry<K, CacheReference<K, V>>> it = cache.entrySet().iterator();
        while (cache.size() > mMaxSize && it.hasNext()) {
            it.next();
            it.remove();
        }
    }
}
