/*
 * Shows a form with artist and title fields, both limited by wikiInputFilter. The search runs from
 * the button or the keyboard's Done action. At least one field must hold text, or an OK-only
 * warning dialog appears; otherwise a new SongSearchResultsActivity opens with both values. The
 * field text is saved under the same keys read from the arguments, so it comes back after
 * recreation.
 */
package com.pelvazo.lyricplayer.android.video;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvazo.common.view.ViewUtil;
import com.pelvazo.lyricplayer.android.common.DialogConfirmation;
import com.pelvazo.lyricplayer.android.common.activity.AbsFragment;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.android.community.SongSearchResultsActivity;
import com.pelvazo.lyricplayer.android.community.wikiInputFilter;
import com.pelvazo.lyricplayer.library.R;

public class MainTopSongsActivity extends AbsFragment {

    /**
     * Read from either the saved state or the arguments, and written by onSaveInstanceState.
     */
    public static final String KEY_ARTIST = "artist";
    public static final String KEY_TITLE = "title";
    
    
    private EditText mArtistField;
    private EditText mTitleField;

    public MainTopSongsActivity() {}


    @Override
    public String getFragmentTitle(boolean isSingleFragment) {
        return null;
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.top_songs_by_artist_search, container, false);
		
		return v;
    }
    

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	mArtistField = (EditText)getView().findViewById(R.id.text_artist);
    	mTitleField = (EditText)getView().findViewById(R.id.text_title);
    	
    	mArtistField.setFilters(new InputFilter[] {new wikiInputFilter()});
    	mTitleField.setFilters(new InputFilter[] {new wikiInputFilter()});
    	
    	mTitleField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

    	    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    		// Only Done starts a search; returning false still lets the editor handle the action
    		// its own way.
    		if (actionId == EditorInfo.IME_ACTION_DONE) {
    		    checkFieldsAndStartSearch();
    		}
    		return false;
    	    }
    	});
    	
		Button searchButton = (Button)getView().findViewById(R.id.button_search);
    	ViewUtil.setOnClickListener(searchButton, mSearchClick);

        initSearchState(savedInstanceState);
    }




    private void initSearchState(Bundle b) {
        // Saved text wins over the arguments, so what the user typed survives recreation.
        if(b == null) {
            b = getArguments();
        }
    	if(b != null) {
    		String artist = b.getString(KEY_ARTIST);
    		String title = b.getString(KEY_TITLE);
    		
    		// A null or empty value leaves the field as it is instead of clearing it.
    		if(artist != null && artist.length() > 0 && mArtistField != null) {
    			mArtistField.setText(artist);
    		}
    		if(title != null && title.length() > 0 && mTitleField != null) {
    			mTitleField.setText(title);
    		}
    	}
    }
    

    
	/**
	 * OnClick Listener for Search Button
	 */
	private View.OnClickListener mSearchClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
		    checkFieldsAndStartSearch();
		}
	};
	
	private void checkFieldsAndStartSearch() {
	    // Both fields must be empty to stop the search; artist "" with title "Hello" still
	    // searches, passing the empty artist along.
	    if(mArtistField.getText().length() <= 0 && mTitleField.getText().length() <= 0) {
                showWarning(R.string.spec_title_artist);
            }
            else {
                startSearch(mArtistField.getText().toString(), mTitleField.getText().toString());
            } 
	}


	private void startSearch(String artist, String title) {

        // A new results fragment is made for each search, so earlier results screens are not
        // reused.
        SongSearchResultsActivity fragment = new SongSearchResultsActivity();

        fragment.setArguments(artist, title);

        getScreenNavigator().show(fragment);
	}

	

    @Override
	public void onSaveInstanceState(Bundle b) {
		super.onSaveInstanceState(b);
		
    	// Both fields are only set in onActivityCreated, so nothing is saved before then.
    	if(mArtistField != null && mTitleField != null) {
        	b.putString(KEY_TITLE, mTitleField.getText().toString());
        	b.putString(KEY_ARTIST, mArtistField.getText().toString());
    	}
    	
    	
	}

    private void showWarning(int msgRes) {
    	DialogConfirmation d = new DialogConfirmation();
    	// Shown with show rather than showForResult, so closing it just returns to the form.
    	d.setArgumentsForOk(null, DialogConfirmation.TEXT_TITLE_APP, msgRes, true);
    	getScreenNavigator().show(d);
    }


    @Override
    public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen() {
        return null;
    }
    

}
