/*
 * Shows an image fetched by URL inside a FrameLayout that stacks an inner AbsImageView and a
 * centered ProgressBar. The inner view's hooks call back into this class, so a reload runs
 * startImageLoading, which posts a GenericImageLoader.Request to the RemoteImageLoader. A bitmap
 * returned at once is applied directly; otherwise the default image shows until the listener
 * delivers the result. Only the request held in mRequest is accepted, so stale completions are
 * dropped. initialize supplies the loader and bitmap type that startImageLoading uses, so it must
 * run before a non-empty URL loads.
 */
package com.pelvazo.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.pelvazo.common.loader.GenericImageLoader;
import com.pelvazo.common.media.album.RemoteImageLoader;

public abstract class AbsRemoteImageView extends FrameLayout {
	
	/**
	 * 1000*60*60*24*7 = 604,800,000 ms, which still fits in an int before widening; it is passed
	 * as the request expiration only when FS caching is enabled.
	 */
	public static final long DEFAULT_FS_CACHE_EXPIRATION = (1000*60*60*24*7);//after 1 week the image will be updated
	
	private boolean mUseProgress;
	private RemoteImageLoader mImageLoader;
	private BitmapCache.BitmapType mBitmapType;
	private String mUrl;
	private boolean mSaveToFSCache;
	private AbsImageView mImg;
    private ProgressBar mProgress;
    private GenericImageLoader.Request mRequest;
    
    private final GenericImageLoader.Listener mRemoteImageLoaderListener = new GenericImageLoader.Listener() {
		public void onRequestComplete(GenericImageLoader.Request request, Bitmap response) {
			// Identity check: a completion for a request that was replaced or cancelled no longer
			// matches mRequest and is ignored.
			if(mRequest == request){
				mRequest = null;
				mImg.postLoadComplete(response);
			}			
		}
    };
    
	public AbsRemoteImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
    
    public AbsRemoteImageView(Context context) {
        super(context);
        init(context);
    }
    
    public AbsRemoteImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    public void initialize(RemoteImageLoader imageLoader, BitmapCache.BitmapType bitmapType){
    	mImg.initialize(imageLoader.getBitmapCache());        
        mImageLoader = imageLoader;
        mBitmapType = bitmapType;
    }
	
	private void init(Context context){
		
		mImg = new AbsImageView(context){
			@Override
			protected BitmapCache.BitmapType getDefaultImageType() {
				return AbsRemoteImageView.this.getDefaultImageType();
			}

			@Override
			protected void startImageLoading() {
				AbsRemoteImageView.this.startImageLoading();				
			}

			@Override
			protected void stopImageLoading() {
				AbsRemoteImageView.this.stopImageLoading();
			}
			
			@Override
			protected void showLoadingProgress(){
				super.showLoadingProgress();
				// With progress enabled the image is hidden while loading, so only the spinner is
				// visible.
				if(mUseProgress){
					mImg.setVisibilityInternal(View.GONE);
				}
			}
			
			@Override
			protected void hideLoadingProgress(){
				super.hideLoadingProgress();
				if(mUseProgress){
					mImg.setVisibilityInternal(View.VISIBLE);
				}
			}

			@Override
			protected boolean isImageVisibleInternal() {
				// The inner image counts as visible only while this container itself is VISIBLE.
				return (AbsRemoteImageView.this.getVisibility() == View.VISIBLE);
			}

		};		
		FrameLayout.LayoutParams lp_img = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);	
		addView(mImg, lp_img);
		
		mProgress = new ProgressBar(context);
		mProgress.setVisibility(View.GONE);
		FrameLayout.LayoutParams lp_progress = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		lp_progress.setMargins(5, 5, 5, 5);		
		lp_progress.gravity = Gravity.CENTER;
		addView(mProgress, lp_progress);
	}
	
	/**
	 * The bar is handed to the inner view only when enabling; passing false afterwards just stops
	 * the image from being hidden and shown around loading.
	 */
	public void setUseProgress(boolean isToUse){
		mUseProgress = isToUse;
		if(mUseProgress){
			mImg.setLoadingProgress(mProgress);
		}
	}
	
	public void setScaleType(ImageView.ScaleType scaleType){
		mImg.setScaleType(scaleType);
	}
	
	public void setDefaultImgResId(int resourceId){
		mImg.setDefaultImgResId(resourceId);
	}

	public void setDefaultImage(Bitmap bitmap){
		mImg.setDefaultImage(bitmap);
	}
	
	public void setImageResource(int resourceId){
		mImg.setImageResourceDirect(resourceId);
	}
	
	public void setImageBitmap(Bitmap bitmap){
		mImg.setImageBitmapDirect(bitmap);
	}
	
	public boolean isDefaultImage(){
		return mImg.isDefault();
	}
	
	 /**
	  * Falls back to the default image when the drawable is not a BitmapDrawable or carries no
	  * bitmap.
	  */
	 public Bitmap getImageBitmap() {
		 Bitmap bitmap = null;
		 if(mImg.getDrawable() instanceof BitmapDrawable) {
			 bitmap = ((BitmapDrawable)mImg.getDrawable()).getBitmap();
		 }
		 
		 if (bitmap == null) {
			 bitmap = mImg.getDefaultImageInternal(); 
		 }
		 
		 return bitmap;
	}
	
	public void setUrl(String url){
		// Reloads only on a real change: null to null and equal strings return early, while null
		// to a value or a value to null both reload.
		if(url == null && mUrl == null) return;
		
		if(url != null && mUrl != null){
			if(mUrl.equals(url)) return;
		}
		
		mUrl = url;
		mImg.reloadImage();
	}
	
	public void setSaveToFSCache(boolean saveCache){
    	if(mSaveToFSCache != saveCache){
    		mSaveToFSCache = saveCache;
    	}
    }
    
    public boolean getSaveToFSCache(){
    	return mSaveToFSCache;
    }
	
	protected BitmapCache.BitmapType getDefaultImageType(){
		return mBitmapType;
	}
	
	protected void startImageLoading(){
		// A null or empty URL shows the default image and posts no request.
		if(mUrl == null || TextUtils.isEmpty(mUrl)){
			mImg.applyDefaultImage();
			return;
		}
		
		// Expiration is 0 when FS caching is off, otherwise one week.
		mRequest = new GenericImageLoader.Request(mUrl, mBitmapType, (mSaveToFSCache ? DEFAULT_FS_CACHE_EXPIRATION : 0), mRemoteImageLoaderListener);
		
		Bitmap bitmap = mImageLoader.postRequest(mRequest);
		// A non-null return is applied immediately; otherwise the view is marked loading and shows
		// the default until the listener fires.
		if (bitmap != null) {
			mImg.applyImage(bitmap);
        } else {
        	mImg.setLoading(true);
        	mImg.applyDefaultImage();
        }
	}
	
	protected void stopImageLoading(){
		// Cancelling and clearing mRequest makes any later completion fail the identity check in
		// the listener.
		if(mRequest != null){
			mRequest.cancel();
			mRequest = null;
		}
	}
}
