/*
 * Shows the active songbox feed as a list whose rows carry play, share, map, like, menu, comment,
 * like-count and avatar buttons. Each button's listener reads the row's info object from the
 * clicked view's tag. retrieveDataFromCache runs a cache-only task: if it finds rows it shows them
 * and asks for a refresh, otherwise it falls back to retrieveData, whose network results go to
 * onListDataReceived. onChildSaveInstanceState and restoreState keep the rows and scroll position
 * across recreation under matching keys. onParentConfigChanged rebuilds the adapter in place.
 */
package com.pelvazo.lyricplayer.android.listeners.songbox;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.common.UserTask;
import com.pelvazo.common.model.Song;
import com.pelvazo.common.tabs.TabChildConfigHandler;
import com.pelvazo.common.twapi.ScrobbleEvent;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.SmpTabbedActivity;
import com.pelvazo.lyricplayer.android.common.User;
import com.pelvazo.lyricplayer.android.common.db.ActiveSongboxCache;
import com.pelvazo.lyricplayer.android.common.db.SongboxCache;
import com.pelvazo.lyricplayer.android.tips.ResourceTip;
import com.pelvazo.lyricplayer.android.tips.TipsList;
import com.pelvazo.lyricplayer.android.views.listitems.model.ISongInfo;
import com.pelvazo.lyricplayer.android.views.listitems.model.SongboxListItemInfo;

import java.util.ArrayList;
import java.util.List;

public class ActiveSongboxActivity extends SongboxActivityAbs implements TabChildConfigHandler {

	public static final String SCREEN_CODE = "114";
	
	private Song mSong;
	private ScrobbleEvent mEvent;
	
	/** builds the list adapter and wires up all row button listeners */
	@Override
	protected ListAdapter createListAdapter(List<? extends SongboxListItemInfo> data) {
		// Also called from onParentConfigChanged, so every new adapter gets the same listeners;
		// the like and menu listeners come from the base class, the rest are this activity's
		// fields.
		ActiveSongboxListAdapter adp = new ActiveSongboxListAdapter(ActiveSongboxActivity.this,
				data);
		adp.setPlayButtonListener(mOnPlayListener);
		adp.setShareButtonListener(mOnShareListener);
		adp.setMapButtonListener(mMapListener);
		adp.setLikeButtonListener(getLikeButtonListener());
		adp.setMenuButtonListener(getNewMenuClickListener());
		adp.setCommentButtonListener(mOnCommentListener);
		adp.setLikeCountButtonListener(mLikeCountButtonListener);
		adp.setOnAvatarClickListener(mAvatarViewClickListener);
		
		return adp;
	}
	
	@Override 
	protected String getEmptyText() {
		return getString(R.string.empty_listeners_text);
	}

	@Override
	protected SongboxCache getCacheObject() {
		return new ActiveSongboxCache();
	}
	
	private View.OnClickListener mAvatarViewClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The cast relies on the avatar view's tag being its row's SongboxListItemInfo.
			SongboxListItemInfo info = (SongboxListItemInfo)v.getTag();
			String userHandle = info.getUserName();
			String userUuid = info.getUserUuid();
			
			goToProfile(userUuid, userHandle);
		}
	};
	
	
	private View.OnClickListener mLikeCountButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final SongboxListItemInfo info = (SongboxListItemInfo)v.getTag();
			goToLikeListActivity(info);
		}
	};
	
	@Override
	protected void onLikeUpdateCompleted(boolean like,
			CompoundButton likeButton) {

	}

	private View.OnClickListener mMapListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ISongInfo songInfo = (ISongInfo)v.getTag();
			Song song = songInfo.getSong();
			goToMaps(song);
		}
	};

	private View.OnClickListener mOnShareListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ISongInfo songInfo = (ISongInfo)v.getTag();
			Song song = songInfo.getSong();
			
			// The song is kept in mSong and wrapped in a ScrobbleEvent with source unknown, kept
			// in mEvent; only the song itself goes to the share_song screen, under key_song.
			ScrobbleEvent event = new ScrobbleEvent();
			event.song = song;
			event.source = "unknown";
			
			mSong = song;
			mEvent = event;
			
			Bundle b = new Bundle();
			b.putParcelable("key_song", mSong);
			((SmpTabbedActivity)getParent()).setCurActivity("share_song", b, true);
		}
	};
	
	private View.OnClickListener mOnCommentListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			SongboxListItemInfo listInfo = (SongboxListItemInfo)v.getTag();
			goToCommentActivity(listInfo, true);
		}
	};
	
	@Override
	protected void onListItemClick(ListView l, View v, int pos, long id) {
	}

	@Override
	protected void restoreState(Bundle state) {
		if(state == null)
			return;
		ArrayList<SongboxListItemInfo> listItems = state.getParcelableArrayList("list_items");
		// Saved rows are shown directly, and the saved scroll position is reapplied once the
		// adapter holds them; with no saved rows the list shows progress and a fresh network fetch
		// starts.
		if(listItems != null && !listItems.isEmpty()) {
			onListDataReceived(listItems);
			Parcelable listState = state.getParcelable("list_state");
			if(listState != null)
				getListView().onRestoreInstanceState(listState);
		}else {
			setListViewMode(ListViewMode.PROGRESS);
			retrieveData();
		}
	}

	@Override
	public void onChildSaveInstanceState(Bundle state) {
		// Nothing is saved when there are no rows, so restoreState later finds no list_items and
		// fetches again.
		if(getBackingData() == null || getBackingData().isEmpty()) {
			return;
		}else {
			// The rows are copied into an ArrayList because Bundle.putParcelableArrayList accepts
			// only that type.
			ArrayList<SongboxListItemInfo> backingData = new ArrayList<SongboxListItemInfo>();
			backingData.addAll(getBackingData());
			state.putParcelableArrayList("list_items", backingData);
			state.putParcelable("list_state", getListView().onSaveInstanceState());
		}
	}

	@Override
	protected UserTask<?, ?, ?> retrieveData() {
		ActiveSongboxTask task = new ActiveSongboxTask(this, false, true, false) {
			@Override
			public void onResults(List<SongboxListItemInfo> result) {
				List<SongboxListItemInfo> updates = getUpdates();
				List<SongboxListItemInfo> data = getBackingData();
				// Before the new result is shown, each backing row whose id matches an update is
				// replaced by that update, and the first match wins; for example, rows with ids a,
				// b, c and one update b2 carrying id b become a, b2, c.
				if(updates != null && !updates.isEmpty() && data != null && !data.isEmpty()) {
					for(int i=0;i<data.size();i++) {
						for(int j=0;j<updates.size();j++) {
							if(updates.get(j).getBaseInfo().get("id").equals(data.get(i).getBaseInfo().get("id"))) {
								data.set(i, updates.get(j));
								break;
							}
						}
					}
				}
				onListDataReceived(result);
			};
			
			@Override
			protected void onError(Throwable t, String... errorKeys) {
				Log.e("Error retreiving data", t);
				showCommunicationError(false);
			};
		};
		
		String twobbleId = getTwobbleId();
		// When a twobble id is present, the task is given that id and setShouldCacheLastSeen is
		// turned off.
		if(twobbleId != null) {
			task.setShouldCacheLastSeen(false);
			task.setTwobbleId(twobbleId);
		}
		
		task.execute();
		return task;
	}

	@Override
	protected String getCodeName() {
		return SCREEN_CODE;
	}
	
	@Override
	protected void showFriendFinder(boolean show) {
		super.showFriendFinder(show);
	}
	
	@Override
	public UserTask<?, ?, ?> retrieveDataFromCache() {

		ActiveSongboxTask task = new ActiveSongboxTask(this, true, true, false) {
			@Override
			public void onResults(List<SongboxListItemInfo> result) {
				// A cancelled task ignores its results. An empty cache falls back to a network
				// fetch, while cached rows are shown at once and then manuallyRefresh is called.
				if(!isCanceled()) {
					if(result == null || result.isEmpty()) {
						retrieveData();
					}else {
						onListDataReceived(result);
						manuallyRefresh();
					}
				}
			}
			
			@Override
			protected void onError(Throwable t, String... errorKeys) {
				Log.e("Error retreiving data", t);
				showCommunicationError(false);
			};
		};
		
		// Turning off internet retrieval makes this pass read only the cache.
		task.setRetrieveFromInet(false);
		task.execute();
		return task;
	}

	@Override
	public String getActivityTag() {
		return "listeners_songboxes";
	}

	@Override
	public void onParentConfigChanged(Configuration newConfig) {
		super.onParentConfigChanged(newConfig);
		// The scroll position is captured first. The adapter is dropped and recreated over the
		// same backing data, so rows are built again under the new configuration. The position is
		// then reapplied.
		Parcelable listState = getListView().onSaveInstanceState();
		
		setListAdapter(null);
		setListAdapter(createListAdapter(getBackingData()));

		getListView().onRestoreInstanceState(listState);
	}
	
	@Override
	protected TipsList prepareTipsList() {
		
		// Unverified users get no tips; null is also returned if building the list throws.
		if(!User.getInstance(this).isVerified()) {
			return null;
		}
		
		TipsList tipsList = new TipsList(getCodeName());
		ResourceTip tip = null;
		try {
			//7. Recommended songs tip
			tip = new ResourceTip("7", 
					R.string.tip_7_header,
					R.string.tip_7_message,
					R.drawable.tips_recommended_songs);
			tipsList.addTip(tip);
			
			// When the stored tips need upgrading, upgrade is given the current tip ids in an
			// array ending with null.
			if(tipsList.needsUpgrade(this)) {
				String[] currentVersions = new String[] {"7",
											null};
				tipsList.upgrade(this, currentVersions);
			}

		}catch(Exception e) {
			Log.e("Coul not properly prepare tips for screen [" + getCodeName() + "]", e);
			tipsList = null;
		}
		
		return tipsList;
	}
	
}
