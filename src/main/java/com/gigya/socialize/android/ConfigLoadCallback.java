package com.gigya.socialize.android;

import com.gigya.socialize.ResultCallback;
import com.gigya.socialize.SocializeResponse;

final class ConfigLoadCallback implements ResultCallback {
    final SocializeClient context;
    
    ConfigLoadCallback(SocializeClient context) {
        this.context = context;
    }
    
    @Override
    public final void onResult(SocializeResponse result) {
        
        if (result.getErrorCode() != 0) {
            String message = "Unable to load config from server:" + result.getLog();
        } else {
            context.config = result.getData();
        }
    }
}
