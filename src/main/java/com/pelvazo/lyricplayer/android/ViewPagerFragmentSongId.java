/*
 * Song-id pager with two pages: the start activity chosen by the application subclass, followed by
 * song-id history. Its title comes from a string resource whatever shortTitle is, and it adds no
 * menu items.
 */
package com.pelvazo.lyricplayer.android;

import com.pelvazo.lyricplayer.android.common.AppInfo;
import com.pelvazo.lyricplayer.android.connected.SongIdHistoryActivity;
import com.pelvazo.lyricplayer.android.actionbar.MenuCreatingFragment;
import com.pelvazo.lyricplayer.android.actionbar.MenuPreparingFragment;
import com.pelvazo.lyricplayer.android.viewpager.ViewPagerFragment;
import com.pelvazo.lyricplayer.android.viewpager.ViewPagerState;

public class ViewPagerFragmentSongId extends ViewPagerFragment implements MenuCreatingFragment, MenuPreparingFragment {

    @Override
    public final String getFragmentTitle(boolean shortTitle) {
        return getActivity().getString(R.string.songid);
    }

    @Override
    protected final ViewPagerState getPages() {
        // Assumes the host is MainTabbedActivity and the application is a LyricPlayerLib. Either
        // cast throws otherwise.
        AppInfo appInfo = (LyricPlayerLib) ((MainTabbedActivity) getActivity()).getApplication();

        ViewPagerState pageState = new ViewPagerState();
        // Pages are added in order: start screen first, then history.
        pageState.addPage(appInfo.getStartActivityClass().getCanonicalName());
        pageState.addPage(SongIdHistoryActivity.class.getCanonicalName());
        return pageState;
    }

    /**
     * Contributes and prepares no menu items.
     */
    @Override
    public final void createMenu(com.actionbarsherlock.view.Menu menu, com.actionbarsherlock.view.MenuInflater menuInflater) {
    }
    
    @Override
    public final void prepareMenu(com.actionbarsherlock.view.Menu menu) {
        
    }
}
