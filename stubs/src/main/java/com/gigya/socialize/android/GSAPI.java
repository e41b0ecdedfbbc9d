// Stand-in for the Gigya socialize SDK's client (com.gigya.socialize.android.GSAPI; no registry
// serves this API). It hands on to the first commit's own copy of the SDK, SocializeClient: login
// and addConnection open the web sign-in screen GSWebViewActivity, other calls go through
// SocializeClient.callApi, whose server side is the plain ApiRequest stand-in.
package com.gigya.socialize.android;

import android.content.Context;

import com.gigya.socialize.GSDictionary;
import com.gigya.socialize.GSObject;
import com.gigya.socialize.GSResponse;
import com.gigya.socialize.GSResponseListener;
import com.gigya.socialize.GSSession;
import com.gigya.socialize.ResultCallback;
import com.gigya.socialize.SocializeResponse;
import com.gigya.socialize.android.event.GSEventListener;

public class GSAPI {
    private final SocializeClient client;
    private GSEventListener eventListener;

    public GSAPI(String apiKey, Context context) {
        client = new SocializeClient(apiKey, context);
    }

    public GSSession getSession() { return new GSSession(client.getSession()); }

    public void setEventListener(GSEventListener listener) { eventListener = listener; }

    private ResultCallback callback(final String method, final String provider, final GSResponseListener listener,
            final Object context) {
        return new ResultCallback() {
            @Override
            public void onResult(SocializeResponse result) {
                if (eventListener != null && result.getErrorCode() == 0) {
                    GSDictionary user = new GSDictionary();
                    user.parseQueryString(com.gigya.socialize.ApiRequest.buildQueryString(result.getData()));
                    if ("login".equals(method)) eventListener.onLogin(provider, user, context);
                    else if ("addConnection".equals(method)) eventListener.onConnectionAdded(provider, user, context);
                    else if ("socialize.removeConnection".equals(method)) eventListener.onConnectionRemoved(provider, context);
                }
                if (listener != null) listener.onGSResponse(method, new GSResponse(result), context);
            }
        };
    }

    public void login(GSObject params, GSResponseListener listener, Object context) throws Exception {
        client.login(params, callback("login", params.getString("provider", null), listener, context));
    }

    public void addConnection(GSObject params, GSResponseListener listener, Object context) {
        new WebViewRequest(WebViewRequest.WebViewRequestType.addConnection, client, params, null,
                callback("addConnection", params.getString("provider", null), listener, context), null).launchActivity();
    }

    public void removeConnetion(GSObject params, GSResponseListener listener, Object context) {
        sendRequest("socialize.removeConnection", params, listener, context);
    }

    public void sendRequest(String method, GSObject params, GSResponseListener listener, Object context) {
        client.callApi(method, params, callback(method, params == null ? null : params.getString("provider", null),
                listener, context));
    }

    public void logout() {
        client.logout();
        if (eventListener != null) eventListener.onLogout(null);
    }
}
