/*
 * Defines the eight text colors offered in the composer, each with a pressed and a drag-back
 * color. getInfoByColor maps a stored ARGB int back to its entry by exact match. The two static
 * color helpers return fixed values whatever arguments they get.
 */
package com.pelvazo.lyricplayer.android.lyricart.ui;

import android.graphics.Color;

public enum ColorInfo {
    COLOR0(Color.WHITE, Color.BLUE, Color.LTGRAY),
    COLOR1(-14013910, Color.BLUE, Color.LTGRAY),
    COLOR2(-6503067, Color.BLUE, Color.LTGRAY),
    COLOR3(-12411684, Color.WHITE, Color.DKGRAY),
    
    COLOR4(-2329278, Color.RED, Color.LTGRAY),
    COLOR5(-2144705, Color.YELLOW, Color.LTGRAY),
    COLOR6(-406491, Color.RED, Color.LTGRAY),
    COLOR7(-4381191, Color.WHITE, Color.LTGRAY),
    ;

    /**
     * The value written to the text color setting and compared by getInfoByColor.
     */
    public int mColor;
    public int mColorPressed;
    public int mColorDragBack;

    ColorInfo(int color, int colorPressed, int colorDragBack) {
        mColor = color;
        mColorPressed = colorPressed;
        mColorDragBack = colorDragBack;
    }

    /**
     * Linear search in declaration order; if two entries share a color the first wins, and any
     * color not in the palette returns null.
     */
    public static ColorInfo getInfoByColor(int color) {
        ColorInfo[] values = ColorInfo.values();
        int index = 0;
        for (; index < values.length; ++index) {
            if (values[index].mColor == color) {
                break;
            }
        }
        return (index < values.length ? values[index] : null);
    }


    /*
     * Returns the same constant pressed color for every entry, regardless of the arguments.
     */
    public static int getPressedColorByColor(ColorInfo info, int color) {
        return Color.rgb(0x56, 0xA8, 0xD9);
    }

    /**
     * Always returns half-transparent black, ignoring both arguments.
     */
    public static int getDragBackColorByColor(ColorInfo info, int color) {
        return Color.argb(0x7F, 0, 0, 0);
    }
}
