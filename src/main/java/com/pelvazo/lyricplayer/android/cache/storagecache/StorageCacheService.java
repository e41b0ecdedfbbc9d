/*
 * Runs StorageCacheImpl.serviceOperation off the main thread inside a started service, so the work
 * can outlive whatever requested it. startForServiceOperation sends the ACTION_SERVICE intent, and
 * onStartCommand starts one TaskServiceOperation unless mTask already holds one. When the task
 * finishes, onPostExecute calls onServiceOperationCompleted, which clears mTask and stops the
 * service. If the service is destroyed first, onDestroy detaches and cancels the task, so its
 * completion never reaches the destroyed service.
 */
package com.pelvazo.lyricplayer.android.cache.storagecache;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.AsyncTaskCompat;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.Log;
import com.pelvazo.common.TaskResult;
import com.pelvazo.lyricplayer.android.LyricPlayerLib;

import java.util.concurrent.Executor;

/**
 * A background service for persistent storage operations that may be too expensive to do in
 * a broadcast receiver or when an activity isn't running
 */
public class StorageCacheService extends Service
{
    private static final String ACTION_SERVICE = "com.pelvazo.lyricplayer.android.action.STORAGE_CACHE_SERVICE";
    
    /**
     * The executor is sized for one worker thread and a work queue of five. Because it is static,
     * every instance of the service shares it.
     */
    private static final int THREAD_COUNT = 1;
    private static final int WORK_QUEUE_CAPACITY = 5;
    private static final Executor THREAD_POOL_EXECUTOR = AsyncTaskCompat.createThreadPoolExecutor(
            "StorageCacheService", THREAD_COUNT, WORK_QUEUE_CAPACITY);

    /** In progress operation, if any. */
    private TaskBase<?> mTask;

    /** Requests the service to start if it isn't started already, with the corresponding intent. */
    static void startForServiceOperation(Context context)
    {
        Intent intent = new Intent(context, StorageCacheService.class);
        intent.setAction(ACTION_SERVICE);
        context.startService(intent);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        Log.d("StorageCacheService::onCreate: ");
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Log.d("StorageCacheService::onStartCommand: intent=" + intent + " extras=" + AndroidUtils.intentExtrasToStringForLog(intent));
        
        // A null intent or an unknown action does nothing beyond logging.
        if (intent == null)
        {
            Log.d("StorageCacheService::onStartCommand: no intent");
        }
        else
        {
            final String action = intent.getAction();
            if (ACTION_SERVICE.equals(action))
            {
                startServiceOperation();
            }
            else
            {
                Log.d("StorageCacheService::onStartCommand: unhandled intent");
            }
        }

        /* tell android not to attempt restarting the service if it kills us */
        return START_NOT_STICKY;
    }
    
    @Override
    public IBinder onBind(Intent intent)
    {
        // Binding is not supported; the service is driven only through startService.
        return null;
    }

    @Override
    public void onDestroy()
    {
        Log.d("StorageCacheService::onDestroy: ");
        
        // The owner is detached before cancelling so that onPostExecute skips
        // onServiceOperationCompleted and never calls stopSelf on a destroyed service.
        // cancel(true) may also interrupt the background thread.
        if (mTask != null) {
            Log.d("StorageCacheService::onDestroy: task is in progress");
            mTask.disconnectFromOwner();
            mTask.cancel(true);
            mTask = null;
        }
        
        super.onDestroy();
    }

    private LyricPlayerLib getLyricPlayer() {
        return (LyricPlayerLib)getApplication();
    }
    
    private StorageCacheImpl getStorageCache()
    {
        // Unlike the receiver, this uses the creating getters, so the data cache and the storage
        // cache are built if they are absent.
        return getLyricPlayer().getDataCache().getStorageCache();
    }

    private void startServiceOperation()
    {
        Log.d("StorageCacheService::startServiceOperation: ");
        
        // Repeated start requests while a task runs collapse into the running one. A new task
        // starts only after the previous one has completed and cleared mTask.
        if (mTask != null) {
            Log.d("StorageCacheService::startServiceOperation: in progress");
        } else {
            mTask = new TaskServiceOperation (this);
            mTask.executeOnExecutor(THREAD_POOL_EXECUTOR);
        }
    }
    
    private void onServiceOperationCompleted()
    {
        Log.d("StorageCacheService::onServiceOperationCompleted: ");
        
        // mTask is cleared before stopSelf so that a later start request can begin a new task.
        mTask = null;
        stopSelf();
    }
    
    /**
     * Holds a strong reference to the owning service until disconnectFromOwner. onDestroy calls
     * that method, so a late result has nowhere to go.
     */
    private static abstract class TaskBase<Result> extends AsyncTaskCompat<Void, Void, TaskResult<Result>>
    {
        protected StorageCacheService mOwner;
        
        public TaskBase(StorageCacheService owner)
        {
            mOwner = owner;
        }
        
        public void disconnectFromOwner()
        {
            mOwner = null;
        }
    }
    
    /** 
     * An asynchronous task for performing persistent storage service operations
     */
    private static class TaskServiceOperation extends TaskBase<Void>
    {
        private StorageCacheImpl mCache;
        
        public TaskServiceOperation (StorageCacheService owner)        
        {
            super(owner);
            // The cache is fetched on the constructing thread, before executeOnExecutor, so only
            // serviceOperation itself runs in the background.
            mCache = mOwner.getStorageCache();
        }
        
        @Override
        protected TaskResult<Void> doInBackground(Void... params)
        {
            // Any failure is logged and wrapped in the TaskResult instead of being rethrown.
            // onPostExecute ignores the result, so the service stops the same way on success or
            // failure.
            try
            {
                mCache.serviceOperation();
            }
            catch (Throwable e)
            {
                Log.d("StorageCacheService::TaskServiceOperation::doInBackground: failed", e);
                return new TaskResult<Void>(e);
            }
            
            return new TaskResult<Void>((Void) null);
        }
          
        @Override
        protected void onPostExecute(TaskResult<Void> result) {
            // Completion is reported only when the task is not cancelled and the owner is still
            // attached, which covers both steps onDestroy takes.
            if (!isCancelled() && mOwner != null) { 
                mOwner.onServiceOperationCompleted();  
            }
        }
    }
}
