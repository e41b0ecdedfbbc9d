/*
 * Base for list screens backed by one cursor loader with id 0. The loader is started once the
 * activity exists, and its results are pushed into a cursor adapter. The loader is restarted
 * whenever a media scan finishes while the screen is resumed, and subclasses supply the adapter
 * through createAdapter.
 */
package com.pelvazo.lyricplayer.android.library;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.pelvazo.common.Log;
import com.pelvazo.common.receiver.MediaScannerReceiver;

public abstract class ContextListActivityCursorLoader extends ContextListActivity implements 
	LoaderManager.LoaderCallbacks<Cursor> {
	
	/**
	 * Shows the action bar refresh animation while a media scan runs, then reloads the list when
	 * the scan ends.
	 */
	private final MediaScannerReceiver mMediaScannerReceiver = new MediaScannerReceiver() {		
		@Override
		public void onStart() {			
			getFragmentActivity().getActionBarHelper().setRefreshAnimating(true);			
		}
		
		@Override
		public void onFinished() {
			getFragmentActivity().getActionBarHelper().setRefreshAnimating(false);
			reloadData();
		}
	};
	
	@Override
    public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		getLoaderManager().initLoader(0, null, this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		mMediaScannerReceiver.startListening(getActivity());
	}
	
	@Override
	public void onPause() {
		// Because it listens only between resume and pause, scans that finish while paused trigger
		// no reload.
		mMediaScannerReceiver.stopListening(getActivity());
		
		super.onPause();
	}
	
	@Override
	public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
		Log.d("ContextListActivityCursorLoader::[" + getClass().getName() 
				+ "]::onLoadFinished: has.data=" + (data != null));
		Cursor cursor = data;
		// A cursor that is already closed is treated as no data.
		if (cursor != null && cursor.isClosed()) {
			Log.d("ContextListActivityCursorLoader::[" + getClass().getName() 
					+ "]::onLoadFinished: closed cursor [" + cursor + "]");
			cursor = null;
		}
		invalidateList(cursor);
	}

	@Override
	public void onLoaderReset(final Loader<Cursor> loader) {
		Log.d("ContextListActivityCursorLoader::[" + getClass().getName() + "]::onLoaderReset: ");
		
		final ListAdapter adp = getListAdapter();
		// Detaching the cursor here keeps the adapter from using one the loader is about to
		// release.
		if (adp instanceof CursorAdapter) {
			((CursorAdapter)getListAdapter()).changeCursor(null);
		}					
	}	
	
	@Override
	protected void reloadData() {		
		getLoaderManager().restartLoader(0, null, this);
	}
	
	protected void invalidateList(Cursor c) {
		final CursorAdapter adapter = (CursorAdapter)getListAdapter();
		if (adapter == null) {
			final CursorAdapter newAdp = createAdapter(c);			
			setListAdapter(newAdp);
		} else {			
			final AbsListView absListView = getAbsListView();
						
			// The scroll position is saved before swapping cursors and restored after, so a reload
			// does not jump back to the top.
			Parcelable listViewState = absListView.onSaveInstanceState();
			adapter.changeCursor(c);	
			if (listViewState != null)
				absListView.onRestoreInstanceState(listViewState);
		}
	}
	
	protected abstract CursorAdapter createAdapter(Cursor c);
}
