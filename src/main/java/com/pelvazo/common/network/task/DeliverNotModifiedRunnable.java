/*
 * Runs on the main thread to tell the caller the resource was not modified, then signals
 * completion; a cancel made after posting suppresses both.
 */
package com.pelvazo.common.network.task;

import com.pelvazo.common.network.NetworkDataCallback;

final class DeliverNotModifiedRunnable implements Runnable {
	final CallbackDispatcher dispatcher;
	private final NetworkDataCallback callback;

	DeliverNotModifiedRunnable(CallbackDispatcher dispatcher,
			NetworkDataCallback callback) {
		this.dispatcher = dispatcher;
		this.callback = callback;
	}

	@Override
	public final void run() {
		if (!this.dispatcher.task.mCancelled) {
			this.callback.onNotModified();
			this.callback.onComplete();
		}
	}
}
