/*
 * A softly held cache value that remembers its key: the garbage collector may take the value when
 * memory runs low, and the cache then drops the entry.
 */
package com.pelvazo.common;

import java.lang.ref.SoftReference;

public class CacheReference<K, V> extends SoftReference<V> {
    private final K mKey;

    public CacheReference(K key, V value) {
        super(value);
        mKey = key;
    }

    public K getKey() {
        return mKey;
    }
}
