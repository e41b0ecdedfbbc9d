/*
 * The softly held tier of AbstractCache: entries stay until the garbage collector needs their
 * memory.
 */
package com.pelvazo.common.cache;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;

public class SoftCache<K, V> {
	private final HashMap<K, SoftReference<V>> mMap = new HashMap<K, SoftReference<V>>();

	public void put(K key, V value, boolean allowOverwrite) {
		if (allowOverwrite || get(key) == null) {
			mMap.put(key, new SoftReference<V>(value));
		}
	}

	/** Null when the key is unknown or its value was collected (the entry is then dropped). */
	public V get(K key) {
		SoftReference<V> ref = mMap.get(key);
		V value = ref == null ? null : ref.get();
		if (ref != null && value == null) {
			mMap.remove(key);
		}
		return value;
	}

	public void remove(K key) {
		mMap.remove(key);
	}

	public void clear() {
		mMap.clear();
	}

	public Iterator<K> getIterator() {
		return mMap.keySet().iterator();
	}
}
