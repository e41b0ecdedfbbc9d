/*
 * Tab-hosted list screen that loads YouTube videos on a worker thread. It loads a hot playlist, an
 * artist's top videos, or a country chart for a day, week or month period. onCreate reads its
 * settings from the parent tab host's extras or last saved state, then posts the first search.
 * Each search sends its result back to the UI thread through the handler, tagged with a search id
 * so that replies from superseded searches are dropped. An error or a null result shows a dialog
 * and goes back; tapping a row starts playback from that position.
 */
package com.pelvazo.lyricplayer.android.community;

import android.app.ListActivity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.pelvazo.common.exception.CommunicationException;
import com.pelvazo.common.model.YouTubeVideo;
import com.pelvazo.common.tabs.TabChildActivity;
import com.pelvazo.common.tabs.TabHostActivity;
import com.pelvazo.common.twapi.YouTubeSearch;
import com.pelvazo.lyricplayer.android.LyricPlayerLib;
import com.pelvazo.lyricplayer.android.AbsMainActivity;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.adapters.Top50ResultsAdapter;
import com.pelvazo.lyricplayer.android.adapters.VideoResultsAdapter;
import com.pelvazo.lyricplayer.android.common.StringUtilsExtended;
import com.pelvazo.lyricplayer.android.common.db.VideoLibraryDB;
import com.pelvazo.lyricplayer.android.common.dialog.ErrorDialog;
import com.pelvazo.lyricplayer.android.common.dialog.MessageDialog;
import com.pelvazo.lyricplayer.android.common.dialog.CommunicationsErrorDialog;
import com.pelvazo.lyricplayer.android.views.TopBar;

import java.io.IOException;

public abstract class AbsTop50VideosActivity extends ListActivity implements TabChildActivity {
	/**
	 * Stored as false by onTabSaveInstanceState.
	 */
	public static final String KEY_TOP_REFRESH = "refresh_list";
	public static final String KEY_TOP_HOT_PLAYLIST_ID= "hottie";
	public static final String KEY_TOP_HOT_PLAYLIST_NAME= "hotname";
	
	public static final String KEY_TOP_50_TYPE = "type";
	public static final String KEY_TOP_50_ARTIST = "artist";
	
	/* Handler message codes */
	private final int MESSAGE_SERVER_ERROR = 0;
	private final int MESSAGE_SHOW_RESULTS = 1;
	private final int MESSAGE_NO_RESULTS = 2;
	/**
	 * The only code sent without a search id, so the handler skips the staleness check for it.
	 */
	private final int MESSAGE_INVALIDATE_RESULTS = 3;

	protected YouTubeVideo[] mVideos;
	
	protected static final int MENU_ADD_LIBRARY = Menu.FIRST;

	/**
	 * Set from the long-pressed row's adapter id and later used as an index into mVideos; it stays
	 * -1 until a context menu has been opened.
	 */
	protected int mContextPosition = -1;
	
	/* Period in days, by default Day */
	private int mType = 1;
	
	private LinearLayout mButtonsBar;

	private ToggleButton mBtnDay;
	private ToggleButton mBtnWeek;
	private ToggleButton mBtnMonth;
	
	/**
	 * Used only to post the first search; results come back through the separate handler field
	 * below.
	 */
	private Handler mHandler = new Handler();
	
	private String mCountry;
	
	private String mArtist;
	
	private String mHotPlaylistId;
	
	/* Id of the latest search; results from older searches are dropped */
	private int mSearchId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.charts_list_scrollable_loading);

		registerForContextMenu(getListView());
		getListView().setOnCreateContextMenuListener(this);
		
		// top bar
		TopBar topBar = (TopBar) findViewById(R.id.top_bar);
		topBar.setTitle(R.string.top50);
		
		// Extras passed when the tab was opened take priority, and the most recent saved state is
		// read only when there are none.
		Bundle b = ((TabHostActivity)getParent()).getExtras("pls_top50");
		if(b == null)
			b = ((TabHostActivity)getParent()).getMostRecentState("pls_top50");
		
		if (b != null) {
			// A missing type falls back to 1, the day period.
			mType = b.getInt(KEY_TOP_50_TYPE, 1);
			mCountry = b.getString(Top50Country3.KEY_COUNTRY_CODE);
			mArtist = b.getString(KEY_TOP_50_ARTIST);
			mHotPlaylistId = b.getString(KEY_TOP_HOT_PLAYLIST_ID);
			
			String playlistName = b.getString(KEY_TOP_HOT_PLAYLIST_NAME);
			if(StringUtilsExtended.hasChars(playlistName))
				((TopBar)findViewById(R.id.top_bar)).setTitle(playlistName);
			
			// This runs after the playlist-name title, so a non-empty country name decides the
			// final title as "Top 50 - <country>".
			String country = b.getString(Top50Country3.KEY_COUNTRY_NAME);
			if(country != null && country.length() > 0) {
				topBar.setTitle(getResources().getString(R.string.top50) + " - " + country);
			}
		}
		
		mButtonsBar = (LinearLayout)findViewById(R.id.buttons_bar);
		mBtnDay = (ToggleButton)findViewById(R.id.button_day);
		mBtnWeek = (ToggleButton)findViewById(R.id.button_week);
		mBtnMonth = (ToggleButton)findViewById(R.id.button_month);
		
		View.OnClickListener btnClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				// period in days
				int newType = -1;
				if (v == mBtnDay)
					newType = 1;
				else if (v == mBtnWeek)
					newType = 7;
				else if (v == mBtnMonth)
					newType = 31;
		
				if ((mType != newType)&&(newType != (-1))) {
					mType = newType;
					search();
				}
				invalidatePeriodButtons();
			}
		};
		
		mBtnDay.setOnClickListener(btnClickListener);
		mBtnWeek.setOnClickListener(btnClickListener);
		mBtnMonth.setOnClickListener(btnClickListener);
		
		// Playlist and artist searches ignore mType, so the period buttons are hidden for them.
		if ( (StringUtilsExtended.hasChars(mHotPlaylistId)) || (StringUtilsExtended.hasChars(mArtist)) )
			mButtonsBar.setVisibility(View.GONE);

		invalidatePeriodButtons();
		
		// Start the search on the next handler cycle
		mHandler.post(new Runnable() {
			public void run() {
				search();
			}
		});
	}

	/**
	 * Search videos
	 */
	private void search() {
		// Clears the previous list while the new search runs.
		getListView().setAdapter(null);
		// Each call takes a new id, starting at 1. If a day search (id 1) finishes after a week
		// search (id 2) has started, its message carries arg1 = 1, does not match mSearchId, and
		// is dropped.
		final int searchId = ++mSearchId;
		Thread thread = new Thread() {
			@Override
			public void run() {
				/* search videos */
				try {
					YouTubeSearch search = new YouTubeSearch(((LyricPlayerLib) getApplication()).getPelvaZoProtocol());
					YouTubeVideo[] videos;
					// The priority is playlist id, then artist, then the chart for mType and
					// mCountry; mCountry may be null when no bundle supplied it.
					if(StringUtilsExtended.hasChars(mHotPlaylistId)) {
						videos = search.getPlayListVideos(mHotPlaylistId);
					} else if(StringUtilsExtended.hasChars(mArtist)) {
						videos = search.getTop50ArtistVideos(mArtist);
					} else {
						YouTubeSearch.cacheTop50XML(AbsTop50VideosActivity.this, mType, mCountry);
						videos = search.getTop50Videos(AbsTop50VideosActivity.this, mType, mCountry);
					}
					// The videos are handed to the handler, which stores them in mVideos; a null
					// result goes back rather than showing an empty list.
					handler.obtainMessage(videos == null ? MESSAGE_NO_RESULTS : MESSAGE_SHOW_RESULTS, searchId, 0, videos).sendToTarget();
				}
				/* error */
				catch (CommunicationException e) {
					handler.obtainMessage(MESSAGE_SERVER_ERROR, searchId, 0).sendToTarget();
				}
				catch (IOException e) {
					handler.obtainMessage(MESSAGE_SERVER_ERROR, searchId, 0).sendToTarget();
				}
			}
		};
		thread.start();
	}
	
	/**
	 * Unchecks all three buttons, then checks the one matching mType. Only 1, 7 and 31 match; any
	 * other value leaves all three unchecked.
	 */
	private void invalidatePeriodButtons() {
		mBtnDay.setChecked(false);
		mBtnWeek.setChecked(false);
		mBtnMonth.setChecked(false);
		
		if (mType == 1)
			mBtnDay.setChecked(true);
		else if (mType == 7)
			mBtnWeek.setChecked(true);
		else if (mType == 31)
			mBtnMonth.setChecked(true);
	}

	private boolean isSearchByHotPlaylist() {
		return StringUtilsExtended.hasChars(mHotPlaylistId);
	}
	
	/**
	 * Handler
	 */
	private final Handler handler = new Handler() {
		// Created while the activity is constructed on the main thread, so messages are handled on
		// that looper, and views and mVideos are touched only there.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// ignore results of a search that was superseded
			if (msg.what != MESSAGE_INVALIDATE_RESULTS && msg.arg1 != mSearchId)
				return;

			// communication not OK
			if (msg.what == MESSAGE_SERVER_ERROR) {
				// display error
				MessageDialog.showOk(new CommunicationsErrorDialog(AbsTop50VideosActivity.this));
				// back to previous screen
				goBack();
			}
			// show results
			else if (msg.what == MESSAGE_SHOW_RESULTS) {
				// mVideos is replaced only here, so list clicks and the context menu always index
				// the same array the adapter shows.
				mVideos = (YouTubeVideo[]) msg.obj;
				initResults();
			}
			// no results
			else if (msg.what == MESSAGE_NO_RESULTS) {
				// display error
				MessageDialog.showOk(new ErrorDialog(AbsTop50VideosActivity.this), getString(R.string.no_results));
				// back to previous screen
				goBack();
			}
			// invalidates results
			else if (msg.what == MESSAGE_INVALIDATE_RESULTS)
				getListView().invalidateViews();
		}
	};

	/**
	 * Goes back to previous screen
	 */
	private void goBack() {
		((AbsMainActivity)getParent()).goBack();
	}
	
	/**
	 * OnKeyDown
	 * 
	 * Triggered when a key is pressed
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed and routed to the tab host's goBack. Only other keys
		// reach the default handling.
		boolean keyProcessed = false;

		/* back button */
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			keyProcessed = true;
			goBack();
		}

		if (!keyProcessed)
			keyProcessed = super.onKeyDown(keyCode, event);
		
		return keyProcessed;
	}

	/**
	 * Activity lifecycle
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * onContextItemSelected
	 * 
	 * Triggered when an item of the context menu is selected
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		/* Add library */
		if (item.getItemId() == MENU_ADD_LIBRARY) {
			// Uses the id saved in onCreateContextMenu as an array index, so row ids must equal
			// positions in mVideos. The method returns true for every item, marking each one as
			// handled.
			YouTubeVideo vid = mVideos[mContextPosition];
			VideoLibraryDB.addVideo(this, vid);
		}
		return true;
	}

	/**
	 * onCreateContextMenu
	 * 
	 * Triggered when an item is long-pressed in order to create the context-menu
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// AdapterContextMenuInfo.id is the adapter's item id, not the row position; it is narrowed
		// to int here.
		mContextPosition = (int)((AdapterView.AdapterContextMenuInfo)menuInfo).id;
	}

	/**
	 * onDestroy
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * onListItemClick
	 * 
	 * Behaviour when an item is clicked
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		((AbsMainActivity)getParent()).startPlayingVideo(mVideos, position);
	}

	/**
	 * initResults
	 * 
	 * Initialize adapter and assigns it to the listview
	 */
	private void initResults() {
		// The last flag is true for chart and artist results and false for hot-playlist results.
		VideoResultsAdapter adapter = new Top50ResultsAdapter(this, mVideos, !isSearchByHotPlaylist());
		setListAdapter(adapter);
	}

	/**
	 * Writes the type, country code, artist and playlist id that onCreate reads back. The playlist
	 * and country names used only for the title are not included.
	 */
	@Override
	public void onTabSaveInstanceState(Bundle b) {
		// store info for current tab
		b.putInt(KEY_TOP_50_TYPE, mType);
		b.putString(Top50Country3.KEY_COUNTRY_CODE, mCountry);
		b.putString(KEY_TOP_50_ARTIST, mArtist);
		b.putString(KEY_TOP_HOT_PLAYLIST_ID, mHotPlaylistId);
		b.putBoolean(KEY_TOP_REFRESH, false);
	}

	public Object onTabSaveObject() {
		return null;
	}
}
