/*
 * Lyric view controller for the full-screen activity. It sends fetch requests to the lyric service
 * and keeps the pending request on the activity so it can be cancelled, while results come back
 * through LyricFetchCallback.
 */
package com.pelvazo.lyricplayer.android.player;

import com.pelvazo.common.model.AbsLyricViewController;
import com.pelvazo.common.model.AbsLyricViewController.FetchParams;

/**
 * Handles lyric fetch requests.
 */
final class FetchLyricController extends AbsLyricViewController
{
    final AbsLyricFullScreenActivity activity;

    public FetchLyricController(AbsLyricFullScreenActivity parent)
    {
        super();
        this.activity = parent;
    }

    @Override
    protected final void cancelFetch()
    {
        // Does nothing when no request is pending; otherwise it cancels the request and clears the
        // field.
        if (activity.fetchRequest != null)
        {
            activity.fetchRequest.cancel();
            activity.fetchRequest = null;
        }
    }

    @Override
    protected final void fetch(FetchParams params)
    {
        if (params == null)
        {
            // Null params are treated as a programming error and raise AssertionError.
            throw new AssertionError();
        }

        // Cancelling first leaves at most one outstanding request stored on the activity.
        cancelFetch();

        LyricFetchCallback callback = new LyricFetchCallback(this);
        activity.fetchRequest = AbsLyricFullScreenActivity.getPlayerHost(activity).getServiceHolder().getLyricService()
                .fetchLyric(params.getArtist(), params.getTitle(), callback);

    }

    @Override
    public final String getTitle()
    {
        return activity.getPlayerModel().getTitle();
    }
}
