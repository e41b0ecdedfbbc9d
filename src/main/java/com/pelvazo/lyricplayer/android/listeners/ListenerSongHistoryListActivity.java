/*
 * Shows one listener profile's song history inside a tabbed ActivityController, loading it in the
 * background or restoring it from saved state. showFor puts the profile in the extras. onCreate
 * restores those extras or the controller's most recent state, and fetches only if that gave no
 * song array. SongHistoryRetrieveTask's callbacks fill the adapter through setListData and hide
 * the progress zone. onChildSaveInstanceState stores the songs, the list scroll state and the
 * profile so they can come back later. A row tap opens a song preview, and the menu button opens a
 * popup of search and external-app actions.
 */
package com.pelvazo.lyricplayer.android.listeners;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.common.UserTask;
import com.pelvazo.common.discover.ListenerSong;
import com.pelvazo.common.discover.SongHistoryRequest;
import com.pelvazo.common.exception.CommunicationException;
import com.pelvazo.common.model.ListenerProfileInfo;
import com.pelvazo.common.model.Song;
import com.pelvazo.common.tabs.ActivityController;
import com.pelvazo.common.tabs.ChildActivity;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.SmpTabbedActivity;
import com.pelvazo.lyricplayer.android.common.AbsAppConfigSettings;
import com.pelvazo.lyricplayer.android.common.User;
import com.pelvazo.lyricplayer.android.common.dialog.ErrorDialog;
import com.pelvazo.lyricplayer.android.common.dialog.MessageDialog;
import com.pelvazo.lyricplayer.android.common.dialog.NetworkErrorDialog;
import com.pelvazo.lyricplayer.android.common.dialog.PopupMenuDialog;
import com.pelvazo.lyricplayer.android.common.dialog.PopupMenuItem;
import com.pelvazo.lyricplayer.android.search.LyricsSearchActivity;
import com.pelvazo.lyricplayer.android.verizon.ExternalRadioAppHelper;
import com.pelvazo.lyricplayer.android.verizon.VerizonUtils;
import com.pelvazo.lyricplayer.android.video.MainVideoActivity;
import com.pelvazo.lyricplayer.android.views.ProgressZone;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ListenerSongHistoryListActivity extends TopMessageListActivityAbs implements ListenerSongHistoryAdapter.OnItemClickListener, ChildActivity {

	/**
	 * Tag under which the controller keeps this activity's extras and most recent state.
	 */
	private static final String ACTIVITY_TAG = "song_history_listener";
	
	/**
	 * Bundle keys shared by showFor, restoreState and onChildSaveInstanceState.
	 */
	private static final String KEY_LISTENER = "user";
	private static final String KEY_CONTENTS = "contents";
	private static final String KEY_LISTVIEW = "lv";	
	
	/**
	 * The last non-empty list shown; setting an empty or null list leaves it unchanged, so a later
	 * save still writes the earlier songs.
	 */
	private List<ListenerSong> mData;
	
	private ListenerProfileInfo mListener;
	
	/**
	 * At most one fetch runs at a time: refreshList cancels the previous task, and each task
	 * clears this field when it ends.
	 */
	private SongHistoryRetrieveTask mTask;
	private ProgressZone mListLoadIndicator;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.listeners_list_scrollable);
        
        // The shared layout's friend_finder view is hidden when it is present.
        View view = findViewById(R.id.friend_finder);
        if (view != null) {
        	view.setVisibility(View.GONE);
        }
        
    	// A fetch starts only when neither the extras nor the recent state supplied a song list.
    	if (!restoreState(false)) {
    		refreshList(false);
    	}
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	// forceState true skips the recent-state fallback, so on resume only new controller extras
    	// are applied.
    	restoreState(true);
    }
    
    private boolean restoreState(final boolean forceState) {
		// The parent must be an ActivityController, or this cast throws.
		Bundle args = ((ActivityController) getParent()).getExtras(ACTIVITY_TAG);
    	if (args == null && !forceState) {
			args = ((ActivityController) getParent()).getMostRecentState(ACTIVITY_TAG);
    	}
    	
    	// With no bundle at all, onCreate falls through to a fresh fetch.
    	if (args == null) return false;
    	
    	if (args.containsKey(KEY_LISTENER)) {
    		mListener = args.getParcelable(KEY_LISTENER);
    	}
    	
		// Only a bundle with song contents counts as restored; a bundle holding just the profile,
		// as showFor builds, sets mListener and returns false so that onCreate fetches.
		if (args.containsKey(KEY_CONTENTS)) {
			ListenerSong[] array = (ListenerSong[]) args.getParcelableArray(KEY_CONTENTS);

			// Arrays.asList wraps the parceled array in a fixed-size list instead of copying it.
			setListData(Arrays.asList(array));

			// The scroll state is applied after the adapter is set, so it acts on the restored
			// rows.
			if (args.containsKey(KEY_LISTVIEW)) {
				getListView().onRestoreInstanceState(args.getParcelable(KEY_LISTVIEW));
			}
		} else {
			return false;
		}
    	
    	return true;
    }
    
	private void setListData(final List<ListenerSong> list) {
		// Null and empty are treated alike: the adapter is removed and the empty-view text is set.
		if (list == null || list.size() < 1) {
			setListAdapter(null);
			showEmpty();
		} else {
			mData = list;
			setListAdapter(new ListenerSongHistoryAdapter(this, list, this));
		}
	}

	private void showEmpty() {
    	// The layout must hold android.R.id.empty with R.id.empty_text inside it, or this throws.
    	ViewGroup parent = (ViewGroup) findViewById(android.R.id.empty);
    	TextView text = (TextView) parent.findViewById(R.id.empty_text);
    	text.setText(getString(R.string.empty_song_history));
	}
	

	private void refreshList(boolean jumpToTopOfList) {

		if (mTask != null) {
			mTask.cancel(true);
			mTask = null;
		}

		showLoadingProgress();

		// With no profile, uuid stays null and the task returns null without a request, which
		// onResults reports as a communications error.
		String uuid = null;
		if (mListener != null) {
			uuid = mListener.getUuid();
		}

		mTask = new SongHistoryRetrieveTask(this, uuid);
		mTask.execute();
	}	
	
	private void hideLoadingProgress() {
		if (mListLoadIndicator != null && mListLoadIndicator.isVisible()) {
			mListLoadIndicator.hide();
		}	
	}
	
	private void showLoadingProgress() {
		// The progress zone is created on first use and then reused.
		if (mListLoadIndicator == null) {
			mListLoadIndicator = new ProgressZone( (ViewGroup) findViewById(R.id.progress_zone), getString(R.string.loading_list));
		}
		
		mListLoadIndicator.show(findViewById(android.R.id.list));
	}
	
    
	@Override
	public void onChildSaveInstanceState(Bundle b) {

		// Nothing is written until a non-empty list has been shown at least once.
		if (mData != null) {
			b.putParcelableArray(KEY_CONTENTS, mData.toArray(new ListenerSong[mData.size()]));
			b.putParcelable(KEY_LISTVIEW, getListView().onSaveInstanceState());
			b.putParcelable(KEY_LISTENER, mListener);
		}
	}
	
	@Override
	public Object onChildRetainObject() {
		return null;
	}	

	@Override
	public void onShowExtraMenu(ListenerSongHistoryAdapter sender, View v, final ListenerSong item) {
		// item is final so the popup callback acts on the row that opened the menu.
		Dialog d = new PopupMenuDialog(this, v, getMenuItems(this, item), 
				new PopupMenuDialog.OnPopUpMenuItemSelectedListener() {
					@Override
					public void onPopUpMenuItemSelected(long menuItemId) {
						// Menu ids are the string resource ids used to build the entries in
						// getMenuItems, so they match the cases below.
						handlePopupMenuClick(item, (int) menuItemId);
					}
		});
		d.show();
	}
	
	private void handlePopupMenuClick(final ListenerSong item, final int menuItemId) {

		Song song = item.getSong();
		switch (menuItemId) {
		
		case R.string.find_lyrics:
			LyricsSearchActivity.startLyricsSearch((SmpTabbedActivity)getParent(), song.artist, song.title);
			break;			
		case R.string.find_music_videos:
			MainVideoActivity.startVideoSearch((SmpTabbedActivity)getParent(), song.artist, song.title);
			break;
		case R.string.view_artist_in_rhapsody:
			// This case reads album, artist and title from the ListenerSong itself, while the next
			// case reads them from its Song.
			ExternalRadioAppHelper startAppHelper = new ExternalRadioAppHelper(this, item.album, item.artist, item.title);
			startAppHelper.startViewArtistPageRhapsody(this);
			break;
		case R.string.create_radio_station:
			startAppHelper = new ExternalRadioAppHelper(this, song.album, song.artist, song.title);
			startAppHelper.startMakeRadioApp(this);
			break;
		default:
			break;
		}		
	}
	
	private ArrayList<PopupMenuItem> getMenuItems(Context ctx, ListenerSong item) {
		ArrayList<PopupMenuItem> result = new ArrayList<PopupMenuItem>();
		result.add(new PopupMenuItem(ctx, R.string.find_lyrics));
		result.add(new PopupMenuItem(ctx, R.string.find_music_videos));
		// The two external-app entries are added only when the mode check on the context passes.
		if (VerizonUtils.isVerizonMode(ctx)) {
			result.add(new PopupMenuItem(ctx, R.string.view_artist_in_rhapsody));
			result.add(new PopupMenuItem(ctx, R.string.create_radio_station));
		}
		return result;
	}
	
	@Override
	public void onClick(ListenerSongHistoryAdapter sender, ListenerSong item) {
		ListenersTool.showSongPreview(this, item.getSong());
	}

	/**
	 * Uses the activity controller to show this activity with some
	 * initial state
	 * 
	 * @param controller
	 * @param profile
	 */
	public static void showFor(final ActivityController controller, final ListenerProfileInfo profile) {

		Bundle arguments = new Bundle();
		arguments.putParcelable(KEY_LISTENER, profile);

		controller.setCurActivity(ACTIVITY_TAG, arguments, false);
	}
	
	@Override
	protected int getVisibleItems(ListAdapter adapter) {

		// Bit 1 is always set, and bit 2 is added when the adapter is missing or empty: no songs
		// gives 3, some songs gives 1; the superclass reads these bits.
		int mask = 1;
		if (adapter == null || adapter.getCount() < 1) {
			mask |= 2;
		}

		return mask;
	}	
	
	
	@Override
	protected void onRefresh() {
		refreshList(false);
	}

	@Override
	protected CharSequence getMessageItemText(ListAdapter adapter) {
		String msg = null;

		// Returns null when there are rows, so a message is supplied only for a missing or empty
		// list.
		if (adapter == null || adapter.isEmpty()) {
			msg = getString(R.string.play_history_no_items_user);
		}

		return msg;
	}
	
	private class SongHistoryRetrieveTask extends UserTask<Void, Void, List<ListenerSong>> {

		private Context mContext;
		private String mUuid;
		
		public SongHistoryRetrieveTask(final Context ctx, final String uuid) {
			super();
			mContext = ctx;
			mUuid = uuid;
		}

		@Override
		protected List<ListenerSong> doInBackground(Void... voids) throws Exception {
			// A non-null uuid is passed to getHistory with a fixed second argument of 50; a null
			// uuid skips the request and returns null.
			return (mUuid != null) ? 
					new SongHistoryRequest(User.getInstance(mContext),
							AbsAppConfigSettings.getInstance().getApiKey(), 
							AbsAppConfigSettings.getInstance().getApiSecret())
							.getHistory(mUuid, 50)
					: null;
		}
		
		@Override
		protected void onResults(List<ListenerSong> result) {
			// mTask is cleared before the list is updated, so a later refreshList does not cancel
			// a task that has already finished.
			mTask = null;
			setListData(result);
			hideLoadingProgress();

			// A null result still clears the list through setListData before the generic
			// communications error is shown.
			if (result == null) {
				MessageDialog.showOk(new ErrorDialog(mContext, getString(R.string.communications_error)));
			}
		}

		@Override
		protected void onError(Throwable e, Void... voids) {
			// Exceptions thrown by doInBackground arrive here; a CommunicationException gets the
			// network-error dialog, and anything else gets the generic one.
			super.onError(e, voids);
			
			mTask = null;
			setListData(null);
			hideLoadingProgress();
			
			Log.e("Can not load song history for [" + mUuid + "]", e);
			
			if (e instanceof CommunicationException) {
				MessageDialog.showOk(new NetworkErrorDialog(mContext));
			} else {
				MessageDialog.showOk(new ErrorDialog(mContext, getString(R.string.communications_error)));
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();

			// A cancelled fetch that is still the current one ends like a failed one, with an
			// empty list and no progress zone, but shows no dialog.
			if (mTask != this) {
				return;
			}
			mTask = null;
			setListData(null);
			hideLoadingProgress();
		}
	}

	@Override
	protected String getCodeName() {
		return "ListenerSongHistoryListActivity";
	}	
}
