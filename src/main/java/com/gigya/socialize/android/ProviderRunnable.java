/*
 * Runnable tied to one request. When run, it reads that request's error handler.
 */
package com.gigya.socialize.android;

import com.gigya.socialize.android.auth.ErrorHandler;

final class ProviderRunnable implements Runnable {
    final WebViewRequest request;
    
    ProviderRunnable(WebViewRequest request) {
        this.request = request;
    }
    
    @Override
    public final void run() {
        ErrorHandler handler = request.handler;
    }
}
