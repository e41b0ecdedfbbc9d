/*
 * Receives the getSDKConfig result requested by the client constructor. A nonzero error code is
 * written to the Android error log together with the response log. Otherwise the response data
 * replaces the client's config, which reportErrorIfNeeded later reads for its rules.
 */
package com.gigya.socialize.android;

import com.gigya.socialize.ResultCallback;
import com.gigya.socialize.SocializeResponse;

import android.util.Log;

final class ConfigLoadCallback implements ResultCallback {
    final SocializeClient context;
    
    ConfigLoadCallback(SocializeClient context) {
        this.context = context;
    }
    
    @Override
    public final void onResult(SocializeResponse result) {
        
        if (result.getErrorCode() != 0) {
            String message = "Unable to load config from server:" + result.getLog();
            Log.e("ConfigLoadCallback", message);
        } else {
            context.config = result.getData();
        }
    }
}
