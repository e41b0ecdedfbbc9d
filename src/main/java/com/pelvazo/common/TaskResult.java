package com.pelvazo.common;

/**
 * Generic class to make returning values from a background task easier. 
 * 
 * The Generic type is dependent on the value expected to be returned. If
 * an exception occurred during the background task then the data will be
 * null and a non-null mException will be defined. 
 * 
 * This class should only be used by specifying the Generic type and calling
 * the appropriate constructor once the running task has been completed. If an
 * exception is thrown during the running of the task instantiate using the
 * Throwable constructor; otherwise create it using the Generic type constructor.
 * 
 * Because the UI needs to respond depending on whether an exception occurred, 
 * define your onPostExecute callback to take a TaskResult of the expected type as
 * is needed for your task.
 */
public class TaskResult<Result>
{
	/**
	 * Exactly one of mData and mException is set, according to which constructor was used. mData
	 * can also be null when there was no error, so check mException.
	 */
	public Result mData;
	public Throwable mException;
	
	public TaskResult(Result data) {
		mData = data;
	}
	
	public TaskResult(Throwable e) {
		mException = e;
	}
}
