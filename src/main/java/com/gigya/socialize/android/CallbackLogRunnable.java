/*
 * Bundles a request, an API method name and that call's response into a Runnable. When run, it
 * reads the error handler from the request and the data object from the response.
 */
package com.gigya.socialize.android;

import com.gigya.socialize.GSObject;
import com.gigya.socialize.SocializeResponse;
import com.gigya.socialize.android.auth.ErrorHandler;

final class CallbackLogRunnable implements Runnable {
    private final SocializeResponse response;
    private final String method;
    final WebViewRequest request;
    
    CallbackLogRunnable(WebViewRequest request, String method, SocializeResponse result) {
        this.request = request;
        this.method = method;
        response = result;
    }
    
    @Override
    public final void run() {
        ErrorHandler handler = request.handler;
        GSObject data = response.getData();
    }
}
