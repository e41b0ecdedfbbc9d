/*
 * Frame layout that lets two optional listeners wrap its touch dispatch: one before the children
 * see an event and one after. The pre-process listener can consume the event, replace it or set it
 * to null to keep it from the children; the children's result is OR-ed into that, and the
 * post-process listener then gets the event and the combined flag and returns the final result.
 */
package com.pelvazo.lyricplayer.android.views;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.actionbarsherlock.internal.nineoldandroids.widget.NineFrameLayout;

public class NineFrameLayoutEx extends NineFrameLayout {

    private PostProcessTouchListener mPostProcessTouchListener;
    private PreProcessTouchListener mPreProcessTouchListener;

    public NineFrameLayoutEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Starts false so, with no listeners and no handling child, the layout reports the event
        // as not consumed.
        boolean consumedByMe = false;
        MotionEvent eventForChilds = ev;

        if (mPreProcessTouchListener != null) {
            // A fresh result holder per event, pre-filled with the original event so a listener
            // that changes nothing passes it on unchanged.
            PreProcessTouchResult ptp = new PreProcessTouchResult();
            ptp.eventForChilds = ev;
            consumedByMe = mPreProcessTouchListener.onPreProcessTouchEvent(ev, ptp);
            eventForChilds = ptp.eventForChilds;
        }

        // A null event from the pre-process listener skips the children for this event.
        if (eventForChilds != null) {
            // On API 10 and lower the children receive a copy, which is recycled once dispatch
            // returns.
            if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
                // On older platforms dispatch a copy of the event.
                MotionEvent copyEvent = MotionEvent.obtain(eventForChilds);
                // OR keeps a true result from the pre-process listener even when no child handles
                // the event.
                consumedByMe |= super.dispatchTouchEvent(copyEvent);
                copyEvent.recycle();
            } else {
                consumedByMe |= super.dispatchTouchEvent(eventForChilds);
            }
        }

        if (mPostProcessTouchListener != null) {
            // When the children were skipped, the original event is given to the post-process
            // listener instead of null.
            if (eventForChilds == null)
                eventForChilds = ev;
            // The post-process listener decides the final result.
            consumedByMe = mPostProcessTouchListener.onPostProcessTouchEvent(eventForChilds,
                    consumedByMe);
        }

        return consumedByMe;
    }

    public void setPostProcessTouchListener(PostProcessTouchListener onPostProcess) {
        this.mPostProcessTouchListener = onPostProcess;
    }

    public void setPreProcessTouchListener(PreProcessTouchListener onPreProcess) {
        this.mPreProcessTouchListener = onPreProcess;
    }

    public interface PreProcessTouchListener {
        public boolean onPreProcessTouchEvent(MotionEvent ev, PreProcessTouchResult ptp);
    }

    /**
     * Out-parameter filled by the pre-process listener; it is an inner, non-static class, so
     * instances belong to a layout.
     */
    public class PreProcessTouchResult {
        /**
         * Event to pass to the child views; null skips dispatching to them.
         */
        public MotionEvent eventForChilds;
    }

    public interface PostProcessTouchListener {
        public boolean onPostProcessTouchEvent(MotionEvent ev, boolean consumedByMeSoFar);
    }

}
