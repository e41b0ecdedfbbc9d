// Stand-in for the androidjhlabs image filters (com.jabistudio.androidjhlabs.filter; not on any
// registry, and com.jhlabs:filters works on AWT images, which Android lacks). Filters work on ARGB
// int[] pixels and return new pixels; this one blurs by averaging over a box, horizontally then
// vertically.
package com.jabistudio.androidjhlabs.filter;

public class BoxBlurFilter {
    private float hRadius = 2;
    private float vRadius = 2;

    public void setRadius(float radius) { hRadius = vRadius = radius; }
    public void setHRadius(float radius) { hRadius = radius; }
    public void setVRadius(float radius) { vRadius = radius; }

    public int[] filter(int[] src, int width, int height) {
        int[] tmp = new int[width * height];
        int[] dst = new int[width * height];
        blur(src, tmp, width, height, Math.round(hRadius));
        blur(tmp, dst, height, width, Math.round(vRadius));
        return dst;
    }

    /** Blurs each row of in and writes it transposed into out. */
    static void blur(int[] in, int[] out, int width, int height, int radius) {
        int size = 2 * radius + 1;
        for (int y = 0; y < height; y++) {
            int row = y * width;
            for (int x = 0; x < width; x++) {
                int a = 0, r = 0, g = 0, b = 0;
                for (int k = -radius; k <= radius; k++) {
                    int p = in[row + Math.max(0, Math.min(width - 1, x + k))];
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                }
                out[x * height + y] = ((a / size) << 24) | ((r / size) << 16) | ((g / size) << 8) | (b / size);
            }
        }
    }
}
