/*
 * Fetches one songbox item by history id and applies it to a SongDetailsFragment. The first
 * successful load installs the item and builds the views. Later loads are merged into the item
 * already shown. A failed load shows an error only when nothing was shown before. Afterwards it
 * either fetches missing comments or sends a queued comment, and it restarts the refresh timer
 * when no comments request is outstanding.
 */
package com.pelvazo.lyricplayer.android.listeners;

import com.pelvazo.common.Log;
import com.pelvazo.common.twapi.TwapiClient;
import com.pelvazo.common.twapi.model.SongboxListItemInfo;
import com.pelvazo.common.twapi.model.SongboxListResult;
import com.pelvazo.lyricplayer.android.listeners.songbox.ActiveSongBoxTask;

import java.util.ArrayList;

final class SongDetailsRefreshTask extends ActiveSongBoxTask {
    final SongDetailsFragment owner;

    SongDetailsRefreshTask(final SongDetailsFragment detailsView,
            TwapiClient twapiClient,
            String historyId) {

        super(twapiClient, historyId);
        this.owner = detailsView;
    }

    @Override
    public final void onPostExecute(Object o) {
        final SongboxListResult r = (SongboxListResult) o;

        // A cancelled task changes nothing, not even the progress indicator.
        if (isCancelled())
            return;
        
        SongDetailsFragment.hideProgress(owner);

        SongboxListItemInfo item = null;
        if (hasFailed()) {
            Log.verboseWithThrowable("SongDetailsFragment::startRefreshData::onPostExecute: isError", getError());
        } else if (r == null){
            Log.debug("SongDetailsFragment::startRefreshData::onPostExecute: no response");
        } else {
            ArrayList<SongboxListItemInfo> items = r.getItems();
            if(items.size() <= 0)
            {
                Log.debug("SongDetailsFragment::startRefreshData::onPostExecute: no item");
            }
            else
            {
                // Only the first item of the response is used.
                item = items.get(0);
            }
        }
        
        if(item == null)
        {
            //don't wipe existing data on refresh error
            if(owner.item == null)
            {
                owner.showError();
            }
        }
        else
        {
            if(owner.item == null)
            {
                owner.item = item;
                SongDetailsFragment.updateHeaderViews(owner);
                owner.loadItem();
                // A keyboard request held until data exists is served here and then cleared, so it
                // fires only once.
                if(owner.isFragmentShown() && owner.showKeyboardOnShow) 
                {
                    SongDetailsFragment.clearShowKeyboardOnShow(owner);
                    owner.showKeyboard();
                }

                SongDetailsFragment.loadSharedPicFor(owner, owner.item, owner.sharedPicView);
                
                owner.updateCommentState();
            }
            else
            {
                // mergeItem() reports whether the mode changed. Comments mode is only redrawn when
                // it is on and the mode changed.
                boolean modeChanged = SongDetailsFragment.mergeItem(owner, item);
                if(owner.commentsMode && modeChanged)
                {
                    SongDetailsFragment.updateCommentsMode(owner);
                }
            }
            
            // Comments added locally but not yet sent are not counted. For example, 12 held with 2
            // pending gives 10; with a server count of 11 that is below, so comments are reloaded
            // if the response carried any.
            int count = owner.item.getComments().size() - owner.pendingCommentCount;
            if(count < owner.item.getCommentCount() && item.getComments().size() > 0)
            {
                //we have less comments than server is telling us. load comments:
                owner.loadComments();
            }
            else
            {
                // Otherwise the comment list is taken as complete, and a queued comment can be
                // sent.
                owner.sendPendingComment();
            }
        }
        
        // Skipped while owner.commentsRequest is set. Runs on every path above, including errors.
        if(owner.commentsRequest == null)
        {
            SongDetailsFragment.clearCommentsRequest(owner);
            owner.resetTimer();
        }
    }
}
