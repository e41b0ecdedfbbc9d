// Stand-in for the androidjhlabs image filters (com.jabistudio.androidjhlabs.filter; not on any
// registry, and com.jhlabs:filters works on AWT images, which Android lacks). Filters work on ARGB
// int[] pixels and return new pixels; this one inverts the colour channels and keeps alpha.
package com.jabistudio.androidjhlabs.filter;

public class InvertFilter extends PointFilter {
    @Override
    public int filterRGB(int x, int y, int rgb) {
        return rgb ^ 0x00ffffff;
    }
}
