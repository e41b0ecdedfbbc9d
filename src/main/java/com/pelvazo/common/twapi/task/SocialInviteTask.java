/*
 * Abstract background task that runs the SocialInviteRequest passed as its first argument. It
 * keeps that request and any thrown exception so the caller can read them through the getters
 * after it finishes.
 */
package com.pelvazo.common.twapi.task;

import com.pelvazo.common.Log;
import com.pelvazo.common.twapi.ApiStdResult;
import com.pelvazo.common.twapi.ApiTask;
import com.pelvazo.common.twapi.PelvaZoProtocol;
import com.pelvazo.common.twapi.UrlServiceApi;
import com.pelvazo.common.twapi.request.SocialInviteRequest;

public abstract class SocialInviteTask extends ApiTask<SocialInviteRequest, Void, ApiStdResult> {

    /**
     * This is set only when executeRequest throws, and stays null after a successful run.
     */
    private Throwable mException;
    private SocialInviteRequest mRequest;

    public SocialInviteTask(PelvaZoProtocol protocol) {
        super(protocol);
    }
    
    public Throwable getException() {
        return mException;
    }
    
    public SocialInviteRequest getRequest() {
        return mRequest;
    }

    @Override
    protected ApiStdResult doInBackground(SocialInviteRequest... params) {
        ApiStdResult result;
        
        try {
            // Only the first argument is used. If none is passed, the index error is caught below,
            // and mRequest stays null.
            mRequest = params[0];
            result = params[0].executeRequest();
            
        } catch (Exception e) {
            Log.e("Error sending invite:", e);
            
            mException = e;
            // On failure the caller gets an empty ApiStdResult instead of null. Use getException
            // to tell a failure apart from a real empty reply.
            result = new ApiStdResult();
        }
        
        return result;
    }

    @Override
    protected String getBaseUrl() {
        return UrlServiceApi.API_URL_SOCIAL_INVITE;
    }

}
