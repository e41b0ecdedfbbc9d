/*
 * Callback contract for page readiness, load failure, overridden URLs and error messages.
 */
package com.pelvazo.lyricplayer.android.player.module;

public interface WebViewListener {
    public void onPageReady();
    public void onLoadFailed();
    public void onUrlOverridden(String url);
    public void showError(String msg);
}
