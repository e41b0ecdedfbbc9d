/*
 * Shows the player service's play queue as a drag-and-drop list and keeps it in step with the
 * service. Full rebuilds go through invalidateList, which reads the queue ids and the playing
 * position from the service interface and passes them to a reused or new PlayQueueListAdapter.
 * Status callbacks only move the playing highlight, unless no adapter exists yet. Drops and the
 * Remove menu item call the service and then rebuild the list, while taps ask the service to play
 * that position. The service and media scanner listeners are attached in onResume and detached in
 * onPause.
 */
package com.pelvazo.lyricplayer.android.library;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.pelvazo.common.Log;
import com.pelvazo.common.PopupMenuItem;
import com.pelvazo.common.media.MPDStatus;
import com.pelvazo.common.model.SongsPlayQueueInfo;
import com.pelvazo.common.receiver.MediaScannerReceiver;
import com.pelvazo.common.view.AbsDragAndDropListView;
import com.pelvazo.common.view.ListViewScroller;
import com.pelvazo.lyricplayer.android.activity.PlayerServiceListener;
import com.pelvazo.lyricplayer.android.adapters.PlayQueueListAdapter;
import com.pelvazo.lyricplayer.android.common.activity.AbsListFragment;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.android.service.IPelvaZoMPD;
import com.pelvazo.lyricplayer.library.R;

import java.util.ArrayList;

/**
 * Activity for the on-screen play queue list.
 */
public class PlayQueueListActivity extends ContextListActivity {
	
	// tw menu ids
	protected static final int MENU_DELETE_FROM_QUEUE = 20;

	/**
	 * Handles the scrolling of the list view to the now playing song position.
	 */
	private ListViewScroller mListViewScroller = new ListViewScroller( );

	/** Internal reference to the position last opened a context menu on. */
	private int mContextMenuPosition;
	
	/**
	 * Registered only between onResume and onPause. On first connection the highlight is set
	 * before the scroll, because scrollToPlayingSongPosition reads the playing position back from
	 * the adapter.
	 */
	private final PlayerServiceListener mServiceListener = new PlayerServiceListener( ) {
		@Override
		public void onServiceConnected(MPDStatus status) {
			onMPDStatusChanged(status);
			scrollToPlayingSongPosition( );
		}

		@Override
		public void onStatusChanged(MPDStatus status) {
			onMPDStatusChanged(status);
		}
		
		@Override
		public void onPlayQueueChanged() {
			Log.v("PlayQueueListActivity::mServiceListener::onPlayQueueChanged");
			invalidateList( );
		}
	};
	
	/**
	 * Stores the row position before opening the menu, so a later Remove click in
	 * onTwMenuItemClicked deletes that row.
	 */
	private ListItemExtraSelectedListener onExtraListItemListener = new ListItemExtraSelectedListener( ) {
		public void onExtraButtonClick(View v, int listItemId, int listItemPosition) {
			mContextMenuPosition = listItemPosition;
			showContextMenu(v, listItemId, listItemPosition);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.my_music_list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setupList( );
		setListIdColumn(5);
	}

	@Override
	public String getFragmentTitle(boolean isSingleFragment) {
		return getString(R.string.playqueue);
	}

	/**
	 * Drag-and-drop works only if the layout's list view is an AbsDragAndDropListView; the cast
	 * fails otherwise.
	 */
	private void setupList() {
		final AbsDragAndDropListView listView = (AbsDragAndDropListView)getListView( );
		listView.setDragDropListener(new AbsDragAndDropListView.Listener( ) {
			public void onDrop(int srcPos, int destPos) {
				// A drop on the row's own slot, or on the slot just after it, counts as no move
				// and skips the service call and the reload. For example, srcPos 3 with destPos 4
				// returns here.
				if (srcPos == destPos || srcPos + 1 == destPos) {
					return;
				}
				
				// The scroll state is saved before the move and restored after the rebuild, so the
				// list does not jump after a drop. A failed move is only logged, and the list is
				// still reloaded from the service.
				Parcelable state = listView.onSaveInstanceState( );
				IPelvaZoMPD lInterface = getPlayerServiceInterface();
				if (lInterface != null) {
					try {
						lInterface.moveSongTo(srcPos, destPos);
					} catch (Exception e) {
						Log.e("Failed to reorder playlist", e);
					}
				}
				invalidateList( );
				listView.onRestoreInstanceState(state);
			}
			
			public void onDrag(int srcPos, int destPos) {
			}
		});
		
		// The scroller is bound once here and is later driven by scrollToPlayingSongPosition and
		// stopped in onPause.
		mListViewScroller.setListView(listView);
		mListViewScroller.setScrollMode(0);
	}

	@Override
	public void onItemClick(AbsListView listview, View view, int pos, long id) {
		IPelvaZoMPD lInterface = getPlayerServiceInterface( );
		if (lInterface != null) {
			try {
				lInterface.playPosition(pos);
			} catch (Exception e) {
				Log.e("Failed to play song at position: " + pos, e);
			}
		}
	}
	
	@Override
	protected void reloadData() {
		invalidateList( );
	}
	
	/**
	 * Without a service interface, or with an empty queue, queueListAdapter stays null and the
	 * list adapter is cleared. An existing adapter is reused with the new ids, and a new one is
	 * built only when none is set.
	 */
	public void invalidateList( ) {
		// Captured before any adapter change and reapplied at the end, so replacing the ids keeps
		// the user's scroll position.
		AbsListFragment.ListScrolledState listViewState = getListScrolledState( );
		
		SongsPlayQueueInfo songsPlayQueueInfo = null;
		IPelvaZoMPD lInterface = getPlayerServiceInterface( );
		if (lInterface != null) {
			try {
				songsPlayQueueInfo = lInterface.getSongsPlayQueueInfo( );
			} catch (Exception e) {
				Log.e("Failed to read song ids", e);
			}
		}
		
		int[] songIds = null;
		if (songsPlayQueueInfo != null) {
			songIds = songsPlayQueueInfo.getIds( );
		}
		
		PlayQueueListAdapter queueListAdapter = null;
		if (songIds != null && songIds.length > 0) {
			queueListAdapter = (PlayQueueListAdapter)getListAdapter( );
			if (queueListAdapter != null) {
				queueListAdapter.setSongIds(songIds);
			} else {
				queueListAdapter = new PlayQueueListAdapter(getActivity( ),
						songIds, 
						onExtraListItemListener,
						getLayoutInflater(null));
			}
		}
		
		// setListAdapter runs only when the adapter object changes, including the change to null
		// for an empty queue, so a reused adapter is not reattached.
		if (queueListAdapter != getListAdapter( )) {
			setListAdapter(queueListAdapter);
		}
		
		// A position of -1 means no playing song is highlighted, which is used when the queue info
		// could not be read.
		if (queueListAdapter != null) {
			queueListAdapter.setPlayingSongPosition(
					songsPlayQueueInfo != null ? songsPlayQueueInfo.getPosition( ) : -1);	
		}
		
		setListScrolledState(listViewState);
	}
	
	/**
	 * Status updates move only the highlight. A full rebuild happens only when no adapter exists
	 * yet, for example when the queue was empty before.
	 */
	private void onMPDStatusChanged(MPDStatus status) {
		
		SongsPlayQueueInfo songsPlayQueueInfo = null;
		IPelvaZoMPD lInterface = getPlayerServiceInterface( );
		if (lInterface != null) {
			try {
				songsPlayQueueInfo = lInterface.getSongsPlayQueueInfo( );
			} catch (Exception e) {
				Log.e("Failed to read song ids", e);
			}
		}

		PlayQueueListAdapter queueListAdapter = (PlayQueueListAdapter)getListAdapter( );
		if (queueListAdapter != null) {
			queueListAdapter.setPlayingSongPosition(
					songsPlayQueueInfo != null ? songsPlayQueueInfo.getPosition( ) : -1);
		} else {
			invalidateList( );
		}
	}
	
	/**
	 * Scrolls only when the adapter has a playing position of 0 or more. Otherwise, for example
	 * with -1, nothing happens.
	 */
	private void scrollToPlayingSongPosition( ) {
		PlayQueueListAdapter queueListAdapter = (PlayQueueListAdapter)getListAdapter( );
		if (queueListAdapter != null) {
			int position = queueListAdapter.getPlayingSongPosition( );
			if (position >= 0) {
				mListViewScroller.startScroll(position, 350);
			}
		}
	}
	
	/**
	 * Stops whatever onResume started: the scanner listener, the service listener and the running
	 * scroll. It also cancels any update the adapter still has pending.
	 */
	@Override
	public void onPause() {
		super.onPause();

		mMediaScannerReceiver.stopListening(getActivity( ));
		
		if (getListAdapter() != null) {
			((PlayQueueListAdapter)getListAdapter()).stopPendingUpdate();
		}
		
		removePlayerServiceListener(mServiceListener);
		mListViewScroller.stopScroll();
	}

	@Override
	public void onResume() {
		super.onResume();

		mMediaScannerReceiver.startListening(getActivity( ));

		addPlayerServiceListener(mServiceListener);
		// Rebuilt on every resume because queue changes made while paused reach no listener.
		invalidateList( );
	}
	
	/**
	 * The Remove entry is added only when the superclass returns a list. A null result stays null.
	 */
	@Override
	public ArrayList<PopupMenuItem> getTwMenuItems( ) {
		ArrayList<PopupMenuItem> menuItems = super.getTwMenuItems( );
		if (menuItems != null) {
			menuItems.add(new PopupMenuItem(MENU_DELETE_FROM_QUEUE, R.string.remove));
		}
		return menuItems;
	}
	
	/**
	 * The superclass handles every id first, and only MENU_DELETE_FROM_QUEUE is handled here,
	 * using the position stored by the extra-button listener.
	 */
	@Override
	public void onTwMenuItemClicked(int menuId) {
		super.onTwMenuItemClicked(menuId);
		
		switch (menuId) {
		case MENU_DELETE_FROM_QUEUE:
			deleteSongFromQueue(mContextMenuPosition);
			break;
		}
	}
	
	@Override
	public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen() {
		return PelvaZoAnalytics.TwAnalyticScreen.PLAY_QUEUE;
	}

	/**
	 * A failed delete is only logged, and the list is still rebuilt from the service.
	 */
	private void deleteSongFromQueue(int position) {
		IPelvaZoMPD lInterface = getPlayerServiceInterface();
		if (lInterface != null) {
			try {
				lInterface.deleteFromQueueByPosition(position);
			} catch (Exception e) {
				Log.e("Failed to remove song from queue", e);
			}
		}
		invalidateList( );
	}
	
	/**
	 * The refresh animation runs while a media scan is in progress. When the scan finishes, the
	 * animation stops and the queue list is rebuilt.
	 */
	private final MediaScannerReceiver mMediaScannerReceiver = new MediaScannerReceiver( ) {
		@Override
		public void onFinished() {
			getFragmentActivity( ).getActionBarHelper( ).setRefreshAnimating(false);
			invalidateList( );
		}

		public void onStart() {
			getFragmentActivity( ).getActionBarHelper( ).setRefreshAnimating(true);
		};
	};

}
