/*
 * A ViewGroup that draws a resource Drawable as a placeholder and a bitmap loaded from a URL over
 * it, both scaled to the padded content area, with an optional centred progress-bar child. Every
 * state change ends up in processState, mostly through a Handler message that scheduleProcessState
 * coalesces. processState either releases everything when the view is hidden, or moves each image
 * through the steps load, then scale, then display. The loaders and the scaler come from the
 * Context when it implements LoaderProvider. Asynchronous callbacks clear their task field, store
 * the result or set a do-not-load flag on failure, and then reschedule processState. onDraw paints
 * the default image under the remote one and blends the remote one with its own alpha.
 */
package com.pelvazo.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.pelvazo.common.loader.DrawableLoader;
import com.pelvazo.common.loader.GenericImageLoader;
import com.pelvazo.common.loader.GenericImageScaler;
import com.pelvazo.common.loader.GenericImageScalerHelper;
import com.pelvazo.common.loader.LoaderProvider;

/**
 * Shows a remote image over a default (resource) Drawable, with optional progress bar.
 */
abstract public class AbsRemoteImageView3 extends ViewGroup
{
	////////////////////////////////////////////////////////////////
	// PRIVATE CONSTANTS
	////////////////////////////////////////////////////////////////
	
	//messages
	private static final int MSG_PROCESS_STATE = 1;
	
	//constants
	private static final int FADE_IN_DURATION = 400;	
	
	////////////////////////////////////////////////////////////////
	// PUBLIC CONSTANTS
	////////////////////////////////////////////////////////////////
	public static final int ALPHA_OPAQUE = 255;
	

	////////////////////////////////////////////////////////////////
	// Members
	////////////////////////////////////////////////////////////////
	private Handler mHandler;
	/**
	 * Handles of pending asynchronous operations. Non-null means an operation is in flight, so
	 * processState does not start a second one; the completion callbacks and the stop methods set
	 * them back to null.
	 */
	private GenericImageLoader.Request mTaskLoadRemote;
	private DrawableLoader.Handler mTaskLoadDefault;	
	private GenericImageScaler.Handler mTaskScaleRemote;
	private GenericImageScaler.Handler mTaskScaleDefault;
	private ImageView.ScaleType mScaleType;	
	private GenericImageLoader mImageLoader;
	private DrawableLoader mDrawableLoader;
	private GenericImageScaler mImageScaler;
	/**
	 * The unscaled bitmap as loaded. mImageRemoteScaled is the one onDraw paints; the default pair
	 * below follows the same split.
	 */
	private Bitmap mImageRemote;
	private Bitmap mImageRemoteScaled;
	private Drawable mImageDefault;
	private Drawable mImageDefaultScaled;
	/**
	 * Source rect inside the scaled image and destination rect inside the padded area, filled by
	 * GenericImageScalerHelper.calculateRects; onDraw skips an image whose rects are empty.
	 */
	private Rect mImageRemoteRectIn;
	private Rect mImageRemoteRectOut;
	private Rect mImageDefaultRectIn;
	private Rect mImageDefaultRectOut;	
	private String mUrl;
	private BitmapCache.BitmapType mBitmapType;
	/**
	 * Remote layer alpha, 0..255. hideViewRemote sets it to 0, and processState starts a fade-in
	 * whenever a scaled remote image exists while this is below opaque.
	 */
	private int mImageRemoteAlpha = ALPHA_OPAQUE;
	/**
	 * processState only treats values above zero as a default image to load.
	 */
	private int mImageDefaultResId;
	private ProgressBar mProgress;	
	/**
	 * mInitialized keeps scheduleProcessState and processState from running before init has
	 * created mHandler, the rects and the progress child.
	 */
	private boolean mInitialized, mAttachedToWindow, mDetachedTemporarily, mUseProgress, mSaveToFSCache;
	/**
	 * Set when a load or scale yields nothing, so later passes stop retrying; visibility, attach
	 * and setUrl/setDefaultImgResId clear them again.
	 */
	private boolean mDoNotLoadRemoteImage;
	private boolean mDoNotLoadDefaultImage;
	
	////////////////////////////////////////////////////////////////
	// Constructors
	////////////////////////////////////////////////////////////////	
	public AbsRemoteImageView3(Context context)
	{
		super(context);
		init(context);
	}
	
	public AbsRemoteImageView3(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}
	
	public AbsRemoteImageView3(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);	
		init(context);		
	}
	
	////////////////////////////////////////////////////////////////
	// init - initialized view
	////////////////////////////////////////////////////////////////
	private void init(Context context)
	{
		// This Handler uses the Looper of the constructing thread, so processState runs there, and
		// so do the loader callbacks that reschedule it.
		mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				boolean bHandled = true;	
				
				switch(msg.what)
				{
					case MSG_PROCESS_STATE:
						processState();
						break;
						
					default:
						bHandled = false;
						break;
				}
				
				if (!bHandled)
					super.handleMessage(msg);
			}			
		};
		
		// ViewGroup skips onDraw by default; without this the images would never be painted.
		setWillNotDraw(false);
		mScaleType = ImageView.ScaleType.CENTER_CROP;
		mImageDefaultRectIn = new Rect();
		mImageDefaultRectOut = new Rect();
		mImageRemoteRectIn = new Rect();
		mImageRemoteRectOut = new Rect();
		mBitmapType = BitmapCache.BitmapType.URL;
		
		// If the Context is not a LoaderProvider, the loaders stay null and processState never
		// starts any loading.
		if (context instanceof LoaderProvider)
		{				
			LoaderProvider provider = (LoaderProvider)context;
			mImageLoader = provider.getGenericImageLoader();
			mDrawableLoader = provider.getDrawableLoader();
			mImageScaler = provider.getGenericImageScaler();
		}
		
		//progress		
		mProgress = new ProgressBar(context);	
		mProgress.setVisibility(View.GONE);
		// The 5-pixel margins are subtracted in onMeasure, so the progress bar sits inset inside
		// the padded area.
		MarginLayoutParams paramsProgress = new MarginLayoutParams(MarginLayoutParams.MATCH_PARENT, MarginLayoutParams.MATCH_PARENT);
		paramsProgress.setMargins(5, 5, 5, 5); //a little insets
		addView(mProgress, paramsProgress);
		
		mInitialized = true;	
		scheduleProcessState();
	}
	
	/**
	 * Removing before sending collapses a burst of requests into a single pending pass.
	 */
	private void scheduleProcessState()
	{	
		if (mInitialized)
		{
			mHandler.removeMessages(MSG_PROCESS_STATE);
			mHandler.sendEmptyMessage(MSG_PROCESS_STATE);
		}
	}
	
	private void processState()
	{
		if (!mInitialized)
			return;
		
		// A pass is running now, so any queued pass would be redundant.
		mHandler.removeMessages(MSG_PROCESS_STATE);
		
		//
		// detect whether the view should be visible or not
		//
		boolean bVisible;
		
		// A temporarily detached view counts as visible so that its images and tasks are not
		// released during the detach.
		if (mDetachedTemporarily)
			bVisible = true;		
		else if (mAttachedToWindow && getWindowVisibility() == VISIBLE && isShown())
		{
			//All OK. Am visible.		
			bVisible = true;
		}
		else 
		{
			//Am invisible.
			bVisible = false;
		}

		// Releasing cancels the tasks and drops every bitmap reference, so a hidden view holds no
		// images.
		if (!bVisible)
		{
			//view is hidden, so stop all operations to save CPU and RAM resources (especially a lot of bitmaps in memory)
			resetImageRemote();
			resetImageDefault();							
			mProgress.setVisibility(View.GONE);
		}
		else
		{
			//view is shown, so process all operations. Remote to priority and Default to non-priority.
			
			//remote
			remote:
			if (!TextUtils.isEmpty(mUrl) && !mDoNotLoadRemoteImage && mImageLoader != null && mImageScaler != null)
			{				
				//nothing loaded or in progress yet
				if (mImageRemoteScaled == null && mImageRemote == null && 
					mTaskLoadRemote == null && mTaskScaleRemote == null)
				{
					//check does image for those sizes exist in cache. If we have such, it will not be removed
					Bitmap bmp = startImageRemoteScaling(true);
					if (bmp != null)
					{
						setImageRemoteScaled(bmp);
						setImageRemoteAlpha(ALPHA_OPAQUE);
					}
				}
				
				//scale
				if (mImageRemoteScaled == null)
				{
					//need to be scaled
					if (mImageRemote == null && mTaskLoadRemote == null)
						mImageRemote = startImageRemoteLoading();			
					
					// Still null means the load is pending or has failed; remote alpha drops to 0
					// so that only the default shows meanwhile.
					if (mImageRemote == null)
					{
						hideViewRemote(); 	//hide remote, because we have no image
						break remote;
					}
				}				
				
				// Scaling may complete synchronously (no scaling needed or a scaler cache hit); if
				// not, mTaskScaleRemote holds the pending job.
				if (mImageRemoteScaled == null && mTaskScaleRemote == null)
				{
					//try to scale the loaded image
					Bitmap bmp = startImageRemoteScaling(false);
					if (bmp != null)
					{
						setImageRemoteScaled(bmp);
						setImageRemoteAlpha(ALPHA_OPAQUE);
					}
				}
				
				// Example: the load completes asynchronously, so alpha was set to 0 at the hide
				// above and the scaled bitmap arrives in a callback without any alpha change; this
				// pass then fades it in. Synchronous hits set the alpha to opaque first and appear
				// without a fade.
				if (mImageRemoteScaled == null)
					//no image;
					hideViewRemote();
				else if (getAnimation() == null && mImageRemoteAlpha != ALPHA_OPAQUE)
				{
					//fade in remote view to avoid blinking. 
					//fade-in is started only when no animation is already set on the view
					AlphaAnimation animation = new AlphaAnimation(0.f, 1.f);
					animation.setDuration(FADE_IN_DURATION);		
					animation.setInterpolator(new AccelerateInterpolator(3));
					// FillAfter keeps the final frame, and onAnimationEnd sets alpha to opaque, so
					// the next pass does not restart the fade.
					animation.setFillAfter(true);
					animation.setAnimationListener(new Animation.AnimationListener() 
					{
						public void onAnimationStart(Animation animation) 
						{
						}
				
						public void onAnimationRepeat(Animation animation) 
						{   				
						}
				
						public void onAnimationEnd(Animation animation) 
						{   				
							//animation finished, so set view alpha to full
							setImageRemoteAlpha(ALPHA_OPAQUE);
						}
					});	    			
					
					startAnimation(animation);    					
				}
			}								
			else				
				//non longer required
				resetImageRemote();
			
			//default
			defaultImage:
			if (mImageDefaultResId > 0 && !mDoNotLoadDefaultImage && mDrawableLoader != null && mImageScaler != null)
			{				
				if (mImageDefaultScaled == null && mImageDefault == null && 
					mTaskLoadDefault == null && mTaskScaleDefault == null)
				{
					//check does image for those sizes exist in cache. If we have such, it will not be removed
					Drawable d = startImageDefaultScaling(true);
					if (d != null)
						setImageDefaultScaled(d);
				}
				
				if (mImageDefaultScaled == null)
				{
					//need to be scaled
					if (mImageDefault == null && mTaskLoadDefault == null)
						startImageDefaultLoading(); //async op	
						
					// Unless the loader calls back before load returns, mImageDefault is still
					// null here and the block ends until the callback reschedules.
					if (mImageDefault == null)
						//no default Drawable
						break defaultImage;
				}
				
				if (mImageDefaultScaled == null && mTaskScaleDefault == null)
				{
					Drawable d = startImageDefaultScaling(false); //async or blocked if already in memcache
					if (d != null)
						setImageDefaultScaled(d);
				}
			}
			else
				//non longer required
				resetImageDefault();
			
			// Only remote tasks show the progress bar; loading or scaling of the default image
			// never does.
			if (mUseProgress)
			{
				//if we are going to load something from remote to show to user
				//				or
				//we are going to scale something to show to user
				//then show progress bar
				if (mTaskLoadRemote != null || mTaskScaleRemote != null)
				{
					mProgress.setVisibility(View.VISIBLE);	
					mProgress.setIndeterminate(true);
				}
				else
					//no any tasks, so hide progress bar
					mProgress.setVisibility(View.INVISIBLE);
			}
			else
				//we do not use progress bar, hide it!
				mProgress.setVisibility(View.GONE);
		}		
	}	

	////////////////////////////////////////////////////////////////
	// Default image
	////////////////////////////////////////////////////////////////	
	
	private void hideViewRemote()
	{			
		// Cancelling the animation stops a running fade; with alpha 0, onDraw skips the remote
		// layer and draws the default.
		clearAnimation();
		setImageRemoteAlpha(0);
	}
	
	private void resetImageDefault()
	{
		stopImageDefaultLoading();
		mImageDefault = null;
		resetImageDefaultScaled();
	}
	
	private void stopImageDefaultLoading()
	{
		if (mTaskLoadDefault != null)
		{	
			mTaskLoadDefault.cancel();
			mTaskLoadDefault = null;
		}
	}
	
	private void startImageDefaultLoading()
	{
		// The callback tries to scale right away instead of waiting for the next pass. A null
		// Drawable blocks further attempts until the flag is cleared.
		mTaskLoadDefault = mDrawableLoader.load(mImageDefaultResId, new DrawableLoader.DataHandler() 
		{					
			@Override
			public void onCompleted(Drawable d) 
			{	
				mTaskLoadDefault = null;
				
				if (d != null)
				{
					mImageDefault = d;

					d = startImageDefaultScaling(false);
					if (d != null)
						setImageDefaultScaled(d);
				}
				else
					mDoNotLoadDefaultImage = true;
				
				scheduleProcessState();
			}
		});
	}
	
	private void resetImageDefaultScaled()
	{
		stopImageDefaultScaling();
		mImageDefaultScaled = null;	
		mImageDefaultRectIn.setEmpty();
		mImageDefaultRectOut.setEmpty();	
	}
	
	private void stopImageDefaultScaling()
	{
		if (mTaskScaleDefault != null)
		{
			mTaskScaleDefault.cancel();
			mTaskScaleDefault = null;
		}
	}
	
	/**
	 * Scales the default image. The resource is keyed in the scaler cache by an android.resource:/// URI.
	 */
	private Drawable startImageDefaultScaling(boolean onlyFromCache)
	{
		Drawable d = null;
		
		if (mImageDefault instanceof BitmapDrawable)
		{
			Bitmap bmp = ((BitmapDrawable)mImageDefault).getBitmap();
			Point size = calcImageAreaSize();		
			
			String imageUri = "android.resource:///" + mImageDefaultResId;

			GenericImageScaler.DataHandler listener = null;
			if (!onlyFromCache)
			{			
				listener = new GenericImageScaler.DataHandler() 
				{							
					@Override
					public void onScalingCompleted(Bitmap bmp) 
					{
						mTaskScaleDefault = null;
						
						if (bmp != null)
							setImageDefaultScaled(new BitmapDrawable(getResources(), bmp));
						else
							//couldn't create image
							mDoNotLoadDefaultImage = true;

						scheduleProcessState();
					}
				};
			}

			// A non-null mImage is an immediate result; otherwise the returned handle becomes the
			// pending task, and with onlyFromCache the listener is null.
			GenericImageScaler.Result result = mImageScaler.scaleImage(bmp, size.x, size.y, mScaleType, imageUri, listener);
			if (result.mImage != null)
				d = new BitmapDrawable(getResources(), result.mImage); //everything in memory cache
			else
				mTaskScaleDefault = result.mHandler; //request to loader for scale
		}
		else
			//others are not supported for scaling
			d = mImageDefault;			

		return d;
	}
	
	/**
	 * Drawable.draw paints into its bounds, so only the Out rect is applied here; the In rect only
	 * matters for the emptiness check in onDraw.
	 */
	private void calculateImageDefaultRects()
	{
		mImageDefaultRectIn.setEmpty();
		mImageDefaultRectOut.setEmpty();
		
		//calc rects only with scaled image. Null is also allowed.
		if (mImageDefaultScaled != null)
		{
			Point areaSize = calcImageAreaSize();
			// Before the first layout the area is zero-sized, so the rects stay empty and nothing
			// is drawn; onSizeChanged resets and reschedules once a real size exists.
			if (areaSize.x > 0 && areaSize.y > 0)
			{	
				GenericImageScalerHelper.calculateRects(mImageDefaultScaled.getIntrinsicWidth(), mImageDefaultScaled.getIntrinsicHeight(),
													areaSize.x, areaSize.y, mScaleType, mImageDefaultRectIn, mImageDefaultRectOut, true);
	
				mImageDefaultScaled.setBounds(mImageDefaultRectOut);
			}
		}
	}
	
	private void setImageDefaultScaled(Drawable d)
	{
		// The identity check skips recomputing rects and invalidating when the same object is set
		// again.
		if (mImageDefaultScaled != d)
		{
			mImageDefaultScaled = d;
			
			calculateImageDefaultRects();
			invalidate();
		}
	}

	////////////////////////////////////////////////////////////////
	// Remote image
	////////////////////////////////////////////////////////////////
	
	private void resetImageRemote()
	{
		stopImageRemoteLoading();
		mImageRemote = null;
		resetImageRemoteScaled();
	}
	
	private void stopImageRemoteLoading()
	{
		if (mTaskLoadRemote != null)
		{	
			mTaskLoadRemote.cancel();	
			mTaskLoadRemote = null;
		}
	}
	
	private Bitmap startImageRemoteLoading()
	{
		// mSaveToFSCache is read only when the request is built, so changing it affects later
		// requests only.
		GenericImageLoader.Request request = new GenericImageLoader.Request(	mUrl, mBitmapType, mSaveToFSCache ? 604800000L : 0L, 
																				new GenericImageLoader.Listener() 
		{					
			@Override
			public void onRequestComplete(GenericImageLoader.Request r, Bitmap image) 
			{	
				mTaskLoadRemote = null;
				
				if (image != null)
				{
					mImageRemote = image;

					//try to get the scaled image right away
					image = startImageRemoteScaling(false);
					if (image != null)
						setImageRemoteScaled(image);
				}
				else
					mDoNotLoadRemoteImage = true;

				scheduleProcessState();
			}
		});
				
		//try to instant load
		Bitmap bmp = mImageLoader.postRequest(request);
		
		//return bitmap if got, otherwise return null
		if (bmp == null)
			mTaskLoadRemote = request; //save pending request
		
		return bmp;	
	}	
	
	private void resetImageRemoteScaled()
	{
		stopImageRemoteScaling();
		mImageRemoteScaled = null;
		mImageRemoteRectIn.setEmpty();
		mImageRemoteRectOut.setEmpty();
		hideViewRemote(); //invisible	
	}
	
	private void stopImageRemoteScaling()
	{
		if (mTaskScaleRemote != null)
		{
			mTaskScaleRemote.cancel();
			mTaskScaleRemote = null;
		}
	}	
	
	private Bitmap startImageRemoteScaling(boolean onlyFromCache)
	{
		Bitmap bmpScaled = null;
		Point size = calcImageAreaSize();
		
		// Never upscales. Example: in a 300x200 area, a 120x80 bitmap is used as-is, and
		// calculateRects only positions it. With a null source this test is skipped and the scaler
		// is asked by the mUrl key.
		if (mImageRemote != null && size.x >= mImageRemote.getWidth() && size.y >= mImageRemote.getHeight())
			//we are inside bound of size, so do not scale
			bmpScaled = mImageRemote;
		else
		{				
			GenericImageScaler.DataHandler listener = null;
			if (!onlyFromCache)
			{			
				listener = new GenericImageScaler.DataHandler() 
				{							
					@Override
					public void onScalingCompleted(Bitmap bmp) 
					{
						mTaskScaleRemote = null;
	
						if (bmp != null)
							setImageRemoteScaled(bmp);
						else
							//couldn't create image
							mDoNotLoadRemoteImage = true;
	
						scheduleProcessState();
					}
				};	
			}

			GenericImageScaler.Result result = mImageScaler.scaleImage(mImageRemote, size.x, size.y, mScaleType, mUrl, listener);
			if (result.mImage != null)
				bmpScaled = result.mImage;
			else
				mTaskScaleRemote = result.mHandler;
		}	

		return bmpScaled;
	}
	
	private void calculateImageRemoteRects()
	{
		mImageRemoteRectIn.setEmpty();
		mImageRemoteRectOut.setEmpty();
		
		//calc rects only with scaled image. Null is also allowed.
		if (mImageRemoteScaled != null)
		{
			Point areaSize = calcImageAreaSize();
			if (areaSize.x > 0 && areaSize.y > 0)
			{	
				// Rects are based on the scaled bitmap's pixel size, not on the original's.
				GenericImageScalerHelper.calculateRects(mImageRemoteScaled.getWidth(), mImageRemoteScaled.getHeight(),
													areaSize.x, areaSize.y, mScaleType, mImageRemoteRectIn, mImageRemoteRectOut, true);
			}
		}
	}

	private void setImageRemoteScaled(Bitmap bmp)
	{
		if (mImageRemoteScaled != bmp)
		{
			mImageRemoteScaled = bmp;
			
			calculateImageRemoteRects();
			invalidate();
		}
	}	

	private void setImageRemoteAlpha(int alpha)
	{				
		// Clamps to 0..255 (300 becomes 255, -5 becomes 0) and invalidates only on a real change.
		alpha = Math.min(Math.max(0, alpha), ALPHA_OPAQUE);
		if (alpha != mImageRemoteAlpha)
		{
			mImageRemoteAlpha = alpha;
			invalidate();
		}
	}
	
	////////////////////////////////////////////////////////////////
	// Layout
	////////////////////////////////////////////////////////////////
	
	/**
	 * @return size without padding
	 */
	private Point calcImageAreaSize()
	{
		// Can be zero or negative when the padding exceeds the view size; the callers check for
		// values above zero.
		Point size = new Point(	getWidth() - getPaddingLeft() - getPaddingRight(),
								getHeight() - getPaddingTop() - getPaddingBottom());
		
		return size;
	}
	
	/**
	 * Returning true tells the framework the view applies the alpha itself. The fade-in's alpha
	 * therefore lands only on the remote layer, and the default image stays fully visible beneath
	 * it.
	 */
	@Override
	protected boolean onSetAlpha(int alpha) 
	{
		setImageRemoteAlpha(alpha);	    
	    return true;
	}	
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
			
		// An image is drawn only once it has been scaled and its rects have been computed for a
		// non-empty area.
		boolean bDrawDefault = mImageDefaultScaled != null && !mImageDefaultRectIn.isEmpty() && !mImageDefaultRectOut.isEmpty();
		boolean bDrawRemote = mImageRemoteScaled != null && !mImageRemoteRectIn.isEmpty() && !mImageRemoteRectOut.isEmpty();
		
		if (bDrawDefault || bDrawRemote)
		{						
		    canvas.save();
		    
		    try
			{
			    canvas.translate(getPaddingLeft(), getPaddingTop());
						    
			    //draw both if we have both, otherwise (remote only) no need to set BLANK background
			    
				//default
				if (bDrawDefault && (!bDrawRemote || mImageRemoteAlpha < ALPHA_OPAQUE)) //do not draw it if we have full image with remote
			    	mImageDefaultScaled.draw(canvas);
					
				if (bDrawRemote && mImageRemoteAlpha > 0)
				{
			    	Paint paint = null;
			    	                                               
					// A null Paint draws fully opaque, so a Paint is created only for partial
					// alpha.
					if (mImageRemoteAlpha < ALPHA_OPAQUE) 
					{
			            paint = new Paint();
						paint.setAlpha(mImageRemoteAlpha);
					}
					
					// Fast path: the In rect covers the whole bitmap and the Out rect has the same
					// size. For example, a 120x80 bitmap with In (0,0,120,80) and any 120x80 Out
					// is drawn unscaled at Out's top-left corner.
					if (mImageRemoteRectIn.left == 0 && mImageRemoteRectIn.right == mImageRemoteScaled.getWidth() &&
						mImageRemoteRectIn.top == 0 && mImageRemoteRectIn.bottom == mImageRemoteScaled.getHeight() &&
						mImageRemoteRectOut.width() == mImageRemoteRectIn.right && mImageRemoteRectOut.height() == mImageRemoteRectIn.bottom)
					{
						//no scaling, just fast draw
						canvas.drawBitmap(mImageRemoteScaled, mImageRemoteRectOut.left, mImageRemoteRectOut.top, paint);
					}
					else
						canvas.drawBitmap(mImageRemoteScaled, mImageRemoteRectIn, mImageRemoteRectOut, paint);
				}
			}
			finally
			{   	    	
		        // Restoring in finally undoes the padding translate even if drawing throws.
		        canvas.restore();
			}
		}
	}	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{	 
		//measure self
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);	
		
		int paddingWidth = getPaddingLeft() + getPaddingRight();
		int paddingHeight = getPaddingTop() + getPaddingBottom();
		
		int wMode = MeasureSpec.getMode(widthMeasureSpec);
		int hMode = MeasureSpec.getMode(heightMeasureSpec);
		
		// Unless both modes are EXACTLY or both are UNSPECIFIED, the content is made square.
		// Example: width EXACTLY 200, height AT_MOST 500, padding 10 on each side gives localW
		// 180, size 180, and a 200x200 result. Both AT_MOST at 300x200 with no padding takes the
		// minimum and gives 200x200.
		if ((wMode != MeasureSpec.EXACTLY || hMode != MeasureSpec.EXACTLY) &&
			(wMode != MeasureSpec.UNSPECIFIED || hMode != MeasureSpec.UNSPECIFIED) )
		{
			int size = 0;
			
			int localW = w - paddingWidth;		
			int localH = h - paddingHeight;
			
			//take available from one side
			if (wMode == MeasureSpec.EXACTLY || hMode == MeasureSpec.UNSPECIFIED)
				size = localW;
			else if (hMode == MeasureSpec.EXACTLY || wMode == MeasureSpec.UNSPECIFIED)
				size = localH;
			else
				//if both are defined, so get the most restricted
				size = Math.min(localW, localH);
			
			w = size + paddingWidth;
			h = size + paddingHeight;
		}
		
		//measure progress
		MarginLayoutParams paramsProgress = (MarginLayoutParams)mProgress.getLayoutParams();
		// The progress bar is measured EXACTLY to the content area minus its margins, clamped at 0
		// so that large padding cannot produce a negative spec.
		int wProgress = w - paramsProgress.leftMargin - paramsProgress.rightMargin - paddingWidth;	
		int hProgress = h - paramsProgress.topMargin - paramsProgress.bottomMargin - paddingHeight;
		
		mProgress.measure(MeasureSpec.makeMeasureSpec(Math.max(0, wProgress), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(Math.max(0, hProgress), MeasureSpec.EXACTLY));
        
		//set
		setMeasuredDimension(w, h); 					
	}
	
	@Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) 
    {
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();    
        int countWidth = r - l - paddingLeft - getPaddingRight();
        int countHeight = b - t - paddingTop - getPaddingBottom();
        
        int wProgress = mProgress.getMeasuredWidth();
        int hProgress = mProgress.getMeasuredHeight();

        // Centres the progress bar in the content area. Example: content 200 wide and progress 190
        // wide gives x equal to paddingLeft plus 5.
        int xProgress = paddingLeft + (countWidth - wProgress) / 2;
        int yProgress = paddingTop + (countHeight - hProgress) / 2;
        mProgress.layout(xProgress, yProgress, xProgress + wProgress, yProgress + hProgress);
    }	
	
	////////////////////////////////////////////////////////////////
	// Overridden Standard Handlers
	////////////////////////////////////////////////////////////////
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		
		//reschedule loading with new size
		resetImageRemoteScaled();
		resetImageDefaultScaled();
		
		scheduleProcessState();
	}
	
	@Override
	protected void onVisibilityChanged(View changedView, int visibility)
	{
		super.onVisibilityChanged(changedView, visibility);
		// Clearing the flags means every visibility change retries images that failed before.
		mDoNotLoadRemoteImage = mDoNotLoadDefaultImage = false;
		processState();
	}
	
	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();		
		mAttachedToWindow = true;	
		mDoNotLoadRemoteImage = mDoNotLoadDefaultImage = false;
		processState();
	}
	    
	@Override
	protected void onDetachedFromWindow() 
	{    		
		// With mAttachedToWindow false, processState sees the view as hidden and releases
		// everything before the superclass detaches.
		mAttachedToWindow = mDetachedTemporarily = false;	

		//stop everything in process method
		mDoNotLoadRemoteImage = mDoNotLoadDefaultImage = false;
		processState();
		
		super.onDetachedFromWindow();
	}	

	@Override
	protected void onWindowVisibilityChanged(int visibility) 
	{
		super.onWindowVisibilityChanged(visibility);
		mDoNotLoadRemoteImage = mDoNotLoadDefaultImage = false;
		processState();
	}
	
	@Override
	public void onStartTemporaryDetach()
	{
		super.onStartTemporaryDetach();		
		// Runs immediately; because mDetachedTemporarily is now true, the pass keeps the images
		// rather than releasing them.
		mDetachedTemporarily = true;
		processState();
	}
	
	@Override
	public void onFinishTemporaryDetach()
	{
		super.onFinishTemporaryDetach();
    	mDetachedTemporarily = false;
		scheduleProcessState();
	}
	
	////////////////////////////////////////////////////////////////
	// Public API
	////////////////////////////////////////////////////////////////
	public void setUseProgress(boolean bUse)
	{
		if (mUseProgress != bUse)
		{
			mUseProgress = bUse;
			// Only enabling requests a layout; disabling just lets the next pass set the progress
			// bar to GONE.
			if (mUseProgress)
				requestLayout();
			scheduleProcessState();
		}
	}
	
	public void setScaleType(ImageView.ScaleType scaleType)
	{
		if (mScaleType != scaleType)
		{
			mScaleType = scaleType;
			// The originals are kept, so the new scale type only needs rescaling, not reloading.
			resetImageDefaultScaled();
			resetImageRemoteScaled();
			
			//reschedule loading with new scale mode
			scheduleProcessState();
		}
	}
	
	public void setDefaultImgResId(int resId)
	{		
		if (mImageDefaultResId != resId)
		{
			mDoNotLoadDefaultImage = false;
			mImageDefaultResId = resId;
					
			resetImageDefault();
			scheduleProcessState();
		}
	}
	
	public void setUrl(String url, BitmapCache.BitmapType bitmapType)
	{		
		// TextUtils.equals treats two nulls as equal. Setting an empty or null URL resets the
		// remote image, and the direct processState call then leaves it released.
		if (!TextUtils.equals(mUrl, url) ||	mBitmapType != bitmapType)
		{
			mDoNotLoadRemoteImage = false;
			
			mUrl = url;
			mBitmapType = bitmapType;
			
			resetImageRemote();
			// Calls processState directly instead of scheduling, so a synchronous cache hit is
			// ready before the next draw.
			processState();			
		}		
	}	
	
	public void setUrl(String url)
	{		
		setUrl(url, BitmapCache.BitmapType.URL);
	}	
	
	public void setSaveToFSCache(boolean bSave)
	{
		if (mSaveToFSCache != bSave)
			mSaveToFSCache = bSave;
	}
	
	public boolean getSaveToFSCache()
	{
		return mSaveToFSCache;
	}
	
	/**
	 * Returns the remote bitmap, or the default one if it is a bitmap.
	 * 
	 * @return bitmap or null
	 */
	public Bitmap getBestBitmap()
	{
		// Returns the unscaled remote bitmap, falling back to the default's bitmap; after the view
		// has been hidden both references are cleared, so this returns null.
		Bitmap bmp = mImageRemote;
		
		if (bmp == null && mImageDefault instanceof BitmapDrawable)
			bmp = ((BitmapDrawable)mImageDefault).getBitmap();
		
		return bmp;
	}
}
