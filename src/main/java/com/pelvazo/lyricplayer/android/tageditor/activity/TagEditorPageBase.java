/*
 * Base for the tag editor pages: when the activity is created it takes the edited MediaInfo from
 * the parent TagEditorFragment, and it gives pages read and write access to the parent's custom
 * art. The parent is found each time through the screen navigator's current view pager. If that
 * pager is not a TagEditorFragment, reads return CUSTOM_ART_NO_CHANGE and writes are ignored.
 */
package com.pelvazo.lyricplayer.android.tageditor.activity;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.common.activity.AbsFragment;
import com.pelvazo.lyricplayer.android.tageditor.common.MediaInfo;
import com.pelvazo.lyricplayer.android.viewpager.ScreenNavigator;
import com.pelvazo.lyricplayer.android.viewpager.ViewPagerFragment;

abstract class TagEditorPageBase extends AbsFragment
{

    private MediaInfo mInfoEdited;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // get edited info from the parent
        ViewPagerFragment f = getScreenNavigator().getCurrentViewPager();
        // With any other pager, mInfoEdited stays null, which pages treat as no song info.
        if (f instanceof TagEditorFragment)
        {
            mInfoEdited = ((TagEditorFragment) f).getInfoEdited();
        }

        super.onActivityCreated(savedInstanceState);
    }

    protected final MediaInfo getInfoEdited()
    {
        return mInfoEdited;
    }

    protected final Bitmap getParentCustomArt()
    {
        // Default returned when no tag editor parent is found, meaning the art is unchanged.
        Bitmap out = TagEditorFragment.CUSTOM_ART_NO_CHANGE;

        ScreenNavigator sn = getScreenNavigator();
        if (sn == null)
        {
            // Throws rather than returning the default, so a call too early in the lifecycle fails
            // loudly instead of silently reading no art.
            throw new IllegalAccessError(
                    "TagEditorPageBase::getParentCustomArt: DO NOT call this method before onActivityCreated() gets called");
        }

        ViewPagerFragment f = sn.getCurrentViewPager();
        if (!(f instanceof TagEditorFragment))
        {
            Log.d("TagEditorPageBase::getParentCustomArt: no pager");
            return out;
        }

        out = ((TagEditorFragment) f).getCustomArt();
        return out;
    }

    protected final void setParentCustomArt(Bitmap v)
    {
        ScreenNavigator sn = getScreenNavigator();
        if (sn == null)
        {
            throw new IllegalAccessError(
                    "TagEditorPageBase::setParentCustomArt: DO NOT call this method before onActivityCreated() gets called");
        }

        // Writes go to whichever TagEditorFragment is current at call time; when there is none,
        // the value is dropped after logging.
        ViewPagerFragment f = sn.getCurrentViewPager();
        if (!(f instanceof TagEditorFragment))
        {
            Log.d("TagEditorPageBase::setParentCustomArt: no pager");
            return;
        }

        ((TagEditorFragment) f).setCustomArt(v);
    }
}
