/*
 * Maps a FilterType to a newly constructed filter object through a single switch, so each call
 * returns an independent instance. The JHLabs wrappers shown keep their configured engines as
 * fields, so separate callers do not share engine state. A null type returns null before the
 * switch is reached, and any type without a matching case also leaves the result null.
 */
package com.pelvazo.lyricplayer.android.lyricart.filters.impl;

import com.pelvazo.lyricplayer.android.lyricart.filters.Filter;
import com.pelvazo.lyricplayer.android.lyricart.filters.FilterFactory;
import com.pelvazo.lyricplayer.android.lyricart.filters.FilterType;

///////////////////////////////////////////////////////////////////////////////////////////////////

/*
 FilterFactoryImpl
 Image Filter Factory Implementation.
 */

public class FilterFactoryImpl
    implements FilterFactory
{
    //////////////////////////////////////////////////////////////////////////////////////////////////
    // FilterFactory
    //////////////////////////////////////////////////////////////////////////////////////////////////

    // Create a new instance of a filter of the specified type. Returns null for a null or
    // unknown type.
    @Override
    public Filter createFilter(FilterType type)
    {
        Filter out = null;
        // This early return is required because switching on a null enum reference throws a
        // NullPointerException instead of falling through.
        if (type == null) {
            return out;
        }

        // There is no default branch, so a FilterType constant added later without a case here
        // silently produces null rather than an error.
        switch (type) {
        case ASIS:
            out = new FilterAsIsImpl();
            break;

        case GRAYSCALE:
            out = new FilterDummyGrayscaleImpl();
            break;
        case SEPIA:
            out = new FilterDummySepiaImpl();
            break;
        case DUMMY1:
            out = new FilterDummy1Impl();
            break;

        //
        // JHLabs Filters
        //
        case JHLABS_GRAY:
            // The remaining cases wrap engines from the JHLabs Android port. Each constructor
            // shown sets up its engines once, so creating the filter is where that setup cost is
            // paid.
            out = new FilterJHLabsGrayImpl();
            break;
        case JHLABS_GRAYSCALE:
            out = new FilterJHLabsGrayscaleImpl();
            break;
        case JHLABS_INVERT:
            out = new FilterJHLabsInvertImpl();
            break;
        case JHLABS_SOLARIZE:
            out = new FilterJHLabsSolarizeImpl();
            break;
        case JHLABS_GLOW:
            out = new FilterJHLabsGlowImpl();
            break;
        case JHLABS_WATER:
            out = new FilterJHLabsWaterImpl();
            break;
        case JHLABS_PINCH:
            out = new FilterJHLabsPinchImpl();
            break;
            
        case JHLABS_BOX_BLUR:
            out = new FilterJHLabsBoxBlurImpl();
            break;
        case JHLABS_POSTERIZE:
            out = new FilterJHLabsPosterizeImpl();
            break;
        case JHLABS_SPHERE:
            out = new FilterJHLabsSphereImpl();
            break;
        case JHLABS_BLACK_WHITE:
            out = new FilterJHLabsBlackWhiteImpl();
            break;
            
        case JHLABS_BLACK_WHITE_BLUR:
            out = new FilterJHLabsBlackWhiteBlurImpl();
            break;
        case JHLABS_NOISE:
            out = new FilterJHLabsNoiseImpl();
            break;
        case JHLABS_SEPIA_NOISE:
            out = new FilterJHLabsSepiaNoiseImpl();
            break;
        case JHLABS_POLARIZE:
            out = new FilterJHLabsPolarizeImpl();
            // Callers must handle a null result, because an unlisted type ends up here with out
            // still null.
            break;
        }
        
        // done
        return out;
    }

}

///////////////////////////////////////////////////////////////////////////////////////////////////
