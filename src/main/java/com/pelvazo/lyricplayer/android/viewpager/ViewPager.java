/*
 * Extends the support ViewPager to report taps to a MainLayoutClickListener and to reach two
 * private members of the support class by reflection. Each touch path passes the event to
 * TouchEventHelper; a click is reported from onInterceptTouchEvent only when the pager does not
 * intercept, and from onTouchEvent only when the pager consumed the event. onSizeChanged resets a
 * pending flag and re-applies the current item, and getScrollState reads the private scroll state;
 * both log failures and continue.
 */
package com.pelvazo.lyricplayer.android.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.common.TouchEventHelper;
import com.pelvazo.lyricplayer.android.fragments.MainLayoutClickListener;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Helper subclass to pass TouchEvent and InterceptTouchEvent through
 * TouchEventHelper that will detect click and notify the click listener.
 *
 */
public class ViewPager extends android.support.v4.view.ViewPager {
    private TouchEventHelper mTouchHelper;
    /**
     * Optional; while null, clicks are still detected but not reported.
     */
    private MainLayoutClickListener mClickListener;
    
    public ViewPager(Context context) {
        super(context);
        init(context);
    }
    
    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    private void init(Context context) {
        mTouchHelper = new TouchEventHelper(context);
    }
    
    public void setClickListener(MainLayoutClickListener listener) {
        mClickListener = listener;
    }
 
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean result = super.onInterceptTouchEvent(event);
        // Only events the superclass does not intercept are checked here, so events it takes for
        // paging are not reported from this path.
        if (!result && mTouchHelper.isClick(event)) {
            Log.v("Event is click");
            if (mClickListener != null) {
                mClickListener.onClick();
            }
        }
        return result;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = super.onTouchEvent(event);
        // Here the check runs only when the superclass handled the event.
        if (result && mTouchHelper.isClick(event)) {
            Log.v("Event is click");
            if (mClickListener != null) {
                mClickListener.onClick();
            }
        }
        return result;
    }
    
    /**
     * After a size change, clears the private mPopulatePending flag of the
     * support ViewPager and re-applies the current item via reflection.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        try {
            // Read before the reflection so the same index is re-applied after the size change.
            int curItem = getCurrentItem();
            Field fieldPopulatePending = android.support.v4.view.ViewPager.class
                    .getDeclaredField("mPopulatePending");
            fieldPopulatePending.setAccessible(true);
            // Sets the superclass's private field on this instance.
            fieldPopulatePending.setBoolean(this, false);
            Method methodSetCurrentItemInternal = AndroidUtils.getDeclaredMethodByName(
                    android.support.v4.view.ViewPager.class, "setCurrentItemInternal");
            methodSetCurrentItemInternal.setAccessible(true);
            // Passes the current index with false and true, which must fit the three parameters of
            // setCurrentItemInternal, found by name alone.
            methodSetCurrentItemInternal.invoke(this, curItem, false, true);
        } catch (Exception exception) {
            // Any failure, such as a missing field or method, is only logged; the size change
            // itself has already been applied by super.
            Log.e("ViewPager::onSizeChanged: failed", exception);
        }
    }

    /**
     * Returns what is mScrollState inside of the ViewPager via reflection.
     */
    public int getScrollState() {
        // Stays 0 if reflection fails, so a failure looks the same as state 0.
        int out = 0;
        try {
            Field fieldScrollState = android.support.v4.view.ViewPager.class
                    .getDeclaredField("mScrollState");
            fieldScrollState.setAccessible(true);
            out = fieldScrollState.getInt(this);
        } catch (Exception exception) {
            Log.e("ViewPager::getScrollState: ", exception);
        }
        return out;
    }
}
