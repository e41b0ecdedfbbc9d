/*
 * Ignores the delivered value and asks the fragment to update its mini player. This does the same
 * work as the media-data callback but is driven by ValueCallback events.
 */
package com.pelvazo.lyricplayer.android.home;

import com.pelvazo.lyricplayer.android.common.activity.ValueCallback;

final class SideNavigatorRedrawListener implements ValueCallback<Object> {
    final SideNavigatorFragment fragment;

    SideNavigatorRedrawListener(SideNavigatorFragment f) {
        this.fragment = f;
    }

    @Override // com.pelvazo.lyricplayer.android.common.activity.ValueCallback
    public void accept(Object unused) {
        this.fragment.updateMiniPlayer();
    }
}
