/*
 * Loads one page of follow users for a given user id and reports the outcome to the activity. b()
 * runs loadFollowUsers, which calls fetchFollowUsers with the held PaginationInfo and updates its
 * has-more flag. It wraps either the list or the thrown error in a TaskResult. a() takes that
 * TaskResult: it stops when c() is true, sends failures to access$2900, and sends successes with
 * the same PaginationInfo to access$3000.
 */
package com.pelvazo.lyricplayer.android.listeners;

import com.pelvazo.common.Log;
import com.pelvazo.common.TaskResult;
import com.pelvazo.common.discover.FollowUser;
import com.pelvazo.common.model.PaginationInfo;

import java.util.List;

final class FollowUsersRetrieveTask extends android.support.v4.content.a {
    private PaginationInfo pagination;
    private String userId;
    final FollowUserListActivity activity;
    
	public FollowUsersRetrieveTask(FollowUserListActivity activity, PaginationInfo info, String userId) {
		this.activity = activity;
		pagination = info;
		this.userId = userId;
	}

    @Override
    public final void a(Object obj) {
        TaskResult taskresult = (TaskResult) obj;
        if (c()) {
        	return;
        }
        
        // A null TaskResult, or one with no result, counts as a failure; the throwable passed on
        // is null when the whole TaskResult is null.
        if (taskresult == null || taskresult.result == null) {
        	Throwable throwable;
        	if (taskresult != null) {
        		throwable = taskresult.error;
        	} else {
        		throwable = null;
        	}
        	Log.verboseWithThrowable("can not load followers list", throwable);
        	FollowUserListActivity.access$2900(activity, this, throwable);
        	return;
        }
        
        List list = (List) taskresult.result;
        FollowUserListActivity.access$3000(activity, this, list, pagination);
    }

    private TaskResult<List<FollowUser>> loadFollowUsers() {
    	List list;
    	try {
    		list = activity.fetchFollowUsers(userId, pagination);
    		// a full page means there may be more to load
    		pagination.setHasMore(pagination.getPageSize() <= list.size());
    	} catch (Throwable throwable) {
    		Log.verboseWithThrowable("FollowUserListActivity::FollowUsersRetrieveTask::doInBackground: failed", throwable);
    		return new TaskResult<>(throwable);
    	}
    	return new TaskResult<>(list);
    }

    @Override
    protected final Object b() {
        return loadFollowUsers();
    }
}
