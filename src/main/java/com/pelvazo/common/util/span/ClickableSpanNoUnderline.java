/*
 * A clickable span of text drawn like the text around it, without an underline.
 */
package com.pelvazo.common.util.span;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

public abstract class ClickableSpanNoUnderline extends ClickableSpan {
    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
