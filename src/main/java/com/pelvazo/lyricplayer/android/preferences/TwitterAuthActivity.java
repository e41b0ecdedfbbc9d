/*
 * Runs the twitter sign-in inside the web view that WebAuthActivity provides: it loads the sign-in
 * page with this device's id appended as a query parameter, then watches navigation for the
 * callback page.
 */
package com.pelvazo.lyricplayer.android.preferences;

import android.webkit.WebView;

import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.common.AbsAppConfigSettings;
import com.pelvazo.lyricplayer.android.common.runnable.SaveTwitterAuthParams;

public class TwitterAuthActivity extends WebAuthActivity {
	
	private static final String TWITTER_AUTH_URL = "https://lyrics.lyricservice.example/lyricsite/services/twitter/twitter.php?test=clear";

	@Override
	protected void onStart() {
		super.onStart();
		setTitle( getString( R.string.twitter_auth ) );
		final WebView wv = getWebView();
        wv.loadUrl(TWITTER_AUTH_URL + "&device=" + AbsAppConfigSettings.getInstance().getDeviceId());
	}
	
	@Override
	protected boolean handleUrlLoading( WebView view, String url ) {
		boolean retval = false;
		
		// The first URL containing "twitter_auth" is treated as the result: its parameters are
		// saved on this thread because run is called directly, the activity closes, and true is
		// returned to WebAuthActivity as handled.
		if ( url.contains( "twitter_auth" ) ) {
			//save params
			new SaveTwitterAuthParams( this, url ).run();
			finish();
			retval = true;
		} else {
			retval = super.handleUrlLoading( view, url );
		}
		
		return retval;
	}
}
