/*
 * Edits an artist's name, genre and song types on a single page. onActivityCreated fills the
 * artist field with suggestions and write-back and shows the song-type text. It then either shows
 * a stored genre or starts a GenresScanner over the artist's songs. Genre and song-type changes go
 * through dialogs whose results return in onFragmentResult by request code. The scan follows the
 * visible lifecycle: onPause stops it and records mGenreScanPending, and onResume restarts it if
 * no genre was set meanwhile. onDestroyView releases the suggestion cursor.
 */
package com.pelvazo.lyricplayer.android.tageditor.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.pelvazo.common.Log;
import com.pelvazo.common.media.MediaCursorFetcher;
import com.pelvazo.common.view.ViewUtil;
import com.pelvazo.lyricplayer.android.adapters.EntityAdapter;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.android.tageditor.common.GenresScanner;
import com.pelvazo.lyricplayer.android.tageditor.common.MediaInfo;
import com.pelvazo.lyricplayer.android.viewpager.FragmentResultHandler;
import com.pelvazo.lyricplayer.library.R;

import java.util.ArrayList;

public class ArtistBasicActivity extends TagEditorPageBase implements View.OnClickListener,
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

    // true if the scan was stopped by onPause and should run again on resume
    private boolean mGenreScanPending;

    // adapter whose current cursor is closed when the view goes
    private EntityAdapter mArtistAdapter;



    //----------------------------------------------------------------------------------------------
    // Overrides: TagEditorPageBase
    //----------------------------------------------------------------------------------------------

    @Override
    public String getFragmentTitle(boolean isSingleFragment) {
        return getString(R.string.tag_editor_basic);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.tag_editor_artist_basic, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		MediaInfo info = getInfoEdited();
		// With no edited info, only an error is logged: no field is bound and no scan starts.
		if (null == info) {
			Log.e("ArtistBasicActivity: no artist info");
		} else {
			AutoCompleteTextView textView = (AutoCompleteTextView) findViewById(R.id.artist);
			String artist = info.getArtist();
			// The text is set before the watcher is attached, so this initial fill does not write
			// back into the MediaInfo.
			textView.setText(artist);
			
			Context context = getApplicationContext();
			// Suggestions start from artists matching the current name; the adapter owns that
			// cursor until onDestroyView closes it.
			mArtistAdapter = new EntityAdapter(context, MediaCursorFetcher.getArtists(context, artist),
					EntityAdapter.EntityType.ARTIST);
			textView.setAdapter(mArtistAdapter);
			textView.setOnKeyListener(onEnter);
			
			textView.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(final Editable s) {
					// Every edit stores the field's whole text as the artist name.
					getInfoEdited().setArtist(s.toString());
				}

				@Override
				public void beforeTextChanged(final CharSequence s, final int start,
						final int count, final int after) {
				}

				@Override
				public void onTextChanged(final CharSequence s, final int start, final int before,
						final int count) {
				}
			});
			
			// swallow ENTER and TAB key presses
			View.OnKeyListener onClickListener = new View.OnKeyListener() {
				@Override
				public boolean onKey(View view, int keyCode, KeyEvent event) {
					boolean handled = false;
					// Only key-down is consumed for ENTER and TAB; key-up events and all other
					// keys reach the field.
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_TAB) {
							handled = true;
						}
					}
					return handled;
				}
			};
	        
			textView.setOnKeyListener(onClickListener);


			ViewUtil.setOnClickListener(findViewById(R.id.change_genre), this);
			ViewUtil.setOnClickListener(findViewById(R.id.change_song_type), this);
			
			
			TextView songType = (TextView) findViewById(R.id.song_type);
			// Song types are an int of bits, turned into display text by the dialog class.
			songType.setText(DialogSongTypes.songTypesIntToString(context, info.getSongTypes()));
			
			
			String genre = info.getGenre();		
			// A non-empty stored genre is shown at once. Otherwise startGenreScan runs, keyed by
			// the artist ID.
			if(null != genre && 0 != genre.length()) {
			    // Dont scan for genre since we already have a value to use!
			    showGenre(genre);

			} else {
			    // Asynchronously scan all of the songs for valid genre entries
			    startGenreScan(info);
			}
			
		}
	}


    @Override
    public void onPause() {
        super.onPause();
        // The scan stops on pause and is started again on resume if no genre is set by then.
        mGenreScanPending = (null != mGenresScanner);
        stopGenreScan();
    }


    @Override
    public void onResume() {
        super.onResume();
        if (mGenreScanPending) {
            // The flag is cleared before the check, so one pause leads to at most one restart. The
            // scan restarts only if none is running and the genre is still empty; a genre chosen
            // through the dialog in the meantime prevents it.
            mGenreScanPending = false;
            MediaInfo info = getInfoEdited();
            if (null == mGenresScanner && null != info && TextUtils.isEmpty(info.getGenre())) {
                startGenreScan(info);
            }
        }
    }


    @Override
    public void onFragmentResult(final int request, final int code, final Bundle result) {
        Log.v("ArtistBasicActivity::onFragmentResult: req=" + request + " code=" + code);
        
        if (request == REQUEST_GENRE) {
            
            if (code != Activity.RESULT_OK) {
                Log.d("ArtistBasicActivity::onFragmentResult: [genre] declined");
                
            } else {
                // get resolution && act
                String item = DialogSelectGenre.getResultItem(result);
                if (TextUtils.isEmpty(item)) {
                    Log.d("ArtistBasicActivity::onFragmentResult: [genre] item lost");

                } else {
                    Log.d("ArtistBasicActivity::onFragmentResult: [genre] will set[" + item + "]");
                    
                    // Stopping and dropping the scan first keeps its completion handler from
                    // writing another genre over the chosen one.
                    stopGenreScan();
                    getInfoEdited().setGenre(item);
                    showGenre(item);
                }
            }
        } else if(request == REQUEST_SONG_TYPES) {
            if (code != Activity.RESULT_OK) {
                Log.d("ArtistBasicActivity::onFragmentResult: [song.types] declined");
                
            } else {
                // get resolution && act
                int songTypes = DialogSongTypes.getResultValue(result);
                Log.d("ArtistBasicActivity::onFragmentResult: [song.types] will set[" + Integer.toHexString(songTypes) + "]");
                // The dialog's int replaces the stored song-type set, and the label is refreshed.
                updateSongType(songTypes);
            }
        }
    }
    

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // changeCursor closes the adapter's current cursor, which filtering may have replaced
        if (null != mArtistAdapter) {
            // Passing null also empties the adapter, and clearing the field makes a repeated call
            // a no-op.
            mArtistAdapter.changeCursor(null);
            mArtistAdapter = null;
        }
    }

    @Override
    public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen() {
        return PelvaZoAnalytics.TwAnalyticScreen.TAGS_BASIC;
    }

    //----------------------------------------------------------------------------------------------
    // Overrides View.OnClickListener
    //----------------------------------------------------------------------------------------------

    @Override
    public void onClick(View v) {
        // Clicks from views other than the two change buttons are ignored. Each dialog reports
        // back through onFragmentResult with its request code.
        final int id = v.getId();
        if (R.id.change_genre == id) {
            final DialogSelectGenre dlg = new DialogSelectGenre();
            getScreenNavigator().showForResult(dlg, this, REQUEST_GENRE);
        } else if(R.id.change_song_type == id) {
            final DialogSongTypes dlg = new DialogSongTypes();
            // The dialog starts from the current song-type bits.
            dlg.setArguments(getInfoEdited().getSongTypes());
            getScreenNavigator().showForResult(dlg, this, REQUEST_SONG_TYPES);
        }
    }
    
    //----------------------------------------------------------------------------------------------
    // Implementation
    //----------------------------------------------------------------------------------------------
    
    private void startGenreScan(MediaInfo info) {
        // Assigning the field before execute means onPause sees a running scan. The completion
        // handler clears it again before showing the result.
        mGenresScanner = new GenresScanner(
                getApplicationContext(), 1) {

            @Override
            protected void onPostExecute(ArrayList<String> strings) {
                String genre = GenresScanner.getGenresAsString(strings);
                mGenresScanner = null;
                showGenre(genre);
            }
        };
        // The scan is keyed by the artist ID from the edited MediaInfo.
        mGenresScanner.execute(info.getArtistId());
    }

    private void stopGenreScan() {
        // A null field means no scan is running, so extra calls do nothing.
        if(null != mGenresScanner) {
            mGenresScanner.stop();
            mGenresScanner = null;
        }
    }

    private void updateSongType(int songTypes) {
        final MediaInfo info = getInfoEdited();
        // The label text is re-derived from the MediaInfo after storing, so it shows what was
        // stored.
        info.setSongTypes(songTypes);
        TextView songType = (TextView) findViewById(R.id.song_type);
        songType.setText(DialogSongTypes.songTypesIntToString(getApplicationContext(), info.getSongTypes()));
    }
    
    
    private void showGenre(String genres) {
        // The progress and label views are null-checked, but the genre view is used without a
        // check.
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


    
	/**
	 * Consumes ENTER on key-down and hides the soft keyboard for the view's window. Other keys and
	 * the key-up event return false, so the view handles them.
	 */
	protected View.OnKeyListener onEnter = new View.OnKeyListener() {
	    @Override
	    public boolean onKey(View v, int keyCode, KeyEvent event) {
	        // If the event is a key-down event on the "enter" button
	        if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
	            (keyCode == KeyEvent.KEYCODE_ENTER)) {
	        	Log.d("dd", "ENTERRRTRR");
	        	InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	        	
	          return true;
	        }
	        return false;
	    }
	};    
	
	
	
}
