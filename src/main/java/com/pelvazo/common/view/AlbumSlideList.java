/*
 * Implements a one-way carousel that shows the adapter's current item almost full width, with the
 * next item showing only as a thin strip at the left behind it. There are never more than two
 * child views: the back one at index 0 and the front one as the last child. fillWithChildViews
 * rebuilds them from the adapter on every measure pass. Touch input goes through a GestureDetector
 * into a small state machine (still, tracking, scrolling, swapping), and computeScroll steps its
 * animations with a Scroller. When the front view slides fully out to the right, setNextItem
 * advances the index and recycles the old front view into the back slot, then a short swap
 * animation brings the former back view forward.
 */
package com.pelvazo.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Adapter;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * <p>AlbumSlideList displays a horizontal carousel of items (views) of the same size, lined up
 * next to each other, such that only one is visible (span 100%), the rest of them
 * being mostly hidden.
 * One can only 'swipe' left to see another items in the carousel.
 * Note: Same rules apply to the underlying adapter as it is used in ListView.
 * Intercepts onLayout() and onMeasure() to force children to have the same width as parent, minus
 * their dedicated edge to the right. Only one item is visible at a time, and, when swiping to the left,
 * the current rightmost item (view) gets recycled, by being re-added, detached or inserted into view group
 * again. Interface AnimateableView provides a framework for animating things in the child views.
 *
 */
public class AlbumSlideList extends ViewGroup {

    /**
     * Calls the list makes on its children, in this order: startScroll on touch-down, scroll while
     * the front is dragged or animated, finishScroll when the slide ends, then beginSwap, swap and
     * finishSwap on both children when the item changes. putFront and putBack mark a view's slot.
     * The list casts its children to this type, so adapter views are expected to implement it.
     */
    public interface AnimateableView {
        public void startScroll();
        public void putFront(boolean firstTime);
        public void putBack(boolean firstTime);
        public void finishScroll(boolean scrolledOut);
        public void scroll(int from, int total);
        public void beginSwap();
        public void swap(int progress, int totalSwap);
        public void finishSwap();
    }
    
    /**
     * Called after each advance with the new front view and its adapter index.
     */
    public interface onItemSelectedListener {
        public void onItemSelected(View lastView, int lastIdx, Adapter adapter);
    }

    private static final int C_DEFAULT_SPEED = 300;
    private static final int C_DURATION_SWAP = 300;  
    
    /**
     * The values are distinct bits, but mState is only ever compared for equality, so it holds
     * exactly one of them.
     */
    private static final int STATE_SCROLLING = 1;
    private static final int STATE_STILL = 2;
    private static final int STATE_TRACKING = 4;
    private static final int STATE_SWAPPING = 8;
    
    private int mState;
    
    private boolean mCanSwipe = true;
    /**
     * Fallback child width, used only while the measured width is still 0.
     */
    private int mChildFullWidthMinSettings;
    /**
     * Edge width used both before and after measuring.
     */
    private int mChildEdgeWidthSettings;
    /**
     * Width of each child: the list width minus the edge when there is more than one item, the
     * full list width otherwise.
     */
    private int mChildFullWidth;
    private int mChildEdgeWidth;
    /**
     * Resting left of the front child, equal to the list width minus mChildFullWidth.
     */
    private int mFrontItemLeftOrig;
    /**
     * Left of the front child while it is dragged or animated; scroll offsets are reported
     * relative to mFrontItemLeftOrig.
     */
    private int mFrontItemLeftCurrent;
    /**
     * -1 until the count is first read; every getItemsCount call reads it again.
     */
    private int mItemsCount;
    private int mSpeed = C_DEFAULT_SPEED;
    private ListAdapter mAdapter;

    /**
     * Adapter index shown by the front child; setNextItem wraps it back to 0 after the last item.
     */
    private int mItemsIdxOffset;
        // offsets the default 0 looping adapter index in the opposite direction (to the left)
    
    private GestureDetector mGestureDetector;
    private Scroller mScroller;
    private onItemSelectedListener mSelectListener;
    
    /**
     * The last child; null when there are no children, since getChildAt then has no view to
     * return.
     */
    private AnimateableView mFrontItem;
    
    
    protected class LayoutParams extends ViewGroup.LayoutParams {
         public LayoutParams(Context c, AttributeSet attrs) {
             super(c, attrs);
         }

         public LayoutParams(int w, int h) {
             super(w, h);
         }

         public LayoutParams(ViewGroup.LayoutParams source) {
             super(source);
         }
    }
    
    
    public AlbumSlideList(Context context) {
        this(context, null);
    }


    public AlbumSlideList(Context context, AttributeSet attrs) {
        super(context, attrs);
        // One Scroller drives both animations. Its x value is a left position in scrolling state
        // and a swap progress in swapping state.
        mScroller = new Scroller(context, new AccelerateDecelerateInterpolator());
        mGestureDetector = new GestureDetector(new gestureListener());
        
        // some defaults for the carousel item display
        // note: the values will be adjusted and set dynamically once the carousel is measured and laid out
        mChildFullWidthMinSettings = 200;
        mChildEdgeWidthSettings = 20;        
        mState = STATE_STILL;
        mAdapter = null;
        mItemsCount = -1;
    }

    /**
     * Reads the adapter count on every call, so changes to the adapter show up at the next measure
     * or touch; returns 0 with no adapter.
     */
    protected int getItemsCount() {
        if (null == mAdapter) {
            mItemsCount = 0;
        } else {
            mItemsCount = mAdapter.getCount();
        }
            
        return mItemsCount;
    }
    
    /**
     * Non-positive values are ignored, which keeps the duration division in onUpInMiddle from
     * dividing by zero.
     */
    public void setSpeed(int speed) {
        if (speed > 0) {
            mSpeed  = speed;
        }
    }
    
    /**
     * Resets to the first item and drops all children before rebuilding. The measured width may
     * still be 0 here, so updateChildDisplayParams can fall back to the default sizes until the
     * next measure pass.
     */
    public void setAdapter(ListAdapter adapter) {
        mAdapter = adapter;
        mItemsIdxOffset = 0;
        mItemsCount = -1;
        removeAllViews();
        // force recalculation of width/edge params 
        updateChildDisplayParams(true);
        setFrontItem();
        requestLayout();
    }
    
    public boolean hasAdapter() {
        return (null != mAdapter);
    }
    
    /**
     * Keeps 0, 1 or 2 views, however many items the adapter has. Existing children are detached
     * and offered to the adapter for reuse, and surplus ones are removed first; one the adapter
     * does not reuse is removed too.
     */
    protected void fillWithChildViews() {
        int viewCnt;
        switch (getItemsCount()) {
        case 0:
            viewCnt = 0;
            break;
        case 1:
            viewCnt = 1;
            break;
        default:    
            viewCnt = 2;
        }
        int viewCntNow = getChildCount();
        
        if (viewCnt < viewCntNow) {
            // if there are lots of views already, and only one/none is needed, cleanup before
            removeViewsInLayout(viewCnt, viewCntNow - viewCnt );
        }
        for (int i = 0; viewCnt > i; i++) {
            int adapterIndex = getItemIdx(i);
            View view = null;
            if (i < viewCntNow) {
                // these are obtainView()'able
                view = getChildAt(i);
                detachViewFromParent(view);
            }
            View recycled = view;
            view =  obtainView(adapterIndex, view);
            if (null != recycled && recycled != view) {
                removeDetachedView(recycled, false);
            }
            // Every view is inserted at index 0. The view for i = 0 (the current item) therefore
            // ends up last and is drawn on top as the front, and the view for i = 1 (the next
            // item) ends up at index 0 as the back.
            setupChild(view, 0);
            if (view instanceof AnimateableView) {
                AnimateableView animateable = (AnimateableView ) view;
                if (0 == i) {
                    animateable.putFront(true);
                } else {
                    animateable.putBack(true);
                }
            }
        }
        setFrontItem();
    }
    
    /**
     * The front is always the last child; its current left is reset to the resting left.
     */
    private void setFrontItem() {
        View view = getChildAt(getChildCount() - 1);
        mFrontItem = (AnimateableView) view;
        mFrontItemLeftCurrent = getMeasuredWidth() - mChildFullWidth;
    }

    /**
     * Derives child width, edge and whether swiping is allowed from the item count and the
     * measured width. The finally block runs on every path, early returns included. Examples:
     * width 480 with 5 items gives edge 20, child width 460 and resting left 20. One item gives
     * width 480, left 0 and no swiping. Width 0 gives child width 200, left -200 and a false
     * result.
     */
    protected boolean updateChildDisplayParams(boolean reFillViews) {
        int count = getItemsCount();
        int width = getMeasuredWidth();
        try {
            if (count < 1) {
                mChildEdgeWidth = 0;
                mChildFullWidth = width;
                mCanSwipe = false;
                return true;
            }
            if (width < 1) {
                mChildEdgeWidth = mChildEdgeWidthSettings;
                mChildFullWidth = mChildFullWidthMinSettings;
                mCanSwipe = false;
                return false;
            }

            mCanSwipe = (count > 1);
            mChildEdgeWidth = mChildEdgeWidthSettings;
            mChildFullWidth = width - (mCanSwipe ? mChildEdgeWidth : 0);
            
        } finally {
            mFrontItemLeftOrig =  width - mChildFullWidth;
            mFrontItemLeftCurrent = mFrontItemLeftOrig;
            if (reFillViews) {
                fillWithChildViews();
            }
        }
        return true;
    }


    /**
     * Returns safely a newly inflated/obtained view from adapter.
     * @param index Index of item in adapter to obtain
     * @param current View to be reused by the adapter, may be null
     * @return the view, or null if there is no adapter or the index is out of range
     */
    protected View obtainView(int index, View current) {
        // Returns null with no adapter or an index past the end; otherwise the adapter may rebind
        // `current` or return a different view.
        View child = null;
        if (null == mAdapter) {
            
        } else  {
            if (index >= mAdapter.getCount()) {
                child = null;
            } else {
                child = mAdapter.getView(index, current, this);
            }    
        }        
        return child;
    }
    
    
    @Override
    protected boolean checkLayoutParams(android.view.ViewGroup.LayoutParams p) {
        if (p instanceof LayoutParams) {
            return super.checkLayoutParams(p);
        } else {
            return false;
        }
    }


    /**
     * Children fill the list in both directions; onMeasure sets their real width anyway.
     */
    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(
                android.view.ViewGroup.LayoutParams.FILL_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT);
    }

    
    /**
     * Adds at given index into this viewer, using default layout params if the child has none.
     * Note that ONLY new views that are obtained via obtainView()
     * @param child existing child view to be setup into this root
     * @param newIndex index at which the view will needed to be added, if needed
     */
    protected void setupChild(View child, int newIndex ) {
        // A view with no params gets the fill-parent defaults.
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (null == params) {
            params = generateDefaultLayoutParams();
        }

        // Only a view with no parent is added. A detached view has none, so it goes back in at
        // newIndex, while a view still attached stays where it is.
        if (null == child.getParent()) {
            // was detached and needs to be added, or was recycled and re-inserted this way
            if (! addViewInLayout(child, newIndex, params)) {
                // child did not want to be added 
            }
        }
        
    }
    
    
    /**
     * Example: resting left 20, new left 250 and child width 460 send scroll(230, 460) to the
     * front.
     */
    private void scrollFrontTo(int newLeft) {
        mFrontItemLeftCurrent = newLeft;
        mFrontItem.scroll(mFrontItemLeftCurrent - mFrontItemLeftOrig, mChildFullWidth);
    }
    
    /**
     * Moves the front by dx but never left of its resting position, and sets no right-hand limit.
     * With width 480 and child width 460 the rest is 20: from left 30 a dx of -15 would give 15,
     * so the offset becomes -10 and the front stops at 20.
     */
    private void scrollFrontBy(float dx) {
        final int itemLeft = mFrontItemLeftCurrent;
        int freeDifference = getWidth() - mChildFullWidth;
        int newLeft = itemLeft + (int) dx;
        
        int offsetX;
        if (newLeft <= freeDifference) {
            offsetX = freeDifference - itemLeft; 
        } else {
            offsetX = (int) dx;
        }
        if (0 != offsetX) {
            scrollFrontTo(mFrontItemLeftCurrent + offsetX);
        }
    }

    
    /**
     * Slides the front until its left edge reaches the list's right edge, fully out of view.
     * Velocities below 300 px/s become 600. Duration is distance over velocity in ms: 460 px at
     * 600 px/s take about 766 ms.
     */
    private void flingFront(float velocityX) {
        final int itemLeft = mFrontItemLeftCurrent;
        if (velocityX < 300) {
            velocityX = 600;
        }
        int scrollAmount = (getWidth() - itemLeft);
        mScroller.startScroll(itemLeft, 0, scrollAmount, 0, 
                (int) (((float)scrollAmount)/velocityX * 1000f) );
        mState = STATE_SCROLLING;
        invalidate();
    }

    
    
    /**
     * Runs each frame while invalidate keeps redrawing. Tracking state does nothing here, because
     * the drag moves the front directly in onScroll.
     */
    @Override
    public void computeScroll() {
        
        if (STATE_STILL != mState) {
            if (STATE_SCROLLING == mState) {
                
                if (mScroller.computeScrollOffset()) {
                    // During scroll
                    final int newLeft = mScroller.getCurrX();
                    scrollFrontTo(newLeft);
                    
                    invalidate();
                } else {
                    
                    final int newLeft = mScroller.getFinalX();
                    scrollFrontTo(newLeft);
                    
                    // A final x at the right edge means the front left the screen, even when it
                    // was dragged past it and moved back to it, so the swap to the next item
                    // begins. Otherwise it settled back to rest and the list goes still.
                    if (getWidth() <= newLeft) {
                        // end scrolling just happened
                        mFrontItem.finishScroll(true);
                        beginSwap();
                        
                    } else {
                        mFrontItem.finishScroll(false);
                        // return to STILL
                        mState = STATE_STILL;
                        invalidate();
                    }
                }
            } else {
                
                if (STATE_SWAPPING == mState) {
                
                    // Scroller x runs from 0 to the edge width and is handed to both children as
                    // swap progress.
                    if (mScroller.computeScrollOffset()) {
                        // During scroll
                        int value = mScroller.getCurrX();
                        swapItemsUpdate(value);
                        
                    } else {
                        // end scroll just happened
                        int value = mScroller.getFinalX();
                        swapItemsUpdate(value);
                        
                        finishSwap();
                        mState = STATE_STILL;
                    }
                    
                    invalidate();
                }
                
                
            }
        }
    }

    /**
     * Child 0 is the back view and mFrontItem the last child; both get the same swap calls.
     */
    private void finishSwap() {
        mFrontItem.finishSwap();
        AnimateableView animateable = (AnimateableView )getChildAt(0);
        animateable.finishSwap();
    }

    private void swapItemsUpdate(int value) {
        mFrontItem.swap(value, mChildEdgeWidth);
        AnimateableView animateable = (AnimateableView )getChildAt(0);
        animateable.swap(value, mChildEdgeWidth);
    }

    /**
     * setNextItem runs first so that mFrontItem and child 0 already hold their new roles. Any
     * leftover animation is aborted before the 0-to-edge swap scroll starts.
     */
    private void beginSwap() {
        setNextItem();
        mState = STATE_SWAPPING;
        mScroller.abortAnimation();
        mScroller.startScroll(0, 0, mChildEdgeWidth, 0, C_DURATION_SWAP);
        mFrontItem.beginSwap();
        AnimateableView animateable = (AnimateableView )getChildAt(0);
        animateable.beginSwap();
    }

    /**
     * Note: it's about views that are obtained from adapter, but not detached ones
     * (eg hidden, swapped offscreen).
     */
    private void setNextItem() {
        
        // Advances and wraps: with 3 items the index goes 0, 1, 2, 0.
        mItemsIdxOffset = ((++mItemsIdxOffset) < getItemsCount() ? mItemsIdxOffset : 0);
        
        View frontItem = (View )mFrontItem; // not part of cached, will be re-inserted
        // Removing the front leaves only the old back view, which already shows the new current
        // item. The adapter then fills the recycled view, or another one, with the item after it,
        // and that view goes in at index 0 as the new back; a front the adapter did not reuse is
        // removed. The former back child becomes the last child and thus the front.
        detachViewFromParent(frontItem);
        int adapterIndex = getItemIdx(1);
        View newChild = obtainView(adapterIndex, frontItem);

        if (newChild != frontItem) {
            // has created a new view or has recycled one from previous carousel items
            removeDetachedView(frontItem, false);
            setupChild(newChild, 0);
        } else {
            // the same view was reused by the adapter, so re-attach it at the back
            attachViewToParent(frontItem, 0, frontItem.getLayoutParams());
        }
        // needs to lose status of full screen
        newChild.layout(0,0,mChildFullWidth, getMeasuredHeight());
        
        // remains as future front item
        ((AnimateableView) newChild).putBack(false); 
        // The new back view is marked before setFrontItem hands the front role to the former
        // back child.
        setFrontItem();
        mFrontItem.putFront(false);
        
        // The listener is posted, so it runs after this frame and reads mItemsIdxOffset at that
        // time.
        if (null != mSelectListener) {
            // run on the UI thread
            this.post( new Runnable() {
                public void run() {
                    mSelectListener.onItemSelected((View) mFrontItem, mItemsIdxOffset, mAdapter);
                }
            });
        }
    }


    /**
     * Rebinds the existing children in place by handing them to the adapter as reusable views; any
     * view the adapter returns is ignored. The front gets index and the back gets the next item.
     * getItemIdx wraps only once, so index is expected within 0 to count-1.
     */
    public void setCurrentItem(int index) {
        mItemsIdxOffset = index;
        if (getChildCount() > 0) {
            if (getChildCount() > 1) {
                obtainView(getItemIdx(0), getChildAt(1));
                obtainView(getItemIdx(1), getChildAt(0));
            } else {
                obtainView(getItemIdx(0), getChildAt(0));
            }
            invalidate();
        }
    }


    public int getCurrentItem() {
        return mItemsIdxOffset;
    }

    /**
     * The width is always the offered size, whatever the mode. The first setMeasuredDimension
     * makes getMeasuredWidth valid for updateChildDisplayParams, which also refills the children
     * on every pass. The final height is that of the tallest child, or 0 with no items.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int chosenWidth = 0;
        int chosenHeight = 0;
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // must be the whole width
        chosenWidth = widthSize;

        setMeasuredDimension(chosenWidth, heightSize);

        int itemsCount = getItemsCount();
        if (itemsCount > 0) {
            updateChildDisplayParams(true);
            int childHeightSize = heightSize;
            int childWidthSize = mChildFullWidth;
            
            chosenHeight = 0;
            // measure each child the same way
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.measure(MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(childHeightSize, heightMode));
                int h = child.getMeasuredHeight();
                if (h > chosenHeight) {
                    chosenHeight = h;
                }
            }
        
        }
        setMeasuredDimension(chosenWidth, chosenHeight);
    }


    /**
     * Child i sits i edge widths from the left. With edge 20 and child width 460, the back spans
     * 0–460 and the front 20–480, so only a 20 px strip of the back shows.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int height = b - t;
        int itemsCount = getItemsCount();
        if (itemsCount > 0) {
            int viewCnt = getChildCount();
            for (int i = 0; i < viewCnt; i++) {
                int left = mChildEdgeWidth * i;
                View child = getChildAt(i);
                child.layout(left, 0, mChildFullWidth + left, height);
            }
        }
    }
    
    /**
     * Wraps at most once: with 5 items and offset 4, idx 1 gives 5 - 5 = 0.
     */
    protected int getItemIdx(int idx) {
        int index = idx + mItemsIdxOffset;
        final int limit = getItemsCount();
        return (index >= limit ? index - limit : index);
    }



    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector runs first, so a tap or fling that already started a scroll on this
        // ACTION_UP leaves the state scrolling, and onUp then does nothing.
        boolean retValue = mGestureDetector.onTouchEvent(event);
        final int action = event.getAction();

        if (action == MotionEvent.ACTION_UP) {
            onUp();
        } else if (action == MotionEvent.ACTION_CANCEL) {
            onCancel();
        } 
        return retValue;
    }


    private void onCancel() {
        if ( STATE_SCROLLING != mState) {
            onUpInMiddle();
        }
    }


    protected void onUp() {
        if ( STATE_SCROLLING != mState) {
            onUpInMiddle();
        }
    }


    /**
     * Past the middle the front slides out to the right; otherwise it goes back to rest. With
     * width 480 and child width 460: rest is 20, middle 250, out 480. From left 300 the distance
     * is 180, which takes 600 ms at speed 300. From 100 it is -80, taking 266 ms.
     */
    protected void onUpInMiddle() {
        final int spaceWidth = getWidth();
        final int leftMin = spaceWidth - mChildFullWidth;
        final int leftMid = leftMin + mChildFullWidth / 2;
        final int leftMax = spaceWidth;

        final int itemLeft = mFrontItemLeftCurrent;

        int distance = itemLeft > leftMid ? leftMax - itemLeft : leftMin
                - itemLeft;
        
        int duration = Math.abs(distance)*1000/mSpeed;
        mScroller.startScroll(itemLeft, 0, distance, 0, duration);
        
        mState = STATE_SCROLLING;

        invalidate();
    }


    public void setSelectListener(onItemSelectedListener selectListener) {
        mSelectListener = selectListener;
    }

    public onItemSelectedListener getSelectListener() {
        return mSelectListener;
    }

    private class gestureListener implements GestureDetector.OnGestureListener {

        /**
         * Returning false here makes onTouchEvent return false for the down event, so the view
         * receives no more of the gesture. Only a still, swipeable list starts tracking, and
         * startScroll lets the front snapshot itself first.
         */
        public boolean onDown(MotionEvent e) {
            boolean retCode = false;
            if (mCanSwipe) {
                if (STATE_STILL == mState) {
                    mFrontItem.startScroll();
                    mState = STATE_TRACKING;
                    retCode = true;
                }
            }
            return retCode;
        }


        public void onShowPress(MotionEvent e) {

        }

        /**
         * A tap slides the front out just like a fling, at mSpeed. At the default 300 the minimum
         * in flingFront does not apply.
         */
        public boolean onSingleTapUp(MotionEvent e) {
            boolean retCode = false;
            if (STATE_STILL == mState || STATE_TRACKING == mState) {

                flingFront(mSpeed);
                retCode = true;
            }
            return retCode;
        }

        /**
         * distanceX is previous x minus current x, so its negation is the finger's own movement.
         */
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            boolean retCode = false;
            if (mCanSwipe) {
                mState = STATE_TRACKING;
                scrollFrontBy(-distanceX);
                retCode = true;
                invalidate();
            }
            return retCode;
        }


        public void onLongPress(MotionEvent e) {

        }

        /**
         * A positive velocityX (rightward motion) slides the front out; any other fling settles
         * it. The fling is always reported as handled.
         */
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (mCanSwipe) {
                if (velocityX > 0) {
                    // allow one-sided swipes to the left, with speed forced
                    flingFront(velocityX);
                } else {
                    // when swiping in the other direction, just put the frontitem back
                    onUpInMiddle();
                }
            }
            return true;
        }


    }
}
