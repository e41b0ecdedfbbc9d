/*
 * Lets a dialog fragment attach itself to its dialog and close it.
 */
package com.pelvazo.lyricplayer.android.common.activity;

public interface DialogForFragmentController {
    void dismissFromFragment();
    void setFragment(AbsDialogFragment fragment);
}
