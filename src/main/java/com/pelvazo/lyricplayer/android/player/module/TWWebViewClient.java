/*
 * Tracks the web view's load and error state in its mIsLoaded and mIsError flags and reports
 * outcomes to its listener. Before the first page finishes, WebView follows links itself;
 * afterwards every navigation is handed to launchIfPelvaZoURI or an external ACTION_VIEW activity
 * instead.
 */
package com.pelvazo.lyricplayer.android.player.module;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelvazo.lyricplayer.R;

final class TWWebViewClient extends WebViewClient {
	final TWWebView webView;
	
    TWWebViewClient(TWWebView webView){
		this.webView = webView;
	}

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		// Cleared at each start so an error from a previous load does not suppress callbacks for
		// this one.
		webView.mIsError = false;
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);

		// Load images now that the page has finished loading.
		view.getSettings().setLoadsImagesAutomatically(true);
		
		webView.mIsLoaded = true;
		webView.fixView();
		
		if (webView.listener != null) {
		    // onPageFinished also fires after a failed load, so this check keeps onLoadComplete
		    // from following onError.
		    if (webView.mIsError == false) {
		        webView.listener.onLoadComplete();
		        webView.listener.onTitleChanged(view.getTitle());
		    }
		}
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {

		if (webView.mIsLoaded) {
            if (webView.listener != null) {
                webView.listener.onLaunchUrl(url);
            }
            
            if (webView.launchIfPelvaZoURI(url) == false) {
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                webView.getContext().startActivity(intent);
            }
            
		}
		
		// False before the first load lets WebView load the URL itself; true afterwards stops it
		// navigating.
		return webView.mIsLoaded;
	}

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        
        webView.mIsError = true;
        
        if (webView.listener != null) {
            webView.listener.onTitleChanged(webView.getContext().getString(R.string.unable_to_load));
            webView.listener.onError();
        }
    }
}
