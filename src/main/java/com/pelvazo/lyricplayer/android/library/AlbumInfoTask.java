/*
 * Background task that looks up an album's artist and name by the dialog's album id and returns
 * them in a Song. a() hands that Song to onAlbumInfo only when c() returns false and the dialog is
 * still attached. A missing or invalid album yields a null Song, and an exception yields an error
 * result.
 */
package com.pelvazo.lyricplayer.android.library;

import android.database.Cursor;
import android.provider.MediaStore.Audio.Media;

import com.pelvazo.common.Log;
import com.pelvazo.common.TaskResult;
import com.pelvazo.common.media.MediaQueries;
import com.pelvazo.common.model.Song;

final class AlbumInfoTask extends DialogAsyncTask
{
    private int albumId;

    @Override
    protected final void a(Object obj) {
    	TaskResult result = (TaskResult)obj;
        if (!c() && dialog!=null)
        {
            dialog.onAlbumInfo((Song)result.result);
        }
    }

    @Override
    protected final Object b() {
    	return loadAlbumInfo();
    }

	public AlbumInfoTask(DialogExportAndAttachAlbumArt dialog)
    {
        super(dialog);
        // The id is copied now, so later changes to the dialog's field do not affect this task.
        albumId = dialog.albumId;
    }

    private TaskResult<Song> loadAlbumInfo()
    {
        Cursor cursor = null;
        Song album = null;
        try
        {
            // An id of zero or below is logged and never queried, which gives a null album.
            if(albumId > 0)
            {
                cursor = MediaQueries.queryAlbum(context, albumId);
                // Only the first row is read. A null or empty cursor is logged as not found, and
                // the album stays null.
                if(cursor != null && cursor.moveToFirst())
                {
                    album = new Song();
                    album.albumId = albumId;
                    album.artist = cursor.getString(cursor.getColumnIndexOrThrow(Media.ARTIST));
                    album.album = cursor.getString(cursor.getColumnIndexOrThrow(Media.ALBUM));
                } else
                {
                    Log.debug("DialogExportAndAttachAlbumArt::TaskGetAlbumInfo::doInBackground: not found album ID=" + albumId);
                }
            } else
            {
                Log.debug("DialogExportAndAttachAlbumArt::TaskGetAlbumInfo::doInBackground: invalid album ID=" + albumId);
            }
        }
        catch(Throwable throwable)
        {
        	Log.verboseWithThrowable("DialogExportAndAttachAlbumArt::TaskGetAlbumInfo::doInBackground: failed", throwable);
            TaskResult<Song> errorResult = new TaskResult<Song>(throwable);
            return errorResult;
        } 
        finally {
        	// The cursor is closed on every path, including after the error result has been built.
        	if (cursor != null)
        		cursor.close();
        }
        TaskResult<Song> albumResult = new TaskResult<Song>(album);
        return albumResult;
    }
}
