/*
 * Reshares the share with the given id for the current user, running a ReshareSongRequest in the
 * background and returning its ApiStdResult.
 */
package com.pelvazo.common.twapi.task;

import com.pelvazo.common.Log;
import com.pelvazo.common.twapi.ApiStdResult;
import com.pelvazo.common.twapi.ApiTask;
import com.pelvazo.common.twapi.PelvaZoProtocol;
import com.pelvazo.common.twapi.UrlServiceApi;
import com.pelvazo.common.twapi.request.ReshareSongRequest;

public class ReshareSongTask extends ApiTask<Void, Void, ApiStdResult> {
    
    private String mShareId;

    public ReshareSongTask(PelvaZoProtocol protocol, String shareId) {
        super(protocol);
        
        mShareId = shareId;
    }

    @Override
    protected ApiStdResult doInBackground(Void... params) {
        ReshareSongRequest request = new ReshareSongRequest(getProtocol());
        // The result stays null when the request throws, so callers get null on any failure rather
        // than an empty result.
        ApiStdResult result = null;
        
        try {
            // The user uuid is read from the protocol when the task runs, not when it is
            // constructed.
            result = request.reshareSong(getProtocol().getUserUuid(), mShareId);
        } catch (Exception e) {
            Log.e("Cannot reshare song", e);
        }
        
        return result;
    }

    @Override
    protected String getBaseUrl() {
        return UrlServiceApi.API_URL_RESHARE_SONG;
    }

}
