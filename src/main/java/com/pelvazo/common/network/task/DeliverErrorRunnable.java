/*
 * Runs on the main thread to report an error category and code to the caller, then signals
 * completion; it is skipped if the task was cancelled after posting.
 */
package com.pelvazo.common.network.task;

import com.pelvazo.common.network.NetworkDataCallback;
import com.pelvazo.common.network.NetworkDataError;

final class DeliverErrorRunnable implements Runnable {
	final CallbackDispatcher dispatcher;
	private final NetworkDataCallback callback;
	private final NetworkDataError error;
	/**
	 * The HTTP status for IO_ERROR; the other errors pass 0.
	 */
	private final int errorCode;

	DeliverErrorRunnable(CallbackDispatcher dispatcher,
			NetworkDataCallback callback, NetworkDataError error, int errorCode) {
		this.dispatcher = dispatcher;
		this.callback = callback;
		this.error = error;
		this.errorCode = errorCode;
	}

	@Override
	public final void run() {
		if (!this.dispatcher.task.mCancelled) {
			this.callback.onError(this.error, this.errorCode);
			this.callback.onComplete();
		}
	}
}
