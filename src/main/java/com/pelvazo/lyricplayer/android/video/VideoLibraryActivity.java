/*
 * Lists the videos stored in VideoLibraryDB, plays the tapped one, and offers a per-row menu for
 * removing a video. Each resume opens the database and a cursor over all videos and wraps them in
 * VideoLibraryListAdapter; each pause closes both, so they live only while the fragment is
 * resumed. mVideos caches the cursor's rows as Video objects and is cleared whenever the adapter
 * changes, so playback and removal always index into the current rows. Removing a video deletes
 * its cached thumbnail and its database row, then reloads the list.
 */
package com.pelvazo.lyricplayer.android.video;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvazo.common.PopupMenuItem;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.TwMenuHandler;
import com.pelvazo.common.model.Video;
import com.pelvazo.lyricplayer.android.adapters.VideoLibraryListAdapter;
import com.pelvazo.lyricplayer.android.common.activity.AbsListFragment;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.android.common.db.VideoLibraryDB;
import com.pelvazo.lyricplayer.library.R;

import java.util.ArrayList;

public class VideoLibraryActivity extends AbsListFragment {
	
	public VideoLibraryActivity() {
		super();
	}
	
	private SQLiteDatabase mDb;
	private Cursor mVideoCursor;
	/**
	 * Built lazily from the adapter's cursor; null means it must be rebuilt on the next getVideos
	 * call.
	 */
	private Video[] mVideos;
	
	private static final int MENU_DELETE_FROM_LIBRARY = 0;
	
	/**
	 * The index reported by the adapter is used to look up getVideos(), so it must be a position
	 * in the current cursor.
	 */
	private VideoLibraryListAdapter.ContextMenuClickListener mContextMenuClickListener 
			= new VideoLibraryListAdapter.ContextMenuClickListener() {
		
		@Override
		public void onClick(View view, final int index) {
			showContextMenuForView(new TwMenuHandler() {
				
				@Override
				public void onTwMenuItemClicked(int twMenuItemId) {
					onCustomContextItemSelected(index, twMenuItemId);					
				}
				
				@Override
				public ArrayList<PopupMenuItem> getTwMenuItems() {
					ArrayList<PopupMenuItem> items = new ArrayList<PopupMenuItem>();
					items.add(new PopupMenuItem(MENU_DELETE_FROM_LIBRARY, R.string.remove));
					return items;
				}
			}, view);
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.list_activity, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((TextView)findViewById(android.R.id.empty)).setText(R.string.vid_lib_empty);
	}

	@Override
	public void onResume() {
		super.onResume();
		setupList();
	}
	
	@Override
	public void onPause() {
		// Releases the cursor and database opened by setupList while the fragment is not visible.
		closeDbStuff();
		super.onPause();
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		startPlayback(position);
	}
	
	protected void startPlayback(int position) {
		getFragmentActivity().getMediaPlayerHelper().startPlayingVideo(getVideos(), position);
	}
	
	/**
	 * Requires a VideoLibraryListAdapter to be set, and setupList sets one only when at least one
	 * video exists. Playback and removal both call this, so they see the same array until the
	 * adapter is replaced.
	 */
	protected Video[] getVideos() {
		if (mVideos == null) {
			VideoLibraryListAdapter adapter = (VideoLibraryListAdapter) getListAdapter();
			mVideos = VideoLibraryDB.getVideoArrayFrom(adapter.getCursor());
		}
		return mVideos;
	}
	
	/**
	 * Closes the previous cursor and database first, so repeated calls (from onResume and after a
	 * removal) leave only one of each open. A null cursor or zero rows sets a null adapter, so the
	 * list shows no rows.
	 */
	void setupList() {
		closeDbStuff();
		
		// open the DB
		mDb = VideoLibraryDB.getDB(getApplicationContext(), true);
		
		mVideoCursor = null;
		mVideoCursor = VideoLibraryDB.getAllVideos(mDb);

		if (mVideoCursor == null || mVideoCursor.getCount() <= 0) {
			setListAdapter(null);
		} else {
			VideoLibraryListAdapter adapter = new VideoLibraryListAdapter(getContext(), getFragmentActivity().getDataCache().getRemoteImageLoader(), mVideoCursor, mContextMenuClickListener);
			setListAdapter(adapter);
		}
	}
	
	private void closeDbStuff() {
		if (mVideoCursor != null) {
			mVideoCursor.close();
			mVideoCursor = null;
		}
		if (mDb != null) {
			mDb.close();
			mDb = null;
		}
	}
	
	@Override
	public void setListAdapter(ListAdapter adapter) {
		super.setListAdapter(adapter);
		mVideos = null;
	}
	
	@Override
	public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen() {
		return PelvaZoAnalytics.TwAnalyticScreen.VIDEO_FAVORITES;
	}
	
	/**
	 * The index is taken in the order of the cached array; index 2 removes the third row's video.
	 * The thumbnail cache is cleared only when thumb_url has characters. The setupList call
	 * reloads the cursor, and its setListAdapter call drops the stale array.
	 */
	private void onCustomContextItemSelected(int index, int twMenuItemId) {
		Video video = getVideos()[index];
		
		switch (twMenuItemId) {
		case MENU_DELETE_FROM_LIBRARY:
			// remove cached thumbnail
			if (StringUtils.hasChars(video.thumb_url)) {
				getFragmentActivity().getDataCache().getRemoteImageLoader().deleteImageCache(video.thumb_url);
			}
			VideoLibraryDB.deleteVideo(getApplicationContext(), video.mylibrary_id);
			setupList(); // refresh the list
			break;
		}
	}
	
	
	@Override
	public String getFragmentTitle(boolean asRoot) {
		return null;
	}
}
