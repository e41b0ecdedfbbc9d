/*
 * Builds the action bar's radial shader each time the drawable is resized. The gradient is
 * centered horizontally, sits above the top edge and has a radius of half the width. It runs from
 * colorEnd at the center to colorStart, and CLAMP holds colorStart beyond the radius.
 */
package com.pelvazo.lyricplayer.android.actionbar;

import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;

final class ActionBarGradientFactory extends ShapeDrawable.ShaderFactory {
    private final int colorEnd;
    private final int colorStart;
    final ActionBarHelper owner;

    ActionBarGradientFactory(ActionBarHelper owner, int end, int start) {
        this.owner = owner;
        colorEnd = end;
        colorStart = start;
    }

    @Override
    public Shader resize(int width, int height) {
        // Example: width 720 gives radius 360 and a center at (360, -144). Math.max keeps the
        // radius at least 1 for a zero width, since RadialGradient rejects a radius of zero or
        // less.
        int radius = Math.max(1, Math.round(0.5f * width));
        int centerX = width / 2;
        return new RadialGradient(
                centerX,
                (int)(-radius * 0.4),
                radius,
                colorEnd,
                colorStart,
                Shader.TileMode.CLAMP);
    }
}
