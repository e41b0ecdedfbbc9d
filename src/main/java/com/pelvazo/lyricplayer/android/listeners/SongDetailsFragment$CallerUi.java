/*
 * Names each calling screen and stores its label string resource in labelRes, set through the
 * constructor.
 */
package com.pelvazo.lyricplayer.android.listeners;

import com.pelvazo.lyricplayer.R;

/**
 * Identifies the calling UI, together with its label string.
 */
public enum SongDetailsFragment$CallerUi {
    DETAILS(R.string.details),
    FEED(R.string.feed),
    PLAYBACKS(R.string.playbacks),
    POPULAR(R.string.popular),
    PROFILE(R.string.profile);

    public final int labelRes;

    SongDetailsFragment$CallerUi(int labelRes) {
        this.labelRes = labelRes;
    }
}
