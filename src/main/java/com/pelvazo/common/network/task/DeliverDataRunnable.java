/*
 * Runs on the main thread to hand data and its ETag to the caller and then signal completion,
 * unless the task was cancelled after posting.
 */
package com.pelvazo.common.network.task;

import com.pelvazo.common.network.NetworkDataCallback;

final class DeliverDataRunnable implements Runnable {
	final CallbackDispatcher dispatcher;
	private final NetworkDataCallback callback;
	private final Object data;
	/**
	 * The ETag value passed through onSuccess.
	 */
	private final String message;

	DeliverDataRunnable(CallbackDispatcher dispatcher,
			NetworkDataCallback callback, Object data, String message) {
		this.dispatcher = dispatcher;
		this.callback = callback;
		this.data = data;
		this.message = message;
	}

	@Override
	public final void run() {
		if (!this.dispatcher.task.mCancelled) {
			this.callback.onSuccess(this.data, this.message);
			this.callback.onComplete();
		}
	}
}
