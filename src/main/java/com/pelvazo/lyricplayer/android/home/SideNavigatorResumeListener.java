/*
 * Completes a pending rewards request once the session reports ready. The fragment's
 * navigatorVisible flag stands for that request and is set by the retry dialog handler.
 */
package com.pelvazo.lyricplayer.android.home;

import com.pelvazo.lyricplayer.android.obvefen.ObveFenListener;

final class SideNavigatorResumeListener implements ObveFenListener {
    final SideNavigatorFragment fragment;

    @Override // com.pelvazo.lyricplayer.android.obvefen.ObveFenListener
    public void onSessionReady() {
        if (this.fragment.navigatorVisible) {
            // Cleared before opening, so a repeated ready event cannot open rewards a second time.
            this.fragment.navigatorVisible = false;
            this.fragment.openRewards();
        }
    }

    SideNavigatorResumeListener(SideNavigatorFragment f) {
        this.fragment = f;
    }
}
