package com.pelvazo.lyricplayer.android.common;

import com.pelvazo.common.Log;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * UserTask enables proper and easy use of {@link Thread} and {@link Handler}.
 * It can be subclassed to run a task in a background thread and synchronize
 * with the user interface thread. Subclasses of this class can override the
 * {@link #onPreExecute()}, {@link #onProgressUpdate(Object...)},
 * {@link #onResults(Object)}, {@link #onCancelled()} and
 * {@link #onError(Throwable, Object...)} methods to run custom code.
 */
public abstract class UserTask<Params, Progress, Result> {
	/**
	 * Indicates the current status of the task. Each status (except FINISHED)
	 * will be set only once during the lifetime of a task.
	 */
	public enum Status {
		/**
		 * Indicates that the task has just been created and has not been
		 * executed yet.
		 */
		PENDING,

		/**
		 * Indicates that the task is running.
		 */
		RUNNING,

		/**
		 * Indicates that {@link UserTask#onResults(Object)} has finished.
		 */
		FINISHED,
	}

	private static final String LOG_TAG = "AsyncTask";

	/**
	 * The pool grows past 3 threads only once the 15-slot queue is full, and then up to 15
	 * threads. That allows at most 15 running plus 15 queued tasks before execute() is rejected.
	 * Threads above the core size exit after 10 idle seconds.
	 */
	private static final int CORE_POOL_SIZE = 3;
	private static final int MAXIMUM_POOL_SIZE = 15;
	private static final int KEEP_ALIVE = 10;

	private static final BlockingQueue<Runnable> sWorkQueue = new LinkedBlockingQueue<Runnable>(MAXIMUM_POOL_SIZE);

	private static final ThreadFactory sThreadFactory = new ThreadFactory() {
		private final AtomicInteger mCount = new AtomicInteger(1);

		public Thread newThread(Runnable r) {
			return new Thread(r, "AsyncTask #" + mCount.getAndIncrement());
		}
	};

	private static final ThreadPoolExecutor sExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
			TimeUnit.SECONDS, sWorkQueue, sThreadFactory);

	private static final int MESSAGE_POST_RESULT = 0x1;
	private static final int MESSAGE_POST_PROGRESS = 0x2;
	private static final int MESSAGE_POST_CANCEL = 0x3;
	private static final int MESSAGE_POST_EXCEPTION = 0x4;

	/**
	 * Created when the class loads, so it binds to the Looper of that thread. The class must first
	 * be used on the UI thread for the on* callbacks to run there.
	 */
	private static final InternalHandler sHandler = new InternalHandler();

	/**
	 * Volatile because getStatus() may be read from any thread. Only a delivered result sets
	 * FINISHED; after an error or a cancellation the status stays RUNNING.
	 */
	private volatile Status mStatus = Status.PENDING;

	public final Status getStatus() {
		return mStatus;
	}

	/**
	 * Runs on the UI thread before {@link #doInBackground}.
	 * 
	 * @see #doInBackground
	 */
	protected void onPreExecute() {
	}

	/**
	 * Runs on the UI thread after {@link #doInBackground}. The specified result
	 * is the value returned by {@link #doInBackground}.
	 * 
	 * @param result
	 *            The result of the operation computed by {@link #doInBackground}.
	 *            
	 * @see #onPreExecute
	 * @see #doInBackground
	 * @see #onError(Throwable, Object...)
	 */
	protected void onResults(Result result) {
	}

	/**
	 * Runs on the UI thread if the operation throws an exception. The
	 * specified set of params is the value as {@link #execute(Object[])}.
	 * 
	 * @param values
	 *            The parameters the task was executed with.
	 *            
	 * @see #doInBackground
	 */
	protected void onError(Throwable exp, Params... values) {
	}

	/**
	 * Runs on the UI thread after {@link #publishProgress} is invoked. The
	 * specified values are the values passed to {@link #publishProgress}.
	 * 
	 * @param values
	 *            The values indicating progress.
	 *            
	 * @see #publishProgress
	 * @see #doInBackground
	 */
	protected void onProgressUpdate(Progress... values) {
	}

	/**
	 * <p>
	 * Runs on the UI thread after {@link #cancel} is invoked.
	 * </p>
	 * 
	 * @see #cancel(boolean)
	 * @see #isCancelled()
	 */
	protected void onCancelled() {
	}

	/**
	 * @return
	 * 	True if cancelled
	 */
	public final boolean isCancelled() {
		return mFuture.isCancelled();
	}

	/**
	 * @param mayInterruptIfRunning
	 * 		cancel the future
	 * @return 
	 * 		true if successful canceled else false
	 */
	public final boolean cancel(boolean mayInterruptIfRunning) {
		return mFuture.cancel(mayInterruptIfRunning);
	}

	/**
	 * Waits if necessary for the computation to complete, and then retrieves
	 * its result.
	 * 
	 * @return The computed result.
	 * 
	 * @throws CancellationException
	 *             If the computation was cancelled.
	 * @throws ExecutionException
	 *             If the computation threw an exception.
	 * @throws InterruptedException
	 *             If the current thread was interrupted while waiting.
	 */
	public final Result get() throws InterruptedException, ExecutionException {
		return mFuture.get();
	}

	/**
	 * Waits if necessary for at most the given time for the computation to
	 * complete, and then retrieves its result.
	 * 
	 * @param timeout
	 *            Time to wait before cancelling the operation.
	 * @param unit
	 *            The time unit for the timeout.
	 * 
	 * @return The computed result.
	 * 
	 * @throws CancellationException
	 *             If the computation was cancelled.
	 * @throws ExecutionException
	 *             If the computation threw an exception.
	 * @throws InterruptedException
	 *             If the current thread was interrupted while waiting.
	 * @throws TimeoutException
	 *             If the wait timed out.
	 */
	public final Result get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
		return mFuture.get(timeout, unit);
	}

	/**
	 * Executes the task with the specified parameters. The task returns itself
	 * (this) so that the caller can keep a reference to it.
	 * 
	 * @param params
	 *            The parameters of the task.
	 * 
	 * @return This instance of UserTask.
	 * 
	 * @throws IllegalStateException
	 *             If {@link #getStatus()} returns either {@link Status#RUNNING}
	 *             or {@link Status#FINISHED}.
	 */
	public final UserTask<Params, Progress, Result> execute(Params... params) {
		// A task runs at most once, which matches the single-use FutureTask below.
		if (mStatus != Status.PENDING) {
			switch (mStatus) {
				case RUNNING:
					throw new IllegalStateException("Cannot execute task:" + " the task is already running.");
				case FINISHED:
					throw new IllegalStateException("Cannot execute task:" + " the task has already been executed "
							+ "(a task can be executed only once)");
				default:
					break;
			}
		}

		mStatus = Status.RUNNING;

		// Runs synchronously on the caller's thread, before the work is queued.
		onPreExecute();

		// Params must be stored before submission. Handing the future to the executor makes them
		// visible to the worker thread.
		mWorker.mParams = params;
		try {
			sExecutor.execute(mFuture);
		} catch (RejectedExecutionException e) {
			mFuture.cancel(false);
		}

		return this;
	}

	/**
	 * This method must be called from {@link #doInBackground} to update the
	 * task status and trigger a call on {@link #onProgressUpdate}.
	 * 
	 * @param values
	 *            The progress values to update the UI with.
	 * 
	 * @see #onProgressUpdate
	 * @see #doInBackground
	 */
	protected final void publishProgress(Progress... values) {
		// Callable from the worker thread. The handler delivers onProgressUpdate later on its own
		// thread, so the values should not be changed after posting.
		sHandler.obtainMessage(MESSAGE_POST_PROGRESS, new AsyncTaskResult<Progress>(this, values)).sendToTarget();
	}

	/**
	 * FINISHED is set only after onResults returns, so the callback itself still sees RUNNING.
	 */
	private void finish(Result result) {
		onResults(result);
		mStatus = Status.FINISHED;
	}

	protected abstract Result doInBackground(Params... params) throws Exception;

	private static class InternalHandler extends Handler {
		@SuppressWarnings({"unchecked", "RawUseOfParameterizedType"})
		@Override
		public void handleMessage(Message msg) {
			AsyncTaskResult result = (AsyncTaskResult) msg.obj;
			switch (msg.what) {
				case MESSAGE_POST_RESULT:
					// There is only one result
					result.mTask.finish(result.mData[0]);
					break;
				case MESSAGE_POST_PROGRESS:
					result.mTask.onProgressUpdate(result.mData);
					break;
				case MESSAGE_POST_CANCEL:
					result.mTask.onCancelled();
					break;
				case MESSAGE_POST_EXCEPTION:
					// Here mData holds the original params, so onError receives what execute() was
					// given.
					result.mTask.onError(result.mExp, result.mData);
			}
		}
	}

	private static abstract class WorkerRunnable<Params, Result> implements Callable<Result> {
		Params[] mParams;
	}

	private final WorkerRunnable<Params, Result> mWorker = new WorkerRunnable<Params, Result>() {
		public Result call() throws Exception {
			// Lowering the priority keeps background work from competing with the UI thread.
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			Result result = doInBackground(mParams);
			return result;
		}
	};

	/**
	 * Must be declared after mWorker, because field initializers run in order and the FutureTask
	 * needs a non-null callable.
	 */
	private final FutureTask<Result> mFuture = new FutureTask<Result>(mWorker) {			
		// Runs on the thread that completed or cancelled the future. Every outcome is therefore
		// posted to sHandler instead of calling the on* methods here.
		@Override
		@SuppressWarnings({"unchecked", "RawUseOfParameterizedType"})
		protected void done() {
			Message message;
			Result result = null;

			try {
				// The future is already done, so get() returns without blocking.
				result = get();
			} catch (InterruptedException e) {
				// An interrupt is only logged; control falls through and posts a null result.
				android.util.Log.w(LOG_TAG, e);
			} catch (ExecutionException e) {
				// The exception is unwrapped so onError sees what doInBackground threw, not the
				// ExecutionException wrapper.
				message = sHandler.obtainMessage(MESSAGE_POST_EXCEPTION, new AsyncTaskResult<Params>(UserTask.this, e.getCause(), mWorker.mParams));
				message.sendToTarget();
				return;
			} catch (CancellationException e) {
				message = sHandler.obtainMessage(MESSAGE_POST_CANCEL, new AsyncTaskResult<Params>(UserTask.this));
				message.sendToTarget();
				return;
			} catch (Throwable e) {
				message = sHandler.obtainMessage(MESSAGE_POST_EXCEPTION, new AsyncTaskResult<Params>(UserTask.this, e, mWorker.mParams));
				message.sendToTarget();
				return;
			}

			message = sHandler.obtainMessage(MESSAGE_POST_RESULT, new AsyncTaskResult<Result>(UserTask.this, result));
			message.sendToTarget();
		}
	};

	/**
	 * Carries the task plus either a result, progress values or the params for onError. mExp is
	 * set only for exceptions.
	 */
	private static class AsyncTaskResult<Data> {
		final UserTask mTask;
		final Throwable mExp;
		final Data[] mData;

		AsyncTaskResult(UserTask task, Data... data) {
			mTask = task;
			mData = data;
			mExp = null;
		}
		AsyncTaskResult(UserTask task, Throwable exp, Data... data) {
			mTask = task;
			mExp = exp;
			mData = data;
		}
	}
}
