/*
 * Captures the request, web view and finished URL when a page loads and the request has a progress
 * listener. Its run step reads that listener from the request.
 */
package com.gigya.socialize.android;

import android.webkit.WebView;

import com.gigya.socialize.android.auth.ProgressListener;

final class PageFinishedRunnable implements Runnable {
    private final WebView view;
    private final String url;
    final WebViewRequest request;
    
    PageFinishedRunnable(WebViewRequest request, WebView webView, String url) {
        this.request = request;
        view = webView;
        this.url = url;
    }

    @Override
    public final void run() {
        ProgressListener progressListener = request.progressListener;
    }
}
