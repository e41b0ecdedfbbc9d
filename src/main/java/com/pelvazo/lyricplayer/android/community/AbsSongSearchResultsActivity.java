/*
 * Shows one search's results as a paged song list and opens lyrics for a tapped row.
 * onActivityCreated takes a SearchRequest from saved state or the arguments. One message-loop pass
 * later it either rebuilds the adapter from stored rows or starts a SongSearchThread. The thread
 * calls back onResults, which appends rows and queues the next page in the adapter, or onError,
 * which offers a retry dialog for a first page or a retry row for later pages. The adapter runs
 * queued requests through executeSearchRequest, and onPause interrupts the latest thread.
 */
package com.pelvazo.lyricplayer.android.community;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvazo.common.Log;
import com.pelvazo.common.model.Song;
import com.pelvazo.lyricplayer.android.adapters.SongSearchResultsAdapter;
import com.pelvazo.lyricplayer.android.common.activity.AbsListFragment;
import com.pelvazo.lyricplayer.android.common.dialog.NetworkErrorDialog;
import com.pelvazo.lyricplayer.android.player.ViewPagerFragmentNowPlayingLyrics;
import com.pelvazo.lyricplayer.android.search.LyricsSearchActivity.SearchRequest;
import com.pelvazo.lyricplayer.android.viewpager.FragmentResultHandler;
import com.pelvazo.lyricplayer.library.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class AbsSongSearchResultsActivity extends AbsListFragment implements
        SongSearchResultsAdapter.RequestRunner, SongSearchThread.SongResultsReceiver, FragmentResultHandler {

    
    public static final String EXTRA_SONG = "extra_song";
    
    /**
     * Key of the Parcelable array of SongSearchResult rows that initState reads back when list
     * view state is also present.
     */
    public static final String KEY_LIST_DATA = "list_data";
    public static final String KEY_LIST_STATE = "list_state";

    private static final String KEY_BASE = AbsSongSearchResultsActivity.class.getName();
    /**
     * Key for the failed request, stored in the retry dialog's arguments and read back from its
     * result data in onFragmentResult; the class-name prefix keeps it apart from other bundle
     * keys.
     */
    private static final String KEY_DIALOG_REQUEST =  KEY_BASE + ".dialog.request";

    private static final int REQUEST_RETRY = 1;
    
    /**
     * Created with the fragment, so posted work runs on the looper of the thread that created it;
     * initState uses it to defer restoring until after onActivityCreated returns.
     */
    private Handler mHandler = new Handler();

    private View mRootView;
    
    /**
     * Replaced by each beginSearch, so cancelSearch can interrupt only the most recently started
     * thread.
     */
    private SongSearchThread mSearchThread;
    
    /**
     * The request last started or restored; onSaveInstanceState stores it under "searchrequest",
     * and it stays null until a search begins.
     */
    private SearchRequest mLastRequest;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.list_scrollable_loading, container, false);
        return mRootView;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
        // Saved state wins over the arguments, so after recreation the saved request is used; on
        // first creation the arguments, such as those built by
        // SongSearchResultsActivity.setArguments, supply it. A null bundle leaves the list
        // untouched.
        Bundle bundle = savedInstanceState == null ?     	
                             getArguments() : savedInstanceState;
        if (bundle != null) {
        	initState(bundle);
        }
    }
    
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The adapter tells the rows apart: a retry row re-queues its request as a pending append,
        // an append row is turned into a retry row marked as user-caused, and any other row opens
        // lyrics. The row view's tag is taken as the SearchRequest; a null tag leaves the row
        // cancelled with nothing queued.
        SongSearchResultsAdapter adapter = (SongSearchResultsAdapter) getListView()
                .getAdapter();
        if (adapter != null) {
        	if (adapter.isRetryElementClicked(position))
        	{
        		adapter.cancelRetryWait();
        		SearchRequest lRequest = (SearchRequest) v.getTag();
        		if (lRequest != null)
        			adapter.startWaitingForAppend(lRequest);
        		
        	}
        	else if  (adapter.isAppendElementClicked(position))
        	{
        		SearchRequest lRequest = (SearchRequest) v.getTag();
        		adapter.cancelAppendWaiting();
        		if (lRequest != null)
        			adapter.startWaitingForRetry(lRequest, getString(R.string.retry_cause_user));
        	}
        	else
        	{
        		viewLyrics(position);
        	}
		}
    }

    protected void viewLyrics(int position) {
        SongSearchResultsAdapter adapter = (SongSearchResultsAdapter) getListView()
                .getAdapter();
        if (adapter != null) {
            // Only artist, album and title reach the lyrics screen; ids, weight, play count and
            // match flag are dropped.
            SongSearchResult res = adapter.getItem(position);
            Song s = new Song();
            s.artist = res.Artist;
            s.album = res.Album;
            s.title = res.Title;
            ViewPagerFragmentNowPlayingLyrics.showFor(getScreenNavigator(), s);
        }
    }

    
    @Override
    public void onPause() {
    	super.onPause();
    	cancelSearch();
    }

    private void initState(Bundle pBundle) {
    	// The class loader must be set before getParcelable so the Bundle can rebuild app-defined
    	// SearchRequest objects; without a stored request nothing is restored or searched.
    	pBundle.setClassLoader(SearchRequest.class.getClassLoader());
    	final SearchRequest lRequest = pBundle.getParcelable("searchrequest");
    	if (lRequest != null)
    	{
    	    Log.v("AbsSongSearchResultsActivity, request - " +  lRequest.getSearchPhraseToShow());
    		mHandler.post(new  Runnable() {
				@Override
				public void run() {
			    	// With list view state present, the adapter is rebuilt from stored rows
			    	// without a network call; otherwise the search is started from the request, as
			    	// on first creation.
			    	Parcelable lState = getListViewStateFromBundle(pBundle);
			    	if (lState != null)
			    	{
						mLastRequest = lRequest;
						onSearchRequestChanged();
						SongSearchResultsAdapter lAdapter = new SongSearchResultsAdapter(getActivity(), AbsSongSearchResultsActivity.this);
						Parcelable[] list = pBundle.getParcelableArray(KEY_LIST_DATA);
						// Rows are kept only when the stored elements really are SongSearchResult
						// objects; any other element is skipped.
						if (list != null) {
						    ArrayList<SongSearchResult> lRows = new ArrayList<SongSearchResult>();
						    for (Parcelable lItem : list) {
						        if (lItem instanceof SongSearchResult) {
						            lRows.add((SongSearchResult) lItem);
						        }
						    }
						    lAdapter.append(lRows);
						}
						// As in onResults, a request with more pages leaves a pending append row
						// for the next page.
						if (lRequest.hasMoreResults()) {
				            SearchRequest lNextRequest = SearchRequest.makeNextPage(lRequest);
				            lAdapter.startWaitingForAppend(lNextRequest);
						}
		                getListView().setAdapter(lAdapter);
		                // Restoring after setAdapter lets the saved scroll position apply to the
		                // restored rows.
		                getListView().onRestoreInstanceState(lState);
			    	}
					else
					{
						beginSearch(lRequest);
					}
				}
			});
    	}
    	
    }

    /**
     * A new thread is built for every request because a Thread can be started only once; findSongs
     * starts it at once.
     */
    private void beginSearch(final SearchRequest pRequest) {
        mLastRequest = pRequest;
        onSearchRequestChanged();
        mSearchThread = new SongSearchThread("song search", getFragmentActivity().getPelvaZoProtocol());
        mSearchThread.findSongs(pRequest, this, getActivity().getApplicationContext());
    }

    private void onSearchRequestChanged()
    {
    	
    }
    
	@Override
	public void onError(SearchRequest pRequest, String pMessage, Exception pException) {
		
		Log.e(getString(R.string.pelvazo), new Exception(pMessage, pException).toString());
		
        SongSearchResultsAdapter lAdapter = (SongSearchResultsAdapter) getListView().getAdapter();
        boolean lNeedToSet = false;
        
		// A failed first page shows a retry/cancel dialog holding the request, answered in
		// onFragmentResult. A failed later page instead gets a retry row at the end of the list,
		// which replaces any pending append row.
		if (pRequest.isFirst())
		{
            Bundle data = new Bundle();
            data.putParcelable(KEY_DIALOG_REQUEST, pRequest);
        
            NetworkErrorDialog dialog = new NetworkErrorDialog();
            dialog.setArgumentsForRetryCancel(data);
            getScreenNavigator().showForResult(dialog, this, REQUEST_RETRY);
		}
		else
		{
	        // With no adapter yet, one is created with an empty row list and set on the list only
	        // after the retry row is queued.
	        if(lAdapter == null)
	        {
	        	lAdapter = new SongSearchResultsAdapter(getActivity(), this);
	        	lAdapter.append(new ArrayList<SongSearchResult>());
	        	lNeedToSet = true;
	        }
	        else
	        {
	        	if (lAdapter.isWaitingAppend())
	        		lAdapter.cancelAppendWaiting();
	        }
	        lAdapter.startWaitingForRetry(pRequest, getString(R.string.retry_cause_error));
	        if (lNeedToSet) {
	        	getListView().setAdapter(lAdapter);
	        }
		}
	}

	@Override
	public void onResults(SongSearchResults pResults) {
		
		// drop results that have neither an artist nor a title
		for (int index = pResults.getResults().size()-1; index >= 0; index--)
		{
			// Walking from the end lets remove(index) run without shifting entries not yet
			// checked; for example, removing index 3 of 5 moves only index 4, which was already
			// visited.
			SongSearchResult res = pResults.getResults().get(index);
			if ((res.Artist == null || res.Artist.trim().length() == 0) &&
				(res.Title == null || res.Title.trim().length() == 0))
				pResults.getResults().remove(index);
		}
		
		SearchRequest lRequest = pResults.Request;
		
		// The no-results text appears only for a first page that is empty after filtering and has
		// no more pages. A first page whose rows were all blank, but whose total promises more,
		// still goes to the adapter, which gets no rows and a pending append for the next page.
		if (lRequest.isFirst() &&
			pResults.getResults().size() < 1 && 
			!lRequest.hasMoreResults())
		{
			((TextView)mRootView.findViewById(R.id.text_no_results)).setVisibility(View.VISIBLE);
			// The list's own empty view is hidden so it does not show alongside the no-results
			// text.
			getListView().getEmptyView().setVisibility(View.GONE);
		}
		else
		{
	        SongSearchResultsAdapter lAdapter = (SongSearchResultsAdapter) getListView().getAdapter();
	        
	        boolean lNeedToSet = false;
	        
	        if(lAdapter == null)
	        {
	        	lAdapter = new SongSearchResultsAdapter(getActivity(), this);
	        	lNeedToSet = true;
	        }
	        
	        lAdapter.append(pResults.getResults());
	        
	        if (pResults.Request.hasMoreResults())
	        {
	            // The next page is built from this request, whose hasMoreResults was set while
	            // parsing the response's totalResults.
	            SearchRequest lNextRequest = SearchRequest.makeNextPage(lRequest);
	            lAdapter.startWaitingForAppend(lNextRequest);
	        }
	        if (lNeedToSet) {
	            getListView().setAdapter(lAdapter);
	        }
		}
	}


	/**
	 * Only the interrupt flag is set; SongSearchThread checks it right before posting, so a
	 * callback already posted still runs.
	 */
	private void cancelSearch() {
		if (mSearchThread != null)
			mSearchThread.interrupt();
	}

	@Override
	public void executeSearchRequest(SearchRequest pRequest) {
		beginSearch(pRequest);
	}

    /**
     * Mutable holder pairing a request with its rows; getResults returns the live list, so
     * onResults filters it in place and size reflects the removals.
     */
    public static class SongSearchResults {
    	private ArrayList<SongSearchResult> mResults = new ArrayList<SongSearchResult>();
    	public SearchRequest Request;
    	
    	public SongSearchResults(SearchRequest pRequest)
    	{
    		Request = pRequest;
    	}
    	
    	public long size() { 
    		return mResults.size();
    	}

		public List<SongSearchResult> getResults() { 
			return mResults; 
		}

		public void add(SongSearchResult pOne) { 
			mResults.add(pOne); 
		}
    	
    }
    
    /**
     * One search hit as plain strings; Parcelable so rows can be stored in a bundle and restored
     * in initState.
     */
    public static class SongSearchResult implements Parcelable {
        public String Album;
        public String AlbumId;
        public String Artist;
        public String ArtistId;
        public String Title;
        public String TitleId;
        public String Goodmatch;
        public String Playcount;
        public String Weight;
        
        public SongSearchResult() {
        }

        /**
         * Fields are read in the exact order writeToParcel writes them (Artist, Title, Album, ids,
         * Weight, Playcount, Goodmatch), which differs from the declaration order; both lists must
         * change together.
         */
        public SongSearchResult(Parcel pParcel) {
            Artist = pParcel.readString();
            Title = pParcel.readString();
            Album = pParcel.readString();
            TitleId = pParcel.readString();
            AlbumId = pParcel.readString();
            ArtistId = pParcel.readString();
            Weight = pParcel.readString();
            Playcount = pParcel.readString();
            Goodmatch = pParcel.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel pDest, int pFlags) {
            pDest.writeString(Artist);
            pDest.writeString(Title);
            pDest.writeString(Album);
            pDest.writeString(TitleId);
            pDest.writeString(AlbumId);
            pDest.writeString(ArtistId);
            pDest.writeString(Weight);
            pDest.writeString(Playcount);
            pDest.writeString(Goodmatch);
        }

        public static final Parcelable.Creator<SongSearchResult> CREATOR = new Parcelable.Creator<SongSearchResult>() {
            @Override
            public SongSearchResult createFromParcel(Parcel source) {
                return new SongSearchResult(source);
            }

            @Override
            public SongSearchResult[] newArray(int size) {
                return new SongSearchResult[size];
            }
        };
    }
    
    @Override
    public void onSaveInstanceState(Bundle pB) {
        super.onSaveInstanceState(pB);
        // Only the request is written here; if no search has started it is null, and restoring
        // then does nothing.
        pB.putParcelable("searchrequest", this.mLastRequest);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle resultData) {

        Log.d("AbsSongSearchResultsActivity::onFragmentResult: req=" + requestCode + " code=" + resultCode);
        
        // A retry happens only when the dialog returns RESULT_OK with result data that still holds
        // the request; every other outcome leaves the screen via goBack.
        if (requestCode==REQUEST_RETRY) {
            SearchRequest reqToRetry = null;
            if (resultCode != Activity.RESULT_OK) {
                Log.d("AbsSongSearchResultsActivity::onFragmentResult: retry - declined");
            } else if (resultData == null) {
                Log.d("AbsSongSearchResultsActivity::onFragmentResult: retry - no result data");
            } else {
                reqToRetry = resultData.getParcelable(KEY_DIALOG_REQUEST);
                if (reqToRetry==null) {
                    Log.d("AbsSongSearchResultsActivity::onFragmentResult: retry - request lost");
                } else {
                    Log.d("AbsSongSearchResultsActivity::onFragmentResult: retry - will retry req["+reqToRetry+"]");
                }
            }
            if (reqToRetry==null) {
                goBack();
            } else {
                beginSearch(reqToRetry);
            }
        }        
    }
}
