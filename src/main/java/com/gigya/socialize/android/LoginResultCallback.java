/*
 * Completes a login or addConnection flow once the follow-up getUserInfo call returns. Success is
 * routed to the request according to its type, and any nonzero error code goes to dispatchError
 * with its message.
 */
package com.gigya.socialize.android;

import com.gigya.socialize.ResultCallback;
import com.gigya.socialize.SocializeResponse;

final class LoginResultCallback implements ResultCallback {

    final SocializeClient context;
    private final WebViewRequest request;

    LoginResultCallback(SocializeClient context, WebViewRequest request) {
        this.context = context;
        this.request = request;
    }

    @Override
    public final void onResult(SocializeResponse result) {
        if (result.getErrorCode() == 0) {
            // The provider is read from the request's own params, which onWebViewResult fills when
            // chaining from a UI request. It is null if absent.
            String provider = request.params.getString("provider", null);
            // Login additionally stores the provider in preferences before dispatching. Request
            // types other than login and addConnection reach neither branch and get no dispatch on
            // success.
            if (request.type == WebViewRequest.WebViewRequestType.login) {
                context.saveLastLoginProvider(provider);
                request.dispatchResponse(provider, result);
            }

            if (request.type == WebViewRequest.WebViewRequestType.addConnection) {
                request.dispatchSuccess(provider, result);
            }
        } else {
            request.dispatchError(result.getErrorCode(), result.getErrorMessage());
        }
    }
}
