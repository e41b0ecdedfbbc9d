/*
 * Edits an album's year, genre and song types. onActivityCreated binds the year field to the
 * edited MediaInfo and shows the song-type text. It then either shows a stored genre or starts a
 * background GenresScanner over the album, whose result fills the genre label. The change buttons
 * open a genre picker and a song-type dialog through the screen navigator. onFragmentResult
 * matches their request codes, writes the choice into the MediaInfo and refreshes the labels.
 * mGenresScanner is non-null only while a scan runs; it is cleared on completion, on a chosen
 * genre, and when the view is destroyed.
 */
package com.pelvazo.lyricplayer.android.tageditor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvazo.common.Log;
import com.pelvazo.common.view.ViewUtil;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.android.tageditor.common.GenresScanner;
import com.pelvazo.lyricplayer.android.tageditor.common.MediaInfo;
import com.pelvazo.lyricplayer.android.viewpager.FragmentResultHandler;
import com.pelvazo.lyricplayer.library.R;

import java.util.ArrayList;

public class AlbumDetailedActivity extends TagEditorPageBase implements View.OnClickListener,
FragmentResultHandler {

    //----------------------------------------------------------------------------------------------
    // Constants & Types
    //----------------------------------------------------------------------------------------------
    private static final int REQUEST_GENRE = 1;
    private static final int REQUEST_SONG_TYPES = 2;


    //----------------------------------------------------------------------------------------------
    // Members
    //----------------------------------------------------------------------------------------------

    // NULL if not running
    private GenresScanner mGenresScanner;



    //----------------------------------------------------------------------------------------------
    // Overrides TagEditorPageBase
    //----------------------------------------------------------------------------------------------

    @Override
    public String getFragmentTitle(boolean isSingleFragment) {
        return getString(R.string.details);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.tag_editor_album_detailed, container, false);
	}

    
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        
		MediaInfo info = getInfoEdited();
		// Without edited info, nothing is bound and no scan starts.
		if (null == info) {
			Log.e("AlbumDetailedActivity: no album info");
		} else {
			EditText year = (EditText) findViewById(R.id.year);
			
			TextView songType = (TextView) findViewById(R.id.song_type);
			// Song types are stored as an int of bits; the dialog class turns them into display
			// text.
			songType.setText(DialogSongTypes.songTypesIntToString(getApplicationContext(), info.getSongTypes()));

			year.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(final Editable s) {
					String yearText = s.toString();
					// An empty field maps to year 0, which the display treats as no year. The key
					// listener below blocks a 0 typed into an empty field.
					int yearValue = yearText.length() != 0 ? Integer.parseInt(yearText) : 0;
					getInfoEdited().setYear(yearValue);
				}

				@Override
				public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
				}

				@Override
				public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
				}
			});
			
			// swallow ENTER, TAB and a leading zero
			View.OnKeyListener onClickListener = new View.OnKeyListener() {
				@Override
				public boolean onKey(View view, int keyCode, KeyEvent event) {
					boolean handled = false;
					// Consumed on key-down: ENTER, TAB, and a 0 typed while the field is empty.
					// For example, typing 0 then 2 into an empty field gives "2", while 2 then 0
					// gives "20".
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_TAB
						        || ((keyCode == KeyEvent.KEYCODE_0)&& 0 == ((EditText)view).getText().length())) {
							handled = true;
						}
					}
					return handled;
				}
			};
	        
			year.setOnKeyListener(onClickListener);
			
			// value will be empty for INT=0
			int currentYear = info.getYear();
			// The watcher is already attached, so this setText writes the year back through it. A
			// stored 0 becomes empty text, which maps back to 0.
			year.setText(0 == currentYear? "" : Integer.toString(currentYear));
			
			// init the genre
			ViewUtil.setOnClickListener(findViewById(R.id.change_genre), this);
			ViewUtil.setOnClickListener(findViewById(R.id.change_song_type), this);

			
			String genre = info.getGenre();		
			// A stored genre is shown directly. A null or empty one starts the scan, and the
			// scanning progress views stay as the layout sets them until showGenre hides them.
			if(null != genre && 0 != genre.length()) {
			    // Dont scan for genre since we already have a value to use!
			    showGenre(genre);

			} else {
			    // Asynchronously scan all of the songs for valid genre entries
			    mGenresScanner = new GenresScanner(
			            getApplicationContext(), 0) {

			        @Override
			        protected void onPostExecute(ArrayList<String> strings) {
			            String genre = GenresScanner.getGenresAsString(strings);
			            // Clearing the field first marks the scan as finished, so a later
			            // stopGenreScan does not stop a completed task.
			            mGenresScanner = null;
			            showGenre(genre);
			        }
			    };
			    // The scan is keyed by the album ID taken from the edited MediaInfo.
			    mGenresScanner.execute(info.getAlbumId());
			}
		}
        
	}

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The scan is stopped when the page's view goes away, since its result updates that view.
        stopGenreScan();
    }


    @Override
    public void onFragmentResult(final int request, final int code, final Bundle result) {
        Log.v("AlbumDetailedActivity::onFragmentResult: req=" + request + " code=" + code);
        
        if (request == REQUEST_GENRE) {
            
            if (code != Activity.RESULT_OK) {
                Log.d("AlbumDetailedActivity::onFragmentResult: [genre] declined");
                
            } else {
                // get resolution && act
                String item = DialogSelectGenre.getResultItem(result);
                if (TextUtils.isEmpty(item)) {
                    Log.d("AlbumDetailedActivity::onFragmentResult: [genre] item lost");

                } else {
                    Log.d("AlbumDetailedActivity::onFragmentResult: [genre] will set[" + item + "]");
                    
                    // The running scan is stopped and dropped before the chosen genre is shown,
                    // because its completion handler would otherwise also write a genre into the
                    // same label.
                    stopGenreScan();
                    getInfoEdited().setGenre(item);
                    showGenre(item);
                }
            }
        } else if(request == REQUEST_SONG_TYPES) {
            
            if (code != Activity.RESULT_OK) {
                Log.d("AlbumDetailedActivity::onFragmentResult: [song.types] declined");
                
            } else {
                // get resolution && act
                int songTypes = DialogSongTypes.getResultValue(result);
                Log.d("AlbumDetailedActivity::onFragmentResult: [song.types] will set[" + Integer.toHexString(songTypes) + "]");
                // The dialog's int becomes the new song-type set; the hex form in the log shows
                // which bits are on.
                updateSongType(songTypes);
            }
        }
    }
    

    @Override
    public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen() {
        return PelvaZoAnalytics.TwAnalyticScreen.TAGS_DETAIL;
    }

    //----------------------------------------------------------------------------------------------
    // Overrides View.OnClickListener
    //----------------------------------------------------------------------------------------------

    @Override
    public void onClick(View v) {
        // Dispatches by view ID, and clicks from any other view are ignored. Each dialog reports
        // back to this fragment through onFragmentResult with its request code.
        final int id = v.getId();
        if (R.id.change_genre == id) {
            final DialogSelectGenre dlg = new DialogSelectGenre();
            getScreenNavigator().showForResult(dlg, this, REQUEST_GENRE);
        } else if(R.id.change_song_type == id) {
            final DialogSongTypes dlg = new DialogSongTypes();
            // The song-type dialog is seeded with the current bits, so it starts from them.
            dlg.setArguments(getInfoEdited().getSongTypes());
            getScreenNavigator().showForResult(dlg, this, REQUEST_SONG_TYPES);
        }
    }
    
    //----------------------------------------------------------------------------------------------
    // Implementation
    //----------------------------------------------------------------------------------------------
    
    private void stopGenreScan() {
        // A null field means no scan is running, so repeated calls do nothing.
        if(null != mGenresScanner) {
            mGenresScanner.stop();
            mGenresScanner = null;
        }
    }

    private void updateSongType(int songTypes) {
        final MediaInfo info = getInfoEdited();
        info.setSongTypes(songTypes);
        TextView songType = (TextView) findViewById(R.id.song_type);
        // The label is re-read from the MediaInfo after storing, so it shows what was stored.
        songType.setText(DialogSongTypes.songTypesIntToString(getApplicationContext(), info.getSongTypes()));
    }
    
    
    private void showGenre(String genres) {
        // The progress and label views are null-checked, while the genre view itself is used
        // without a check.
        View progressBar = findViewById(R.id.genre_scanning_progress);
        if (null != progressBar) {
            progressBar.setVisibility(View.GONE);
        }
        
        TextView label = (TextView)findViewById(R.id.genre_scanning_label); 
        if (null != label) {
            label.setVisibility(View.GONE);
        }

        TextView txt = (TextView)findViewById(R.id.genre);
        txt.setText(genres);
        txt.setVisibility(View.VISIBLE);
    }

}
