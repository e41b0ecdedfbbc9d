package com.pelvazo.common.concurrent;

import android.os.AsyncTask;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * AbsAsyncTask - This class is used to separate the underlying implementation of the
 * AsyncTask to a simplier interface for class implementers.
 */
public abstract class AbsAsyncTask<Params, Progress, Result> {
    /**
     * Every call is forwarded to this one inner task, so a wrapper can be executed only once, as
     * AsyncTask allows.
     */
    private InternalAsyncTask mTask;
    /**
     * Kept apart from the inner task's flag, so isCancelled reports true as soon as cancel is
     * called here.
     */
    private boolean mCancelled=false;
    
    public AbsAsyncTask(){
        this.mTask=new InternalAsyncTask();
    }
    
    /******                   MIRROR METHODS                              ******
     **************************************************************************
     ********  These methods wrap/mirror AsyncTasks ******/
    public final void cancel(){
        // Cancelling with no argument may interrupt the background thread while it runs.
        this.cancel(true);
    }
    /**
     * The local flag is set before the inner task is cancelled, so work that checks isCancelled
     * sees it without waiting on the inner task.
     */
    public final void cancel(boolean mayInterruptWhileRunning){
        this.mCancelled=true;
        this.mTask.cancel(mayInterruptWhileRunning);  
    }
    public final boolean isCancelled(){
        return this.mCancelled || this.mTask.isCancelled();
    }
    public final android.os.AsyncTask<Params,Progress,Result> execute(Params... params){
        return this.mTask.execute(params);
    }
    public final Result get() throws InterruptedException,ExecutionException{
        return this.mTask.get();
    }
    public final Result get(long timeout,TimeUnit unit) throws InterruptedException,ExecutionException,
                                                        TimeoutException{
        return this.mTask.get(timeout, unit);
    }
    public final android.os.AsyncTask.Status getStatus(){
        return this.mTask.getStatus();
    }
    

    
    

    /******               ASYNC METHODS                                   ******
     **************************************************************************/
    
    /**
     * This is called before the doInBackground. This is a convenience 
     * method
     * @param params The parameters supplied to the doInBackground method.
     */
    protected void beforeDoInBackground(Params ... params){
    }
    /**
     * This is called after the doInBackground is called!. This is a convenience 
     * method
     * @param result The result returned by the doInBackground method.
     */
    protected void afterDoInBackground(Result result, Params ... params){
        
    }
    /**
     * Override this method to do stuff before the task is started!
     */
    protected void onPreExecute(){
        
    }
    protected void onPostExecute(Result result){
        
    }
    protected void onProgressUpdate(Progress ... prog){
        
    }
    protected void onCancelled(){
        
    }
    
    /**
     * This is the method that we actually do the task in! Fill out the 
     * params for the task and run.    
     * @param params The params of the task
     * @return The end result of the asynchronous task
     */
    protected abstract Result doInBackground(Params ... params);
    
    /**
     * This inner class forwards the AsyncTask callbacks to the outer task.
     */
    private class InternalAsyncTask extends AsyncTask<Params,Progress,Result>{

        /**
         * Both hooks run on the worker thread, not the UI thread. If beforeDoInBackground throws,
         * doInBackground is never called.
         */
        @Override
        protected Result doInBackground(Params ... params) {
            //Stuff to be done before the task gets started!
            AbsAsyncTask.this.beforeDoInBackground(params);
            
            //Call Outer Class!
            Result res=AbsAsyncTask.this.doInBackground(params);
            //Stuff to be done after doInBackground!
            AbsAsyncTask.this.afterDoInBackground(res, params);
            // The result from doInBackground is returned even if afterDoInBackground inspected it;
            // the hook cannot replace it.
            return res;
        }
        
        @Override
        protected void onCancelled(){
            AbsAsyncTask.this.onCancelled();
        }

        @Override
        protected void onPreExecute(){
            
            AbsAsyncTask.this.onPreExecute();
        }
        
        @Override
        protected void onProgressUpdate(Progress ... prog){
            AbsAsyncTask.this.onProgressUpdate(prog);
            
        }
        
        @Override
        protected void onPostExecute(Result result){
            AbsAsyncTask.this.onPostExecute(result);
            

        }
        
        /**
         * publishProgress is protected in AsyncTask, so the outer class can reach it only through
         * this inner method.
         */
        protected void publishProgressWrapper(Progress ... prog){
            this.publishProgress(prog);
            
        }
        
    }
    
    /**
     * Runs on the calling thread and hands the values to onProgressUpdate, which AsyncTask calls
     * on the UI thread.
     */
    protected final void publishProgress(Progress ... prog){
        this.mTask.publishProgressWrapper(prog);
    }
}
