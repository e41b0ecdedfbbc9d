/*
 * Listens for media-data changes and responds to each one by having the fragment update its mini
 * player; the change carries no payload.
 */
package com.pelvazo.lyricplayer.android.home;

import com.pelvazo.common.media.MediaDataListener;

final class SideNavigatorRedrawCallback implements MediaDataListener {
    final SideNavigatorFragment fragment;

    SideNavigatorRedrawCallback(SideNavigatorFragment f) {
        this.fragment = f;
    }

    @Override // com.pelvazo.common.media.MediaDataListener
    public void onMediaDataChanged() {
        this.fragment.updateMiniPlayer();
    }
}
