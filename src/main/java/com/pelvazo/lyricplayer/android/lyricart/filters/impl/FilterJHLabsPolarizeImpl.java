/*
 * Builds a tone mask and overlay-blends it onto the original image. The mask is made by graying
 * the pixels, blurring them heavily, inverting them, and raising the low level until the darkest
 * part of the histogram clips to black. Each stage hands a fresh width*height array to the next,
 * and the blending filter reads stage5 by pixel position.
 */
package com.pelvazo.lyricplayer.android.lyricart.filters.impl;

import com.jabistudio.androidjhlabs.filter.BoxBlurFilter;
import com.jabistudio.androidjhlabs.filter.GrayscaleFilter;
import com.jabistudio.androidjhlabs.filter.InvertFilter;
import com.jabistudio.androidjhlabs.filter.LevelsFilter;
import com.jabistudio.androidjhlabs.filter.PointFilter;
import com.jabistudio.androidjhlabs.filter.util.PixelUtils;
import com.pelvazo.lyricplayer.android.lyricart.filters.FilterType;

///////////////////////////////////////////////////////////////////////////////////////////////////

public class FilterJHLabsPolarizeImpl
    extends FilterJHLabsBase
{
    /**
     * The fraction of all pixels used to pick the low level. For example, 0.3 sends roughly the
     * darkest 30% of the inverted mask to black.
     */
    private static final float THRESHOLD = 0.3f;

    // engines
    private GrayscaleFilter mEngineGrayscale;
    private BoxBlurFilter mEngineBoxBlur;
    private InvertFilter mEngineInvert;
    private LevelsFilter mEngineLevels;

    public FilterJHLabsPolarizeImpl()
    {
        // create engines
        mEngineGrayscale = new GrayscaleFilter();
        mEngineBoxBlur = new BoxBlurFilter();
        mEngineInvert = new InvertFilter();
        mEngineLevels = new LevelsFilter();
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    // Filter
    //////////////////////////////////////////////////////////////////////////////////////////////////

    // Returns the type of this filter.
    public FilterType getType()
    {
        return FilterType.JHLABS_POLARIZE;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    // FilterJHLabsBase
    //////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected int[] doFilter(int[] pixels, final int width, final int height)
    {
        // Graying makes R, G and B equal, which lets the histogram below read the blue byte alone.
        final int[] stage1 = mEngineGrayscale.filter(pixels, width, height);

        int[] stage21 = null;
        {
            // Three passes of the same radius-16 box blur give a much wider, smoother blur than
            // one pass, close to a Gaussian.
            mEngineBoxBlur.setRadius(16.0f);
            stage21 = mEngineBoxBlur.filter(stage1, width, height);
            stage21 = mEngineBoxBlur.filter(stage21, width, height);
            stage21 = mEngineBoxBlur.filter(stage21, width, height);
        }

        final int[] stage3 = mEngineInvert.filter(stage21, width, height);

        // low level: first histogram level at which THRESHOLD of all pixels are covered
        int threshold = 0;
        {
            int[] histogram = new int[256];
            for (int i = 0, c = width * height; i < c; i++) {
                // The blue channel alone stands for brightness, because grayscale and then
                // inversion keep all three channels equal.
                int b = stage3[i] & 0xFF;
                histogram[b]++;
            }

            // For example, a 100x100 image gives round(0.3 * 10000) = 3000 pixels.
            threshold = Math.round(THRESHOLD * (width * height));

            int sum = 0;
            int level = 0;
            // The loop stops one past the bin that reaches the target. If bins 0..9 together hold
            // 3000 pixels, level ends at 10. A target of 0 leaves level at 0.
            while (level <= 255 && sum < threshold) {
                sum += histogram[level];
                level++;
            }
            threshold = level;
        }

        // Dividing by 255 maps the level onto the engine's 0..1 scale. A level of 256 lands
        // slightly above 1.
        mEngineLevels.setLowLevel(threshold / 255f);
        mEngineLevels.setHighLevel(1.0f);
        final int[] stage5 = mEngineLevels.filter(stage3, width, height);

        // overlay-blend the leveled image onto the original
        PointFilter overlayBlending = new PointFilter() {
            @Override
            public int filterRGB(int x, int y, int rgb)
            {
                // Alpha is kept from the original pixel, and the mask's alpha is ignored.
                final int A = (rgb & 0xFF000000);
                final int R = (rgb >> 16) & 0xFF;
                final int G = (rgb >> 8) & 0xFF;
                final int B = (rgb & 0xFF);

                // The x + y*width index assumes the row-major layout that the base class reads the
                // bitmap into.
                final int POSITIVE_COLOR = stage5[x + (y * width)];
                final int POS_R = (POSITIVE_COLOR >> 16) & 0xFF;
                final int POS_G = (POSITIVE_COLOR >> 8) & 0xFF;
                final int POS_B = (POSITIVE_COLOR & 0xFF);

                int NR = blend(R, POS_R);
                int NG = blend(G, POS_G);
                int NB = blend(B, POS_B);
                rgb = A | (NR << 16) | (NG << 8) | NB;
                return rgb;
            }

            private int blend(int base, int overlay)
            {
                // Bases below 128 multiply, so base 64 with overlay 200 gives 100. Otherwise a
                // screen-like curve applies, so base 200 with overlay 100 gives 255 - (155 - 200 +
                // 78) * 2 = 189. Clamping keeps results in 0..255.
                return base < 128
                    ? PixelUtils.clamp((base * overlay) / 128)
                    : PixelUtils.clamp(255 - (((255 - overlay) - base + (base * overlay / 255)) * 2));
            }
        };

        // The blend runs over the untouched input pixels, not over any intermediate stage.
        return overlayBlending.filter(pixels, width, height);
    }

}

///////////////////////////////////////////////////////////////////////////////////////////////////
