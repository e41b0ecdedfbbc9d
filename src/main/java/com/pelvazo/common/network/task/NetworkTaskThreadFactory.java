/*
 * Creates the pool's worker threads, numbering them from 1 in creation order and giving each
 * maximum priority.
 */
package com.pelvazo.common.network.task;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

final class NetworkTaskThreadFactory implements ThreadFactory {
	/**
	 * Atomic because threads can be created from several submitting threads at once.
	 */
	private final AtomicInteger threadCounter = new AtomicInteger(1);

	@Override
	public final Thread newThread(Runnable r) {
		Thread newThread = new Thread(r, "NetworkTask #"
				+ threadCounter.getAndIncrement());
		newThread.setPriority(Thread.MAX_PRIORITY);
		return newThread;
	}
}
