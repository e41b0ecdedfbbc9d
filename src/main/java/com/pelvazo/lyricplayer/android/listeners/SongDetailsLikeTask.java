/*
 * Sends one like or unlike request and reports to SongDetailsFragment.onLikeResult with the liked
 * flag it was built with. A returned status of 0 means success. Other statuses are passed on as
 * failures. A thrown error reports failure with status 0 and the throwable. The like progress is
 * dismissed first on both paths, and a cancelled task does nothing.
 */
package com.pelvazo.lyricplayer.android.listeners;

import com.pelvazo.common.twapi.CommentRequest;
import com.pelvazo.common.twapi.TwapiClient;
import com.pelvazo.common.twapi.parser.ApiStatusTask;

final class SongDetailsLikeTask extends ApiStatusTask
{
    private final boolean liked;
    final SongDetailsFragment owner;

    SongDetailsLikeTask(final SongDetailsFragment detailsView, TwapiClient twapiClient, CommentRequest request, boolean liked)
    {
        super(twapiClient, request);

        this.owner = detailsView;
        this.liked = liked;
    }

    @Override
    public final void onPostExecute(final Object object)
    {
        final Integer s = (Integer)object;

        if(isCancelled()) return;
        
        SongDetailsFragment.dismissLikeProgress(owner);
        final int status = s;

        SongDetailsFragment.onLikeResult(owner, this.liked, status == 0, status, null);
    }

    @Override
    protected final void onFailure(Throwable result)
    {
        if(isCancelled()) return;
        
        SongDetailsFragment.dismissLikeProgress(owner);
        SongDetailsFragment.onLikeResult(owner, this.liked, false, 0, result);
    }
}
