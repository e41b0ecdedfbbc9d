/*
 * Deletes the songs chosen by an artist, album or song id from the play queue, the media library
 * and storage, while an indeterminate progress dialog is shown. onResume calls processState, a
 * state machine that walks the State steps and starts one background task at a time. Each task's
 * onPostExecute clears mTask through an owner callback and calls processState again. The step, the
 * file index, the fetched items and the library-modified flag are saved with the instance state,
 * so a recreated fragment picks up where it stopped. On completion it shows a count toast and
 * calls goBack.
 */
package com.pelvazo.lyricplayer.android.library;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v4.content.AsyncTaskCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.pelvazo.common.Log;
import com.pelvazo.common.TaskResult;
import com.pelvazo.common.media.MediaCursorFetcher;
import com.pelvazo.lyricplayer.android.activity.PlayerServiceCommand;
import com.pelvazo.lyricplayer.android.common.activity.AbsDialogFragment;
import com.pelvazo.lyricplayer.android.common.activity.ProgressDialogForFragment;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.android.service.IPelvaZoMPD;
import com.pelvazo.lyricplayer.library.R;

import java.io.File;
import java.util.ArrayList;

public class DialogRemoveSongsFromStorage extends AbsDialogFragment{

	/**
	 * Steps in the order processState handles them; only the ordinal is saved, so reordering the
	 * constants changes how a saved step is restored.
	 */
	private enum State {
		INITIAL,
		GETTING_INFO,			
		REMOVING_FROM_PLAYQUEUE,		
		REMOVING_FROM_LIBRARY,
		REMOVING_FROM_STORAGE,
		DONE
	};
		
	private static final String KEY_BASE = DialogRemoveSongsFromStorage.class.getCanonicalName();
	private static final String KEY_ARTIST_ID = KEY_BASE + ".artist_id";
	private static final String KEY_ALBUM_ID = KEY_BASE + ".album_id";
	private static final String KEY_SONG_ID = KEY_BASE + ".song_id";
	private static final String KEY_STATE = KEY_BASE + ".state";
	private static final String KEY_SUBSTATE = KEY_BASE + ".substate";
	private static final String KEY_ITEMS = KEY_BASE + ".items";
	private static final String KEY_LIBRARY_MODIFIED = KEY_BASE + ".library_modified";

	/**
	 * Ids from the arguments, where zero or below counts as not given; if all three are not given,
	 * nothing is removed.
	 */
	private int mArtistId;
	private int mAlbumId;
	private int mSongId;
	private ArrayList<Item> mItems;
	private State mState;
	/**
	 * Index of the item whose file is being deleted in REMOVING_FROM_STORAGE; it is set to -1
	 * first so the first increment selects item 0.
	 */
	private int mSubState;
	/**
	 * The single running background task, or null; processState does nothing while it is set.
	 */
	private TaskBase<?> mTask;
	/**
	 * Set once the flow gets past INITIAL, so the parent receives RESULT_OK even if nothing ends
	 * up removed.
	 */
	private boolean mLibraryModified;
	
	/**
	 * Puts the ids into the fragment arguments so they survive recreation; onCreate reads them
	 * back.
	 */
	public void setArguments(int artistId, int albumId, int songId) {
		Bundle args = new Bundle();
		args.putInt(KEY_ARTIST_ID, artistId);
		args.putInt(KEY_ALBUM_ID, albumId);
		args.putInt(KEY_SONG_ID, songId);
		super.setArguments(args);
	}

	@Override
	public void onCreate(Bundle saved) {
		super.onCreate(saved);
		Bundle args = getArguments();
		if (args != null) {
			mArtistId = args.getInt(KEY_ARTIST_ID);
			mAlbumId = args.getInt(KEY_ALBUM_ID);
			mSongId = args.getInt(KEY_SONG_ID);
		}		
		// state
		mState = null;
		mSubState = 0;
		if (saved != null) {
			// The saved ordinal is range-checked, and an unknown value falls back to INITIAL
			// below.
			int v = saved.getInt(KEY_STATE);
			State[] values = State.values();
			if (v >= 0 && v < values.length)
				mState = values[v];
			mSubState = saved.getInt(KEY_SUBSTATE);
		}
		if (mState == null)
			mState = State.INITIAL;
		// items
		mItems = null;
		if (saved != null)
			mItems = saved.getParcelableArrayList(KEY_ITEMS);
		if (mItems == null)
			mItems = new ArrayList<Item>();
		// library modified
		mLibraryModified = saved != null && saved.getBoolean(KEY_LIBRARY_MODIFIED);
		Log.d(
			"DialogRemoveSongsFromStorage::onCreate:" +
			" st=" + mState + 
			" sub.st=" + mSubState +
			" art=" + mArtistId +
			" alb=" + mAlbumId + 
			" song=" + mSongId + 
			" item.cnt=" + mItems.size() +
			" lib.mod=" + mLibraryModified);		
		// Re-applies the result after recreation; until processState passes INITIAL the result
		// stays RESULT_CANCELED.
		setResult(mLibraryModified ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle saved) {
		ProgressDialogForFragment dialog = new ProgressDialogForFragment(getContext());
		dialog.setMessage(getString(R.string.dialog_remove_songs_from_storage));
		dialog.setIndeterminate(true);
		return dialog;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saved) {
		// No content view; the progress dialog from onCreateDialog is the whole UI.
		return null;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Resuming drives the flow; processState stops early when the fragment is not resumed or a
		// task is running.
		processState();
	}
	
	@Override
	public void onSaveInstanceState(Bundle out) {
		super.onSaveInstanceState(out);
		// A running info query is saved as INITIAL so it reruns after recreation, because
		// stopTasks drops that task's result with the old instance.
		out.putInt(KEY_STATE, (mState == State.GETTING_INFO && mTask != null ? State.INITIAL : mState).ordinal());
		out.putInt(KEY_SUBSTATE, mSubState);
		out.putParcelableArrayList(KEY_ITEMS, mItems);
		out.putBoolean(KEY_LIBRARY_MODIFIED, mLibraryModified);
	}
	
	@Override
	public void onDestroyView() {
		// Detaching here as well as in onDestroy means no task callback reaches the fragment once
		// its view is gone.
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
	
    private void stopTasks() {
    	if (mTask != null) {
    		// The owner is cleared before cancel so onPostExecute, which checks both, cannot call
    		// back; cancel(false) lets a running doInBackground finish.
    		mTask.disconnectFromOwner();
    		mTask.cancel(false);
    		mTask = null;
    	}
    }
    
    private void processState() {
    	// Stays true only when a pass breaks with nothing left to wait for; starting a task or not
    	// being resumed sets it false.
    	boolean completed = true;
    	
    	// Runs once; each break ends the pass, and because the states are tested in order, one
    	// pass can fall through several steps.
    	do {
			if (!isResumed()) {
				completed = false;
				break;
			}
			if (mTask != null) {
				completed = false;
				break;
			}
			Log.d(
				"DialogRemoveSongsFromStorage::processState:" +
				" st=" + mState + 
				" sub.st=" + mSubState +
				" art=" + mArtistId +
				" alb=" + mAlbumId + 
				" song=" + mSongId + 
				" item.cnt=" + mItems.size() +
				" lib.mod=" + mLibraryModified);
			if (mState == State.DONE)
				break;
			if (mState == State.INITIAL) {
				// All three ids are zero or below, so the flow completes at once with
				// RESULT_CANCELED and no toast.
				if (mArtistId <= 0 && mAlbumId <= 0 && mSongId <= 0) {
					Log.d(
						"DialogRemoveSongsFromStorage::processState:" +
						" st=" + mState + 
						" sub.st=" + mSubState +
						" art=" + mArtistId +
						" alb=" + mAlbumId + 
						" song=" + mSongId + 
						" - nothing specified");
					break;
				}
				mState = State.GETTING_INFO;
				mTask = new TaskGetInfo(this);
				mTask.execute();
				// wait for result
				completed = false;
				break;
			}
			// Reached only after INITIAL, so the parent is told of a change before any removal
			// starts.
			if (! mLibraryModified) {
				// make sure that parent knows
				mLibraryModified = true;
				setResult(Activity.RESULT_OK);
			}
			if (mState == State.GETTING_INFO) {
				// An empty query result completes right away; with no items, no toast is shown.
				if (mItems.size() <= 0) {
					Log.d(
						"DialogRemoveSongsFromStorage::processState:" +
						" st=" + mState + 
						" sub.st=" + mSubState +
						" art=" + mArtistId +
						" alb=" + mAlbumId + 
						" song=" + mSongId + 
						" item.cnt=" + mItems.size() +
						" - nothing to remove");
					break;
				}
				mState = State.REMOVING_FROM_PLAYQUEUE;
				// The play-queue removal is handed to the player service without waiting, and the
				// same pass falls through to the library step.
				getFragmentActivity().getPlayerConnection().runPlayerServiceCommand(new PlayerServiceCommand() {
					// The ids are collected when the command is built, from the items as they are
					// at that moment.
					private int[] mIds = getItemIds();
					@Override
					public void runPlayerServiceCommand(IPelvaZoMPD service) {
						try {
							service.deleteFromQueue(mIds);
						} catch (Exception e) {
							Log.e("DialogRemoveSongsFromStorage::processState: deleteFromQueue failed", e);
						}
					}				
				});
			}
			if (mState == State.REMOVING_FROM_PLAYQUEUE) {
				mState = State.REMOVING_FROM_LIBRARY;
				mTask = new TaskRemoveFromLibrary(this);
				mTask.execute();
				// wait for result
				completed = false;
				break;
			}
			// The library delete is over here, whatever its outcome; the cache refresh starts and
			// the index is set to -1 so the increment below gives 0.
			if (mState == State.REMOVING_FROM_LIBRARY) {
				// update lib cache
				getFragmentActivity().getDataCache().getLibraryDataManager().startUpdate();
				// start deleting files
				mSubState = -1;
				mState = State.REMOVING_FROM_STORAGE;
			} 
			// Each pass moves to the next file. With 3 items the index goes 0, 1, 2, and at 3 the
			// test fails and the flow completes. A failed delete does not stop the loop.
			mSubState ++;
			// past the last file we're done
			if (mSubState >= 0 && mSubState < mItems.size()) {
				mTask = new TaskRemoveFile(this, mItems.get(mSubState).mPath);
				mTask.execute();
				// wait for result
				completed = false;
				break;
			}
		} while (false);
		// DONE makes any later resume a no-op. The toast counts every item found, whatever each
		// file deletion returned.
		if (completed) {
			Log.d("DialogRemoveSongsFromStorage::processState: completed");
			mState = State.DONE;
			stopTasks();
			int cnt = mItems.size();
			if (cnt > 0) {
				String message = getResources().getQuantityString(R.plurals.N_tracks_deleted_from_storage, cnt, cnt);
				Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();	
			}
			goBack();
		}
	}
	
    /**
     * A null result leaves mItems as it was before processState continues.
     */
    private void onGettingInfoCompleted(ArrayList<Item> result) {
    	Log.d("DialogRemoveSongsFromStorage::onGettingInfoCompleted: cnt=" + (result != null ? result.size() : 0));
    	mTask = null;
		if (result != null)
			mItems = result;
		processState();
	}

	private void onRemovingFromLibraryCompleted(boolean success) {
		Log.d("DialogRemoveSongsFromStorage::onRemovingFromLibraryCompleted: succ=" + success);
    	mTask = null;
		processState();
	}

	private void onRemovingFileCompleted(String path, boolean success) {
		Log.d("DialogRemoveSongsFromStorage::onRemovingFileCompleted: file[" + path + "] succ=" + success);
    	mTask = null;
		processState();
	}

	private int[] getItemIds() {
		int cnt = mItems.size();
		int[] out = new int[cnt];
		for (int i = 0; i < cnt; i ++) {
			out[i] = mItems.get(i).mId;
		}
		return out;
	}

	/**
	 * Subclass constructors copy what they need from the owner on the calling thread, so
	 * doInBackground reads only the task's own fields and the application context.
	 */
	private abstract static class TaskBase<Result> extends AsyncTaskCompat<Void, Void, TaskResult<Result>>{

		protected DialogRemoveSongsFromStorage mOwner;
		protected Context mContext;
		
		public TaskBase(DialogRemoveSongsFromStorage owner) {
			mOwner = owner;
			mContext = mOwner.getApplicationContext();
		}
		
		public void disconnectFromOwner() {
			mOwner = null;
		}
	}
	
	private static class TaskGetInfo extends TaskBase<ArrayList<Item>> {

		/**
		 * Copied at construction, so the query uses the ids as they were when the task was
		 * created.
		 */
		private int mArtistId, mAlbumId, mSongId;
		
		public TaskGetInfo(DialogRemoveSongsFromStorage owner) {
			super(owner);
			mArtistId = mOwner.mArtistId;
			mAlbumId = mOwner.mAlbumId;
			mSongId = mOwner.mSongId;
		}

		@Override
		protected TaskResult<ArrayList<Item>> doInBackground(Void... params) {
			ArrayList<Item> out = new ArrayList<Item>();
			Cursor cursor = null;
			// A positive song id takes priority; otherwise songs are fetched by the album and
			// artist ids as given.
			try {
				// query
				if (mSongId > 0)
					cursor = MediaCursorFetcher.getSongById(mContext, mSongId);
				else 
					cursor = MediaCursorFetcher.getSongs(mContext, mAlbumId, mArtistId, 0/*start*/, null /*selectedAlbums*/);
				// process cursor
				if (cursor != null) {
					// Rows are read only when both the _ID and DATA columns exist; otherwise an
					// empty list is returned as a success.
					out.ensureCapacity(cursor.getCount());
					int colIdId = cursor.getColumnIndex(BaseColumns._ID);
					if (colIdId < 0) {
						Log.d("DialogRemoveSongsFromStorage::TaskGetInfo::doInBackground: no ID column");
					}
					else {
						int colIdData = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
						if (colIdData < 0) {
							Log.d("DialogRemoveSongsFromStorage::TaskGetInfo::doInBackground: no DATA column");
						}
						else {
							for (boolean next = cursor.moveToFirst(); next; next = cursor.moveToNext()) {
								Item item = new Item();
								item.mId = cursor.getInt(colIdId);
								item.mPath = cursor.getString(colIdData);
								out.add(item);
							}
						}
					}
				}
			}
			catch (Throwable t) {
				Log.e("DialogRemoveSongsFromStorage::TaskGetInfo::doInBackground: failed", t);
				// The error is wrapped in the result, and the cursor is still closed in finally.
				return new TaskResult<ArrayList<Item>>(t);
			}
			finally {
				if (cursor != null)
					cursor.close();
			}
			return new TaskResult<ArrayList<DialogRemoveSongsFromStorage.Item>> (out);
		}		
		
		@Override
		protected void onPostExecute(TaskResult<ArrayList<Item>> result) {
			// Skipped when cancelled or detached, so a destroyed fragment gets no callback.
			if (!isCancelled() && mOwner != null)
				mOwner.onGettingInfoCompleted(result.mData);
		}
	}

	private static class TaskRemoveFromLibrary extends TaskBase<Void>{

		private ArrayList<Item> mItems;
		
		public TaskRemoveFromLibrary(DialogRemoveSongsFromStorage owner) {
			super(owner);
			// Holds a reference to the owner's list, not a copy.
			mItems = mOwner.mItems;
		}
		
		@Override
		protected TaskResult<Void> doInBackground(Void... params) {
			try {
				int cnt = mItems.size();
				if (cnt > 0) {
					// Builds an _id filter from the item ids: one item gives "_id = 7", and two
					// give "_id IN ( 7, 9 )". The ids are ints written straight into the text.
					StringBuilder where = new StringBuilder();
					where.append(BaseColumns._ID);
					if (cnt != 1) {
						where.append(" IN (");
						for (int i = 0; i < cnt; i ++) {
							if (i > 0)
								where.append(", ");
							else 
								where.append(" ");
							where.append(mItems.get(i).mId);
						}
						where.append(" )");
					}
					else {
						where.append(" = "); 
						where.append(mItems.get(0).mId);
					}
					String whereS = where.toString();
					
					ContentResolver cr = mContext.getContentResolver();
					// Deletes the matching rows from the external audio table, then notifies
					// observers of the media root URI.
					cr.delete(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, whereS, null);
					// notify media change
					Uri uri = Uri.parse("content://media");
					cr.notifyChange(uri, null);
				}
			}
			catch (Exception e) {
				Log.e("DialogRemoveSongsFromStorage::TaskRemoveFromLibrary::doInBackground: failed", e);
				return new TaskResult<Void>(e);
			}
			return new TaskResult<Void> ((Void)null);
		}
		
		@Override
		protected void onPostExecute(TaskResult<Void> result) {
			if (!isCancelled() && mOwner != null)
				mOwner.onRemovingFromLibraryCompleted(result.mException == null);
		}
	}
	
	private static class TaskRemoveFile extends TaskBase<Boolean>{

		private String mPath;
		
		public TaskRemoveFile(DialogRemoveSongsFromStorage owner, String path) {
			super(owner);
			mPath = path;
		}
		
		@Override
		protected TaskResult<Boolean> doInBackground(Void... params) {
			boolean success = false;
			// A missing path or a missing file counts as success. A path that is not a regular
			// file, or a failed delete, counts as failure. An exception is returned wrapped in the
			// result.
			do {
				try {
					if (TextUtils.isEmpty(mPath)) { // no file associated
						success = true;
						break;
					}
					File f = new File(mPath);
					if (!f.exists()) { // file does not exist
						success = true;
						break;
					}
					if (!f.isFile()) {
						Log.d("DialogRemoveSongsFromStorage::TaskRemoveFile::doInBackground: not a file[" + mPath + "]");
						break;
					}
					if (!f.delete()) {
						Log.d("DialogRemoveSongsFromStorage::TaskRemoveFile::doInBackground: delete failed[" + mPath + "]");
						break;
					}
					success = true;
				}
				catch (Exception e) {
					Log.e("DialogRemoveSongsFromStorage::TaskRemoveFile::doInBackground: failed", e);
					return new TaskResult<Boolean>(e);
				}
			} while (false);
			return new TaskResult<Boolean> (Boolean.valueOf(success));
		}
		
		@Override
		protected void onPostExecute(TaskResult<Boolean> result) {
			if (!isCancelled() && mOwner != null)
				mOwner.onRemovingFileCompleted(mPath, result.mData != null && result.mData.booleanValue());
		}
	}
	
	/**
	 * Media row id and file path of one song, made Parcelable so the list can be kept in the saved
	 * instance state.
	 */
	private static class Item implements Parcelable {
		public int mId;
		public String mPath;
		
		public Item() {
		}
		
		private Item(Parcel in) {
			mId = in.readInt();
			mPath = in.readString();
		}
		
		public static final Parcelable.Creator<Item> CREATOR = new Parcelable.Creator<DialogRemoveSongsFromStorage.Item>() {
			@Override
			public Item createFromParcel(Parcel in) {
				return new Item(in);
			}
			@Override
			public Item[] newArray(int size) {
				return new Item[size];
			}
		};
		
		@Override
		public int describeContents() {
			return 0;
		}
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Fields must be written in the same order the Parcel constructor reads them: id
			// first, then path.
			dest.writeInt(mId);
			dest.writeString(mPath);
		}
	}
}
