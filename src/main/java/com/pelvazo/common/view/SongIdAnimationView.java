/*
 * A view that only overrides measuring, sizing itself to a fixed 1.61 aspect ratio by taking one
 * axis from the parent and deriving the other.
 */
package com.pelvazo.common.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;

public class SongIdAnimationView extends View {

    
    // Aspect ratio used to derive one dimension from the other
    private final static double HEIGHT_TO_WIDTH_RATIO = 1.61;
    
    public SongIdAnimationView(Context context) {
        super(context);
    }

    public SongIdAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public SongIdAnimationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = 0;
        int height = 0;
        // The measure spec modes are ignored; only the offered sizes are read.
        int orientation = this.getResources().getConfiguration().orientation;
        
        // Since we are using HEIGHT_TO_WIDTH_RATIO, the algorithm for
        // portrait/landscape are different.
        
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

            height = View.MeasureSpec.getSize(heightMeasureSpec);
            // In landscape the height is kept and the width is the smaller side; for example, a
            // height of 322 gives a width of 200.
            width = (int) (height / HEIGHT_TO_WIDTH_RATIO);
            
        } else {
            
            width = View.MeasureSpec.getSize(widthMeasureSpec);
            // In portrait the width is kept; for example, 322 gives a height of 200, and the int
            // cast drops any fraction.
            height = (int) (width / HEIGHT_TO_WIDTH_RATIO);
            
        }
        
        this.setMeasuredDimension(width, height); 
    }
    
}
