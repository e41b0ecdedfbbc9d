/*
 * Chrome client for the login web view activity: it answers every JavaScript alert silently and
 * passes page-load progress to the activity when the shared progressEnabled flag is on.
 */
package com.gigya.socialize.android;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class ActivityChromeClient extends WebChromeClient {
    final GSWebViewActivity activity;
    
    ActivityChromeClient(GSWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // Confirming the result and returning true means no alert dialog appears and the page
        // script carries on.
        result.confirm();
        return true;
    }

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        if (SocializeClient.progressEnabled) {
            // Scales the value by 100, so a reported progress of 45 becomes 4500.
            activity.setProgress(newProgress * 100);
        }
    }

}
