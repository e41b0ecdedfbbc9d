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

/**
 * A list whose rows can be dragged to a new place. A touch that a subclass accepts as on a row's
 * drag handle lifts a picture of the row into a window that follows the finger; while it moves,
 * the subclass draws a pointer where the row would land, and on release the listener gets the
 * row's old position and the position it was dropped before.
 */
public abstract class AbsDragAndDropListView extends ListView {

    public interface Listener {
        void onDrag(int srcPos, int destPos);

        void onDrop(int srcPos, int destPos);
    }

    private Listener mListener;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mWindowParams;
    private ImageView mDragView;
    private int mSrcPos = INVALID_POSITION;
    private int mDestPos = INVALID_POSITION;
    private int mPointerY;
    private int mGrabOffsetY;

    public AbsDragAndDropListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragDropListener(Listener listener) {
        mListener = listener;
    }

    /** Whether x, y (relative to the row) lies on the row's drag handle. */
    protected abstract boolean hitTestDragHandle(View item, int x, int y);

    /** Lets a subclass place and style the row before its picture is taken. */
    protected void setupDragView(WindowManager.LayoutParams windowParams, View item) {
    }

    /** Moves the dragged picture with the finger; y is relative to the list. */
    protected void adjustWindowParams(WindowManager.LayoutParams windowParams, int x, int y) {
        int[] location = new int[2];
        getLocationOnScreen(location);
        windowParams.y = location[1] + y - mGrabOffsetY;
    }

    /** Draws the mark where the dragged row would land; y is the top of the row it goes before. */
    protected abstract void drawPointer(Canvas canvas, int y);

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && mListener != null) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            int position = pointToPosition(x, y);
            if (position != INVALID_POSITION) {
                View item = getChildAt(position - getFirstVisiblePosition());
                if (item != null && hitTestDragHandle(item, x - item.getLeft(), y - item.getTop())) {
                    startDrag(item, position, y);
                    return false;
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mDragView == null) {
            return super.onTouchEvent(ev);
        }
        int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                adjustWindowParams(mWindowParams, (int) ev.getX(), y);
                mWindowManager.updateViewLayout(mDragView, mWindowParams);
                updateDestination(y);
                mListener.onDrag(mSrcPos, mDestPos);
                break;
            case MotionEvent.ACTION_UP:
                updateDestination(y);
                int src = mSrcPos;
                int dest = mDestPos;
                stopDrag();
                mListener.onDrop(src, dest);
                break;
            case MotionEvent.ACTION_CANCEL:
                stopDrag();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mDragView != null) {
            drawPointer(canvas, mPointerY);
        }
    }

    private void startDrag(View item, int position, int y) {
        mWindowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        mWindowParams = new WindowManager.LayoutParams();
        mWindowParams.gravity = Gravity.TOP | Gravity.LEFT;
        mWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        mWindowParams.format = PixelFormat.TRANSLUCENT;
        setupDragView(mWindowParams, item);

        Bitmap picture = Bitmap.createBitmap(Math.max(1, item.getWidth()), Math.max(1, item.getHeight()),
                Bitmap.Config.ARGB_8888);
        item.draw(new Canvas(picture));
        mDragView = new ImageView(getContext());
        mDragView.setImageBitmap(picture);

        mSrcPos = position;
        mGrabOffsetY = y - item.getTop();
        adjustWindowParams(mWindowParams, 0, y);
        mWindowManager.addView(mDragView, mWindowParams);
        updateDestination(y);
    }

    /** The row under y: dropping in its upper half goes before it, in its lower half after it. */
    private void updateDestination(int y) {
        int position = pointToPosition(0, y);
        if (position == INVALID_POSITION) {
            position = y < 0 ? getFirstVisiblePosition() : getLastVisiblePosition() + 1;
            View edge = getChildAt(y < 0 ? 0 : getChildCount() - 1);
            mPointerY = edge == null ? 0 : (y < 0 ? edge.getTop() : edge.getBottom());
        } else {
            View row = getChildAt(position - getFirstVisiblePosition());
            if (y > row.getTop() + row.getHeight() / 2) {
                position++;
                mPointerY = row.getBottom();
            } else {
                mPointerY = row.getTop();
            }
        }
        mDestPos = position;
        invalidate();
    }

    private void stopDrag() {
        if (mDragView != null) {
            mWindowManager.removeView(mDragView);
            mDragView = null;
        }
        mSrcPos = INVALID_POSITION;
        mDestPos = INVALID_POSITION;
        invalidate();
    }
}
