/*
 * Fetches notification album art for a song as a started service and hands it back by starting a
 * caller-supplied callback intent that carries a PlaybackData extra. onStartCommand sets up one
 * request and calls processState, which steps through NONE, TAGS, ALBUM_ART and DONE. TAGS may run
 * a background read of embedded art, and ALBUM_ART may ask the shared image loader. Each async
 * completion clears its task field and re-enters processState. When nothing is pending, the
 * callback fires, the fields are cleared and the service stops.
 */
package com.pelvazo.lyricplayer.android.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.Parcelable;
import android.support.v4.content.AsyncTaskCompat;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.Log;
import com.pelvazo.common.TaskResult;
import com.pelvazo.common.loader.GenericImageLoader;
import com.pelvazo.common.media.album.AlbumArtRequest;
import com.pelvazo.common.model.Song;
import com.pelvazo.common.view.BitmapCache;
import com.pelvazo.lyricplayer.android.LyricPlayerLib;
import com.pelvazo.lyricplayer.android.common.TagUtils;
import com.pelvazo.lyricplayer.library.R;

import java.util.concurrent.Executor;

/**
 * A service that provides info for playback notifications (album art).
 * 
 * Call startForSong(song, callback). When done, the callback intent is
 * started as a service with the resulting PlaybackData as an extra;
 * use getPlaybackDataFromIntent() to read it.
 * 
 * Handles lack of necessary data gracefully.  
 */
public class ServicePlaybackDataGetter extends Service {
	
	private static final String ACTION_BASE = ServicePlaybackDataGetter.class.getCanonicalName() + ".";
	private static final String ACTION_REQUEST_DATA = ACTION_BASE + "REQUEST_DATA";
	
	private static final String EXTRA_SONG = "song";
	private static final String EXTRA_CALLBACK = "callback";
	/**
	 * Key for the finished PlaybackData on the callback intent, read back by
	 * getPlaybackDataFromIntent.
	 */
	private static final String EXTRA_INFO = "info";
	
	/**
	 * Starts the service if necessary. Calls with no context will not start the service.
	 */
	public static void startForSong(Context context, Song song, Intent onComplete) {
		// Every failure is logged and swallowed; with no context or a null or empty song nothing
		// starts, so the callback is never fired.
		try {
			if (context == null) {
				Log.d("ServicePlaybackDataGetter::startForSong: no context");
			} else if (song == null || song.isEmpty()) {
				Log.d("ServicePlaybackDataGetter::startForSong: no song");
			} else {
				Intent intent = new Intent(context, ServicePlaybackDataGetter.class);
				intent.setAction(ACTION_REQUEST_DATA);
				intent.putExtra(EXTRA_SONG, (Parcelable) song);
				intent.putExtra(EXTRA_CALLBACK, onComplete);
				context.startService(intent);
			}
		} catch (Throwable t) {
			Log.e("ServicePlaybackDataGetter::startForSong: failed: song[" + song + "]", t);
		}
	}
	
	/**
	 * To be run by the clients to extract the resulting info from the callback.
	 */
	public static PlaybackData getPlaybackDataFromIntent(Intent intent) {
		PlaybackData data = null;
		try {
			if (intent == null) {
				Log.d("ServicePlaybackDataGetter::getPlaybackDataFromIntent: no intent");
			} else {
				data = intent.getParcelableExtra(EXTRA_INFO);
			}
		} catch (Throwable t) {
			Log.e("ServicePlaybackDataGetter::getPlaybackDataFromIntent: failed", t);
		}
		return data;
	}
	
	/////////////// Service /////////////////////
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Read once per service instance and used as both width and height of requested art.
		mArtSize = getResources().getDimensionPixelSize(R.dimen.notification_art_size);
		Log.d("ServicePlaybackDataGetter::onCreate: art.sz=" + mArtSize);			
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// If this stays true and no work is pending, the service stops at the end; after
		// processState it is false because processState stops the service itself.
		boolean keepRunning = true;
		
		try {
			Log.d("ServicePlaybackDataGetter::onStartCommand: startId=" + startId + 
					" intent=" + intent + " intent.extras:[" + AndroidUtils.intentExtrasToStringForLog(intent) + "]");
			
			if (intent == null) {
				Log.d("ServicePlaybackDataGetter::onStartCommand: no intent");
			} else {
				String action = intent.getAction();
				if (!ACTION_REQUEST_DATA.equals(action)) {
					Log.d("ServicePlaybackDataGetter::onStartCommand: unknown request[" + action + "]");
				} else {
					Song songNew = intent.getParcelableExtra(EXTRA_SONG);
					if (songNew == null || songNew.isEmpty()) {
						Log.d("ServicePlaybackDataGetter::onStartCommand: no song");
					} else {
						Intent intentOnComplete = intent.getParcelableExtra(EXTRA_CALLBACK);
						
						// A repeat request for the song already being fetched only swaps in the
						// new callback, so the running work answers the latest caller.
						if (isInProgress() && songNew.equals(mData.mSong)) {
							mCallback = intentOnComplete;							
						} else {
							// Any other request abandons current work: tasks are cancelled and
							// fields cleared before state is rebuilt for the new song.
							stopTasks();
							
							//let's do a new task then.
							mCallback = intentOnComplete;
							mData = new PlaybackData(songNew);
							mState = State.NONE;
							
							processState();
							keepRunning = false;							
						}						
					}
				}
			}
		} catch (Throwable t) {
			Log.e("ServicePlaybackDataGetter::onStartCommand: failed: startId=" + startId + " intent=" + intent + 
					" intent.extras:[" + AndroidUtils.intentExtrasToStringForLog(intent) + "]", t);
			keepRunning = true;
		}
		
		if (keepRunning && !isInProgress()) {
			stopSelf();
		}
		
		// START_NOT_STICKY keeps the system from recreating a killed service with a null intent.
		return Service.START_NOT_STICKY;
	}	

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onDestroy() {
		stopTasks();
		super.onDestroy();
	}
	
	////////// /Service ///////////

	private GenericImageLoader.Request mTaskGetTWArt;
	/**
	 * An async task doing some logic pre-GenericImageLoader.
	 */
	private TaskBase<?> mTaskGeneric;
	private PlaybackData mData;
	private Intent mCallback;
	private State mState;
	private int mArtSize;
	
	/**
	 * Steps of processState in order; NONE is set per request, and DONE is set once both lookups
	 * are done or skipped.
	 */
	private enum State {
		NONE,
		TAGS,
		ALBUM_ART,
		DONE
	}
	
	private LyricPlayerLib getLyricPlayer() {
		return (LyricPlayerLib)this.getApplication();
	}
	
	private void stopTasks() {
		if (mTaskGeneric != null) {
			mTaskGeneric.disconnectFromOwner();
			mTaskGeneric.cancel(false);
			mTaskGeneric = null;
		}
		if (mTaskGetTWArt != null) {
			mTaskGetTWArt.cancel();
			mTaskGetTWArt = null;
		}
		
		mData = null;
		mCallback = null;
		mState = null;
	}
	
	private boolean isInProgress() {
		// True only while a request exists and one of the two async lookups is outstanding.
		return mData != null && ( mTaskGeneric != null || mTaskGetTWArt != null);
	}
	
	/**
	 * Processes the state and fires off consecutive async requests if necessary.
	 */
	private void processState() {
		boolean isFinished = true;
		try {
			if (mTaskGeneric != null || mTaskGetTWArt != null) {
				Log.d("ServicePlaybackDataGetter::processState: task in progress");
				
			} else if (mData == null) {
				Log.d("ServicePlaybackDataGetter::processState: no data");
				
			} else if (mState == null) {
				Log.d("ServicePlaybackDataGetter::processState: no state");
				
			} else {
				if (mState == State.NONE) {
					mState = State.TAGS;
					// Embedded art is tried only when no art is present yet, isBuildForSMPM is
					// true and the song id is positive; otherwise TAGS passes through in this same
					// call.
					if (mData.mArtForNotification == null && getLyricPlayer().isBuildForSMPM() && mData.mSong.song_id > 0) {
						mTaskGeneric = new TaskGetArtFromTags(this, mData.mSong.song_id, mArtSize);
						mTaskGeneric.executeOnExecutor(THREAD_POOL_EXECUTOR);
					}
					
					// If the task started, this call ends here and onGettingArtFromTagsCompleted
					// later resumes from TAGS.
					if (isInProgress()) {						
						isFinished = false;
					}
				}
				
				// Reached in the same call when TAGS was skipped, or on re-entry after the tag
				// task; art found in tags makes this step skip the loader.
				if (isFinished && mState == State.TAGS) {
					mState = State.ALBUM_ART;
					if (mData.mArtForNotification == null) {
						AlbumArtRequest albumRequest = new AlbumArtRequest(mData.mSong, mArtSize, mArtSize, null);
						String url = albumRequest.toUri();	
						// cached for one week
						GenericImageLoader.Request request = new GenericImageLoader.Request(url, BitmapCache.BitmapType.URL, 604800000L, new GenericImageLoader.Listener() {
							
							@Override
							public void onRequestComplete(GenericImageLoader.Request request,
									Bitmap result) {
								Log.d("ServicePlaybackDataGetter::processState::onRequestComplete: has.art=" + (result != null));
								// Clearing the field first lets the re-entered processState see
								// nothing in progress and move on to DONE.
								mTaskGetTWArt = null;
								mData.mArtForNotification = result;
								processState();
							}
						});
						// A non-null return is used right away; null means the loader answers
						// later through the listener, so the request is kept for cancelling.
						mData.mArtForNotification = getLyricPlayer().getDataCache().getGenericImageLoader().postRequest(request);
						if (mData.mArtForNotification == null) {
							mTaskGetTWArt = request;
						}						
					}
					if (isInProgress()) {
						isFinished = false;
					} else {
						mState = State.DONE;
					}
				} else if (isFinished) {
					mState = State.DONE;
				}
			}
			
			if (isFinished) {
				Log.d("ServicePlaybackDataGetter::processState: completed data:[" + mData + "]");
				
				// The callback goes out only if the request supplied one, carrying the
				// PlaybackData as a parcelable extra and started as a service.
				if (mCallback != null && mData != null) {
					mCallback.putExtra(EXTRA_INFO, mData);
					this.startService(mCallback);
				}
			}
		} catch (Exception e) {
			Log.e("ServicePlaybackDataGetter::processState: failed", e);
			isFinished = true;
		}
		
		if (isFinished) {
			// stopTasks nulls the shared fields, so it must come after the callback has been sent.
			stopTasks();
			stopSelf();
		}
	}
	
	private static abstract class TaskBase<Result> extends AsyncTaskCompat<Void, Void, TaskResult<Result>> {
		protected ServicePlaybackDataGetter mOwner;
		protected Context mContext;
		public TaskBase(ServicePlaybackDataGetter owner) {
			super();
			mOwner = owner;
			mContext = mOwner.getApplicationContext();
		}
		/**
		 * With the owner dropped, onPostExecute skips the callback even if cancellation came too
		 * late to stop the work.
		 */
		public void disconnectFromOwner() {
			mOwner = null;
		}
	}
	
	private void onGettingArtFromTagsCompleted(Bitmap art) {
		Log.d("ServicePlaybackDataGetter::onGettingArtFromTagsCompleted: has.art=" + (art != null));
		// Clearing the task field lets processState move past TAGS; null art leaves the ALBUM_ART
		// step to try the loader.
		mTaskGeneric = null;
		mData.mArtForNotification = art;
		processState();
	}
	
	private static class TaskGetArtFromTags extends TaskBase<Bitmap> {
		private int mSongId;
		private int mArtSize;
		public TaskGetArtFromTags(ServicePlaybackDataGetter owner, int songId, int artSize) {
			super(owner);
			mSongId = songId;
			mArtSize = artSize;
		}
		@Override
		protected TaskResult<Bitmap> doInBackground(Void... params) {
			Bitmap result;
			try {
				// Reads embedded art at the notification size; exceptions are logged and wrapped
				// in the returned TaskResult.
				result = TagUtils.getEmbedded(mContext, mSongId, mArtSize, mArtSize);
			} catch (Exception e) {
				Log.e("ServicePlaybackDataGetter::TaskGetArtFromTags::doInBackground: failed: song.id[" + mSongId + "]", e);
				return new TaskResult<Bitmap>(e);
			}
			return new TaskResult<Bitmap>(result);
		}
		@Override
		protected void onPostExecute(TaskResult<Bitmap> result) {
			if (!isCancelled() && mOwner != null) {
				// Only a task that is neither cancelled nor disconnected reports back, passing the
				// result's data, or null when there is no result.
				mOwner.onGettingArtFromTagsCompleted(result != null ? result.mData : null);
			}
		}
	}
	
	///////////////  Constants /////////////////////
	private static final int THREAD_COUNT = 1;
	private static final int WORK_QUEUE_CAPACITY = 5;	
	/**
	 * Tag reads run on this dedicated executor with one thread and a work queue of capacity five,
	 * so at most one read runs at a time.
	 */
	private static final Executor THREAD_POOL_EXECUTOR = 
			AsyncTaskCompat.createThreadPoolExecutor("ServicePlaybackDataGetter", THREAD_COUNT, WORK_QUEUE_CAPACITY);
	////////////// /Constants /////////////////////
}
