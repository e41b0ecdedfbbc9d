// Stand-in for the androidjhlabs image filters (com.jabistudio.androidjhlabs.filter; not on any
// registry, and com.jhlabs:filters works on AWT images, which Android lacks). Filters work on ARGB
// int[] pixels and return new pixels; this one stretches each channel so that the low level (0..1)
// becomes black and the high level white.
package com.jabistudio.androidjhlabs.filter;

import com.jabistudio.androidjhlabs.filter.util.PixelUtils;

public class LevelsFilter extends PointFilter {
    private float lowLevel = 0f;
    private float highLevel = 1f;
    private final int[] table = new int[256];

    public void setLowLevel(float lowLevel) { this.lowLevel = lowLevel; }
    public void setHighLevel(float highLevel) { this.highLevel = highLevel; }

    @Override
    public int[] filter(int[] src, int width, int height) {
        float range = Math.max(1e-6f, highLevel - lowLevel);
        for (int v = 0; v < 256; v++) table[v] = PixelUtils.clamp(Math.round((v / 255f - lowLevel) / range * 255f));
        return super.filter(src, width, height);
    }

    @Override
    public int filterRGB(int x, int y, int rgb) {
        return mapChannels(rgb, table);
    }
}
