/*
 * Shows a web page inside a tab of SmpTabbedActivity. A progress bar is shown until loading
 * completes, and an error message replaces the page if loading fails. Links the page follows load
 * in the same WebView, except market: links, which are handed to any activity handling
 * ACTION_VIEW. Key presses go to the parent's key handler first.
 */
package com.pelvazo.lyricplayer.android.common.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvazo.common.MemoryLeaksManager;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.SmpTabbedActivity;
import com.pelvazo.lyricplayer.android.common.activity.analytics.AbsActivity;

public class GamesActivity extends AbsActivity {
	
	private WebView mWebView;
	private TextView mTextView;
	private ProgressBar mProgress;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MemoryLeaksManager.getInstance().monitorObject(this);
        setContentView(R.layout.games_activity);

        mProgress = (ProgressBar) this.findViewById(R.id.progress_bar);
        // bringToFront keeps the spinner drawn above the WebView until progress reaches 100 and
        // hides it.
        mProgress.bringToFront();
        mProgress.setVisibility(View.VISIBLE);

        mTextView= (TextView) this.findViewById(R.id.error_message);
        mTextView.setVisibility(View.GONE);

        mWebView = (WebView) this.findViewById(R.id.webview);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				if (100 == progress) {
					mProgress.setVisibility(View.GONE);
				}
			}
		});

        mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// After an error the WebView stays hidden; nothing here makes it visible again.
				mTextView.setVisibility(View.VISIBLE);
				mWebView.setVisibility(View.GONE);
			}
        	
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Returning true for every URL stops the WebView from loading links by itself.
				// Non-market URLs are loaded explicitly with loadUrl, which keeps browsing inside
				// this view.
				if (url.startsWith("market://"))
				{
					Intent market_intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
					try {
						GamesActivity.this.startActivity(market_intent);
					} catch (ActivityNotFoundException e) {
						// No installed app handles this link; it is left unopened.
					}
				}
				else
				{
					view.loadUrl(url);
				}

				return true;
			}
		});
    }
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Loading starts in onPostCreate, after onCreate has set up both clients, so the first
		// load already reports progress and errors.
		mWebView.loadUrl("http://www.games-portal.example/mobile/games.aspx?link=true");
	}
	
	/**
     * Our parent activity is "SmpTabbedActivity"
     * It has a special key handler.  Let's use that one instead of the default.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
	{
    	// The parent must be an SmpTabbedActivity. If its handler consumes the key, the default
    	// handling is skipped.
    	if (((SmpTabbedActivity)getParent()).onKeyDown(keyCode, event))
    	{
    		return true;
    	}

        return super.onKeyDown(keyCode, event);
    }

    @Override
	protected String getCodeName() {
		return "12";
	}
    
}
