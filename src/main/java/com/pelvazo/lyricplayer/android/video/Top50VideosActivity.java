/*
 * Shows a top-50 video list inside a tab host. onResume reads the list type and a refresh flag
 * from the parent TabHostActivity's bundle. A worker thread then optionally re-downloads the
 * cached XML, parses it through YouTubeSearch and posts the outcome to the handler. The handler
 * either builds the adapter in initResults or shows a popup and steps back to the parent.
 * initResults starts a second thread that loads thumbnails one by one and asks the list to redraw,
 * while rows open VideoPlayer and a context menu adds a video to the local library.
 */
package com.pelvazo.lyricplayer.android.video;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.pelvazo.lyricplayer.android.MainActivity;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.adapters.Top50ResultsAdapter;
import com.pelvazo.lyricplayer.android.adapters.VideoResultsAdapter;
import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.common.Playlist;
import com.pelvazo.common.legacy.SQLDataHelper;
import com.pelvazo.lyricplayer.android.common.activity.PopupDialog;
import com.pelvazo.lyricplayer.android.common.activity.PopupDialogSettings;
import com.pelvazo.lyricplayer.android.exception.CommunicationException;
import com.pelvazo.lyricplayer.android.player.VideoPlayer;
import com.pelvazo.lyricplayer.android.tabs.TabChildActivity;
import com.pelvazo.lyricplayer.android.tabs.TabHostActivity;
import com.pelvazo.lyricplayer.android.views.TopBar;

import java.io.IOException;

/**
 * Displays the top 50 videos.
 */

public class Top50VideosActivity extends ListActivity implements TabChildActivity {

	// Actions
	private static final int MENU_ADD_LIBRARY = 1;

	// Intent Keys
	public static String KEY_TOP_50_TYPE="type";
	/**
	 * Read with a default of true, so a bundle without this key downloads a fresh copy before
	 * parsing.
	 */
	public static String KEY_TOP_REFRESH="refresh_list";

	/**
	 * Written by the loader thread in onResume; read by initResults and by the context menu
	 * handler, which indexes it by mContextPosition.
	 */
	private YouTubeVideo[] mVideos;

	// Handler messages
	private int MESSAGE_SERVER_ERROR = 0;
	private int MESSAGE_SHOW_RESULTS = 1;
	private int MESSAGE_NO_RESULTS = 2;
	/**
	 * Sent from the thumbnail thread so that invalidateViews runs on the UI thread that owns the
	 * list.
	 */
	private int MESSAGE_INVALIDATE_RESULTS = 3;

	//Activity status
	private int mContextPosition = -1;
	/**
	 * Stays -1 until onResume finds a bundle; saved back by onTabSaveInstanceState and used to
	 * pick the playlist id when a row is clicked.
	 */
	private int mType = -1;
	/**
	 * Set by initResults and cleared by onDestroy; the thumbnail thread checks it after each video
	 * and stops once it is false.
	 */
	private boolean mThreadActive = false;



	// HANDLER FOR ASYNC UI CHANGES
	private Handler handler = new Handler() {
		@Override public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Both failure branches show a warning dialog and then ask MainActivity to step back,
			// so the empty list is not left on screen.
			if (msg.what == MESSAGE_SERVER_ERROR)
			{
				showWarning(getString(R.string.communications_error));
				goBack();
				return;
			}
			else if (msg.what == MESSAGE_SHOW_RESULTS)
				initResults();
			else if (msg.what == MESSAGE_NO_RESULTS)
			{
				showWarning(getString(R.string.no_results));
				goBack();
			}
			else if (msg.what == MESSAGE_INVALIDATE_RESULTS)
				getListView().invalidateViews();
		}
	};


	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_scrollable_with_bar_loading);
		// Registering the list and installing this activity as the listener makes long presses
		// call onCreateContextMenu below.
		registerForContextMenu(getListView());
		getListView().setOnCreateContextMenuListener(this);
		TopBar bar = (TopBar) findViewById(R.id.top_bar);
		bar.setTitle(getString(R.string.top50));
		FlurryAgent.onEvent("Top 50 Playlist");
	}

	/**
	 * Navigation is delegated to the parent, which must be a MainActivity or the cast throws.
	 */
	private void goBack()
	{
		((MainActivity)getParent()).goBack();
	}

	/** Callback fired for key presses. Called before key processed by anything else. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		boolean mDidSomething = false;

		// Back is consumed here and routed through the parent's goBack instead of finishing this
		// child activity; other keys fall through to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			goBack();
			return true;
		}

		if (!mDidSomething)
			mDidSomething = super.onKeyDown(keyCode, event);

		return mDidSomething;
	}

	/** Called when the activity resumes from paused state. Data is reloaded as ui widgets can be revised. */
	@Override
	protected void onResume() {
		super.onResume();
		//Respond to new intent, must download new data
		Bundle extras = ((TabHostActivity)getParent()).getExtras("pls_top50");
		if(extras == null)
		{
			extras = ((TabHostActivity)getParent()).getMostRecentState("pls_top50");
		}
		if(extras != null)
		{
			mType = extras.getInt(Top50VideosActivity.KEY_TOP_50_TYPE, -1);
			final boolean refresh = extras.getBoolean(Top50VideosActivity.KEY_TOP_REFRESH, true);
			// Clears the old rows while the new list loads.
			getListView().setAdapter(null);
			Thread t = new Thread()
			{
				public void run()
				{
					try {
						// cacheTop50XML only logs download errors, so a failed refresh still falls
						// through to reading whatever cached file exists; a missing or unreadable
						// file surfaces as IOException and becomes MESSAGE_SERVER_ERROR.
						if(refresh)
							YouTubeSearch.cacheTop50XML(Top50VideosActivity.this, mType, null);
						YouTubeSearch search = new YouTubeSearch();
						mVideos = search.getTop50Videos(Top50VideosActivity.this,mType);
						// getTop50Videos returns null for an empty list, which is reported as no
						// results.
						handler.sendEmptyMessage(mVideos==null?MESSAGE_NO_RESULTS:MESSAGE_SHOW_RESULTS);
					} catch (IOException e) {
						handler.sendEmptyMessage(MESSAGE_SERVER_ERROR);
					}
				};
			};
			t.start();

		}

	}

	//************************ CONTEXT MENU FOR LIST ****************************
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case MENU_ADD_LIBRARY:
			{
				YouTubeVideo vid = mVideos[mContextPosition];
				SQLDataHelper db = new SQLDataHelper(this,false);
				// A positive result means the video was inserted; anything else is reported as
				// already in the library.
				int res = db.addSong(vid);
				db.close();
				showWarning(getString(res>0?R.string.video_added:R.string.video_already_lib));
				break;
			}
		}

		return true;
	}

	/** Callback fired for context menu on list which holds video data. */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The adapter row id is stored and later used directly as the index into mVideos.
		mContextPosition = (int)((AdapterView.AdapterContextMenuInfo)menuInfo).id;
		menu.add(0, MENU_ADD_LIBRARY, 0, getString(R.string.add_library));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Tells a running thumbnail thread to stop after its current video.
		mThreadActive = false;
	}

	/** Launches the video preview. */
	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		Intent intent = new Intent(this,VideoPlayer.class);
		// The player gets the playlist id for the current type plus the clicked position, not the
		// video object itself.
		intent.putExtra("pls_id", Playlist.getTop50Id(mType));
		intent.putExtra("pls_pos", position);
		startActivity(intent);
	}

	private void initResults()
	{
		// Local copy so the thumbnail thread keeps working on this array even if onResume later
		// replaces mVideos.
		final YouTubeVideo[] videos = mVideos;
		final VideoResultsAdapter adapter = new Top50ResultsAdapter(this, videos);
		setListAdapter(adapter);
		// THREAD TO FETCH THUMBS
		mThreadActive = true;
		Thread t = new Thread() {
			public void run(){
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				for(int i=0;i<videos.length;i++){
					// d stays null if getThumb throws, and the finally block still hands it to
					// addThumb, so each video gets exactly one addThumb call, in order.
					Drawable d = null;
					try {
						d = videos[i].getThumb();
						// Only thumbnails in the visible range trigger a redraw; with the first
						// visible row at 3 and 8 child views, indices 3 to 10 post
						// MESSAGE_INVALIDATE_RESULTS.
						if(i >= getListView().getFirstVisiblePosition() && i<getListView().getChildCount()+getListView().getFirstVisiblePosition())
							handler.sendEmptyMessage(MESSAGE_INVALIDATE_RESULTS);
					}
					catch(CommunicationException e)
					{
						Log.v("LyricPlayer","Error fetching thumb: "+e.getMessage());
					}
					finally
					{
						// THIS WILL BE NULL UNLESS A THUMB WAS FETCHED SUCCESSFULLY
						adapter.addThumb(d);
					}
					//Break out when the activity is destroyed or the list was replaced
					if(!mThreadActive || getListAdapter() != adapter)
						break;
				}
				// Clears the flag only if no newer list took over, because a newer thumbnail
				// thread shares mThreadActive and would be stopped by the reset.
				if(getListAdapter() == adapter)
					mThreadActive = false;
			};
		};
		t.start();
	}

	/** Displays a warning with the preset popup dialog. */
	private void showWarning(String warn)
	{
		Intent intent = new Intent(this,PopupDialog.class);
		PopupDialogSettings s = new PopupDialogSettings();
		s.allow_dismiss = true;
		s.show_close = true;
		s.message_text = warn;
		s.button1_text = getString(R.string.ok);
		intent.putExtra("settings", s);
		// Opens the dialog as its own activity, configured entirely through the
		// PopupDialogSettings extra.
		startActivityForResult(intent, 0);
	}


	@Override
	public Object onTabSaveObject() {
		// No object is retained; the tab's state lives entirely in the bundle below.
		return null;
	}

	@Override
	public void onTabSaveInstanceState(Bundle outState) {
		outState.putInt(KEY_TOP_50_TYPE, mType);
		// Refresh is saved as false, so when this bundle reaches onResume it parses the existing
		// cache instead of downloading again.
		outState.putBoolean(KEY_TOP_REFRESH, false);
	}
}
