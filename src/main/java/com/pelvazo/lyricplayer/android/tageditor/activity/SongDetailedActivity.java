/*
 * Shows and edits the genre, track number, year and song-type fields of one song's tag, and keeps
 * the edited MediaInfo returned by getInfoEdited() in step with the screen. Track and year are
 * written into that MediaInfo on every text change. Genre and song type are picked in dialogs that
 * onClick opens through the screen navigator, and their answers come back to onFragmentResult
 * under the request codes below. onActivityCreated wires the listeners and loads the starting
 * values, so it has to run before any edit or dialog result can reach the info.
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
import com.pelvazo.lyricplayer.android.tageditor.common.MediaInfo;
import com.pelvazo.lyricplayer.android.tageditor.common.TagEditor;
import com.pelvazo.lyricplayer.android.viewpager.FragmentResultHandler;
import com.pelvazo.lyricplayer.library.R;

public class SongDetailedActivity extends TagEditorPageBase implements View.OnClickListener, FragmentResultHandler {
	
	/**
	 * Request codes sent along with this page as the result handler, so that onFragmentResult can
	 * tell which dialog answered.
	 */
	private static final int REQUEST_GENRE = 1;
	private static final int REQUEST_SONG_TYPES = 2;

	public SongDetailedActivity() {
		super();
	}

	@Override
	public String getFragmentTitle(boolean singleFragment) {
		return getString(R.string.details);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.tag_editor_song_detailed, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		MediaInfo info = getInfoEdited();
		// Without edited info the page keeps the layout's default text and gets no watchers, key
		// listener or click handlers.
		if (info == null) {
			Log.e("SongDetailedActivity: no tag editor song info");
		} else {
			final TextView genreTextView = (TextView) findViewById(R.id.genre);
			final EditText trackEdit = (EditText) findViewById(R.id.track);
			final EditText yearEdit = (EditText) findViewById(R.id.year);
			final TextView songType = (TextView) findViewById(R.id.song_type);
			songType.setText(DialogSongTypes.songTypesIntToString(getApplicationContext(), info.getSongTypes()));
			
			trackEdit.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					final String txt = s.toString();
					int data;
					if (txt.length() != 0)
						data = Integer.parseInt(txt);
					else
						data = 0;
					getInfoEdited().setSongTrack(data);
				}
			});
			yearEdit.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				// Follows the same rule as the track field: "" stores 0 and "1999" stores 1999 as
				// the year.
				@Override
				public void afterTextChanged(Editable s) {
					final String txt = s.toString();
					int data;
					if (txt.length() != 0)
						data = Integer.parseInt(txt);
					else
						data = 0;
					getInfoEdited().setYear(data);
				}
			});
			
			// Swallow Enter, Tab and a leading zero
			final View.OnKeyListener onKeyListener = new View.OnKeyListener() {
				@Override
				public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
					boolean handled = false;
					
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						if ((keyCode == KeyEvent.KEYCODE_ENTER) 	|| 
							(keyCode == KeyEvent.KEYCODE_TAB) 		|| 
							(keyCode == KeyEvent.KEYCODE_0 && ((EditText)v).getText().length() == 0)) {
							handled = true;
						}
					}
					
					return handled;
				}
			};
			// The genre held in the tag info is used first. Only when it is null is the genre read
			// from the song file through TagEditor.GetGenre, and if that is also null the view
			// keeps its layout text.
			final String tagGenre = info.getGenre();
			if (tagGenre != null) {
				genreTextView.setText(tagGenre);
			} else {
				final String songPath = info.getSongPath();
				final String genre = TagEditor.GetGenre(songPath);
				if (genre != null)
					genreTextView.setText(genre);
			}
			// The watchers are already attached, so these setText calls also fire afterTextChanged
			// and write the same track and year back into the info. A stored 0 is shown as "0".
			trackEdit.setOnKeyListener(onKeyListener);
			final int track = info.getSongTrack();
			trackEdit.setText(Integer.toString(track));
			yearEdit.setOnKeyListener(onKeyListener);
			final int year = info.getYear();
			yearEdit.setText(Integer.toString(year));
			
			ViewUtil.setOnClickListener(findViewById(R.id.change_genre), this);
			ViewUtil.setOnClickListener(findViewById(R.id.change_song_type), this);
		}
	}

	@Override
	public void onFragmentResult(int requestCode, int resultCode, Bundle resultData) {
		Log.v("SongDetailedActivity::onFragmentResult: req=" + requestCode + " code=" + resultCode);
		// A declined or empty genre choice changes nothing. An accepted one updates both the label
		// and the edited info.
		if (requestCode == REQUEST_GENRE) {
			if (resultCode != Activity.RESULT_OK) {
				Log.d("SongDetailedActivity::onFragmentResult: [genre] declined");
			} else {
				final String item = DialogSelectGenre.getResultItem(resultData);
				if (TextUtils.isEmpty(item)) {
					Log.d("SongDetailedActivity::onFragmentResult: [genre] item lost");
				} else {
					Log.d("SongDetailedActivity::onFragmentResult: [genre] will set[" + item + "]");
					final TextView genreTextView = (TextView) findViewById(R.id.genre);
					genreTextView.setText(item);
					final MediaInfo infoEdited = getInfoEdited();
					infoEdited.setGenre(item);
				}
			}
		} else if (requestCode == REQUEST_SONG_TYPES) {
			if (resultCode != Activity.RESULT_OK) {
				Log.d("SongDetailedActivity::onFragmentResult: [song.types] declined");
			} else {
				// The song-type value is not checked here. It is logged in hex, and updateSongType
				// stores it and refreshes the label.
				final int item = DialogSongTypes.getResultValue(resultData);
				Log.d("SongDetailedActivity::onFragmentResult: [song.types] will set[" + Integer.toHexString(item) + "]");
				updateSongType(item);
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (R.id.change_genre == id) {
			// The genre dialog opens with no arguments, while the song-type dialog is given the
			// info's current song-type value.
			final DialogSelectGenre dialog = new DialogSelectGenre();
			getScreenNavigator().showForResult(dialog, this, REQUEST_GENRE);
		} else if (R.id.change_song_type == id) {
			final DialogSongTypes dialog = new DialogSongTypes();
			dialog.setArguments(getInfoEdited().getSongTypes());
			getScreenNavigator().showForResult(dialog, this, REQUEST_SONG_TYPES);
		}
	}

	void updateSongType(int type) {
		// Stores the new value first, then builds the label from what the info returns, so the
		// screen shows the stored value.
		final MediaInfo song = getInfoEdited();
		song.setSongTypes(type);
		final TextView songType = (TextView) findViewById(R.id.song_type);
		songType.setText(DialogSongTypes.songTypesIntToString(getApplicationContext(), song.getSongTypes()));
	}

	@Override
	public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen() {
		return PelvaZoAnalytics.TwAnalyticScreen.TAGS_DETAIL;
	}
}
