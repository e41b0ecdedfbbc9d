// Stand-in for the androidjhlabs image filters (com.jabistudio.androidjhlabs.filter; not on any
// registry, and com.jhlabs:filters works on AWT images, which Android lacks). Filters work on ARGB
// int[] pixels and return new pixels; this one maps each pixel on its own through filterRGB().
package com.jabistudio.androidjhlabs.filter;

public abstract class PointFilter {
    public abstract int filterRGB(int x, int y, int rgb);

    public int[] filter(int[] src, int width, int height) {
        int[] dst = new int[width * height];
        for (int y = 0, i = 0; y < height; y++) {
            for (int x = 0; x < width; x++, i++) dst[i] = filterRGB(x, y, src[i]);
        }
        return dst;
    }

    /** The pixel with each colour channel mapped by f, alpha kept. */
    static int mapChannels(int rgb, int[] f) {
        return (rgb & 0xff000000) | (f[(rgb >> 16) & 0xff] << 16) | (f[(rgb >> 8) & 0xff] << 8) | f[rgb & 0xff];
    }
}
