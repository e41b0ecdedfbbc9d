/*
 * The strongly held tier of AbstractCache: a least-recently-used map bounded by a number of
 * entries and by an estimated size (values that are SizeProviders report their size). What it
 * drops to stay within the bounds is handed to the listener (AbstractCache moves it to the soft
 * tier).
 */
package com.pelvazo.common.cache;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class HardCache<K, V> {

	/** A value that knows about how many bytes it holds. */
	public interface SizeProvider {
		int estimateSize();
	}

	public interface Listener<K, V> {
		void onRemovedFromCache(K key, V oldValue);
	}

	private final int mMaxReferences;
	private final int mMaxSize;
	private final Listener<K, V> mListener;
	private final LinkedHashMap<K, V> mMap = new LinkedHashMap<K, V>(16, 0.75f, true);
	private int mSize;

	public HardCache(int maxReferences, int maxSize, Listener<K, V> listener) {
		mMaxReferences = maxReferences;
		mMaxSize = maxSize;
		mListener = listener;
	}

	/** With allowOverwrite false an existing entry under the key is kept. */
	public void put(K key, V value, boolean allowOverwrite) {
		if (!allowOverwrite && mMap.containsKey(key)) {
			return;
		}
		V old = mMap.put(key, value);
		mSize += sizeOf(value) - sizeOf(old);
		trim();
	}

	public V get(K key) {
		return mMap.get(key);
	}

	public V remove(K key) {
		V old = mMap.remove(key);
		mSize -= sizeOf(old);
		return old;
	}

	public void clear() {
		mMap.clear();
		mSize = 0;
	}

	/** Keys from least to most recently used; removing through the iterator removes the entry. */
	public Iterator<K> getIterator() {
		final Iterator<Map.Entry<K, V>> entries = mMap.entrySet().iterator();
		return new Iterator<K>() {
			private V mCurrent;

			public boolean hasNext() {
				return entries.hasNext();
			}

			public K next() {
				Map.Entry<K, V> e = entries.next();
				mCurrent = e.getValue();
				return e.getKey();
			}

			public void remove() {
				entries.remove();
				mSize -= sizeOf(mCurrent);
			}
		};
	}

	private void trim() {
		Iterator<Map.Entry<K, V>> it = mMap.entrySet().iterator();
		while (it.hasNext() && (mMap.size() > mMaxReferences || mSize > mMaxSize)) {
			Map.Entry<K, V> eldest = it.next();
			it.remove();
			mSize -= sizeOf(eldest.getValue());
			if (mListener != null) {
				mListener.onRemovedFromCache(eldest.getKey(), eldest.getValue());
			}
		}
	}

	private static int sizeOf(Object value) {
		return value instanceof SizeProvider ? ((SizeProvider) value).estimateSize() : 0;
	}
}
