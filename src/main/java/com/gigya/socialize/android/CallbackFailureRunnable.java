/*
 * Passes a stored response to the request's result callback when run. The callback is looked up on
 * the request at that moment rather than captured at construction.
 */
package com.gigya.socialize.android;

import com.gigya.socialize.ResultCallback;
import com.gigya.socialize.SocializeResponse;

final class CallbackFailureRunnable implements Runnable {
    private final SocializeResponse response;
    final WebViewRequest request;
    
    CallbackFailureRunnable(WebViewRequest request, SocializeResponse result) {
        this.request = request;
        response = result;
    }
    
    @Override
    public final void run() {
        ResultCallback callback = request.callback;
        callback.onResult(response);
    }
}
