/*
 * A FrameLayout around a list that adds a draggable thumb on its right edge. Dragging the thumb
 * scrolls the list in proportion; when the adapter is a FastScrollableAdapter that supports alpha
 * jumping, the thumb jumps between letters and the current letter is shown in the middle. The thumb
 * shows only while the list scrolls and then fades out (FastScrollFader).
 */
package com.pelvazo.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

/**
 * While the list scrolls, onScroll places the thumb from the list's position. While the thumb is
 * dragged (mDragging), the drag moves the list instead, and onScroll leaves mThumbY alone.
 * mThumbVisible, mThumbY and mLetter are read by draw.
 */
public class FastScrollView extends FrameLayout implements AbsListView.OnScrollListener,
        ViewGroup.OnHierarchyChangeListener {

    /** An adapter that tells the scroller whether and how to jump between first letters. */
    public interface FastScrollableAdapter {
        /**
         * False keeps the thumb hidden for this adapter.
         */
        boolean useFastScroller();
        boolean supportsAlphaJumping();
        /**
         * Letter of the row at an adapter position (headers not counted), used to choose where an
         * alpha jump lands.
         */
        char getFirstLetter(int position);
        /**
         * Adapter position that a jump to this letter selects.
         */
        int getAlphaIndex(char letter);
        /**
         * Pixel offset from the list's top given to setSelectionFromTop on each drag step.
         */
        int getTopOffset();
    }

    public interface OnFastScrollingListener {
        void onFastScrollingStart();
        void onFastScrollingFinished();
    }

    public interface OnSizeChangedListener {
        void onSizeChanged(View sender, int w, int h, int oldw, int oldh);
    }

    /**
     * Sizes in dp, turned into pixels by the screen density in the constructor; at density 2 the
     * thumb is 48 by 96 px.
     */
    private static final int THUMB_WIDTH_DP = 24;
    private static final int THUMB_HEIGHT_DP = 48;

    private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLetterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final FastScrollFader mFader = new FastScrollFader(this);
    private final int mThumbW;
    private final int mThumbH;

    /**
     * Set only by onChildViewAdded, so only an AbsListView added as a direct child is followed; a
     * later one replaces it.
     */
    private AbsListView mList;
    /**
     * Found lazily by getScrollableAdapter; null means look it up again on next use.
     */
    private FastScrollableAdapter mAdapter;
    private OnFastScrollingListener mListener;
    private OnSizeChangedListener mSizeListener;
    private boolean mThumbVisible;
    private boolean mDragging;
    private int mThumbY;
    private char mLetter;

    public FastScrollView(Context context) {
        this(context, null);
    }

    public FastScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mThumbW = (int) (THUMB_WIDTH_DP * density);
        mThumbH = (int) (THUMB_HEIGHT_DP * density);
        mThumbPaint.setColor(Color.GRAY);
        mLetterPaint.setColor(Color.WHITE);
        mLetterPaint.setTextSize(48 * density);
        mLetterPaint.setTextAlign(Paint.Align.CENTER);
        setWillNotDraw(false);
        setOnHierarchyChangeListener(this);
    }

    public void setListener(OnFastScrollingListener listener) {
        mListener = listener;
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        mSizeListener = listener;
    }

    /** Looks the list's adapter up again, e.g. after the list was given a new one. */
    public void invalidateAdapter() {
        mAdapter = null;
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        if (child instanceof AbsListView) {
            mList = (AbsListView) child;
            // Takes the list's scroll listener, which is what drives onScroll; the list's own
            // scrollbar is turned off so only the thumb shows.
            mList.setOnScrollListener(this);
            mList.setVerticalScrollBarEnabled(false);
        }
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
        if (child == mList) {
            // The cached adapter is dropped with the list so it is not used after the list is
            // gone.
            mList = null;
            mAdapter = null;
        }
    }

    private FastScrollableAdapter getScrollableAdapter() {
        if (mAdapter == null && mList != null) {
            Adapter adapter = mList.getAdapter();
            // Lists with header or footer views wrap their adapter; unwrapping lets such lists
            // still fast scroll.
            if (adapter instanceof HeaderViewListAdapter) {
                adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
            }
            if (adapter instanceof FastScrollableAdapter) {
                mAdapter = (FastScrollableAdapter) adapter;
            }
        }
        return mAdapter;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        FastScrollableAdapter adapter = getScrollableAdapter();
        // Also covers a list whose rows all fit on screen, which keeps the division below from
        // dividing by zero.
        if (adapter == null || !adapter.useFastScroller() || totalItemCount <= visibleItemCount) {
            mThumbVisible = false;
            return;
        }
        if (!mDragging) {
            // Maps the first visible row onto the free track. With height 800, thumb 96, first 50,
            // total 120 and visible 20, the thumb goes to 704 * 50 / 100 = 352.
            mThumbY = (getHeight() - mThumbH) * firstVisibleItem / (totalItemCount - visibleItemCount);
            mThumbVisible = true;
            // Scrolling keeps the thumb shown: any pending fade is cancelled, the fader reset and
            // posted again 1.5 s later.
            removeCallbacks(mFader);
            mFader.active = false;
            postDelayed(mFader, 1500);
        }
        invalidate();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Taking the down on the thumb keeps the list from treating the drag as its own scroll.
        return (ev.getAction() == MotionEvent.ACTION_DOWN && isOnThumb(ev)) || super.onInterceptTouchEvent(ev);
    }

    private boolean isOnThumb(MotionEvent ev) {
        // The hit area is the right strip as wide as the thumb, between the thumb's top and
        // bottom.
        return mThumbVisible && ev.getX() > getWidth() - mThumbW && ev.getY() >= mThumbY
                && ev.getY() <= mThumbY + mThumbH;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if (!isOnThumb(ev)) {
                return super.onTouchEvent(ev);
            }
            mDragging = true;
            removeCallbacks(mFader);
            mFader.active = false;
            if (mListener != null) {
                mListener.onFastScrollingStart();
            }
            return true;
        case MotionEvent.ACTION_MOVE:
            if (mDragging) {
                // Centres the thumb on the finger, clamped to the track. A finger at 500 with a 96
                // px thumb gives 452.
                mThumbY = Math.max(0, Math.min(getHeight() - mThumbH, (int) ev.getY() - mThumbH / 2));
                // Math.max(1, ...) avoids dividing by zero when the view is no taller than the
                // thumb.
                scrollTo((float) mThumbY / Math.max(1, getHeight() - mThumbH));
                invalidate();
                return true;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (mDragging) {
                mDragging = false;
                // After a drag the fade starts after 1 s, sooner than after a plain scroll.
                postDelayed(mFader, 1000);
                invalidate();
                if (mListener != null) {
                    mListener.onFastScrollingFinished();
                }
                return true;
            }
            break;
        }
        return super.onTouchEvent(ev);
    }

    private void scrollTo(float fraction) {
        FastScrollableAdapter adapter = getScrollableAdapter();
        if (mList == null || adapter == null) {
            return;
        }
        // The scrollable adapter must also be a ListAdapter for this cast to succeed.
        int count = ((ListAdapter) adapter).getCount();
        // A fraction of 0.5 over 120 rows selects row 60; a fraction of 1 gives 120, clamped to
        // 119. An empty adapter gives -1, and the method returns.
        int position = Math.min(count - 1, (int) (fraction * count));
        if (position < 0) {
            return;
        }
        if (adapter.supportsAlphaJumping()) {
            mLetter = adapter.getFirstLetter(position);
            // mLetter is kept so draw can show the letter jumped to.
            position = adapter.getAlphaIndex(mLetter);
        }
        // Adapter positions leave out header rows but list positions count them, so the header
        // count is added.
        int headers = mList.getAdapter() instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) mList.getAdapter()).getHeadersCount() : 0;
        mList.setSelectionFromTop(position + headers, adapter.getTopOffset());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mSizeListener != null) {
            mSizeListener.onSizeChanged(this, w, h, oldw, oldh);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (!mThumbVisible) {
            return;
        }
        // While dragging the thumb stays at a fixed alpha of 200; otherwise the fader sets how
        // faded it is.
        int alpha = mDragging ? 200 : mFader.getFadeAlpha();
        mThumbPaint.setAlpha(alpha);
        canvas.drawRoundRect(new RectF(getWidth() - mThumbW, mThumbY, getWidth(), mThumbY + mThumbH),
                mThumbW / 4f, mThumbW / 4f, mThumbPaint);
        FastScrollableAdapter adapter = getScrollableAdapter();
        // mLetter is 0 until a drag has picked a letter.
        if (mDragging && adapter != null && adapter.supportsAlphaJumping() && mLetter != 0) {
            canvas.drawText(String.valueOf(mLetter), getWidth() / 2f, getHeight() / 2f, mLetterPaint);
        }
    }

    /** Called by the fader while the thumb is fading. */
    void continueFade() {
        invalidate();
        // The fader is posted again every 20 ms, and each run redraws with the next alpha.
        postDelayed(mFader, 20);
    }

    /** Called by the fader once the thumb is gone. */
    void onFadeComplete() {
        // The thumb stays hidden until the next onScroll shows it again.
        mThumbVisible = false;
        invalidate();
    }
}
