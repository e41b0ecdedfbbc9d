/*
 * Turns the image into two tones with a threshold engine, then softens it with a horizontal box
 * blur. The thresholded array is passed straight into the blur, and the base class converts the
 * result back to a bitmap.
 */
package com.pelvazo.lyricplayer.android.lyricart.filters.impl;

import com.jabistudio.androidjhlabs.filter.BoxBlurFilter;
import com.jabistudio.androidjhlabs.filter.ThresholdFilter;
import com.pelvazo.lyricplayer.android.lyricart.filters.FilterType;

///////////////////////////////////////////////////////////////////////////////////////////////////

public class FilterJHLabsBlackWhiteBlurImpl
    extends FilterJHLabsBase
{
    // engines
    private ThresholdFilter mEngineBW;
    private BoxBlurFilter mEngineBlur;
    
    /**
     * Both engines are built once and reused on every execute call on this instance.
     */
    public FilterJHLabsBlackWhiteBlurImpl()
    {
        // create engines
        mEngineBW = new ThresholdFilter();
        mEngineBlur = new BoxBlurFilter();
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    // Filter
    //////////////////////////////////////////////////////////////////////////////////////////////////

    // Returns the type of this filter.
    public FilterType getType()
    {
        return FilterType.JHLABS_BLACK_WHITE_BLUR;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    // FilterJHLabsBase
    //////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected int[] doFilter(int[] pixels, int width, int height)
    {
        // Only the horizontal radius is set, so the vertical radius stays at whatever the engine
        // already holds.
        mEngineBlur.setHRadius(9.0f);
        // The order matters: thresholding first gives hard black/white edges that the blur then
        // smears sideways. Blurring first would let the threshold re-harden them.
        return mEngineBlur.filter(mEngineBW.filter(pixels, width, height), width, height);
    }

}

///////////////////////////////////////////////////////////////////////////////////////////////////
