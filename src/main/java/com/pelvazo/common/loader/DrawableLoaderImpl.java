/*
 * Loads drawable resources one id at a time on a small shared thread pool, merging requests for
 * the same id. load either attaches the caller to the running task when the ids match, or queues
 * it; processPending takes the queue head, pulls every other queued request with that id into one
 * batch and starts a TaskLoader. When the task finishes, it clears mTaskLoader and starts the next
 * batch, then hands the drawable, or null on failure, to each handler in its batch. Cancelling a
 * handler only drops its callback; the load still runs.
 */
package com.pelvazo.common.loader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.AsyncTaskCompat;

import com.pelvazo.common.Log;
import com.pelvazo.common.TaskResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.Executor;

public class DrawableLoaderImpl implements DrawableLoader {

	private Context mContext;
	private DrawableLoaderImpl.TaskLoader mTaskLoader;
	/**
	 * FIFO of requests not yet given to a task; processPending removes every entry matching the id
	 * it starts.
	 */
	private LinkedList<HandlerImpl> mPending;

	public DrawableLoaderImpl(Context context) {
		mContext = context;
		mPending = new LinkedList<HandlerImpl>();
	}

	@Override
	public Handler load(int id, DataHandler dataHandler) {
		HandlerImpl out = new HandlerImpl(dataHandler, id);

		// A request for the id being loaded joins that task's batch instead of loading it again.
		if (mTaskLoader != null && mTaskLoader.getId() == id) {
			mTaskLoader.addHandler(out);
		} else {
			mPending.offer(out);
			// Work starts here only when idle; otherwise the running task's completion drains the
			// queue.
			if (mTaskLoader == null) {
				processPending();
			}
		}
		return out;
	}

	// *******************************
	// Interactions with TaskLoader
	// *******************************
	private void onLoadingCompleted() {
		// Cleared before processPending so it can start the next batch; an empty queue leaves the
		// loader idle.
		mTaskLoader = null;
		processPending();
	}

	private void processPending() {
		HandlerImpl item = mPending.poll();
		if (item != null) {
			ArrayList<HandlerImpl> handlers = new ArrayList<HandlerImpl>();
			handlers.add(item);

			int id = item.getId();

			// Example: a queue of ids [5, 7, 5] yields a batch of both 5s, leaving [7] for the
			// next run.
			for (Iterator<HandlerImpl> itr = mPending.iterator(); itr.hasNext();) {
				HandlerImpl cur = itr.next();
				if (cur.getId() == id) {
					handlers.add(cur);
					itr.remove();
				}
			}

			mTaskLoader = new TaskLoader(this, id, handlers);
			mTaskLoader.executeOnExecutor(THREAD_POOL_EXECUTOR, new Void[0]);
		}
	}

	// *******************************
	// HandlerImpl
	// *******************************
	private static class HandlerImpl implements Handler {
		private DataHandler mDataHandler;
		private int mId;

		public HandlerImpl(DataHandler dataHandler, int id) {
			mDataHandler = dataHandler;
			mId = id;
		}

		@Override
		public void cancel() {
			// Only the callback is dropped; the handler stays in its batch and notifyCompleted
			// skips it.
			mDataHandler = null;
		}

		public int getId() {
			return mId;
		}

		public void notifyCompleted(Drawable drawable) {
			if (mDataHandler != null) {
				mDataHandler.onCompleted(drawable);
			}
		}
	}

	// *******************************
	// TaskLoader
	// *******************************

	private static class TaskLoader extends AsyncTaskCompat<Void, Void, TaskResult<Drawable>> {

		private DrawableLoaderImpl mOwner;
		private ArrayList<HandlerImpl> mHandlers;
		private Context mContext;
		private int mId;

		public TaskLoader(DrawableLoaderImpl owner, int id, ArrayList<HandlerImpl> handlers) {
			mOwner = owner;
			mHandlers = handlers;
			mContext = mOwner.mContext;
			mId = id;
		}

		@Override
		protected TaskResult<Drawable> doInBackground(Void... params) {
			Drawable image;
			try {
				image = mContext.getResources().getDrawable(mId);
			} catch (Throwable exception) {
				Log.e("DrawableLoaderImpl::TaskLoader::doInBackground: failed at id=" + mId,
						exception);
				return new TaskResult<Drawable>(exception);
			}
			return new TaskResult<Drawable>(image);
		}

		@Override
		protected void onPostExecute(TaskResult<Drawable> result) {
			if (isCancelled()) {
				return;
			}

			mOwner.onLoadingCompleted();

			Drawable data = null;
			if (result != null) {
				data = result.mData;
			}

			for (HandlerImpl handler : mHandlers) {
				handler.notifyCompleted(data);
			}
		}

		public int getId() {
			return mId;
		}

		public void addHandler(HandlerImpl handler) {
			mHandlers.add(handler);
		}
	}

	/**
	 * Shared thread pool on which drawables are loaded off the main thread.
	 */
	private static final int THREAD_COUNT = 3;
	private static final int WORK_QUEUE_CAPACITY = 128;
	private static final Executor THREAD_POOL_EXECUTOR = AsyncTaskCompat.createThreadPoolExecutor(
			"DrawableLoaderImpl", THREAD_COUNT, WORK_QUEUE_CAPACITY);
}
