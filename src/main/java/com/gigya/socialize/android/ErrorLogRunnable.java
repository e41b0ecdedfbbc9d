/*
 * Keeps a request together with an error code and message. When run, it reads the request's error
 * handler and renders the request's logger to a string.
 */
package com.gigya.socialize.android;

import com.gigya.socialize.android.auth.ErrorHandler;

final class ErrorLogRunnable implements Runnable {
    final WebViewRequest request;
    private final String error;
    private final int errorCode;
    
    ErrorLogRunnable(WebViewRequest request, int errorCode, String error) {
        this.request = request;
        this.errorCode = errorCode;
        this.error = error;
    }
    
    @Override
    public final void run() {
        ErrorHandler handler = request.handler;
        String log = request.logger.toString();
    }
}
