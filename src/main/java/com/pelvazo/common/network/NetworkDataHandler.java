package com.pelvazo.common.network;

/**
 * This class needs to be implemented in order to identify how a particular
 * handling logic will perform its logic.
 * 
 * @param <T>
 *            The data type for the onDataReady callback
 * 
 */
public interface NetworkDataHandler<T>
{
	/**
	 * Called when data is ready. This will always be called on the main thread.
	 * 
	 * @param data
	 *            The data object of generic type.
	 * 
	 * @param eTag
	 *            The etag associated with the data.
	 */
	public void onDataReady(T data, String eTag);

	/**
	 * Called when data is not modified. This will always be executed on the
	 * main thread.
	 */
	public void onDataNotModified();

	/**
	 * If an error occurs, this is called. This will always be executed on the
	 * main thread.
	 * 
	 * @param error
	 *            The error constant
	 * @param errorCode
	 *            The error code
	 */
	public void onError(NetworkDataError error, int errorCode);

	/**
	 * This is called to indicate that the request has ended, either with
	 * a success, not modified, or error. Always called on main thread.
	 */
	public void onStopLoad();
}
