/*
 * Holds the plain, mutable inputs for YouTubeSearchTask. CommonParams carries the context, limits
 * and listener, and each final subclass adds the fields for one search kind. The task tells the
 * kinds apart by subclass, and all fields are public and set directly before the task runs.
 */
package com.pelvazo.common.youtube;

import android.content.Context;

public class YouTubeSearchTaskParams
{
	public final static class TitleArtistParams extends CommonParams
	{
		public String mArtist	= null;
		public String mTitle	= null;
	}

	public final static class Top50ArtistParams extends CommonParams
	{
		public String mArtist	= null;
	}

	public final static class Top50CountryParams extends CommonParams
	{
		public String			mCountry	= null;
		public int				mDaysCount	= DEFAULT_TOP50_DAYS_COUNT;
	}

	public final static class PlaylistParams extends CommonParams
	{
		public String mPlaylistId = null;
	}
	
	public static abstract class CommonParams
	{
		public Context 	mContext 	= null;
		/**
		 * In the shown task only the title/artist search passes this limit on.
		 */
		public int 		mMaxResultsCount	= DEFAULT_MAX_RESULTS_COUNT;
		/**
		 * Counts attempts, not extra retries: the default 3 means at most three searches.
		 */
		public int 		mMaxRetriesCount	= DEFAULT_MAX_RETRIES_COUNT;
		public YouTubeSearchTask.SearchResultListener mListener 		= null;
	}

	private final static int	DEFAULT_MAX_RESULTS_COUNT	= 20;
	private final static int	DEFAULT_MAX_RETRIES_COUNT	= 3;
	private final static int	DEFAULT_TOP50_DAYS_COUNT	= 1;

}
