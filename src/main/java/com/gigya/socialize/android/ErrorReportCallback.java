/*
 * Completion callback for the reportSDKError call made by the client. It acts only when that
 * report itself fails, composing a message from the response log.
 */
package com.gigya.socialize.android;

import com.gigya.socialize.ResultCallback;
import com.gigya.socialize.SocializeResponse;

final class ErrorReportCallback implements ResultCallback {
    final SocializeClient context;
    
    ErrorReportCallback(SocializeClient client) {
        context = client;
    }
    
    @Override
    public final void onResult(SocializeResponse result) {
        if (result.getErrorCode() != 0) {
            String message = "Unable to report SDK error." + result.getLog();
        }
    }
}
