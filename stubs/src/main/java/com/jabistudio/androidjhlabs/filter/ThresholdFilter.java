// Stand-in for the androidjhlabs image filters (com.jabistudio.androidjhlabs.filter; not on any
// registry, and com.jhlabs:filters works on AWT images, which Android lacks). Filters work on ARGB
// int[] pixels and return new pixels; this one makes pixels whose luminance reaches the threshold
// (127) white and the others black.
package com.jabistudio.androidjhlabs.filter;

public class ThresholdFilter extends PointFilter {
    private int threshold = 127;

    public void setThreshold(int threshold) { this.threshold = threshold; }

    @Override
    public int filterRGB(int x, int y, int rgb) {
        int lum = (((rgb >> 16) & 0xff) * 77 + ((rgb >> 8) & 0xff) * 151 + (rgb & 0xff) * 28) >> 8;
        return (rgb & 0xff000000) | (lum >= threshold ? 0xffffff : 0);
    }
}
