/*
 * Decodes an image file into an RGB565 bitmap in the background and passes it to
 * PostFragment.access$5600 on the UI thread. A decode exception is logged and wrapped in the
 * TaskResult, not thrown. detach() clears the fragment, so a result that arrives after that is
 * dropped.
 */
package com.pelvazo.lyricplayer.android.community.external;

import android.graphics.Bitmap;

import com.pelvazo.common.Log;
import com.pelvazo.common.TaskResult;
import com.pelvazo.common.task.AsyncTaskBase;
import com.pelvazo.common.util.BitmapUtil;

final class ArtLoadTask extends AsyncTaskBase
{
  private PostFragment fragment;
  private String artPath;
  
  public ArtLoadTask(PostFragment paramPostFragment, String paramString)
  {
    fragment = paramPostFragment;
    artPath = paramString;
  }
  
  private TaskResult<Bitmap> loadArt()
  {
    Bitmap localBitmap;
    try
    {
      localBitmap = BitmapUtil.decodeFileRgb565(artPath);
    }
    catch (Exception localException)
    {
      Log.verboseWithThrowable("PostFragment::TaskLoadArt::doInBackground: failed", localException);
      // Returning the exception, rather than throwing it, means onPostExecute still runs after a
      // failed decode.
      return new TaskResult<Bitmap>(localException);
    }
    return new TaskResult<Bitmap>(localBitmap);
  }
  
  @Override
  protected final void onPostExecute(Object paramObject)
  {
    TaskResult localTaskResult = (TaskResult)paramObject;
    // Nothing is delivered if the task was cancelled or detach() has already run.
    if ((!isCancelled()) && (fragment != null)) {
      PostFragment.access$5600(fragment, (Bitmap)localTaskResult.result);
    }
  }
  
  @Override
  protected final Object doInBackground(Object... paramArrayOfObject)
  {
    return loadArt();
  }
  
  public final void detach()
  {
    fragment = null;
  }
}
