package com.pelvazo.lyricplayer.android.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A marker of zero height and full width; SplitLayout looks for it to find where the part that
 * fills the viewport begins.
 */
public class DashboardScrollView$SplitView extends View {

    public DashboardScrollView$SplitView(Context context) {
        super(context);
    }
    
    public DashboardScrollView$SplitView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DashboardScrollView$SplitView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override 
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), 0);
    }
}
