/*
 * Handles a full executor by evicting the oldest queued task and executing the new one. After
 * shutdown, the new task is silently dropped. If the evicted task is an AbstractNetworkDataTask, it
 * gets a REJECTED error through its dispatcher on the main thread.
 */
package com.pelvazo.common.network.task;

import com.pelvazo.common.Log;
import com.pelvazo.common.network.NetworkDataError;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Drops the oldest queued task, reporting it as rejected, and runs the new one
 */
final class NetworkTaskRejectionHandler implements RejectedExecutionHandler {
	@Override
	public final void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {

		if (executor.isShutdown()) {
			return;
		}

		// Returns null when the queue is empty.
		Runnable oldestRunnable = executor.getQueue().poll();
		AbstractNetworkDataTask<?, ?> task = null;
		if (oldestRunnable instanceof AbstractNetworkDataTask) {
			task = (AbstractNetworkDataTask<?, ?>) oldestRunnable;
			Log.debug("AbstractNetworkDataTask::REJECTION_HANDLER::rejectedExecution: ["
					+ oldestRunnable.getClass().getName() + "]: rejected");
			task.mDataHandler.onError(NetworkDataError.REJECTED, 0);
		}
		executor.execute(r);
	}
}
