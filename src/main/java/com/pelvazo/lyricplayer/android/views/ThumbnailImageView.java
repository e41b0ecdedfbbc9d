/*
 * Shows a small media-store video thumbnail, with a default image from XML while it loads or when
 * no thumbnail can be had. Setting a video id cancels any running load, shows the default, and
 * starts a background task that asks the media store for the micro thumbnail. Each task checks
 * that it is still the current one before it touches the image, so a late result from a replaced
 * task is dropped.
 */
package com.pelvazo.lyricplayer.android.views;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelvazo.lyricplayer.android.common.UserTask;
import com.pelvazo.lyricplayer.library.R;

public class ThumbnailImageView extends FrameLayout
{
	private ImageView mImageView = null;
	private Bitmap mDefaultThumbnail = null;

	private ThumbnailTask mTask = null;
	
	/**
	 * Starts at -1, so the first setVideoId with any other id starts a load, while setVideoId(-1)
	 * on a fresh view does nothing.
	 */
	private int mVideoId = -1;
	
	public ThumbnailImageView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);

		mImageView = new ImageView(context);		
		
		FrameLayout.LayoutParams lp_img = new FrameLayout.LayoutParams(
		    FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);		
		
		addView(mImageView, lp_img);		
		TypedArray privateAttrs = context.obtainStyledAttributes(attrs, R.styleable.RemoteImageView);
		// -1 means no default image. Then nothing is decoded, and the image stays empty until a
		// thumbnail arrives, because later resets to the default set a null bitmap.
		int img = privateAttrs.getResourceId(R.styleable.RemoteImageView_defaultImage, -1);
		privateAttrs.recycle();
		if (img != -1) {
			mDefaultThumbnail = BitmapFactory.decodeResource(context.getResources(), img);
			setImageBitmap(mDefaultThumbnail);
		}
	}
	
	public void setVideoId(int id) 
	{
	    // Passing the current id again does nothing, so a load in progress is not restarted.
	    if (mVideoId != id) {
    	    if (mTask != null) {
    	        // The cancel happens before the id changes, so the media-store cancel request
    	        // names the old video that this task was loading.
    	        mTask.cancelThumbnailProcessing();
    	        mTask = null;
    	    }
    	    mVideoId = id;
    	    
    	    // set default thumbnail
            setImageBitmap(mDefaultThumbnail);    	    
            
    	    mTask = new ThumbnailTask();
    	    // The task never reads its string parameter; it takes the id from mVideoId.
    	    mTask.execute("");
	    }
	}

	private void setImageBitmap(Bitmap b) 
	{
		mImageView.setImageBitmap(b);
	}

    /**
     * Access to the video thumbnails of the media store.
     */
    private static class ThumbnailFactory {
        
        public static ThumbnailFactory getInstance() {
        	return LazySingleton.sFactory;
        }        
         
        public Bitmap requestThumbnail(ContentResolver contentResolver, int videoId) {
            return MediaStore.Video.Thumbnails.getThumbnail(contentResolver, videoId, MediaStore.Video.Thumbnails.MICRO_KIND, null);
        }

        public void cancelThumbnailRequest(ContentResolver contentResolver, int videoId) {
            MediaStore.Video.Thumbnails.cancelThumbnailRequest(contentResolver, videoId);
        }

        /**
         * Holder class initializes the factory the first time its getInstance() method is called. 
         */
        private static class LazySingleton {
            private static final ThumbnailFactory sFactory = new ThumbnailFactory();
        }
    }
    
    /**
     * Loads the thumbnail for mVideoId in the background. Its result or cancellation is applied
     * only while mTask still points to this task.
     */
    private class ThumbnailTask extends UserTask<String, Integer, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... params) {
            if (ThumbnailImageView.this.getContext().getContentResolver() == null) {
                return null;
            } else {
                Bitmap b = null;
                boolean result = hasThumbnailSupport();
                if (result) {
                    b = ThumbnailFactory.getInstance().requestThumbnail(ThumbnailImageView.this.getContext().getContentResolver(),
                                                                        mVideoId);
                }

                // A task cancelled during the media-store call returns null, so its bitmap is
                // never handed back.
                if (isCancelled()) {
                    return null;
                } else {
                    return b;
                }
            }
        }

        /**
         * Cancels the thumbnail request that is in progress.
         */
        public void cancelThumbnailProcessing() {
            // Returning early on a repeated call avoids sending the media store a second cancel.
            if (isCancelled()) {
                return;
            }
            
            cancel(false);
            boolean result = hasThumbnailSupport();
            if (result) {
                ThumbnailFactory.getInstance().cancelThumbnailRequest(ThumbnailImageView.this.getContext().getContentResolver(),
                                                                      mVideoId);
            }
        }

        private boolean hasThumbnailSupport() {
            boolean hasThumbnailSupport = false;
            try {
                // Build.VERSION.SDK is the API level as a string. If it cannot be parsed, the
                // check reports no support, so no thumbnail is requested and the result handler
                // falls back to the default image.
                hasThumbnailSupport = Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.ECLAIR;
            } catch (Exception e) {
            }
            return hasThumbnailSupport;
        }
        
        @Override
        protected void onCancelled() {
            if (mTask == this) {
                // display default thumbnail
                setImageBitmap(mDefaultThumbnail);
            }
        }

        @Override
        protected void onResults(Bitmap result) {
            if (mTask == this) {
                // display retrieved thumbnail, or default
                setImageBitmap((result != null) ? result : mDefaultThumbnail);
            }
        }

    }      
}
