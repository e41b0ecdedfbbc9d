/*
 * ArrayAdapter that shows HistoryArtistInfo entries as list rows containing only the artist name,
 * with a localized unknown-artist text when the name is null. It keeps its own reference to the
 * list given to the constructor. getView reads items from that list by position, so the list is
 * shared with the base adapter's data.
 */
package com.pelvazo.lyricplayer.android.tageditor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.tageditor.common.HistoryArtistInfo;

import java.util.ArrayList;

public class HistoryArtistAdapter extends ArrayAdapter<HistoryArtistInfo>
{
    private Context mContext;
    private ArrayList<HistoryArtistInfo> mObjects;

    public HistoryArtistAdapter(Context context, int textViewResourceId, ArrayList<HistoryArtistInfo> objects)
    {
        super(context, textViewResourceId, objects);
        mContext = context;
        mObjects = objects;
    }
    
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = convertView;

        // Reuses a recycled row when the list supplies one and inflates only when none is
        // available.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.tag_editor_history_artist_listitem, null);
        }

        HistoryArtistInfo artistInfo = mObjects.get(position);

        // A null entry leaves a recycled row showing its previous artist text.
        if (artistInfo != null) {
            TextView txtArtist = (TextView) v.findViewById(R.id.artist);
            
            String artist = artistInfo.getArtist();
            // The TextView is checked because the inflated row might not contain an artist id.
            if (txtArtist != null)
                txtArtist.setText(artist != null ? artist : mContext.getString(R.string.unknown_artist));
        }
        
        return v;
    }
}
