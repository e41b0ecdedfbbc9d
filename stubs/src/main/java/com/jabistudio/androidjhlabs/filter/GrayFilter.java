// Stand-in for the androidjhlabs image filters (com.jabistudio.androidjhlabs.filter; not on any
// registry, and com.jhlabs:filters works on AWT images, which Android lacks). Filters work on ARGB
// int[] pixels and return new pixels; this one greys an image out, moving each channel halfway to
// white.
package com.jabistudio.androidjhlabs.filter;

public class GrayFilter extends PointFilter {
    @Override
    public int filterRGB(int x, int y, int rgb) {
        int r = (255 + ((rgb >> 16) & 0xff)) / 2, g = (255 + ((rgb >> 8) & 0xff)) / 2, b = (255 + (rgb & 0xff)) / 2;
        return (rgb & 0xff000000) | (r << 16) | (g << 8) | b;
    }
}
