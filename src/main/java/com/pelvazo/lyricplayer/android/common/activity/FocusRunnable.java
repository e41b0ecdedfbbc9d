/*
 * When run, tells the fragment's gridView that a focusable view is available, passing the grid
 * itself; gridView is read at run time.
 */
package com.pelvazo.lyricplayer.android.common.activity;

final class FocusRunnable implements Runnable {
    final AbsStaggeredGridFragment fragment;
    
    FocusRunnable(final AbsStaggeredGridFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        this.fragment.gridView.focusableViewAvailable(this.fragment.gridView);
    }
}
