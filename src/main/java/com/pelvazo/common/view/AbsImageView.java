/*
 * An ImageView that loads its picture itself: subclasses start and stop the loading of the real
 * image; until it arrives (or when there is none) the default image is shown, and a progress view
 * can show while loading. The default image is decoded once per size and kept in the bitmap cache
 * when one was given.
 */
package com.pelvazo.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public abstract class AbsImageView extends ImageView {

    private BitmapCache mBitmapCache;
    private int mDefaultResId;
    private Bitmap mDefaultImage;
    private Bitmap mDefaultImageDecoded;
    private View mLoadingProgress;
    private boolean mLoading;
    private boolean mIsDefault = true;
    private boolean mRequestLayoutOnUpdate = true;
    private boolean mUpdating;

    private final Runnable mReload = new Runnable() {
        public void run() {
            reloadImage();
        }
    };

    public AbsImageView(Context context) {
        super(context);
    }

    public AbsImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** The cache the default image is kept in. */
    public void initialize(BitmapCache bitmapCache) {
        mBitmapCache = bitmapCache;
    }

    protected abstract BitmapCache.BitmapType getDefaultImageType();

    protected abstract void startImageLoading();

    protected abstract void stopImageLoading();

    // ---- default image

    public void setDefaultImgResId(int resourceId) {
        mDefaultResId = resourceId;
        mDefaultImage = null;
        mDefaultImageDecoded = null;
        if (mIsDefault) {
            applyDefaultImage();
        }
    }

    public void setDefaultImage(Bitmap image) {
        mDefaultImage = image;
        if (mIsDefault) {
            applyDefaultImage();
        }
    }

    protected String getDefaultImageKey() {
        return "default_" + mDefaultResId + "_" + getImageWidth() + "x" + getImageHeight();
    }

    /** The default image: the one set, or the resource decoded (through the cache when there is one). */
    public Bitmap getDefaultImage() {
        if (mDefaultImage != null) {
            return mDefaultImage;
        }
        if (mDefaultResId == 0) {
            return null;
        }
        Bitmap out = mBitmapCache != null ? mBitmapCache.get(getDefaultImageType(), getDefaultImageKey()) : mDefaultImageDecoded;
        if (out == null) {
            out = getDefaultImageFromResource();
            if (mBitmapCache != null && out != null) {
                mBitmapCache.put(getDefaultImageType(), getDefaultImageKey(), out);
            }
            mDefaultImageDecoded = out;
        }
        return out;
    }

    public int getDefaultImgResId() {
        return mDefaultResId;
    }

    /** The default image decoded from its resource; subclasses may change it (it is cached under getDefaultImageKey). */
    public Bitmap getDefaultImageFromResource() {
        return BitmapFactory.decodeResource(getResources(), mDefaultResId);
    }

    Bitmap getDefaultImageInternal() {
        return getDefaultImage();
    }

    public boolean isDefault() {
        return mIsDefault;
    }

    // ---- showing

    protected void applyImage(Bitmap image) {
        mIsDefault = false;
        mUpdating = true;
        super.setImageBitmap(image);
        mUpdating = false;
    }

    protected void applyDefaultImage() {
        mIsDefault = true;
        mUpdating = true;
        super.setImageBitmap(getDefaultImage());
        mUpdating = false;
    }

    /** With false, showing a new image does not lay the view out again (for views of fixed size in lists). */
    public void setRequestLayoutOnUpdate(boolean requestLayoutOnUpdate) {
        mRequestLayoutOnUpdate = requestLayoutOnUpdate;
    }

    @Override
    public void requestLayout() {
        if (!mUpdating || mRequestLayoutOnUpdate) {
            super.requestLayout();
        }
    }

    void setImageResourceDirect(int resourceId) {
        mIsDefault = false;
        super.setImageResource(resourceId);
    }

    void setImageBitmapDirect(Bitmap bitmap) {
        mIsDefault = false;
        super.setImageBitmap(bitmap);
    }

    void setVisibilityInternal(int visibility) {
        super.setVisibility(visibility);
    }

    protected boolean isImageVisibleInternal() {
        return getVisibility() == View.VISIBLE;
    }

    /** Visible and laid out, so that loading an image for it makes sense. */
    public boolean isImageVisible() {
        return isImageVisibleInternal() && getImageWidth() > 0 && getImageHeight() > 0;
    }

    protected int getImageWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    protected int getImageHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    // ---- loading

    void setLoadingProgress(View progress) {
        mLoadingProgress = progress;
    }

    protected void setLoading(boolean loading) {
        if (mLoading != loading) {
            mLoading = loading;
            if (loading) {
                showLoadingProgress();
            } else {
                hideLoadingProgress();
            }
        }
    }

    protected void showLoadingProgress() {
        if (mLoadingProgress != null) {
            mLoadingProgress.setVisibility(View.VISIBLE);
        }
    }

    protected void hideLoadingProgress() {
        if (mLoadingProgress != null) {
            mLoadingProgress.setVisibility(View.GONE);
        }
    }

    /** Stops what is loading and starts loading again. */
    public void reloadImage() {
        stopImageLoading();
        setLoading(false);
        startImageLoading();
    }

    public void postImageReload() {
        removeCallbacks(mReload);
        post(mReload);
    }

    /** Shows what a load brought (the default image when nothing), on the main thread. */
    public void postLoadComplete(final Bitmap image) {
        post(new Runnable() {
            public void run() {
                setLoading(false);
                if (image != null) {
                    applyImage(image);
                } else {
                    applyDefaultImage();
                }
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mDefaultImageDecoded = null;
        if (w > 0 && h > 0) {
            postImageReload();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mReload);
        stopImageLoading();
        setLoading(false);
        super.onDetachedFromWindow();
    }
}
