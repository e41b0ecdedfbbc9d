/*
 * Watches navigation in the login web view and turns its events into outcomes on the activity's
 * request. SSL, navigation and 404 failures become dispatchError calls, and a gsapi result URL
 * becomes deliverResult with its query and fragment parameters. When the login UI page finishes
 * loading and the activity is not finishing, it triggers dispatchCancel. Every handler reaches the
 * request through the activity field, so the activity must already hold a request when the web
 * view starts loading.
 */
package com.gigya.socialize.android;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gigya.socialize.GSObject;

import java.net.MalformedURLException;
import java.net.URL;

final class ActivityWebViewClient extends WebViewClient {

    final GSWebViewActivity activity;
    
    ActivityWebViewClient(GSWebViewActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        SocializeClient.logFormat("onReceivedSslError error=%s", error);
        // The base WebViewClient handler cancels the load, so the page does not proceed past the
        // certificate error.
        super.onReceivedSslError(view, handler, error);
        activity.request.logger.log("SSL Error: " + error);
        activity.request.dispatchError(500, error.toString());
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        SocializeClient.logResponse();
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean ret = false;
        if (url.startsWith("gsapi://result/")) {
            SocializeClient.logResponse();
            activity.request.logger.log("Navigating to " + url);
            String httpUrl = url.replace("gsapi", "http");
            GSObject responseParams = new GSObject();

            try {
                URL u = new URL(httpUrl);
                // Query and fragment parameters are merged into one object. If the URL is
                // malformed, the empty object is still delivered.
                responseParams.parseQueryString(u.getQuery());
                responseParams.parseQueryString(u.getRef());
            }
            catch (MalformedURLException e) {
            }
            
            activity.request.deliverResult(responseParams);
            // Returning true stops the web view from trying to load the gsapi URL itself.
            ret = true;
        }
        
        return ret;
    }

    @Override
    public final void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        // A page title starting with 404 is reported as error 404 and skips the cancel and
        // progress-listener steps.
        if (webView.getTitle() != null && webView.getTitle().startsWith("404")) {
            activity.request.dispatchError(404, webView.getTitle());
        }
        else {
            if (url.startsWith("http://socialize.gigya.com/gs/mobile/loginui.aspx") && !activity.isFinishing()) {
                activity.request.dispatchCancel();
            }
            
            WebViewRequest request = activity.request;
            if (request.progressListener != null) {
                // Because run is called directly, the runnable executes on this callback's thread
                // before onPageFinished returns.
                new Thread(new PageFinishedRunnable(request, webView, url)).run();
            }
        }
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        SocializeClient.logEntry();
        activity.request.logger.log("Navigation Error: " + description);
        activity.request.dispatchError(errorCode, description);
    }
}
