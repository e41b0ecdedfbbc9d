// Stand-in for the androidjhlabs image filters (com.jabistudio.androidjhlabs.filter; not on any
// registry, and com.jhlabs:filters works on AWT images, which Android lacks). Filters work on ARGB
// int[] pixels and return new pixels; this one cuts each channel down to a number of levels (6
// unless set).
package com.jabistudio.androidjhlabs.filter;

public class PosterizeFilter extends PointFilter {
    private final int[] table = new int[256];

    public PosterizeFilter() { setNumLevels(6); }

    public void setNumLevels(int numLevels) {
        int n = Math.max(2, numLevels);
        for (int v = 0; v < 256; v++) table[v] = 255 * Math.round(v * (n - 1) / 255f) / (n - 1);
    }

    @Override
    public int filterRGB(int x, int y, int rgb) {
        return mapChannels(rgb, table);
    }
}
