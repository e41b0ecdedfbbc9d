/*
 * Passes each MODE it receives to the staggered dashboard's helper via setMode. It plays the same
 * role as the plain dashboard's mode callback, for the staggered layout.
 */
package com.pelvazo.lyricplayer.android.home;

import com.pelvazo.common.media.MPDStatus.MODE;
import com.pelvazo.lyricplayer.android.common.activity.ValueCallback;

final class StaggeredModeListener implements ValueCallback<MODE> {
    final ViewPagerFragmentDashboardStaggered staggered;

    StaggeredModeListener(ViewPagerFragmentDashboardStaggered s) {
        this.staggered = s;
    }

    @Override // com.pelvazo.lyricplayer.android.common.activity.ValueCallback
    public void accept(MODE mode) {
        this.staggered.helper.setMode(mode);
    }
}
