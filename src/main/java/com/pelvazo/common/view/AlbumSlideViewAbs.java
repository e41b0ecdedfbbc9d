/*
 * Draws a carousel child for AlbumSlideList from bitmap snapshots instead of its live children
 * while it animates. Subclasses must assign mThumbnail, which is captured apart from the rest of
 * the view. During a slide the view moves at half the front's offset and fades, while the
 * thumbnail snapshot shifts by a further half. In the back slot it draws only a thumbnail scaled
 * by mScaleFactorBack, and during a swap the new front fades in and grows its thumbnail back to
 * full size. The finish calls recycle the snapshots.
 */
package com.pelvazo.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelvazo.common.Log;

public abstract class AlbumSlideViewAbs extends LinearLayout implements AlbumSlideList.AnimateableView {

    protected ImageView mThumbnail;
    protected boolean mIsScrolling;
    private int mLeftOrig;
    private Bitmap mDrawingPart1;
    private Bitmap mDrawingPart2;
    
    private Paint mPaint;
    /**
     * Shared by all instances and reset by each constructor. preparePaint gives each view its own
     * copy, so alpha changes stay local.
     */
    protected static final Paint cPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DEV_KERN_TEXT_FLAG);
    private int mScrollProgress;
    private int mAlphaProgress;

    protected static final int C_MODE_FRONT = 2;
    protected static final int C_MODE_BACK = 4;
    /**
     * Mode stays UNKNOWN until the list calls putFront or putBack.
     */
    protected static final int C_MODE_UNKNOWN = 1;
    protected int mViewMode;

    /**
     * While true, dispatchDraw draws the real children, so store2Bitmap can capture this view
     * through its own draw.
     */
    private boolean mDrawForce;

    protected boolean mIsSwapping;

    /**
     * Thumbnail scale during a swap, growing from mScaleFactorBack to 1.
     */
    private float mScaleFactor;

    private float mScaleFactorBack;

    public AlbumSlideViewAbs(Context context, AttributeSet attrs) {
        super(context, attrs);
        cPaint.setARGB(255, 255, 255, 255);
        cPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        cPaint.setTextSize(20);
        cPaint.setTypeface(Typeface.DEFAULT_BOLD);
        cPaint.setFilterBitmap(true);
        mViewMode = C_MODE_UNKNOWN;
        mScaleFactorBack = .7f;
        mDrawForce = false;
    }
    
    public AlbumSlideViewAbs(Context context) {
        super(context);
        cPaint.setARGB(255, 255, 255, 255);
        cPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        cPaint.setTextSize(20);
        cPaint.setTypeface(Typeface.DEFAULT_BOLD);
        cPaint.setFilterBitmap(true);
        mViewMode = C_MODE_UNKNOWN;
        mScaleFactorBack = .7f;
        mDrawForce = false;
    }

    protected boolean isInBack() {
        return (C_MODE_BACK == mViewMode);
    }
    
    protected boolean isInFront() {
        return (C_MODE_FRONT == mViewMode );
    }
    
    protected void setViewMode(int mode) {
        mViewMode = mode;
    }
    
    public void putBack(boolean onCreate) {
        if ( ! isInBack() ){
            setViewMode(C_MODE_BACK);
        }
    }

    protected boolean areSlidePartAvailable() {
        return (null != mDrawingPart1 && null != mDrawingPart2);
    }


    /**
     * Takes the 2 bit pictures that are needed in this thumb record drawing mode.
     * The thumbnail image is generally re-scaled to be smaller, and will appear
     * in a shadow over the rest of the child view.
     */
    protected void prepareBackModeCaches() {
        // Setting mDrawForce keeps dispatchDraw from drawing the caches that are being built. The
        // matrix scales about x = 0 and the line y = dy: with height 200, dy is 100, so
        // y 100 stays put and y 0 maps to 30.
        mDrawForce = true;
        // scale the thumbnail around its vertical center
        Matrix matrix = new Matrix();
        int dy = mThumbnail.getHeight()/2;
        matrix.preTranslate(0, -dy);
        matrix.postScale(mScaleFactorBack, mScaleFactorBack);
        matrix.postTranslate(0,dy);
        mDrawingPart1 = store2Bitmap(mThumbnail, matrix);

        mThumbnail.setVisibility(View.INVISIBLE);
        mDrawingPart2 = store2Bitmap(this, null);
        mThumbnail.setVisibility(View.VISIBLE);
        preparePaint();
        mDrawForce = false;
    }

    public void putFront(boolean onCreate) {
        if ( ! isInFront() ){
            setViewMode(C_MODE_FRONT);
        }
    }
    
    @Override
    public void startScroll() {
        // Records the left edge so scroll can place the view absolutely rather than by accumulated
        // offsets.
        mDrawingPart1 = store2Bitmap(mThumbnail, null);
        mThumbnail.setVisibility(View.INVISIBLE);
        mDrawingPart2 = store2Bitmap(this, null);
        mThumbnail.setVisibility(View.VISIBLE);
        mLeftOrig = getLeft();
        preparePaint();
        mIsScrolling = true;
        
    }

    
    protected Paint preparePaint() {
        mPaint  = new Paint(cPaint);
        return mPaint;
    }


    /**
     * With the drawing cache enabled and no matrix, the cache bitmap is copied. Otherwise the view
     * is drawn into a new ARGB_8888 bitmap of its size, through the matrix if one is given.
     */
    private Bitmap store2Bitmap(View view, Matrix matrix) {
        Bitmap drawingPart;
        if (view.isDrawingCacheEnabled() && null == matrix ) {
            view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH );
            view.buildDrawingCache();
            drawingPart = view.getDrawingCache();
            drawingPart = Bitmap.createBitmap(drawingPart);
        } else {
            drawingPart = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(drawingPart);
            if (null != matrix) {
                canvas.setMatrix(matrix);
            }
            view.draw(canvas);
        }
        return drawingPart;
    }


    public void finishScroll(boolean scrolledOut) {
        mIsScrolling = false;
        mPaint = null;
        mScrollProgress = 0;
        dismissDrawingParts();
        // Lets the list lay this view out again in its slot, which undoes the offsets applied by
        // scroll.
        requestLayout();
    }


    /**
     * Recycles & dismisses the bitmaps that have been used/stored
     * during a sliding animation
     */
    private void dismissDrawingParts() {
        if (null != mDrawingPart1) {
            mDrawingPart1.recycle();
            mDrawingPart1 = null;
        }
        if (null != mDrawingPart2) {
            mDrawingPart2.recycle();
            mDrawingPart2 = null;
        }
    }

    
    /**
     * Places the view at mLeftOrig + from/2 whatever earlier calls did, with alpha falling from
     * 255 to 0 as from reaches total. With total 460 and from 230, the view sits 115 px right of
     * its start at alpha 128, and dispatchDraw shifts the thumbnail another 115 px.
     */
    public void scroll(int from, int total) {
        mScrollProgress = from;
        int offsetBy = mLeftOrig + from/2 - getLeft();
        offsetLeftAndRight(offsetBy);
        mThumbnail.offsetLeftAndRight(offsetBy);
        
        mAlphaProgress =  255 - (int )((((float)from)*255)/total);
        
        invalidate();
    }

    /**
     * Precedence: forced capture, sliding, swapping, back slot (building its caches on first
     * need), then normal drawing.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mDrawForce) {
            super.dispatchDraw(canvas);
        } else {
            if (mIsScrolling) {
                mPaint.setAlpha(mAlphaProgress);
                canvas.drawBitmap(mDrawingPart2, 0, 0, mPaint);
                canvas.drawBitmap(mDrawingPart1, mScrollProgress/2, mThumbnail.getTop(), mPaint);
            
            } else {
                if (mIsSwapping) {
                    
                    mPaint.setAlpha(mAlphaProgress);
                    canvas.drawBitmap(mDrawingPart2, 0, 0, mPaint);
                    
                    mPaint.setAlpha(255);
                    canvas.save();
                    canvas.scale(mScaleFactor, mScaleFactor, 0, mDrawingPart1.getHeight() / 2);
                    canvas.drawBitmap(mDrawingPart1, 0, 0, mPaint);
                    canvas.restore();
                } else {
                    if (isInBack()) {
                        if ( ! areSlidePartAvailable()) {
                            prepareBackModeCaches();
                        }
                        canvas.drawBitmap(mDrawingPart1, 0, 0, mPaint);
                    } else {
                        super.dispatchDraw(canvas);
                    }
                }
            }
        }
    }
    

    /**
     * Only the front view moves. Its left becomes progress (0 up to the edge width), its thumbnail
     * returns to left 0, alpha rises from 0 to 255 and the scale from 0.7 to 1. With edge 20 and
     * progress 10, alpha is 127 and scale 0.85.
     */
    public void swap(int progress, int totalSwap) {
        if (isInFront()) {
            offsetLeftAndRight(progress - getLeft());
            mThumbnail.offsetLeftAndRight(-mThumbnail.getLeft());
            mScrollProgress = progress;
            mAlphaProgress =  (int )((((float)progress)*255)/totalSwap);
            
            float magic = mScaleFactorBack;
            mScaleFactor = magic + progress*(1f-magic)/totalSwap;
            Log.d("", "scale " + mScaleFactor);
        }
    }


    public void beginSwap() {
        // The view now in the back takes no snapshots; only the new front prepares swap bitmaps.
        if ( ! isInBack()) {
            dismissDrawingParts();
            mDrawingPart1 = store2Bitmap(mThumbnail, null);
            mThumbnail.setVisibility(View.INVISIBLE);
            mDrawingPart2 = store2Bitmap(this, null);
            mThumbnail.setVisibility(View.VISIBLE);
            preparePaint();
            mScaleFactor = mScaleFactorBack;

            mIsSwapping = true;
        }
    }


    /**
     * After the swap snapshots are dropped, a view in the back rebuilds its back caches on its
     * next draw.
     */
    public void finishSwap() {
        mIsSwapping = false;
        dismissDrawingParts();
        mScrollProgress = 0;
    }

}
