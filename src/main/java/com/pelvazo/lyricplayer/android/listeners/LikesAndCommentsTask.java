/*
 * Social actions task that drives the likes and comments screen. It shows progress before the
 * fetch. Afterwards it either appends the new page to the activity's list or reports an error.
 */
package com.pelvazo.lyricplayer.android.listeners;

import android.content.Context;

import com.pelvazo.common.Log;
import com.pelvazo.common.twapi.ApiClient;
import com.pelvazo.lyricplayer.R;
import com.pelvazo.lyricplayer.android.views.listitems.model.SongboxImageGroupItem;

import java.util.ArrayList;

final class LikesAndCommentsTask extends SocialActionsTask {
    final LikesAndCommentsActivity activity;
    
    LikesAndCommentsTask(final LikesAndCommentsActivity activity,
            final Context context, final ApiClient user, final int pageSize, final int offset) {
        super(context, user, pageSize, offset);
        this.activity = activity;
    }
    
    @Override
    protected final void onPreExecute() {
        this.activity.setProgressVisible(true);
    }
    
    @SuppressWarnings("unchecked")
    @Override
    protected final void onPostExecute(final Object arg0) {
        ArrayList<SongboxImageGroupItem> items =
                (ArrayList<SongboxImageGroupItem>) arg0;
        
        // A null list is how SocialActionsTask signals failure; an empty list is still a success.
        if (this.isCancelled() || items == null) {
            // getErrorCode is non-zero only after an OAuth token failure. These two codes send the
            // user to login, and the error message below is shown as well.
            switch (this.getErrorCode()) {
                case 1008:
                case 1028:
                    // could not get good tokens so restart
                    Log.verbose("Could not get good auth tokens.");
                    LikesAndCommentsActivity.access$2100(this.activity).getLoginManager()
                            .startLogin(this.activity);
                    break;
                default:
                    break;
            }
            this.activity.showError(this.activity.getString(R.string.communications_error));
        } else {
            // update the state
            this.activity.setProgressVisible(false);
            // The page advances before the items are added, so the next request asks for the
            // following page even when this one was empty.
            this.activity.setPage(this.activity.getPage() + 1);
            this.activity.addItems(items);
            this.activity.refreshList();
        }
    }
}
