/*
 * Forwards page enter and exit events into the loaded page by calling the JavaScript functions
 * onPageEnter or onPageExit, chosen by the message's what code.
 */
package com.pelvazo.lyricplayer.android.player.module;

import android.os.Handler;
import android.os.Message;

final class PageEventHandler extends Handler {
	static final int PAGE_ENTER = 0;
	static final int PAGE_EXIT = 1;
	
    final TWWebView webView;
    
    PageEventHandler(TWWebView webView){
    	this.webView = webView;
    }
    
    @Override public final void handleMessage(Message msg) {
        if (webView.mIsLoaded){
            switch(msg.what){
            case PAGE_ENTER:
                webView.loadUrl("javascript:onPageEnter()");
                break;
            case PAGE_EXIT:
                webView.loadUrl("javascript:onPageExit()");
                break;
            }
        } else {
            // Page not loaded yet: try again shortly.
            webView.mHandler.sendMessageDelayed(webView.mHandler.obtainMessage(msg.what), 200);
        }
    }
}
