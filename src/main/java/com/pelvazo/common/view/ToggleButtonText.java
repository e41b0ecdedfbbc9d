/*
 * A text label that works as one of a group of toggle tabs: checked shows it selected.
 */
package com.pelvazo.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.TextView;

public class ToggleButtonText extends TextView implements Checkable {
    private boolean mChecked;

    public ToggleButtonText(Context context) {
        super(context);
    }

    public ToggleButtonText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setChecked(boolean checked) {
        mChecked = checked;
        setSelected(checked);
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }
}
