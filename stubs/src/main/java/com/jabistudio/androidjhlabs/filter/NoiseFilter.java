// Stand-in for the androidjhlabs image filters (com.jabistudio.androidjhlabs.filter; not on any
// registry, and com.jhlabs:filters works on AWT images, which Android lacks). Filters work on ARGB
// int[] pixels and return new pixels; this one adds random noise (amount 0..100, GAUSSIAN or
// UNIFORM) to each channel.
package com.jabistudio.androidjhlabs.filter;

import java.util.Random;

import com.jabistudio.androidjhlabs.filter.util.PixelUtils;

public class NoiseFilter extends PointFilter {
    public static final int GAUSSIAN = 0;
    public static final int UNIFORM = 1;

    private final Random random = new Random();
    private int amount = 25;
    private int distribution = UNIFORM;

    public void setAmount(int amount) { this.amount = amount; }
    public void setDistribution(int distribution) { this.distribution = distribution; }

    private int noise(int v) {
        double n = distribution == GAUSSIAN ? random.nextGaussian() : 2 * random.nextDouble() - 1;
        return PixelUtils.clamp((int) (v + n * amount));
    }

    @Override
    public int filterRGB(int x, int y, int rgb) {
        return (rgb & 0xff000000) | (noise((rgb >> 16) & 0xff) << 16) | (noise((rgb >> 8) & 0xff) << 8) | noise(rgb & 0xff);
    }
}
