package com.pelvazo.common.network.task;

import android.os.Handler;
import android.os.Looper;

import com.pelvazo.common.Log;
import com.pelvazo.common.exception.ParseException;
import com.pelvazo.common.http.HttpUtils;
import com.pelvazo.common.network.NetworkDataError;
import com.pelvazo.common.network.NetworkDataHandler;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Everything runs on the main thread, except for the actual network fetch and
 * inflation.
 * 
 */
public abstract class AbstractNetworkDataTask<T, P> implements NetworkDataTask
{
	/**
	 * With zero retries the do/while body runs once and canRetry always returns false, so the
	 * sleep and backoff are never reached.
	 */
	private static final int MAX_RETRIES = 0;

	/** An internal handler that makes things execute that in the main thread. */
	Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * The data handler that refers to the data handler being passed in the
	 * constructor.
	 */
	final NetworkDataHandler<T> mDataHandler;

	/** internal state */
	boolean mCancelled;
	private Future<?> mFuture;
	private boolean mGZippedResponseAllowed;

	private int retryCount = 0;
	private int retryDelay = 2; // seconds

	private static final int CORE_POOL_SIZE = 5;
	private static final int MAXIMUM_POOL_SIZE = 128;
	private static final int WORK_QUEUE_CAPACITY = 64;
	private static final int KEEP_ALIVE = 1;

	// shared
	private static final ThreadFactory sThreadFactory;
	private static final BlockingQueue<Runnable> sPoolWorkQueue;

	// The rejection policy handler decides which task gets boot. We prefer the
	// last one to be active.
	// Including any cancelled previous objects.
	private static final RejectedExecutionHandler REJECTION_POLICY_HANDLER = new RejectedExecutionHandler()
	{
		@Override
		public void rejectedExecution(Runnable newTaskRunnable,
				ThreadPoolExecutor executor)
		{
			if (!executor.isShutdown())
			{
				// get the oldest task and insert the new task
				Runnable oldTaskRunnable = executor.getQueue().poll();

				// execute() queues each task inside its future, which holds the task.
				if (oldTaskRunnable instanceof QueuedTask)
				{
					oldTaskRunnable = ((QueuedTask) oldTaskRunnable).task;
				}
				if (oldTaskRunnable instanceof AbstractNetworkDataTask<?, ?>)
				{
					Log.d("AbstractNetworkDataTask::REJECTION_HANDLER::rejectedExecution: ["
							+ oldTaskRunnable.getClass().getName() + "]: rejected");

					@SuppressWarnings("unchecked")
					AbstractNetworkDataTask<?, ?> oldTask = (AbstractNetworkDataTask<?, ?>) oldTaskRunnable;
					oldTask.mDataHandler.onError(NetworkDataError.REJECTED, 0);
				}
				// Re-enters execute; if the queue is still full and no thread can be added, the
				// handler runs again and evicts another task.
				executor.execute(newTaskRunnable);
			}
		}
	};

	static
	{
		sThreadFactory = new ThreadFactory()
		{
			private final AtomicInteger mCount = new AtomicInteger(1);

			public Thread newThread(Runnable r)
			{
				Thread thread = new Thread(r, "NetworkTask #"
						+ mCount.getAndIncrement());
				thread.setPriority(Thread.MAX_PRIORITY);
				return thread;
			}
		};
		// The queue is bounded so that once 64 tasks wait, extra threads up to 128 are created
		// before rejection happens.
		sPoolWorkQueue = new LinkedBlockingQueue<Runnable>(WORK_QUEUE_CAPACITY);
	}

	/** The future that execute() queues, keeping its task for the rejection handler. */
	private static final class QueuedTask extends FutureTask<Void>
	{
		final AbstractNetworkDataTask<?, ?> task;

		QueuedTask(AbstractNetworkDataTask<?, ?> task)
		{
			super(task, null);
			this.task = task;
		}
	}

	public static final ExecutorService THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(
			CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS,
			sPoolWorkQueue, sThreadFactory, REJECTION_POLICY_HANDLER);

	/**
	 * Constructor
	 * 
	 * @param dataHandler
	 *            Any implementation of {@link NetworkDataHandler} associated
	 *            with this network data task.
	 */
	public AbstractNetworkDataTask(NetworkDataHandler<T> dataHandler)
	{
		// Wraps the caller's handler so every callback is posted to the main thread, is dropped
		// once cancelled, and is followed by onStopLoad exactly once.
		this.mDataHandler = new NetworkDataHandler<T>()
		{
			@Override
			public void onDataReady(final T data, final String etag)
			{
				if (!mCancelled)
				{
					handler.post(new Runnable()
					{
						public void run()
						{
							// IMPORTANT. Check it again in case the task was
							// cancelled.
							if (!mCancelled)
							{
								dataHandler.onDataReady(data, etag);
								dataHandler.onStopLoad();
							}
						}
					});
				}
			}

			@Override
			public void onDataNotModified()
			{
				if (!mCancelled)
				{
					handler.post(new Runnable()
					{
						public void run()
						{
							if (!mCancelled)
							{
								dataHandler.onDataNotModified();
								dataHandler.onStopLoad();
							}
						}
					});
				}
			}

			@Override
			public void onError(final NetworkDataError error,
					final int errorCode)
			{
				if (!mCancelled)
				{
					handler.post(new Runnable()
					{
						public void run()
						{
							if (!mCancelled)
							{
								dataHandler.onError(error, errorCode);
								dataHandler.onStopLoad();
							}
						}
					});
				}
			}

			@Override
			public void onStopLoad()
			{
				// onStopLoad is issued by the wrapper after each result callback; the task itself
				// must never call it.
				throw new IllegalStateException("Don't call me ever!");
			}
		};
	}

	protected void setGZippedResponseAllowed(boolean aValue) {
		this.mGZippedResponseAllowed = aValue;
	}

	public AbstractNetworkDataTask<T, P> execute()
	{
		// mFuture is set only after execute returns, so a worker thread may start run() while it is
		// still null.
		QueuedTask future = new QueuedTask(this);
		THREAD_POOL_EXECUTOR.execute(future);
		this.mFuture = future;

		return this;
	}

	public void cancel()
	{
		// The flag is set before interrupting so callbacks already posted see it and stay silent.
		this.mCancelled = true;
		if (mFuture != null)
		{
			mFuture.cancel(true);
		}
	} // cancel()

	@SuppressWarnings("resource")
	public void run()
	{
		// A null future on the main thread means run() was called directly rather than through
		// execute(); on a worker it only means execute() has not yet stored the future.
		if (mFuture == null)
		{
			if (handler.getLooper().getThread() == Thread.currentThread())
			{
				Log.d("AbstractNetworkDataTask::run[" + this.getClass().getSimpleName()
						+ "]: no future. q.cnt=" + sPoolWorkQueue.size());

				mDataHandler.onError(NetworkDataError.UNKNOWN, 0);
				return;
			}
			Log.d("AbstractNetworkDataTask::run[" + this.getClass().getSimpleName()
					+ "]: no future. worker thread. keep running");
		}

		InputStream stream = null;

		try
		{
			String eTag = null;
			boolean error = false;
			boolean parseError = false;
			boolean notModified = false;
			int errorCode = 0;
			P data = null;

			this.onBeginRequestExecution();

			HttpResponse response = null;

			do
			{
				if (mCancelled)
				{
					break;
				}

				// Per-attempt state is reset so a failed earlier attempt cannot leak flags or data
				// into a retry.
				error = false;
				parseError = false;
				notModified = false;
				errorCode = 0;
				data = null;
				stream = null;

				HttpUriRequest request = this.getRequest();

				// A non-null etag makes the server answer 304, which is reported as
				// onDataNotModified instead of data.
				eTag = getRequestETag();

				if (eTag != null)
				{
					request.addHeader("If-None-Match", eTag);
				}

				if (this.mGZippedResponseAllowed)
				{
					request.addHeader("Accept-Encoding", "gzip");
				}

				try
				{
					this.onBeforeNetworkRequest();

					response = HttpUtils.getHttpClient().execute(request);

					// Check if the user cancelled this task. This may occur
					// during the http call; the unread answer is closed so its
					// connection goes back to the pool.
					if (mCancelled)
					{
						HttpUtils.consume(response);
						break;
					}

					this.onAfterNetworkResponse();

					final StatusLine statusLine = response.getStatusLine();

					errorCode = statusLine.getStatusCode();

					switch (errorCode)
					{
						case HttpStatus.SC_OK:
							final HttpEntity entity = response.getEntity();
							final Header e = response.getFirstHeader("ETag");

							if (e != null)
							{
								// The response etag replaces the request etag so onHandleData
								// receives the value matching the new data.
								eTag = e.getValue();
							}

							this.onBeforeDownload();

							stream = entity.getContent();

							final Header contentEncoding = response
									.getFirstHeader("Content-Encoding");
							if (contentEncoding != null
									&& "gzip".equalsIgnoreCase(contentEncoding
											.getValue()))
							{
								// Decompress only when the server declares gzip; the header
								// request alone does not guarantee it.
								stream = new GZIPInputStream(stream);
							}

							stream = new BufferedInputStream(stream);

							try
							{
								data = inflateData(stream);
							}
							catch (ParseException e1)
							{
								Log.e("AbstractNetworkDataTask parse error", e1);

								parseError = true;
							}

							// Called even after a parse error, in which case data is null.
							this.onAfterDownload(data);

							break;
						case HttpStatus.SC_NOT_MODIFIED:
							notModified = true;

							break;
						// Any status other than 200 or 304, including other 2xx codes, is treated
						// as an error and its code passed to onError.
						default:
							Log.e("AbstractNetworkDataTask http error "
									+ errorCode);
							error = true;
							// The finally below closes the error answer's body, which gives its connection back to the pool.
							stream = response.getEntity() != null ? response.getEntity().getContent() : null;

							break;
					}
				}
				catch (IOException e)
				{
					Log.e("AbstractNetworkDataTask io error", e);
					error = true;
				}
				finally
				{
					// attempt to close it
					if (stream != null)
					{
						try
						{
							stream.close();
						}
						catch (IOException e)
						{
							Log.e("AbstractNetworkDataTask stream close", e);
						}
					}
				}
			}
			while (error && canRetry());

			if (!mCancelled)
			{
				this.onEndRequestExecution();

				// User may still have cancelled and processing may proceed.
				try
				{
					// Parse errors take priority over other outcomes; exactly one result callback
					// is issued per run.
					if (parseError)
					{
						mDataHandler.onError(NetworkDataError.PARSE_ERROR, 0);
					}
					else if (error)
					{
						mDataHandler.onError(NetworkDataError.IO_ERROR, errorCode);
					}
					else if (!notModified)
					{
						this.onHandleData(mDataHandler, data, eTag);
					}
					else
					{
						mDataHandler.onDataNotModified();
					}
				}
				catch (Exception e)
				{
					Log.e("An error occurred while handling data", e);

					mDataHandler.onError(NetworkDataError.UNKNOWN, 0);
				}
			}
		}
		catch (Exception e)
		{
			Log.e("Error in AbstractNetworkTask.", e);
			mDataHandler.onError(NetworkDataError.UNKNOWN, 0);
		}

		// User has cancelled.
		if (mCancelled)
		{
			this.onRequestExecutionCanceled();
		}
	} // run()

	private boolean canRetry()
	{
		if (retryCount >= MAX_RETRIES)
		{
			Log.i("Exceeded MAX RETRIES for "
					+ this.getClass().getSimpleName() + "["
					+ getRequest().getURI() + "]");
			return false;
		}
		Log.i("Retrying request for " + this.getClass().getSimpleName());
		retryCount += 1;

		try
		{
			// retryDelay doubles each attempt, e.g. 2 s, then 4 s, then 8 s.
			Thread.sleep(retryDelay * 1000);
		}
		catch (InterruptedException e)
		{
			Log.e("can retry", e);
		}

		retryDelay *= 2; // exponential backoff

		return true;
	}

	protected void onRequestExecutionCanceled()
	{
		// For subclasses.
	}

	protected void onBeginRequestExecution()
	{
		// For subclasses.
	}

	protected void onBeforeNetworkRequest()
	{
		// For subclasses.
	}

	protected void onAfterNetworkResponse()
	{
		// For subclasses.
	}

	protected void onBeforeDownload()
	{
		// For subclasses.
	}

	protected void onAfterDownload(P inflatedData)
	{
		// For subclasses.
	}

	protected void onBeforeParsing()
	{
		// For subclasses.
	}

	protected void onAfterParsing()
	{
		// For subclasses.
	}

	protected void onEndRequestExecution()
	{
		// For subclasses.
	}

	protected String getRequestETag()
	{
		// For subclasses.
		return null;
	}

	protected abstract HttpUriRequest getRequest();

	protected abstract P inflateData(InputStream stream) throws IOException,
			ParseException;

	protected abstract void onHandleData(NetworkDataHandler<T> dataHandler,
			P data, String eTag);
}
