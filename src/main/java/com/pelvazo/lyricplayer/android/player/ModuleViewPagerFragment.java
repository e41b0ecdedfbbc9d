/*
 * Builds the pages of a view pager from module data fetched for the current song, and rebuilds
 * them when that song or the login state changes. onCreate sets up property monitors and restores
 * whether a fetch is pending; onResume starts them, and each change they report calls
 * refreshModules. refreshModules asks the player module cache for modules only while the fragment
 * is resumed and otherwise marks the fetch as pending. The cache result goes through
 * setViewPagerModules, which maps modules to fragment tags and arguments, then
 * doUpdatePagesWithReuse, which keeps leading existing fragments that can take the new data.
 * mFetchModuleTask holds the outstanding fetch; onPause and onDestroyView cancel it, which marks a
 * fetch as pending for the next onResume.
 */
package com.pelvazo.lyricplayer.android.player;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.pelvazo.common.Log;
import com.pelvazo.common.model.Song;
import com.pelvazo.common.network.NetworkDataError;
import com.pelvazo.common.twapi.model.ModuleData;
import com.pelvazo.common.twapi.model.ModuleResult;
import com.pelvazo.lyricplayer.android.cache.CacheDataHandler;
import com.pelvazo.lyricplayer.android.cache.Cancellable;
import com.pelvazo.lyricplayer.android.cache.module.PlayerModuleCache;
import com.pelvazo.lyricplayer.android.common.activity.PropertyMonitor;
import com.pelvazo.lyricplayer.android.home.DashboardActiveSongboxFeedFragment;
import com.pelvazo.lyricplayer.android.home.DashboardPhotostreamFeedFragment;
import com.pelvazo.lyricplayer.android.home.DashboardPopularFeedFragment;
import com.pelvazo.lyricplayer.android.player.module.ModuleFragment;
import com.pelvazo.lyricplayer.android.player.module.WebViewModuleFragment;
import com.pelvazo.lyricplayer.android.viewpager.ViewPagerFragment;
import com.pelvazo.lyricplayer.android.viewpager.ViewPagerState;

import java.util.List;

public abstract class ModuleViewPagerFragment extends ViewPagerFragment {
	
	/**
	 * Bundle keys for the song monitor, the login monitor and the pending-fetch flag; onCreate and
	 * onSaveInstanceState must use the same key for each.
	 */
	private static final String KEY_STATE_SONG = "ModuleViewPagerFragment.key_state_song";
	private static final String KEY_LOGIN_STATE = "key_state_login";
	private static final String KEY_NEED_REFRESH_MODULES = "ModuleViewPagerFragment.needRefreshModules";

	/**
	 * When set, every web-view module action has its "api.pelvazo.com/modules" part replaced by
	 * this value before the page is built.
	 */
	public static String moduleHost;

	/**
	 * Fixed at construction; when false no song monitor is created, so mPropertyMonitorSong stays
	 * null and every use of it is null-checked, and equalizer modules get no page.
	 */
	private final boolean mFeatureMonitorCurrentSong;

	private PropertyMonitor<Song> mPropertyMonitorSong;
	private PropertyMonitor<String> mPropertyMonitorLogin;
	
	/**
	 * True when a module fetch is owed: on a first creation, after a running fetch is cancelled,
	 * or when a refresh was asked for while not resumed. Cleared as soon as a fetch is started,
	 * and saved with the instance state.
	 */
	private boolean mNeedRefreshModules;
	
	/**
	 * Handle of the running cache request, or null; cleared by the handler's onStopLoad or by
	 * stopRefreshModules.
	 */
	private Cancellable mFetchModuleTask;

	public ModuleViewPagerFragment(final boolean featureMonitorCurrentSong) {
		
		mFeatureMonitorCurrentSong = featureMonitorCurrentSong;
	}

	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		
		if(mFeatureMonitorCurrentSong) {
			
			mPropertyMonitorSong = new PropertyMonitor<Song>(savedState, KEY_STATE_SONG);
		}
		
		mPropertyMonitorLogin = new PropertyMonitor<String>(savedState, KEY_LOGIN_STATE);
		
		// With no saved state this is a first creation, so modules are fetched on the first
		// resume; after recreation the saved flag decides.
		mNeedRefreshModules = (savedState == null) || savedState.getBoolean(KEY_NEED_REFRESH_MODULES);
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
		// refresh the modules whenever the current song (if monitored) or the login state changes
		if(mPropertyMonitorSong != null) {
		
			mPropertyMonitorSong.startWithLastValue(getFragmentActivity().getPropertyStates().getPropertyStateSong(), new PropertyMonitor.PropertyMonitorValueListener<Song>() {
				
				@Override
				public void onPropertyMonitorValueChanged(final Song oldValue, final Song newValue) {
					
					refreshModules();
				}
			});
		}
		
		mPropertyMonitorLogin.startWithLastValue(getFragmentActivity().getPropertyStates().getPropertyStateLogin(), new PropertyMonitor.PropertyMonitorValueListener<String>() {
			
			@Override
			public void onPropertyMonitorValueChanged(final String oldValue, final String newValue) {
				
				refreshModules();
			}
		});
		
		// Runs the fetch owed from creation, from a postponed refresh, or from a fetch cancelled
		// in onPause.
		if(mNeedRefreshModules) {
			
			refreshModules();
		}
	}
	
	@Override
	public void onPause() {
		
		// Cancelling here sets mNeedRefreshModules when a fetch was running, so the next onResume
		// starts it again.
		stopRefreshModules();
		
		if(mPropertyMonitorSong != null) {
		
			mPropertyMonitorSong.stop();
		}

		mPropertyMonitorLogin.stop();
		
		super.onPause();
	}
	
	@Override
	public void onDestroyView() {
		
		// Drops any fetch still running when the view is torn down.
		stopRefreshModules();
		
		super.onDestroyView();
	}

	@Override
	public void onSaveInstanceState(Bundle savedState) {
		
		super.onSaveInstanceState(savedState);
		
		// Lets a recreated fragment know on resume that a fetch was still owed.
		savedState.putBoolean(KEY_NEED_REFRESH_MODULES, mNeedRefreshModules);

		if(mPropertyMonitorSong != null) {
		
			mPropertyMonitorSong.saveState(savedState, KEY_STATE_SONG);
		}
		
		mPropertyMonitorLogin.saveState(savedState, KEY_LOGIN_STATE);
	}
	
	/**
	 * Fragment tag used for the page of a local player module; each subclass supplies its own.
	 */
	protected abstract String getPlayerModuleTag();
	
	/**
	 * Hook for subclasses to add arguments to the player module page; the default adds nothing.
	 */
	protected void addPlayerModuleArgs(final Bundle moduleArgs) {}
	
	protected void addAdditionalInfoToFragmentBundle(final Bundle args) {}

	/**
	 * Turns the module list into a ViewPagerState: each supported module becomes a page tagged
	 * with its fragment class name, carrying that module's arguments. selectedIndex is shifted so
	 * it keeps pointing at the same module after unsupported ones are skipped, then clamped to the
	 * last page. With a null or empty list, or no supported module, it falls back on getPages().
	 */
	private void setViewPagerModules(final Song song, final List<ModuleData> modules, int selectedIndex) {

		Log.v("ModuleViewPagerFragment setViewPagerModules");
		ViewPagerState pages = null;

		if (modules != null && modules.size() > 0) {

			pages = new ViewPagerState();

			for (ModuleData module : modules) {

				final Bundle moduleArgs = ModuleFragment.makeArguments(module);
				String tag = null;

				// A local equalizer without song monitoring, a feed for an unverified user, or any
				// other local kind leaves tag null, so that module gets no page.
				if(module.isLocal()) {

					if(module.isPlayer()) {
						
						tag = getPlayerModuleTag();
						addPlayerModuleArgs(moduleArgs);
						
					} else if(module.isEqualizer()) {
						
						if(mFeatureMonitorCurrentSong) {
							
							tag = EqualizerModule.class.getCanonicalName();
						}
					} else if (module.isPhotostream()) {

						tag = DashboardPhotostreamFeedFragment.class.getCanonicalName();

					} else if (module.isPopular()) {

						tag = DashboardPopularFeedFragment.class.getCanonicalName();

					} else if (module.isFeed() && getUser().isVerified()) {

						tag = DashboardActiveSongboxFeedFragment.class.getCanonicalName();
					}
				} else if(module.isWebView()) {

					// redirect the module URL to the configured module host, if any
					tag = WebViewModuleFragment.class.getCanonicalName();
					if(moduleHost != null) {
					
						// Rewrites the action on the ModuleData object itself, replacing each
						// occurrence of that text.
						String updatedAction = module.getAction().replace("api.pelvazo.com/modules", moduleHost);
						module.setAction(updatedAction);						
					}
				} else {
					
					// Module isn't supported, just ignore it: tag will stay null
					Log.d("ModuleViewPagerFragment::setViewPagerModules: unsupported module=" + module);
				}
				
				if(tag != null) {

				    pages.addPage(tag, moduleArgs);
				} else {					
					
					Log.d("ModuleViewPagerFragment::setViewPagerModules: null tag - " + module);
					// a skipped module before the selected one shifts the selection back
					if(pages.getPagesCount() < selectedIndex) {
						// Example: modules [A, unsupported, B, C] with selectedIndex 2. When the
						// unsupported one is seen one page exists, 1 < 2, so the index becomes 1
						// and still points at B. If the selected module itself is skipped, the
						// index is left as is and lands on the next page.
						selectedIndex--;
					}
				}
			}
			
			int pageCnt = pages.getPagesCount();
			if(pageCnt > 0) {

				// Example: modules [A, unsupported] with selectedIndex 1 give one page, so the
				// index goes from 1 to 0.
				if(selectedIndex >= pageCnt) { // if module with preferred index not supported, "slide" back
					selectedIndex = pageCnt - 1;
				}
				pages.setCurrentPageIndex(selectedIndex);
			}
			
		} else {
			
			Log.d("ModuleViewPagerFragment::setViewPagerModules: no data came");
		}
		
		// Also taken when modules came but none of them was supported.
		if(pages == null || pages.getPagesCount() <= 0) {
			
			// No pages defined: load defaults
			Log.d("ModuleViewPagerFragment::setViewPagerModules: no supported module - let player decide what module to fall back on");
			pages = getPages();
		}
		
		doUpdatePagesWithReuse(pages);
	}
	
	/**
	 * Needs a current song; with none it does nothing and leaves mNeedRefreshModules unchanged.
	 * Any running fetch is cancelled first.
	 */
	private void refreshModules() {
		
		final Song song = getCurrentSong();
		
		Log.v("ModuleViewPagerFragment resfreshModules has.song=" + (song != null));
		
		if (song != null) {
			
			stopRefreshModules();
			
			// fetch only while resumed; otherwise postpone until the next onResume
			if (isResumed()) {
				
				final PlayerModuleCache cache = getFragmentActivity().getDataCache().getUserCache().getPlayerModuleCache();
				// The counter sent with the request is read here and stored one higher once the
				// fetch starts. Example: 4 is sent, then 5 is saved for the next fetch.
				final int modulesSinceUpgrade = getPreferences().getModulesSinceUpgrade();
				
				// The song captured above, not whatever is current when data arrives, goes to
				// setViewPagerModules. Errors are ignored, so the pages already shown stay as they
				// are.
				mFetchModuleTask = cache.getModules(song, modulesSinceUpgrade, new CacheDataHandler<ModuleResult>() {
					
					@Override
					public void onStartLoad() {
					}
					
					@Override
					public void onStopLoad() {
						
						mFetchModuleTask = null;
					}
					
					@Override
					public void onCacheDataReady(final ModuleResult result) {

						// A null module list is handled in setViewPagerModules by falling back on
						// getPages().
						setViewPagerModules(song, result.getModules(), result.getSelectedIndex());
					}
					
					@Override
					public void onCacheDataError(final NetworkDataError error, final int responseCode) {
					}
				});
				
				mNeedRefreshModules = false;
				getPreferences().setModulesSinceUpgrade(modulesSinceUpgrade + 1);
			} else {
				
				Log.v("ModuleViewPagerFragment::resfreshModules: postponed");
				mNeedRefreshModules = true;
			}
		}
	}
	
	/**
	 * Song for which modules are fetched; subclasses may override it, and by default it is the
	 * activity's song property.
	 */
	protected Song getCurrentSong() {
		
		return getFragmentActivity().getPropertyStates().getPropertyStateSong().getValue();
	}
	
	/**
	 * Marks a fetch as pending only when one was actually running; with no task it changes
	 * nothing.
	 */
	private void stopRefreshModules() {
		
		if(mFetchModuleTask != null) {

			Log.v("ModuleViewPagerFragment::stopRefreshModules: stopped");
			mFetchModuleTask.cancel();
			mFetchModuleTask = null;
			mNeedRefreshModules = true;
		}
	}
	
	/**
	 * By default no local fragment is reused, so only web-view fragments can be reused unless a
	 * subclass overrides this.
	 */
	protected boolean canReuseLocalFragment(final ModuleFragment cur, final ModuleData newData) {
		
		return false;
	}

	/**
	 * Walks existing fragments by created index from 0. Each one claims the first unclaimed new
	 * page it can take: any web-view page for a web-view fragment, or a page approved by
	 * canReuseLocalFragment otherwise. The walk stops at the first fragment with no match, so
	 * keepPagesCount is the length of that reused prefix. If nothing was reused, the fragment is
	 * not resumed, or there are no new pages, the navigator rebuilds every page with a keep count
	 * of 0.
	 */
	private void doUpdatePagesWithReuse(final ViewPagerState newPages) {
		
		boolean updated = false;
		
		if (isResumed() && newPages != null && newPages.getPagesCount() > 0) {
		
			final int curPagesCount = getFragmentsCount();
			final int newPageCount = newPages.getPagesCount();
			int keepPagesCount = 0;
	
			// for each new page, the created index of the existing fragment that is reused for it
			final Integer[] newPageIndexes = new Integer[newPageCount];
			
			for(int i = 0; i < curPagesCount; i++) {
				
				boolean match = false;
				
				// A fragment that is not a ModuleFragment, or is null, leaves match false and ends
				// the walk.
				final Fragment curFragment = getPageFragmentByCreatedIndex(i);
				
				if(curFragment instanceof ModuleFragment) {

					final ModuleFragment moduleFragment = (ModuleFragment)curFragment;
					
					if(moduleFragment instanceof WebViewModuleFragment) {
						
						for(int j = 0; j < newPageCount; j++) {
							
							if(newPageIndexes[j] != null) {
								
								continue;
							}
							
							final Bundle newArgs = newPages.getPageArgs(j);
							
							if(newArgs == null) {
								
								continue;
							}
							
							final ModuleData newData = ModuleFragment.getModuleDataFromArguments(newArgs);
							
							if(newData != null && newData.isWebView()) {
								
								newPageIndexes[j] = i;
								// The existing fragment takes the new data right away, before the
								// final page set is handed on.
								moduleFragment.reuseWithModuleData(newData);
								match = true;
								break;
							}
						}
						
					} else {
						
						for(int j = 0; j < newPageCount; j++) {
							
							if(newPageIndexes[j] != null) {
								
								continue;
							}
							
							final Bundle newArgs = newPages.getPageArgs(j);
							
							if(newArgs == null) {
								
								continue;
							}
							
							final ModuleData newData = ModuleFragment.getModuleDataFromArguments(newArgs);
							
							if(newData != null && canReuseLocalFragment(moduleFragment, newData)) {
								
								newPageIndexes[j] = i;
								// applies new data and rebinds
								moduleFragment.reuseWithModuleData(newData);
								match = true;
								break;
							}
						}
					}
				}
				
				if(!match) {

					break;
				}
				
				keepPagesCount++;
			}

			if(keepPagesCount != 0) {
				
				if(keepPagesCount != newPageCount) {
					
					// pages that could not be reused get the next created indexes
					int newIndex = keepPagesCount;
					final int totalNewPageCount = newPageCount;
					
					for(int i = 0; i < totalNewPageCount; i++) {
						
						if(newPageIndexes[i] == null) {
							
							newPageIndexes[i] = newIndex;
							newIndex++;
						}
					}
				}
				
				// Set even when reuse filled every slot, so the size and order check below can
				// compare against it.
				newPages.setOrder(newPageIndexes);
					
				boolean theSameSizeAndOrder = false;
			
				if(keepPagesCount == newPageCount) {
					// calculate if new set of pages is the same size/order as the old
					// if that is the case then no need to update the pages - just move to correct position in the adapter
					theSameSizeAndOrder = checkPageSizeAndOrder(newPages);
				}
			
				if(theSameSizeAndOrder) {
				
					// Pages are unchanged, so only the selection may move.
					final int newIndex = newPages.getCurrentPageIndex();
					
					if(newIndex != getCurrentPageIndex()) {
						
						showPage(newIndex);
					}
					
					Log.v("ModuleViewPagerFragment::doUpdatePagesWithReuse: reuse match");
				} else {
				
					// Passes how many leading fragments were kept along with the new page set.
					getScreenNavigator().updateViewPages(this, newPages, keepPagesCount);
					Log.v("ModuleViewPagerFragment::doUpdatePagesWithReuse: reuse " + keepPagesCount);
				}
				
				updated = true;
			}
		}
		
		if(!updated) {
			
			getScreenNavigator().updateViewPages(this, newPages, 0);
		}
	}
}
