// Stand-in for the androidjhlabs image filters (com.jabistudio.androidjhlabs.filter; not on any
// registry, and com.jhlabs:filters works on AWT images, which Android lacks). Filters work on ARGB
// int[] pixels and return new pixels; this one solarizes: channel values above the middle are
// inverted.
package com.jabistudio.androidjhlabs.filter;

public class SolarizeFilter extends PointFilter {
    private static final int[] TABLE = new int[256];
    static {
        for (int v = 0; v < 256; v++) TABLE[v] = v > 127 ? 255 - v : v;
    }

    @Override
    public int filterRGB(int x, int y, int rgb) {
        return mapChannels(rgb, TABLE);
    }
}
