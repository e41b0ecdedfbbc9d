/*
 * Routes JavaScript console output from the web view into the app's common log under one fixed
 * tag, choosing the log call by message level.
 */
package com.pelvazo.lyricplayer.android.player.module;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import com.pelvazo.common.Log;

final class ConsoleChromeClient extends WebChromeClient {
	final TWWebView webView;

	ConsoleChromeClient(TWWebView webView) {
		this.webView = webView;
	}

	@Override
    public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
    	if (consoleMessage.messageLevel() ==  ConsoleMessage.MessageLevel.DEBUG ||
    			consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.LOG) {
    		// DEBUG and LOG share the debug channel, so the two cannot be told apart in the log.
    		Log.debugTagged("PelvaZo JS Console", consoleMessage.message());
    	}
    	else if (consoleMessage.messageLevel() ==  ConsoleMessage.MessageLevel.TIP) {
    		Log.warningTagged("PelvaZo JS Console", consoleMessage.message());
    	}
    	else if (consoleMessage.messageLevel() ==  ConsoleMessage.MessageLevel.WARNING) {
    		Log.errorTagged("PelvaZo JS Console", consoleMessage.message());
    	}
    	else if (consoleMessage.messageLevel() ==  ConsoleMessage.MessageLevel.ERROR) {
    		Log.verboseTagged("PelvaZo JS Console", consoleMessage.message());
    	}
    	
    	// Returning false reports the message as unhandled, so WebView may still apply its own
    	// default console handling.
    	return false;
    }
}
