/*
 * A list fragment whose rows are an artist-and-title search form plus, when the app config enables
 * them, rows showing how many favorite and local videos there are. The adapter is built from the
 * config, and its rows are created by mViewsInflator, which also stores the form's two fields in
 * mArtistField and mTitleField. Saving state and starting a search both read those fields. The
 * list is rebuilt on every resume and whenever media scanning finishes, so the counts stay
 * current, and each rebuild copies the typed text into the new fields. Submitting with the button
 * or the Done key opens a results fragment, or shows a warning dialog when both fields are empty.
 */
package com.pelvazo.lyricplayer.android.video;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvazo.common.media.MediaCursorFetcher;
import com.pelvazo.common.receiver.MediaScannerReceiver;
import com.pelvazo.common.tabs.ActivityController;
import com.pelvazo.common.view.ViewUtil;
import com.pelvazo.lyricplayer.android.adapters.AnyViewAdapter;
import com.pelvazo.lyricplayer.android.common.AbsAppConfigSettings;
import com.pelvazo.lyricplayer.android.common.DialogConfirmation;
import com.pelvazo.lyricplayer.android.common.activity.AbsListFragment;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.android.common.db.VideoLibraryDB;
import com.pelvazo.lyricplayer.android.community.wikiInputFilter;
import com.pelvazo.lyricplayer.library.R;

public class MainVideoActivity extends AbsListFragment {

	/**
	 * Bundle keys used to save and restore the typed text across instance-state saves.
	 */
	private static final String KEY_TITLE = "title";
	private static final String KEY_ARTIST = "artist";
	
	/**
	 * These values are passed to AnyViewAdapter.ListItem, switched on as viewType in
	 * mViewsInflator and compared with the row id in onListItemClick.
	 */
	private static final int YOUTUBE_SEARCH_ID = 1;
	private static final int FAVORITE_VIDEOS_ID = 2;
	private static final int LOCAL_VIDEOS_ID = 3;
	
	private EditText mArtistField;
	private EditText mTitleField;
	/**
	 * Kept so that initSearchState can read it later, when the search row is actually inflated and
	 * its fields exist.
	 */
	private Bundle mSavedInstanceState;
	
	public MainVideoActivity() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.list_activity, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Stored before the adapter is set so the search row can restore its text from it when it
		// is inflated.
		mSavedInstanceState = savedInstanceState;
		setListAdapter(getMainVideoActivityAdapter());
		getListView().setDividerHeight(1);
	}

	/**
	 * The search row always comes first, and the other two rows are added only if the config
	 * enables them; with favorites on and local videos off, the list has two rows: search, then
	 * favorites.
	 */
	private AnyViewAdapter getMainVideoActivityAdapter() {
		AnyViewAdapter adapter = new AnyViewAdapter(mViewsInflator);

		AbsAppConfigSettings config = this.getFragmentActivity().getAppConfig();
		adapter.addItem(new AnyViewAdapter.ListItem(YOUTUBE_SEARCH_ID));
		if (config.enableFavoriteVideos()) {
			adapter.addItem(new AnyViewAdapter.ListItem(FAVORITE_VIDEOS_ID));
		}
		if (config.enableLocalVideos()) {
			adapter.addItem(new AnyViewAdapter.ListItem(LOCAL_VIDEOS_ID));
		}

		return adapter;
	}

	/**
	 * Restores only when both saved strings are non-null and non-empty; a saved artist "x" with
	 * title "" leaves both fields untouched. It also needs the fields to exist, so it is called
	 * from the inflater right after they are assigned.
	 */
	private void initSearchState(boolean isNewSearch) {
		Bundle state = mSavedInstanceState;
		if (state != null) {
			String artist = state.getString(KEY_ARTIST);
			String title = state.getString(KEY_TITLE);
			
			if (artist != null && title != null && artist.length() > 0 && title.length() > 0) {
				if (mArtistField != null && mTitleField != null) {
					mArtistField.setText(artist);
					mTitleField.setText(title);	
				}
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The fields stay null until the search row has been inflated, and in that case nothing is
		// saved.
		if (mArtistField != null && mTitleField != null) {
			outState.putString(KEY_TITLE, mTitleField.getText().toString());
			outState.putString(KEY_ARTIST, mArtistField.getText().toString());	
		}
	}
	
	/**
	 * Builds a fresh view on every call without using reusedView, and returns null for an unknown
	 * viewType. Inflating the search row also replaces mArtistField and mTitleField with the new
	 * row's fields.
	 */
	private AnyViewAdapter.AnyViewInflator mViewsInflator = new AnyViewAdapter.AnyViewInflator() {
		
		@Override
		public View inflateView(int positon, View reusedView, int viewType) {
			View retval = null;
			LayoutInflater inflater = getLayoutInflater(null);
			
			switch (viewType) {
				case YOUTUBE_SEARCH_ID:
					retval = inflater.inflate(R.layout.video_search, null);
					// The previous fields are kept only so their text can be copied into the new
					// ones below.
					EditText oldArtistField = mArtistField;
					EditText oldTitleField = mTitleField;
					mArtistField = (EditText)retval.findViewById(R.id.text_artist);
					mTitleField = (EditText)retval.findViewById(R.id.text_title);
					mArtistField.setFilters(new InputFilter[] {new wikiInputFilter()});
					mTitleField.setFilters(new InputFilter[] {new wikiInputFilter()});
					// allow enter key to submit search
					mTitleField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
						public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
							if (actionId == android.view.inputmethod.EditorInfo.IME_ACTION_DONE) {
								checkFieldsAndStartSearch();
							}
							// Returning false reports the action as not consumed, so the default
							// Done handling still runs after the search starts.
							return false;
						}
					});
					
					Button searchBtn = (Button)retval.findViewById(R.id.button_search);
					ViewUtil.setOnClickListener(searchBtn, mSearchClick);
					
					// On a rebuild the text is carried over from the previous fields; the saved
					// state is read only on the first inflation.
					if (oldArtistField != null && oldTitleField != null) {
						mArtistField.setText(oldArtistField.getText());
						mTitleField.setText(oldTitleField.getText());
					} else {
						initSearchState(false);
					}
					break;
				case FAVORITE_VIDEOS_ID: {
					retval = inflater.inflate(R.layout.connected_video_list_item, null);
					// The long count is narrowed to int and used both to choose the plural form
					// and as the format argument, so a count of 1 selects the singular text.
					int count = (int)VideoLibraryDB.getAllVideosCount(getActivity().getApplicationContext());
					((TextView)retval.findViewById(R.id.title)).setText(R.string.favorite_video);
					((TextView)retval.findViewById(R.id.text)).setText(getResources().getQuantityString(R.plurals.N_videos, count, count));
					break;
				}
				case LOCAL_VIDEOS_ID: {
					retval = inflater.inflate(R.layout.connected_video_list_item, null);
					int count = (int)MediaCursorFetcher.getLocalVideosCount(getActivity().getApplicationContext(), null);
					((TextView)retval.findViewById(R.id.title)).setText(R.string.local_videos);
					((TextView)retval.findViewById(R.id.text)).setText(getResources().getQuantityString(R.plurals.N_videos, count, count));
					break;
				}
			}
				
			return retval;
		}
	};
	
	private View.OnClickListener mSearchClick = new View.OnClickListener() {
		public void onClick(View v) {
			checkFieldsAndStartSearch();
		}
	};

	/**
	 * Must only be called once the search row exists, because it reads both fields without null
	 * checks; its callers are listeners on that row. If either field has text, the results screen
	 * opens: artist "Adele" with an empty title passes artist "Adele" and title "".
	 */
	private void checkFieldsAndStartSearch() {
		if (mArtistField.getText().length() > 0 || mTitleField.getText().length() > 0) {
			String artist = mArtistField.getText().toString();
			String title = mTitleField.getText().toString();

			if (TextUtils.isEmpty(artist) && TextUtils.isEmpty(title)) {
				Toast.makeText(getContext(), R.string.search_results, Toast.LENGTH_SHORT).show();
			} else {
				GeneralVideoResultsActivity vrFrag = new GeneralVideoResultsActivity();
				vrFrag.setArguments(artist, title);
				getScreenNavigator().show(vrFrag);
			}
		} else {
			// need to enter something in there
			showWarning(R.string.spec_title_artist);
		}
	}

	/**
	 * Shows a DialogConfirmation through the screen navigator, built with the app-title constant
	 * and the given message resource.
	 */
	private void showWarning(int msgId) {
		DialogConfirmation diag = new DialogConfirmation();
		diag.setArgumentsForOk(null, DialogConfirmation.TEXT_TITLE_APP, msgId, true);
		getScreenNavigator().show(diag);
	}
	
	/**
	 * Building a new adapter makes every row inflate again, so the counts and config are read
	 * afresh; the typed text survives through the copy made in mViewsInflator.
	 */
	private void invalidateList() {
		setListAdapter(null);
		setListAdapter(getMainVideoActivityAdapter());
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		// Only the favorites row opens a screen from here; the search row acts through its own
		// button and field listeners.
		switch ((int)id) {
		case FAVORITE_VIDEOS_ID:
			getScreenNavigator().show(new VideoLibraryActivity());
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Listening here and stopping in onPause keeps the receiver active only while the fragment
		// is resumed. The list is rebuilt because the counts may have changed while it was paused.
		this.mMediaScannerReceiver.startListening(getActivity());
		invalidateList();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		this.mMediaScannerReceiver.stopListening(getActivity());
	}
	
	@Override
	public String getFragmentTitle(boolean asRoot) {
		return null;
	}
	
	@Override
	public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen() {
		return PelvaZoAnalytics.TwAnalyticScreen.VIDEO;
	}
	
	/**
	 * When a media scan finishes, the list is rebuilt so the local-video count is read again; the
	 * start of a scan needs no action.
	 */
	private final MediaScannerReceiver mMediaScannerReceiver = new MediaScannerReceiver() {
		
		@Override
		public void onStart() {}
		
		@Override
		public void onFinished() {
			invalidateList();
		}
	};

    /**
     * Legacy tab host: opens the video search (tag video_search) filled in with this artist and
     * title.
     */
    public static void startVideoSearch(ActivityController host, String artist, String title) {
        // The keys are the literals "artist" and "title", which have the same values as this
        // class's KEY_ARTIST and KEY_TITLE.
        Bundle b = new Bundle();
        b.putString("artist", artist); // VideoSearchActivity.KEY_ARTIST
        b.putString("title", title); // VideoSearchActivity.KEY_TITLE
        host.setCurActivity("video_search", b, false);
    }
}
