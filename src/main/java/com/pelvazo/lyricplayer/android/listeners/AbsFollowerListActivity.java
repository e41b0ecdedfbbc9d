/*
 * Base for list fragments that show followers, running follow and unfollow through a
 * DialogFollowUser opened for a result and passing its outcome to subclass hooks. followUser and
 * unfollowUser differ only in the boolean given to the dialog. onFragmentResult takes a
 * REQUEST_FOLLOW result with RESULT_OK and a user id and calls onListUserFollow or
 * onListUserUnFollow according to the start flag. Subclasses supply showEmpty and
 * cancelDownloadTask, and the latter runs whenever the view is destroyed.
 */
package com.pelvazo.lyricplayer.android.listeners;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListAdapter;

import com.pelvazo.common.Log;
import com.pelvazo.common.model.ListenerProfileInfo;
import com.pelvazo.common.model.UserId;
import com.pelvazo.common.twapi.ApiStdResult;
import com.pelvazo.lyricplayer.android.listeners.songbox.NoFollowersFragment;
import com.pelvazo.lyricplayer.android.viewpager.FragmentResultHandler;

public abstract class AbsFollowerListActivity extends NoFollowersFragment implements FragmentResultHandler {	
	protected static final int REQUEST_FOLLOW = 1;	

	public void onDestroyView() {
		// The subclass's download task is cancelled before the base class tears down the view.
		cancelDownloadTask();
		super.onDestroyView();
	}
	
	protected abstract void showEmpty();
	protected abstract void cancelDownloadTask();
	
	protected void unfollowUser(ListenerProfileInfo user) {
		DialogFollowUser dlg = new DialogFollowUser();
		dlg.setArguments(user.getUserId(), false);
		getScreenNavigator().showForResult(dlg, this, REQUEST_FOLLOW);
	}
	
	protected void followUser(ListenerProfileInfo user) {
		DialogFollowUser dlg = new DialogFollowUser();
		dlg.setArguments(user.getUserId(), true);
		getScreenNavigator().showForResult(dlg, this, REQUEST_FOLLOW);
	}
	
	/**
	 * Default hooks do nothing; subclasses override them to update their list from the API result.
	 */
	protected void onListUserUnFollow(UserId uid, ApiStdResult apires) {}

	protected void onListUserFollow(UserId uid, ApiStdResult apires) {}
	
	/**
	 * Clearing first makes the base class drop the old adapter even when the same instance is set
	 * again.
	 */
	public void setListAdapter(ListAdapter adapter) {
		// reset the current adapter before setting the new one
		super.setListAdapter(null);
		super.setListAdapter(adapter);
	}

	public void onFragmentResult(int reqCode, int resCode, Bundle data) {
		// Other request codes are ignored.
		switch(reqCode) {
		case REQUEST_FOLLOW:
			Log.d("AbsFollowerListActivity::onFragmentResult: [follow] code=" + resCode + " data[" + data + "]");
			if (resCode != Activity.RESULT_OK) {
				// the user canceled the operation
				Log.d("AbsFollowerListActivity::onFragmentResult: [follow] canceled");
				return;
			}
			
			// get follow result
			UserId uid = DialogFollowUser.getResultUserId(data);
			if (uid == null) {
				Log.d("AbsFollowerListActivity::onFragmentResult: [follow] no user ID");
				return;
			}
			// true means the dialog was asked to follow, false to unfollow, matching the flag set
			// in followUser/unfollowUser.
			boolean start = DialogFollowUser.getResultStart(data);
			ApiStdResult apires = DialogFollowUser.getResultApiResult(data);
			Log.d("AbsFollowerListActivity::onFragmentResult: [follow] user[" + uid + "] start=" + start + " apires[" + apires + "]");

			if (start) {
				onListUserFollow(uid, apires);				
			} else {
				onListUserUnFollow(uid, apires);
			}
			break;
		}
	}
}
