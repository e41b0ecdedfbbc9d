/*
 * Loads bitmaps for URIs at one fixed size through RenderEngine.prepareImage, one background task
 * at a time. load returns a cached bitmap at once or queues a (uri, view) pair; scheduleLoading
 * starts a TaskLoader for the first uncached pair, and onLoadingCompleted caches and shows the
 * result and then moves on. The cache key is the URI alone, with no size in it. The queue and
 * mTask have no locking, so all calls and the task callback must stay on one thread.
 */
package com.pelvazo.lyricplayer.android.lyricart.ui;

import android.graphics.Bitmap;
import android.support.v4.content.AsyncTaskCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.pelvazo.common.Log;
import com.pelvazo.common.Pair;
import com.pelvazo.common.TaskResult;
import com.pelvazo.common.view.BitmapCache;
import com.pelvazo.lyricplayer.android.lyricart.RenderEngine;

import java.util.ArrayList;
import java.util.concurrent.Executor;

class ListImageLoader {

    private RenderEngine mRenderEngine;
    private Executor mExecutor;
    private BitmapCache mCache;
    /**
     * Edge length passed to prepareImage for every load; it is not part of the cache key.
     */
    private int mImageSize;

    private TaskLoader mTask;
    /**
     * Waiting pairs of URI and target view (the view may be null), served from index 0.
     */
    private ArrayList<Pair<String, ImageView>> mPending;

    public ListImageLoader(RenderEngine renderEngine, int imageSize, BitmapCache cache,
            Executor executor)
    {
        mRenderEngine = renderEngine;
        mImageSize = imageSize;
        mCache = cache;
        mExecutor = executor;

        mPending = new ArrayList<Pair<String, ImageView>>();
    }

    /**
     * Returns the cached bitmap (also set on the view) or null, whether the load was queued or the
     * URI was empty.
     */
    public Bitmap load(String uri, ImageView image) {

        Bitmap result = null;

        // a uri is required
        if (TextUtils.isEmpty(uri)) {
            Log.d("ListImageLoader::load: no uri");
            return result;
        }

        // if we are currently processing an image for the same view, we cancel that loading
        // and drop any pending request for that view
        if (image != null) {
            if ((mTask != null) && (mTask.getView() == image)) {
                // The running load continues and still fills the cache; only showing it in this
                // view is stopped.
                mTask.disconnectFromView();
            }
            int itemIndex = indexOfView(image);
            if (itemIndex >= 0) {
                mPending.remove(itemIndex);
            }
        }

        // first we look in the reference cache for an image. If one exists, we return it
        result = mCache.get(BitmapCache.BitmapType.LYRICART_UI, uri);
        if (result != null) {
            if (image != null) {
                image.setImageBitmap(result);
            }
        } else { // image not in cache

            // queue a request so the image gets loaded later on
            mPending.add(new Pair<String, ImageView>(uri, image));

            scheduleLoading();
        }

        return result;
    }

    /**
     * Either detaches the running task from the view or drops the view's first queued pair, never
     * both.
     */
    public void cancel(ImageView image) {
        if (image != null) {
            if ((mTask != null) && (mTask.getView() == image)) {
                mTask.disconnectFromView();
            } else {
                int itemIndex = indexOfView(image);
                if (itemIndex >= 0) {
                    mPending.remove(itemIndex);
                }
            }
        }
    }

    /**
     * Detaching first keeps a late onPostExecute from calling back; the queue is emptied and a
     * later load starts fresh.
     */
    public void cleanup() {
        if (mTask != null) {
            mTask.disconnectFromOwner();
            mTask.cancel(true);
            mTask = null;
        }
        mPending.clear();
    }

    private int indexOfView(View view) {
        int cnt = mPending.size();
        int result = 0;
        while ((result < cnt) && (mPending.get(result).getValue() != view)) {
            result++;
        }
        return (result < cnt) ? result : -1;
    }

    /**
     * Skips pairs whose URI got cached while they waited, showing those directly, and stops at the
     * first that needs a task.
     */
    private void scheduleLoading() {
        while ((mTask == null) && (mPending.size() > 0)) {
            Pair<String, ImageView> data = mPending.remove(0);
            Bitmap bitmap = mCache.get(BitmapCache.BitmapType.LYRICART_UI, data.getKey());
            if (bitmap == null) {
                mTask = new TaskLoader(this, mRenderEngine, data.getKey(), data.getValue(), mImageSize);
                mTask.executeOnExecutor(mExecutor);
                break;
            } else {
                ImageView view = data.getValue();
                if (view != null) {
                    view.setImageBitmap(bitmap);
                }
            }
        }
    }

    /**
     * succ is bitmap != null as passed by onPostExecute; failures are not cached, so a later load
     * retries them.
     */
    private void onLoadingCompleted(boolean succ, String uri, ImageView view, Bitmap bitmap) {

        Log.d("ListImageLoader::onLoadingCompleted: succ=" + succ + " uri[" + uri + "]");

        mTask = null;

        // update the cache and possibly the associated view
        if (succ && (bitmap != null)) {
            mCache.put(BitmapCache.BitmapType.LYRICART_UI, uri, bitmap);
            if (view != null) {
                view.setImageBitmap(bitmap);
            }
        }

        scheduleLoading();

    }

    public int getImageSize() {
        return mImageSize;
    }

    /**
     * Holds its own view reference, so detaching from a view does not touch the queue.
     */
    private static class TaskLoader extends AsyncTaskCompat<Void, Void, TaskResult<Bitmap>> {

        private ListImageLoader mOwner;
        private RenderEngine mRenderEngine;
        private String mUri;
        private ImageView mView;
        private int mSize;

        public TaskLoader(ListImageLoader owner, RenderEngine renderEngine, String uri,
                ImageView view, int size)
        {
            mOwner = owner;
            mRenderEngine = renderEngine;
            mUri = uri;
            mView = view;
            mSize = size;
        }

        @Override
        protected TaskResult<Bitmap> doInBackground(Void... params) {

            Bitmap result = null;
            try {
                result = mRenderEngine.prepareImage(mUri, mSize);
            } catch (Throwable exception) {
                Log.e("ListImageLoader::TaskLoader::doInBackground: failed", exception);
                return new TaskResult<Bitmap>(exception);
            }

            return new TaskResult<Bitmap>(result);
        }

        @Override
        protected void onPostExecute(TaskResult<Bitmap> result) {
            // No callback after cancel or disconnectFromOwner.
            if (!isCancelled() && (mOwner != null)) {
                Bitmap bitmap = null;
                if (result != null) {
                    bitmap = result.mData;
                }
                mOwner.onLoadingCompleted(bitmap != null, mUri, mView, bitmap);
            }
        }

        public void disconnectFromOwner() {
            mOwner = null;
            mView = null;
        }

        public void disconnectFromView() {
            mView = null;
        }
        
        public ImageView getView() {
            return mView;
        }
    }
}
