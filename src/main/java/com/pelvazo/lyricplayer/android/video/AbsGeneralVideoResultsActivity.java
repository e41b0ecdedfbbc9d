/*
 * Displays a list of YouTube videos that come from one of three sources, checked in order: a video
 * array already in the bundle, a URL fetched on a background thread when no artist or title is
 * given, or an artist/title search run by a YouTubeSearchThread. The URL path reports back through
 * handler messages and the search path through mResListener, and both end in initResults or a
 * dialog. Error and no-results dialogs are opened for REQUEST_GO_BACK, so closing them leaves the
 * screen via onFragmentResult. mContextPosition is set by the long-press menu or the row's popup
 * button, and the add-to-library and play actions then use it to index mVideos.
 */
package com.pelvazo.lyricplayer.android.video;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvazo.common.Log;
import com.pelvazo.common.PopupMenuItem;
import com.pelvazo.common.TwMenuHandler;
import com.pelvazo.common.model.YouTubeVideo;
import com.pelvazo.common.twapi.YouTubeSearch;
import com.pelvazo.lyricplayer.android.adapters.VideoResultsAdapter;
import com.pelvazo.lyricplayer.android.common.DialogConfirmation;
import com.pelvazo.lyricplayer.android.common.activity.AbsListFragment;
import com.pelvazo.lyricplayer.android.common.db.VideoLibraryDB;
import com.pelvazo.lyricplayer.android.common.dialog.NetworkErrorDialog;
import com.pelvazo.lyricplayer.android.viewpager.FragmentResultHandler;
import com.pelvazo.lyricplayer.library.R;

import java.util.ArrayList;

public abstract class AbsGeneralVideoResultsActivity extends AbsListFragment implements FragmentResultHandler {

	/**
	 * Message codes passed between init's worker thread and the handler below, which branches on
	 * msg.what.
	 */
	private final int MESSAGE_SERVER_ERROR = 0;
	private final int MESSAGE_SHOW_RESULTS = 1;
	private final int MESSAGE_NO_RESULTS = 2;
	private final int MESSAGE_INVALIDATE_RESULTS = 3;
	
	/**
	 * Result limit that performSearch sets on the search thread before every start.
	 */
	private static final int MAX_RESULTS = 10;
	
	protected static final int MENU_ADD_LIBRARY = 1;
	
	/**
	 * Used by the row popup built in initResults; the subclass declares its own MENU_PLAY_VIDEO
	 * for the system context menu.
	 */
	protected static final int MENU_PLAY_VIDEO = 4;

	public static String KEY_URL = "url";
    public static String KEY_VIDEOS = "videos";
    public static String KEY_SEARCH_ARTIST = "search_artist";
    public static String KEY_SEARCH_TITLE = "search_title";
    // the screen title and loading text that VideoSearchActivity hands on
    public static String KEY_TITLE = "title";
    public static String KEY_LOADING_MESSAGE = "loading_message";
    
    private YouTubeSearchThread mSearchThread;

    /**
     * Stays -1 until a long press or popup click records a row; both menu handlers use it directly
     * as an index into mVideos.
     */
    protected int mContextPosition = -1;

    private TextView mNoResultsTextView;

	private String mSearchArtist;
	private String mSearchTitle;
	
	private ProgressDialog mPD;

	/**
	 * Filled by whichever source loads the list; on the URL path the worker thread writes it
	 * before posting its message.
	 */
	protected YouTubeVideo[] mVideos;

	private String mUrl;


	private static final int REQUEST_GO_BACK = 1;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
    	View v = inflater.inflate(R.layout.list_scrollable_loading, container, false);
    	
    	return v;
    }
	

    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		

        mNoResultsTextView = (TextView)getView().findViewById(R.id.text_no_results);
        
        // Saved state wins over the arguments, so a recreated fragment gets back the videos stored
        // by onSaveInstanceState instead of searching again.
        Bundle b = savedInstanceState;
        
    	if (b == null) {
    		b = getArguments();
    	}
    	
    	if (b != null) {
    		init(b);
    	}
	}

    

	@Override
	public void onResume() {
		super.onResume();
		

	}

	/**
	 * A bundle with videos shows them at once; with no artist and no title it loads mUrl, or
	 * reports no results if the URL is also null; otherwise it searches, e.g. artist "X" with no
	 * videos goes to performSearch.
	 */
	private void init(Bundle b) {
		Parcelable[] vids = null;
        if (b != null) {
        	mSearchArtist = b.getString(KEY_SEARCH_ARTIST);
        	mSearchTitle = b.getString(KEY_SEARCH_TITLE);
        	mUrl = b.getString(KEY_URL);
            vids = b.getParcelableArray(KEY_VIDEOS);
        }
        // Drops the old adapter so stale rows are not shown while new results load.
        getListView().setAdapter(null);
        if (vids != null) {
            mVideos = new YouTubeVideo[vids.length];
            
            for (int i = 0; i < vids.length; i++) {
                // getParcelableArray returns Parcelable[], so each entry is cast one at a time
                // into a typed array.
                mVideos[i] = (YouTubeVideo) vids[i];
            }
            
            handler.sendEmptyMessage(MESSAGE_SHOW_RESULTS);
        }
        else if(mSearchArtist == null && mSearchTitle == null) {
        	if(mUrl != null) {
        		final YouTubeSearch search = new YouTubeSearch(getFragmentActivity().getPelvaZoProtocol());

        		// Every message the handler gets dismisses this dialog, whether it reports
        		// success, an error or no results.
        		mPD = ProgressDialog.show(getActivity(), null, getString(R.string.loading_list), true);
        		
    			Thread t = new Thread() {
        			public void run() {
        				
        				try {
        					mVideos = search.getVideos(mUrl);
                      	
        					// A null list counts as no results; an empty array still goes to
        					// SHOW_RESULTS, where initResults shows the no-results text.
        					handler.sendEmptyMessage(mVideos == null ? MESSAGE_NO_RESULTS : MESSAGE_SHOW_RESULTS);

        				}
        				catch (Exception e) {
        	        		// Any failure while fetching, not only network errors, leads to the
        	        		// network error dialog.
        	        		handler.sendEmptyMessage(MESSAGE_SERVER_ERROR);

        				}
        			}
        		};
        		t.start();
        	}
        	else {
        		handler.sendEmptyMessage(MESSAGE_NO_RESULTS);
        	}
        }
        else {
        	performSearch();
        }
	}

    @Override
    public boolean onContextItemSelected(MenuItem item) {
		YouTubeVideo vid = null;
        switch(item.getItemId()) {
        case MENU_ADD_LIBRARY:
            vid = mVideos[mContextPosition];
            VideoLibraryDB.addVideo(getApplicationContext(), vid);
            break;
        }
        return true;
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);
        
        // The pressed row's adapter id is stored as the array index that onContextItemSelected
        // reads.
        mContextPosition = (int) ((AdapterView.AdapterContextMenuInfo)menuInfo).id;
        
    }

    @Override
	public void onDestroy() {
        // must dereference the search thread
    	super.onDestroy();
    	
    	// Detaching the listener keeps a search that ends after destruction from touching this
    	// fragment's views.
    	if (mSearchThread != null) {
    		mSearchThread.setOnSearchResultListener(null);
    		mSearchThread = null;
    	}
    	if (mPD != null && mPD.isShowing()) {
    		mPD.dismiss();
    	}
	}



	@Override
	public void onListItemClick(ListView listview, View view, int pos, long id) {
		// Passing the whole array with the tapped position lets the player start at that video
		// within the list.
		getFragmentActivity().getMediaPlayerHelper().startPlayingVideo(mVideos, pos);
	}

	
	/**
	 * Handles the row popup; it only lists MENU_PLAY_VIDEO, but it also accepts MENU_ADD_LIBRARY.
	 */
	private void onCustomContextItemSelected(int menuItemId) {

        switch(menuItemId) {
        case MENU_ADD_LIBRARY:
		    YouTubeVideo vid = mVideos[mContextPosition];
            VideoLibraryDB.addVideo(getApplicationContext(), vid);
            break;
        case MENU_PLAY_VIDEO:
        	getFragmentActivity().getMediaPlayerHelper().startPlayingVideo(mVideos, mContextPosition);
    	    break;
        default:
            break;
        }
	}
	
	private void initResults() {
		
		VideoResultsAdapter adapter = new VideoResultsAdapter(
				getFragmentActivity().getDataCache().getRemoteImageLoader(),
				getLayoutInflater(null), mVideos, false, new VideoResultsAdapter.ContextMenuViewClickListener() {
					
					@Override
					public void onClick(View view, int position) {
						mContextPosition = position;
						showContextMenuForView(new TwMenuHandler() {

							@Override
							public void onTwMenuItemClicked(int itemId) {
								onCustomContextItemSelected(itemId);
							}

							@Override
							public ArrayList<PopupMenuItem> getTwMenuItems() {
	                            ArrayList<PopupMenuItem> items = new ArrayList<PopupMenuItem>();
	                            items.add(new PopupMenuItem(MENU_PLAY_VIDEO, R.string.play));
								return items;
							}
							
						}, view);
					}
		});
		
		setListAdapter(adapter);
		
		// With a null or empty list, the custom no-results text is shown and the list's own empty
		// view is hidden, so the two never appear together.
		if (mVideos == null || mVideos.length <= 0) {
    		mNoResultsTextView.setVisibility(View.VISIBLE);
    		getListView().getEmptyView().setVisibility(View.INVISIBLE);
    	}
	}

	 @Override
	 public void onSaveInstanceState(Bundle outState) {
		 super.onSaveInstanceState(outState);
		 
		 // Saving the videos means init takes the KEY_VIDEOS branch on restore; mUrl is not
		 // written here.
		 outState.putString(KEY_SEARCH_ARTIST, mSearchArtist);
		 outState.putString(KEY_SEARCH_TITLE, mSearchTitle);
		 outState.putParcelableArray(KEY_VIDEOS, mVideos);
	 }
	 
	/**
	 * Handler() binds to the looper of the thread that creates it, and the worker thread only
	 * posts codes here, so the views are only touched in handleMessage.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			if(mPD != null && mPD.isShowing()) {
				mPD.dismiss();
			}
			
			if(msg.what == MESSAGE_SERVER_ERROR) {
				NetworkErrorDialog d = new NetworkErrorDialog();
				d.setArgumentsForOk();
				// Either dialog's result comes back through onFragmentResult, which leaves the
				// screen.
				getScreenNavigator().showForResult(d, AbsGeneralVideoResultsActivity.this, REQUEST_GO_BACK);
			}
			else if(msg.what == MESSAGE_SHOW_RESULTS) {
				initResults();
			}
			else if(msg.what == MESSAGE_NO_RESULTS) {
				DialogConfirmation d = new DialogConfirmation();
				d.setArgumentsForOk(null, DialogConfirmation.TEXT_TITLE_APP, R.string.no_results, true);
				getScreenNavigator().showForResult(d, AbsGeneralVideoResultsActivity.this, REQUEST_GO_BACK);
			}
			else if(msg.what == MESSAGE_INVALIDATE_RESULTS) {
				getListView().invalidateViews();
			}
		}
	};


	/**
	 * Reuses a thread that is still set, but puts the current artist, title and limit on it before
	 * each start.
	 */
	private synchronized void performSearch() {
		
		if (mSearchThread == null) {
			mSearchThread = new YouTubeSearchThread(getFragmentActivity().getPelvaZoProtocol());
			mSearchThread.setOnSearchResultListener(mResListener);
		}

    	mSearchThread.setArtist(mSearchArtist);
    	mSearchThread.setTitle(mSearchTitle);
    	mSearchThread.setMaxResults(MAX_RESULTS);
		mSearchThread.startSearch();		
	}
	

	/**
	 * Dismisses the dialog, acts on the code, and then clears mSearchThread so the next
	 * performSearch builds a new thread; RESULT_NO_RESULTS shows the inline text instead of a
	 * dialog.
	 */
	public YouTubeSearchThread.OnSearchResultListener mResListener = new YouTubeSearchThread.OnSearchResultListener() {

		@Override
		public void onResult(int result_code) {
			if(mPD != null && mPD.isShowing()) {
				mPD.dismiss();
			}
			
			if(result_code == YouTubeSearchThread.RESULT_COMMUNICATION_ERROR) {
				NetworkErrorDialog d = new NetworkErrorDialog();
				d.setArgumentsForOk();
				getScreenNavigator().showForResult(d, AbsGeneralVideoResultsActivity.this, REQUEST_GO_BACK);
			}
			else if(result_code == YouTubeSearchThread.RESULT_FINISHED) {
				// The videos are read here, before the thread reference is cleared at the end of
				// onResult.
				mVideos = mSearchThread.getVideos();
				initResults();
			} 
			else if(result_code == YouTubeSearchThread.RESULT_NO_RESULTS) {
        		mNoResultsTextView.setVisibility(View.VISIBLE);
        		getListView().getEmptyView().setVisibility(View.INVISIBLE);
        	}
			
			mSearchThread.setOnSearchResultListener(null);
			mSearchThread = null;
		}
    };

	@Override
	public void onFragmentResult(int requestCode, int resultCode, Bundle resultData) {
		Log.d("AbsGeneralVideoResultsActivity::onFragmentResult: req=" + requestCode + " code=" + resultCode);
		// Any result from the error or no-results dialogs closes this screen.
		if(requestCode == REQUEST_GO_BACK) {
			Log.d("AbsGeneralVideoResultsActivity::onFragmentResult: back - will do");
			goBack();
		}
	}
    

    // KEY_COMMUNITY_PLAYLIST_ID: a key that the community screens put into the
    // results bundle.
    public static String KEY_COMMUNITY_PLAYLIST_ID = "community_playlist_id";
}
