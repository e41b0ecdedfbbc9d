/*
 * Keeps a highlight view (selBgMinorTab) sized and placed under whichever child of tabsContainer
 * is selected, and redoes this on every layout pass. The constructors pick vertical offsets for
 * the highlight from the screen density. Then onLayout runs setActiveTabBackground, which finds
 * the selected tab and passes it to moveSelectedTabPosition. That method widens the highlight by a
 * scaled padding, shifts it when the minorTabsMarginLeft view is visible, and lays it out at the
 * bottom edge of this layout.
 */
package com.pelvazo.lyricplayer.android.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.R;

public class TabRelativeLayout extends RelativeLayout {
    
    /**
     * Unscaled value; it is turned into pixels once and kept in mPadding. It widens the highlight,
     * with half of it on each side of the tab.
     */
    private static final int PADDING = 10;

    private View mBackgroundImg;
    private int mPadding;
    /**
     * These defaults (top 5, bottom -3) stay in place unless initValues finds a density of 0.75 or
     * 1.
     */
    private int mTopAddition = 0;
    private int mBottonAddition = 0;
    private boolean mReady = false;
    private int mPendingId = 0;
    
    public TabRelativeLayout(Context context) {
        super(context);

        initValues(context);
    }

    public TabRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        initValues(context);
    }

    public TabRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        initValues(context);
    }
    
    /**
     * The density is read only when the context is an Activity, because the WindowManager is taken
     * from it; any other context keeps the defaults. For example, density 0.75 gives top 4 and
     * bottom -1.
     */
    private void initValues(Context context) {
        mTopAddition = 5;
        mBottonAddition = -3;
        
        // Adjust the selected tab background offsets for low and medium density screens
        if (context instanceof Activity) {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = ((Activity) context).getWindowManager();
            wm.getDefaultDisplay().getMetrics(metrics);
            if (metrics.density == .75f) {
                mTopAddition = 4;
                mBottonAddition = -1;
            } else if (metrics.density == 1) {
                mTopAddition = 3;
                mBottonAddition = -2;
            }
        }
    }
    

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Super runs first so the tabs have their final left and right edges before the highlight
        // is measured against them.
        super.onLayout(changed, l, t, r, b);
        setActiveTabBackground();
    }

    /**
     * Every selected child moves the highlight, so if several are selected, the last one in the
     * loop decides its place.
     */
    public void setActiveTabBackground() {

        final LinearLayout tabsContainer = (LinearLayout) findViewById(R.id.tabsContainer);
        int n = tabsContainer.getChildCount();
        for (int i = 0; i < n; i++) {
            View v = tabsContainer.getChildAt(i);
            if (v.isSelected()) {
                moveSelectedTabPosition(v);
            }
        }
    }
    
    /**
     * Example: a tab with left 100 and right 180, and mPadding 10, gives width 90 and leftMargin
     * 95.
     */
    private void moveSelectedTabPosition(View v) {
        int r = v.getRight();
        int l = v.getLeft();

        // The highlight view and the scaled padding are looked up on the first call only and
        // cached for later layout passes.
        if (mBackgroundImg == null) {
            mBackgroundImg = findViewById(R.id.selBgMinorTab);
            mPadding =  AndroidUtils.getScaledPixels(getContext(), PADDING);
        }
    
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mBackgroundImg.getLayoutParams();
        lp.width = r - l + mPadding;
        lp.leftMargin = l - mPadding/2;
    
        Log.d("TabLayoutTest, Setting BG to (left, width) : " + lp.leftMargin + "," + lp.width);
    
        // The stored params are kept for later layouts, and the layout call below places the view
        // at once in the current pass.
        mBackgroundImg.setLayoutParams(lp);
        
        int leftPosition = lp.leftMargin;
        View leftMarginView = findViewById(R.id.minorTabsMarginLeft);
        // When the margin view is visible, its layout width is added to the left edge of the
        // highlight.
        if (leftMarginView.getVisibility() == View.VISIBLE) {
            leftPosition += leftMarginView.getLayoutParams().width;
            Log.d("TabLayoutTest, Correcting due to 2 tabs on landscape: Setting BG to (left, width) : " + leftPosition + "," + lp.width);
        }
        
        // The highlight is pinned to the bottom of this layout. Example: height 50, lp.height 20,
        // density 1 gives top 33 and bottom 48.
        mBackgroundImg.layout(leftPosition, 
                this.getHeight() - lp.height + mTopAddition,
                lp.width + leftPosition, 
                this.getHeight() + mBottonAddition);
    }
    


}
