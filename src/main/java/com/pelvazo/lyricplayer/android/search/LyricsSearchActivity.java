/*
 * Screen that takes a free-text lyrics query and opens CatSearchResultsActivity with it. It also
 * defines SearchRequest, the parcelable artist/title/phrase request passed between screens.
 * onActivityCreated calls initState, which reads a SearchRequest from the arguments, fills the
 * edit box and posts launchSearch. Without arguments it falls back to saved state and only
 * restores the text. launchSearch always sends the typed text as the phrase, with empty artist and
 * title.
 */
package com.pelvazo.lyricplayer.android.search;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import com.pelvazo.common.StringUtils;
import com.pelvazo.common.tabs.ActivityController;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.library.R;

/**
 * lyrics searcher activity
 *
 */
public class LyricsSearchActivity extends AbsSearchActivity {
	
	@Override
	public String getFragmentTitle(boolean isSingleFragment) {
		return null;
	}

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        initState(savedInstanceState);
    }
    
    @Override
	protected void launchSearch() {
        SearchRequest  lRequest   = createSearchRequest();
        
        Bundle lBundle = new Bundle();
        lBundle.putParcelable(SearchRequest.KEY_SEARCH_REQUEST, lRequest);

        // A new results screen is made for each search and receives the request in its arguments
        // under KEY_SEARCH_REQUEST.
        CatSearchResultsActivity activity = new CatSearchResultsActivity();
		activity.setArguments(lBundle);
        getScreenNavigator().show(activity);
    }
    
    private SearchRequest createSearchRequest() {
        // Artist and title are empty strings, not null. For typed text "  love me ",
        // getSearchPhraseToShow builds "" then " " then "  love me" and trims it to "love me".
        return new SearchRequest("", "", mSearchPhraseEditText.getText().toString().trim());
    }

	/**
	 * Reuses the shared search layout and only changes its hint and button text for lyrics.
	 */
	@Override
	protected void initUI() {
		((EditText) findViewById(R.id.search_phrase_edit)).setHint(R.string.lyrics_search_hint);
		((Button) findViewById(R.id.button_search)).setText(R.string.find_lyrics);
	}
    
    /**
     * Arguments take priority over saved state and are the only source that starts a search.
     * Fragment arguments survive recreation, so a screen created with arguments uses them again
     * rather than the saved text.
     */
    private void initState(Bundle pSavedInstanceState) {
        boolean shouldStartSearch = true;
        Bundle lBundle = getArguments();
        
        if (lBundle == null) {
            lBundle = pSavedInstanceState;
            shouldStartSearch = false;
        }
        
        if (lBundle != null) {
            extractSearchRequest(lBundle, shouldStartSearch);
        }
    }

    private void extractSearchRequest(Bundle pSavedInstanceState, final boolean pShouldStartSearch) {
        SearchRequest lRequest = pSavedInstanceState.getParcelable(SearchRequest.KEY_SEARCH_REQUEST);
        
        if (lRequest != null) {
            // The parts are joined in phrase, artist, title order, with null parts turned into "".
            // For example, a null phrase with artist "Adele" and title "Hello" gives " Adele
            // Hello", which is trimmed to "Adele Hello".
            String query = TextUtils.join(" ", new String[] {lRequest.getPhrase() == null ? "" : lRequest.getPhrase(), lRequest.getArtist() == null ? "" : lRequest.getArtist(), lRequest.getTitle() == null ? "" : lRequest.getTitle()});
			mSearchPhraseEditText.setText(query.trim());
            
            if (pShouldStartSearch) {
                // The search is posted so that launchSearch runs after onActivityCreated has
                // returned, instead of navigating from inside the callback.
                new Handler().post(new Runnable() {
                    @Override
					public void run() {
                        launchSearch();
                    }
                });
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle pBundle) {
        super.onSaveInstanceState(pBundle);
        // Saves the current text as a phrase-only request; initState reads it back only when the
        // screen has no arguments.
        pBundle.putParcelable(SearchRequest.KEY_SEARCH_REQUEST, createSearchRequest());

    }
    
    /**
     * The three parts are merged into the single edit box and the search starts automatically once
     * the screen is created.
     */
    public void setArguments(String artist, String title, String phrase) {

    		final Bundle b = new Bundle();
    		b.putParcelable(SearchRequest.KEY_SEARCH_REQUEST, new SearchRequest(artist, title, phrase));
    		setArguments(b);
    }
    
    
	@Override
	public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen() {
		return PelvaZoAnalytics.TwAnalyticScreen.SEARCH_LYRICS;
	}

    /**
     *  Defines search request params for lyrics search api result iterator
     *
     */
    public static class SearchRequest implements Parcelable {
        /**
         * Page size used by the three-string constructor; makeNextPage carries the current count
         * forward unchanged.
         */
        public final static  long     DEFAULT_CNT_PAGEITEMS = 50;
        public final static  String   KEY_SEARCH_REQUEST    = "searchrequest";
        /**
         * First page index; isFirst compares the page number against it.
         */
        private static final long     DEFAULT_IDX_PAGE      = 0;

        private final String mArtist;
        private final String mTitle;
        private final String mPhrase;
        private final long mPageNo;
        private final long mPageItemsCount;
        /**
         * The only mutable field. Every constructor except the Parcel one sets it to false, so the
         * caller must set it again for each page.
         */
        private boolean mHasMore;
        
        
        /**
         * Copies the search text and sets a new page position.
         */
        public SearchRequest(final SearchRequest pRequest, final long pPageIdx, final long pItemsCnt) {
            mArtist           = pRequest.mArtist;
            mTitle            = pRequest.mTitle;
            mPhrase           = pRequest.mPhrase;
            mHasMore = false;
            mPageNo           = pPageIdx;
            mPageItemsCount   = pItemsCnt;
        }
        
        public SearchRequest(final String pArtist, final String pTitle, final String pPhrase) {
            mArtist           = pArtist;
            mTitle            = pTitle;
            mHasMore =        false;
            mPhrase           = pPhrase;
            mPageNo           = DEFAULT_IDX_PAGE;
            mPageItemsCount   = DEFAULT_CNT_PAGEITEMS;
        }
        
        /**
         * For a request on page 0 with 50 items, this gives page 1 with 50 items, the same text
         * and hasMore reset to false.
         */
        public static SearchRequest makeNextPage(SearchRequest pRequest) {
            return new SearchRequest(pRequest, pRequest.getPageNo() + 1, pRequest.getPageItemsCount());
        }
        
        public String getArtist() {
            return mArtist;
        }
        
        public String getTitle() {
            return mTitle;
        }
        
        public String getPhrase() {
            return mPhrase;
        }

        /**
         * Joins artist, title and phrase with spaces, skipping nulls and trimming the ends. A null
         * artist with title "Hello" gives " Hello", then "Hello". Inner gaps from empty strings
         * stay: artist "A", title "" and phrase "b" give "A  b".
         */
        public String getSearchPhraseToShow() {
            StringBuffer res = new StringBuffer();
            if (mArtist != null) {
                res.append(mArtist);
            }
            if (mTitle != null) {
                res.append(" ");
                res.append(mTitle);
            }
            if (mPhrase != null) {
                res.append(" ");
                res.append(mPhrase);
            }
            return res.toString().trim();
        }

        public String getSearchRequest() {
            return getSearchPhraseToShow();
        }        
        
        /**
         * Whether a request counts as a phrase search is decided only by the phrase, not by artist
         * or title.
         */
        public boolean isPhraseSearch() {
            return StringUtils.hasChars(mPhrase);
        }
       
        public long getPageNo() {
            return mPageNo;
        }

        public boolean isFirst() {
            return DEFAULT_IDX_PAGE == getPageNo();
        }

        public long getPageItemsCount() {
            return mPageItemsCount;
        }
        
        public void setHasMoreResult(boolean pFlag) {
            mHasMore = pFlag;
        }
        
        public boolean hasMoreResults() {
            return mHasMore;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel pDest, int pFlags) {
            pDest.writeString(mArtist);
            pDest.writeString(mTitle);
            pDest.writeString(mPhrase);
            pDest.writeLong(mPageNo);
            pDest.writeLong(mPageItemsCount);
            pDest.writeInt(mHasMore ? 1 : 0);
        }
        
        /**
         * Reads the fields back in the order writeToParcel wrote them; any other int value is read
         * as false.
         */
        public SearchRequest(Parcel pParcel) {
            mArtist = pParcel.readString();
            mTitle = pParcel.readString();
            mPhrase = pParcel.readString();
            mPageNo = pParcel.readLong();
            mPageItemsCount = pParcel.readLong();
            mHasMore = pParcel.readInt() == 1;
        }
        
        public static final Parcelable.Creator<SearchRequest> CREATOR =
                new Parcelable.Creator<SearchRequest>() {
                    @Override
					public SearchRequest createFromParcel(Parcel in) {
                        return new SearchRequest(in);
                    }

                    @Override
					public SearchRequest[] newArray(int size) {
                        return new SearchRequest[size];
                    }
        };
    }

    /**
     * Legacy tab host: opens the lyrics search results (tag search_lyrics_results) for this artist
     * and title.
     */
    public static void startLyricsSearch(ActivityController host, String artist, String title) {
        // The phrase is null here, so the request carries only artist and title.
        Bundle b = new Bundle();
        b.putParcelable(SearchRequest.KEY_SEARCH_REQUEST, new SearchRequest(artist, title, null));
        host.setCurActivity("search_lyrics_results", b, false);
    }
}
