// Stand-in for the androidjhlabs image filters' pixel helpers (com.jabistudio.androidjhlabs.filter.util;
// not on any registry).
package com.jabistudio.androidjhlabs.filter.util;

public class PixelUtils {
    /** The value limited to 0..255. */
    public static int clamp(int c) {
        return c < 0 ? 0 : c > 255 ? 255 : c;
    }
}
