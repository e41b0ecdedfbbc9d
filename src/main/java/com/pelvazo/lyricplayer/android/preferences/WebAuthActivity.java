/*
 * Base of the settings' web sign-in screens: the shared web view screen, where a page the
 * subclass does not claim loads in the web view itself.
 */
package com.pelvazo.lyricplayer.android.preferences;

import android.webkit.WebView;

import com.pelvazo.common.activity.WebAuthenticationActivity;

public abstract class WebAuthActivity extends WebAuthenticationActivity {

	@Override
	protected boolean handleUrlLoading(WebView view, String url) {
		return false;
	}
}
