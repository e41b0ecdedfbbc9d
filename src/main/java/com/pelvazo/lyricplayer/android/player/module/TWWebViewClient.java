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
		webView.loadFailed = false;
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);

		// Load images now that the page has finished loading.
		view.getSettings().setLoadsImagesAutomatically(true);
		
		webView.pageLoaded = true;
		webView.requestParentLayout();
		
		if (webView.listener != null) {
		    if (webView.loadFailed == false) {
		        webView.listener.onPageReady();
		        webView.listener.showError(view.getTitle());
		    }
		}
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {

		if (webView.pageLoaded) {
            if (webView.listener != null) {
                webView.listener.onUrlOverridden(url);
            }
            
            if (webView.handlePelvaZoUrl(url) == false) {
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                webView.getContext().startActivity(intent);
            }
            
		}
		
		return webView.pageLoaded;
	}

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        
        webView.loadFailed = true;
        
        if (webView.listener != null) {
            webView.listener.showError(webView.getContext().getString(R.string.unable_to_load));
            webView.listener.onLoadFailed();
        }
    }
}
