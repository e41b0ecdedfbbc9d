/*
 * Posts one comment request and reports to SongDetailsFragment.onCommentResult together with the
 * comment it was made for. A returned status of 0 counts as success. Any other status is passed on
 * as a failure with that status. A thrown error reports failure with status 0 and the throwable.
 * Both paths dismiss the comment progress first, and neither runs once the task is cancelled.
 */
package com.pelvazo.lyricplayer.android.listeners;

import com.pelvazo.common.twapi.CommentRequest;
import com.pelvazo.common.twapi.TwapiClient;
import com.pelvazo.common.twapi.model.Comment;
import com.pelvazo.common.twapi.parser.ApiStatusTask;

final class SongDetailsCommentTask extends ApiStatusTask {
    private final Comment comment;
    final SongDetailsFragment owner;

    SongDetailsCommentTask(SongDetailsFragment detailsView,
            TwapiClient client, CommentRequest request, Comment comment) {
        super(client, request);

        this.owner = detailsView;
        this.comment = comment;
    }

    @Override
    public final void onPostExecute(Object t) {
        final Integer s = (Integer) t;

        if (isCancelled())
            return;
        
        SongDetailsFragment.dismissCommentProgress(owner);
        final int status = s;

        SongDetailsFragment.onCommentResult(owner,
                comment, status == 0, status, null);
    }

    @Override
    protected final void onFailure(Throwable e) {
        if (isCancelled())
            return;
        
        SongDetailsFragment.dismissCommentProgress(owner);
        SongDetailsFragment.onCommentResult(owner, comment,
                false, 0, e);
    }
}
