/*
 * Runnable that, each time it runs, asks the ContextListActivity it was built with to delete its
 * current selection.
 */
package com.pelvazo.lyricplayer.android.library;

final class ContextListRefresher implements Runnable
{
    final ContextListActivity activity;

    ContextListRefresher(ContextListActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.deleteSelection();
    }
}
