/*
 * Opens a profile page in the fragment's view-pager manager, then dismisses the navigator. A new
 * ViewPagerFragmentProfile is built on every click rather than reused.
 */
package com.pelvazo.lyricplayer.android.home;

import android.view.View;

import com.pelvazo.lyricplayer.android.profile.ViewPagerFragmentProfile;

final class SideNavigatorProfileClickListener implements View.OnClickListener {
    final SideNavigatorFragment fragment;

    SideNavigatorProfileClickListener(SideNavigatorFragment f) {
        this.fragment = f;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        this.fragment.getViewPagerManager().open(new ViewPagerFragmentProfile());
        SideNavigatorFragment.dismissNavigator(this.fragment);
    }
}
