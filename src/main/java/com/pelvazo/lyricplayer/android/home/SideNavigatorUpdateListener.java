/*
 * Discards the delivered value and has the fragment update its login visibility, so every event
 * routed here makes the fragment recompute it.
 */
package com.pelvazo.lyricplayer.android.home;

import com.pelvazo.lyricplayer.android.common.activity.ValueCallback;

final class SideNavigatorUpdateListener implements ValueCallback<Object> {
    final SideNavigatorFragment fragment;

    SideNavigatorUpdateListener(SideNavigatorFragment f) {
        this.fragment = f;
    }

    @Override // com.pelvazo.lyricplayer.android.common.activity.ValueCallback
    public void accept(Object unused) {
        this.fragment.updateLoginVisibility();
    }
}
