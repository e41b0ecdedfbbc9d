/*
 * Draws its image mirrored top to bottom by applying a flip matrix to the canvas around the normal
 * ImageView drawing.
 */
package com.pelvazo.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ReflectedImageView extends ImageView {

    private Matrix mMatrix = new Matrix();    
    
    public ReflectedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ReflectedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReflectedImageView(Context context) {
        this(context, null);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        mMatrix.reset();
        // The three steps compose to a vertical flip: the rotation sends (x, y) to (W - x, H - y),
        // the negative scale gives (x - W, H - y), and the translation gives (x, H - y).
        mMatrix.postRotate(180f, getWidth() / 2, getHeight() / 2);
        mMatrix.postScale(-1f, 1f);
        mMatrix.postTranslate(getWidth(), 0);
        canvas.concat(mMatrix);
        super.onDraw(canvas);
        canvas.restore();
    }

}
