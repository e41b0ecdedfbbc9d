/*
 * ArrayAdapter that shows HistorySongInfo entries as list rows with an artist line and a song
 * line, recycling rows the way list adapters usually do. getView takes items by position from the
 * list passed to the constructor, which the base adapter also holds. A null artist falls back to
 * the unknown-artist text, and a null song title falls back to the generic unknown text.
 */
package com.pelvazo.lyricplayer.android.tageditor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.tageditor.common.HistorySongInfo;

import java.util.ArrayList;

public class HistorySongAdapter extends ArrayAdapter<HistorySongInfo>
{
    private Context mContext;
    private ArrayList<HistorySongInfo> mObjects;

    public HistorySongAdapter(Context context, int textViewResourceId, ArrayList<HistorySongInfo> objects)
    {
        super(context, textViewResourceId, objects);
        mContext = context;
        mObjects = objects;
    }
    
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = convertView;

        // Inflates a new row only when there is no recycled convertView to refill.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.tag_editor_history_song_listitem, null);
        }

        HistorySongInfo songInfo = mObjects.get(position);

        // For a null entry both lines keep whatever a recycled row showed before.
        if (songInfo != null) {
            TextView txtArtist = (TextView) v.findViewById(R.id.artist);
            TextView txtSong = (TextView) v.findViewById(R.id.song);

            String artist = songInfo.getArtist();
            
            // Each TextView is null-checked on its own, so a layout missing one id still fills the
            // other line.
            if (txtArtist != null)
                txtArtist.setText(artist != null ? artist : mContext.getString(R.string.unknown_artist));
            
            String song = songInfo.getSong();
            if (txtSong != null) {
                // The song line uses the generic unknown string, not the unknown-artist string
                // used for the artist line.
                txtSong.setText(song != null ? song : mContext.getString(R.string.unknown));
            }
        }
        
        return v;
    }
}
