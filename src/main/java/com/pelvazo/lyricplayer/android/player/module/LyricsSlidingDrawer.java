/*
 * The lyrics panel of the now-playing screens (R.id.drawer): a frame that slides up over the cover.
 * It stands fully open (expanded), closed (only its top edge shows) or partly open at a position,
 * the distance in pixels from its top to the top of the visible part. A tap toggles it
 * (DrawerClickListener) unless it is locked; the move itself runs from DrawerHandler's message 1000
 * (doAnimation), after which the listener of the new state is told the partial position to keep.
 */
package com.pelvazo.lyricplayer.android.player.module;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class LyricsSlidingDrawer extends FrameLayout {

    public interface OnDrawerCloseListener {
        void onDrawerClosed(int newPartialPosition);
    }

    public interface OnDrawerOpenListener {
        void onDrawerOpened(int newPartialPosition);
    }

    public interface OnDrawerPartialOpenListener {
        void onDrawerPartialOpen(int newPartialPosition);
    }

    /** The stops of openPartialIndex, as parts of the drawer's height left hidden. */
    private static final float[] PARTIAL_STOPS = { 0.66f, 0.5f, 0.33f };
    static final int MSG_ANIMATE = 1000;

    boolean expanded;
    boolean locked;

    private int mPartialPosition;
    private int mPartialIndex = -1;
    private int mTargetPosition;
    private final DrawerHandler mHandler = new DrawerHandler(this);
    private OnDrawerCloseListener mCloseListener;
    private OnDrawerOpenListener mOpenListener;
    private OnDrawerPartialOpenListener mPartialOpenListener;

    public LyricsSlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new DrawerClickListener(this));
    }

    public void setOnDrawerCloseListener(OnDrawerCloseListener listener) {
        mCloseListener = listener;
    }

    public void setOnDrawerOpenListener(OnDrawerOpenListener listener) {
        mOpenListener = listener;
    }

    public void setOnDrawerPartialOpenListener(OnDrawerPartialOpenListener listener) {
        mPartialOpenListener = listener;
    }

    public void open() {
        expanded = true;
        moveTo(0);
    }

    public void close() {
        expanded = false;
        moveTo(-1);
    }

    public void openPartial(int position) {
        expanded = false;
        mPartialIndex = -1;
        mPartialPosition = position;
        moveTo(position);
    }

    public void openPartialIndex(int index) {
        expanded = false;
        mPartialIndex = Math.max(0, Math.min(index, PARTIAL_STOPS.length - 1));
        mPartialPosition = (int) (getHeight() * PARTIAL_STOPS[mPartialIndex]);
        moveTo(mPartialPosition);
    }

    /** -1 stands for closed, whose offset is known only once the drawer is laid out. */
    private void moveTo(int position) {
        mTargetPosition = position;
        mHandler.removeMessages(MSG_ANIMATE);
        mHandler.sendEmptyMessage(MSG_ANIMATE);
    }

    void doAnimation() {
        if (mPartialIndex >= 0 && !expanded && mTargetPosition == mPartialPosition) {
            // a stop given before layout is measured again now that the height is known
            mPartialPosition = (int) (getHeight() * PARTIAL_STOPS[mPartialIndex]);
            mTargetPosition = mPartialPosition;
        }
        int offset = mTargetPosition < 0 ? getHeight() - getPaddingTop() : mTargetPosition;
        setTranslationY(offset);
        if (expanded) {
            if (mOpenListener != null) {
                mOpenListener.onDrawerOpened(mPartialPosition);
            }
        } else if (mTargetPosition < 0) {
            if (mCloseListener != null) {
                mCloseListener.onDrawerClosed(mPartialPosition);
            }
        } else if (mPartialOpenListener != null) {
            mPartialOpenListener.onDrawerPartialOpen(mPartialPosition);
        }
    }
}
