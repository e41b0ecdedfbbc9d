/*
 * ArrayAdapter that shows HistoryAlbumInfo entries as list rows with the album and artist names,
 * with the localized unknown texts when a name is null (as HistoryArtistAdapter does for artists).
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
    private final int mLayout;

    public HistoryAlbumAdapter(Context context, int textViewResourceId, ArrayList<HistoryAlbumInfo> objects)
    {
        super(context, textViewResourceId, objects);
        mLayout = textViewResourceId;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(mLayout, parent, false);
        HistoryAlbumInfo albumInfo = getItem(position);
        String album = albumInfo.getAlbum();
        String artist = albumInfo.getArtist();
        ((TextView) v.findViewById(R.id.album)).setText(album != null ? album : getContext().getString(R.string.unknown_album));
        ((TextView) v.findViewById(R.id.artist)).setText(artist != null ? artist : getContext().getString(R.string.unknown_artist));
        return v;
    }
}
