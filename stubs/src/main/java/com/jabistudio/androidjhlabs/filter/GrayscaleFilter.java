// Stand-in for the androidjhlabs image filters (com.jabistudio.androidjhlabs.filter; not on any
// registry, and com.jhlabs:filters works on AWT images, which Android lacks). Filters work on ARGB
// int[] pixels and return new pixels; this one turns each pixel to its luminance.
package com.jabistudio.androidjhlabs.filter;

public class GrayscaleFilter extends PointFilter {
    @Override
    public int filterRGB(int x, int y, int rgb) {
        int lum = (((rgb >> 16) & 0xff) * 77 + ((rgb >> 8) & 0xff) * 151 + (rgb & 0xff) * 28) >> 8;
        return (rgb & 0xff000000) | (lum << 16) | (lum << 8) | lum;
    }
}
