/*
 * Shows a paged list of the users a given user follows ("muses"), fetched through
 * FollowUsersListRequest.listMuses with the listed user's uuid and the viewer's uuid. After the
 * base class reports a follow or unfollow result, the matching item's isMuse flag is updated and
 * the visible rows are redrawn. When the list is the viewer's own, an unfollowed user is also
 * removed from the loaded data. The listed user is passed as a parcelable under "other_user",
 * through setArguments or showFor.
 */
package com.pelvazo.lyricplayer.android.listeners;

import com.pelvazo.common.tabs.ActivityController;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvazo.common.StringUtils;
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

public class MusesActivity extends FollowUserListActivity {

	@Override
	protected void showEmpty() {
		// Another user's empty list gets a message built from a format string and that user's
		// name; the viewer's own empty list shows the friend-finder UI instead.
		if (isOtherUserList()){
			ViewGroup container = (ViewGroup) findViewById(android.R.id.empty);

			TextView description = (TextView) container.findViewById(R.id.empty_text);
			String formatText = getString(R.string.listeners_muses_empty_body_other);
			description.setText(String.format(formatText, getOtherUser().getUserName()));
		} else{
			showFriendFinderUi();
		}
	}

	@Override
	protected int getContentViewId() {
		return R.layout.listeners_list_scrollable;
	}

	@Override
	protected List<FollowUser> listUsers(String userUuid, PaginationInfo paging) throws CommunicationException, Exception {
		// The FollowUserList is returned as is, since it is itself the List<FollowUser> the base
		// class pages through.
		FollowUserList result = new FollowUsersListRequest(getFragmentActivity().getPelvaZoProtocol()).listMuses(userUuid, getActivityUserUUID(), paging);
		return result;
	}

	@Override
	protected void onListUserFollow(UserId userId, ApiStdResult result) {
		super.onListUserFollow(userId, result);
		// Only a non-null, successful result changes the item; every other result still reaches
		// invalidateViews below.
		if (result != null && result.success){
			final FansPagedAdapter adapter = (FansPagedAdapter) getListAdapter();
			
			final FollowUser item = adapter.getItemByUUID(userId.getUuid());
			item.isMuse = true;
		}
		// Redraws the visible rows so the changed isMuse flag shows without reloading the list.
		getListView().invalidateViews();
	}
	
	@Override
	protected void onListUserUnFollow(UserId userId, ApiStdResult result) {
		super.onListUserUnFollow(userId, result);
		if (result != null && result.success){
			final FansPagedAdapter adapter = (FansPagedAdapter) getListAdapter();
			
			final FollowUser item = adapter.getItemByUUID(userId.getUuid());
			
			// On the viewer's own list an unfollowed user no longer belongs and is removed; on
			// another user's list the row stays and only its isMuse flag is cleared.
			if (!isOtherUserList()){
				refreshListWithoutUuid(userId.getUuid());
			}
			
			item.isMuse = false;
		}
		getListView().invalidateViews();
	}
	
	/**
	 * Wraps the profile in a Bundle under the same "other_user" key that showFor uses.
	 */
	public void setArguments(ListenerProfileInfo other) { 
		Bundle b = new Bundle();
		b.putParcelable("other_user", other);
		setArguments(b);
	}
	
	@Override
	public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen() {
		return PelvaZoAnalytics.TwAnalyticScreen.FOLLOWING;
	}

	/**
	 * Removes the first loaded user whose uuid matches, then notifies the adapter so the row
	 * disappears.
	 */
	private void refreshListWithoutUuid(String userUuid){
		final PaginationInfo pageCurrent = getCurrentPaging();
		final PaginationInfo page = new PaginationInfo(pageCurrent.getOffset() - 1, pageCurrent.getStep());
		page.setHasMore(pageCurrent.hasMore());
		List<FollowUser> data = getCurrentList();
		FollowUser found = null;
		if (data != null){
			for (FollowUser user : data){
				// The loop stops at the first match, so only one entry with this uuid is removed.
				if (StringUtils.compare(user.uuid, userUuid) == 0){
					found = user;
					break;
				}
			}
			if (found != null){
				data.remove(found);
			}
		}
		((BaseAdapter)getListAdapter()).notifyDataSetChanged();
	}

	@Override
	protected void setListData(List<FollowUser> data, PaginationInfo paging) {
		super.setListData(data, paging);
	}

	@Override
	public String getDescriptionText() {
		return getString(R.string.no_followers_description_following);
	}

	@Override
	public String getFragmentTitle(boolean isSingleFragment) {
		return getString(R.string.muses);
	}

    /** Opens this list of the given user's muses as a tab child of the legacy host. */
    public static void showFor(ActivityController controller, ListenerProfileInfo profile) {
        Bundle b = new Bundle();
        b.putParcelable("other_user", profile);
        // Hands the same "other_user" bundle that setArguments builds to the controller under the
        // key "listeners_muses".
        controller.setCurActivity("listeners_muses", b, false);
    }
}
