/*
 * Lists song previews from a local history database, filtered to the current media store and
 * ordered newest first, through a LoaderManager cursor loader. onActivityCreated reads the store
 * name, installs an adapter that has no cursor yet and restarts loader 0. onLoadFinished swaps the
 * new cursor into the adapter and shows the empty message when the cursor has no rows, and
 * onLoaderReset swaps it out again. Tapping a row previews the song. Each row's extra button opens
 * a popup with "preview" and "find lyrics" entries, and handlePopupMenuClick carries out the
 * choice.
 */
package com.pelvazo.lyricplayer.android.listeners;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pelvazo.common.Log;
import com.pelvazo.common.PopupMenuItem;
import com.pelvazo.common.TwMenuHandler;
import com.pelvazo.common.model.Song;
import com.pelvazo.common.store.MediaStoreProvider;
import com.pelvazo.lyricplayer.android.adapters.PreviewsHistoryListAdapter;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.android.common.db.PreviewHistoryDb;
import com.pelvazo.lyricplayer.android.library.ListItemExtraSelectedListener;
import com.pelvazo.lyricplayer.android.search.LyricsSearchActivity;
import com.pelvazo.lyricplayer.library.R;

import java.util.ArrayList;

public class PreviewsHistoryActivity extends TopMessageListActivityAbs implements LoaderManager.LoaderCallbacks<Cursor>{

	/**
	 * Set in onActivityCreated before the loader is restarted, because onCreateLoader uses it as
	 * the store_name selection argument.
	 */
	private String mStoreName;
	
	/**
	 * Passed to the adapter for each row's extra button; it looks up the row's PreviewInfo by
	 * position and opens the popup menu anchored on the button.
	 */
	private final ListItemExtraSelectedListener mListItemExtraSelectedListener = new ListItemExtraSelectedListener() {
		
		@Override
		public void onExtraButtonClick(View view, int itemId, int position) {
			PreviewHistoryDb.PreviewInfo info = null;
			
			if (getListAdapter() != null) {
				info = ((PreviewsHistoryListAdapter)getListAdapter()).getPreviewInfo(position);
			}
			
			if (info != null) {
				// Copied into a final local because info is reassigned above and the anonymous
				// TwMenuHandler can capture only a final or effectively final variable.
				final PreviewHistoryDb.PreviewInfo previewInfo = info;
				
				showContextMenuForView(new TwMenuHandler(){
					
					@Override
					public void onTwMenuItemClicked(int menuItemId) {
						handlePopupMenuClick(previewInfo, menuItemId);
					}

					@Override
					public ArrayList<PopupMenuItem> getTwMenuItems() {
						return PreviewsHistoryActivity.this.getItemMenuItems();
					}
					
				}, view);
			}
		}
	};
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		MediaStoreProvider store = getFragmentActivity().getMediaStoreProvider();
		mStoreName = store != null ? store.getMediaStoreName() : "";
		
		// The adapter starts with a null cursor, and rows appear only after onLoadFinished swaps
		// in the query result.
		setListAdapter(new PreviewsHistoryListAdapter(getActivity(), getFragmentActivity().getDataCache().getRemoteImageLoader(), null, mListItemExtraSelectedListener));
		
		// On first creation the list state comes from the fragment arguments; after recreation it
		// comes from the saved state.
		restoreListViewState(savedInstanceState == null ? getArguments() : savedInstanceState);
		
		getListView().setBackgroundResource(R.drawable.bg_light_gradient);
		
		// Runs last, after mStoreName and the adapter are set, because the loader callbacks read
		// both.
		restartLoaderDb();		
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		// The instanceof check keeps the cast from failing if another adapter has been installed.
		if (getListAdapter() instanceof PreviewsHistoryListAdapter) {
			PreviewHistoryDb.PreviewInfo info = ((PreviewsHistoryListAdapter)getListAdapter()).getPreviewInfo(position);
			
			if (info != null) {
				showSongPreview(info);
			}
		}
	}
	
	private void handlePopupMenuClick(PreviewHistoryDb.PreviewInfo info, int itemId){
		// Menu item ids are the string resource ids given to PopupMenuItem in getItemMenuItems, so
		// the same constants identify the chosen entry.
		if (itemId == R.string.preview) {
			showSongPreview(info);
		} else if (itemId == R.string.find_lyrics){
			LyricsSearchActivity dialog = new LyricsSearchActivity();
			dialog.setArguments(info.mArtist, info.mSongTitle, null);
			getScreenNavigator().show(dialog);
		}
	}
	
	private void showSongPreview(PreviewHistoryDb.PreviewInfo info) {
		// Only artist, title, album and album art URL are stored in the history, so the rest of
		// the Song keeps its defaults.
		Song song = new Song();
		song.artist = info.mArtist;
		song.title = info.mSongTitle;
		song.album = info.mAlbum;
		song.album_art_url = info.mAlbumArtUrl;
		
		ListenersTool.showSongPreview(getFragmentActivity(), song);
	}
	
	private ArrayList<PopupMenuItem> getItemMenuItems(){
		ArrayList<PopupMenuItem> result = new ArrayList<PopupMenuItem>();
		result.add(new PopupMenuItem(getContext(), R.string.preview));
		result.add(new PopupMenuItem(getContext(), R.string.find_lyrics));
		return result;
	}
	
	@Override
	public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen() {
		return PelvaZoAnalytics.TwAnalyticScreen.PREVIEWS_HISTORY;
	}

	@Override
	protected String getEmptyMessageString() {
		return getString(R.string.no_previews);
	}
	
	private void restartLoaderDb() {
		// restartLoader replaces any existing loader with id 0, so the query runs again with the
		// current mStoreName instead of returning cached results.
		getLoaderManager().restartLoader(0, null, this);
		
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Log.d("PreviewsHistoryActivity::onCreateLoader: ");
		// The progress bar shown here is hidden again in onLoadFinished.
		showProgressBar();
		
		// Selects only the rows for this store and sorts them by timestamp, newest first.
		return PreviewHistoryDb.getCursorLoader(getApplicationContext(), null, 
				"store_name=?", new String[] {mStoreName}, "timestamp desc", null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		Log.d("PreviewsHistoryActivity::onLoadFinished: ");
		ListAdapter adapter = getListAdapter();
		if (adapter instanceof PreviewsHistoryListAdapter) {
			Log.d("PreviewsHistoryActivity::onLoadFinished: use new cursor");
			((PreviewsHistoryListAdapter)adapter).swapCursor(cursor);
		}
		
		// An empty cursor still stays in the adapter; showEmptyList only switches to the "no
		// previews" message.
		if (cursor.getCount() <= 0) {
			Log.d("PreviewsHistoryActivity::onLoadFinished: no data");
			showEmptyList();
		}
		
		hideProgressBar();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Swapping in null drops the adapter's reference to the cursor, because the loader's data
		// is about to become unavailable.
		Log.d("PreviewsHistoryActivity::onLoaderReset: ");
		
		ListAdapter adapter = getListAdapter();
		if (adapter instanceof PreviewsHistoryListAdapter) {
			Log.d("PreviewsHistoryActivity::onLoaderReset: remove cursor");
			((PreviewsHistoryListAdapter)adapter).swapCursor(null);
		}
	}
	
	
	
	@Override
	public String getFragmentTitle(boolean isSingleFragment) {
		return getString(R.string.my_previews);
	}

	

}
