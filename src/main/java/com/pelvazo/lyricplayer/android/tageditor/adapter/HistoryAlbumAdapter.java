/*
 * ArrayAdapter that shows HistoryAlbumInfo entries as list rows with an artist line and an album
 * line, like HistorySongAdapter does for songs.
 */
package com.pelvazo.lyricplayer.android.tageditor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.tageditor.common.HistoryAlbumInfo;

import java.util.ArrayList;

public class HistoryAlbumAdapter extends ArrayAdapter<HistoryAlbumInfo>
{
    private Context mContext;
    private ArrayList<HistoryAlbumInfo> mObjects;

    public HistoryAlbumAdapter(Context context, int textViewResourceId, ArrayList<HistoryAlbumInfo> objects)
    {
        super(context, textViewResourceId, objects);
        mContext = context;
        mObjects = objects;
    }
    
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = convertView;

        if (v == null) {
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.tag_editor_history_album_listitem, null);
        }

        HistoryAlbumInfo albumInfo = mObjects.get(position);

        if (albumInfo != null) {
            TextView txtArtist = (TextView) v.findViewById(R.id.artist);
            
            String artist = albumInfo.getArtist();
            if (txtArtist != null)
                txtArtist.setText(artist != null ? artist : mContext.getString(R.string.unknown_artist));

            TextView txtAlbum = (TextView) v.findViewById(R.id.album);
            String album = albumInfo.getAlbum();
            if (txtAlbum != null)
                txtAlbum.setText(album != null ? album : mContext.getString(R.string.unknown_album));
        }
        
        return v;
    }
}
