/*
 * Shows a list of images, identified by URI, as a column of rows holding one or two cells each,
 * with cell sizes taken from each image's aspect ratio, and reports which item was tapped.
 * setItems builds the item list and, while the view is attached, a handler message runs doGetInfo,
 * which asks the Provider for one missing size or bitmap at a time. Results come back through
 * onInfoArrived, which updates the item, relays out if its size changed, and schedules the next
 * request. calcLayout is shared: onMeasure uses it only for the height, and onLayout uses it to
 * assign each item's cell rectangle, which drawing and hit testing then read.
 */
package com.pelvazo.lyricplayer.android.lyricart.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;

import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.lyricart.ImageDesc;

import java.util.ArrayList;

public class ParquetView extends View {

    /**
     * Receives the URI of an item when a press and its release both land on that same item.
     */
    public interface OnItemClickedListener {
        void onItemClicked(String uri);
    }

    /**
     * requestInfo with fetchSizeOnly true is issued for an item with no usable size, and false is
     * issued for its bitmap. cancelRequest is called each time fetching is unscheduled.
     */
    public interface Provider {
        void requestInfo(String uri, boolean fetchSizeOnly);
        void cancelRequest();
    }

    /**
     * The only message code that mHandler intercepts. It runs doGetInfo.
     */
    private static final int MESSAGE_GET_INFO = 1;

    /**
     * These values are in dp and are converted to whole pixels in init, with a minimum of 1.
     */
    private static final int ITEM_PADDING_DEFAULT = 1;
    private static final int ITEM_FRAME_WIDTH_DEFAULT = 2;
    /**
     * These are ARGB ints for Paint.setColor. The frame color fills the border around each image,
     * and the item color fills the image area while no bitmap is set.
     */
    private static final int ITEM_FRAME_COLOR_DEFAULT = 0xFFFFFFFF;
    private static final int ITEM_COLOR_DEFAULT = 0xFF888888;

    private Handler mHandler;
    private Provider mProvider;
    /**
     * scheduleGettingInfo sends requests only while this is true.
     */
    private boolean mAttachedToWindow;

    private ArrayList<Item> mItems;
    /**
     * Stays false until the first onLayout, so hit testing returns -1 before any cell rectangles
     * exist.
     */
    private boolean mLayoutValid;
    private int mItemPadding;
    private int mItemFrameWidth;
    private int mItemFrameColor;
    private int mItemColor;
    /**
     * Holds -1 when nothing is pressed. Otherwise it is the mItems index recorded on ACTION_DOWN.
     */
    private int mPressedIdx;
    private OnItemClickedListener mOnItemClickedListener;

    public ParquetView(Context context) {
        super(context);

        init();
    }

    public ParquetView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public ParquetView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int calcW = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            final DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
            calcW = Math.min(metrics.widthPixels, metrics.heightPixels);
        }

        int calcH = calcLayout(calcW, false);

        setMeasuredDimension(calcW, calcH);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Only the width matters here, because rows are stacked from the top padding down and the
        // height follows from them.
        calcLayout(right - left, true);
        mLayoutValid = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Keeps images and frames out of the view's padding.
        canvas.clipRect(getContentRect(), Region.Op.INTERSECT);

        final Rect rectSrc = new Rect();
        final Rect rectDst = new Rect();
        final Rect rectFrame = new Rect();

        final Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);

        for (Item item : mItems) {
            // Items without a valid size are never given a rectangle, so this skip also keeps the
            // scale below from dividing by a zero size.
            if (item.mRect.isEmpty()) {
                continue;
            }

            final int cellW = item.mRect.width();
            final int cellH = item.mRect.height();

            // The image is fitted inside the cell, less the frame and padding on both sides,
            // keeping its aspect ratio. For example, a 200x100 cell with frame 2 and padding 1
            // leaves 194x94. A 400x300 image then scales by min(0.485, 0.313), which gives 125x94.
            final float maxW = cellW - 2 * (mItemFrameWidth + mItemPadding);
            final float maxH = cellH - 2 * (mItemFrameWidth + mItemPadding);
            final float scale = Math.min(maxW / item.mSize.x, maxH / item.mSize.y);
            final int imageW = Math.round(item.mSize.x * scale);
            final int imageH = Math.round(item.mSize.y * scale);

            // Paired cells use NORMAL (left) and OPPOSITE (right), so their images sit at the
            // row's outer edges inset by the frame width. Single cells are centered: (200-125)/2 =
            // 37 pixels in. Vertical placement is always centered.
            switch (item.mAlignmentHorz) {
                case ALIGN_CENTER:
                    rectDst.left = item.mRect.left + (cellW - imageW) / 2;
                    rectDst.right = rectDst.left + imageW;
                    break;

                case ALIGN_NORMAL:
                    rectDst.left = item.mRect.left + mItemFrameWidth;
                    rectDst.right = rectDst.left + imageW;
                    break;

                case ALIGN_OPPOSITE:
                    rectDst.right = item.mRect.right - mItemFrameWidth;
                    rectDst.left = rectDst.right - imageW;
                    break;
            }
            rectDst.top = item.mRect.top + (cellH - imageH) / 2;
            rectDst.bottom = rectDst.top + imageH;

            // The frame is a filled rectangle grown by the frame width. The image or placeholder
            // drawn over it leaves only the border visible.
            rectFrame.set(rectDst);
            rectFrame.inset(-mItemFrameWidth, -mItemFrameWidth);

            paint.setColor(mItemFrameColor);
            canvas.drawRect(rectFrame, paint);

            if (item.mImage != null) {
                rectSrc.set(0, 0, item.mSize.x, item.mSize.y);
                canvas.drawBitmap(item.mImage, rectSrc, rectDst, null);
            }
            else {
                paint.setColor(mItemColor);
                canvas.drawRect(rectDst, paint);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // Passing true clears the requested flags of items still lacking a bitmap, so fetching
        // restarts after a reattach.
        super.onAttachedToWindow();

        mAttachedToWindow = true;
        scheduleGettingInfo(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The flag is cleared first so that nothing can schedule a new request after the pending
        // one is cancelled.
        mAttachedToWindow = false;
        unscheduleGettingInfo();

        resetSelection();

        super.onDetachedFromWindow();
    }

    /**
     * DOWN returns true, which keeps the gesture coming to this view. A click fires only if UP
     * lands on the same item that DOWN hit. UP, CANCEL and other actions fall through to View's
     * handling, while MOVE is consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = true;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                final int itemIdx = indexOfItemAtPoint(Math.round(event.getX()), Math.round(event.getY()));
                if (itemIdx >= 0) {
                    mPressedIdx = itemIdx;
                    invalidate();
                }
                else {
                    resetSelection();
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL:
                resetSelection();
                handled = false;
                break;

            case MotionEvent.ACTION_MOVE:
                break;

            case MotionEvent.ACTION_UP:
                if (mPressedIdx >= 0) {
                    final int itemIdx = indexOfItemAtPoint(Math.round(event.getX()), Math.round(event.getY()));
                    if (itemIdx == mPressedIdx) {
                        Log.d("ParquetView::onTouchEvent: clicked idx=" + mPressedIdx + " uri[" + mItems.get(mPressedIdx).mUri + "]");

                        playSoundEffect(SoundEffectConstants.CLICK);

                        if (mOnItemClickedListener != null) {
                            mOnItemClickedListener.onItemClicked(mItems.get(mPressedIdx).mUri);
                        }
                    }
                }

                resetSelection();
                handled = false;
                break;

            default:
                handled = false;
                break;
        }

        if (!handled) {
            handled = super.onTouchEvent(event);
        }

        return handled;
    }

    private void init() {
        mItems = new ArrayList<Item>();
        mPressedIdx = -1;

        // Handler() binds to the Looper of the thread that constructs the view. dispatchMessage is
        // overridden so MESSAGE_GET_INFO is handled directly and other messages follow normal
        // dispatch.
        mHandler = new Handler() {

            @Override
            public void dispatchMessage(Message msg) {
                switch (msg.what) {
                    case MESSAGE_GET_INFO:
                        doGetInfo();
                        break;

                    default:
                        super.dispatchMessage(msg);
                        break;
                }
            }
        };

        final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Each dp value is rounded to pixels and clamped to at least 1. At density 1.5, 1dp rounds
        // 1.5 up to 2 and 2dp gives 3.
        mItemPadding = Math.max(Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) ITEM_PADDING_DEFAULT, displayMetrics)), 1);
        mItemFrameWidth = Math.max(Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) ITEM_FRAME_WIDTH_DEFAULT, displayMetrics)), 1);
        mItemFrameColor = ITEM_FRAME_COLOR_DEFAULT;

        mItemColor = ITEM_COLOR_DEFAULT;
    }

    private Rect getContentRect() {
        return new Rect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
    }

    /**
     * mSize is the image size in pixels, and mRect is the cell assigned by layout, left empty when
     * the item is not placed. mAspectRatio is width/height and stays 1.0 until a valid size
     * arrives. The two flags stop doGetInfo from asking for the same size or image again.
     */
    private static class Item {
        public String mUri;
        public Point mSize;
        public Rect mRect;
        public Bitmap mImage;
        public float mAspectRatio;
        public Layout.Alignment mAlignmentHorz;
        public boolean mSizeRequested;
        public boolean mImageRequested;

        public Item(String uri, int width, int height) {
            mUri = uri;
            mSize = new Point();
            mRect = new Rect();
            mAspectRatio = 1.0f;
            mAlignmentHorz = Layout.Alignment.ALIGN_CENTER;

            setSize(width, height);
        }

        /**
         * Having a bitmap means neither the size nor the image needs fetching, so both flags are
         * set. The image must be non-null. The return value reports whether its dimensions changed
         * the stored size, which callers use to decide whether to relayout.
         */
        public boolean setImage(Bitmap image) {
            mImage = image;
            mImageRequested = true;
            mSizeRequested = true;
            return setSize(mImage.getWidth(), mImage.getHeight());
        }

        /**
         * Returns true only when the dimensions differ. The ratio is recomputed only for a valid
         * size, so storing 0x0 or 1x1 keeps the previous ratio.
         */
        public boolean setSize(int width, int height) {
            boolean result = false;

            if ((mSize.x != width) || (mSize.y != height)) {
                result = true;

                mSize.x = width;
                mSize.y = height;
                if (isSizeValid()) {
                    mAspectRatio = (float) mSize.x / (float) mSize.y;
                }
            }

            return result;
        }

        public boolean isSizeValid() {
            // Both sides must exceed 1, so a 1-pixel or zero dimension counts as unknown.
            return (mSize.x > 1) && (mSize.y > 1);
        }
        /**
         * An item with a bitmap keeps its flags. Otherwise the image flag is cleared, and the size
         * flag is cleared only when the size is still unknown, so known sizes are not fetched
         * again.
         */
        private void resetRequestedFlags() {
            if (mImage == null) {
                mImageRequested = false;
                if (!isSizeValid()) {
                    mSizeRequested = false;
                }
            }
        }
    }

    private int calcLayout(int calcWidth, boolean apply) {

        // Clearing every rectangle first leaves unsized items empty, which is how drawing and hit
        // testing skip them.
        if (apply) {
            for (Item item : mItems) {
                item.mRect.setEmpty();
            }
        }

        int result = 0;
        if (mItems.isEmpty() == false) {
            final int calcLeft = getPaddingLeft();
            final int calcRight = calcWidth - getPaddingRight();
            final int calcWidthAvailable = calcRight - calcLeft;

            final int calcTop = getPaddingTop();
            int calcY1 = calcTop;
            int calcY2 = calcTop;

            if (calcWidthAvailable > 0) {
                final ArrayList<Item> itemsToLayout = new ArrayList<Item>(mItems.size());
                for(Item item: mItems) {
                    if (item.isSizeValid()) {
                        itemsToLayout.add(item);
                    }
                }

                // Items are placed two per row when their combined aspect ratio fits, otherwise one per row
                while (itemsToLayout.isEmpty() == false) {
                    Item item = itemsToLayout.remove(0);

                    // An item is laid out alone when it is the last one or is wider than 3:1.
                    final boolean singleRowLayout = itemsToLayout.isEmpty() || (item.mAspectRatio > 3.0f);
                    if (!singleRowLayout) {
                        Item itemNext = itemsToLayout.get(0);
                        final float totalAspectRatio = item.mAspectRatio + itemNext.mAspectRatio;
                        if (totalAspectRatio <= 4.0f) {
                            itemsToLayout.remove(0);

                            // Both cells get the same height, so their widths add up to the row.
                            // For example, a 600-pixel row with ratios 1.5 and 1.0 gives h = 240,
                            // with cells 360 wide from the left and 240 wide flush right.
                            final int calcH = Math.round(calcWidthAvailable / (item.mAspectRatio + itemNext.mAspectRatio));

                            if (apply) {
                                item.mRect.set(calcLeft, calcY1, calcLeft + Math.round(calcH * item.mAspectRatio), calcY1 + calcH);
                                item.mAlignmentHorz = Layout.Alignment.ALIGN_NORMAL;

                                final int calcItemWidth = Math.round(calcH * itemNext.mAspectRatio);
                                itemNext.mRect.set(calcRight - calcItemWidth, calcY1, calcRight, calcY1 + calcH);
                                itemNext.mAlignmentHorz = Layout.Alignment.ALIGN_OPPOSITE;
                            }

                            calcY1 += calcH;
                            calcY2 = calcY1;
                        }
                        else {
                            Log.d("ParquetView::calcLayout: unsupported case: uri1[" + item.mUri + "] uri2[" + itemNext.mUri + "]");
                            // The next item goes back to the front so it starts the following row.
                            // The current item takes the full width at half the height its ratio
                            // implies: 600 / 2.0 / 2 gives 150.
                            itemsToLayout.add(0, itemNext);

                            final int calcH = Math.round((calcWidthAvailable / item.mAspectRatio) / 2.0f);
                            if (apply) {
                                item.mRect.set(calcLeft, calcY1, calcRight, calcY1 + calcH);
                                item.mAlignmentHorz = Layout.Alignment.ALIGN_CENTER;
                            }

                            calcY1 += calcH;
                            calcY2 = calcY1;
                        }
                    }
                    else {
                        // This uses the same half-height full-width row as the case where the pair
                        // does not fit.
                        final int calcH = Math.round((calcWidthAvailable / item.mAspectRatio) / 2.0f);
                        if (apply) {
                            item.mRect.set(calcLeft, calcY1, calcRight, calcY1 + calcH);
                            item.mAlignmentHorz = Layout.Alignment.ALIGN_CENTER;
                        }

                        calcY1 += calcH;
                        calcY2 = calcY1;
                    }
                }

                result = Math.max(calcY1, calcY2);
            }
        }

        // With no items or no available width, the result holds only the bottom padding.
        result += getPaddingBottom();
        return result;
    }

    private void resetLayout() {
        // The selection is dropped because a new layout or item list can change which index sits
        // where. requestLayout reruns onMeasure and onLayout.
        resetSelection();

        requestLayout();
        invalidate();
    }

    private void resetSelection() {
        mPressedIdx = -1;
        invalidate();
    }

    /**
     * Returns the first item in list order whose non-empty cell contains the point inside the
     * content area. Otherwise it returns -1, which it also does before the first layout.
     */
    private int indexOfItemAtPoint(int x, int y) {
        int result = -1;

        if (mLayoutValid && getContentRect().contains(x, y)) {
            int idx = 0;
            final int cnt = mItems.size();
            while (idx < cnt) {
                final Item item = mItems.get(idx);
                if (!item.mRect.isEmpty() && item.mRect.contains(x, y)) {
                    break;
                }
                ++idx;
            }

            if (idx < cnt) {
                result = idx;
            }
        }

        return result;
    }

    public void setOnItemClickedListener(OnItemClickedListener l) {
        mOnItemClickedListener = l;
    }
    public void setProvider(Provider provider) {
        mProvider = provider;
    }

    /**
     * Every item with a matching URI and no bitmap is updated. A bitmap takes precedence over a
     * size, and a size change triggers relayout. A new bitmap of unchanged size only needs a
     * redraw.
     */
    public void onInfoArrived(String uri, Point size, Bitmap image) {
        Log.d("ParquetView::onInfoArrived: uri=[" + uri + " size=" + size + " has.image=" + (image != null));

        if (TextUtils.isEmpty(uri)) {
            Log.d("ParquetView::onInfoArrived: no uri");
        }
        else if (size == null && image == null) {
            Log.d("ParquetView::onInfoArrived: no info");
        }
        else {
            for (Item item : mItems) {
                if (TextUtils.equals(uri, item.mUri)) {
                    if (item.mImage == null) {
                        if (image != null) {
                            if (item.setImage(image)) {
                                resetLayout();
                            }
                            else {
                                invalidate();
                            }
                        }
                        else if (size != null) {
                            if (item.setSize(size.x, size.y)) {
                                resetLayout();
                            }
                        }
                    }
                }
            }
        }

        // Runs on every arrival, ignored data included, so the chain moves on to the next item.
        scheduleGettingInfo(false);
    }

    private void unscheduleGettingInfo() {
        // The pending message and the provider's outstanding request are dropped together, so at
        // most one request is ever in progress.
        mHandler.removeMessages(MESSAGE_GET_INFO);
        if (mProvider != null) {
            mProvider.cancelRequest();
        }
    }

    private void scheduleGettingInfo(boolean reset) {
        unscheduleGettingInfo();

        // Nothing is requested while detached, and without a provider no message is posted.
        if (mAttachedToWindow) {
            if (reset) {
                for (Item item : mItems) {
                    item.resetRequestedFlags();
                }
            }

            if (mProvider != null) {
                mHandler.sendEmptyMessage(MESSAGE_GET_INFO);
            }
        }
    }

    /**
     * Sizes for all items are requested before any bitmap, and each call issues at most one
     * request.
     */
    private void doGetInfo() {
        if (mProvider != null) {
            Item itemToRequest = null;

            for (Item item : mItems) {
                if (!item.isSizeValid() && !item.mSizeRequested) {
                    itemToRequest = item;
                    break;
                }
            }

            if (itemToRequest != null) {
                Log.d("ParquetView::doGetInfo: request size for uri[" + itemToRequest.mUri + "]");

                // The flag is set before calling the provider, so an answer that arrives inside
                // requestInfo and reschedules cannot pick the same item again.
                itemToRequest.mSizeRequested = true;
                mProvider.requestInfo(itemToRequest.mUri, true);
                return;
            }

            for (Item item : mItems) {
                if (item.isSizeValid() && (item.mImage == null) && !item.mImageRequested) {
                    itemToRequest = item;
                    break;
                }
            }

            if (itemToRequest != null) {
                Log.d("ParquetView::doGetInfo: request image for uri[" + itemToRequest.mUri + "]");

                itemToRequest.mImageRequested = true;
                mProvider.requestInfo(itemToRequest.mUri, false);
            }
        }
    }

    /**
     * Rebuilds the list in the order of itemsDesc, and a null list clears it. Entries with an
     * empty URI are dropped. An existing item with the same URI is reused along with its bitmap
     * and flags, and each existing item is reused at most once because it is removed from
     * currentItems.
     */
    public void setItems(ArrayList<ImageDesc> itemsDesc) {
        ArrayList<Item> items = new ArrayList<Item>();
        if (itemsDesc != null) {
            ArrayList<Item> currentItems = new ArrayList<Item>();
            currentItems.addAll(mItems);

            for (ImageDesc desc : itemsDesc) {
                final String uri = desc.getUri();
                if (!TextUtils.isEmpty(uri)) {
                    final Point descSz = desc.getSize();

                    Item currentItem = null;
                    for(Item item : currentItems) {
                        if (TextUtils.equals(uri, item.mUri)) {
                            currentItem = item;
                            break;
                        }
                    }

                    if (currentItem != null) {
                        currentItems.remove(currentItem);
                        items.add(currentItem);

                        // A reused item takes the description's size only when its own is unknown
                        // and the description reports itself valid. New items take the
                        // description's size as given, and an invalid one is fetched later.
                        if (!currentItem.isSizeValid() && desc.isValid()) {
                            currentItem.setSize(descSz.x, descSz.y);
                        }
                    }
                    else {
                        items.add(new Item(uri, descSz.x, descSz.y));
                    }
                }
            }
        }

        mItems = items;

        // Layout is reset for the new indices, and requested flags are cleared so fetching
        // restarts over the new list.
        resetLayout();
        scheduleGettingInfo(true);
    }
}
