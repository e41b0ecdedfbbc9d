/*
 * Supplies the footer shown while the profile list pages in more shared songs, and uses a
 * request for that footer while no load runs as the trigger to fetch the next page. It reads the pagination state and
 * the session key from the owning activity and stores the started load as the activity's share
 * task; the load task later advances that pagination.
 */
package com.pelvazo.lyricplayer.android.profile;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import com.pelvazo.common.model.PaginationInfo;
import com.pelvazo.common.pagination.PaginationHandler;
import com.pelvazo.lyricplayer.R;

/**
 * a pagination handler handles the mechanisms of view creation in the context
 * of providing pagination into the list. 
 */
final class ProfilePaginationHandler extends PaginationHandler {

    /**
     * @param adapter the base adapter we will inform 
     * @param paginationInfo the pagination info we modify
     */
    ProfilePaginationHandler(UserProfileActivity parentActivity, BaseAdapter adapter, PaginationInfo paginationInfo) {
        super(adapter, paginationInfo);
        this.activity = parentActivity;
    }
    
    @Override
    protected View getLoadingView(View toInflateIn, PaginationInfo paginationInfo) {
        
        // The footer is inflated only when there is no view to reuse.
        if (toInflateIn == null) {
            LayoutInflater li = activity.getLayoutInflater(null);
            toInflateIn = li.inflate(R.layout.loading_footer, null, false);
        }
        
        // A footer request while more pages remain starts a load unless one is still running;
        // the load task clears the activity's share task when it ends.
        if (activity.pagination.hasMore() && activity.shareTask == null) {
            // Start loading the next page
            activity.shareTask = activity.loadSharedSongs(activity.getHelper().getSessionKey());
        }
        
        return toInflateIn;
    }

    final UserProfileActivity activity;

}
