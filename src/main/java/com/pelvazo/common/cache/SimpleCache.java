/*
 * Exposes AbstractCache's storage as public put, get, remove and contains, storing values without
 * a wrapper. All TTL handling, two-tier lookup, locking and low-memory behavior come from
 * AbstractCache.
 */
package com.pelvazo.common.cache;

/**
 * Provides a simple cache that stores values directly and exposes the AbstractCache operations publicly. 
 *
 * @param <Key>
 * @param <Value>
 */
public class SimpleCache<Key, Value> extends AbstractCache<Key, Value> {
    //==================================================================================================
	// Constructor
	//================================================================================================== 

	/**
	 * Default constructor; size defaults to 100 entries
	 */
	public SimpleCache() {
		// Falls back to AbstractCache's default of 100 hard entries and about 102400 bytes.
		super();
	}

	/**
	 * Constructor taking the maximum number of entries in the hard cache and the approx. maximum cache size (in bytes)
	 * @param maxHardReferences
	 * @param maxSize
	 */
	public SimpleCache(int maxHardReferences, int maxSize) {
		super(maxHardReferences, maxSize);
	}

    //==================================================================================================
    // Public methods
    //==================================================================================================        

	/**
	 * Adds a key-value tuple into the cache.
	 * @param key The key to use. Must not be null.
	 * @param value The value to store. Must not be null (will throw an IllegalArgumentException in that case).
	 * @param ttl The time, in milliseconds, after which the cached value may be deleted. Note that 
	 * the value will actually be deleted on the first request for this value past the TTL. Supply INVALID_TTL
	 * to have the value persist within the cache as long as possible
	 * @param allowOverwrite true iff an existing key's value can be overwritten
	 */
	public void put(Key key, Value value, long ttl, boolean allowOverwrite) {
		// A negative ttl throws IllegalArgumentException, as does a null key or value. Entries
		// count toward the byte limit only if Value implements HardCache.SizeProvider.
		super.putInternal(key, value, ttl, allowOverwrite);
	}
	
	/**
	 * Returns the cached value for the given key
	 * @param key The key to look for; can not be null
	 * @return The cached value or null if not found
	 */
	public Value get(Key key) {
		// Returns null for an expired entry as well as a missing one, and removes the expired
		// entry in the same call.
		return super.getInternal(key);
	}
	
	public void remove(Key key) {
		// Removes the key from both the hard and the soft tier.
		super.removeInternal(key);
	}
	
	public boolean contains(Key key) {
		// True only when get would return a value, so this call also removes an expired entry.
		return super.containsInternal(key);
	}	
}
