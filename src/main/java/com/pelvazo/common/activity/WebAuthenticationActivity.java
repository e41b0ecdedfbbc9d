package com.pelvazo.common.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

/**
 * The class represents a base class that displays a full-screen web view with a progress bar
 * and implements an {@link Activity}. It also provides handy {@link WebViewClient} to track 
 * {@code shouldOverrideUrlLoading} events and a {@link WebChromeClient} to handle progress change.
 */
public abstract class WebAuthenticationActivity extends Activity {

    private WebView mWebView;
    private LinearLayout mContentView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so these calls come first.
        requestWindowFeature(Window.FEATURE_PROGRESS);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        // initLayout assigns mContentView itself, and the returned layout is assigned again here;
        // an override has to return the layout it wants shown.
        mContentView = initLayout();
        setContentView(mContentView);
        mWebView = initWebView();
        mWebView.setWebChromeClient(new FbWebChrome());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new InternalWebViewClient());
        // Runs last, after the layout and web view exist and both clients are set; an override
        // that skips addView leaves the web view off the screen.
        setupWebView();
    }
    
    /**
     * Returns the web view associated with this activity.
     * @return The web view associated with this activity.
     */
    public WebView getWebView() {
        return mWebView;
    }
    
    /**
     * Returns the new web view to use.
     * @return The new web view to use.
     */
    protected WebView initWebView() {
        return new WebView(this);
    }
    
    /**
     * Returns the content view.
     * @return The content view.
     */
    public LinearLayout getContentView() {
        return mContentView;
    }
    
    /**
     * This method is called when the layout has been inflated and the web instance
     * has been allocated. Its purpose is to add the web view to the layout. Override if the
     * default layout params (MATCH_PARENT/MATCH_PARENT) are not appropriate.
     */
    protected void setupWebView() {
        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        mContentView.addView(mWebView, lp);
    }

    /**
     * Initializes and returns the main layout. The default implementation returns a LinearLayout
     * which spans the parent area.
     * @return The main layout.
     */
    protected LinearLayout initLayout() {
        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        mContentView = new LinearLayout(this);
        mContentView.setLayoutParams(lp);
        return mContentView;
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the cache with true also removes files on disk, so cached pages from the
        // session are not kept.
        mWebView.clearCache(true);
        if (mWebView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
        }
        mWebView.destroy();
    }

    

    @Override
    protected void onStart() {
        super.onStart();
        
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * This class enables chrome-like interaction with the web application
     */
    protected class FbWebChrome extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 0 or 100 both bars are hidden, so finishing a load removes the progress display.
            if(newProgress > 0 && newProgress < 100) {
                setProgressBarVisibility(true);
                // The window progress scale runs to 10000, so a web progress of 50 becomes 5000.
                setProgress(newProgress * 100);
                setProgressBarIndeterminateVisibility(true);
            }
            else {
                setProgressBarVisibility(false);
                setProgressBarIndeterminateVisibility(false);
            }
        }
    }
    
    protected class InternalWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Subclasses decide per URL whether to handle the navigation themselves: true stops
            // the web view from loading the URL.
            return handleUrlLoading(view, url);
        }   
    }
    
    protected abstract boolean handleUrlLoading(WebView aWebView, String aUrl);
    

}
