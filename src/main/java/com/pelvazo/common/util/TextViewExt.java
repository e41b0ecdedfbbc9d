/*
 * A TextView that lets its normal touch handling and its movement method both see every touch,
 * instead of leaving the movement method to the base class.
 */
package com.pelvazo.common.util;

import android.content.Context;
import android.text.Spannable;
import android.text.method.MovementMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Lets the {@link TextView} handle touches without its movement method, then passes the touch
 * on to the movement method when the text is spannable.
 */
public class TextViewExt extends TextView{
    public TextViewExt(Context context) {
        super(context);
    }

    public TextViewExt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewExt(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean touchHandled = false;

        MovementMethod originalMovementMethod = this.getMovementMethod();

        // With the movement method cleared, super.onTouchEvent does only the plain TextView
        // handling; the method is restored right after so the view keeps it.
        this.setMovementMethod(null);

        touchHandled = super.onTouchEvent(event) | touchHandled;

        this.setMovementMethod(originalMovementMethod);

        if (originalMovementMethod != null && this.getText() instanceof Spannable) {
            // The non-short-circuit | runs both steps every time, and the result is true if either
            // one handled the touch.
            touchHandled = originalMovementMethod.onTouchEvent(this, (Spannable)this.getText(), event) | touchHandled;
        }

        return touchHandled;
    }
}
