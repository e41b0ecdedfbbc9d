/*
 * Routes messages for a SongDetailsFragment: what 1 reloads comments, what 3 clears the
 * pending-scroll flag, and any other code gets normal Handler handling.
 */
package com.pelvazo.lyricplayer.android.listeners;

import android.os.Handler;
import android.os.Message;

final class SongDetailsHandler extends Handler {

    final SongDetailsFragment owner;

    SongDetailsHandler(final SongDetailsFragment detailsView)
    {
        super();
        this.owner = detailsView;
    }

    @Override
    public final void dispatchMessage(final Message m)
    {
        switch (m.what) {
        case 1:
            owner.loadComments();
            break;
        case 3:
            owner.clearScrollPending();
            break;
        // Runnables posted to this handler arrive with what 0 and still run through here.
        default:
            super.dispatchMessage(m);
            break;
        }
    }
    
}
