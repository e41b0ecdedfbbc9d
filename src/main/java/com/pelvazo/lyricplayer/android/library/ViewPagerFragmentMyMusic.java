/*
 * Builds and keeps up to date the pages of the library screen, choosing each page from the current
 * library contents, the play queue and the app configuration. getPages adds pages in a fixed
 * order: an optional streaming page, then playlists or a no-playlists page, then an optional RSS
 * page, then artists, albums, songs and the play queue or its empty page. When the library has no
 * songs, a single no-music page replaces that music group. While the fragment is resumed a
 * library-change listener is registered. On each change checkifNeedToChangePages compares the
 * pages now present with what the library holds and, on any mismatch, the pages are rebuilt with
 * getPages.
 */
package com.pelvazo.lyricplayer.android.library;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.pelvazo.common.Log;
import com.pelvazo.common.media.LibraryDataManager;
import com.pelvazo.common.media.LibraryInfo;
import com.pelvazo.common.model.SongsPlayQueueInfo;
import com.pelvazo.lyricplayer.android.common.AbsAppConfigSettings;
import com.pelvazo.lyricplayer.android.player.module.NoMusicFragment;
import com.pelvazo.lyricplayer.android.service.IPelvaZoMPD;
import com.pelvazo.lyricplayer.android.streaming.StreamingFragment;
import com.pelvazo.lyricplayer.android.telstra.BigPondRssActivity;
import com.pelvazo.lyricplayer.android.telstra.TelstraUtils;
import com.pelvazo.lyricplayer.android.viewpager.GoUpMarker;
import com.pelvazo.lyricplayer.android.viewpager.ViewPagerFragment;
import com.pelvazo.lyricplayer.android.viewpager.ViewPagerState;
import com.pelvazo.lyricplayer.library.R;

public class ViewPagerFragmentMyMusic extends ViewPagerFragment implements GoUpMarker {
	/**
	 * Added in onResume and removed in onPause, so library changes rebuild the pages only while
	 * the fragment is resumed.
	 */
	private LibraryDataManager.OnLibraryChangedListener mLibraryChangedListener = new LibraryDataManager.OnLibraryChangedListener() {
		@Override
		public void onLibraryChanged(LibraryInfo newLibraryInfo) {
			if(checkifNeedToChangePages()) {
				getScreenNavigator().updateViewPages(ViewPagerFragmentMyMusic.this, getPages(), 0);
			}
		}
	};

	public void onResume() {
		super.onResume();

		LibraryDataManager dm = getFragmentActivity().getDataCache().getLibraryDataManager();
		dm.addListener(mLibraryChangedListener);
	}

	public void onPause() {
		super.onPause();

		// Must remove the same listener instance that onResume added, or changes would keep
		// reaching a paused fragment.
		LibraryDataManager dm = getFragmentActivity().getDataCache().getLibraryDataManager();
		dm.removeListener(mLibraryChangedListener);
	}

	public String getFragmentTitle(boolean showBack) {
		return getContext().getString(R.string.library);
	}

	/**
	 * Example: 10 songs, 0 playlists, no streaming or RSS page gives NoPlaylist, Artists, Albums,
	 * Songs, then PlayQueue or EmptyQueue (5 pages). With a null library or 0 songs, only the
	 * optional streaming and RSS pages plus NoMusicFragment are added.
	 */
	protected ViewPagerState getPages() {
		ViewPagerState st = new ViewPagerState();
		Context context = getApplicationContext();
		AbsAppConfigSettings config=getFragmentActivity().getAppConfig();
		
		 //--- SMPM builds may show the library streaming screen
		 if(config.isBuildForSMPM()){
			 if(config.needShowStreamingScreen()){
				 st.addPage(StreamingFragment.class.getCanonicalName());
			 }
		 }
				
		LibraryInfo libInfo = getFragmentActivity().getDataCache().getLibraryDataManager().getCurrentInfo();
		// A null library info is treated the same as an empty library.
		boolean hasMusic = (libInfo != null) && (libInfo.getSongCount() > 0);
		boolean hasPlaylists = false;
		boolean hasPlayQueue = false;
		if (hasMusic) {
			hasPlaylists = libInfo.getPlaylistCount() > 0;
			if (hasPlaylists) {
				st.addPage(PlaylistListActivity.class.getCanonicalName());				
			} else
				st.addPage(NoPlaylistFragment.class.getCanonicalName());
			
		}

		if (TelstraUtils.isTelstraEnabled(context, config) ) {
			st.addPage(BigPondRssActivity.class.getCanonicalName() );
		}

		if (hasMusic) {
			st.addPage(ArtistsListActivity.class.getCanonicalName());		
			st.addPage(AlbumsListActivity.class.getCanonicalName());
			st.addPage(SongsListActivity.class.getCanonicalName());

			// Asks the player service on every rebuild; a missing service counts as an empty
			// queue.
			hasPlayQueue = hasPlayQueue();
			String className = hasPlayQueue ? PlayQueueListActivity.class.getCanonicalName() : EmptyQueueFragment.class.getCanonicalName();
			st.addPage(className);
		} else {
			String className = NoMusicFragment.class.getCanonicalName();
			Bundle extras = NoMusicFragment.getArgumentsBundle(2);
			st.addPage(className, extras);
		}

		return st;
	}

	private boolean hasPlayQueue() {
		int count = getPlayQueueLength();
		return (count != 0);
	}

	/**
	 * Returns 0 when the service interface is null, the queue info is null or the remote call
	 * fails; otherwise it returns the number of queued ids.
	 */
	private int getPlayQueueLength() {
		IPelvaZoMPD iface = getPlayerServiceInterface();
		int count = 0;
		if (iface != null) {
			try {
				SongsPlayQueueInfo songQueueInfo = iface.getSongsPlayQueueInfo();
				if (songQueueInfo != null) {
					count = songQueueInfo.getIds().length;
				}
			} catch (RemoteException e) {
				Log.e("getPlayQueueLength", e);
			}
		}
		return count;
	}

	/**
	 * Each of the three checks runs only when one page of its pair is present. Example: Songs page
	 * shown, library drops to 0 songs gives true != false, so rebuild. NoMusic shown, library
	 * still empty gives false == false, so no change.
	 */
	protected boolean checkifNeedToChangePages() {
		boolean res = false;
		boolean pagesHasSongs = getPageFragmentByTag(SongsListActivity.class.getCanonicalName()) != null;
		LibraryInfo libInfo = getFragmentActivity().getDataCache().getLibraryDataManager().getCurrentInfo();
		boolean libHasSongs = (libInfo != null) && (libInfo.getSongCount() > 0);

		if (pagesHasSongs || getPageFragmentByTag(NoMusicFragment.class.getCanonicalName())!=null) {
			// Currently showing the content - check to see if we've lost the content
			if (libHasSongs!=pagesHasSongs) {
				res = true;
			}
		}

		// This check calls the player service on every library change.
		boolean pagesHasPQ = getPageFragmentByTag(PlayQueueListActivity.class.getCanonicalName()) != null;
		if (pagesHasPQ || getPageFragmentByTag(EmptyQueueFragment.class.getCanonicalName())!=null) {
			boolean needPQ = hasPlayQueue();
			if (pagesHasPQ != needPQ) {
				res = true;
			}
		}
		
		boolean pagesHasPlaylists = getPageFragmentByTag(PlaylistListActivity.class.getCanonicalName()) != null;
		if (pagesHasPlaylists || getPageFragmentByTag(NoPlaylistFragment.class.getCanonicalName())!=null) {
			// Currently showing the content - check to see if we've lost the content
			boolean libHasPlaylists = (libInfo != null) && (libInfo.getPlaylistCount() > 0);
			if (libHasPlaylists!=pagesHasPlaylists) {
				res = true;
			}
		}

		return res;
	}
	
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The menu must already contain menu_now_playing, because the item is used without a null
        // check.
        MenuItem item = menu.findItem(R.id.menu_now_playing);
        item.setVisible(true);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

	@Override
	protected boolean checkGoBackByPage(Fragment page) {
		return true;
	}

	public boolean goUpToMe() {
		return true;
	}

}
