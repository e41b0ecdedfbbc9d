/*
 * Base for the album tag-editor pages that sit inside AlbumActivity's pager. In onActivityCreated
 * it takes the edited AlbumInfo from the enclosing pager fragment, so every page reads and writes
 * the same object that the parent compares and saves. The art accessors go through the same pager
 * to read and replace the parent's single custom-art bitmap, so all pages share one art choice.
 * When the pager is not an AlbumActivity, the info stays null and the art getter returns the
 * default bitmap.
 */
package com.pelvazo.lyricplayer.android.tageditor.activity;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.common.activity.AbsFragment;
import com.pelvazo.lyricplayer.android.tageditor.common.AlbumInfo;
import com.pelvazo.lyricplayer.android.viewpager.ScreenNavigator;
import com.pelvazo.lyricplayer.android.viewpager.ViewPagerFragment;

public abstract class AbsAlbumActivity extends AbsFragment {

    /**
     * The parent's working copy itself, as returned by getEditedAlbumInfo, so edits made through
     * it are what the parent saves; it is null until onActivityCreated finds an AlbumActivity
     * pager.
     */
    private AlbumInfo albumInfo;

    protected final AlbumInfo getAlbumInfo() {
        return albumInfo;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        final ViewPagerFragment pager = getViewPagerManager().getCurrentViewPager();
        if (pager instanceof AlbumActivity) {
            albumInfo = ((AlbumActivity) pager).getEditedAlbumInfo();
        }
        super.onActivityCreated(savedInstanceState);
    }
    
    protected final Bitmap getParentCustomArt() {
        // Fallback returned when the pager is not an AlbumActivity.
        Bitmap parentCustomArt = TagEditorFragment.ANDROID_DEFAULT_ALBUM_ART;
        final ScreenNavigator manager = getViewPagerManager();
        if (manager == null) {
            // A null manager means the page is not attached to a pager yet, so the art cannot be
            // reached; this fails at once instead of returning a wrong bitmap.
            throw new IllegalAccessError("AbsAlbumActivity::getParentCustomArt: DO NOT call this method before onActivityCreated() gets called");
        }
        
        final ViewPagerFragment pager = manager.getCurrentViewPager();
        if (pager instanceof AlbumActivity) {
            parentCustomArt = ((AlbumActivity)pager).getCustomArt();
        } else {
            Log.debug("AbsAlbumActivity::getParentCustomArt: no pager");
        }
        return parentCustomArt;
    }
    
    protected final void setParentCustomArt(final Bitmap art) {
        final ScreenNavigator manager = getViewPagerManager();
        if (manager == null) {
            throw new IllegalAccessError("AbsAlbumActivity::setParentCustomArt: DO NOT call this method before onActivityCreated() gets called");
        }
        
        final ViewPagerFragment pager = manager.getCurrentViewPager();
        if (pager instanceof AlbumActivity) {
            ((AlbumActivity)pager).setCustomArt(art);
        } else {
            Log.debug("AbsAlbumActivity::setParentCustomArt: no pager");
        }
    }
}
