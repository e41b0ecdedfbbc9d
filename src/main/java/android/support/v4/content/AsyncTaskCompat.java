package android.support.v4.content;

import android.annotation.TargetApi;
import android.os.Build;
import android.text.TextUtils;

import com.pelvazo.common.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Extends ModernAsyncTask by wrapping functionality to handle rejected AsyncTasks as well as useful ThreadPoolExecutor creation
 * methods.
 * @see ModernAsyncTask
 */
public abstract class AsyncTaskCompat<Params, Progress, Result> extends ModernAsyncTask<Params, Progress, Result> implements Rejectable {

    private static final int THREAD_KEEP_ALIVE_TIMEOUT_DEFAULT = 5;
    
    /**
     * Handles the oldest waiting task (the task at the front of the queue) by marking the task as rejected, then supplies the newest
     * task to the executor.
     */
    public static final RejectedExecutionHandler REJECT_OLD = new RejectedExecutionHandler() {
        @Override
        public void rejectedExecution(Runnable newTaskRunnable, ThreadPoolExecutor executor) {
            // After shutdown the new task is dropped without rejecting any queued one.
            if (executor.isShutdown()) return;
            // Takes the oldest queued task off the queue (null when the queue is empty) and hands
            // it to be rejected, so the new task gets its place.
            Runnable oldTaskRunnable = executor.getQueue().poll();
            rejectTaskByRunnable(oldTaskRunnable);
            // If the queue is still full this call can reach this handler again.
            executor.execute(newTaskRunnable);
        }
    };
    
    // Finds the Rejectable task held in a final field of the queued runnable and notifies it.
    private static boolean rejectTaskByRunnable(Runnable future){
        try{
            if(future == null){
                Log.d("AsyncTaskCompat::rejectTaskByRunnable: no future");
            } else {
                Rejectable task = null;
                Class<?> cls = future.getClass();
                // A static class has no outer instance, so it is logged as unexpected and not
                // searched.
                if(Modifier.isStatic(cls.getModifiers())){
                    Log.d("AsyncTaskCompat::rejectTaskByRunnable: static future?");
                } else {
                    // Only the runnable's own class is searched, not its superclasses; the first
                    // final instance field holding a Rejectable wins.
                    for(Field f : cls.getDeclaredFields()){
                        final int modifiers = f.getModifiers();
                        // final non-static field
                        if(!Modifier.isStatic(modifiers) && Modifier.isFinal(modifiers)){
                            f.setAccessible(true);
                            Object val = f.get(future);
                            // the wrapped task implements Rejectable
                            if(val instanceof Rejectable){
                                task = (Rejectable)val;
                                break;
                            }
                        }
                    }
                
                    if(task == null){
                        Log.d("AsyncTaskCompat::rejectTaskByRunnable: task not detected");           
                    }else {
                        task.onRejected();
                        return true;
                    }
                }
            }
        }catch(Throwable exception){
            Log.e("AsyncTaskCompat::rejectTaskByRunnable: failed", exception);
        }

        return false;
    }
    
    
    @Override
    public void onRejected() {
        Log.d("AsyncTaskCompat::onRejected[" + this.getClass().getCanonicalName() + "/" + this.getClass().getName() + "]:");
        // A rejected task finishes with a null result.
        onPostExecute(null);
    }
    
    /**
     * Thread factory used by createThreadPoolExecutor; names each thread after the given base and a running number.
     */
    private static class NamedThreadFactory implements ThreadFactory{
        private final AtomicInteger mCount = new AtomicInteger(1);
        private final String mNameBase;
        
        public NamedThreadFactory(String threadNameBase){
            // An empty or null base falls back to a fixed untitled name.
            mNameBase = (TextUtils.isEmpty(threadNameBase) ? "NamedThreadFactory$untitled" : threadNameBase) + " #";
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread out = new Thread(r, mNameBase + mCount.getAndIncrement());
            return out;
        }
    }
    
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static ThreadPoolExecutor createThreadPoolExecutor(String threadNameBase, int corePoolSize, int maxPoolSize, int keepAliveTimeout, int queueCapacity, RejectedExecutionHandler rejectionHandler){
        ThreadFactory threadFactory = new NamedThreadFactory(threadNameBase);
        // A capacity of 0 or below gives an unbounded queue, so the rejection handler never runs
        // on a full queue.
        BlockingQueue<Runnable> queue = (queueCapacity > 0 ? new LinkedBlockingQueue<Runnable>(queueCapacity) : new LinkedBlockingQueue<Runnable>());
        // Core size is raised to at least 1, max size to at least the core size, and keep-alive to
        // at least 1 second.
        if(corePoolSize < 1) corePoolSize = 1;
        if(maxPoolSize < corePoolSize) maxPoolSize = corePoolSize;
        if(keepAliveTimeout < 1) keepAliveTimeout = 1;
        
        ThreadPoolExecutor out = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveTimeout, TimeUnit.SECONDS, queue, threadFactory, rejectionHandler);

        // allowCoreThreadTimeOut is only available from API 9, so before it the core threads stay
        // alive when idle.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){ 
            out.allowCoreThreadTimeOut(true);
        }
        
        return out;
    }
    
    /**
     * @param threadNameBase base of the thread names; each thread gets a running number appended.
     * @param maxPoolSize used as both the core and the maximum pool size.
     * @param queueCapacity maximum blocking queue of pending tasks before they are rejected.
     * @return a thread-pool executor with the default keep-alive that rejects the oldest queued task when full.
     */
    public static ThreadPoolExecutor createThreadPoolExecutor(String threadNameBase, int maxPoolSize, int queueCapacity){
        return createThreadPoolExecutor(threadNameBase, maxPoolSize, maxPoolSize, THREAD_KEEP_ALIVE_TIMEOUT_DEFAULT, queueCapacity, REJECT_OLD);
    }
}
