/*
 * An ImageButton that flips a boolean checked state on every click and exposes it to drawables as
 * android state_checked, so selectors can draw it. It reports each real change to one optional
 * listener. performClick toggles through setChecked, which refreshes the drawable state first and
 * then notifies.
 */
package com.pelvazo.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * Image button that toggles a checked state on each click.
 */
public class ToggleImageButton extends ImageButton
{
    private boolean checked;
    /**
     * Guards against re-entry: while the listener runs, a nested setChecked still updates the
     * state and drawables but fires no second callback.
     */
    private boolean notifying;
    private CheckedChangeListener checkedChangeListener;
    private static final int[] checkedState = {android.R.attr.state_checked};

    public ToggleImageButton(Context context)
    {
        super(context);
    }

    public ToggleImageButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ToggleImageButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace)
    {
        // Reserves one extra slot in the state array so mergeDrawableStates has room to add
        // state_checked.
        extraSpace++;
        final int states[] = super.onCreateDrawableState(extraSpace);
        if(checked)
        {
            mergeDrawableStates(states, checkedState);
        }
        return states;
    }

    @Override
    public boolean performClick()
    {
        // Toggles before calling super, so any click listener already sees the new state.
        setChecked(!checked);
        return super.performClick();
    }

    public void setChecked(boolean value)
    {
        // Setting the value it already has does nothing, so there is neither a refresh nor a
        // callback.
        if(checked != value)
        {
            checked = value;

            // update the UI to reflect the state change
            refreshDrawableState();

            // avoid notifying the listener if in the middle of a change
            // notification
            if(!notifying)
            {
                // notify the listener about the state change
                notifying = true;
                if(checkedChangeListener != null)
                {
                    checkedChangeListener.onCheckedChanged(this, checked);
                }
                notifying = false;
            }
        }
    }

    public void setOnCheckedChangeListener(CheckedChangeListener listener)
    {
        checkedChangeListener = listener;
    }
}
