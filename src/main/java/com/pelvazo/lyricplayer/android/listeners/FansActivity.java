/*
 * The fans list, a FollowUserListActivity that loads users with FollowUsersListRequest.listFans,
 * passing the listed user's uuid, the current user's uuid and the paging. After a successful
 * follow or unfollow from this list, the matching loaded row's isMuse flag changes in place and
 * the views are redrawn. When the list is empty, another user's list shows a message naming them,
 * while the user's own list shows the friend finder. setArguments and showFor both pass the
 * profile under the key other_user.
 */
package com.pelvazo.lyricplayer.android.listeners;

import com.pelvazo.common.tabs.ActivityController;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvazo.common.discover.FollowUser;
import com.pelvazo.common.discover.FollowUserList;
import com.pelvazo.common.exception.CommunicationException;
import com.pelvazo.common.model.ListenerProfileInfo;
import com.pelvazo.common.model.PaginationInfo;
import com.pelvazo.common.model.UserId;
import com.pelvazo.common.twapi.ApiStdResult;
import com.pelvazo.common.twapi.request.FollowUsersListRequest;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.library.R;

import java.util.List;

public final class FansActivity extends FollowUserListActivity {
    
    @Override
    protected void showEmpty() {
        // The text is the listeners_fans_empty_body_other string with the other user's name
        // formatted into it.
        if (isOtherUserList()) {
            ViewGroup emptyZone = (ViewGroup) findViewById(android.R.id.empty);
            TextView tv = (TextView)emptyZone.findViewById(R.id.empty_text);
            
            String text = getString(R.string.listeners_fans_empty_body_other);
            text = String.format(text, getOtherUser().getUserName());
            tv.setText(text);
        } else {
            // own list: show the friend finder instead
            showFriendFinderUi();
        }
    }
    
    @Override
    protected int getContentViewId() {
        return R.layout.listeners_list_scrollable;
    }
    
    @Override
    protected List<FollowUser> listUsers(String userUUID, PaginationInfo paging) throws CommunicationException, Exception {
        // FollowUserList is returned directly as the page of users.
        FollowUserList result = new FollowUsersListRequest(getFragmentActivity().getPelvaZoProtocol()).listFans(userUUID, getActivityUserUUID(), paging);
        return result;
    }
    
    @Override
    protected void onListUserUnFollow(UserId userId, ApiStdResult apiResult) {
        super.onListUserUnFollow(userId, apiResult);
        
        // The base handling always runs first; a null or failed result leaves the rows unchanged.
        if(apiResult == null || !apiResult.success) {
            return;
        }

        FansPagedAdapter adapter = (FansPagedAdapter) getListAdapter();
        // Only loaded rows can be found; if the user is not among them, the whole list reloads
        // instead of one row changing.
        FollowUser currentPageItem = adapter.getItemByUUID(userId.getUuid());
        if(currentPageItem != null) {
            currentPageItem.isMuse = false;
            getListView().invalidateViews();
        } else {
            refreshList();
        }
    }
    
    @Override
    protected void onListUserFollow(UserId userId, ApiStdResult apiResult) {
        super.onListUserFollow(userId, apiResult);

        if(apiResult == null || !apiResult.success) {
            return;
        }
        FansPagedAdapter adapter = (FansPagedAdapter) getListAdapter();
        FollowUser currentPageItem = adapter.getItemByUUID(userId.getUuid());  
        // A follow changes the row only when it is loaded and never reloads the list; the views
        // are redrawn either way.
        if(currentPageItem != null) {
            currentPageItem.isMuse = true;
        }
        getListView().invalidateViews();
    }
    
    public void setArguments(ListenerProfileInfo profile) {
        Bundle b = new Bundle();
        // Uses the same argument key as showFor.
        b.putParcelable("other_user", profile);
        setArguments(b);
    }
    
    @Override
    public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen() {
        return PelvaZoAnalytics.TwAnalyticScreen.FOLLOWERS;
    }
    
    @Override
    public String getDescriptionText() {
        return getString(R.string.no_followers_description_followers);
    }
    
    @Override
    public String getFragmentTitle(boolean isSingleFragment) {
        return getString(R.string.fans);
    }

    /** Opens this list of the given user's fans as a tab child of the legacy host. */
    public static void showFor(ActivityController controller, ListenerProfileInfo profile) {
        Bundle b = new Bundle();
        // Builds the same argument bundle as setArguments and passes it to the controller under
        // the listeners_fans name.
        b.putParcelable("other_user", profile);
        controller.setCurActivity("listeners_fans", b, false);
    }
}
