/*
 * Contract for dismissing or cancelling a dialog fragment, each call returning a boolean.
 */
package com.pelvazo.lyricplayer.android.common.activity;

public interface DialogFragmentDismisser {
    boolean dismissDialogFragment();
    boolean cancelDialogFragment();
}
