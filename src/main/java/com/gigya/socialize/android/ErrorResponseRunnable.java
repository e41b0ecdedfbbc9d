/*
 * Turns an error code into a SocializeResponse for the request's callback. The method name is
 * derived from the request type, and the request's params and logger are attached so the callback
 * sees the context of the original call.
 */
package com.gigya.socialize.android;

import com.gigya.socialize.GSObject;
import com.gigya.socialize.Logger;
import com.gigya.socialize.ResultCallback;
import com.gigya.socialize.SocializeResponse;

import java.util.Locale;

final class ErrorResponseRunnable implements Runnable {
    final WebViewRequest request;
    private final String error;
    private final int errorCode;
    
    ErrorResponseRunnable(WebViewRequest request, int errorCode, String error) {
        this.request = request;
        this.errorCode = errorCode;
        this.error = error;
    }
    
    @Override
    public final void run() {
        // Locale.US keeps the lowercasing independent of the device language, so a type named
        // showLoginUI yields showloginui.
        String method = request.type.toString().toLowerCase(Locale.US);
        ResultCallback callback = request.callback;
        GSObject params = request.params;
        Logger logger = request.logger;
        SocializeResponse response = new SocializeResponse(method, params, errorCode, logger, (byte) 0);
        callback.onResult(response);
    }
}
