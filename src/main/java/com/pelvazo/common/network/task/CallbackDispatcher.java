/*
 * Wraps a task's caller callback so that results from the worker thread are posted to the main
 * thread as runnables. Posting is skipped once the task is cancelled, and each runnable checks
 * again before it invokes the caller.
 */
package com.pelvazo.common.network.task;

import com.pelvazo.common.network.NetworkDataCallback;
import com.pelvazo.common.network.NetworkDataError;

/* Internal use only! */
final class CallbackDispatcher implements NetworkDataCallback {
	private final NetworkDataCallback callback;
	/**
	 * The runnables read this task's cancelled flag.
	 */
	final AbstractNetworkDataTask<?, ?> task;

	CallbackDispatcher(AbstractNetworkDataTask<?, ?> task, NetworkDataCallback callback) {
		this.task = task;
		this.callback = callback;
	}

	@Override
	public final void onSuccess(Object data, String m) {
		if (!this.task.mCancelled) {
			this.task.handler.post(new DeliverDataRunnable(this,
					this.callback, data, m));
		}
	}

	@Override
	public final void onNotModified() {
		if (!this.task.mCancelled) {
			this.task.handler.post(new DeliverNotModifiedRunnable(this,
					this.callback));
		}
	}

	@Override
	public final void onError(NetworkDataError errCode, int statusCode) {
		if (!this.task.mCancelled) {
			this.task.handler.post(new DeliverErrorRunnable(this,
					this.callback, errCode, statusCode));
		}
	}

	@Override
	public final void onComplete() {
		// The runnables call the caller's onComplete directly, right after the result.
		throw new IllegalStateException("Don't call me ever!");
	}
}
