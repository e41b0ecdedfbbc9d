/*
 * Runnable bound to a single request. Its run step looks up the request's error handler.
 */
package com.gigya.socialize.android;

import com.gigya.socialize.android.auth.ErrorHandler;

final class RequestInitRunnable implements Runnable {
    final WebViewRequest request;
    
    RequestInitRunnable(WebViewRequest request) {
        this.request = request;
    }
    
    @Override
    public final void run() {
        ErrorHandler handler = request.handler;
    }
}
