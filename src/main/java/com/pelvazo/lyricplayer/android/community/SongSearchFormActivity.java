/*
 * A lyrics search form that works in two modes: artist and title, or phrase. The mode and any
 * restored text come from the parent tab host's bundle under "com_search_song". Submitting checks
 * that at least one visible field has text, packs the visible fields into a SearchRequest, and
 * asks the parent main activity to switch to "com_search_song_results" with it. SearchRequest is a
 * Parcelable holding the query plus paging data (page index, items per page, a has-more flag); its
 * parcel read and write must keep the same field order. onTabSaveInstanceState stores all three
 * fields and the mode so that initState can restore them when the activity is created again.
 */
package com.pelvazo.lyricplayer.android.community;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.pelvazo.common.tabs.TabChildActivity;
import com.pelvazo.common.tabs.TabHostActivity;
import com.pelvazo.lyricplayer.android.AbsMainActivity;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.common.FlurryAgent;
import com.pelvazo.lyricplayer.android.common.StringUtilsExtended;
import com.pelvazo.lyricplayer.android.common.dialog.ErrorDialog;
import com.pelvazo.lyricplayer.android.common.dialog.MessageDialog;
import com.pelvazo.lyricplayer.android.views.TopBar;

/**
 * Activity used, so we can implement search by artist, title and phrase.
 */
public class  SongSearchFormActivity extends Activity implements TabChildActivity {
	
	/**
	 * Both keys are used as boolean flags in bundles, but initState reads only KEY_PHRASE_SEARCH;
	 * a bundle without it means song mode.
	 */
	public static final String 	KEY_SONG_SEARCH = "song";
	public static final String 	KEY_PHRASE_SEARCH = "phrase";

	
	/**
	 * Parcelable object used to store search parameters.
	 */
	public static class SearchRequest implements Parcelable {

		/**
		 * Bundle key under which a request travels, used by this form and by SongInfoActivity.
		 */
		public static final String 	KEY_SEARCH_REQUEST = "searchrequest";
		
		/**
		 * Index of the first page; isFirst compares against it.
		 */
		private static final long 	DEFAULT_IDX_PAGE = 0;
		public static final long 	DEFAULT_CNT_PAGEITEMS = 50;

		// attributes
		private final String 		mArtist;
		private final String 		mTitle;
		private final String 		mPhrase;
		private final long 			mPageNo;
		private final long 			mPageItemsCount;
		/**
		 * Only field that can change after construction; it starts false, and the copy constructor
		 * does not copy it, so a next-page request always starts with false.
		 */
		private boolean 			mHasMore = false;

		public  SearchRequest(Parcel pParcel) {

			// Reads in exactly the order writeToParcel writes: three strings, two longs, then an
			// int (1 means true).
			mArtist = pParcel.readString();
			mTitle = pParcel.readString();
			mPhrase = pParcel.readString();
			mPageNo = pParcel.readLong();
			mPageItemsCount = pParcel.readLong();
			mHasMore = pParcel.readInt() == 1;
		}

		/**
		 * Create a search request for the given page from given request.
		 */
		public  SearchRequest(SearchRequest pRequest, long pPageIdx, long pItemsCnt) {

			// Copies the query only; paging comes from the arguments and mHasMore keeps its
			// default false.
			mArtist = pRequest.mArtist;
			mTitle = pRequest.mTitle;
			mPhrase = pRequest.mPhrase;
			mPageNo = pPageIdx;
			mPageItemsCount = pItemsCnt;
		}
		
		public  SearchRequest(String pArtist, String pTitle, String pPhrase) {

			mArtist = pArtist;
			mTitle = pTitle;
			mPhrase = pPhrase;
			// New queries start on page 0 with 50 items per page.
			mPageNo = DEFAULT_IDX_PAGE;
			mPageItemsCount = DEFAULT_CNT_PAGEITEMS;
		}
		
		/**
		 * Create a next page search request from given search request.
		 */
		public static SearchRequest makeNextPage(SearchRequest pRequest) {
			
			// Example: page 2 with 50 items gives page 3 with 50 items, the same artist, title and
			// phrase, and hasMoreResults false.
			SearchRequest lRequest 
						= new SearchRequest(pRequest
															, pRequest.getPageNo() + 1
															, pRequest.getPageItemsCount());
			return lRequest;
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
		
		public boolean isPhraseSearch() {

			// Decided only by the phrase having characters; the form passes "" for a hidden phrase
			// field, so song-mode requests return false here.
			return StringUtilsExtended.hasChars(mPhrase);
		}
		
		public long getPageNo() {
			return mPageNo;
		}
		public boolean isFirst() {
			// True only for page 0.
			return DEFAULT_IDX_PAGE == mPageNo;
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
		
		public int describeContents() {
			
			return 0;
		}

		public void writeToParcel(Parcel pDest, int pFlags) {

			// Order must match the Parcel constructor above.
			pDest.writeString(mArtist);
			pDest.writeString(mTitle);
			pDest.writeString(mPhrase);
			pDest.writeLong(mPageNo);
			pDest.writeLong(mPageItemsCount);
			pDest.writeInt(mHasMore ? 1 : 0);
		}

		/**
		 * Required by Parcelable so that Bundle.getParcelable can rebuild requests.
		 */
		public static final Parcelable.Creator<SearchRequest> 
																		CREATOR 
												= new Parcelable.Creator<SearchRequest>() {
			public SearchRequest createFromParcel(Parcel in) {
				return new SearchRequest(in);
			}
			public SearchRequest[] newArray(int size) {
				return new SearchRequest[size];
			}

		};
	}
	
	// views
	private EditText 		mEditArtist;
	private EditText 		mEditTitle;
	private EditText 		mEditPhrase;
	
	/** Handles operations on the UI thread */
	private final Handler   mHandler = new Handler();
	
    @Override
    protected void onCreate(Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);
        // The layout must provide the three edit fields, the search button and the top bar looked
        // up below.
        setContentView(R.layout.lyrics_search);
        
        mEditArtist = (EditText)findViewById(R.id.edit_artist);
        mEditTitle = (EditText)findViewById(R.id.edit_title);
        mEditPhrase = (EditText)findViewById(R.id.edit_phrase);
        findViewById(R.id.button_search).setOnClickListener(new View.OnClickListener() {
            public void onClick(View pV) {
                returnSearchRequest();
            }
        });
        
        TopBar topBar = (TopBar)findViewById(R.id.top_bar);
        topBar.setTitle(R.string.song_lyrics_search);
        // Passing false allows restoring from saved state here; onResume runs after this and calls
        // initState(true), which only re-reads the extras.
        initState(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        initState(true);
    }
    
    private SearchRequest createSearchRequest() {
        // Builds only from the visible fields, so text left in a hidden field is ignored.
        return new SearchRequest(visibleText(mEditArtist), visibleText(mEditTitle), visibleText(mEditPhrase));
    }

    private String visibleText(EditText pEdit) {
        // A hidden field counts as "" whatever text it holds.
        return pEdit.getVisibility() == View.VISIBLE ? pEdit.getText().toString() : "";
    }
    
    private void extractSearchRequest(Bundle pSavedInstanceState) {
        // If the bundle holds no request this is null, and applySearchRequest leaves the fields
        // unchanged.
        SearchRequest lRequest 
        = pSavedInstanceState.getParcelable(SongSearchFormActivity.SearchRequest.KEY_SEARCH_REQUEST);
        applySearchRequest(lRequest);
    }
    
    private void applySearchRequest(SearchRequest pRequest) {
        if (pRequest != null) {
            // Text is set on all three fields, hidden ones included.
            mEditArtist.setText(pRequest.getArtist());
            mEditTitle.setText(pRequest.getTitle());
            mEditPhrase.setText(pRequest.getPhrase());
        }
    }
    
    protected void returnSearchRequest() {
        // An invalid form only shows a warning; no request is sent.
        if (validateForm()) {
            SearchRequest lRequest = createSearchRequest();
            Bundle lBundle = new Bundle();
            lBundle.putParcelable(SearchRequest.KEY_SEARCH_REQUEST, lRequest);
            ((AbsMainActivity)getParent()).setCurActivity("com_search_song_results", lBundle, false);
        }
    }
    
    private boolean validateForm() {
        boolean valid = true;
        // Example: in phrase mode with "abc" typed earlier into the now hidden artist field and an
        // empty phrase, every visibleText is "" and the form is invalid.
        if (visibleText(mEditArtist).length() < 1 
                && visibleText(mEditPhrase).length() < 1
                && visibleText(mEditTitle).length() < 1) {
            valid = false;
            // The message matches the current mode: the phrase hint when the phrase field shows,
            // the title/artist hint otherwise.
            showWarning(getString(mEditPhrase.getVisibility() == View.VISIBLE
                                  ? R.string.spec_phrase : R.string.spec_title_artist));
        }
        return valid;
    }
    
    private void showWarning(String pText) {
        MessageDialog.showOk(new ErrorDialog(this), pText);
    }
    
    public boolean onKeyDown (int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back is passed to the parent main activity and consumed; every other key goes to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ((AbsMainActivity) getParent()).goBack();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
    
    private void initState(boolean resume) {
        // Extras take priority, but they set only the mode; no field text is restored from them.
        Bundle lBundle = ((TabHostActivity)getParent()).getExtras("com_search_song");
        if (lBundle != null) {
            // Without the phrase flag, song mode is chosen, even if the bundle holds neither flag.
            if (lBundle.getBoolean(KEY_PHRASE_SEARCH, false)) {
                FlurryAgent.getInstance().onEvent("lyric search");
                initPhraseSearch();
            } else {
                initSongSearch();
            }
        }
        else if (!resume) {
            lBundle = ((TabHostActivity)getParent()).getMostRecentState("com_search_song");
            if (lBundle != null) {
                if (lBundle.getBoolean(KEY_PHRASE_SEARCH, false))
                    initPhraseSearch();
                else
                    initSongSearch();
                
                // Text is applied after the mode is set, and may also fill the fields hidden by
                // that mode.
                extractSearchRequest(lBundle);
            }
        }
    }
    
    private void initSongSearch() {
        mEditArtist.setVisibility(View.VISIBLE);
        mEditTitle.setVisibility(View.VISIBLE);
        mEditPhrase.setVisibility(View.GONE);
    }

    private void initPhraseSearch() {
        mEditArtist.setVisibility(View.GONE);
        mEditTitle.setVisibility(View.GONE);
        mEditPhrase.setVisibility(View.VISIBLE);
    }
    
    @Override
    public Object onTabSaveObject() {
        return null;
    }

    @Override
    public void onTabSaveInstanceState(Bundle pBundle) {
        // All three fields are kept, hidden ones too, so the text of the other mode comes back.
        pBundle.putParcelable(SongSearchFormActivity.SearchRequest.KEY_SEARCH_REQUEST, new SearchRequest(
                mEditArtist.getText().toString(), mEditTitle.getText().toString(), mEditPhrase.getText().toString()));
        // The mode saved is read from the phrase field's visibility, which initSongSearch and
        // initPhraseSearch keep in step with the mode.
        if (mEditPhrase.getVisibility() == View.VISIBLE)
            pBundle.putBoolean(KEY_PHRASE_SEARCH, true);
        else
            pBundle.putBoolean(KEY_SONG_SEARCH, true);
    }
    
    @Override
    protected void onStart() {
    	// Adds nothing beyond the superclass behavior.
    	super.onStart();
    }

}
