/*
 * Async task listener that marks the loader's progress indicator busy when work starts. When the
 * work finishes, it clears the indicator and reloads the loader.
 */
package com.pelvazo.lyricplayer.android.library;

import com.pelvazo.common.async.AsyncTaskBase;

final class CursorLoaderListener extends AsyncTaskBase
{
    final ContextListActivityCursorLoader loader;

    CursorLoaderListener(ContextListActivityCursorLoader loader)
    {
        super();
        this.loader = loader;
    }

    @Override
    public final void onFinished()
    {
        ContextListActivityCursorLoader.access$2100(loader).getProgressIndicator().setBusy(false);
        // The indicator is cleared first, and the loader then reloads once per finished task.
        loader.reload();
    }

    @Override
    public final void onStarted()
    {
        ContextListActivityCursorLoader.access$2100(loader).getProgressIndicator().setBusy(true);
    }
}
