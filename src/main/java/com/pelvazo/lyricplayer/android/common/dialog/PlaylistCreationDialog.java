/*
 * Drives the add-to-playlist flow: a list whose first entry starts a new playlist and whose other
 * entries are the existing playlist names, a name-entry dialog used both to create and to rename,
 * and a check of the entered name against the media store. Results leave only through the listener
 * passed to the constructor, which receives a playlist id and name; an id of C_NO_PLAYLIST_ID
 * means the name is for a new playlist, and any other id names an existing playlist to use or
 * rename. Name-entry dialogs stay open until validateName accepts the name or the user cancels.
 */
package com.pelvazo.lyricplayer.android.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pelvazo.common.media.MediaCursorFetcher;
import com.pelvazo.common.media.MediaStoreUtils;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.common.StringUtilsExtended;

public class PlaylistCreationDialog
{
    public interface onPlaylistSelectedListener
    {
        void onNameSelected(int pPlaylistId, String pPlaylistName);
    }
    
    /**
     * Marks create mode; the list click handler and the dialog title treat any negative id the
     * same way.
     */
    public static final int C_NO_PLAYLIST_ID = -1;
    
    private final Context mCtx;
    private final onPlaylistSelectedListener mLis;
    
    public PlaylistCreationDialog(Context ctx, onPlaylistSelectedListener lis)
    {
        mCtx = ctx;
        mLis = lis;
    }
    
    public void showPlaylistSelectionDialog()
    {
        String[] playlists;
        Cursor c = MediaCursorFetcher.getPlaylists(mCtx, null);
        int count = (c != null) ? c.getCount() : 0;
        // Slot 0 of both arrays is kept for the new-playlist entry, so with three playlists the
        // arrays have length four and the cursor rows fill indices one to three.
        playlists = new String[count + 1];
        final int[] ids = new int[count + 1];
        
        playlists[0] = mCtx.getString(R.string.new_playlist);
        ids[0] = C_NO_PLAYLIST_ID;
        
        if (count > 0 && c.moveToFirst())
        {
            int i = 1;
            do
            {
                playlists[i] = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Playlists.NAME));
                // The id is read from column 0 of the cursor, whereas the name is looked up by
                // column name; the loop also stops once the arrays are full.
                ids[i] = c.getInt(0);
                i++;
            }
            while (c.moveToNext() && i < playlists.length);
        }
        if (c != null)
        {
            c.close();
        }
        
        new AlertDialog.Builder(mCtx).setTitle(R.string.add_to_playlist)
                .setItems(playlists, new DialogInterface.OnClickListener() { 
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Only slot 0 holds a negative id, so picking the first entry opens the
                        // name dialog in create mode instead of calling the listener.
                        if (ids[which] < 0)
                        {
                            // Create a new playlist.
                            showNewPlaylistNameDialog(C_NO_PLAYLIST_ID);
                        }
                        else
                        {
                            mLis.onNameSelected(ids[which], playlists[which]);
                        }
                    }
                    }
                ).show();
    }
    
    public void showNewPlaylistNameDialog()
    {
        showNewPlaylistNameDialog(C_NO_PLAYLIST_ID);
    }
    
    /**
     * Prefills the name field: a generated default name in create mode, otherwise the current name
     * of the playlist with that id.
     */
    public void showNewPlaylistNameDialog(int currentPlaylistId)
    {
        String currentPlaylistName;
        if (C_NO_PLAYLIST_ID == currentPlaylistId)
        {
            currentPlaylistName = MediaStoreUtils.getDefaultPlaylistName(mCtx, mCtx.getString(R.string.playlist));
            showNewPlaylistNameDialog(currentPlaylistId, currentPlaylistName);
        }
        else
        {
            currentPlaylistName = com.pelvazo.common.media.MediaCursorFetcher.getPlaylistNameById(mCtx, currentPlaylistId);
            showNewPlaylistNameDialog(currentPlaylistId, currentPlaylistName);
        }
    }
    
    public void showNewPlaylistNameDialog(int currentPlaylistId, String playlistName)
    {
        View mainView = LayoutInflater.from(mCtx).inflate(R.layout.playlist_create_dialog, null);
        
        final AlertDialog lDialog = new AlertDialog.Builder(mCtx)
        .setTitle(mCtx.getResources().getString(
                currentPlaylistId < 0 ? R.string.new_playlist : R.string.rename))
        .setView(mainView).create();
        
        final EditText nameEdit = (EditText)mainView.findViewById(R.id.text1);
        nameEdit.setText(playlistName);
        
        Button okButton = (Button)mainView.findViewById(R.id.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog is dismissed only when validateName returns true; on an error or a
                // question it stays open so the user can edit the name.
                if (validateName(lDialog, nameEdit.getText().toString(), currentPlaylistId))
                {
                    lDialog.dismiss();
                }
            }});
        Button cancelButton = (Button)mainView.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                lDialog.dismiss();
            }});
        
        lDialog.show();
    }
    
    /**
     * Returns true only when the dialog may close. An empty name shows an error. A name not yet in
     * the media store is reported to the listener with currentPlaylistId and accepted. An existing
     * name in create mode asks whether to add to that playlist, and Yes reports the existing id
     * and closes the dialog itself. In rename mode, a name owned by another playlist shows a
     * message, while the playlist's own name is accepted without notifying the listener.
     */
    protected boolean validateName(final AlertDialog dialog, final String playlistName,
            final int currentPlaylistId)
    {
        boolean result;
        if (!StringUtilsExtended.hasChars(playlistName))
        {
            ErrorDialog.showOk(new ErrorDialog(mCtx), 
                    mCtx.getString(R.string.playlist_name_empty));
            result = false;
        }
        else
        {
            final Integer playlistId = MediaStoreUtils.getPlaylistId(mCtx, playlistName);
            if (playlistId != null)
            {
                if (C_NO_PLAYLIST_ID == currentPlaylistId)
                {
                    // Playlist name already exists while creating a new playlist...
                    // ask if they want to add to that playlist.
                    QuestionDialog.showYesNo(new QuestionDialog(mCtx), 
                            String.format(mCtx.getResources()
                                    .getString(R.string.playlist_already_exists_new), playlistName),
                                    new Runnable() {
                                        public void run()
                                        {
                                            mLis.onNameSelected(playlistId, playlistName);
                                            dialog.dismiss();
                                        }
                                    }, null);
                }
                else
                {
                    // playlistId is unboxed here, so ids are compared by value; for example,
                    // renaming playlist 7 to its own name finds id 7 and returns true.
                    if (currentPlaylistId != playlistId) 
                    {
                        // Playlist name already exists, requires rename
                        QuestionDialog.showOk(new QuestionDialog(mCtx), 
                                String.format(mCtx.getResources()
                                        .getString(R.string.playlist_already_exists_rename), playlistName), 
                                        new Runnable() {
                                            public void run()
                                            {
                                            }},null);
                    }
                    else
                    {
                        // The name already belongs to this playlist, nothing to rename
                        return true;
                    }
                }
                result = false;
            }
            else
            {
                // Playlist name doesn't exist yet, so use it to rename OR create
                mLis.onNameSelected(currentPlaylistId, playlistName);
                result = true;
            }
        }
        return result;
    }
}
