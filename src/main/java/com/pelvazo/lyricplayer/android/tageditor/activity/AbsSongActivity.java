/*
 * Base for the song tag-editor pages that sit inside SongActivity's pager. In onActivityCreated it
 * takes the SongInfo that the enclosing SongActivity returns, so the pages share what that parent
 * holds. The art accessors go through the same pager to read and replace the parent's custom-art
 * bitmap, so all pages share one art choice. When the pager is not a SongActivity, the info stays
 * null and the art getter returns the default bitmap.
 */
package com.pelvazo.lyricplayer.android.tageditor.activity;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.common.activity.AbsFragment;
import com.pelvazo.lyricplayer.android.tageditor.common.SongInfo;
import com.pelvazo.lyricplayer.android.viewpager.ScreenNavigator;
import com.pelvazo.lyricplayer.android.viewpager.ViewPagerFragment;

public abstract class AbsSongActivity extends AbsFragment {

    /**
     * Whatever SongActivity.getSongInfo returns; it is null until onActivityCreated finds a
     * SongActivity pager.
     */
    private SongInfo songInfo;

    protected final SongInfo getSongInfo() {
        return songInfo;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        final ViewPagerFragment pager = getViewPagerManager().getCurrentViewPager();
        if (pager instanceof SongActivity) {
            songInfo = ((SongActivity) pager).getSongInfo();
        }
        super.onActivityCreated(savedInstanceState);
    }
    
    protected final Bitmap getParentCustomArt() {
        // Fallback returned when the pager is not a SongActivity.
        Bitmap parentCustomArt = TagEditorFragment.ANDROID_DEFAULT_ALBUM_ART;
        final ScreenNavigator manager = getViewPagerManager();
        if (manager == null) {
            // A null manager means the page is not attached to a pager yet, so the parent's art
            // cannot be reached; this fails at once.
            throw new IllegalAccessError("AbsSongActivity::getParentCustomArt: DO NOT call this method before onActivityCreated() gets called");
        }
        
        final ViewPagerFragment pager = manager.getCurrentViewPager();
        if (pager instanceof SongActivity) {
            parentCustomArt = ((SongActivity)pager).getCustomArt();
        } else {
            Log.debug("AbsSongActivity::getParentCustomArt: no pager");
        }
        return parentCustomArt;
    }
    
    protected final void setParentCustomArt(final Bitmap art) {
        final ScreenNavigator manager = getViewPagerManager();
        if (manager == null) {
            throw new IllegalAccessError("AbsSongActivity::setParentCustomArt: DO NOT call this method before onActivityCreated() gets called");
        }
        
        final ViewPagerFragment pager = manager.getCurrentViewPager();
        if (pager instanceof SongActivity) {
            ((SongActivity)pager).setCustomArt(art);
        } else {
            Log.debug("AbsSongActivity::setParentCustomArt: no pager");
        }
    }
}
