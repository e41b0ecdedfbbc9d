// Stand-in for the androidjhlabs image filters (com.jabistudio.androidjhlabs.filter; not on any
// registry, and com.jhlabs:filters works on AWT images, which Android lacks). Filters work on ARGB
// int[] pixels and return new pixels; this one adds a blurred copy of the image to itself, so light
// areas glow.
package com.jabistudio.androidjhlabs.filter;

import com.jabistudio.androidjhlabs.filter.util.PixelUtils;

public class GlowFilter {
    private float amount = 0.5f;
    private final BoxBlurFilter blur = new BoxBlurFilter();

    public GlowFilter() { blur.setRadius(3); }

    public void setAmount(float amount) { this.amount = amount; }

    public int[] filter(int[] src, int width, int height) {
        int[] blurred = blur.filter(src, width, height);
        int[] dst = new int[src.length];
        for (int i = 0; i < src.length; i++) {
            int p = src[i], q = blurred[i];
            int r = PixelUtils.clamp(((p >> 16) & 0xff) + (int) (amount * ((q >> 16) & 0xff)));
            int g = PixelUtils.clamp(((p >> 8) & 0xff) + (int) (amount * ((q >> 8) & 0xff)));
            int b = PixelUtils.clamp((p & 0xff) + (int) (amount * (q & 0xff)));
            dst[i] = (p & 0xff000000) | (r << 16) | (g << 8) | b;
        }
        return dst;
    }
}
