/*
 * Drives an int value between a minimum and a maximum from horizontal drags and flings, and
 * animates it to either end. startDragMode installs a GestureDetector whose scroll events set the
 * value from the drag distance and whose flings post animate messages. processTouchEvent feeds
 * that detector and ends drag mode on up or cancel. Animations use a Scroller as an interpolator
 * on its x axis, polled by repeated MSG_UPDATE messages, and each new value reaches the listener
 * as a minimum, maximum or plain change. Messages are handled on the looper of the thread that
 * constructed the object.
 */
package com.pelvazo.common.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.pelvazo.common.Log;

public class SlideHandler {
    private static final int MSG_UPDATE = 1;
    private static final int MSG_ANIMATE_TO_MAX = 2;
    private static final int MSG_ANIMATE_TO_MIN = 3;

    /**
     * Duration in ms of a full sweep from minimum to maximum; shorter sweeps take a proportional
     * share.
     */
    private static final int ANIMATE_TIME = 1000; 
    
    private Context mAppContext;
        
    private boolean mStickyPosition;
    private ValueChangeListener mListener;
    
    private int mMinValue;
    private int mMaxValue;
    
    private int mCurValue;
    private int mAnimateTime = ANIMATE_TIME;
    
    /**
     * Set in startDragMode and cleared in stopDragMode and forceStop; the animate methods do
     * nothing while it is set.
     */
    private GestureDetector mSlideGestureDetector;
    /**
     * Value at the start of the drag; each scroll event adds the total finger distance to this
     * base, not to the current value.
     */
    private int mCurDragValue;
    
    private Scroller mScroller;
    /**
     * Direction of the running scroll, read only while mScroller is non-null.
     */
    private boolean mGoingToMax;
    
    private Handler mHandler;
    
    public SlideHandler(Context appContext, int minValue, int maxValue, int curValue) {
        mAppContext = appContext;
        
        mMinValue = minValue;
        mMaxValue = maxValue;
        mCurValue = curValue;
        mAnimateTime = ANIMATE_TIME;
        
        // Handler() binds to the looper of the constructing thread, so the object must be built on
        // a thread that has one.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case MSG_UPDATE:
                    update();
                    break;
                    
                case MSG_ANIMATE_TO_MAX:
                    animateToMaximum();
                    break;
                    
                case MSG_ANIMATE_TO_MIN:
                    animateToMinimum();
                    break;
                }    
            }
        };
    }
    
    public void setValueChangeListener(ValueChangeListener l) {
        mListener = l;
    }
    
    public void setStickyPosition(boolean position) {
        mStickyPosition = position;
    }
    
    /**
     * Clamps into the range (with a range of 0 to 100, 150 becomes 100) and notifies only when the
     * clamped value differs; the return value tells whether it changed.
     */
    public boolean setCurrentValue(int newValue) {
        Log.d("Slider::setCurrentValue " + newValue);

        boolean out = false;
        if (newValue < mMinValue) {
            newValue = mMinValue;
        }
        else if (newValue > mMaxValue) {
            newValue = mMaxValue;
        }
        
        if (newValue != mCurValue) {
            mCurValue = newValue;
            notifyValueChanged();
            
            out = true;
        }
        
        return out;
    }
    
    public void startDragMode() {
        Log.d("Slider::startDragMode");

        // A running animation is stopped so it cannot overwrite values set by the finger.
        stopScroller();
        
        SwipeGestureListener slideListener = new SwipeGestureListener(mAppContext) {
            @Override
            public boolean onDrag(int dx) {
                return setCurrentValue(mCurDragValue + dx);
            }

            @Override
            public void toMinValue() {
                // Posted rather than called, because the detector is still set during the fling;
                // by the time the message runs, processTouchEvent has left drag mode and the
                // animation can start.
                mHandler.sendEmptyMessage(MSG_ANIMATE_TO_MIN);
            }

            @Override
            public void toMaxValue() {
                mHandler.sendEmptyMessage(MSG_ANIMATE_TO_MAX);
            }
        };
        mSlideGestureDetector = new GestureDetector(mAppContext, slideListener);
        mCurDragValue = mCurValue;
    }
    
    public void stopDragMode() {
        Log.d("Slider::stopDragMode");
        
        mSlideGestureDetector = null;
        
        // measure distance to nearest border and adjust the position
        if( mStickyPosition ) {
            // A value already at a border, or a fling animation already queued, keeps its result
            // instead of snapping.
            if ( (mCurValue != mMinValue) && (mCurValue != mMaxValue) 
                    && !mHandler.hasMessages(MSG_ANIMATE_TO_MAX) 
                    && !mHandler.hasMessages(MSG_ANIMATE_TO_MIN) ) {
                
                int distMax = Math.abs(mMaxValue - mCurValue);
                int distMin = Math.abs(mMaxValue - mMinValue);

                // distMin holds the whole range, so this snaps to the maximum when the value is
                // within half the range of it: with a range of 0 to 300 and a value of 200, 100 is
                // below 150 and the value animates to 300.
                if (distMax < distMin / 2) {
                    animateToMaximum();
                }
                else {
                    animateToMinimum();
                }
            }
        }
    }
    
    public void processTouchEvent(MotionEvent event) {
        if (mSlideGestureDetector != null) {
            // The detector sees the up event first, so a fling can post its animate message before
            // drag mode ends below.
            mSlideGestureDetector.onTouchEvent(event);
            
            final int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                stopDragMode();
                
                if (mListener != null) {
                    mListener.onDragModeFinished();
                }
            }
        }
    }
    
    public void animateToMinimum() {        
        if (mSlideGestureDetector != null) {
            Log.d("Slider::animateToMinimum - under finger dragging");
        }
        else if (mCurValue == mMinValue) {
            stopScroller();
        }
        else {
            // A scroll already heading to the minimum is left running; one heading to the maximum
            // is stopped and replaced.
            if (mScroller != null) {
                if (mGoingToMax) {
                    Log.d("Slider::animateToMinimum  - going to max but need to min");
                }
                else {
                    Log.d("Slider::animateToMinimum - going to minimum already");
                    return;
                }
                
                stopScroller();
            }
            
            startScroller(false);
        }
    }
    
    public void animateToMaximum() {
        Log.d("Slider::animateToMaximum");

        if (mSlideGestureDetector != null) {
            Log.d("Slider::animateToMaximum - under finger dragging");
        }
        else if (mCurValue == mMaxValue) {
            Log.d("Slider::animateToMaximum on maximum");
            stopScroller();
        }
        else {
            if (mScroller != null) {
                if (mGoingToMax) {
                    Log.d("Slider::animateToMaximum - going to maximum already");
                    return;
                }
                else {
                    Log.d("Slider::animateToMaximum  - going to min but need to max");
                }
                    
                stopScroller();
            }
            
            startScroller(true);
        }
    }
    
    public boolean isAnimating() {
        // Stays true after the last interpolated value until the next update finds the scroller
        // finished.
        return mScroller != null;
    }
    
    public void forceStop() {
        Log.d("Slider::forceStop");
        
        mSlideGestureDetector = null;
        stopScroller();
    }
    
    private void startScroller(boolean toMax) {
        Log.d("Slider::startScroller " + toMax);
        
        mScroller = new Scroller(mAppContext);
        mGoingToMax = toMax;

        final int size = mMaxValue - mMinValue; 
        
        if (toMax) {
            // This measures the distance from the current value to the maximum. The duration
            // scales with the distance: with min 0, size 300, value 100 and 1000 ms, dx is 200
            // and the animation takes 666 ms.
            int dx = mMaxValue - mCurValue;
            
            final int dur = mAnimateTime * dx / size;
            mScroller.startScroll(mCurValue, 0, dx, 0, dur);
            Log.d("Slider::startScroller to max " + mCurValue + " " + size + " " + dur);
        }
        else {            
            // scroll back by the distance to the minimum
            final int dist = mCurValue - mMinValue;
            // Uses the same proportional duration as above, with a negative dx so the scroll moves
            // down to the minimum.
            final int dur = mAnimateTime * dist / size;
            mScroller.startScroll(mCurValue, 0, - dist, 0, dur);
            Log.d("SideNavigatorSlider::startScroller to min " + mCurValue + " " + size + " " + dur);
        }
        
        // Starts the polling loop, which update keeps alive by posting the next MSG_UPDATE.
        mHandler.sendEmptyMessage(MSG_UPDATE);
    }
    
    private void update() {
        if (mScroller != null) {
            // Each call advances the interpolation by elapsed time. When it reports finished, the
            // scroller is dropped and no new message is posted, which ends the loop.
            if (mScroller.computeScrollOffset()) {
                mCurValue = mScroller.getCurrX();
                mHandler.sendEmptyMessage(MSG_UPDATE);
            }
            else {
                mScroller = null;
            }
            
            // Runs on the final pass too, so the listener hears the value once more when the
            // animation ends.
            notifyValueChanged();
        }
    }
    
    private void notifyValueChanged() {
        if (mListener != null) {
            if (mCurValue == mMinValue) {
                mListener.onCurrentValueMinimum(mCurValue);
            }
            else if (mCurValue == mMaxValue) {
                mListener.onCurrentValueMaximum(mCurValue);
            }
            else {
                mListener.onCurrentValueChanged(mCurValue);
            }
        }        
    }
    
    private void stopScroller() {
        if (mScroller != null) {
            mScroller = null;
        }
        // Removing queued updates ends the polling loop even if one was already posted.
        mHandler.removeMessages(MSG_UPDATE);
    }
    
    private static abstract class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
        private int mMinimumFlingVelocity;

        public SwipeGestureListener(Context context) {
            ViewConfiguration vc = ViewConfiguration.get(context);

            mMinimumFlingVelocity = vc.getScaledMinimumFlingVelocity();
        }

        public abstract boolean onDrag(int dx);

        public abstract void toMinValue();

        public abstract void toMaxValue();

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                float distanceY) {
            boolean out = false;

            // e1 is the down event of the gesture, so dx is the total distance since the finger
            // went down, not the step since the last event.
            if (e1 != null) {
                float x1 = e2.getX();
                float x0 = e1.getX();
                float dx = x1 - x0;
                out = onDrag((int) dx);
            }

            return out;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            boolean out = false;

            // Only horizontal velocity above the system minimum counts: rightward flings go to the
            // maximum and leftward ones to the minimum. The result stays false either way.
            if (Math.abs(velocityX) > mMinimumFlingVelocity) {
                if (velocityX > 0f) {
                    toMaxValue();
                } else {
                    toMinValue();
                }
            }

            return out;
        }

        // consume the down event so the rest of the gesture is delivered
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }
    }
    
    public interface ValueChangeListener {
        void onCurrentValueChanged(int value);
        void onCurrentValueMinimum(int value);
        void onCurrentValueMaximum(int value);
        void onDragModeFinished();
    }
}
