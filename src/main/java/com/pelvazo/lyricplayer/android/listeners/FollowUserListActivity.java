/*
 * Shows a paged list of users linked by a follow relationship, either for the signed-in user or
 * for a bound other user, and lets the viewer follow, unfollow or open their profiles. Subclasses
 * supply each page through listUsers and the layout through getContentViewId. refreshList or the
 * pagination row starts a FollowUsersRetrieveTask, and its results go through
 * processRequestResults and appendListData into setListData, which wraps the data in a
 * FansPagedAdapter. mTask is the single live task: results or errors from any other task are
 * dropped. Loaded rows, paging, the bound user and a pending follow are kept in the saved-state
 * Bundle and restored before any reload.
 */
package com.pelvazo.lyricplayer.android.listeners;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.AsyncTaskCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.TaskResult;
import com.pelvazo.common.adapters.PaginalAdapter;
import com.pelvazo.common.discover.FollowUser;
import com.pelvazo.common.exception.CommunicationException;
import com.pelvazo.common.model.ListenerProfileInfo;
import com.pelvazo.common.model.PaginationInfo;
import com.pelvazo.common.model.UserId;
import com.pelvazo.lyricplayer.android.adapters.FollowUserListAdapter;
import com.pelvazo.lyricplayer.android.common.User;
import com.pelvazo.lyricplayer.android.common.dialog.NetworkErrorDialog;
import com.pelvazo.lyricplayer.android.fragments.IFragmentBackButtonListener;
import com.pelvazo.lyricplayer.android.profile.UserProfileActivity;
import com.pelvazo.lyricplayer.android.views.ProgressZone;
import com.pelvazo.lyricplayer.library.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class FollowUserListActivity extends AbsFollowerListActivity implements IFragmentBackButtonListener {

	protected static final int ID_FIND_MUSE = 4;
	protected static final int ID_REFRESH_LIST = 6;
	
	private final static int REQUEST_GO_BACK = 2;
	private final static int REQUEST_LOGIN = 3;
	
	protected  static final String KEY_USER = "other_user";
	protected  static final String KEY_UUID = "current_uuid";
	protected  static final String KEY_CONTENTS = "contents";
	protected  static final String KEY_PAGING = "paging";
	private static final String KEY_FOLLOW_AFTER_LOGIN = "follow_after_login";

	private FollowUsersRetrieveTask mTask;
	private PaginationInfo mPaging;
	
	private ProgressZone mListLoadIndicator;


	private ListenerProfileInfo mBoundUser;
	private ArrayList<FollowUser> mData;
	
	private boolean mRestoreList = true; 

	private ListenerProfileInfo mFollowAfterLogin;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	return inflater.inflate(getContentViewId(), container, false);
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		
		// Saved state wins over fragment arguments, so a bound user from a rebuilt fragment takes
		// precedence over the one it was first opened with.
		Bundle args = savedInstanceState == null ? getArguments() : savedInstanceState;
		if (args != null) {
			mBoundUser = (ListenerProfileInfo)args.getParcelable(KEY_USER);
		}

		hideFriendFinderAndLoginUi();
		
		// A reload happens only when restoreState finds no usable saved list.
		if (!restoreState(args)) {
			refreshList();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mTask != null) {
			mTask.cancel(false);
			mTask = null;
		}
	}

	/**
	 * Returns false when the saved list belongs to a different signed-in user, when no contents
	 * were saved, or when mRestoreList is false; the caller then reloads. A saved but empty list
	 * still counts as restored, though no adapter is set for it.
	 */
	protected boolean restoreState(Bundle savedInstanceState) {
		boolean restored = false;
		if(savedInstanceState != null) {
			
			if (savedInstanceState.containsKey(KEY_USER)) {
				mBoundUser = (ListenerProfileInfo)savedInstanceState.getParcelable(KEY_USER);
			}
			// KEY_UUID is written only for the viewer's own list, so a saved list is dropped after
			// the signed-in account changes.
			if (savedInstanceState.containsKey(KEY_UUID) 
						&& StringUtils.compare(savedInstanceState.getString(KEY_UUID), getUser().getUuid()) != 0) {
				return false;
			}
			ArrayList<FollowUser> data = savedInstanceState.getParcelableArrayList(KEY_CONTENTS);
			Parcelable paging = savedInstanceState.getParcelable(KEY_PAGING);
			PaginationInfo pi = null;
			if (paging instanceof PaginationInfo) {
				pi = (PaginationInfo) paging;
			}
			
			if (data != null && mRestoreList) {
				if (pi == null) {
					// Falls back to the same first page that refreshList requests: offset 0, step
					// 50.
					pi = new PaginationInfo(0, 50); 
				}
				if (data.size() > 0) {
					setListData(data, pi);
				}
				
				restoreListViewState(savedInstanceState);
				
				if (savedInstanceState.containsKey(KEY_FOLLOW_AFTER_LOGIN)) {
					mFollowAfterLogin = (ListenerProfileInfo) savedInstanceState.getParcelable(KEY_FOLLOW_AFTER_LOGIN);
				}
				restored = true;
			}
		}
		
		return restored;
	}

	@Override
	public boolean handleBackButton() {
		return false;
	}

	protected boolean isOtherUserList() {
		return mBoundUser != null;
	}

	protected String getActivityUserUUID() {
		return mBoundUser == null ? getFragmentActivity().getUser_2().getUuid() : mBoundUser.getUuid();
	}

	protected ListenerProfileInfo getOtherUser() {
		return mBoundUser;
	}

	protected abstract List<FollowUser> listUsers(String userUUID, PaginationInfo paging) throws CommunicationException, Exception;

	/**
	 * Clearing mData makes the next appendListData replace the list instead of appending to stale
	 * rows.
	 */
	protected void refreshList() {
		if(!isOtherUserList()) {
			// The viewer's own list needs a verified user, so an unverified viewer is sent back
			// instead.
			if(!getFragmentActivity().getUser_2().isVerified())
			{
				goBack();
				return;
			} else {
				hideFriendFinderAndLoginUi();
			}
		}
		showLoadingProgress();
		mData = null;
		startRetrieveTask(new PaginationInfo(0, 50));
	}

	/**
	 * Overwriting mTask means any earlier task still running is ignored when it finishes, because
	 * its sender no longer matches mTask. The task carries the uuid from getUser_2, not
	 * getActivityUserUUID.
	 */
	private void startRetrieveTask(PaginationInfo paging) {
		mTask = new FollowUsersRetrieveTask(paging, getFragmentActivity().getUser_2().getUuid());
		mTask.execute();		
	}


	/**
	 * Saves the list view state first and restores it after the adapter is replaced, so the scroll
	 * position survives each new page. On the first page mData is null, so result is used as is.
	 */
	private void appendListData(List<FollowUser> result, PaginationInfo paging) {
		
		Parcelable listState = getListView().onSaveInstanceState();
		List<FollowUser> data = mData == null ? result : mData;
		if (mData != null) {
			data.addAll(result);
		}
		
		setListData(data, paging);
		getListView().invalidateViews();
		getListView().onRestoreInstanceState(listState);
	}
	
	protected void handleDataAdded(List<FollowUser> dataAdded) {
		
	}
	
	/**
	 * The error dialog is shown with REQUEST_GO_BACK, so dismissing it closes this screen through
	 * onFragmentResult.
	 */
	private void processRequestError(FollowUsersRetrieveTask sender, Throwable error) {
		if (sender == mTask) {
			hideFriendFinderAndLoginUi();
			hideLoadingProgress();
			NetworkErrorDialog f = new NetworkErrorDialog();
			f.setArgumentsForOk();
			getScreenNavigator().showForResult(f, this, REQUEST_GO_BACK);

			mTask = null;
		}
	}

	private void processRequestResults(FollowUsersRetrieveTask sender, List<FollowUser> result, PaginationInfo paging) {
		if (sender == mTask) {

			appendListData(result, paging);

			handleDataAdded(result);
			
			hideLoadingProgress();

			mTask = null;
		}
	}

	private class FollowUsersRetrieveTask extends AsyncTaskCompat<Void, Void, TaskResult<List<FollowUser>>> {
		private PaginationInfo mPaging;
		private String mUuid;
		public FollowUsersRetrieveTask(PaginationInfo paging, String uuid) {
			mPaging = paging;
			mUuid = uuid;
		}

		@Override
		protected TaskResult<List<FollowUser>> doInBackground(Void... params) {
			try {
				List<FollowUser> data = FollowUserListActivity.this.listUsers(mUuid, mPaging);
				// A full page means there may be more. With step 50, a page of 50 users sets
				// hasMore to true, and 30 users sets it to false.
				mPaging.setHasMore(mPaging.getStep() <= data.size());
				return new TaskResult<List<FollowUser>>(data);
			} catch (Throwable e) {
				Log.e("FollowUserListActivity::FollowUsersRetrieveTask::doInBackground: failed", e);
				return new TaskResult<List<FollowUser>>(e);
			}
		}

		@Override
		public void onPostExecute(TaskResult<List<FollowUser>> result) {
			if (!isCancelled()) {
				// A null result or null data is handled as an error, even when no exception was
				// recorded.
				if (result != null && result.mData != null ) {
					processRequestResults(this, result.mData, mPaging);
				} else {
					Log.e("can not load followers list", result != null ? result.mException : null);
  					processRequestError(this, result != null ? result.mException : null);
				}
			}
		}
	}

	/**
	 * Copies result into a new mData list. An empty or null result leaves mData and mPaging
	 * unchanged and calls showEmpty, which does nothing here.
	 */
	protected void  setListData(List<FollowUser> result, PaginationInfo pi) {
		if (result != null && result.size() >= 1) {
			mData = new ArrayList<FollowUser>();
			mData.addAll(result); 
			mPaging = pi;
			setListAdapter(new FansPagedAdapter(getNewListAdapter(mData), pi));
		} else {
			hideFriendFinderAndLoginUi();
			showEmpty();
		}
	}

	

	protected PaginationInfo getCurrentPaging() {
		return mPaging;
	}
	
	/**
	 * Reads the rows back from the adapter and assumes any adapter set here is a FansPagedAdapter.
	 */
	protected List<FollowUser>	getCurrentList() {
		ListAdapter ta = getListAdapter();
		
		return ta == null ? null : ((FansPagedAdapter)ta).getData();
	}
	
	/**
	 * Counts rows still flagged isNewFan. displayUserPopup clears that flag when a profile is
	 * opened.
	 */
	protected int  countNewFans(List<FollowUser> list)
	{	int count=0;
		Iterator<FollowUser> iter = list.iterator();
		while (iter.hasNext())
		{	FollowUser user = iter.next();
			if (user.isNewFan)
				count++;
		}
		return count;
	}

	protected class FansPagedAdapter extends PaginalAdapter {

		public FansPagedAdapter(FollowUserListAdapter data, PaginationInfo pagination) {
			super(data, pagination);
		}

		@Override
		protected View getPaginationView(View convertView, PaginationInfo paging) {
			// Reaching the pagination row triggers loading of the next page
			TextView result = new TextView(FollowUserListActivity.this.getContext());
			result.setText(R.string.loading);
			// This runs each time the adapter builds the pagination row, and each run starts a
			// task that replaces mTask.
			startRetrieveTask(paging.nextStep());
			return result;
		}

		public FollowUser getItemByUUID(String itemUUID) {
			return ((FollowUserListAdapter)getDataAdapter()).getItemByUUID(itemUUID);
		}

		public List<FollowUser> getData() {
			return ((FollowUserListAdapter)getDataAdapter()).getData();
		}

	}

	protected FollowUserListAdapter getNewListAdapter(List<FollowUser> list) {
		User user = getUser();
		// An unverified viewer is passed an empty uuid, so the adapter gets no viewer identity.
		String myUUID = "";
		if (user.isVerified()) {
			myUUID = user.getUuid();
		}

		return new FollowUserListAdapter(getContext(), getFragmentActivity().getDataCache().getRemoteImageLoader(),
				getFragmentActivity().getPelvaZoProtocol(), myUUID, list, new FollowUserListAdapter.OnItemClickListener() {
			
			@Override
			public void onFollowUnfollow(FollowUserListAdapter sender, View pressedButton, FollowUser user) {
					ListenerProfileInfo spi = new ListenerProfileInfo(user);
					// A verified viewer acts at once, and the button stays disabled until the list
					// is rebuilt. Otherwise the target is stored in mFollowAfterLogin and the
					// action is replayed after a successful login.
					if (getUser().isVerified()) {
						pressedButton.setEnabled(false);
						followOrUnfollow(spi); 
					} else {
						mFollowAfterLogin = spi;
						getFragmentActivity().getLoginHelper().loginForResult(FollowUserListActivity.this, REQUEST_LOGIN);
					}
			}
			
			@Override
			public void onClick(FollowUserListAdapter sender, FollowUser item) {
					displayUserPopup(item); 
			}
		});
	}

	
	private void followOrUnfollow(ListenerProfileInfo user) {
		// isMuse is taken as already following, so the button toggles between the two actions.
		if (user.isMuse()) {
			unfollowUser(user);
		} else {
			followUser(user);
		}
	}


	protected boolean activityHasData() {
		ListAdapter ta = getListAdapter();
		return ta != null && ta.getCount() > 0; 
	}
	
	@Override
	protected void showEmpty() {
	}
	
	/**
	 * Interrupts the running task, unlike onDestroyView, which cancels without interrupting.
	 * Either way onPostExecute is skipped, because isCancelled is checked there.
	 */
	@Override
	protected void cancelDownloadTask() {
		if (mTask != null) {
			mTask.cancel(true);
			mTask = null;
		}
	}
	
	protected boolean handleGlobalMenuItemClick(long id) {
		switch((int)id) {
		case ID_REFRESH_LIST:
			refreshList();
			return true;
		}
		return false;
	}
	
	protected abstract int getContentViewId();
	
	protected void displayUserPopup(FollowUser user) {
		user.isNewFan = false;
		UserId uid = new UserId(user.uuid, user.handle);
		UserProfileActivity activity = new UserProfileActivity();
		activity.setArguments(uid);
		getScreenNavigator().show(activity);
	}

	
	@Override
	public void onSaveInstanceState(Bundle saveThese) {
		
		super.onSaveInstanceState(saveThese);

		// mData is saved only once a page has loaded, and restoreState treats its absence as
		// nothing to restore.
		if (mData != null) {
			saveThese.putParcelableArrayList(KEY_CONTENTS, mData);
		}
		saveThese.putParcelable(KEY_PAGING, mPaging);
		saveThese.putParcelable(KEY_USER, mBoundUser);
		// The uuid stamp is written only for the viewer's own list, because a bound user's list
		// does not depend on who is signed in.
		if (mBoundUser == null) {
			saveThese.putString(KEY_UUID, getUser().getUuid());
		}
		if (mFollowAfterLogin != null) {
			saveThese.putParcelable(KEY_FOLLOW_AFTER_LOGIN, mFollowAfterLogin);
		}
	}

	protected List<FollowUser> getData() {
		return mData;
	}

	/**
	 * The progress zone is created lazily, and only when the list is empty, so loading later pages
	 * shows no overlay.
	 */
	protected void showLoadingProgress()
	{	if (getListView().getCount() == 0) {
			if( mListLoadIndicator == null ) {
				mListLoadIndicator = new ProgressZone( (ViewGroup)getView().findViewById(R.id.progress_zone), getString(R.string.loading_list));
			}	
	
			mListLoadIndicator.show( getView().findViewById( android.R.id.list ));
		}		
	}
	
	protected void hideLoadingProgress()
	{	if( mListLoadIndicator != null )
			mListLoadIndicator.hide();
	}
	
	@Override
	public void onFragmentResult(int fragmentId, int result,	Bundle resultData) {
		
		Log.d("FollowUserListActivity::onFragmentResult: req=" + fragmentId + " code=" + result);
		boolean consumed = true;
		
		if (fragmentId ==  REQUEST_GO_BACK) {
			Log.d("AbsSongSearchResultsActivity::onFragmentResult: goback - will do");
			goBack();
		} else if (fragmentId ==  REQUEST_LOGIN) {
			// After a successful login the list reloads, and any follow action the viewer was
			// waiting on runs once. The pending target is cleared whatever the result, so a
			// cancelled login drops it.
			if (result == Activity.RESULT_OK) {
				refreshList();
				if (mFollowAfterLogin != null) {
					followOrUnfollow(mFollowAfterLogin);
 				}
			}
			mFollowAfterLogin = null;
		} else {
			consumed = false;
		}
		if (!consumed) {
			// Request codes this class does not know go to the superclass.
			super.onFragmentResult(fragmentId, result, resultData);
		}
	}
}
