/*
 * Shows and edits an album's title and artist. onActivityCreated fills two auto-complete fields
 * from the edited MediaInfo, attaches suggestion adapters built from media store cursors that
 * match the current text, and writes every change back through getInfoEdited. Both fields swallow
 * ENTER and TAB presses, and onDestroyView releases the adapters' cursors.
 */
package com.pelvazo.lyricplayer.android.tageditor.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;

import com.pelvazo.common.Log;
import com.pelvazo.common.media.MediaCursorFetcher;
import com.pelvazo.lyricplayer.android.adapters.EntityAdapter;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.android.tageditor.common.MediaInfo;
import com.pelvazo.lyricplayer.library.R;

public class AlbumBasicActivity extends TagEditorPageBase {

    // adapters whose current cursors are closed when the view goes
    private EntityAdapter albumAdapter;
    private EntityAdapter artistAdapter;

    @Override
    public String getFragmentTitle(boolean isSingleFragment) {
        return getString(R.string.tag_editor_basic);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.tag_editor_album_basic, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// If no edited info exists, only an error is logged and the fields stay unbound, so later
		// text changes are never written back.
		MediaInfo info = getInfoEdited();
		if (null == info) {
			Log.e("AlbumBasicActivity: no album info");
		} else {
			AutoCompleteTextView textView = (AutoCompleteTextView) findViewById(R.id.album);
			String album = info.getAlbum();
			// The text is set before the watcher below is attached, so filling the field does not
			// write back into the MediaInfo.
			textView.setText(album);
			
			Context context = getApplicationContext();
			// Suggestions start from albums matching the current title; the adapter owns that
			// cursor until onDestroyView.
			albumAdapter = new EntityAdapter(context, MediaCursorFetcher.getAlbums(context, album),
					EntityAdapter.EntityType.ALBUM);
			textView.setAdapter(albumAdapter);
			
			textView.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(final Editable s) {
					// Each change stores the field's whole text, so once attached the MediaInfo
					// holds what the field shows.
					getInfoEdited().setAlbum(s.toString());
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

			textView = (AutoCompleteTextView) findViewById(R.id.artist);
			String artist = info.getArtist();
			textView.setText(artist);
			
			context = getApplicationContext();
			artistAdapter = new EntityAdapter(context, MediaCursorFetcher.getArtists(context, artist),
					EntityAdapter.EntityType.ARTIST);
			textView.setAdapter(artistAdapter);
			
			textView.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(final Editable s) {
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
					// Only the key-down event is consumed. Returning true stops the field's own
					// handling of ENTER or TAB, while key-up events and all other keys pass
					// through.
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_TAB) {
							handled = true;
						}
					}
					return handled;
				}
			};
	        
			// Both fields share one listener instance because it keeps no state.
			AutoCompleteTextView artistView = (AutoCompleteTextView) findViewById(R.id.artist);
			artistView.setOnKeyListener(onClickListener);
			AutoCompleteTextView albumView = (AutoCompleteTextView) findViewById(R.id.album);
			albumView.setOnKeyListener(onClickListener);
		}
	}
	


	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// changeCursor closes the adapter's current cursor, which filtering may have replaced
		if (null != albumAdapter) {
			// Passing null also empties the adapter. Dropping the field makes a later
			// onDestroyView do nothing for it.
			albumAdapter.changeCursor(null);
			albumAdapter = null;
		}
		if (null != artistAdapter) {
			artistAdapter.changeCursor(null);
			artistAdapter = null;
		}
	}

	@Override
	public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen() {
		return PelvaZoAnalytics.TwAnalyticScreen.TAGS_BASIC;
	}

}
