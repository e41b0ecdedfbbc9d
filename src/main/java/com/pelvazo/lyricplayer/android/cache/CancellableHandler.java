package com.pelvazo.lyricplayer.android.cache;

/**
 * Base cancellable handler
 */
public class CancellableHandler<T> implements Cancellable {

	/**
	 * Data origin mode for data loading (only local cache, or only use network, or normal mode)
	 */
	public enum DataMode {
		// use default mode
		USUAL,
		// use only local cache (don't load from network)
		LOCAL_ONLY,
		// load only data from network, ignoring local cache
		NETWORK_ONLY};
	
	private CacheDataHandler<T> mHandler;
	private DataMode mDataMode;
	
	/**
	 * Basic constructor
	 * @param handler (not null) data handler
	 */
	public CancellableHandler(CacheDataHandler<T> handler) {
		mHandler = handler;
		// USUAL is the default unless setDataMode is called before the load starts.
		mDataMode = DataMode.USUAL;
	}
	
	@Override
	public void cancel() {
		// Cancelling only drops the callback; the load itself keeps running, and isCancelled
		// reports true from then on.
		mHandler = null;
	}
	
	public boolean isCancelled() {
		return (mHandler == null);
	}
	
	public CacheDataHandler<T> getHandler() {
		return mHandler;
	}

	public DataMode getDataMode() {
		return mDataMode;
	}
	
	public void setDataMode(DataMode value) {
		mDataMode = value;
	}

}
