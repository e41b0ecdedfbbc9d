/*
 * Clears the fragment's view-pager manager and then dismisses the navigator. No condition guards
 * the clear, so it runs on every click.
 */
package com.pelvazo.lyricplayer.android.home;

import android.view.View;

final class SideNavigatorClearClickListener implements View.OnClickListener {
    final SideNavigatorFragment fragment;

    SideNavigatorClearClickListener(SideNavigatorFragment f) {
        this.fragment = f;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        this.fragment.getViewPagerManager().clear();
        SideNavigatorFragment.dismissNavigator(this.fragment);
    }
}
