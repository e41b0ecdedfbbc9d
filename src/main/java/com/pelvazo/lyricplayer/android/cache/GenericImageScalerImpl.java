/*
 * Scales bitmaps to a target size and scale type, one job at a time, on a single-thread executor.
 * scaleImage first returns the source or a memory-cached result wherever it can. Otherwise it
 * queues a Request whose HandlerImpl subscribers are told of the result through the returned
 * Result. mTask holds the single running job and mPending holds the FIFO backlog.
 * onScalingCompleted and cancel each clear or replace mTask and then call processPending to start
 * the next job. Identical requests are merged into one job with several listeners. The last
 * listener's cancel stops the job or drops it from the queue.
 */
package com.pelvazo.lyricplayer.android.cache;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v4.content.AsyncTaskCompat;
import android.text.TextUtils;
import android.widget.ImageView;

import com.pelvazo.common.Log;
import com.pelvazo.common.TaskResult;
import com.pelvazo.common.loader.GenericImageScaler;
import com.pelvazo.common.loader.GenericImageScalerHelper;
import com.pelvazo.common.view.BitmapCache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.Executor;

public class GenericImageScalerImpl implements GenericImageScaler
{
  
  private static final int THREAD_COUNT = 1;
  
  /***
   * do not queue too many work items
   */
  private static final int WORK_QUEUE_CAPACITY = 128;
  
  public static final String URI_SCALED_SCHEME = "scaled";
  
  public static final String URI_SCALED_BASE = URI_SCALED_SCHEME + ":///";
  public static final String URI_SCALED_PARAM_SOURCE = "s";
  public static final String URI_SCALED_PARAM_WIDTH = "w";
  public static final String URI_SCALED_PARAM_HEIGHT = "h";
  public static final String URI_SCALED_PARAM_SCALETYPE = "t";
  
  /**
   * Executor for all scaling tasks
   */
  private static final Executor THREAD_POOL_EXECUTOR = AsyncTaskCompat.createThreadPoolExecutor("GenericImageScalerImpl" , THREAD_COUNT, WORK_QUEUE_CAPACITY); 
  
  private BitmapMemoryCache mMemoryCache;
  private Task mTask;
  private LinkedList<Request> mPending;
  
  public GenericImageScalerImpl(BitmapMemoryCache memoryCache)
  {
    mMemoryCache = memoryCache;
    mPending = new LinkedList<Request>();
  }
  
  @Override
  public Result scaleImage(Bitmap image, int w, int h, ImageView.ScaleType scaleType, String url, DataHandler dataHandler)
  {
    Bitmap outImage = null;
    HandlerImpl outHandler = null;
    
    // Args check
    
    if (w < 4)
    {
      outImage = image;
    }
    else if (h < 4)
    {
      outImage = image;
    }
    else
    {
      
      ImageView.ScaleType type = GenericImageScalerHelper.adjustScaleType(scaleType);
      String cacheId = null;
      
      // Without a URL there is no cache id, so the result is neither looked up nor stored in the
      // memory cache.
      if (!TextUtils.isEmpty(url))
      {
        // Cache
        cacheId = calcCacheId(w, h, type, url);
        outImage = mMemoryCache.get(BitmapCache.BitmapType.SCALED_UI, cacheId);
      }
      
      if (outImage == null)
      {
        // Actual scaling
        if (image != null)
        {
          int imgW = image.getWidth();
          if (imgW < 4)
          {
            outImage = image;
            Log.d("GenericImageScalerImpl::scaleImage: source too small w=" + imgW + " < 4");
          }
          else
          {
            int imgH = image.getHeight();
            
            if (imgH < 4)
            {
              outImage = image;
              Log.d("GenericImageScalerImpl::scaleImage: source too small h=" + imgH + " < 4");
            }
            else
            {
              
              // Types not listed in the switch keep true, so for them the source is returned
              // unscaled.
              boolean noNeedScale = true;
              
              switch (type)
              {
              case FIT_XY:
                noNeedScale = imgW == w && imgH == h;
                break;
              
              case CENTER_INSIDE:
              case FIT_CENTER:
              case FIT_START:
              case FIT_END:
                // The image already fits one target edge exactly and lies within the other. For
                // example, a 200x100 source in a 200x150 target: imgW==w and 100<=150, so no
                // scaling.
                noNeedScale = (imgW == w && imgH <= h) || (imgW < w && imgH == h);
                break;
              
              case CENTER_CROP:
                // The image covers the target and already matches one edge. For example, a 300x150
                // source in a 200x150 target: imgH==h and 300>200, so it is returned as is.
                noNeedScale = (imgW == w && imgH >= h) || (imgW > w && imgH == h);
                break;
              
              }
              
              if (noNeedScale)
              {
                outImage = image;
              }
              else
              {
                // Scale
                if (dataHandler != null)
                {
                  outHandler = new HandlerImpl(this, dataHandler);
                  
                  // check for a duplicate request in current and pending task(s)
                  boolean duplicate = false;
                  
                  Request request = new Request(image, w, h, type, url, cacheId);
                  
                  // check current scaling job
                  if (mTask != null)
                  {
                    Request curReq = mTask.getRequest();
                    // Duplicate means the same bitmap instance, the same target size, the same
                    // scale type and the same URL.
                    if (request.equals(curReq))
                    {
                      duplicate = true;
                      curReq.addListener(outHandler);
                    }
                  }
                  
                  // check pending scaling jobs
                  if (!duplicate)
                  {
                    for (Request curReq : mPending)
                    {
                      // equals ignores mCacheId and compares the bitmap by identity, so only the
                      // same Bitmap instance with equal size, type and URL is merged.
                      if (request.equals(curReq))
                      {
                        duplicate = true;
                        curReq.addListener(outHandler);
                        break; // no duplicates inside the pending list either
                      }
                    }
                  }
                  
                  if (!duplicate)
                  {
                    // new request
                    request.addListener(outHandler);
                    
                    mPending.offer(request);
                    
                    // Starts work only when idle. Otherwise the job waits until onScalingCompleted
                    // or cancel calls processPending.
                    if (mTask == null)
                    {
                      // start execution
                      processPending();
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
    return new Result(outImage, outHandler);
  }
  
  private void onScalingCompleted(Request request, Bitmap image)
  {
    if (image == null)
      Log.d("GenericImageScalerImpl::onScalingCompleted: ok=" + (image != null));
    
    // Clearing mTask before notifying lets a listener's code call scaleImage and queue new work
    // without being treated as a duplicate of the finished job.
    mTask = null;
    
    if (image != null && request.mCacheId != null)
    {
      mMemoryCache.put(BitmapCache.BitmapType.SCALED_UI, request.mCacheId, image);
    }
    
    // notify subscribers
    for (HandlerImpl listener : request.mListeners)
    {
      listener.completed(image);
    }
    
    processPending();
  }
  
  private void processPending()
  {
    // Takes the oldest queued request first. An empty queue leaves mTask as it is.
    Request request = mPending.poll();
    if (request != null)
    {
      mTask = new Task(this, request);
      mTask.executeOnExecutor(THREAD_POOL_EXECUTOR);
    }
  }
  
  private void cancel(Request request, HandlerImpl handler)
  {
    if (request != null && handler != null)
    {
      // The job is stopped only once its last listener has gone; other subscribers keep it alive.
      if (request.mListeners.remove(handler) && request.mListeners.isEmpty())
      {
        // no one is using this request
        if ((mTask != null) && (request == mTask.getRequest()))
        {
          // Disconnecting means onPostExecute will not call onScalingCompleted for a task that has
          // already been replaced.
          mTask.disconnectFromOwner();
          mTask.cancel(false);
          mTask = null;
        }
        else
        {
          Iterator<Request> itr = mPending.iterator();
          while (itr.hasNext())
          {
            Request curReq = itr.next();
            if (curReq == request)
            {
              itr.remove();
            }
          }
        }
        
        // kick off next in line
        if ((mTask == null) && (!mPending.isEmpty()))
        {
          processPending();
        }
      }
    }
  }
  
  private static String calcCacheId(int w, int h, ImageView.ScaleType scaleType, String url)
  {
    Uri uri = Uri.parse(URI_SCALED_BASE).buildUpon().
        appendQueryParameter(URI_SCALED_PARAM_SOURCE, url).
        appendQueryParameter(URI_SCALED_PARAM_WIDTH, Integer.toString(w)).
        appendQueryParameter(URI_SCALED_PARAM_HEIGHT, Integer.toString(h)).
        appendQueryParameter(URI_SCALED_PARAM_SCALETYPE, scaleType.name()).
        build();
    return uri.toString();
  }
  
  /**
   * The Handler given to callers. It links one DataHandler to one Request so the caller can cancel
   * or be told of completion.
   */
  private static class HandlerImpl implements Handler
  {
    
    private GenericImageScalerImpl mOwner;
    private DataHandler mDataHandler;
    private Request mRequest;
    
    public HandlerImpl(GenericImageScalerImpl owner, DataHandler dataHandler)
    {
      mOwner = owner;
      mDataHandler = dataHandler;
    }
    
    @Override
    public void cancel()
    {
      // Fields are cleared before calling the owner, so a second cancel, or a cancel after
      // completed, does nothing.
      mDataHandler = null;
      GenericImageScalerImpl owner = mOwner;
      if (owner != null)
      {
        mOwner = null;
        Request request = mRequest;
        mRequest = null;
        owner.cancel(request, this);
      }
    }
    
    /**
     * Clearing state first makes delivery one-shot and turns any later cancel into a no-op.
     */
    private void completed(Bitmap image)
    {
      DataHandler dataHandler = mDataHandler;
      mDataHandler = null;
      mOwner = null;
      mRequest = null;
      if (dataHandler != null)
        dataHandler.onScalingCompleted(image);
    }
  }
  
  private static class Request
  {
    public final Bitmap mImage;
    public final int mWidth;
    public final int mHeight;
    public final ImageView.ScaleType mScaleType;
    public final String mUrl;
    public final String mCacheId;
    public ArrayList<HandlerImpl> mListeners;
    
    public Request(Bitmap image, int w, int h, ImageView.ScaleType scaleType, String url, String cacheId)
    {
      mImage = image;
      mWidth = w;
      mHeight = h;
      mScaleType = scaleType;
      mUrl = url;
      mCacheId = cacheId;
      mListeners = new ArrayList<HandlerImpl>();
    }
    
    @Override
    public boolean equals(Object obj)
    {
      boolean out = false;
      if (this == obj)
      {
        out = true;
      }
      else if (obj instanceof Request)
      {
        Request reqObj = (Request) obj;
        out = (mImage == reqObj.mImage) && (mWidth == reqObj.mWidth) && (mHeight == reqObj.mHeight) && (mScaleType == reqObj.mScaleType) && TextUtils.equals(mUrl, reqObj.mUrl);
      }
      return out;
    }
    
    public void addListener(HandlerImpl listener)
    {
      mListeners.add(listener);
      // The back-reference lets HandlerImpl.cancel find the request it is subscribed to.
      listener.mRequest = this;
    }
    
    @Override
    public String toString()
    {
      return "{t.w:" + mWidth + ", t.h:" + mHeight + ", st:" + mScaleType + ", i.w=" + (mImage != null ? mImage.getWidth() : 0) + ", i.h=" + (mImage != null ? mImage.getHeight() : 0) + ", u:{" + mUrl + "}}";
    }
    
  }
  
  private static class Task extends AsyncTaskCompat<Void, Void, TaskResult<Bitmap>>
  {
    
    private GenericImageScalerImpl mOwner;
    private Request mRequest;
    
    public Task(GenericImageScalerImpl owner, Request request)
    {
      mOwner = owner;
      mRequest = request;
    }
    
    @Override
    protected TaskResult<Bitmap> doInBackground(Void... params)
    {
      Bitmap image = null;
      try
      {
        Rect inRect = new Rect();
        Rect outRect = new Rect();
        // calculateRects fills the source crop rectangle and the destination rectangle. The output
        // bitmap is sized from outRect's right and bottom edges, and the chosen source area is
        // drawn into it with dithering.
        GenericImageScalerHelper.calculateRects(mRequest.mImage.getWidth(), mRequest.mImage.getHeight(), mRequest.mWidth, mRequest.mHeight, mRequest.mScaleType, inRect, outRect, false);
        image = Bitmap.createBitmap(outRect.right, outRect.bottom, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawBitmap(mRequest.mImage, inRect, outRect, new Paint(Paint.DITHER_FLAG));
      }
      catch (Throwable exception)
      {
        Log.e("GenericImageScalerImpl::Task::doInBackground: failed on " + mRequest, exception);
        
        if (image != null)
        {
          image.recycle();
        }
        
        return new TaskResult<Bitmap>(exception);
      }
      
      return new TaskResult<Bitmap>(image);
    }
    
    @Override
    protected void onPostExecute(TaskResult<Bitmap> result)
    {
      // A cancelled task never reports, and a task whose owner was cleared by disconnectFromOwner
      // is also ignored.
      if (!isCancelled())
      {
        Bitmap image = null;
        if (result != null)
        {
          image = result.mData;
        }
        
        GenericImageScalerImpl owner = mOwner;
        if (owner != null)
        {
          owner.onScalingCompleted(mRequest, image);
        }
      }
    }
    
    public Request getRequest()
    {
      return mRequest;
    }
    
    public void disconnectFromOwner()
    {
      mOwner = null;
    }
  }
  
}
