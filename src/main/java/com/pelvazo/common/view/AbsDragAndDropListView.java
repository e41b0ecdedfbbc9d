/*
 * List view whose rows can be dragged to a new place. A touch that starts on a row's drag handle
 * (hitTestDragHandle) lifts a snapshot of the row into a floating window that follows the finger;
 * a pointer is drawn at the gap the row would drop into. Positions given to the listener are list
 * positions: the source row, and the index of the row the dragged one is put before (so a drop
 * just below the source, srcPos + 1, or on it leaves the order as it was).
 */
package com.pelvazo.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

public abstract class AbsDragAndDropListView extends ListView
{
    public interface Listener
    {
        void onDrag(int srcPos, int destPos);

        void onDrop(int srcPos, int destPos);
    }

    private Listener mListener;
    private ImageView mDragView;
    private WindowManager.LayoutParams mWindowParams;
    private int mSrcPos = INVALID_POSITION;
    private int mDestPos = INVALID_POSITION;
    private int mDragPointOffset;
    private int mPointerY = -1;

    public AbsDragAndDropListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setDragDropListener(Listener listener)
    {
        mListener = listener;
    }

    /** @return true when x, y (relative to the row) lie on the row's drag handle */
    protected abstract boolean hitTestDragHandle(View item, int x, int y);

    /** Styles the floating view and its window before the drag starts. */
    protected void setupDragView(WindowManager.LayoutParams windowParams, View item)
    {
    }

    /** Moves the floating window to follow the finger at x, y (list coordinates). */
    protected void adjustWindowParams(WindowManager.LayoutParams windowParams, int x, int y)
    {
        int[] location = new int[2];
        getLocationOnScreen(location);
        windowParams.x = location[0];
        windowParams.y = location[1] + y - mDragPointOffset;
    }

    /** Draws the drop pointer at the gap y. */
    protected void drawPointer(Canvas canvas, int y)
    {
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && mListener != null) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            int pos = pointToPosition(x, y);
            if (pos != INVALID_POSITION) {
                View item = getChildAt(pos - getFirstVisiblePosition());
                if (item != null && hitTestDragHandle(item, x - item.getLeft(), y - item.getTop())) {
                    startDrag(item, pos, x, y);
                    return true;
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        if (mDragView == null) {
            return super.onTouchEvent(ev);
        }
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                dragTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragTo(x, y);
                int src = mSrcPos;
                int dest = mDestPos;
                stopDrag();
                if (ev.getAction() == MotionEvent.ACTION_UP && dest != INVALID_POSITION) {
                    mListener.onDrop(src, dest);
                }
                break;
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        super.dispatchDraw(canvas);
        if (mDragView != null && mPointerY >= 0) {
            drawPointer(canvas, mPointerY);
        }
    }

    private void startDrag(View item, int pos, int x, int y)
    {
        stopDrag();
        item.setDrawingCacheEnabled(true);
        Bitmap cache = item.getDrawingCache();
        Bitmap bitmap = cache != null ? Bitmap.createBitmap(cache) : null;
        item.setDrawingCacheEnabled(false);

        mSrcPos = pos;
        mDestPos = pos;
        mDragPointOffset = y - item.getTop();

        mWindowParams = new WindowManager.LayoutParams();
        mWindowParams.gravity = Gravity.TOP | Gravity.LEFT;
        mWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        mWindowParams.format = PixelFormat.TRANSLUCENT;

        mDragView = new ImageView(getContext());
        mDragView.setImageBitmap(bitmap);
        setupDragView(mWindowParams, mDragView);
        adjustWindowParams(mWindowParams, x, y);
        getWindowManager().addView(mDragView, mWindowParams);
        dragTo(x, y);
    }

    private void dragTo(int x, int y)
    {
        if (mDragView == null) {
            return;
        }
        adjustWindowParams(mWindowParams, x, y);
        getWindowManager().updateViewLayout(mDragView, mWindowParams);

        int pos = pointToPosition(0, y);
        if (pos != INVALID_POSITION) {
            View row = getChildAt(pos - getFirstVisiblePosition());
            // The lower half of a row drops below it.
            if (y > row.getTop() + row.getHeight() / 2) {
                pos++;
                mPointerY = row.getBottom();
            } else {
                mPointerY = row.getTop();
            }
        } else if (getChildCount() > 0 && y >= getChildAt(getChildCount() - 1).getBottom()) {
            pos = getFirstVisiblePosition() + getChildCount();
            mPointerY = getChildAt(getChildCount() - 1).getBottom();
        }
        if (pos != INVALID_POSITION && pos != mDestPos) {
            mDestPos = pos;
            mListener.onDrag(mSrcPos, mDestPos);
        }

        // Near the top or bottom edge the list scrolls on.
        int edge = getHeight() / 6;
        if (y < edge) {
            smoothScrollBy(-edge / 4, 0);
        } else if (y > getHeight() - edge) {
            smoothScrollBy(edge / 4, 0);
        }
        invalidate();
    }

    private void stopDrag()
    {
        if (mDragView != null) {
            getWindowManager().removeView(mDragView);
            mDragView.setImageDrawable(null);
            mDragView = null;
        }
        mSrcPos = INVALID_POSITION;
        mDestPos = INVALID_POSITION;
        mPointerY = -1;
        invalidate();
    }

    private WindowManager getWindowManager()
    {
        return (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    }
}
