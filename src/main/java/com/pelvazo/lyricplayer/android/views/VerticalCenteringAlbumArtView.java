/*
 * Album art view that fills its content area with a center-cropped image. The default image is
 * cropped through BitmapUtil. Loaded images go through the GenericImageScaler taken from a
 * LoaderProvider context. A result available at once is applied directly; otherwise the scaler's
 * handler is kept and the image is applied when scaling completes. Stopping image loading cancels
 * that pending scaling.
 */
package com.pelvazo.lyricplayer.android.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pelvazo.common.loader.GenericImageScaler;
import com.pelvazo.common.loader.LoaderProvider;
import com.pelvazo.common.util.BitmapUtil;

public class VerticalCenteringAlbumArtView extends AlbumArtView {
    /**
     * When false, images reach the superclass unchanged.
     */
    private boolean mVerticalCenter = true;
    
    private GenericImageScaler mImageScaler;
    private GenericImageScaler.Handler mTaskScale;

    public VerticalCenteringAlbumArtView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
       init(context, attrs);
    }
    
    public VerticalCenteringAlbumArtView(Context context) {
        this(context, null);
        init(context, null);
    }

    public VerticalCenteringAlbumArtView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init(context, attrs);
    }
    
    private void init(Context context, AttributeSet attrs) {
        setDrawingCacheEnabled(false);
        if (context instanceof LoaderProvider) {
            LoaderProvider provider = (LoaderProvider) context;
            mImageScaler = provider.getGenericImageScaler();
        }
    }
    
    public void setVerticalCenter(boolean verticalCenter) {
        mVerticalCenter = verticalCenter;
    }
    
    @Override
    protected String getDefaultImageKey() {
        // Concatenates the resource id with the content width and height, so the key changes with
        // the view's size.
        return "" + getDefaultImgResId() + getRequiredWidth() + getRequiredHeight();
    }
    
    @Override
    public Bitmap getDefaultImageFromResource() {
        Bitmap ret = super.getDefaultImageFromResource();
        if (mVerticalCenter) {
            int bgWidth = getRequiredWidth();
            int bgHeight = getRequiredHeight();
            ret = BitmapUtil.getVerticallyCroppedBitmap(ret, bgWidth, bgHeight);
        }
        return ret;
    }
    
    @Override
    protected void applyImage(Bitmap image) {
        // Null images are applied directly without scaling.
        boolean applyImmediate = true;
        if ((image != null) && mVerticalCenter) {
            GenericImageScaler.DataHandler dataHandler = new GenericImageScaler.DataHandler() {
                @Override
                public void onScalingCompleted(Bitmap image) {
                    mTaskScale = null;
                    VerticalCenteringAlbumArtView.super.applyImage(image);
                }

            };
            GenericImageScaler.Result res = mImageScaler.scaleImage(image, getRequiredWidth(), getRequiredHeight(), ImageView.ScaleType.CENTER_CROP, null, dataHandler);
            if (res.mImage != null) {
                image = res.mImage;
            } else {
                // Kept so that cancelConvertor can cancel the pending scaling; onScalingCompleted
                // clears it before applying the result.
                mTaskScale = res.mHandler;
                applyImmediate = false;
            }
        }
        if (applyImmediate) {
            super.applyImage(image);
        }
    }
    
    @Override
    protected void stopImageLoading() {
        super.stopImageLoading();
        cancelConvertor();
    }
    
    private void cancelConvertor() {
        if (mTaskScale != null) {
            mTaskScale.cancel();
            mTaskScale = null;
        }
    }
    
    private int getRequiredHeight() {
        return (this.getHeight() - this.getPaddingTop() - this.getPaddingBottom()); 
    }
    
    private int getRequiredWidth() {
        return (this.getWidth() - this.getPaddingLeft() - this.getPaddingRight()); 
    }
    
    /**
     * Larger of the content width and height, never negative, reported as both image width and
     * height; a 300 by 200 content area gives 300 for each.
     */
    private int getImageSize() {
        int width = this.getWidth() - this.getPaddingLeft() - this.getPaddingRight();
        int height = this.getHeight() - this.getPaddingTop() - this.getPaddingBottom();
        return Math.max(Math.max(width, height), 0);
    }
    
    @Override
    protected int getImageWidth() {
        return getImageSize();
    }
    
    @Override
    protected int getImageHeight() {
        return getImageSize();
    }
}
