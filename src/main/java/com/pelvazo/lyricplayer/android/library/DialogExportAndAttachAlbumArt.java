/*
 * Exports an album's cover art to a file and then hands that file to the platform's set-as flow,
 * while an indeterminate progress dialog is shown. The work runs as a state machine driven by
 * processState. INITIAL looks up the album by id in a background task when no request URI was
 * given, GETTING_ALBUM_INFO sends an export request to the album art cache, and EXPORTING attaches
 * the exported path or reports an error. After that the state becomes DONE and the dialog goes
 * back. Each completion callback clears its pending handle and calls processState again, and saved
 * state lets a recreated dialog resume where it stopped.
 */
package com.pelvazo.lyricplayer.android.library;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.pelvazo.common.Log;
import com.pelvazo.common.TaskResult;
import com.pelvazo.common.media.MediaCursorFetcher;
import com.pelvazo.common.media.album.AlbumArtCacheTaskType;
import com.pelvazo.common.media.album.AlbumArtRequest;
import com.pelvazo.common.media.album.AlbumArtSource;
import com.pelvazo.common.model.Song;
import com.pelvazo.lyricplayer.android.common.activity.AbsDialogFragment;
import com.pelvazo.lyricplayer.android.common.activity.ProgressDialogForFragment;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.android.common.dialog.ImageAttacher;
import com.pelvazo.lyricplayer.library.R;

public class DialogExportAndAttachAlbumArt extends AbsDialogFragment implements 
	DialogInterface.OnCancelListener, AlbumArtRequest.OnRequestCompletedListener {
	
	/**
	 * Keys are prefixed with the class name so they do not clash with other entries in the same
	 * bundle.
	 */
	private static final String KEY_BASE = DialogExportAndAttachAlbumArt.class.getCanonicalName();
	private static final String KEY_REQUEST_URI = KEY_BASE + ".request_uri";
	
	private static final String KEY_ALBUM_ID = KEY_BASE + ".album_id";
	private static final String KEY_STATE = KEY_BASE + ".state";
	private static final String KEY_PATH = KEY_BASE + ".path";
	
	private int mAlbumId;
	private String mRequestUri;
	
	private State mState;
	
	private TaskBase<?> mTask;
	
	private AlbumArtRequest mRequest;
	
	private String mPath;
	
	private enum State {
		INITIAL, GETTING_ALBUM_INFO, EXPORTING, DONE;
	}
	
	/**
	 * Each setArguments overload replaces the whole bundle, so only the last call's URI or album
	 * id is kept.
	 */
	public void setArguments(final AlbumArtRequest request) {
		Bundle bundle = new Bundle();
		bundle.putString(KEY_REQUEST_URI, request.toUri());
		
		super.setArguments(bundle);
	}
	
	public void setArguments(final Song s) {
		AlbumArtRequest request = new AlbumArtRequest(s, 0, 0, null);
		setArguments(request);
	}
	
	public void setArguments(final int albumId) {
		Bundle bundle = new Bundle();		
		bundle.putInt(KEY_ALBUM_ID, albumId);
		
		super.setArguments(bundle);
	}
	
	@Override
    public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		final Bundle args = getArguments();
		mRequestUri = null;
		// When restoring, the request URI comes from saved state, because the album lookup may
		// have filled it in after the arguments were set. The album id is always read from the
		// arguments and is 0 when only a URI was given.
		if (savedInstanceState != null) {
			mRequestUri = savedInstanceState.getString(KEY_REQUEST_URI);
			mPath = savedInstanceState.getString(KEY_PATH);
		} else {
			mRequestUri = args.getString(KEY_REQUEST_URI);
		}
		mAlbumId = args.getInt(KEY_ALBUM_ID);
		
		mState = null;
		if (savedInstanceState != null) {
			final int stateInt = savedInstanceState.getInt(KEY_STATE);
			final State[] states = State.values();
			// An out-of-range ordinal falls back to INITIAL below.
			if (stateInt >= 0 && stateInt < states.length) 
				mState = states[stateInt];			
		}
		
		if (mState == null) mState = State.INITIAL;
		
		Log.d("DialogExportAndAttachAlbumArt::onCreate: st=" + mState + " uri=" + mRequestUri
			+ " albumId=" + mAlbumId);
	}
	
	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		final ProgressDialogForFragment dialog = new ProgressDialogForFragment(getContext());
		dialog.setMessage(getString(R.string.dialog_export_and_attach_album_art_progress));
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		dialog.setOnCancelListener(this);
		return dialog;
	}
	
	@Override
	public View onCreateView (final LayoutInflater inflater, final ViewGroup container, 
		final Bundle savedInstanceState) {
		return null;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Work only advances while resumed, so resuming also picks up a result that arrived while
		// paused.
		processState();
	}
	
	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);		
		// Work still pending is saved as the state that starts it again.
		State saved = mState;
		if (mTask != null) saved = State.INITIAL;
		else if (mRequest != null) saved = State.GETTING_ALBUM_INFO;
		outState.putInt(KEY_STATE, saved.ordinal());
		outState.putString(KEY_REQUEST_URI, mRequestUri);
		outState.putString(KEY_PATH, mPath);
	}	
	
	/**
	 * Stopping tasks here also rolls mState back, so a later processState starts the interrupted
	 * step again.
	 */
	@Override
	public void onDestroyView() {
		stopTasks();
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		stopTasks();
		super.onDestroy();
	}
	
	@Override
	public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen() {
		return null;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		Log.e("DialogExportAndAttachAlbumArt::onCancel:");
		
		if (getDialog() == null) {
			Log.e("DialogExportAndAttachAlbumArt::onCancel: no dialog");
			return;
		}
		
		goBack();
	}
	
	/**
	 * Each pending job is cancelled and the state is set to the step that launches it; for
	 * example, a running export moves back to GETTING_ALBUM_INFO.
	 */
	private void stopTasks() {
		if (mRequest != null) {
			mRequest.cancel();
			mRequest = null;
			mState = State.GETTING_ALBUM_INFO;
		}
		if (mTask != null) {
			mTask.disconnectFromOwner();
			mTask.cancel(true);
			mTask = null;
			mState = State.INITIAL;
		}
	}
	
	private void processState() {	
		boolean completed = false;
		
		int errMsgRes = 0;
		
		// A single-pass loop lets any step break out. completed stays false while waiting on a
		// task or request, and goBack runs only when it is true.
		do {
			// Nothing advances while paused or while a lookup or export is still outstanding.
			if (!isResumed()) break;
			if (mRequest != null) break;
			if (mTask != null) break;
			
			Log.d("DialogExportAndAttachAlbumArt::processState: st=" + mState);
			
			if (mState == State.DONE) {
				completed = true;
				break;
			}
			
			if (mState == State.INITIAL) {				
				mState = State.GETTING_ALBUM_INFO;
				// When a URI is already set, no lookup is needed and control falls through to the
				// GETTING_ALBUM_INFO step in the same pass. For example, a dialog built from a
				// Song goes from INITIAL straight to exporting.
				if (TextUtils.isEmpty(mRequestUri)) {
					Log.d("DialogExportAndAttachAlbumArt::processState: st=" 
						+ mState + " - will start searching album id=" + mAlbumId);
					mTask = new TaskGetAlbumInfo(this);
					mTask.execute();
					break;
				}
			}
			
			if (mState == State.GETTING_ALBUM_INFO) {
				mState = State.EXPORTING;
				
				// Still having no URI means the lookup found no album, as with album id 0, so the
				// album-not-found message is shown.
				if (TextUtils.isEmpty(mRequestUri)) {
					Log.d("DialogExportAndAttachAlbumArt::processState: st=" 
						+ mState + " - no request uri still");
					errMsgRes = R.string.dialog_export_and_attach_album_art_album_not_found;
				} else {
					Log.d("DialogExportAndAttachAlbumArt::processState: st=" + mState
						+ " - will export");
					mRequest = AlbumArtRequest.fromUri(mRequestUri, this);
					getFragmentActivity().getDataCache().getAlbumArtCache()
						.export(mRequest);
					// Waits here until onRequestComplete stores the path and calls back in.
					break;
				}
			} else if (mState == State.EXPORTING) {
				// An empty path from the export is reported as a failed export.
				if (TextUtils.isEmpty(mPath)) {
					Log.d("DialogExportAndAttachAlbumArt::processState: st=" 
						+ mState + " - no path");
					errMsgRes = R.string.dialog_export_and_attach_album_art_export_failed; 
				} else {
					Log.d("DialogExportAndAttachAlbumArt::processState: st=" 
						+ mState + " - will attach [" + mPath + "]");
					ImageAttacher.setAs(getActivity(), mPath);
				}
			}
			
			completed = true;
		} while (false);
		
		if (completed) {
			Log.d("DialogExportAndAttachAlbumArt::processState: completed");
			
			mState = State.DONE;
			
			// Zero means no error, so success closes without a message.
			if (errMsgRes > 0) {
				Toast.makeText(getActivity(), errMsgRes, Toast.LENGTH_SHORT).show();
			}
			
			goBack();
		}
	}
	
	private void onGettingAlbumInfoCompleted(final Song s) {
		Log.d("DialogExportAndAttachAlbumArt::onGettingAlbumInfoCompleted: s=" + s);
		
		mTask = null;
		// A null or empty song leaves mRequestUri unset, which processState then reports as album
		// not found.
		if (s != null && !s.isEmpty()) {
			AlbumArtRequest request = new AlbumArtRequest(s, 0, 0, null);
			mRequestUri = request.toUri();
		}
		
		processState();
	}
	
	/**
	 * Holds the owner only until disconnectFromOwner, and keeps the application context for
	 * background queries.
	 */
	private abstract static class TaskBase<Result> extends AsyncTaskCompat<Void, Void, TaskResult<Result>> {
		protected DialogExportAndAttachAlbumArt mOwner;
		protected Context mContext;
		
		public TaskBase(final DialogExportAndAttachAlbumArt owner) {			
			mOwner = owner;
			mContext = mOwner.getApplicationContext();
		}
		
		public void disconnectFromOwner() {
			mOwner = null;
		}
	}
	
	private static class TaskGetAlbumInfo extends TaskBase<Song> {
		
		private int mAlbumId;
		
		public TaskGetAlbumInfo(final DialogExportAndAttachAlbumArt owner) {
			super(owner);
			
			mAlbumId = owner.mAlbumId;
		}
		
		@Override
		protected TaskResult<Song> doInBackground(Void... params) {
			Cursor cursor = null;
			Song s = null;
			try {
				// Non-positive ids get an empty result without any query.
				if (mAlbumId <= 0) {
					Log.d("DialogExportAndAttachAlbumArt::TaskGetAlbumInfo::doInBackground: invalid album ID=" + mAlbumId);
					return new TaskResult<Song>(s);
				}				
				
				cursor = MediaCursorFetcher.getAlbumById(mContext, mAlbumId);				
				if (cursor == null || !cursor.moveToFirst()) {
					Log.d("DialogExportAndAttachAlbumArt::TaskGetAlbumInfo::doInBackground: not found album ID=" + mAlbumId);
					return new TaskResult<Song>(s);
				}
				
				s = new Song();
				s.album_id = mAlbumId;
				s.artist = cursor.getString(cursor.getColumnIndexOrThrow("artist"));
				s.album = cursor.getString(cursor.getColumnIndexOrThrow("album"));
				
			} catch (final Throwable t) {
				// Errors are caught and returned as the result instead of being thrown.
				Log.e("DialogExportAndAttachAlbumArt::TaskGetAlbumInfo::doInBackground: failed", t);
				return new TaskResult<Song>(t);
			} finally {
				if (cursor != null) cursor.close();
			}
			return new TaskResult<Song>(s);
		}
		
		@Override
		protected void onPostExecute(final TaskResult<Song> result) {
			// Results of cancelled or disconnected tasks are dropped, so a destroyed dialog is not
			// called.
			if (isCancelled()) return;
			
			if (mOwner != null) {
				mOwner.onGettingAlbumInfoCompleted(result.mData);
			}
		}	
	}
	@Override
	public void onRequestComplete(final AlbumArtRequest request, 
		final AlbumArtCacheTaskType taskType, final boolean succeeded, final Bitmap bitmap, 
		final AlbumArtSource src, final String path) {
		
		Log.d("DialogExportAndAttachAlbumArt::onRequestComplete: tt=" + taskType + " p["
			+ path + "]");
				
		// Clearing the request before processState lets it move on from EXPORTING.
		mRequest = null;
		mPath = path;
		
		processState();
	}
}
