/*
 * Turns a Refreshable callback into the click handler for the main metadata layout. Each refresh
 * logs the click and toggles the song metadata fragment's controls.
 */
package com.pelvazo.lyricplayer.android.player;

import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.fragments.Refreshable;

final class MainLayoutClickListener implements Refreshable {
    final SongMetadataFragment fragment;

    MainLayoutClickListener(SongMetadataFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void refresh() {
        Log.info("MusicPlayerControlFragments Main layout click catched.");
        this.fragment.toggleControls();
    }
}
