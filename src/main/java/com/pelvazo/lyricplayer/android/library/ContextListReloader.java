/*
 * Runnable that, each time it runs, calls reload() on the ContextListActivity it was built with.
 */
package com.pelvazo.lyricplayer.android.library;

final class ContextListReloader implements Runnable
{
    final ContextListActivity activity;

    ContextListReloader(ContextListActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.reload();
    }
}
