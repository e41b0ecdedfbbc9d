/*
 * Handles the sync dialog's events for the full-screen lyric activity: countdown, start, submit
 * and dismiss. Countdown and start drive playback through the activity's sync controls and show
 * status text in the sync container. Submit uploads the edited lyrics with a LyricsSubmitTask,
 * keeping at most one running task on the activity.
 */
package com.pelvazo.lyricplayer.android.player;

import com.pelvazo.common.model.AbsLyricViewController.SongLyric;
import com.pelvazo.common.model.SongLyrics;
import com.pelvazo.common.twapi.task.LyricsSubmitTask;
import com.pelvazo.common.view.SyncEventListener;
import com.pelvazo.lyricplayer.R;

final class SyncDialogCallbacks implements SyncEventListener
{
    final AbsLyricFullScreenActivity activity;

    private SyncDialogCallbacks(AbsLyricFullScreenActivity parent)
    {
        this.activity = parent;
    }

    SyncDialogCallbacks(AbsLyricFullScreenActivity parent, byte unused)
    {
        this(parent);
    }

    @Override
    public final void onDismiss()
    {
        // dismiss the view
        activity.exit();
    }

    @Override
    public final void onCountdown(int secondsRemaining)
    {
        // Each countdown tick calls sync, which asks the service to stop, so playback stays
        // stopped until the start request.
        activity.syncControls.sync();

        // secondsRemaining both picks the plural form and fills in the number; for example, 3
        // selects the plural text and shows 3.
        final String message = activity.getResources().getQuantityString(R.plurals.song_will_start_N_seconds,
                secondsRemaining, secondsRemaining);
        AbsLyricFullScreenActivity.showSyncMessage(activity, R.id.container_sync, message);
        activity.refreshControls();
    }

    @Override
    public final void onStartRequested()
    {
        // Without a status there is nothing to start, so the activity exits instead; the message
        // and refresh below still run.
        if (activity.syncControls.hasStatus())
        {
            activity.syncControls.play();
        }
        else
        {
            activity.exit();
        }

        AbsLyricFullScreenActivity.showSyncMessage(activity, R.id.container_sync, activity.getString(R.string.tap_to_sync));
        activity.refreshControls();
    }

    @Override
    public final void onSubmit(SongLyric newLyrics)
    {
        // An earlier upload is cancelled, so only the newest submission runs.
        if (activity.submitTask != null)
        {
            activity.submitTask.cancel();
        }

        SongLyrics lyric = new SongLyrics(newLyrics);

        // SubmitCallback receives the original SongLyric, while the task gets a SongLyrics built
        // from it together with the player host's session.
        activity.submitTask = new LyricsSubmitTask(new SubmitCallback(this, newLyrics), AbsLyricFullScreenActivity
                .getPlayerHost(activity).getSession(), lyric);
        activity.submitTask.start();
        activity.refreshControls();

        AbsLyricFullScreenActivity.showSyncMessage(activity, R.id.container_sync, activity.getString(R.string.uploading));
    }

};
