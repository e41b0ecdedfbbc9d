/*
 * First tag-editor page, holding the song title, artist and album fields. onActivityCreated fills
 * the three fields from the shared edited MediaInfo, gives album and artist suggestion lists
 * backed by media-store cursors, and then adds text watchers that write each change straight back
 * into that MediaInfo. Enter and Tab are swallowed in all three fields. onDestroyView releases
 * both suggestion cursors, so each new view gets fresh adapters.
 */
package com.pelvazo.lyricplayer.android.tageditor.activity;

import android.content.Context;
import android.database.Cursor;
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

public class SongBasicActivity extends TagEditorPageBase {
    
    // adapters whose current cursors are closed when the view goes
    private EntityAdapter albumAdapter;
    private EntityAdapter artistAdapter;
    
    
    @Override
    public String getFragmentTitle(boolean fragmentIsSingle) {
        return getString(R.string.tag_editor_basic);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fields are looked up by id in onActivityCreated, so this layout must hold the album,
        // artist and song views.
        return inflater.inflate(R.layout.tag_editor_song_basic, container, false);
    }
    
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Context applicationContext = getApplicationContext();
        
        // The object all pages edit; when null the fields stay empty and get no listeners.
        MediaInfo songInfo = getInfoEdited();
        
        if (songInfo == null) {
            Log.e("SongBasicActivity: no tag editor song info");
        } else {
            
            // Album name
            AutoCompleteTextView editAlbum = (AutoCompleteTextView)findViewById(R.id.album);
            
            // The stored album name both fills the field and filters the first album suggestions.
            String curInput = songInfo.getAlbum();
            editAlbum.setText(songInfo.getAlbum());
            
            Cursor cursor = MediaCursorFetcher.getAlbums(applicationContext, curInput);
            EntityAdapter adapter = new EntityAdapter(applicationContext, cursor, EntityAdapter.EntityType.ALBUM);
            // Kept so onDestroyView can release the adapter's cursor.
            albumAdapter = adapter;
            editAlbum.setAdapter(adapter);

            // Artist name
            AutoCompleteTextView editArtist = (AutoCompleteTextView)findViewById(R.id.artist);
            editArtist.setLines(1);
            
            curInput = songInfo.getArtist();
            editArtist.setText(curInput);
            
            // Artist suggestions start filtered by the current artist name, like the album list.
            cursor = MediaCursorFetcher.getArtists(applicationContext, curInput);
            adapter = new EntityAdapter(applicationContext, cursor, EntityAdapter.EntityType.ARTIST);
            artistAdapter = adapter;
            editArtist.setAdapter(adapter);

            // Song name
            AutoCompleteTextView editSong = (AutoCompleteTextView)findViewById(R.id.song);
            editSong.setLines(1);
            // Values are set before any watcher is added, so filling the fields does not write
            // back into the MediaInfo.
            editSong.setText(songInfo.getSong());
            
            // Set value change listeners
            editSong.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {
                    // Each edit fetches the edited info again rather than using songInfo captured
                    // above, and stores the whole text.
                    getInfoEdited().setSong(s.toString());
                }
    
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });
    
            editArtist.addTextChangedListener(new TextWatcher() {
    
                @Override
                public void afterTextChanged(Editable s) {
                    // Artist edits go to the same shared MediaInfo.
                    getInfoEdited().setArtist(s.toString());
                }
    
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });
    
            editAlbum.addTextChangedListener(new TextWatcher() {
    
                @Override
                public void afterTextChanged(Editable s) {
                    // Album text typed here is stored as is, whether or not it matches a
                    // suggestion.
                    getInfoEdited().setAlbum(s.toString());
                }
    
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });
            
            // Swallow Enter and Tab key presses in the editors
            android.view.View.OnKeyListener onClickListener = new android.view.View.OnKeyListener() {
              
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only the key-down is consumed; key-up and all other keys go on to the field.
                    if (event.getAction() == KeyEvent.ACTION_DOWN
                        && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_TAB)) {
                        return true; // Consume the event
                    }
                    return false; // Do not consume the event
                }
            };
            // One listener instance serves all three fields.
            editSong.setOnKeyListener(onClickListener);
            editArtist.setOnKeyListener(onClickListener);
            editAlbum.setOnKeyListener(onClickListener);
        }
    }
    
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // changeCursor closes the adapter's current cursor, which filtering may have replaced
        if (albumAdapter != null) {
            albumAdapter.changeCursor(null);
            // Cleared so a later onDestroyView skips this adapter, and a new view builds a new
            // one.
            albumAdapter = null;
        }
        if (artistAdapter != null) {
            artistAdapter.changeCursor(null);
            artistAdapter = null;
        }
    }
    
    @Override
    public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen() {
        // Reports this page as the basic tags screen.
        return PelvaZoAnalytics.TwAnalyticScreen.TAGS_BASIC;
    }

}
