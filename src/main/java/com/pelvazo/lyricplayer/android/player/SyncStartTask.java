/*
 * Waits until the full-screen lyric activity is ready before showing lyrics, replacing itself with
 * a new task until the conditions hold.
 */
package com.pelvazo.lyricplayer.android.player;

import com.pelvazo.common.task.AsyncTaskBase;

final class SyncStartTask extends AsyncTaskBase
{
    final AbsLyricFullScreenActivity activity;

    private SyncStartTask(AbsLyricFullScreenActivity parent)
    {
        super();
        activity = parent;
    }

    SyncStartTask(AbsLyricFullScreenActivity parent, byte unused)
    {
        this(parent);
    }

    @Override
    protected Object doInBackground(Object... params)
    {
        // wait until the state is initialized
        return null;
    }

    @Override
    protected void onPostExecute(Object result)
    {
        if (!isCancelled())
        {
            // All three conditions must hold: no pending edit, an activity that is ready, and sync
            // controls with a status. Then the lyrics are applied and shown, and the task
            // reference is cleared.
            if (!activity.hasPendingEdit && activity.isReady() && activity.syncControls.hasStatus())
            {
                AbsLyricFullScreenActivity.applyLoadedLyrics(activity);
                AbsLyricFullScreenActivity.showLyricsView(activity);

                activity.syncStartTask = null;
            }
            else
            {
                // Otherwise a fresh task replaces this one on the activity and runs again. The
                // check repeats after each background pass until it succeeds or a task is
                // cancelled.
                activity.syncStartTask = new SyncStartTask(activity);
                activity.syncStartTask.execute();
            }
        }
    }

};
