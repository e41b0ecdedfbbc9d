/*
 * Player-service callback that removes the dialog's song ids from the play queue once the player
 * connects. A failure is logged and otherwise ignored.
 */
package com.pelvazo.lyricplayer.android.library;

import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.activity.PlayerServiceCallback;
import com.pelvazo.lyricplayer.android.service.IPelvaZoMPD;

final class RemoveFromQueueListener implements PlayerServiceCallback
{
    private int ids[];
    final DialogRemoveSongsFromStorage storage;

    RemoveFromQueueListener(DialogRemoveSongsFromStorage storage)
    {
        this.storage = storage;
        // The ids are read here, when the callback is built, not when the player connects.
        ids = DialogRemoveSongsFromStorage.access$3100(this.storage);
    }

    @Override
    public final void onPlayerConnected(IPelvaZoMPD mpd)
    {
        try
        {
            mpd.deleteFromQueue(ids);
        }
        catch (Exception e) 
        {
        	Log.verboseWithThrowable("DialogRemoveSongsFromStorage::processState: deleteFromQueue failed", e);
                    
        }
    }
}
