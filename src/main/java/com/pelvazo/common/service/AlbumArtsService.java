/*
 * Downloads missing album-art thumbnails and reports progress to a subclass. fetchAllAlbums loads
 * an album cursor on a background task and queues every album without a cached "thumb" image;
 * fetchAlbum queues a single album. moveQueue then starts network tasks while fewer than
 * MAX_SIMULTANEOUS_DOWNLOADS are running, and each task calls it again when it ends, until the
 * queue and the task map are both empty. At that point the status goes back to idle and the
 * service stops itself. Only one fetch may run at a time, and each status change reaches
 * onStatusChanged on the thread that created the service.
 */
package com.pelvazo.common.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;

import com.pelvazo.common.AlbumArt;
import com.pelvazo.common.AlbumArt.AlbumInfo;
import com.pelvazo.common.Log;
import com.pelvazo.common.concurrent.AbsAsyncTask;
import com.pelvazo.common.media.MediaCursorFetcher;

import java.util.Enumeration;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class AlbumArtsService extends Service {

	/**
	 * Milliseconds that moveQueue sleeps before it starts each download.
	 */
	private static final int YIELD_PERIOD = 50;
	
	/**
	 * Cap on entries in mDownloadTasks; with 1, downloads run strictly one after another.
	 */
	private static final int MAX_SIMULTANEOUS_DOWNLOADS = 1;
	
	/**
	 * Running downloads keyed by album id; each task removes its own entry in finishTask, and an
	 * empty map together with an empty queue means the fetch is complete.
	 */
	private ConcurrentHashMap<Integer, NetworkFetchTask> mDownloadTasks = new ConcurrentHashMap<Integer, NetworkFetchTask>();
	
	/**
	 * Albums still waiting for a download; moveQueue polls from the head and cancel clears it.
	 */
	private ConcurrentLinkedQueue<AlbumInfo> mDownloadQueue = new ConcurrentLinkedQueue<AlbumInfo>();
	
	/**
	 * The no-argument Handler binds to the constructing thread's Looper, so runnables posted here
	 * run on that thread.
	 */
	private Handler mHandler = new Handler();
	
	private boolean mIsBinded = false;
	
	/**
	 * Id of the thread that constructed the service, which notifyListeners compares against.
	 */
	private final long mThreadId = Thread.currentThread().getId();
	
	/**
	 * Replaced by setStatus, never changed in place; starts idle with no album.
	 */
	private AlbumArtsServiceStatus mStatus = new AlbumArtsServiceStatus(AlbumArtsServiceStatus.STATUS_IDLE, AlbumArtsServiceStatus.INVALID_ALBUM_ID);
	
	/**
	 * Set while the album cursor is loading; cleared by cancel or on completion so that a stale
	 * task's result is ignored.
	 */
	private CursorTask mCursorTask = null;
	
	@Override
	public IBinder onBind(Intent intent) {
		mIsBinded = true;
		Log.d("PelvaZo", "AlbumArtsService:onBind");
		return getBinder(intent);
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		mIsBinded = false;
		Log.d("PelvaZo", "AlbumArtsService:onUnbind");
		// cancel runs first so the queue is emptied and running downloads are told to stop before
		// the service stops; returning false means onRebind is not requested.
		if (stopOnUnbind()) {
			Log.d("PelvaZo", "AlbumArtsService: stopSelf");
			cancel();
			stopSelf();
		}
		return false;
	}
	
	protected final boolean isBinded() {
		return mIsBinded;
	}
	
	protected final AlbumArtsServiceStatus getStatus() {
		return mStatus;
	}
	
	/**
	 * Fetch all albums
	 */
	protected void fetchAllAlbums() {
		Log.d("PelvaZo", "AlbumArtsService: Trying to fetch all albums");
		// A second fetch while the status is not idle is rejected by throwing rather than being
		// queued.
		if (mStatus.getStatus() != AlbumArtsServiceStatus.STATUS_IDLE) {
			throw new AssertionError("Only one fetch operation at time is supported!");
		}
		// No specific album yet; NetworkFetchTask.onPreExecute sets the album id once a download
		// actually starts.
		setStatus(AlbumArtsServiceStatus.STATUS_INPROGRESS, AlbumArtsServiceStatus.INVALID_ALBUM_ID);
		
		mCursorTask = new CursorTask();
		mCursorTask.execute();
	}
	
	/**
	 * Called when album cursor is fetched
	 */
	private void startAlbumsFetching(Cursor cursor) {
		try {
			// A null or empty cursor leaves the queue empty, which leads to the idle-and-stop
			// branch below.
			if (cursor != null && cursor.moveToFirst()) {
				do {
					AlbumInfo albumInfo = new AlbumInfo(cursor);
					if (!AlbumArt.albumArtExists(this, albumInfo.artist, albumInfo.album, "thumb")) {
						mDownloadQueue.offer(albumInfo);
					}
				}
				while (cursor.moveToNext());
			}
		} finally {
			// The cursor is closed even if building an AlbumInfo throws partway through the loop.
			if (cursor != null) {
				cursor.close();
			}
		}
		
		Log.d("PelvaZo", "AlbumArtsService: Albums to fetch: " + mDownloadQueue.size());
		
		if (mDownloadQueue.size() > 0) {
			moveQueue();
		} else {
			setStatus(AlbumArtsServiceStatus.STATUS_IDLE, AlbumArtsServiceStatus.INVALID_ALBUM_ID);
			Log.d("PelvaZo", "AlbumArtsService: No albums found - stopSelf");
			stopSelf();
		}
	}
	
	/**
	 * Fetch album artwork by album id
	 */
	protected void fetchAlbum(int albumId) {
		Log.d("PelvaZo", "AlbumArtsService: Trying to fetch album: " + albumId);
		if (mStatus.getStatus() != AlbumArtsServiceStatus.STATUS_IDLE) {
			throw new AssertionError("Only one fetch operation at time is supported!");
		}
		setStatus(AlbumArtsServiceStatus.STATUS_INPROGRESS, AlbumArtsServiceStatus.INVALID_ALBUM_ID);
		
		AlbumInfo albumInfo = AlbumArt.loadAlbumInfo(this, albumId);
		// An album whose thumbnail already exists finishes at once as idle and stops the service
		// without any download.
		if (!AlbumArt.albumArtExists(this, albumInfo.artist, albumInfo.album, "thumb")) {
			mDownloadQueue.offer(albumInfo);
			moveQueue();
		} else {
			setStatus(AlbumArtsServiceStatus.STATUS_IDLE, AlbumArtsServiceStatus.INVALID_ALBUM_ID);
			Log.d("PelvaZo", "AlbumArtsService: Album is already fetched: " + albumId + " - stopSelf");
			stopSelf();
		}
	}
	
	/**
	 * Stop albums fetching
	 */
	protected void cancel() {
		Log.d("PelvaZo", "AlbumArtsService: Trying to cancel fetching, status: " + mStatus);
		// When the status is idle there is nothing to cancel and the call does nothing.
		if (mStatus.getStatus() != AlbumArtsServiceStatus.STATUS_IDLE) {
			if (mCursorTask != null) {
				mCursorTask.cancel(true);
				mCursorTask = null;
			}
			mDownloadQueue.clear();
			for (Enumeration<NetworkFetchTask> e = mDownloadTasks.elements(); e.hasMoreElements();) {
				AlbumArt.RetrieveNetworkTask task = e.nextElement();
				task.cancel();
			}
			// With the queue now empty, moveQueue either finds no running task and switches to
			// idle and stops, or finds a task still in the map and leaves the final idle switch to
			// that task's finishTask.
			moveQueue();
		}
	}
	
	/**
	 * move albums queue and start next task
	 */
	private void moveQueue() {
		while (mDownloadTasks.size() < MAX_SIMULTANEOUS_DOWNLOADS) {
			AlbumInfo albumInfo = mDownloadQueue.poll();
			if (albumInfo == null) {
				// Idle is only reached when nothing is running; if poll returns null while a
				// download is still in the map, the loop just exits and waits for that task to
				// finish.
				if (mDownloadTasks.size() == 0) {
					setStatus(AlbumArtsServiceStatus.STATUS_IDLE, AlbumArtsServiceStatus.INVALID_ALBUM_ID);
					Log.d("PelvaZo", "AlbumArtsService: All albums have been fetched - stopSelf");
					stopSelf();
				}
				break;
			}
			final AlbumArt albumArt = new AlbumArt(albumInfo.getSong(), null);
			final NetworkFetchTask task = new NetworkFetchTask(this, albumArt, -1, -1, albumInfo.album_id);
			// If a task for the same album id is already registered, this task is never started
			// and the loop stops, so the album just polled is dropped.
			if (mDownloadTasks.putIfAbsent(albumInfo.album_id, task) != null) {
				break;
			}
			// Sleeps on whichever thread called moveQueue, before the task is started.
			yield();
			task.execute();
		}
	}
	
	/**
	 * Stop on unbind
	 */
	protected boolean stopOnUnbind() {
		// Subclasses return false to keep the service running after the last client unbinds.
		return true;
	}
	
	/**
	 * Update albums status
	 */
	private void setStatus(int status, int albumId) {
		// A fresh object each time lets listeners compare distinct old and new snapshots.
		final AlbumArtsServiceStatus oldStatus = mStatus;
		mStatus = new AlbumArtsServiceStatus(status, albumId);
		notifyListeners(oldStatus, mStatus);
	}
	
	/**
	 * notify status listeners
	 */
	private void notifyListeners(final AlbumArtsServiceStatus oldStatus, final AlbumArtsServiceStatus newStatus) {
		// On the creating thread the callback runs directly; from any other thread it is posted,
		// so onStatusChanged always runs on the thread that created the service.
		if (Thread.currentThread().getId() == mThreadId) {
			onStatusChanged(oldStatus, newStatus);
		} else {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					onStatusChanged(oldStatus, newStatus);
				}
				
			});
		}
	}
	
	/**
	 * slow down queue move
	 */
	private static void yield() {
		try {
			Thread.sleep(YIELD_PERIOD);
		} catch (InterruptedException e) {
			// Restores the interrupt flag that catching InterruptedException cleared.
			Thread.currentThread().interrupt();
		}
	}
	
	/**
	 * Abstract function for getting service binder
	 */
	protected abstract IBinder getBinder(Intent intent);
	
	/**
	 * Called when albums fetch status is updated
	 */
	protected abstract void onStatusChanged(AlbumArtsServiceStatus oldStatus, AlbumArtsServiceStatus newStatus);
	
	private class CursorTask extends AbsAsyncTask<Void, Integer, Cursor> {
		
		@Override
		public Cursor doInBackground(Void... params) {
			return MediaCursorFetcher.getAlbums(AlbumArtsService.this, 0, null);
		}

		@Override
		protected void onPostExecute(Cursor result) {
			super.onPostExecute(result);
			// A result from a task that cancel has already replaced or cleared is ignored.
			if (mCursorTask == this) {
				mCursorTask = null;
				if (!isCancelled()) {
					startAlbumsFetching(result);
				}
			}
		}
	}
	
	private class NetworkFetchTask extends AlbumArt.RetrieveNetworkTask {
		
		private int mAlbumId = AlbumArtsServiceStatus.INVALID_ALBUM_ID;
		
		public NetworkFetchTask(Context context, AlbumArt albumArt, int width, int height, int albumId) {
			super(context, albumArt, width, height);
			mAlbumId = albumId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// From here the status carries the id of the album being downloaded.
			AlbumArtsService.this.setStatus(AlbumArtsServiceStatus.STATUS_INPROGRESS, mAlbumId);
		}
		
		@Override
		protected void onResults(Bitmap result) {
			super.onResults(result);
			// A null bitmap caches nothing, but the task still finishes so the queue keeps moving.
			if (result != null) {
				AlbumArt.putAlbumArtToCache(mContext, getTaskArt().getSong(), result);
			}
			finishTask();
		}
		
		@Override
		protected void onError(Throwable e, Void... params) {
			super.onError(e, params);
			finishTask();
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			finishTask();
		}
		
		private void finishTask() {
			// The entry must be removed before moveQueue, or the size check would still see the
			// slot as taken and start nothing.
			AlbumArtsService.this.mDownloadTasks.remove(mAlbumId);
			AlbumArtsService.this.moveQueue();
		}
	}
	
}
