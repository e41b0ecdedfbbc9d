/*
 * An AbstractCache that keeps each value inside a wrapper (W) which can report its size, so the
 * hard tier can be bounded in bytes; callers put and get the plain values.
 */
package com.pelvazo.common.cache;

public abstract class WrapperCache<K, V, W extends HardCache.SizeProvider> extends AbstractCache<K, W> {

	/** Wraps a value for the cache and unwraps it again. */
	public interface WrapperFactory<V, W> {
		W createWrapper(V value);

		V getValue(W wrapper);
	}

	public WrapperCache(int maxHardReferences, int maxSize) {
		super(maxHardReferences, maxSize);
	}

	protected abstract WrapperFactory<V, W> getWrapperFactory();

	/** Keeps the value until ttl milliseconds have passed (INVALID_TTL: no expiry). */
	public void put(K key, V value, long ttl) {
		putInternal(key, getWrapperFactory().createWrapper(value), ttl, true);
	}

	public void put(K key, V value) {
		put(key, value, INVALID_TTL);
	}

	/** The value, or null when there is none or it expired. */
	public V get(K key) {
		W wrapper = getInternal(key);
		return wrapper == null ? null : getWrapperFactory().getValue(wrapper);
	}

	public void remove(K key) {
		removeInternal(key);
	}

	public boolean contains(K key) {
		return containsInternal(key);
	}
}
