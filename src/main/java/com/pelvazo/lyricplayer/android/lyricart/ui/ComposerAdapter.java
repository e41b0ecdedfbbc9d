/*
 * List adapter for a composer panel that can save its own state and be told to refresh.
 */
package com.pelvazo.lyricplayer.android.lyricart.ui;

import android.os.Parcelable;
import android.widget.ListAdapter;

public interface ComposerAdapter extends ListAdapter {
    Parcelable onSaveInstanceState();
    void onDataChanged();
}
