/*
 * Shows the communications error dialog for the Shoutcast player and hands it a
 * StopAfterErrorRunnable, which stops playback and leaves the player.
 */
package com.pelvazo.lyricplayer.android.player;

import com.pelvazo.lyricplayer.R;
import com.pelvazo.lyricplayer.android.common.dialog.CommunicationsErrorDialog;
import com.pelvazo.lyricplayer.android.MainTabbedActivity;
import com.pelvazo.lyricplayer.android.service.IPelvaZoMPD;

final class CommunicationsErrorRunnable implements Runnable
{
    final ShoutcastPlayerActivity activity;

    CommunicationsErrorRunnable(ShoutcastPlayerActivity parent)
    {
        this.activity = parent;
    }

    @Override
    public final void run()
    {
        // Any exception while building or showing the dialog is swallowed, and then no dialog
        // appears.
        try
        {
            // The dialog is shown only while the fragment is added and not being removed. The
            // service is read at this point and may be null, which the stop runnable checks for.
            if(!activity.isRemoving() && activity.isAdded())
            {
                IPelvaZoMPD mediaService = ((MainTabbedActivity) activity.getActivity()).getPlayerConnection().getPlayerServiceInterface();
                CommunicationsErrorDialog.show(new CommunicationsErrorDialog(activity.getActivity()), activity.getString(R.string.communications_error),
                        new StopAfterErrorRunnable(this, mediaService));
            }
        }
        catch (Exception e)
        {
        }
    }

}
