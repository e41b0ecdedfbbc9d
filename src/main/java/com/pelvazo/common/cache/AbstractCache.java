/*
 * A two-tier cache with a size limit, which subclasses expose through the protected *Internal
 * methods. Each value is wrapped with its TTL and creation time and written into the hard cache.
 * Whatever the hard cache evicts is handed by mListener to the soft cache, so reads check the hard
 * tier and then the soft tier. All reads and writes synchronize on mLockObject, and expired
 * entries are dropped only when they are read. Every instance adds a weak reference to itself to a
 * shared static list, so handleLowMemory can clear all live caches at once.
 */
package com.pelvazo.common.cache;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Vector;

/**
 * Base class implementing a limited sized cache. It holds values of a given type using the given key type. 
 * <p>
 * The cache is divided into 2 levels: the hard cache and the soft cache. Entries removed from the hard
 * cache are moved into the soft cache. 
 * <p>
 * Every cache instance is registered for low memory notifications and is cleared entirely when
 * handleLowMemory() is called.
 */
abstract public class AbstractCache<Key, Value> implements OnLowMemory {
	/**
	 * Marks an entry that never expires. putInternal accepts it even though it is not positive,
	 * and getInternal skips the age check for it.
	 */
	public static final long INVALID_TTL = 0L;	

    
    //==================================================================================================
	// LowMemory handling	
	//==================================================================================================
	static private final Vector<WeakReference<OnLowMemory>> LISTENERS = new Vector<WeakReference<OnLowMemory>>();  
	/**
	 * Guards the iteration and pruning of LISTENERS in handleLowMemory and finalize.
	 */
	static private final Object LOCK = new Object();
    
	
    //==================================================================================================
    // Members
    //==================================================================================================
    private final Object mLockObject = new Object();   
    private final HardCache<Key, CachedValue<Value>> mHardCache;
    private final SoftCache<Key, CachedValue<Value>> mSoftCache;
    /**
     * The hard cache calls this when it drops an entry. Moving the entry into the soft tier, with
     * overwrite enabled, keeps it reachable by getInternal until the soft cache lets it go.
     */
    private final HardCache.Listener<Key, CachedValue<Value>> mListener = new HardCache.Listener<Key, CachedValue<Value>>() {
		@Override
		public void onRemovedFromCache(Key key, CachedValue<Value> oldValue) {
			//add to soft cache
			AbstractCache.this.mSoftCache.put(key, oldValue, true);
		}
	};
	
	
	//==================================================================================================
    // Internal utility
    //==================================================================================================        

    static private class CachedValue<Value> implements HardCache.SizeProvider {
    	private final Value mValue;
    	private final long mTtl;
    	private final long mCreationTime;
    	
    	public CachedValue(Value value, long ttl) {
    		this.mValue = value;
    		this.mTtl = ttl;
    		this.mCreationTime = System.currentTimeMillis();
    	}
    	
		@Override
		public int estimateSize() {
			// Only values that report their own size count toward the hard cache's byte limit. Any
			// other value weighs 0, so only the entry count bounds it.
			return ((mValue instanceof HardCache.SizeProvider) ? ((HardCache.SizeProvider)mValue).estimateSize() : 0);
		}    	
    }
    
    
    //==================================================================================================
    // Constructor
    //==================================================================================================        
    /**
     * Default constructor; size defaults to 100 entries 
     */
    public AbstractCache() {
    	// Uses 100 hard entries and an approximate limit of 102400 bytes.
    	this(100, 102400);
    }    
    
    /**
     * Constructor taking the maximum number of entries in the hard cache and the approx. maximum cache size (in bytes)
     * @param maxHardReferences
     * @param maxSize
     */
    public AbstractCache(int maxHardReferences, int maxSize) {
    	mHardCache = new HardCache<Key, CachedValue<Value>>(maxHardReferences, maxSize, mListener);
    	mSoftCache = new SoftCache<Key, CachedValue<Value>>();
		// Registers this instance for low-memory clearing; the list holds it only weakly.
		synchronized (LOCK) {
			LISTENERS.add(new WeakReference<OnLowMemory>(this));
		}
    }
    
	//==================================================================================================
    // Internal methods
    //==================================================================================================        

	/**
	 * Adds a key-value tuple into the cache.
	 * @param key the key (can not be null)
	 * @param value the value to cache (can not be null)
	 * @param ttl The time, in milliseconds, after which the cached value may be deleted. Note that 
	 * the value will actually be deleted on the first request for this value past the TTL. Supply INVALID_TTL
	 * to have the value persist within the cache as long as possible
	 * @param allowOverwrite
	 */
	protected void putInternal(Key key, Value value, long ttl, boolean allowOverwrite) {
		if (key == null || value == null) {
			throw new IllegalArgumentException("key/value is null");
		}
		// INVALID_TTL is 0, so this rejects only negative values such as -1, and a ttl of 0 means
		// the entry never expires.
		if (ttl <= 0L && ttl != INVALID_TTL) {
			throw new IllegalArgumentException("ttl is invalid: " + ttl);
		}
		//build this before entering the synchronized block
		CachedValue<Value> cachedValue = new CachedValue<Value>(value, ttl);
		synchronized (mLockObject) {
			mHardCache.put(key, cachedValue, allowOverwrite);
		}
	}
	
	/**
	 * Returns the cached value for the given key. Searches first the "hard" cache and if not found,
	 * the "soft" cache as well. It will only return null if it could not find an entry for the
	 * given key in both caches or if the item's TTL is past. Items experiencing an expired TTL
	 * are removed from the cache. 
	 * @param key The key to look for; must not be null (will throw an IllegalArgumentException in that case)
	 * @return The cached value; might be null if either the key was not found in the cache (or both halves), if
	 * the TTL ran past or if the value stored in the cache was null.  
	 */
	protected Value getInternal(Key key) {
		if (key == null) {
			throw new IllegalArgumentException("key is null");
		}		
		synchronized (mLockObject) {
			// The hard tier is checked first. The soft tier, where evicted entries live, is
			// consulted only on a miss.
			CachedValue<Value> cachedValue = mHardCache.get(key);
			if (cachedValue == null) {
				cachedValue = this.mSoftCache.get(key);
			}
			if (cachedValue != null && cachedValue.mTtl != INVALID_TTL) {
				long now = System.currentTimeMillis();
				long diff = (now - cachedValue.mCreationTime);
				// Example: with a ttl of 5000 and a creation time of 1000, a read at 7000 gives a
				// diff of 6000, which is past the TTL. A negative diff, from a clock that moved
				// backwards, is also treated as expired.
				if (diff < 0L || diff > cachedValue.mTtl) {
					//TTL past, remove entirely
					removeInternal(key);
					return null;
				}
			}
			return ((cachedValue != null) ? cachedValue.mValue : null);
		}		
	}
	
	protected void removeInternal(Key key) {
		synchronized (mLockObject) {
			mHardCache.remove(key);
			this.mSoftCache.remove(key);
		}		
	}	
	
	/**
	 * This goes through getInternal, so checking an expired key also removes it.
	 */
	protected boolean containsInternal(Key key) {
		return (getInternal(key) != null);
	}	
	
	public void clear() {
		synchronized (mLockObject) {
			this.mHardCache.clear();
			this.mSoftCache.clear();
		}
	}
	
	@SuppressWarnings("unchecked")
	public void clear(Object pattern) {
		synchronized (mLockObject) {
			doClear(this.mHardCache.getIterator(), pattern);
			doClear(this.mSoftCache.getIterator(), pattern);
		}
	}
	
	private void doClear(Iterator<Key> keys, Object pattern) {
		while (keys.hasNext()) {
			if (compareKeyByPattern(keys.next(), pattern)) {
				keys.remove();
			}
		}		
	}
	
	/**
	 * subclasses are called upon during a clear(pattern) call to compare the each key to the given 
	 * pattern
	 * @param key
	 * @param pattern
	 * @return
	 */
	protected boolean compareKeyByPattern(Key key, Object pattern) {
		// The default match is a prefix test on String keys: for example, key "user/42" with
		// pattern "user/" matches. Any other key or pattern type never matches, so subclasses with
		// other key types must override this to use clear(pattern).
		if (key instanceof String && pattern instanceof String) {
			return ((String)key).startsWith((String) pattern);
		}
		return false;
	}
	
	@Override
	public void onLowMemory() {
		clear();
	}
	
	/**
	 * A static entry point that calls onLowMemory on every cache instance still reachable. By
	 * default that clears both tiers of each one.
	 */
	static public void handleLowMemory() {
		synchronized (LOCK) {
			for (WeakReference<OnLowMemory> ref : LISTENERS) {
				OnLowMemory l = ref.get();
				if (l != null) {
					l.onLowMemory();
				}
			}			
		}
	}
	
	//==================================================================================================
    // Internal utility
    //==================================================================================================        
	protected final Object getLockObject() {
		// Lets subclasses group their own work with the cache operations under the same monitor.
		return mLockObject;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		synchronized (LOCK) {
			for (int i = LISTENERS.size() - 1; i >= 0; i--) {
				WeakReference<OnLowMemory> ref = LISTENERS.elementAt(i);
				OnLowMemory l = ref.get();
				if (l == this || l == null) {
					//safely remove weak reference as well
					LISTENERS.remove(i);
				}
			}
		}
	}	
}
