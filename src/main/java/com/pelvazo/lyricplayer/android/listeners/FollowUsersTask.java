/*
 * Abstract background loader for the users a person follows, their fans, or both, wrapped in a
 * TaskResult. The constructor requires a user and stores the lookup settings. b runs
 * loadFollowUsers, which picks the ListenersTool fetches by follow type. Any thrown error becomes
 * a failed TaskResult rather than escaping.
 */
package com.pelvazo.lyricplayer.android.listeners;

import android.text.TextUtils;

import com.pelvazo.common.Log;
import com.pelvazo.common.TaskResult;
import com.pelvazo.common.discover.FollowUserList;
import com.pelvazo.common.model.PaginationInfo;
import com.pelvazo.common.twapi.ApiClient;
import com.pelvazo.lyricplayer.android.common.UserSession2;

/* Get a list of people who the
 * user follows or are fans.
 */

public abstract class FollowUsersTask extends
        android.support.v4.content.a {
    private ApiClient taskHandle;
    String userId;
    ListenersTool.FollowUserType followType;
    UserSession2 user;
    PaginationInfo pagination;

    /** create the task */
    public FollowUsersTask(final ApiClient handle,
            final UserSession2 user,
            final String userId,
            final ListenersTool.FollowUserType followType,
            final PaginationInfo pagination) {
        // Checked up front because loadFollowUsers falls back to this user's id when no userId is
        // given.
        if (user == null) {
            throw new NullPointerException(
                    "Must supply a user instance to use this task.");
        }

        this.taskHandle = handle;
        this.userId = userId;
        this.user = user;
        this.followType = followType;
        this.pagination = pagination;
    }

    @Override
    protected final Object b() {
        return loadFollowUsers();
    }

    private TaskResult<FollowUserList> loadFollowUsers() {
        try {
            FollowUserList results = null;

            // Fall back to user uuid if none was supplied
            final String followUserUuid = TextUtils.isEmpty(this.userId) ? this.user
                    .getUserId() : this.userId;

            // A null followType throws here and, like every other error, is caught below and
            // returned as a failed result.
            switch (this.followType) {
                case MUSE:
                    results = ListenersTool.fetchMuses(this.taskHandle,
                            this.user, followUserUuid,
                            this.pagination);
                    break;
                case BOTH:
                    // BOTH fetches fans first and appends muses with the same pagination, so fans
                    // come before muses in the combined list. If the fans fetch returns null,
                    // addAll throws and the task reports failure.
                    results = ListenersTool.fetchFans(this.taskHandle, this.user,
                            followUserUuid,
                            this.pagination);
                    results
                            .addAll(ListenersTool.fetchMuses(this.taskHandle,
                                    this.user, followUserUuid,
                                    this.pagination));
                    break;
                case FAN:
                    results = ListenersTool.fetchFans(this.taskHandle, this.user,
                            followUserUuid,
                            this.pagination);
                    break;
            }
            return new TaskResult<FollowUserList>(results);
        } catch (Throwable e) {
            Log
                    .verboseWithThrowable(
                            "ListenersTool::GetFollowUsersTask::doInBackground: failed",
                            e);
            return new TaskResult<FollowUserList>(e);
        }
    }
}
