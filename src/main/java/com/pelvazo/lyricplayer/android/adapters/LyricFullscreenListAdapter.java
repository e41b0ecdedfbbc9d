/*
 * Configures the shared lyric list adapter for the fullscreen lyrics screen. It hands the
 * superclass the fullscreen row layout, a selected-row background and seven text styles, and
 * leaves all binding to the superclass.
 */
package com.pelvazo.lyricplayer.android.adapters;

import android.content.Context;

import com.pelvazo.common.model.LyricLine;
import com.pelvazo.common.view.AbsLyricListView;
import com.pelvazo.lyricplayer.android.R;

import java.util.List;

public class LyricFullscreenListAdapter extends AbsLyricListAdapter {
    /**
     * The styles run previous, current and next for normal mode, then the same three for sync
     * mode, then the selection style.
     */
    private static final int[] FULLSCREEN_TEXT_STYLES = new int[] {
        R.style.textFullLyricsPrev,
        R.style.textFullLyricsCurrent,
        R.style.textFullLyricsNext,
        R.style.textFullLyricsSyncPrev,
        R.style.textFullLyricsSyncCurrent,
        R.style.textFullLyricsSyncNext,
        R.style.textFullLyricsSel
    };
    
        
    public LyricFullscreenListAdapter(Context context, int lyricAdapterId,
            List<LyricLine> lyrics, AbsLyricListView.LyricExtraInfo extraInfo) {
        super(context, lyricAdapterId, lyrics, extraInfo, FULLSCREEN_TEXT_STYLES);
    }
    
    @Override
    protected int getItemResId() {
        return R.layout.lyric_fullscreen_item;
    }

    @Override
    protected int getCurentItemDrawableResId() {
        // The current line and the checked line share this one background.
        return R.drawable.bg_lyric_selected;
    }
    
    @Override
    protected int getCheckedItemDrawableResId() {
        return R.drawable.bg_lyric_selected;
    }
}
