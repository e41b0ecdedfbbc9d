/*
 * Reports code 200001 to the request's callback in a new response built from the request type
 * name, unchanged in case, and the request's params, with no logger.
 */
package com.gigya.socialize.android;

import com.gigya.socialize.ResultCallback;
import com.gigya.socialize.SocializeResponse;

final class SuccessRunnable implements Runnable {
    final WebViewRequest request;
    
    SuccessRunnable(WebViewRequest request) {
        this.request = request;
    }
    
    @Override
    public final void run() {
        ResultCallback callback = request.callback;
        SocializeResponse result = new SocializeResponse(request.type.toString(), request.params, 200001, null);
        callback.onResult(result);
    }
}
