package com.pelvazo.lyricplayer.android.lyricart.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.AsyncTaskCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.pelvazo.common.Log;
import com.pelvazo.common.TaskResult;
import com.pelvazo.common.view.BitmapCache;
import com.pelvazo.lyricplayer.android.lyricart.RenderEngine;
import com.pelvazo.lyricplayer.android.lyricart.filters.Filter;
import com.pelvazo.lyricplayer.android.lyricart.filters.FilterType;

import java.util.ArrayList;
import java.util.concurrent.Executor;

public class FilterImageRenderer {

    private Context mContext;
    private RenderEngine mRenderEngine;
    private BitmapCache mCache;
    private Executor mExecutor;

    /**
     * The single running render task, or null when idle; scheduleLoading starts a new task only
     * while this is null.
     */
    private TaskRender mTask;
    /**
     * Requests waiting for the task, served first in, first out from index 0.
     */
    private ArrayList<Request> mPending;

    public FilterImageRenderer(Context context, RenderEngine renderEngine,
            BitmapCache cache, Executor executor)
    {
        mContext = context;
        mRenderEngine = renderEngine;
        mCache = cache;
        mExecutor = executor;
        mPending = new ArrayList<Request>();
    }

    /**
     * Returns the cached bitmap (also set on the view) or null; null means the arguments were
     * rejected or rendering was queued, and in the queued case the view gets the bitmap when the
     * task finishes. A null image still renders and caches the result.
     */
    public Bitmap render(FilterType filter, ImageView image, String inputUri, Bitmap inputBitmap,
                         int dim, int egaImageResId)
    {

        Bitmap result = null;

        if (filter == null) {
            Log.d("FilterImageRenderer::render: no filter");
            return result;
        }

        if (dim <= 0) {
            Log.d("FilterImageRenderer::render: invalid size=" + dim);
            return result;
        }

        // if we are currently processing an image for the same view, we cancel that rendering
        // and drop any pending request for that view
        if (image != null) {
            // The task keeps running and its result is still cached; only setting it on this view
            // is suppressed.
            if ((mTask != null) && (mTask.getView() == image)) {
                mTask.disconnectFromView();
            }
            int itemIndex = indexOfView(image);
            if (itemIndex >= 0) {
                mPending.remove(itemIndex);
            }
        }

        // we need both an input bitmap and its uri. Otherwise, a default image is used.
        if ((inputBitmap != null) && !TextUtils.isEmpty(inputUri)) {
            // A real input needs both the bitmap and its URI and then wins over the default
            // drawable; a bitmap without a URI, or a URI without a bitmap, is dropped, and the
            // default id (or size alone) is used instead.
            egaImageResId = 0;
        } else {
            inputBitmap = null;
            inputUri = null;
        }

        // generate the url for this filter and content
        String uriDefImage = null;
        Uri.Builder uriBuilder = Uri.parse(URI_FILTER_BASE).buildUpon();
        uriBuilder.appendQueryParameter(URI_FILTER_PARAM_FILTER,
                Integer.toString(filter.ordinal()));
        if (inputUri != null) {
            uriBuilder.appendQueryParameter(URI_FILTER_PARAM_INPUT, inputUri);
        } else if (egaImageResId > 0) {
            uriBuilder.appendQueryParameter(URI_FILTER_PARAM_DEFAULT_ID,
                    Integer.toString(egaImageResId));
        }
        if (inputUri == null) {
            uriBuilder.appendQueryParameter(URI_FILTER_PARAM_SIZE, Integer.toString(dim));
        }

        String uri = uriBuilder.build().toString();

        // Key for the unfiltered default drawable rasterized at dim, letting the task reuse that
        // raster for every filter with the same id and size.
        if (egaImageResId > 0) {
            Uri.Builder uriDefImageBuilder = Uri.parse(URI_FILTER_BASE).buildUpon();
            uriDefImageBuilder.appendQueryParameter(URI_FILTER_PARAM_DEFAULT_ID,
                    Integer.toString(egaImageResId));
            uriDefImageBuilder.appendQueryParameter(URI_FILTER_PARAM_SIZE, Integer.toString(dim));
            uriDefImage = uriDefImageBuilder.build().toString();
        }

        // first we look in the reference cache for an image. If one exists, we return it
        result = mCache.get(BitmapCache.BitmapType.LYRICART_UI, uri);
        if (result != null) {
            if (image != null) {
                image.setImageBitmap(result);
            }
        } else { // image not in cache

            // ask also the task to render the image later on
            Request req = new Request();
            req.mFilterType = filter;
            req.mView = image;
            req.mInputUri = inputUri;
            req.mInput = inputBitmap;
            req.mSize = dim;
            req.mDefaultImageResId = egaImageResId;
            req.mDefaultImageUri = uriDefImage;
            req.mUri = uri;
            // Appended to the tail; scheduleLoading returns at once if a task is already running.
            mPending.add(req);

            scheduleLoading();
        }

        return result;
    }

    /**
     * If the running task serves this view, it is only detached from it; otherwise the first
     * queued request for the view is dropped.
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
     * Detaching first makes a late onPostExecute do nothing, and nulling mTask lets a later render
     * start a fresh task.
     */
    public void cleanup() {
        if (mTask != null) {
            mTask.disconnectFromOwner();
            mTask.cancel(true);
            mTask = null;
        }
        mPending.clear();
    }

    /**
     * Reference comparison; returns the index of the first request for the view, or -1.
     */
    private int indexOfView(View view) {
        int cnt = mPending.size();
        int result = 0;
        while ((result < cnt) && (mPending.get(result).mView != view)) {
            result++;
        }
        return (result < cnt) ? result : -1;
    }

    /**
     * Pops requests from the head until one misses the cache and starts a task for it; requests
     * whose key was cached meanwhile, for example by an earlier request with the same key, are
     * shown straight from the cache.
     */
    private void scheduleLoading() {
        while ((mTask == null) && (mPending.size() > 0)) {
            Request req = mPending.remove(0);
            Bitmap bitmap = mCache.get(BitmapCache.BitmapType.LYRICART_UI, req.mUri);
            if (bitmap == null) {
                mTask = new TaskRender(this, req);
                mTask.executeOnExecutor(mExecutor);
                break;
            } else {
                if (req.mView != null) {
                    req.mView.setImageBitmap(bitmap);
                }
            }
        }
    }

    /**
     * mTask is cleared before scheduleLoading so the next request can start; a null bitmap is not
     * cached, so a later render of the same key tries again.
     */
    private void onRenderingCompleted(Request req, Bitmap bitmap) {

        Log.d("FilterImageRenderer::onRenderingCompleted: req[" + req + "] succ=" + (bitmap != null));

        mTask = null;

        if (bitmap != null) {
            mCache.put(BitmapCache.BitmapType.LYRICART_UI, req.mUri, bitmap);
            if (req.mView != null) {
                req.mView.setImageBitmap(bitmap);
            }
        }

        scheduleLoading();

    }

    /**
     * Everything one render call needs; mView is nulled when the view is reused or the owner
     * cleans up.
     */
    private static class Request {
        public FilterType mFilterType;
        public ImageView mView;
        public String mInputUri;
        public Bitmap mInput;
        public int mSize;
        public int mDefaultImageResId;
        public String mDefaultImageUri;
        public String mUri;

        public Request() {}

        @Override
        public String toString()
        {
            return "filter:" + mFilterType + ", iuri{" + mInputUri + "}, hi:" + (mInput != null) +
                   ", sz:" + mSize + ", defImgId:" + mDefaultImageResId + ", defImgUri{" + mDefaultImageUri + "}, uri{" + mUri + "}";
        }
    }

    /**
     * Takes the owner's context, engine and cache up front, so doInBackground never reads through
     * mOwner, which disconnectFromOwner may null.
     */
    private static class TaskRender extends AsyncTaskCompat<Void, Void, TaskResult<Bitmap>> {

        private FilterImageRenderer mOwner;
        private Context mContext;
        private RenderEngine mRenderEngine;
        private BitmapCache mCache;
        private Request mRequest;

        public TaskRender(FilterImageRenderer owner, Request request) {
            mOwner = owner;
            mContext = mOwner.mContext;
            mRenderEngine = mOwner.mRenderEngine;
            mCache = mOwner.mCache;
            mRequest = request;
        }

        @Override
        protected TaskResult<Bitmap> doInBackground(Void... params) {

            Bitmap result = null;
            try {
                Filter filter;
                Bitmap original;

                // Three sources: the given input bitmap, the default drawable drawn into a square
                // of mSize, or a thumbnail the filter makes from the size alone.
                filter = mRenderEngine.getFilterFactory().createFilter(mRequest.mFilterType);
                if (filter == null) {
                    Log.d("FilterImageRenderer::TaskRender::doInBackground: req[" + mRequest + "] no filter");
                } else {
                    if (mRequest.mInput != null) {
                        result = filter.generateThumbnail(mRequest.mInput);
                    } else {
                        if (mRequest.mDefaultImageResId > 0) {
                            // The raster is cached under mDefaultImageUri, so other filters with
                            // the same id and size skip redrawing it.
                            original = mCache.get(BitmapCache.BitmapType.LYRICART_UI, mRequest.mDefaultImageUri);
                            if (original == null) {
                                // The drawable is stretched to an mSize by mSize ARGB_8888 bitmap
                                // with dithering and bitmap filtering.
                                original = Bitmap.createBitmap(mRequest.mSize, mRequest.mSize, Bitmap.Config.ARGB_8888);
                                Drawable src = mContext.getResources().getDrawable(mRequest.mDefaultImageResId);
                                src.setBounds(0, 0, mRequest.mSize, mRequest.mSize);
                                src.setDither(true);
                                src.setFilterBitmap(true);
                                Canvas canvas = new Canvas(original);
                                src.draw(canvas);

                                mCache.put(BitmapCache.BitmapType.LYRICART_UI, mRequest.mDefaultImageUri, original);
                            }
                            result = filter.generateThumbnail(original);
                        } else {
                            result = filter.generateThumbnail(mRequest.mSize);
                        }
                    }

                    if (result == null) {
                        Log.d("FilterImageRenderer::TaskRender::doInBackground: req[" + mRequest + "] no image generated");
                    }
                }
            } catch (Throwable exception) {
                // Any Throwable is logged and wrapped in a TaskResult instead of propagating out
                // of the background step.
                Log.e("FilterImageRenderer::TaskRender::doInBackground: req[" + mRequest + "] failed", exception);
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
                mOwner.onRenderingCompleted(mRequest, bitmap);
            }
        }

        public void disconnectFromOwner() {
            mOwner = null;
            mRequest.mView = null;
        }

        public void disconnectFromView() {
            mRequest.mView = null;
        }
        
        /**
         * Reads through the request, so it returns null once either disconnect method has run.
         */
        public ImageView getView() {
            return mRequest.mView;
        }
    }

    /**
     * These build the cache-key URIs in render; one-letter parameter names keep the keys short.
     */
    private static final String URI_FILTER_SCHEME = "lyricart";
    private static final String URI_FILTER_BASE = URI_FILTER_SCHEME + "://filters/";
    private static final String URI_FILTER_PARAM_FILTER = "f";
    private static final String URI_FILTER_PARAM_INPUT = "i";
    private static final String URI_FILTER_PARAM_DEFAULT_ID = "d";
    private static final String URI_FILTER_PARAM_SIZE = "s";
}
