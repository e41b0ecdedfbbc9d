/*
 * Carries the settings CountriesSearchTask reads from its first argument: retry count (default 3),
 * result listener and device id.
 */
package com.pelvazo.common.community;

public class CountriesSearchTaskParams
{
	private static final int DEFAULT_MAX_RETRIES_COUNT = 3;
	
	public static class CommonParams
	{
		public int mMaxRetriesCount = DEFAULT_MAX_RETRIES_COUNT;
		public CountriesSearchTask.SearchResultListener mListener = null;
		public String mDeviceId = null;
	}

}
