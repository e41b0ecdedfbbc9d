/*
 * Collects an artist and a title for a music-video search inside a tab, with both fields run
 * through wikiInputFilter. Search with both fields empty shows an error dialog; otherwise the
 * values go into a bundle and the parent AbsMainActivity switches to the "video_results" tab.
 * Field text is saved in onTabSaveInstanceState and restored by initState, from the host's extras
 * or, on first creation only, from its most recent saved state.
 */
package com.pelvazo.lyricplayer.android.video;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pelvazo.common.tabs.TabChildActivity;
import com.pelvazo.common.tabs.TabHostActivity;
import com.pelvazo.lyricplayer.android.AbsMainActivity;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.community.wikiInputFilter;
import com.pelvazo.lyricplayer.android.views.TopBar;

public class VideoSearchActivity extends Activity implements TabChildActivity {
	/**
	 * Bundle keys used both when saving the tab state and when restoring it in initState.
	 */
	public static final String KEY_ARTIST = "artist";
	public static final String KEY_TITLE = "title";
	
	private EditText mArtistField;
	private EditText mTitleField;

	private Button mSearchButton;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);	
		setContentView(R.layout.video_search);
		
		
		TopBar tb = (TopBar) findViewById(R.id.top_bar);
		tb.setTitle(getString(R.string.search_youtube));

		mSearchButton = (Button) findViewById(R.id.button_search);
		mArtistField = (EditText) findViewById(R.id.text_artist);
		mTitleField = (EditText) findViewById(R.id.text_title);

		mArtistField.setFilters(new InputFilter[]{new wikiInputFilter()});
		mTitleField.setFilters(new InputFilter[]{new wikiInputFilter()});
		
		mSearchButton.setOnClickListener(searchClick);
		// Replaces the title set above, so this string is the one shown.
		tb.setTitle(R.string.search_music_videos);
		
		initState(false);
	}
	
	private View.OnClickListener searchClick = new View.OnClickListener() {
        public void onClick(View v) {
          	// A search runs if either field has text; only two empty fields raise the warning.
          	if (mArtistField.getText().length() <= 0 && mTitleField.getText().length() <= 0) {
        		showWarning(getString(R.string.spec_title_artist));
	  		} else {
	  			Bundle b = new Bundle();
	  			b.putString(AbsGeneralVideoResultsActivity.KEY_SEARCH_ARTIST, mArtistField.getText().toString());
	  			b.putString(AbsGeneralVideoResultsActivity.KEY_SEARCH_TITLE, mTitleField.getText().toString());
	  			b.putString(AbsGeneralVideoResultsActivity.KEY_TITLE, getString(R.string.search_results));
	  			b.putString(AbsGeneralVideoResultsActivity.KEY_LOADING_MESSAGE, getString(R.string.loading_list));
	  			
	  			AbsMainActivity activity = (AbsMainActivity)getParent();
	  			activity.setCurActivity("video_results", b, false);
	        }
        }
    };

    private void goBack() {
    	(((AbsMainActivity) getParent())).goBack();
    }

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;

		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back is consumed and passed to the parent's goBack, so the host navigates
				// instead of this child finishing.
				goBack();
				handled = true;
				break;
			default:
				break;
		}

		if (handled == false) {
			return super.onKeyDown(keyCode, event);
		}

		return handled;
	}
	
    @Override
    protected void onResume() {
    	super.onResume();
    	// On resume only the host's extras are applied; the saved-state fallback runs only on
    	// creation, so it cannot overwrite text the user has typed.
    	initState(true);
    }
    
    private void initState(boolean resume) {
    	Bundle b = ((TabHostActivity)getParent()).getExtras("video_search");
    	if (b != null) {
    		String artist = b.getString(KEY_ARTIST);
    		String title = b.getString(KEY_TITLE);
    		// Host extras fill the fields only when both artist and title are non-empty; otherwise
    		// the fields keep their current text.
    		if (artist != null && title != null && artist.length() > 0 && title.length() > 0) {
    			mArtistField.setText(artist);
    			mTitleField.setText(title);
    		}
    	} else if (!resume) {
    		b = ((TabHostActivity)getParent()).getMostRecentState("video_search");
    		if (b != null) {
    			mArtistField.setText(b.getString(KEY_ARTIST));
    			mTitleField.setText(b.getString(KEY_TITLE));
    		}
    	}   	
    }

    private void showWarning(String warn) {
		// Cancelable, so either OK or Back dismisses it without further action.
		new AlertDialog.Builder(this)
			.setTitle(R.string.error)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setCancelable(true)
			.setMessage(warn)
			.setNeutralButton(R.string.ok, null)
			.show();
    }

	public void onTabSaveInstanceState(Bundle b) {
		// initState reads these same keys back from the host's most recent state.
		b.putString(KEY_TITLE, mTitleField.getText().toString());
		b.putString(KEY_ARTIST, mArtistField.getText().toString());
	}
	
	public Object onTabSaveObject() {
		return null;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
