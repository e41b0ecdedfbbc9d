/*
 * Keeps the counts of the music library (LibraryInfo) up to date for the library screens: it
 * counts on a background thread when asked (startUpdate) or when the media store changes while it
 * listens, and tells its listeners on the main thread.
 */
package com.pelvazo.common.media;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.pelvazo.common.Log;

import java.util.concurrent.CopyOnWriteArrayList;

public class LibraryDataManager {

	public interface OnLibraryChangedListener {
		void onLibraryChanged(LibraryInfo newLibraryInfo);
	}

	private final Context mContext;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final CopyOnWriteArrayList<OnLibraryChangedListener> mListeners =
			new CopyOnWriteArrayList<OnLibraryChangedListener>();
	private final ContentObserver mObserver = new ContentObserver(mMainHandler) {
		@Override
		public void onChange(boolean selfChange) {
			startUpdate();
		}
	};
	private volatile LibraryInfo mCurrentInfo;

	public LibraryDataManager(Context context) {
		mContext = context.getApplicationContext();
	}

	/** The last counts, or null before the first count finished. */
	public LibraryInfo getCurrentInfo() {
		return mCurrentInfo;
	}

	public void addListener(OnLibraryChangedListener listener) {
		mListeners.addIfAbsent(listener);
	}

	public void removeListener(OnLibraryChangedListener listener) {
		mListeners.remove(listener);
	}

	public void listenForLibChanges() {
		mContext.getContentResolver().registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, mObserver);
		startUpdate();
	}

	public void stopListeningForLibChanges() {
		mContext.getContentResolver().unregisterContentObserver(mObserver);
	}

	/** Counts the library again on a background thread. */
	public void startUpdate() {
		new Thread(new Runnable() {
			public void run() {
				final LibraryInfo info = countLibrary();
				mMainHandler.post(new Runnable() {
					public void run() {
						mCurrentInfo = info;
						for (OnLibraryChangedListener l : mListeners) {
							l.onLibraryChanged(info);
						}
					}
				});
			}
		}, "LibraryDataManager").start();
	}

	private LibraryInfo countLibrary() {
		int recent = 0;
		try {
			Cursor c = MediaCursorFetcher.getRecentlyAdded(mContext, null);
			if (c != null) {
				recent = c.getCount();
				c.close();
			}
		} catch (RuntimeException e) {
			Log.e("LibraryDataManager: counting recently added songs failed", e);
		}
		return new LibraryInfo(MediaCursorFetcher.getSongsCount(mContext, 0, 0, 0, null),
				MediaCursorFetcher.getAlbumsCount(mContext, 0, null),
				MediaCursorFetcher.getPlaylistsCount(mContext, null), recent);
	}
}
