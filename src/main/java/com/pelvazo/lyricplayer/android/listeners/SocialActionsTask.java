/*
 * Background API task that loads one page of social actions through SongboxImageGroupTask.
 * doInBackground takes the user id from its arguments, applies the page size and offset given to
 * the constructor, and parses with a SongboxFeedParser built from a localized quote format.
 * Failures are logged and give a null result. Only an invalid OAuth token also records its code,
 * which subclasses read through getErrorCode after the run.
 */
package com.pelvazo.lyricplayer.android.listeners;

import android.content.Context;

import com.pelvazo.common.Log;
import com.pelvazo.common.exception.OAuthTokenInvalidException;
import com.pelvazo.common.twapi.ApiClient;
import com.pelvazo.common.twapi.ApiTask;
import com.pelvazo.common.twapi.ApiUrls;
import com.pelvazo.lyricplayer.R;
import com.pelvazo.lyricplayer.android.views.listitems.model.SongboxImageGroupItem;

import java.util.ArrayList;

public class SocialActionsTask extends ApiTask {
    private int offset = 0;
    private int pageSize;
    /**
     * Stays 0 unless the fetch failed with an invalid OAuth token.
     */
    private int errorCode = 0;
    private String format;

    public SocialActionsTask(
            final Context context, final ApiClient user, final int pageSize, final int offset) {
        super(user);
        
        this.offset     = offset;
        this.pageSize   = pageSize;
        
        this.format = context.getString(R.string.format_quotes);
    }
    
    public final int getErrorCode() {
        return this.errorCode;
    }

    @Override
    protected final String getApiMethod() {
        return ApiUrls.socialActionsUrl;
    }
    
    /**
     * Only the first id is used; an empty argument array throws here, outside the try block.
     */
    private ArrayList<SongboxImageGroupItem> fetchSongboxItems(final String... fromUserId) {
        final SongboxImageGroupTask task = new SongboxImageGroupTask(getApiConfig(), fromUserId[0]);
        task.setLimit(pageSize);
        task.setOffset(offset);

        ArrayList<SongboxImageGroupItem> items = null;
        try {
            items = task.fetchItems(new SongboxFeedParser(format));
            if (items == null) {
                // An empty list rather than null marks a successful fetch with no rows, so callers
                // can tell it apart from a failure.
                items = new ArrayList<SongboxImageGroupItem>(0);
            }
        } catch (OAuthTokenInvalidException ote) {
            Log.verbose("Could not get good oauth tokens.  Going to login tab");
            this.errorCode = ote.getErrorCode();
        } catch (Exception ex) {
            Log.verboseWithThrowable("Error getting social actions from backend", ex);
        }
        return items;
    }
    
    @Override
    protected final Object doInBackground(Object... userId) {
        // The cast needs the argument array to really be a String array.
        return fetchSongboxItems((String[])userId);
    }
}
