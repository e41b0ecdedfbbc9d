/*
 * Loads cover art for artist, album and song requests on a worker pool, trying in turn a custom
 * image held in the storage cache, the media library's art file and a network service, and can
 * also store a custom image or export a found image to a cache file. Callers on the main thread
 * use get, putCustom and export. scheduleTask checks each request and files it into one
 * AlbumTaskQueue per artist and album pair, which runs one task at a time. Operations read and
 * write the shared GenericStorageCache, resize or reflect images to the requested size, and
 * results reach listeners from onPostExecute.
 */
package com.pelvazo.common.media.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.AsyncTaskCompat;
import android.text.TextUtils;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.Log;
import com.pelvazo.common.TaskResult;
import com.pelvazo.common.cache.GenericStorageCache;
import com.pelvazo.common.http.HttpUtils;
import com.pelvazo.common.media.MediaCursorFetcher;
import com.pelvazo.common.twapi.AlbumArtSize;
import com.pelvazo.common.twapi.PelvaZoProtocol;
import com.pelvazo.common.twapi.UrlServiceApi;
import com.pelvazo.common.util.BitmapUtil;
import com.pelvazo.common.view.BitmapCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.concurrent.Executor;

import org.apache.http.HttpStatus;

/**
 * mQueues is a plain LinkedHashMap with no locking, and scheduleTask only touches it on the main
 * thread. Queue bookkeeping therefore stays on that thread, while the actual image work runs on
 * the static thread pool.
 */
public class AlbumArtCache2 implements GenericAlbumArtLoader {
	
	private final Context mContext;
	private final GenericStorageCache mStorageCache;
	private final BitmapCache mMemoryCache;
	/**
	 * RGB_565 stores two bytes per pixel instead of four and has no alpha channel. All operations
	 * share this one options object through OperationBase.
	 */
	private final BitmapFactory.Options mDecodeOptions;
	private final PelvaZoProtocol mProtocol;
	/**
	 * Holds one queue per artist and album key. An entry is removed by onQueueEmpty once its queue
	 * has no running task and nothing pending, so the map only holds active keys.
	 */
	private final LinkedHashMap<AlbumTaskQueueKey, AlbumTaskQueue> mQueues;
	/**
	 * A Handler built with no Looper argument binds to the constructing thread's looper, so the
	 * constructor must run on a looper thread. Invalid requests are reported through this handler,
	 * so their listener runs after scheduleTask returns rather than inside get, putCustom or
	 * export.
	 */
	private final Handler mHandler;
	
	public AlbumArtCache2(Context context, GenericStorageCache storageCache, BitmapCache memoryCache, PelvaZoProtocol protocol) {
		mContext = context;
		mStorageCache = storageCache;
		mMemoryCache = memoryCache;
		mProtocol = protocol;
		mDecodeOptions = new BitmapFactory.Options();
		mDecodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		mQueues = new LinkedHashMap<AlbumTaskQueueKey, AlbumTaskQueue>();
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Only MSG_COMPLETE_INVALID_REQUEST is handled here; any other code is passed on
				// to the base Handler.
				boolean ok = true;
				switch (msg.what) {
					case MSG_COMPLETE_INVALID_REQUEST: {
						if (msg.obj instanceof TaskDefinition) {
							final TaskDefinition taskDef = (TaskDefinition)msg.obj;
							// An invalid request is reported as not succeeded, with no image,
							// source or path.
							notifyRequestCompleted(taskDef.mRequest, taskDef.mType, false, null, null, null);
						}
						break;
					}
					default: ok = false;
				}
				if (!ok) super.handleMessage(msg);
			}
		};
	}
	
	/**
	 * Enqueue a task to get an album image or result from memory cache.
	 * @param request [non-null] Request definition.
	 * @return If result already exists in memory cache, it will be returned immediately, otherwise null.
	 */
	@Override
	public Bitmap get(AlbumArtRequest request) {
		// A memory-cache hit is returned at once, and no task is scheduled, so the listener is not
		// called for that request. On a miss the method returns null and the listener later
		// receives the result.
		Bitmap out = null;
		if (request == null) {
			Log.d("AlbumArtCache2::get: no request");
		} else {
			// When bit 1 of mDataMode is clear, the memory cache is skipped and a GET task is
			// always scheduled.
			if ((request.mDataMode & 1) != 0) {
				out = mMemoryCache.get(BitmapCache.BitmapType.COVER, request.getCacheId());
				if (out != null) {
					Log.d("AlbumArtCache2::get: got from memory cache[" + request + "]");
					return out;
				}
			}
			// scheduleTask may reject the request. A rejection reaches the listener only through
			// the handler, and only for the checks that come after the listener check.
			scheduleTask(new TaskDefinition(AlbumArtCacheTaskType.GET, request, null));
		}
		return out;
	}
	
	/**
	 * Enqueue a cover image into cache.
	 * @param request [non-null] Request definition. There should be at least one non-null name of song or album, and artist.
	 * @param image [non-null] Image to be cached.
	 */
	public void putCustom(AlbumArtRequest request, Bitmap image) {
		// The image travels with the definition into TaskPutCustom, which encodes it as PNG on the
		// worker thread.
		scheduleTask(new TaskDefinition(AlbumArtCacheTaskType.PUT_CUSTOM, request, image));
	}
	
	/**
	 * Enqueue a task to get a custom image, or get it like with get method, export to a file and provide in result the file path.
	 * @param request [non-null] Request definition.
	 */
	public void export(AlbumArtRequest request) {
		// On success the listener receives a file path and no bitmap.
		scheduleTask(new TaskDefinition(AlbumArtCacheTaskType.EXPORT, request, null));
	}
	
	//
	// private classes
	//
	
	private static final int WORK_QUEUE_CAPACITY = 256;
	private static final int THREAD_COUNT = 10;
	private static final Executor THREAD_POOL_EXECUTOR = AsyncTaskCompat.createThreadPoolExecutor("AlbumArtCache2", THREAD_COUNT, WORK_QUEUE_CAPACITY);
	/**
	 * Memory-cache entries written by tasks live 60000 ms, which is one minute.
	 */
	private static final long TIME_EXPIRE_MEMORY_DEFAULT = 60000;
	/**
	 * 1000 * 60 * 60 = 3,600,000 ms, so exported files expire after one hour.
	 */
	private static final long TIME_EXPIRE_EXPORT_DEFAULT = 1000 * 60 * 60;
	/**
	 * These base and parameter names form the storage keys built by calcUri and calcStreamUri.
	 * Changing any of them changes every key, so items already in storage would no longer be
	 * found.
	 */
	private static final String URI_BASE = "albumart:///";
	private static final String URI_SCHEME = "albumart";
	private static final String URI_PARAM_ARTIST = "artist";
	private static final String URI_PARAM_ALBUM = "album";
	private static final String URI_PARAM_TITLE = "title";
	private static final String URI_PARAM_WIDTH = "w";
	private static final String URI_PARAM_HEIGHT = "h";
	private static final String URI_PARAM_ART_SOURCE = "src";
	private static final String URI_PARAM_REFLECT = "reflect";
	private static final String URI_PARAM_EXTERNAL_URI = "u";
	/**
	 * 1000L * 60 * 60 * 24 * 30 = 2,592,000,000 ms, which is 30 days. The L suffix is needed
	 * because this exceeds the int maximum of 2,147,483,647.
	 */
	private static final long TIME_EXPIRE_STORAGE_DEFAULT = 1000L * 60 * 60 * 24 * 30;
	private static final int MSG_COMPLETE_INVALID_REQUEST = 1;
	/**
	 * A sentinel compared only by identity. getMainImage(true) returns it to say that a stored
	 * main image exists without decoding it, and execute never recycles it or returns it to a
	 * task.
	 */
	private static final Bitmap BITMAP_NOT_MODIFIED = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
	
	/**
	 * An immutable record of one enqueued call: its type, its request, and the image for
	 * PUT_CUSTOM, which is null for the other types.
	 */
	private static class TaskDefinition {
		public final AlbumArtCacheTaskType mType;
		public final AlbumArtRequest mRequest;
		public final Bitmap mImage;
		
		public TaskDefinition(AlbumArtCacheTaskType type, AlbumArtRequest request, Bitmap image) {
			mType = type;
			mRequest = request;
			mImage = image;
		}
	}
	
	/**
	 * Groups requests by artist and album only, so song-level and album-level requests for one
	 * album share a queue. TextUtils.equals treats a null album and an empty album as different
	 * keys.
	 */
	private static class AlbumTaskQueueKey {
		public final String mArtist;
		public final String mAlbum;
		
		public AlbumTaskQueueKey(AlbumArtRequest request) {
			mArtist = request.mArtist;
			mAlbum = request.mAlbum;
		}
		
		@Override
		public boolean equals(Object obj) {
			boolean out = false;
			if (this == obj) out = true;
			else if (obj instanceof AlbumTaskQueueKey) {
				final AlbumTaskQueueKey objKey = (AlbumTaskQueueKey)obj;
				out = TextUtils.equals(mArtist, objKey.mArtist) && TextUtils.equals(mAlbum, objKey.mAlbum);
			}
			return out;
		}
		
		@Override
		public int hashCode() {
			// Starts at 13 and hashes null as 0. For example, artist "a" (hash 97) with a null
			// album gives 31 * 13 + 97 = 500, then 31 * 500 + 0 = 15500.
			int out = 13;
			out = 31 * out + ((mArtist != null) ? mArtist.hashCode() : 0);
			out = 31 * out + ((mAlbum != null) ? mAlbum.hashCode() : 0);
			return out;
		}
	}
	
	//
	// AlbumTaskQueue
	//
	
	private static class AlbumTaskQueue {
		public final AlbumArtCache2 mOwner;
		public final AlbumTaskQueueKey mKey;
		public final LinkedList<TaskDefinition> mPending;
		/**
		 * This is the single task in flight, or null when idle. It is cleared only by
		 * onTaskCompleted for the same instance.
		 */
		private TaskBase<?> mTask;
		
		public AlbumTaskQueue(AlbumArtCache2 owner, AlbumTaskQueueKey key) {
			mOwner = owner;
			mKey = key;
			mPending = new LinkedList<TaskDefinition>();
		}
		
		/**
		 * A definition first tries to join the running task, which accepts only an equal GET
		 * request. Otherwise it is appended, and processPending starts it if the queue is idle.
		 */
		public boolean join(TaskDefinition taskDef) {
			boolean out = true;
			if ((mTask == null) || !mTask.join(taskDef)) {
				mPending.offer(taskDef);
				processPending();
			}
			return out;
		}
		
		/**
		 * Does nothing while a task runs. When idle, it takes the first definition whose request
		 * is not cancelled, builds the matching task, and lets that task absorb the identical GET
		 * requests right behind it before executing it on the pool.
		 */
		public void processPending() {
			if (mTask == null) {
				TaskDefinition def = null;
				for (;;) {
					TaskDefinition cur = mPending.poll();
					if (cur == null) break;
					// A cancelled definition is dropped silently, and its listener is never
					// called.
					if (cur.mRequest.isCancelled()) continue;
					def = cur;
					break;
				}
				if (def != null) {
					mTask = null;
					switch (def.mType) {
						case GET: {
							mTask = new TaskGet(this, def.mRequest, false);
							break;
						}
						case EXPORT: {
							mTask = new TaskGet(this, def.mRequest, true);
							break;
						}
						case PUT_CUSTOM: {
							mTask = new TaskPutCustom(this, def.mRequest, def.mImage);
							break;
						}
						default:
							break;
					}
					// Absorbing stops at the first definition the task rejects, which keeps the
					// remaining definitions in their original order for later tasks.
					for (;;) {
						TaskDefinition cur = mPending.peek();
						if (cur == null) break;
						if (cur.mRequest.isCancelled()) {
							mPending.poll();
							continue;
						}
						if (mTask.join(cur)) {
							mPending.poll();
							continue;
						}
						break;
					}
					mTask.executeOnExecutor(THREAD_POOL_EXECUTOR);
				}
			}
			// After a task starts, mTask is non-null, so the queue removes itself from the owner's
			// map only when nothing was started and nothing is left.
			if (mTask == null && mPending.isEmpty()) {
				mOwner.onQueueEmpty(this);
			}
		}

		/**
		 * The identity check ignores a completion from a task that is no longer current.
		 * processPending still runs, so queued work continues either way.
		 */
		public void onTaskCompleted(TaskBase<?> task) {
			if ((task != null) && (mTask == task)) {
				mTask = null;
			}
			processPending();
		}
	}
	
	/**
	 * The first three checks only log: a call off the main thread, a missing request, or a missing
	 * listener. In those cases no listener could be notified, or the queue map must not be
	 * touched. Later failures are reported through the handler. For example, artist "X", empty
	 * album and song "Y" is accepted with key (X, ""), while an empty artist is reported as
	 * invalid.
	 */
	private void scheduleTask(TaskDefinition taskDef) {
		boolean completeAsInvalid = false;
		if (!AndroidUtils.isMainThread()) {
			Log.d("AlbumArtCache2::scheduleTask: not main thread");
		} else if (taskDef.mRequest == null) {
			Log.d("AlbumArtCache2::scheduleTask: no request");
		} else if (taskDef.mRequest.mListener == null) {
			Log.d("AlbumArtCache2::scheduleTask: no listener [" + taskDef.mRequest + "]");
		} else {
			// From here on, any early exit counts as an invalid request that the listener must
			// hear about. Only a successful join clears the flag below.
			completeAsInvalid = true;
			if (TextUtils.isEmpty(taskDef.mRequest.mArtist)) {
				Log.d("AlbumArtCache2::scheduleTask: no artist [" + taskDef.mRequest + "]");
			} else if (TextUtils.isEmpty(taskDef.mRequest.mAlbum) && (TextUtils.isEmpty(taskDef.mRequest.mSong))) {
				Log.d("AlbumArtCache2::scheduleTask: neither album nor song title [" + taskDef.mRequest + "]");
			} else {
				final AlbumTaskQueueKey key = new AlbumTaskQueueKey(taskDef.mRequest);
				AlbumTaskQueue q = mQueues.get(key);
				if (q == null) {
					q = new AlbumTaskQueue(this, key);
					mQueues.put(key, q);
				}
				q.join(taskDef);
				completeAsInvalid = false;
			}
		}
		if (completeAsInvalid) {
			// The definition itself rides in msg.obj, and the handler unpacks it to call
			// notifyRequestCompleted.
			mHandler.sendMessage(mHandler.obtainMessage(MSG_COMPLETE_INVALID_REQUEST, taskDef));
		}
	}
	
	/**
	 * Called by a queue from processPending when it is idle and empty. A null queue is ignored.
	 */
	private void onQueueEmpty(AlbumTaskQueue queue) {
		if (queue != null) mQueues.remove(queue.mKey);
	}
	
	/**
	 * A null request or a null listener makes this a no-op, so callers need not check either.
	 */
	private static void notifyRequestCompleted(AlbumArtRequest request, AlbumArtCacheTaskType taskType, boolean succeeded, Bitmap image, AlbumArtSource artSource, String path) {
		if (request != null) {
			final AlbumArtRequest.OnRequestCompletedListener listener = request.mListener;
			if (listener != null) {
				listener.onRequestComplete(request, taskType, succeeded, image, artSource, path);
			}
		}
	}
	
	/**
	 * Encodes to PNG, which is lossless, so Android ignores the quality argument of 0. The result
	 * is null for a null image, when compress returns false, or on any throwable such as running
	 * out of memory.
	 */
	private static byte[] encodeImage(Bitmap image) {
		byte[] out = null;
		if (image == null) {
			Log.d("AlbumArtCache2::encodeImage: no image");
		} else {
			try {
				final ByteArrayOutputStream s = new ByteArrayOutputStream();
				if (!image.compress(Bitmap.CompressFormat.PNG, 0, s)) {
					Log.d("AlbumArtCache2::encodeImage: compress failed[w=" + image.getWidth() + ", h=" + image.getHeight() + "]");
				} else {
					out = s.toByteArray();
				}
			} catch (Throwable exception) {
				Log.e("AlbumArtCache2::encodeImage:  compressing failed", exception);
			}
		}
		return out;
	}
	
	//
	// RequestInfo
	//
	
	private static class RequestInfo {
		public final AlbumArtRequest mRequest;
		public final boolean mHasAlbum;
		public final boolean mHasTitle;
		public final boolean mSpecializationNotNeeded;
		private String mStreamUri;
		
		public RequestInfo(AlbumArtRequest request) {
			mRequest = request;
			mHasAlbum = !TextUtils.isEmpty(mRequest.mAlbum);
			mHasTitle = !TextUtils.isEmpty(mRequest.mSong);
			mSpecializationNotNeeded = ((mRequest.mWidth <= 0) || (mRequest.mHeight <= 0));
		}
		
		/**
		 * @return Stream path for this resource. Contains specialization data so that each resize results in separate store resource.
		 */
		private String calcStreamUri() {
			String out;
			if (mStreamUri != null) out = mStreamUri;
			else {
				final Uri.Builder uri = Uri.parse(URI_BASE).buildUpon();
				uri.appendQueryParameter(URI_PARAM_WIDTH, Integer.toString(mRequest.mWidth));
				uri.appendQueryParameter(URI_PARAM_HEIGHT, Integer.toString(mRequest.mHeight));
				if (mRequest.mReflectArt) uri.appendQueryParameter(URI_PARAM_REFLECT, "true");
				out = uri.build().getEncodedQuery();
				mStreamUri = out;
			}
			return out;
		}
	}
	
	//
	// TaskResult, TaskBase and derived
	//
	
	private static class TaskGetResult {
		public Bitmap mImage;
		public AlbumArtSource mArtSource;
		public String mPath;
	}
	
	/**
	 * Holds the requests served by one background run. The main thread may add to mRequests
	 * through join while the worker calls checkWorkCanceled, so both methods are synchronized on
	 * the task.
	 */
	private abstract static class TaskBase<T> extends AsyncTaskCompat<Void,Void,TaskResult<T>> {
		public final AlbumArtCache2 mOwner;
		public final ArrayList<AlbumArtRequest> mRequests;
		public final RequestInfo mInfo;
		
		protected final AlbumArtCacheTaskType mType;
		protected final BitmapCache mMemoryCache;
		protected final AlbumTaskQueue mQueue;
		
		private boolean mWorkCanceled;
		
		public TaskBase(AlbumTaskQueue queue, AlbumArtCacheTaskType type, AlbumArtRequest request) {
			mQueue = queue;
			mOwner = mQueue.mOwner;
			mType = type;
			mMemoryCache = mOwner.mMemoryCache;
			mInfo = new RequestInfo(request);
			mRequests = new ArrayList<AlbumArtRequest>();
			mRequests.add(request);
		}
		
		/**
		 * Returns true only when every joined request is cancelled and none has bit 0x100 set in
		 * mDataMode. For example, with one cancelled and one live request it returns false. Once
		 * true, the result is latched, and join then refuses new requests.
		 */
		public final synchronized boolean checkWorkCanceled() {
			boolean out = true;
			if (!mWorkCanceled) {
				for (AlbumArtRequest req : mRequests) {
					if (!req.isCancelled() || ((req.mDataMode & 0x100) != 0)) {
						out = false;
						break;
					}
				}
				if (out) mWorkCanceled = true;
			}
			return out;
		}

		/**
		 * Only GET tasks accept joins, and only for a request equal to the first one apart from
		 * its listener. EXPORT and PUT_CUSTOM requests always get their own task.
		 */
		public synchronized boolean join(TaskDefinition taskDef) {
			boolean out = false;
			if (!mWorkCanceled && (mType == taskDef.mType) && (mType == AlbumArtCacheTaskType.GET)) {
				if (AlbumArtRequest.equalsButListener(taskDef.mRequest, mInfo.mRequest)) {
					mRequests.add(taskDef.mRequest);
					out = true;
				}
			}
			return out;
		}
	}
	
	//
	// TaskGet
	//
	
	private static class TaskGet extends TaskBase<TaskGetResult> {
		/**
		 * Set when the returned bitmap came from, or was placed into, the memory cache. It is
		 * checked by identity so that such a bitmap is never recycled here.
		 */
		private Bitmap mImageFromMemoryCache;
		
		public TaskGet(AlbumTaskQueue queue, AlbumArtRequest request, boolean export) {
			super(queue, !export ? AlbumArtCacheTaskType.GET : AlbumArtCacheTaskType.EXPORT, request);
		}
		
		@Override
		protected TaskResult<TaskGetResult> doInBackground(Void... params) {
			TaskGetResult out = new TaskGetResult();
			try {
				lookup: {
					if (checkWorkCanceled()) {
						Log.d("AlbumArtCache2::TaskGet::doInBackground: [" + mInfo.mRequest + "] canceled before start");
					} else {
						final boolean couldReadMemoryCache = (mInfo.mRequest.mDataMode & 1) != 0;
						//
						// Special case: for export get result from memory cache without searching other sources.
						//
						if ((mType == AlbumArtCacheTaskType.EXPORT) && couldReadMemoryCache) {
							// Uses the same general cache id that onPostExecute writes, so an
							// image a GET already delivered can be exported without any lookup.
							mImageFromMemoryCache = mMemoryCache.get(BitmapCache.BitmapType.COVER, mInfo.mRequest.getCacheId());
							if (mImageFromMemoryCache != null) {
								Log.d("AlbumArtCache2::TaskGet::doInBackground: [" + mInfo.mRequest + "] export got image from memory cache");
								out.mImage = mImageFromMemoryCache;
								break lookup;
							}
						}
						//
						// Get from custom assigned image
						//
						if ((mInfo.mRequest.mDataMode & AlbumArtSource.CUSTOM.mDataMode) != 0) {
							out.mArtSource = AlbumArtSource.CUSTOM;
							// Song-level custom art is checked before album-level art, so a custom
							// image set for one song overrides the album's.
							if (mInfo.mHasTitle) {
								out.mImage = new OperationCustom(this, true).execute();
								if (out.mImage != null) {
									Log.d("AlbumArtCache2::TaskGet::doInBackground: [" + mInfo.mRequest + "] got custom art for song");
									break lookup;
								}
								if (checkWorkCanceled()) {
									Log.d("AlbumArtCache2::TaskGet::doInBackground: [" + mInfo.mRequest + "] canceled after custom.song");
									break lookup;
								}
							}
							if (mInfo.mHasAlbum) {
								out.mImage = new OperationCustom(this, false).execute();
								if (out.mImage != null) {
									Log.d("AlbumArtCache2::TaskGet::doInBackground: [" + mInfo.mRequest + "] got custom art for album");
									break lookup;
								}
								if (checkWorkCanceled()) {
									Log.d("AlbumArtCache2::TaskGet::doInBackground: [" + mInfo.mRequest + "] canceled after custom.album");
									break lookup;
								}
							}
						}
						//
						// Get from media library
						//
						if ((mInfo.mRequest.mDataMode & AlbumArtSource.LIBRARY.mDataMode) != 0) {
							out.mArtSource = AlbumArtSource.LIBRARY;
							// The library is consulted only for a positive album id. Otherwise the
							// stage sets mArtSource and falls through to the network.
							if (mInfo.mRequest.mAlbumId > 0) {
								out.mImage = new OperationGetFromLibrary(this).execute();
								if (out.mImage != null) {
									Log.d("AlbumArtCache2::TaskGet::doInBackground: [" + mInfo.mRequest + "] got art from media library");
									break lookup;
								}
								if (checkWorkCanceled()) {
									Log.d("AlbumArtCache2::TaskGet::doInBackground: [" + mInfo.mRequest + "] canceled after library");
									break lookup;
								}
							}
						}
						//
						// Get from network
						//
						if ((mInfo.mRequest.mDataMode & AlbumArtSource.NETWORK.mDataMode) != 0) {
							out.mArtSource = AlbumArtSource.NETWORK;
							// The network is asked for song art only when no album name is known.
							// With an album name the lookup is per album, even if a song title is
							// present.
							final boolean forSong = !mInfo.mHasAlbum;
							final String memoryCacheId = mInfo.mRequest.getCacheId(forSong, AlbumArtSource.NETWORK.mDataMode, false);
							if (couldReadMemoryCache) {
								out.mImage = mMemoryCache.get(BitmapCache.BitmapType.COVER, memoryCacheId);
								mImageFromMemoryCache = out.mImage;
								if (out.mImage != null) {
									Log.d("AlbumArtCache2::TaskGet::doInBackground: [" + mInfo.mRequest + "] got network image from memory cache");
									break lookup;
								}
							}
							// The chosen size is the first value in declaration order whose sizePx
							// is at least max(width, height). For example, a 300x200 request uses
							// maxSz 300. If no value qualifies, or no size was requested, LARGE is
							// used.
							final AlbumArtSize[] availableSizes = AlbumArtSize.values();
							AlbumArtSize featuredSize = AlbumArtSize.LARGE;
							if (!mInfo.mSpecializationNotNeeded) {
								final int maxSz = Math.max(mInfo.mRequest.mWidth, mInfo.mRequest.mHeight);
								for (AlbumArtSize cur : availableSizes) {
									if (cur.sizePx >= maxSz) {
										featuredSize = cur;
										break;
									}
								}
							}
							/*
							 * Sizes are tried as follows:
							 * 1) smallest bigger than request
							 * 2)..n) increase sz from [smallest bigger than request]
							 * 1..m) decrease sz from [smallest bigger than request]
							 */
							final AlbumArtSize[] sizes = new AlbumArtSize[availableSizes.length];
							int idx = 0;
							sizes[idx++] = featuredSize;
							for (int i = featuredSize.ordinal() + 1; i < availableSizes.length; ++i) {
								sizes[idx++] = availableSizes[i];
							}
							for (int i = featuredSize.ordinal() - 1; i >= 0; --i) {
								sizes[idx++] = availableSizes[i];
							}
							for (idx = 0; idx < sizes.length; ++idx) {
								// networkEnabled is false for EXPORT. An existing stored network
								// copy is then used without revalidation, although with no stored
								// item a request is still made.
								final OperationGetFromNetwork op = new OperationGetFromNetwork(this, sizes[idx], forSong, mType != AlbumArtCacheTaskType.EXPORT);
								out.mImage = op.execute();
								if (out.mImage != null) {
									Log.d("AlbumArtCache2::TaskGet::doInBackground: [" + mInfo.mRequest + "] got art for " + (!forSong ? "album" : "song") + " from network sz=" + sizes[idx]);
									break;
								}
								if (checkWorkCanceled()) {
									Log.d("AlbumArtCache2::TaskGet::doInBackground: [" + mInfo.mRequest + "] canceled after network." + (!forSong ? "album" : "song") + " sz=" + sizes[idx]);
									break;
								}
							}
							// A cancellation during the size loop skips the memory-cache write
							// below.
							if (checkWorkCanceled()) {
								break lookup;
							}
							// The network result, found or not, is written under the
							// network-specific memory id, which differs from the general id
							// onPostExecute uses.
							mMemoryCache.put(BitmapCache.BitmapType.COVER, memoryCacheId, out.mImage, TIME_EXPIRE_MEMORY_DEFAULT);
							mImageFromMemoryCache = out.mImage;
							if (out.mImage != null) {
								break lookup;
							}
						}
						// Reached when no enabled source produced an image, including when
						// mDataMode enables none of them.
						Log.d("AlbumArtCache2::TaskGet::doInBackground: [" + mInfo.mRequest + "] not found");
					}
				}
				// export
				if (mType == AlbumArtCacheTaskType.EXPORT) {
					// The result is replaced, so an export hands back only a path. The found
					// bitmap and its source are not passed on, and the bitmap is recycled below
					// unless the memory cache owns it.
					final Bitmap image = out.mImage;
					out = new TaskGetResult();
					if (checkWorkCanceled()) {
						Log.d("AlbumArtCache2::TaskGet::doInBackground: [" + mInfo.mRequest + "] canceled after get");
					} else if (image == null) {
						Log.d("AlbumArtCache2::TaskGet::doInBackground: [" + mInfo.mRequest + "] got no art for export");
					} else {
						// export sets its own mExternalUri before calcUri runs, so the exported
						// item is stored apart from the song's custom-art item.
						final OperationCustom op = new OperationCustom(this, true);
						final String path = op.export(image);
						if (TextUtils.isEmpty(path)) {
							Log.d("AlbumArtCache2::TaskGet::doInBackground: [" + mInfo.mRequest + "] export failed");
						} else {
							Log.d("AlbumArtCache2::TaskGet::doInBackground: [" + mInfo.mRequest + "] exported to[" + path + "]");
							out.mPath = path;
						}
					}
					if ((image != null) && (image != mImageFromMemoryCache)) image.recycle();
				}
			} catch (Throwable exception) {
				Log.e("AlbumArtCache2::TaskGet::doInBackground: [" + mInfo.mRequest + "] failed", exception);
				return new TaskResult<TaskGetResult>(exception);
			}
			return new TaskResult<TaskGetResult>(out);
		}
			
		@Override
		protected void onPostExecute(TaskResult<TaskGetResult> result) {
			if (!isCancelled()) {
				// The queue is advanced before listeners run, so a listener that schedules new
				// work finds the current task already cleared.
				mQueue.onTaskCompleted(this);
				Bitmap image = null;
				AlbumArtSource artSource = null;
				String path = null;
				if (result != null && result.mData != null) {
					image = result.mData.mImage;
					artSource = result.mData.mArtSource;
					path = result.mData.mPath;
				}
				if (checkWorkCanceled()) {
					// If every request was cancelled, nobody receives the image, so it is recycled
					// here unless the memory cache still holds it.
					if ((image != null) && (image != mImageFromMemoryCache)) image.recycle();
				} else {
					// For EXPORT the image here is null, because doInBackground replaced the
					// result. A failed task, whose result carries no data, also caches and reports
					// null.
					mMemoryCache.put(BitmapCache.BitmapType.COVER, mInfo.mRequest.getCacheId(), image, TIME_EXPIRE_MEMORY_DEFAULT);
					for (AlbumArtRequest req : mRequests) {
						// The listener is told succeeded=true even when no image was found, but
						// only if the request set mNotifyIfNotFound. Otherwise a miss produces no
						// callback.
						if ((image != null) || req.mNotifyIfNotFound) notifyRequestCompleted(req, mType, true, image, artSource, path);
					}
				}
			}
		}
	}
	
	//
	// TaskPutCustom
	//
	
	private static class TaskPutCustom extends TaskBase<Boolean> {
		private final Bitmap mImage;
		
		public TaskPutCustom(AlbumTaskQueue queue, AlbumArtRequest request, Bitmap image) {
			super(queue, AlbumArtCacheTaskType.PUT_CUSTOM, request);
			mImage = image;
		}
		
		@Override
		protected TaskResult<Boolean> doInBackground(Void... params) {
			boolean out = false;
			try {
				if (checkWorkCanceled()) {
					Log.d("AlbumArtCache2::TaskPutCustom::doInBackground: [" + mInfo.mRequest + "] canceled before start");
				} else {
					// Stores at song level when a title is present, otherwise at album level,
					// matching the order in which TaskGet reads custom art.
					final boolean forSong = mInfo.mHasTitle;
					final OperationCustom op = new OperationCustom(this, forSong);
					out = op.put(mImage);
					if (!out) Log.d("AlbumArtCache2::TaskPutCustom::doInBackground: [" + mInfo.mRequest + "] put failed");
				}
			} catch (Throwable exception) {
				Log.e("AlbumArtCache2::TaskPutCustom::doInBackground: [" + mInfo.mRequest + "] failed", exception);
				return new TaskResult<Boolean>(exception);
			}
			return new TaskResult<Boolean>(Boolean.valueOf(out));
		}
			
		@Override
		protected void onPostExecute(TaskResult<Boolean> result) {
			if (!isCancelled()) {
				mQueue.onTaskCompleted(this);
				if (!checkWorkCanceled()) {
					final boolean succeeded = (result != null) && (result.mData != null) && result.mData.booleanValue();
					// Removes every memory entry whose id starts with this prefix, so the next get
					// for the song or album reloads from storage instead of returning a stale
					// bitmap.
					mMemoryCache.removeStartWith(BitmapCache.BitmapType.COVER, mInfo.mRequest.getCacheId(mInfo.mHasTitle, 0, true));
					for (AlbumArtRequest req : mRequests) {
						notifyRequestCompleted(req, mType, succeeded, null, AlbumArtSource.CUSTOM, null);
					}
				}
			}
		}
	}
	
	//
	// Operations
	//
	
	private static class OperationGetFromNetwork extends OperationBase {	
		/**
		 * Counts attempts, not extra retries. Three failing attempts end the loop.
		 */
		private static final int RETRY_COUNT = 3;
		/**
		 * Field initializers run after the super constructor, so mOwner is already set when this
		 * reads mProtocol.
		 */
		private final PelvaZoProtocol mProtocol = mOwner.mProtocol;
		private final boolean mNetworkEnabled;
		private HttpUtils.NetworkResourceCachedData mCacheData;
		private final AlbumArtSize mNetworkArtSize;
		
		public OperationGetFromNetwork(TaskBase<?> task, AlbumArtSize networkArtSize, boolean forSong, boolean networkEnabled) {
			super(task, AlbumArtSource.NETWORK, forSong);
			mNetworkArtSize = networkArtSize;
			mNetworkEnabled = networkEnabled;
		}

		@Override
		protected Bitmap getMainImage(boolean updateOnly) {
			Bitmap out = null;
			if (mExternalUri == null) {
				final Uri.Builder uriBuilder = Uri.parse(UrlServiceApi.API_URL_GET_ALBUM_ART_IMG).buildUpon();
				uriBuilder.appendQueryParameter("artist", mInfo.mRequest.mArtist);
				if (mInfo.mHasAlbum) uriBuilder.appendQueryParameter("album", mInfo.mRequest.mAlbum);
				if (mForSong && mInfo.mHasTitle) uriBuilder.appendQueryParameter("song", mInfo.mRequest.mSong);
				uriBuilder.appendQueryParameter("size", mNetworkArtSize.sizeName);
				uriBuilder.appendQueryParameter("udi", "false");
				mExternalUri = uriBuilder.build().toString();
			}
			// The stored item's head carries the validators used below: mCanOptimize, and the data
			// passed to getNetworkData for a conditional request.
			mCacheData = RemoteImageLoader.fetchNetwowkCachedDataFromStorageCacheItem(mStorageCache.head(calcUri()));
			if (checkWorkCanceled()) {
				Log.d("AlbumArtCache2::OperationGetFromNetwork::getMainImage: " + getDebugString() + " artsz=" + mNetworkArtSize + " canceled after getCacheData");
			} else {
				if (mCacheData != null) {
					if (!mNetworkEnabled) Log.d("AlbumArtCache2::OperationGetFromNetwork::getMainImage: " + getDebugString() + " artsz=" + mNetworkArtSize + " - network not enabled");
					else if (!mCacheData.mCanOptimize) Log.d("AlbumArtCache2::OperationGetFromNetwork::getMainImage: " + getDebugString() + " artsz=" + mNetworkArtSize + " - no chance to optimize");
					// The stored copy is used without any request when the network is disabled or
					// the stored data cannot be revalidated. For example, an EXPORT with a stored
					// item never contacts the server.
					final boolean useCache = !mNetworkEnabled || !mCacheData.mCanOptimize;
					if (useCache) {
						// With updateOnly, a stored item only reports BITMAP_NOT_MODIFIED, so
						// execute can first look for an already resized stream.
						if (updateOnly) {
							Log.d("AlbumArtCache2::OperationGetFromNetwork::getMainImage: " + getDebugString() + " artsz=" + mNetworkArtSize + " - report not modified");
							return BITMAP_NOT_MODIFIED;
						}
						out = decodeStreamFromCache(null);
						if (out != null) return out;
						if (!mNetworkEnabled) {
							Log.d("AlbumArtCache2::OperationGetFromNetwork::getMainImage: " + getDebugString() + " artsz=" + mNetworkArtSize + " - bad cache data - network not allowed");
							return out;
						}
						Log.d("AlbumArtCache2::OperationGetFromNetwork::getMainImage: " + getDebugString() + " artsz=" + mNetworkArtSize + " - bad cache data - will continue with no item");
						mCacheData = null;
						if (checkWorkCanceled()) {
							Log.d("AlbumArtCache2::OperationGetFromNetwork::getMainImage: " + getDebugString() + " artsz=" + mNetworkArtSize + " canceled before main");
							return out;
						}
					}
				}
				// Each pass rebuilds the secure URL from mExternalUri and passes the current retry
				// count to getNetworkData.
				for (int retry = 0;;) {
					final String networkUri = mProtocol.getUrlBuilder(mExternalUri).getSecureUrl();
					final HttpUtils.NetworkRequestResult networkData = HttpUtils.getNetworkData(networkUri, mCacheData, retry);
					if (checkWorkCanceled()) {
						Log.d("AlbumArtCache2::OperationGetFromNetwork::getMainImage: " + getDebugString() + " artsz=" + mNetworkArtSize + " canceled after getNetworkData at retry " + retry);
						break;
					}
					// On not-modified, the stored copy is decoded. If it is corrupt, the
					// validators are dropped and retry is reset, so the next pass asks for the
					// full body.
					if (networkData.mStatus == HttpUtils.NetworkRequestStatus.SUCCEEDED_NOT_MODIFIED) {
						Log.d("AlbumArtCache2::OperationGetFromNetwork::getMainImage: " + getDebugString() + " artsz=" + mNetworkArtSize + " - got not modified at retry " + retry);
						if (updateOnly) {
							Log.d("AlbumArtCache2::OperationGetFromNetwork::getMainImage: " + getDebugString() + " artsz=" + mNetworkArtSize + " - report not modified at retry " + retry);
							return BITMAP_NOT_MODIFIED;
						}
						out = decodeStreamFromCache(null);
						if (out != null) return out;
						if (checkWorkCanceled()) {
							Log.d("AlbumArtCache2::OperationGetFromNetwork::getMainImage: " + getDebugString() + " artsz=" + mNetworkArtSize + " canceled after not-modified at retry " + retry);
							break;
						}
						Log.d("AlbumArtCache2::OperationGetFromNetwork::getMainImage: " + getDebugString() + " artsz=" + mNetworkArtSize + " - bad cache data at retry " + retry);
						mCacheData = null;
						retry = 0;	// force redo
						continue;
					}
					// A decodable body is stored for 30 days along with its response validators. A
					// body that does not decode deletes any stored item and returns null.
					if (networkData.mData != null) {
						out = RemoteImageLoader.decodeDataFromNetwork(networkData.mData, mDecodeOptions);
						if (out != null) {
							final GenericStorageCache.ItemHeadData newItem = new GenericStorageCache.ItemHeadData();
							newItem.mUri = calcUri();
							RemoteImageLoader.putNetworkCachedDataToStorageCacheItem(newItem, networkData, TIME_EXPIRE_STORAGE_DEFAULT);
							mStorageCache.put(newItem, null, networkData.mData.toByteArray());
						} else if (checkWorkCanceled()) {
							Log.d("AlbumArtCache2::OperationGetFromNetwork::getMainImage: " + getDebugString() + " artsz=" + mNetworkArtSize + " canceled after bad network data at retry " + retry);
						} else {
							if (mCacheData != null) mStorageCache.delete(calcUri());
						}
						break;
					}
					// 404 and 204 mean the server has no art at this size. Any stored item is
					// deleted so it is not served again.
					if ((networkData.mStatus == HttpUtils.NetworkRequestStatus.FAILED_CODE) && ((networkData.mHttpCode == HttpStatus.SC_NOT_FOUND) || (networkData.mHttpCode == HttpStatus.SC_NO_CONTENT))) {
						Log.d("AlbumArtCache2::OperationGetFromNetwork::getMainImage: " + getDebugString() + " artsz=" + mNetworkArtSize + " http=" + networkData.mHttpCode + "- not found - at retry " + retry);
						if (mCacheData != null) mStorageCache.delete(calcUri());
						break;
					}
					final int wasRetry = retry;
					// only exceptions and server errors are retried, up to RETRY_COUNT attempts
					if (((networkData.mStatus != HttpUtils.NetworkRequestStatus.FAILED_EXCEPTION) && (networkData.mHttpCode != HttpStatus.SC_INTERNAL_SERVER_ERROR)) || (++retry >= RETRY_COUNT)) {
						Log.d("AlbumArtCache2::OperationGetFromNetwork::getMainImage: " + getDebugString() + " artsz=" + mNetworkArtSize + " st=" + networkData.mStatus + " http=" + networkData.mHttpCode + "- no data - at retry " + wasRetry + " -  that's enough");
						// fall back to the cached item, if any
						if (mCacheData != null) {
							if (updateOnly) {
								Log.d("AlbumArtCache2::OperationGetFromNetwork::getMainImage: " + getDebugString() + " artsz=" + mNetworkArtSize + " - report not modified at retry " + retry);
								return BITMAP_NOT_MODIFIED;
							}
							out = decodeStreamFromCache(null);
							if (out == null) Log.d("AlbumArtCache2::OperationGetFromNetwork::getMainImage: " + getDebugString() + " artsz=" + mNetworkArtSize + " - bad cache data at retry " + retry);
						}
						break;
					}
					Log.d("AlbumArtCache2::OperationGetFromNetwork::getMainImage: " + getDebugString() + " artsz=" + mNetworkArtSize + " st=" + networkData.mStatus + " http=" + networkData.mHttpCode + "- not found - at retry " + wasRetry + " - will retry");
				}
			}
			return out;
		}
	}
	
	/**
	 * Reads the album art file named by the media library. The file path becomes mExternalUri, so
	 * the stored copy is keyed by that path as well as by artist and album.
	 */
	private static class OperationGetFromLibrary extends OperationBase {
		private HttpUtils.NetworkResourceCachedData mCacheData;
		
		public OperationGetFromLibrary(TaskBase<?> task) {
			super(task, AlbumArtSource.LIBRARY, false);
		}

		@Override
		protected Bitmap getMainImage(boolean updateOnly) {
			Bitmap out = null;
			if (mExternalUri == null) {
				mExternalUri = MediaCursorFetcher.getAlbumArtFileName(mContext, mInfo.mRequest.mAlbumId);
				if (TextUtils.isEmpty(mExternalUri)) {
					Log.d("AlbumArtCache2::OperationGetFromLibrary::getMainImage: " + getDebugString() + " not found art for albumId=" + mInfo.mRequest.mAlbumId);
					mExternalUri = null;
					return out;
				}
			}
			// The stored head supplies the file's last known modification time, which getArtData
			// compares to skip rereading an unchanged file.
			mCacheData = RemoteImageLoader.fetchNetwowkCachedDataFromStorageCacheItem(mStorageCache.head(calcUri()));
			if (checkWorkCanceled()) {
				Log.d("AlbumArtCache2::OperationGetFromLibrary::getMainImage: " + getDebugString() + " albumId=" + mInfo.mRequest.mAlbumId + " canceled after get cache data");
			} else {
				// The loop body runs once, except when a not-modified stored copy fails to decode.
				// In that case mCacheData is cleared and the file is read again in full.
				for (;;) {
					final HttpUtils.NetworkRequestResult networkData = getArtData();
					if (checkWorkCanceled()) {
						Log.d("AlbumArtCache2::OperationGetFromLibrary::getMainImage: " + getDebugString() + " albumId=" + mInfo.mRequest.mAlbumId + " canceled after getArtData");
						break;
					}
					if (networkData.mStatus == HttpUtils.NetworkRequestStatus.SUCCEEDED_NOT_MODIFIED) {
						Log.d("AlbumArtCache2::OperationGetFromLibrary::getMainImage: " + getDebugString() + " albumId=" + mInfo.mRequest.mAlbumId + " - got not modified");
						if (updateOnly) {
							Log.d("AlbumArtCache2::OperationGetFromLibrary::getMainImage: " + getDebugString() + " albumId=" + mInfo.mRequest.mAlbumId + " - report not modified");
							return BITMAP_NOT_MODIFIED;
						}
						out = decodeStreamFromCache(null);
						if (out != null) return out;
						Log.d("AlbumArtCache2::OperationGetFromLibrary::getMainImage: " + getDebugString() + " albumId=" + mInfo.mRequest.mAlbumId + " - bad cache data");
						if (checkWorkCanceled()) {
							Log.d("AlbumArtCache2::OperationGetFromLibrary::getMainImage: " + getDebugString() + " albumId=" + mInfo.mRequest.mAlbumId + " canceled after bad cache data");
							break;
						}
						mCacheData = null;
						continue;
					} else if (networkData.mData != null) {
						out = RemoteImageLoader.decodeDataFromNetwork(networkData.mData, mDecodeOptions);
						if (out != null) {
							final GenericStorageCache.ItemHeadData newItem = new GenericStorageCache.ItemHeadData();
							newItem.mUri = calcUri();
							// Unlike network data, library copies are stored with an expiry
							// argument of 0 rather than the storage default.
							RemoteImageLoader.putNetworkCachedDataToStorageCacheItem(newItem, networkData, 0);
							mStorageCache.put(newItem, null, networkData.mData.toByteArray());
						} else {
							Log.d("AlbumArtCache2::OperationGetFromLibrary::getMainImage: " + getDebugString() + " albumId=" + mInfo.mRequest.mAlbumId + " - decodeDataFromNetwork failed");
							if (checkWorkCanceled()) {
								Log.d("AlbumArtCache2::OperationGetFromLibrary::getMainImage: " + getDebugString() + " albumId=" + mInfo.mRequest.mAlbumId + " canceled after bad art data");
							} else {
								if (mCacheData != null) mStorageCache.delete(calcUri());
							}
						}
					} else {
						Log.d("AlbumArtCache2::OperationGetFromLibrary::getMainImage: " + getDebugString() + " albumId=" + mInfo.mRequest.mAlbumId + " - got no art data st=" + networkData.mStatus + " code=" + networkData.mHttpCode);
						if (mCacheData != null) {
							if (updateOnly) {
								Log.d("AlbumArtCache2::OperationGetFromLibrary::getMainImage: " + getDebugString() + " albumId=" + mInfo.mRequest.mAlbumId + " - report not modified");
								return BITMAP_NOT_MODIFIED;
							}
							out = decodeStreamFromCache(null);
							if (out == null) {
								Log.d("AlbumArtCache2::OperationGetFromLibrary::getMainImage: " + getDebugString() + " albumId=" + mInfo.mRequest.mAlbumId + " - bad cache data");
								mStorageCache.delete(calcUri());
							}
						}
					}
					break;
				}
			}
			return out;
		}
		
		@SuppressWarnings("resource")
		HttpUtils.NetworkRequestResult getArtData() {
			final HttpUtils.NetworkRequestResult out = new HttpUtils.NetworkRequestResult();
			InputStream stream = null;
			try {
				final File artFile = new File(mExternalUri);
				if (!artFile.exists()) {
					Log.d("AlbumArtCache2::OperationGetCustom::getArtData: " + getDebugString() + " [" + mExternalUri + "] albumId=" + mInfo.mRequest.mAlbumId + " art file not found");
					out.mStatus = HttpUtils.NetworkRequestStatus.FAILED_CODE;
					out.mHttpCode = HttpStatus.SC_NOT_FOUND;
				} else if (!artFile.isFile()) {
					Log.d("AlbumArtCache2::OperationGetCustom::getArtData: " + getDebugString() + " [" + mExternalUri + "] albumId=" + mInfo.mRequest.mAlbumId + " - art not a file");
					out.mStatus = HttpUtils.NetworkRequestStatus.FAILED_CODE;
					out.mHttpCode = HttpStatus.SC_NOT_FOUND;
				} else {
					out.mTimeModified = artFile.lastModified();
					// The whole file is reread unless stored data exists, can be revalidated, and
					// records the same modification time. For example, matching timestamps with
					// mCanOptimize true yield not-modified.
					if ((mCacheData == null) || !mCacheData.mCanOptimize || (mCacheData.mTimeModified != out.mTimeModified)) {
						final long sz = artFile.length();
						if (sz <= 0) {
							Log.d("AlbumArtCache2::OperationGetCustom::getArtData: " + getDebugString() + " art empty file [" + mExternalUri + "] albumId=" + mInfo.mRequest.mAlbumId + " sz=" + sz);
						} else {
							try {
								out.mData = new HttpUtils.ReadData(new byte[(int)sz], (int)sz);
							} catch (Throwable e) {
								Log.e("AlbumArtCache2::OperationGetCustom::getArtData: " + getDebugString() + " allocation failed: sz=" + sz, e);
								out.mStatus = HttpUtils.NetworkRequestStatus.FAILED_EXCEPTION;
								return out;
							}
							stream = new FileInputStream(artFile);
							// A single read call must fill the buffer completely. A shorter count
							// discards the data, and the caller then falls back to any stored
							// copy.
							final int cntRead = stream.read(out.mData.mBuffer);
							if (cntRead != sz) {
								Log.d("AlbumArtCache2::OperationGetCustom::getArtData: " + getDebugString() + " [" + mExternalUri + "] albumId=" + mInfo.mRequest.mAlbumId + " - read failed:  sz=" + sz + " cnt=" + cntRead);
								out.mData = null;
							} else {
								out.mStatus = HttpUtils.NetworkRequestStatus.SUCCEEDED_WITH_DATA;
							}
						}
					} else {
						Log.d("AlbumArtCache2::OperationGetCustom::getArtData: " + getDebugString() + " [" + mExternalUri + "] albumId=" + mInfo.mRequest.mAlbumId + " - art not modified");
						out.mStatus = HttpUtils.NetworkRequestStatus.SUCCEEDED_NOT_MODIFIED;
						out.mHttpCode = HttpStatus.SC_NOT_MODIFIED;
					}
				}
			} catch (Exception exception) {
				Log.e("AlbumArtCache2::OperationGetCustom::getArtData: " + getDebugString() + " loading failed [" + mExternalUri + "] albumId=" + mInfo.mRequest.mAlbumId, exception);
				out.mStatus = HttpUtils.NetworkRequestStatus.FAILED_EXCEPTION;
				out.mData = null;
			} finally {
				if (stream != null) {
					try {
						stream.close();
					} catch (IOException exception) {}
				}
			}
			return out;
		}
	}
	
	/**
	 * Reads, writes and exports custom art kept under source CUSTOM in the storage cache, keyed by
	 * artist and album, plus the song title when forSong is set.
	 */
	private static class OperationCustom extends OperationBase {
		
		public OperationCustom(TaskBase<?> task, boolean forSong) {
			super(task, AlbumArtSource.CUSTOM, forSong);
		}

		@Override
		protected Bitmap getMainImage(boolean updateOnly) {
			Bitmap out = null;
			final GenericStorageCache.ItemHeadData item = mStorageCache.head(calcUri());
			if (item == null) {
				Log.d("AlbumArtCache2::OperationCustom::getMainImage: " + getDebugString() + " not found");
			} else if (updateOnly) {
				return BITMAP_NOT_MODIFIED;
			} else {
				out = decodeStreamFromCache(null);
				if (out == null) Log.d("AlbumArtCache2::OperationCustom::getMainImage: " + getDebugString() + " decodeStreamFromCache failed");
			}
			return out;
		}
		
		/**
		 * A null image stores null data, the same null-data put that decodeStreamFromCache uses to
		 * drop bad entries. It returns false only when encoding fails or put throws.
		 */
		public boolean put(Bitmap image) {
			boolean out = false;
			try {	
				byte[] data = null;
				if (image != null) {
					data = encodeImage(image);
					if (data == null) {
						Log.d("AlbumArtCache2::OperationCustom::put: " + getDebugString() + " encodeImage failed");
						return out;
					}
				}
				final GenericStorageCache.ItemHeadData item = new GenericStorageCache.ItemHeadData();
				item.mUri = calcUri();
				mStorageCache.put(item, null, data);
				out = true;
			} catch (Exception exception) {
				Log.e("AlbumArtCache2::OperationCustom::put: " + getDebugString() + " failed", exception);
			}
			return out;
		}
		
		/**
		 * Returns the path reported by the storage cache, or null on a null image, encoding
		 * failure, an empty path or an exception. The item expires after one hour.
		 */
		public String export(Bitmap image) {
			String out = null;
			try {
				if (image == null) {
					Log.d("AlbumArtCache2::OperationCustom::export: " + getDebugString() + " no image");
				} else {
					mExternalUri = "export";
					final byte[] data = encodeImage(image);
					if (data == null) {
						Log.d("AlbumArtCache2::OperationCustom::export: " + getDebugString() + " encodeImage failed");
					} else {
						final GenericStorageCache.ItemHeadData item = new GenericStorageCache.ItemHeadData();
						item.mUri = calcUri();
						item.mTimeExpire = TIME_EXPIRE_EXPORT_DEFAULT;
						final String path = mStorageCache.put(item, null, data);
						if (TextUtils.isEmpty(path)) {
							Log.d("AlbumArtCache2::OperationCustom::export: " + getDebugString() + " put failed");
						} else {
							out = path;
						}
					}
				}
			} catch (Exception exception) {
				Log.e("AlbumArtCache2::OperationCustom::export: " + getDebugString() + " failed", exception);
			}
			return out;
		}
	}

	/**
	 * Each instance handles one source for one task attempt and copies the owner's shared handles.
	 * The storage key is computed on the first calcUri call and kept in mUri.
	 */
	private abstract static class OperationBase {
		public final TaskBase<?> mTask;
		public final AlbumArtCache2 mOwner;
		public final Context mContext;
		public final GenericStorageCache mStorageCache;
		public final BitmapFactory.Options mDecodeOptions;
		public final AlbumArtSource mArtSource;
		public final boolean mForSong;
		public final RequestInfo mInfo;
		private String mUri;
		protected String mExternalUri;
		
		public OperationBase(TaskBase<?> task, AlbumArtSource artSource, boolean forSong) {
			mTask = task;
			mOwner = mTask.mOwner;
			mContext = mOwner.mContext;
			mStorageCache = mOwner.mStorageCache;
			mDecodeOptions = mOwner.mDecodeOptions;
			mArtSource = artSource;
			mInfo = mTask.mInfo;
			mForSong = forSong;
		}
		
		protected final String getDebugString() {
			return "src=" + mArtSource + " fsng=" + mForSong + " req[" + mInfo.mRequest + "]";
		}
		
		/**
		 * With no target size, the main image is decoded and returned as is. With a target size,
		 * the first probe may return the sentinel, which leads to a cached resized stream, or,
		 * failing that, a full decode of the main image. A freshly fetched bitmap is resized
		 * directly. The finally block recycles any main image that is not returned.
		 */
		public Bitmap execute() {
			Bitmap out = null;
			Bitmap main = null;
			try {
				if (mInfo.mSpecializationNotNeeded) {
					out = getMainImage(false);
					if (out == null) Log.d("AlbumArtCache2::OperationBase::execute: " + getDebugString() + " no main image(snn)");
				} else {
					main = getMainImage(true);
					if (main == null) {
						Log.d("AlbumArtCache2::OperationBase::execute: " + getDebugString() + " no main image");
					} else {
						if (main == BITMAP_NOT_MODIFIED) {
							Log.d("AlbumArtCache2::OperationBase::execute: " + getDebugString() + " main not modified");
							out = getSpecializedFromCache();
							if (out != null) {
								Log.d("AlbumArtCache2::OperationBase::execute: " + getDebugString() + " got specialized");
								return out;
							}
							main = getMainImage(false);
							if (main == null) {
								Log.d("AlbumArtCache2::OperationBase::execute: " + getDebugString() + " no main image yet");
								return out;
							}
						}
						// For example, a 300x300 main image for a 300x300 request without
						// reflection is returned as is, while a 600x600 one is scaled and saved as
						// a stream.
						if (!shouldSpecialize(main)) {
							out = main;
						} else {
							out = specialize(main);
							if (out == null) Log.d("AlbumArtCache2::OperationBase::execute: " + getDebugString() + " specialize failed");
							else saveSpecializedToCache(out);
						}
					}
				}
			} catch (Exception exception) {
				Log.e("AlbumArtCache2::OperationBase::execute: " + getDebugString() + " failed", exception);
				out = null;
			} finally {
				if ((main != null) && (main != BITMAP_NOT_MODIFIED) && (main != out)) main.recycle();
			}
			return out;
		}
		
		protected abstract Bitmap getMainImage(boolean updateOnly);
		
		/**
		 * A null streamUri reads the main image, and any other value reads that resized stream.
		 * Data that fails to decode is overwritten with null, so later calls find no data instead
		 * of retrying the same bytes.
		 */
		protected final Bitmap decodeStreamFromCache(String streamUri) {
			Bitmap out = null;
			byte[] data = mStorageCache.get(calcUri(), streamUri);
			if ((data != null) && (data.length > 0)) {
				try {
					out = BitmapFactory.decodeByteArray(data, 0, data.length, mDecodeOptions);
					if (out == null) {
						Log.d("AlbumArtCache2::OperationBase::decodeStreamFromCache: " + getDebugString() + " stream[" + streamUri + "]  decodeByteArray failed");
					}
				} catch (Throwable exception) {
					Log.e("AlbumArtCache2::OperationBase::decodeStreamFromCache: " + getDebugString() + " stream[" + streamUri + "]  decodeByteArray failed", exception);
				}
				if (out == null) {
					Log.d("AlbumArtCache2::OperationBase::decodeStreamFromCache: " + getDebugString() + " stream[" + streamUri + "]  bad cache data will be deleted");
					final GenericStorageCache.ItemHeadData item = new GenericStorageCache.ItemHeadData();
					item.mUri = calcUri();
					mStorageCache.put(item, streamUri, null);
				}
			} else {
				Log.d("AlbumArtCache2::OperationBase::decodeStreamFromCache: " + getDebugString() + " stream[" + streamUri + "] no data");
			}
			return out;
		}
		
		private Bitmap getSpecializedFromCache() {
			return decodeStreamFromCache(mInfo.calcStreamUri());
		}
		
		private boolean shouldSpecialize(Bitmap image) {
			boolean out = true;
			if (!mInfo.mRequest.mReflectArt && (image.getWidth() == mInfo.mRequest.mWidth) && (image.getHeight() == mInfo.mRequest.mHeight)) out = false;
			return out;
		}
		
		/**
		 * With reflection, the reflected bitmap is scaled to the request size, and a failed
		 * reflection returns null. The intermediate reflected bitmap is recycled unless it is the
		 * result or the input.
		 */
		private Bitmap specialize(Bitmap main) {
			Bitmap out = null;
			Bitmap reflected = null;
			try {
				Bitmap toScale = main;
				if (mInfo.mRequest.mReflectArt) {
					reflected = BitmapUtil.getReflectedBitmap(main, mInfo.mRequest.mWidth, mInfo.mRequest.mHeight);
					if (reflected == null) {
						Log.d("AlbumArtCache2::OperationBase::specialize: " + getDebugString() + " getReflectedBitmap failed");
					} else {
						toScale = reflected;
						out = Bitmap.createScaledBitmap(toScale, mInfo.mRequest.mWidth, mInfo.mRequest.mHeight, true);
					}
				} else {
					out = Bitmap.createScaledBitmap(toScale, mInfo.mRequest.mWidth, mInfo.mRequest.mHeight, true);
				}
			} catch (Throwable exception) {
				Log.e("AlbumArtCache2::OperationBase::specialize: " + getDebugString() + " failed", exception);
				out = null;
			} finally {
				if ((reflected != null) && (reflected != main) && (reflected != out)) reflected.recycle();
			}
			return out;
		}
		
		/**
		 * Saves the resized image as a stream inside the main item, so later requests with the
		 * same size and reflection skip resizing.
		 */
		private void saveSpecializedToCache(Bitmap image) {
			try {
				if (image == null) {
					Log.d("AlbumArtCache2::OperationBase::saveSpecializedToCache: " + getDebugString() + " no image");
				} else {
					final byte[] data = encodeImage(image);
					if (data == null) {
						Log.d("AlbumArtCache2::OperationBase::saveSpecializedToCache: " + getDebugString() + " encodeImage failed");
					} else {
						final GenericStorageCache.ItemHeadData item = new GenericStorageCache.ItemHeadData();
						item.mUri = calcUri();
						mStorageCache.put(item, mInfo.calcStreamUri(), data);
					}
				}
			} catch (Exception exception) {
				Log.e("AlbumArtCache2::OperationBase::saveSpecializedToCache: " + getDebugString() + " failed", exception);
			}
		}
		
		protected final String calcUri() {
			String out;
			if (mUri != null) out = mUri;
			else {
				final Uri.Builder uri = Uri.parse(URI_BASE).buildUpon();
				uri.appendQueryParameter(URI_PARAM_ART_SOURCE, mArtSource.mUri);
				uri.appendQueryParameter(URI_PARAM_ARTIST, mInfo.mRequest.mArtist);
				if (mInfo.mHasAlbum) uri.appendQueryParameter(URI_PARAM_ALBUM, mInfo.mRequest.mAlbum);
				if (mForSong && mInfo.mHasTitle) uri.appendQueryParameter(URI_PARAM_TITLE, mInfo.mRequest.mSong);
				if (!TextUtils.isEmpty(mExternalUri)) uri.appendQueryParameter(URI_PARAM_EXTERNAL_URI, mExternalUri);
				out = uri.build().toString();
				mUri = out;
			}
			return out;
		}
		
		/**
		 * Delegates to the task, so a cancellation seen by any operation latches for the whole
		 * task.
		 */
		protected boolean checkWorkCanceled() {
			return mTask.checkWorkCanceled();
		}
	}

}
