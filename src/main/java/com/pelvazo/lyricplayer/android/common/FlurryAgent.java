package com.pelvazo.lyricplayer.android.common;

import android.content.Context;

/**
 * Interface to the Flurry android agent. The implementation is loaded
 * by name from FlurryAgentImpl.
 *
 */
abstract public class FlurryAgent
{
	/**
	 * Singleton created lazily by reflection; it is not synchronized.
	 */
	private static FlurryAgent mInstance = null;
	/**
	 * Static so the flag set by the implementation when a session starts applies to every caller.
	 */
	protected static boolean sEnabled = false;
	
	/**
	 * Gets the singleton instance
	 */
	public static FlurryAgent getInstance() {
		if (mInstance == null) {
			try {
				// The implementation is found by name; a missing class or a failed cast becomes an
				// AssertionError with no cause.
				Class<?> factoryClass = Class.forName("com.pelvazo.lyricplayer.android.common.FlurryAgentImpl");
				mInstance = (FlurryAgent)factoryClass.newInstance();
			} catch (Exception e) {
				throw new AssertionError();
			}
		}
		
		return mInstance;
	}
	
	public void onStartSession(Context context, String apiKey)
	{
		// The default overload always asks for the notice dialog.
		onStartSession(context, apiKey, true);
	}
	
	abstract public void onStartSession(Context context, String apiKey, boolean showNoticeDialog);
	abstract public void onEndSession(Context context);
	abstract public void onEvent(String event);
	abstract public void onEvent(String event, java.util.Map<String, String> params);
	abstract public void showNoticeDialog(Context context);
	
	/**
	 * Whether we can use Flurry or not and therefore calls can be made 
	 */
	public boolean flurryEnabled() {
		return sEnabled;
	}
}
