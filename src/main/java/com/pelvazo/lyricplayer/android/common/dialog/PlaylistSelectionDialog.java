/*
 * A list dialog for choosing a playlist, with a new-playlist entry first and the media store
 * playlist names after it. A click passes only the list position to a listener set through the
 * static display method and then closes the dialog, so position 0 means a new playlist and the
 * listener must map any other position back to a playlist. The list stays empty until prepare
 * rebuilds it from a fresh cursor.
 */
package com.pelvazo.lyricplayer.android.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelvazo.common.media.MediaCursorFetcher;
import com.pelvazo.lyricplayer.android.R;

public class PlaylistSelectionDialog extends AlertDialog 
{
    private final ListView mListView;
    private final Context mContext;
    /**
     * Static, so every instance shares it and each display call replaces it.
     */
    private static DialogInterface.OnClickListener mListener;
    public static final int ID = R.id.dialog_add_to_playlist;
    
    public PlaylistSelectionDialog(Context context) 
    {
        super(context);
        mContext = context;
        setTitle(R.string.add_to_playlist);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        mListView = (ListView) inflater.inflate(R.layout.dialog_listview, null);
        setView(mListView);
    }

    public static int display(DialogInterface.OnClickListener listener)
    {
        mListener = listener;
        return ID;
    }
    
    public void prepare()
    {
        // Get common array list of playlists
        String[] playlists = getPlaylists();
        // Attach array adapter to list view
        ArrayAdapter<CharSequence> adapter = 
            new ArrayAdapter<CharSequence>(mContext, R.layout.select_dialog_item, 
                    android.R.id.text1, playlists);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position,
                    long id) {
                mListener.onClick(PlaylistSelectionDialog.this, position);
                PlaylistSelectionDialog.this.dismiss();
            }
        });
    }
    
    private String[] getPlaylists() {
        String[] playlists;
        Cursor c = MediaCursorFetcher.getPlaylists(mContext, null);
        int count = (c != null) ? c.getCount() : 0;
        // One extra slot holds the new-playlist label at index 0; the names fill the rest in
        // cursor order, which is the order the click positions refer to.
        playlists = new String[count + 1];
        playlists[0] = mContext.getString(R.string.new_playlist);

        if (count > 0 && c.moveToFirst())
        {
            int i = 1;
            do
            {
                playlists[i] = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Playlists.NAME));
                i++;
            }
            while (c.moveToNext() && i < playlists.length);
        }
        if (c != null)
        {
            c.close();
        }
        return playlists;
    }

}
