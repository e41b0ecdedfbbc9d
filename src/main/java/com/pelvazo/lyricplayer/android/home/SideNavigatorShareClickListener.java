/*
 * Saves the fragment's view state through the main activity's view-state saver, then dismisses the
 * navigator. The fragment itself is the object passed to saveState.
 */
package com.pelvazo.lyricplayer.android.home;

import android.view.View;

final class SideNavigatorShareClickListener implements View.OnClickListener {
    final SideNavigatorFragment fragment;

    SideNavigatorShareClickListener(SideNavigatorFragment f) {
        this.fragment = f;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        SideNavigatorFragment.getMainActivity(this.fragment).getViewStateSaver().saveState(this.fragment);
        SideNavigatorFragment.dismissNavigator(this.fragment);
    }
}
