/*
 * Supplies the threads for the cache executor, naming them DataCache #1, #2 and so on from an
 * atomic counter that starts at 1, and giving each maximum priority.
 */
package com.pelvazo.lyricplayer.android.cache;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Produce new threads to execute data-operation threads in background.
 */
final class CacheThreadFactory implements ThreadFactory {
	private final AtomicInteger 	threadCounter;
	final CacheComponents      cacheManager;

	CacheThreadFactory (CacheComponents dataManager) {
		cacheManager = dataManager;
		threadCounter = new AtomicInteger(1);

	}
	/**
	 * Create a numbered background thread.
	 */
	public Thread newThread (Runnable r) {
		// Because the executor has a single thread, a higher number appears only when a worker
		// thread dies and is replaced.
		Thread t = new Thread (r, "DataCache #" + threadCounter.getAndIncrement());
		t.setPriority(Thread.MAX_PRIORITY);
		return t;
	}
}
