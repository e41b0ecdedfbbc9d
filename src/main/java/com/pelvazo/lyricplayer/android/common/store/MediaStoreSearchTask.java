package com.pelvazo.lyricplayer.android.common.store;

import android.content.Context;

import com.pelvazo.common.Log;
import com.pelvazo.common.concurrent.AbsAsyncTask;

import java.util.List;

/**
 * Abstract class to fetch / filter data from the media store
 * this will be used to fetch and process data in a separate thread
 *
 * @param <T> with the type of data to be returned / filtered
 */
public abstract class MediaStoreSearchTask<T> extends AbsAsyncTask<MediaStoreSearchTask.Params<T>, Void, List<T>>
{    
    private Listener<T> mListener = null;
    private final Context mContext;
    
    /**
     * Implemented by objects that are interested in the results of this task
     *
     * @param <T> as the type of data that is processed
     */    
    public interface Listener<T> 
    {
        /**
         * Callback on the UI thread informing the listener of the task results
         * @param task where the results are coming from
         * @param results that may be empty or null
         */
        void onSearchComplete(MediaStoreSearchTask<T> task, List<T> results);
    }

    public static class Params<T>
    {
        /** Reference to the listener that will be called upon completion */
        public final Listener<T> mListener;
        public final boolean mFilterExisting;
        public final String mId;        
        
        protected Params(Listener<T> listener, String id, boolean filterExisting)
        {
            mListener = listener;
            mId = id;
            mFilterExisting = filterExisting;
        }
    }
    
    public MediaStoreSearchTask(final Context context)
    {
        mContext = context;
    }
     
    /**
     * @return the context for this task
     */
    protected Context getContext()
    {
        return mContext;
    }
    
    /*
     * (non-Javadoc)
     * @see android.os.AsyncTask#doInBackground(java.lang.Object[])
     */
    @Override
    protected List<T> doInBackground(MediaStoreSearchTask.Params<T>... params)
    {
        MediaStoreSearchTask.Params<T> param = params[0];
        mListener = param.mListener;
        
        List<T> result = null;
        try
        {
            result = search(param);
        }
        catch(Exception e)
        {
            Log.e("MediaStoreSearchSongsTask:doInBackground: failed to fetch songs/albums", e);
        }
        
        return result;
    }
    
    /** (non-Javadoc)
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected void onPostExecute(List<T> result)
    {
        super.onPostExecute(result);
        if (!isCancelled() && mListener != null)
        {
            mListener.onSearchComplete(this, result);
        }
        else
        {
            onPostExecuteNoCallback(result);
        }
    }

    /**
     * Called when the onPostExecute does not callback the listener
     * cleanup happens here for possible not complete tasks
     * @param results that are HANDED over to handle (may be null)
     */
    protected void onPostExecuteNoCallback(List<T> results)
    {
        
    }
    
    /**
     * Fetches / processes the data of the specified params, the results may be empty
     * or null. This will be called in a separate thread.
     * @param params where the data to be fetched is described
     * @return list of results
     */
    protected abstract List<T> search(MediaStoreSearchTask.Params<T> params) throws Exception;
}
