/*
 * Holds the label TextView of an autocomplete row so that recycled rows can skip findViewById.
 */
package com.pelvazo.lyricplayer.android.profile;

import android.widget.TextView;

final class ViewHolder {
    TextView label;

    ViewHolder() {
    }
}
