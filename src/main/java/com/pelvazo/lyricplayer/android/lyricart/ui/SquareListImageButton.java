/*
 * Measures an ImageButton as a square by choosing one side length from the incoming specs. It then
 * hands both sides to ImageButton as EXACTLY specs.
 */
package com.pelvazo.lyricplayer.android.lyricart.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;

public class SquareListImageButton extends ImageButton {

    public SquareListImageButton(Context context) {
        super(context);
    }

    public SquareListImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareListImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthSpecMode = View.MeasureSpec.getMode(widthMeasureSpec);
        final int heightSpecMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int widthSpecSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecSize = View.MeasureSpec.getSize(heightMeasureSpec);

        // Two EXACTLY specs are passed through unchanged and may be non-square. Two UNSPECIFIED
        // specs use the smaller screen dimension. An UNSPECIFIED side copies the other side.
        if ((widthSpecMode != View.MeasureSpec.EXACTLY) || (heightSpecMode != View.MeasureSpec.EXACTLY)) {
            if ((widthSpecMode == View.MeasureSpec.UNSPECIFIED) && (heightSpecMode == View.MeasureSpec.UNSPECIFIED)) {
                final DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
                widthSpecSize = heightSpecSize = Math.min(metrics.widthPixels, metrics.heightPixels);
            }
            else if (heightSpecMode == View.MeasureSpec.UNSPECIFIED) {
                heightSpecSize = widthSpecSize;
            }
            else if (widthSpecMode == View.MeasureSpec.UNSPECIFIED) {
                widthSpecSize = heightSpecSize;
            }
            else if (widthSpecMode == View.MeasureSpec.EXACTLY) {
                heightSpecSize = widthSpecSize;
            }
            else if (heightSpecMode == View.MeasureSpec.EXACTLY) {
                widthSpecSize = heightSpecSize;
            }
            else {
                // Both sides are AT_MOST here, so the smaller limit is used: 300 by 200 becomes
                // 200x200.
                widthSpecSize = heightSpecSize = Math.min(widthSpecSize, heightSpecSize);
            }
        }

        widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(widthSpecSize, View.MeasureSpec.EXACTLY);
        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(heightSpecSize, View.MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
