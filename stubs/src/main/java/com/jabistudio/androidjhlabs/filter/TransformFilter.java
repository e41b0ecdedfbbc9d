// Stand-in for the androidjhlabs image filters (com.jabistudio.androidjhlabs.filter; not on any
// registry, and com.jhlabs:filters works on AWT images, which Android lacks). Filters work on ARGB
// int[] pixels and return new pixels; this one moves pixels: each output pixel takes the source
// pixel that transformInverse() names (nearest, clamped to the edges).
package com.jabistudio.androidjhlabs.filter;

public abstract class TransformFilter {
    protected float centreX = 0.5f;
    protected float centreY = 0.5f;
    protected float radius = 100;
    protected float icentreX;
    protected float icentreY;

    public void setRadius(float radius) { this.radius = radius; }
    public float getRadius() { return radius; }

    /** Writes into out the source position of the output pixel (x, y). */
    protected abstract void transformInverse(int x, int y, float[] out);

    public int[] filter(int[] src, int width, int height) {
        icentreX = width * centreX;
        icentreY = height * centreY;
        int[] dst = new int[width * height];
        float[] out = new float[2];
        for (int y = 0, i = 0; y < height; y++) {
            for (int x = 0; x < width; x++, i++) {
                transformInverse(x, y, out);
                int sx = Math.max(0, Math.min(width - 1, Math.round(out[0])));
                int sy = Math.max(0, Math.min(height - 1, Math.round(out[1])));
                dst[i] = src[sy * width + sx];
            }
        }
        return dst;
    }
}
