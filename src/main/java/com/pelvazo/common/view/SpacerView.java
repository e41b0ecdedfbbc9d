/*
 * Empty view whose measured height fills space at one end of a LyricListViewWidget, which must be
 * its parent or the cast fails. Kind 0 is the header end and kind 1 the footer end. The base
 * height is the parent's height plus its top and bottom padding offsets. Spacer mode 0 gives 0;
 * mode 1 gives 0 for the header and the full height for the footer; mode 2 gives half to both.
 */
package com.pelvazo.common.view;

import android.content.Context;
import android.view.View;

final class SpacerView extends View
{
    private final int kind;
    
    public SpacerView(final Context context, final int kind)
    {
        super(context);
        this.kind = kind;
    }

    @Override
    protected final void onMeasure(final int widthSpec, final int heightSpec)
    {
        // super.onMeasure sets the width; only the height is replaced afterwards.
        super.onMeasure(widthSpec, heightSpec);
        int desiredHeight;

        // for each end, measure it's size
        final LyricListViewWidget parent = (LyricListViewWidget) getParent();
        // Before the view is attached there is no parent, and the height is 0.
        if (parent != null)
        {
            // With a parent height of 800 and both offsets 0 the base is 800, so mode 2 yields 400
            // for each spacer.
            final int parentHeight = parent.getHeight();
            desiredHeight = parentHeight + parent.getTopPaddingOffset() + parent.getBottomPaddingOffset();
            switch (parent.getSpacerMode())
            {
                case 0:
                    desiredHeight = 0;
                    break;
                case 1:
                    switch (kind)
                    {
                        case 0:
                            desiredHeight = 0;
                            break;
                        case 1:
                            break;
                        default:
                            throw new AssertionError();
                    }
                    break;
                case 2:
                    desiredHeight /= 2;
                    break;
                default:
                    throw new AssertionError();
            }
        }
        else desiredHeight = 0;

        // got the desired height, update
        setMeasuredDimension(getMeasuredWidth(), desiredHeight);
    }
}
