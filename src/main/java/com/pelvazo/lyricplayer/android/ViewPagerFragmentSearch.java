/*
 * Search pager with an empty page state and a blank title in both short and long forms.
 */
package com.pelvazo.lyricplayer.android;

import com.pelvazo.lyricplayer.android.viewpager.ViewPagerFragment;
import com.pelvazo.lyricplayer.android.viewpager.ViewPagerState;

public class ViewPagerFragmentSearch extends ViewPagerFragment {

    @Override
    protected final ViewPagerState createPageState() {
        return new ViewPagerState();
    }

    @Override
    public final String getTitle(boolean shortTitle) {
        return "";
    }
}
