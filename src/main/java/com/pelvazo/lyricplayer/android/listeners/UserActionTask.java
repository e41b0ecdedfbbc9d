/*
 * Abstract background task that follows or unfollows through FollowUserRequest, chosen by type,
 * and turns failures into an ApiStdResult instead of throwing. Failed results have success false.
 * An OAuth token failure also copies the error code and description, so a subclass handling the
 * result can react to login problems.
 */
package com.pelvazo.lyricplayer.android.listeners;

import android.content.Context;

import com.pelvazo.common.exception.OAuthTokenInvalidException;
import com.pelvazo.common.twapi.ApiClient;
import com.pelvazo.common.twapi.ApiStdResult;
import com.pelvazo.common.twapi.ApiTask;
import com.pelvazo.common.twapi.ApiUrls;
import com.pelvazo.common.twapi.request.FollowUserRequest;

public abstract class UserActionTask extends ApiTask {
    private Context context;
    
    public int type;
    public String name;
    public String value;

    public UserActionTask(final Context context, final ApiClient user,
            final int type, final String name, final String value) {
        super(user);
        
        this.context = context;
        this.type = type;
        this.name = name;
        this.value = value;
    }
    
    /** return the context */
    protected final Context getContext() {
        return this.context;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return fetchResult();
    }
    
    /** get ApiStdResult */
    private ApiStdResult fetchResult() {
        final FollowUserRequest req = new FollowUserRequest(getApiConfig());
        try {
            // Type 1 follows; any other value deletes the follow.
            switch (type) {
                case 1:
                    return req.setFollow(name, value);
                default:
                    return req.deleteFollow(name, value);
            }
        } catch (OAuthTokenInvalidException ote) {
            ApiStdResult result = new ApiStdResult();
            result.errorCode = ote.getErrorCode();
            result.message = ote.getErrorMessage();
            result.success = false;
            return result;
        } catch (Exception ex) {
            ApiStdResult result = new ApiStdResult();
            result.success = false;
            return result;
        }
    }

    @Override
    protected final String getApiMethod() {
        return ApiUrls.followingUrl;
    }
}
