/*
 * Hosts a TWWebView that loads a URL passed in the arguments and reports the page's title to the
 * host as the fragment title. On first creation it reads the URL and an optional title from the
 * arguments and loads the page, or calls goBack when no URL is present. On recreation it restores
 * the web view's saved history instead of reloading. Web view state is captured in two places:
 * onDestroyView keeps it in a field while the fragment outlives its view, and onSaveInstanceState
 * writes either the live view's state or that field. Page events come back through the listener
 * callbacks, which switch the progress and retry overlays.
 */
package com.pelvazo.lyricplayer.android.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.lyricplayer.android.actionbar.OnPrepareOptionsMenuListener;
import com.pelvazo.lyricplayer.android.common.activity.AbsFragment;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.android.fragments.FragmentTitleProvider;
import com.pelvazo.lyricplayer.android.player.module.TWWebView;
import com.pelvazo.lyricplayer.library.R;

public class WebViewFragment extends AbsFragment implements TWWebView.TWWebViewListener, FragmentTitleProvider, OnPrepareOptionsMenuListener {

	public static final String PARAM_URL = "url";
	public static final String PARAM_FRAGMENT_TITLE = "title";
	/**
	 * Key under which the web view's own state bundle is nested inside the fragment's saved state.
	 */
	private static final String WEB_VIEW_STATE = "web_view_state"; 
	TWWebView mWebView;
	/**
	 * Snapshot taken in onDestroyView, so onSaveInstanceState can still save the page history
	 * after the view and mWebView are gone.
	 */
	Bundle mWebViewState;
	String mFragmentTitle;

	public void setArguments(String url) {
		setArguments(url, null);
	}

	/**
	 * A null title is stored as is, so getFragmentTitle returns null until the page reports its
	 * own title.
	 */
	public void setArguments(String url, String title) {
		Log.d("WebViewFragment::" + url);
		Bundle b = new Bundle();
		b.putString(PARAM_URL, url);
		b.putString(PARAM_FRAGMENT_TITLE, title);
		setArguments(b);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.webview, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mWebView = (TWWebView)findViewById(R.id.web);
		// The protocol is set before any loadUrl below, so the first page load can already carry
		// the Authorization header.
		mWebView.setPelvaZoProtocol(getFragmentActivity().getPelvaZoProtocol());
		mWebView.setListener(this);

		// Restoring skips loadUrl, so the saved page and its history are shown instead of a fresh
		// copy of the URL.
		if (savedInstanceState != null && savedInstanceState.getBundle(WEB_VIEW_STATE) != null) {
			mWebView.restoreState(savedInstanceState.getBundle(WEB_VIEW_STATE));
			Bundle args = getArguments();
			if (args != null) {
				mFragmentTitle = args.getString(PARAM_FRAGMENT_TITLE);
			}
		} else {
			Bundle b = getArguments();
			if (b != null) {
				mFragmentTitle = b.getString(PARAM_FRAGMENT_TITLE);
			}
			// A missing or empty URL leaves nothing to show, so the fragment navigates back
			// instead of loading.
			if (b == null || !StringUtils.hasChars(b.getString(PARAM_URL))) {
				goBack();
			} else {
				mWebView.loadUrl(b.getString(PARAM_URL));
			}
		}
	}

	@Override
	public void onDestroyView() {
		mWebViewState = new Bundle();
		// The listener is cleared before the view is torn down, so page callbacks arriving later
		// are dropped rather than reaching this fragment.
		mWebView.setListener(null);
		mWebView.saveState(mWebViewState);
		mWebView.onExit();
		mWebView = null;
		super.onDestroyView();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// mWebView is null after onDestroyView until a new view is built; in that case the
		// snapshot taken there is saved instead.
		if (mWebView != null) {
			Bundle state = new Bundle();
			mWebView.saveState(state);
			outState.putBundle(WEB_VIEW_STATE, state);
		} else if(mWebViewState != null) {
			outState.putBundle(WEB_VIEW_STATE, mWebViewState);
		}
	}

	@Override
	public void onFragmentShow() {
		super.onFragmentShow();
		mWebView.onEnter();
	}

	@Override
	public void onFragmentHide() {
		super.onFragmentHide();
		mWebView.onExit();
	}

	@Override
	public void onLoadComplete() {
		View v = findViewById(R.id.progress_overlay);
		if (v != null) {
			v.setVisibility(View.GONE);
		}
	}

	@Override
	public void onLaunchUrl(String url) {
		Log.v("Overriden loading url: " + url + "  in: " + WebViewFragment.class.getName());
	}

	@Override
	public void onError() {
		// The page and progress overlay are hidden and the retry overlay is shown in their place.
		mWebView.setVisibility(View.GONE);
		View v = findViewById(R.id.progress_overlay);
		if (v != null) {
			v.setVisibility(View.GONE);
		}
		v = findViewById(R.id.retry_overlay);
		if (v != null) {
			v.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onTitleChanged(String title) {
		mFragmentTitle = title;
		// The title is always stored, but the host is only notified while the fragment is
		// attached.
		if(isAdded()) {
			notifyTitleChanged();
		}
	}

	@Override
	public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen() {
		return null;
	}
	
	@Override
	public String getFragmentTitle(boolean simple) {
		return mFragmentTitle;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Hide the post action in the web view
		super.onPrepareOptionsMenu(menu);
		MenuItem item = menu.findItem(R.id.menu_post);
		if (item != null) {
			item.setVisible(false);
		}
	}

}
