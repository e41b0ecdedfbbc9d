/*
 * Bundles a request, a method name and a response into a Runnable. Its run step gets the session
 * bridge via the request's client and then the response's data object.
 */
package com.gigya.socialize.android;

import com.gigya.socialize.GSObject;
import com.gigya.socialize.SocializeResponse;
import com.gigya.socialize.android.auth.WebViewSession;

final class SessionRunnable implements Runnable {
    private final SocializeResponse response;
    private final String method;
    final WebViewRequest request;
    
    SessionRunnable(WebViewRequest request, String method, SocializeResponse result) {
        this.request = request;
        this.method = method;
        response = result;
    }
    
    @Override
    public final void run() {
        WebViewSession jsBridge = request.context.jsBridge;
        GSObject data = response.getData();
    }
}
