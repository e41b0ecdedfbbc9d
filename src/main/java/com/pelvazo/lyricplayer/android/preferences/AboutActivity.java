/*
 * Shows an about screen whose body is a format string resource filled with a build label and the
 * device locale, then rendered as HTML with tappable links. The text is built once in
 * onActivityCreated. The text view takes focus on each resume, and the post menu item is hidden
 * while this screen is showing.
 */
package com.pelvazo.lyricplayer.android.preferences;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.pelvazo.common.util.span.UrlSpanEx;
import com.pelvazo.lyricplayer.android.MainTabbedActivity;
import com.pelvazo.lyricplayer.android.common.activity.AbsFragment;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.library.R;

import java.util.Locale;

public class AboutActivity extends AbsFragment {
    
	private TextView mTextView;
	public AboutActivity() { }
    
	@Override
	public View onCreateView(
			LayoutInflater inflater,
			ViewGroup parent,
			Bundle savedInstanceState) {
			
		return inflater.inflate(R.layout.preference_about, parent, false);
	}
	
    @SuppressLint("StringFormatMatches")
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);

        mTextView = (TextView) findViewById(R.id.text);
        String text = getString(R.string.prefs_tw_about_body);
        MainTabbedActivity activity = getFragmentActivity();
        // The build value joins the version label, the app version and the build number, so app
        // version "3.1" with build number 42 gives "<label> 3.1.42".
        String buildVal = getString(R.string.pelvazo_version) + " " + activity.getAppVersion() + "." + activity.getAppConfig().getBuildNumber();
        // The locale reads like "en-US", or "en-" when the default locale has no country.
        String localeVal = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
        // The body resource needs two format slots, filled in order with the build value first and
        // the locale second.
        text = String.format(text, buildVal, localeVal);
        mTextView.setText(Html.fromHtml(text));
        // LinkMovementMethod makes the HTML links respond to taps, and then the helper swaps the
        // URL spans for UrlSpanEx spans.
        mTextView.setMovementMethod(LinkMovementMethod.getInstance());
        UrlSpanEx.replaceUrlSpansWithEx(mTextView); 
    }
	
	@Override
	public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen() {
		return PelvaZoAnalytics.TwAnalyticScreen.ABOUT;
	}

	@Override
    public void onResume() {
		super.onResume();
		mTextView.requestFocus();
	}

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem item = menu.findItem(R.id.menu_post);
        if (item != null) {
            // Don't show post button
            item.setVisible(false);
        }
    }

    @Override
    public String getFragmentTitle(boolean isSingleFragment) {
        return getString(R.string.about_pelvazo);
    }
    
}
