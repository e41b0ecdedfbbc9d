/*
 * On click, resets the module fragment's overlays and reloads the module URL into its web view;
 * nothing happens while the fragment has no view.
 */
package com.pelvazo.lyricplayer.android.player.module;

import android.view.View;

import com.pelvazo.lyricplayer.R;

final class RetryClickListener implements View.OnClickListener {
    final WebViewModuleFragment fragment;

    RetryClickListener(WebViewModuleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {

        View rootView = fragment.getView();
        if (rootView != null) {
            View retryOverlay = rootView.findViewById(R.id.retry_overlay);
            // isShown also checks ancestors, so an overlay inside a hidden parent is left
            // untouched here.
            if (retryOverlay != null && retryOverlay.isShown()) {
                retryOverlay.setVisibility(View.GONE);
            }
            
            View progressOverlay = rootView.findViewById(R.id.progress_overlay);
            if (progressOverlay != null && progressOverlay.isShown() == false) {
                progressOverlay.setVisibility(View.VISIBLE);
            }
            
            // The URL is read again from getModuleData on each click.
            fragment.webView.loadUrl(fragment.getModuleData().getUrl());
        }
    }
}
