/*
 * Runs one YouTube search and hands the result back through a listener. The subclass of the first
 * params object picks the kind of search. doInBackground retries doSearch up to the given count,
 * and onPostExecute passes the outcome to the listener taken from those params. An empty array
 * means the search worked but found nothing, while null means every attempt failed.
 */
package com.pelvazo.common.youtube;

import com.pelvazo.common.Log;
import com.pelvazo.common.concurrent.AbsAsyncTask;
import com.pelvazo.common.model.YouTubeVideo;
import com.pelvazo.common.twapi.YouTubeSearch;
import com.pelvazo.common.youtube.YouTubeSearchTaskParams.CommonParams;
import com.pelvazo.common.youtube.YouTubeSearchTaskParams.PlaylistParams;
import com.pelvazo.common.youtube.YouTubeSearchTaskParams.TitleArtistParams;
import com.pelvazo.common.youtube.YouTubeSearchTaskParams.Top50ArtistParams;
import com.pelvazo.common.youtube.YouTubeSearchTaskParams.Top50CountryParams;
import com.pelvazo.lyricplayer.android.LyricPlayerLib;

public class YouTubeSearchTask extends AbsAsyncTask<CommonParams, Integer, YouTubeVideo[]>
{
	public interface SearchResultListener
	{
		void onYouTubeSearchResult(YouTubeSearchTask task, YouTubeVideo[] videos);
	}
	
	/**
	 * Set from the params in doInBackground and read later in onPostExecute, so those two steps
	 * share it.
	 */
	private SearchResultListener	mListener	= null;
	
	@Override
	public YouTubeVideo[] doInBackground(CommonParams... params)
	{
		mListener = params[0].mListener;
		// Only params[0] is used. With mMaxRetriesCount at 0 or less the loop never runs and null
		// is returned; with the default 3, three failed attempts lead to null.
		for (int i = 0 ; i < params[0].mMaxRetriesCount ; i++)
		{
			YouTubeVideo[] result = doSearch(params[0]);
			if(result != null)
			{
				return result;
			}
		}
		Log.e("PelvaZo", "YouTubeSearchTask: Failed to search YouTube video - return null");
		return null;
	}

	private YouTubeVideo[] doSearch(CommonParams searchParams)
	{
		YouTubeVideo[] result = null;
		try
		{
			// The application context must be a LyricPlayerLib. A ClassCastException, or a null
			// mContext, lands in the catch below and counts as one failed attempt.
			YouTubeSearch youTubeSearch = new YouTubeSearch(((LyricPlayerLib) searchParams.mContext.getApplicationContext()).getPelvaZoProtocol());
			if(searchParams instanceof TitleArtistParams)
			{
				TitleArtistParams params = (TitleArtistParams)searchParams;
				// A null artist or title is sent as an empty string; other values are trimmed
				// first.
				result = youTubeSearch.getVideos(	params.mArtist != null ? params.mArtist.trim() : "", 
													params.mTitle != null ? params.mTitle.trim() : "", 
													params.mMaxResultsCount);
			}
			else if(searchParams instanceof Top50ArtistParams)
			{
				Top50ArtistParams params = (Top50ArtistParams)searchParams;
				result = youTubeSearch.getTop50ArtistVideos(params.mArtist != null ? params.mArtist.trim() : "");
			}
			else if(searchParams instanceof Top50CountryParams)
			{
				Top50CountryParams params = (Top50CountryParams)searchParams;
				// cacheTop50XML runs with the same context, day count and country before each
				// getTop50Videos call, on every attempt.
				YouTubeSearch.cacheTop50XML(params.mContext, params.mDaysCount, params.mCountry);
				result = youTubeSearch.getTop50Videos(params.mContext,  params.mDaysCount, params.mCountry);
			}
			else if(searchParams instanceof PlaylistParams)
			{
				PlaylistParams params = (PlaylistParams) searchParams;
				result = youTubeSearch.getPlayListVideos(params.mPlaylistId != null ? params.mPlaylistId.trim() : "");
			}
			else
			{
				// AssertionError is an Error, not an Exception, so it escapes the catch below and
				// is not retried.
				throw new AssertionError();
			}
			
			// Without this, a null from the search would be retried like an exception.
			if(result == null)
			{
				result = new YouTubeVideo[0]; // an empty array still counts as a successful search
			}
		}
		catch (Exception e)
		{
			Log.d("PelvaZo", "YouTubeSearchTask: Failed to search YouTube video: " + e);
			result = null;
		}

		return result;
	}

	@Override
	protected void onPostExecute(YouTubeVideo[] result)
	{
		super.onPostExecute(result);
		// A cancelled task never notifies the listener.
		if (!isCancelled())
		{
			if(result != null)
			{
				Log.d("PelvaZo", "YouTubeSearchTask: Found videos: " + result.length);
			}
			else
			{
				Log.d("PelvaZo", "YouTubeSearchTask: Failed to search videos");
			}
			if (this.mListener != null)
				this.mListener.onYouTubeSearchResult(this, result);
		}

	}
}
