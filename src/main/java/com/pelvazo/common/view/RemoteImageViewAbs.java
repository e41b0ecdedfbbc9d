/*
 * Loads an image from a URL into a frame that also holds a progress spinner. start() tries, in
 * order, an in-memory bitmap cache shared by every instance, then an optional file cache, then a
 * background download. setImageUrl() resets the view and stops any previous task before it
 * optionally calls start(). The download task decodes the stream into mRemoteImg; on success it
 * writes a resized copy to the file cache when enabled, shows the bitmap and stores it in the
 * memory cache under the URL. A failed download falls back to the default bitmap.
 */
package com.pelvazo.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.pelvazo.common.CacheUtils;
import com.pelvazo.common.Log;
import com.pelvazo.common.SimpleBitmapCache;
import com.pelvazo.lyricplayer.android.common.UserTask;
import com.pelvazo.common.http.AbsDownloadTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * FrameLayout that contains an image view and allows for downloading an image. 
 */
public abstract class RemoteImageViewAbs extends FrameLayout {
    protected final static String CACHE_FOLDER = "thumbs";
    protected ImageView mImg;
    protected ProgressBar mProgress;
    protected String mUrl;
    /**
     * Static, so all instances and subclasses read and fill the same URL-keyed memory cache.
     */
    protected static SimpleBitmapCache mCache = new SimpleBitmapCache();
    protected Bitmap mDefImg;
    protected Bitmap mRemoteImg;
    protected ImgDownloadTask mTask;
    protected boolean mShowLoading;
    protected final Handler mUiHandler = new Handler();
    /**
     * Off by default; when on, start() reads from and successful downloads write to a file named
     * from the URL's hash in the CACHE_FOLDER cache folder.
     */
    protected boolean mEnableFSCache = false;
    protected Bitmap.CompressFormat mCompressFormat = Bitmap.CompressFormat.JPEG;


	public RemoteImageViewAbs(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    
	    mImg = new ImageView(context);
	    FrameLayout.LayoutParams lp_img = new FrameLayout.LayoutParams(
                LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
	    addView(mImg, lp_img);
	    mProgress = new ProgressBar(context);
	    mProgress.setVisibility(View.GONE);
	    FrameLayout.LayoutParams lp_progress = new FrameLayout.LayoutParams(
                LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
	    // Insets the spinner 5 pixels from each edge of the frame, over the image.
	    lp_progress.setMargins(5, 5, 5, 5);
	    addView(mProgress, lp_progress);
	}
	
	/*
	 * Returns resized image based on the provided image and two dimensions
	 */
	public static Bitmap resizeFile(int pWidth, int pHeight, Bitmap pImage) {
		Bitmap lImgResized = null;
		// A zero or negative bound returns null before any scaling.
		if (pHeight <= 0 || pWidth <= 0) return null;
		
		Matrix lMatrix = new Matrix();
		
		float lWscale = pWidth*1.0f/pImage.getWidth();
		float lHscale = pHeight*1.0f/pImage.getHeight();
		
	   	// take the smallest scale to better fit the frame
	    float lMaxScale = ( (lHscale<lWscale) ? lHscale : lWscale);
	
	    // The smaller of the two ratios keeps the aspect ratio and fits both bounds; e.g. a
	    // 200x100 image in a 100x100 box gives width scale 0.5 and height scale 1.0, so 0.5 is
	    // used and the result is 100x50.
	    lMatrix.postScale(lMaxScale, lMaxScale);
	
	    lImgResized = Bitmap.createBitmap(pImage, 0, 0, pImage.getWidth(), pImage.getHeight(), lMatrix, true);
	
	    return lImgResized;
	}
	
	/*
	 * Resize image based on the two dimensions provided by the ImageView mImg
	 */
	private Bitmap resizeFile(ImageView pFrame, Bitmap pImage)
	{
	    // Uses the measured size, so before the view is measured both values are 0 and the result
	    // is null.
	    return resizeFile(pFrame.getMeasuredWidth(), pFrame.getMeasuredHeight(), pImage);
	}


    protected class ImgDownloadTask extends AbsDownloadTask {

        @Override
        protected void processInputStream(InputStream is, long length) {
            // A stream that cannot be decoded leaves mRemoteImg null, which onResults then skips
            // over.
            mRemoteImg = BitmapFactory.decodeStream(is);
        }

        @Override
        protected void onCancelled() {
            setImageBitmap(mDefImg);
        }
        

        @Override
        protected void onResults(Boolean result) {
            // onDownloadFinished runs on any successful result, even when decoding produced no
            // bitmap; a failed result only restores the default image.
            if (result.booleanValue()) {
                if (mRemoteImg != null) {
                	// store on local storage if enabled and not cached yet
                	if (mEnableFSCache && !RemoteImageViewAbs.this.cacheFileExists()) {
                		RemoteImageViewAbs.this.cacheFile();
                	}
                    
                    RemoteImageViewAbs.this.setImageBitmap(mRemoteImg);
                    mCache.put(mUrl, mRemoteImg);
                }
            
                onDownloadFinished();
            
            } else {
                setImageBitmap(mDefImg);
            }
        }
    }

    protected void onDownloadFinished() { }

    public void setFinalImage(Bitmap img) {
        // start() proceeds only when mTask and mRemoteImg are both null, so setting a final image
        // also keeps a later start() from downloading.
        if (mTask != null && mTask.getStatus() == UserTask.Status.RUNNING) {
            mTask.stopDownload();
            mTask = null;
        }
        
        mRemoteImg = img;
        setImageBitmap(mRemoteImg);
    }
    
    public void setImageUrl(String url, boolean download) {
        // Clearing mRemoteImg and mTask here is what allows start() to run again for the new URL.
        mUrl = url;
        mRemoteImg = null;
        
        // previous image is no longer relevant at this point
        // (whether or not a background task is running)
        if (mTask != null) {
            mTask.stopDownload();
            mTask = null;
        }
        
        setImageBitmap(mDefImg);
        
        if (download) {
            start();
        }
    }

    public void start() {
        if (mUrl == null || mUrl.length() <= 0) return;
        
        // A memory-cache hit shows the bitmap without setting mRemoteImg, so a repeated start()
        // checks the cache again.
        if (mTask == null && mRemoteImg == null) { 
            // first check mem cache
            Bitmap bmap = mCache.get(mUrl);
            if (bmap != null) {
            	setImageBitmap(bmap);
            } else {
            	// then, try and get local storage (if allowed)
            	if (mEnableFSCache && cacheFileExists()) {
	            	try {
	            		bmap = BitmapFactory.decodeFile(getCacheFile().getAbsolutePath());
	            		if (bmap != null) {
	            			setImageBitmap(bmap);
	            			return;
	            		}
	            	} catch (Exception e) {
	            		Log.e("PelvaZo", "Couldn't load image cache", e);
	            		// can continue
	            	}
            	}
            
            	// finally, go online
            	if (mShowLoading) {
            		mProgress.setVisibility(View.VISIBLE);
                	mImg.setVisibility(View.GONE);
            	}
            	
            	mTask = new ImgDownloadTask();
            	mTask.execute(this.mUrl);
            }
        }
    }
    
    public static void deleteImageCache(String url) {
    	if (url == null) return;
    	try {
    		// Must produce the same name as getCacheFileName, the hex of the URL's hashCode; a URL
    		// whose hashCode is 255 maps to the file "ff".
    		String cachePath = Integer.toHexString(url.hashCode());
    		File storage = CacheUtils.getCacheFolder(CACHE_FOLDER);
		   
			File cacheFile = new File(storage, cachePath);
						   
			if (cacheFile.exists()) {
				cacheFile.delete();
			}    		
    		
    	} catch (Exception e) {
    		Log.e("PelvaZo", "Could not delete cache", e);
    	}	   
    	
    }
    
    public void showProgressDialog() {
    	mProgress.setVisibility(View.VISIBLE);
    }

    public void setDefaultImageBitmap(Bitmap bitmap) {
        mDefImg = bitmap;
        // Shows the new default at once only when there is no task; otherwise the task's result
        // decides what is shown.
        if(mTask == null){
            setImageBitmap(mDefImg);
        }
    }

    public void setImageResource(int resId) {
        mProgress.setVisibility(View.GONE);
        mImg.setVisibility(View.VISIBLE);
        mImg.setImageResource(resId);
    }

    public void setImageBitmap(Bitmap bitmap) {
        mProgress.setVisibility(View.GONE);
        mImg.setVisibility(View.VISIBLE);
        mImg.setImageBitmap(bitmap);
    }
    
    public void setEnableCacheImage(boolean enable) {
    	mEnableFSCache = enable;
    }
    
    public void setCompressFormat(Bitmap.CompressFormat compressFormat) {
    	mCompressFormat = compressFormat;
    }
    
    private String getCacheFileName() {
    	return Integer.toHexString(mUrl.hashCode());
    }
    
    private File getCacheFile() throws IOException {		   
		File storage = CacheUtils.getCacheFolder(CACHE_FOLDER);
		
		File cacheFile  = new File(storage, getCacheFileName());
		
		return cacheFile;
    }
    
    private boolean cacheFileExists() {
		   
        // Any IOException while resolving the cache folder is treated as no cached file.
        try {
        	File cacheFile = getCacheFile();
	
        	return cacheFile.exists();
        } catch (IOException e) {
        }
        
        return false;
    }

    
    private void cacheFile() {
        FileOutputStream fos = null;
        try {		   
        	fos = new FileOutputStream(getCacheFile());
            
        	Bitmap resized = resizeFile(mImg, mRemoteImg);
        	// Writes at quality 80 in the chosen format; for a lossless format such as PNG,
        	// Android ignores the quality value.
        	resized.compress(mCompressFormat, 80, fos);		        	
        		            
       	} catch (Exception e) {
       		// a failure here just means another download later
       		Log.e("PelvaZo", "Could not cache thumbnail", e);
       	} finally {
       		// The stream is closed even when resizing or compressing fails, and a failed close is
       		// ignored.
       		if (fos != null) {
       			try {
       				fos.close();
       			} catch (IOException e) {
       			}
       		}
       	}
    }
}
