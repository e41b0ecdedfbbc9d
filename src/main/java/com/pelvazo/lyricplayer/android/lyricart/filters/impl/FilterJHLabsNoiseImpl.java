/*
 * Adds random noise to each pixel with one NoiseFilter that is configured once here. doFilter
 * passes the pixel array through unchanged in layout, and the base class rebuilds the bitmap from
 * the result.
 */
package com.pelvazo.lyricplayer.android.lyricart.filters.impl;

import com.jabistudio.androidjhlabs.filter.NoiseFilter;
import com.pelvazo.lyricplayer.android.lyricart.filters.FilterType;

///////////////////////////////////////////////////////////////////////////////////////////////////

public class FilterJHLabsNoiseImpl
    extends FilterJHLabsBase
{
    // engine
    private NoiseFilter mEngine;

    public FilterJHLabsNoiseImpl()
    {
        // create engine
        mEngine = new NoiseFilter();
        // In the JHLabs NoiseFilter, distribution 0 selects Gaussian noise rather than uniform
        // noise.
        mEngine.setDistribution(0);
        // The strength is fixed for the lifetime of the instance, since doFilter never changes it.
        mEngine.setAmount(32);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    // Filter
    //////////////////////////////////////////////////////////////////////////////////////////////////

    // Returns the type of this filter.
    public FilterType getType()
    {
        return FilterType.JHLABS_NOISE;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    // FilterJHLabsBase
    //////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected int[] doFilter(int[] pixels, int width, int height)
    {
        return mEngine.filter(pixels, width, height);
    }

}

///////////////////////////////////////////////////////////////////////////////////////////////////
