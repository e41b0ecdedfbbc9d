package com.pelvazo.common.media.search;

import android.content.Context;

public class MediaSearchTaskParams
{
	//Consts
	
	private static final int DEFAULT_MAX_RETRIES_COUNT = 3;
	
	/*
	 * Bit flags that identify particular 'search areas' (locations where the search may take place).
	 * They are combined in the CommonParams.mSerachAreas field.
	 */
	
	public static final int SEARCH_AREA_LOACAL = 0x1; //Local media
	public static final int SEARCH_AREA_SHOUTCAST = 0x2; //On Shoutcast
	public static final int SEARCH_AREA_LASTFM = 0x4; //On LastFM
	
	//Classes
	
	public static abstract class CommonParams
	{
		public Context mContext = null;
		public int mMaxRetriesCount = DEFAULT_MAX_RETRIES_COUNT;
		/**
		 * Defaults to local search only, with up to three attempts.
		 */
		public int mSerachAreas = SEARCH_AREA_LOACAL;
		public MediaSearchTask.SearchResultListener mListener = null;
	}
	
	public static final class PhraseParams extends CommonParams
	{
		public String mPhrase = null;
	}
}
