/*
 * Runs a media search as an AbsAsyncTask. doInBackground takes the first CommonParams, keeps its
 * listener and calls doSearch up to mMaxRetriesCount times, stopping at the first non-null array.
 * doSearch visits the areas selected by the bit flags in the order local, Shoutcast, Last.FM and
 * checks for interruption after each. Any exception turns the attempt into a null result, which
 * leads to the next attempt. onPostExecute hands the final array, or null, to the stored listener
 * unless the task was cancelled.
 */
package com.pelvazo.common.media.search;

import com.pelvazo.common.Log;
import com.pelvazo.common.concurrent.AbsAsyncTask;
import com.pelvazo.common.media.search.MediaSearchItems.AbsItem;
import com.pelvazo.common.media.search.MediaSearchTaskParams.CommonParams;
import com.pelvazo.common.media.search.MediaSearchTaskParams.PhraseParams;

import java.util.ArrayList;

public class MediaSearchTask extends AbsAsyncTask<CommonParams, Integer, AbsItem[]>
{
	//Members
	
	private SearchResultListener mListener = null;
	
	//Methods
	
	public MediaSearchTask () 
	{
		super();
	}
	
	@Override
	public AbsItem[] doInBackground(CommonParams... params)
	{
		// Only the first params object is used. Its listener is kept in a field so onPostExecute
		// can reach it later.
		mListener = params[0].mListener;
		
		//Try the search up to mMaxRetriesCount times, returning the first successful result
		for (int index = 0; index < params[0].mMaxRetriesCount; index++)
		{
			final AbsItem[] items = doSearch (params[0]);
			if (items != null)
			{
				return items;
			}
		}
		// Reached when every attempt returned null, or at once when mMaxRetriesCount is zero or
		// negative. With the default of 3, this means three failed attempts.
		Log.e ("PelvaZo", "MediaSearchTask: Failed to search media - return null");
		return null;
	}
	
	private AbsItem[] doSearch (CommonParams searchParams)
	{
		AbsItem[] items = null;
		
		try
		{
			// A fresh list is built for each attempt, so a failed attempt's partial results are
			// dropped. mSerachAreas of 0x5 runs the local and Last.FM searches and skips
			// Shoutcast.
			ArrayList <AbsItem> itemList = new ArrayList <AbsItem> ();
			
			//Local media search
			if ((searchParams.mSerachAreas & MediaSearchTaskParams.SEARCH_AREA_LOACAL) != 0)
			{
				searchLocal (searchParams, itemList);
			}
			if (Thread.currentThread().isInterrupted())
			{
				// Thrown into the catch below, which makes this attempt return null.
				throw new InterruptedException();
			}
			
			//Shoutcast stations search
			if ((searchParams.mSerachAreas & MediaSearchTaskParams.SEARCH_AREA_SHOUTCAST) != 0)
			{
				searchShoutcast (searchParams, itemList);
			}
			if (Thread.currentThread().isInterrupted())
			{
				throw new InterruptedException();
			}
			
			//Last.FM ...
			if ((searchParams.mSerachAreas & MediaSearchTaskParams.SEARCH_AREA_LASTFM) != 0)
			{
				searchLastFM (searchParams, itemList);
			}
			if (Thread.currentThread().isInterrupted())
			{
				throw new InterruptedException();
			}
			
			items = itemList.toArray(new AbsItem[itemList.size()]);
		}
		catch (Exception e) 
		{
			// Only Exception is caught. The AssertionError raised by the area methods is an Error
			// and passes through uncaught.
			Log.d ("PelvaZo", "MediaSearchTask: Failed to search media: " + e);
		}
		
		return items;
	}
	
	@Override
	protected void onPostExecute(AbsItem[] result) 
	{
		super.onPostExecute(result);
        // A cancelled task never calls the listener, even when a result exists.
        if (isCancelled() == false)
        {
        	if (result != null)
        	{
        		Log.d ("PelvaZo", "MediaSearchTask: Found media: " + result.length);
        	}
        	else
        	{
        		Log.d ("PelvaZo", "MediaSearchTask: Failed to search media");
        	}
        	
        	if (mListener != null)
        	{
        		mListener.onMediaSearchResult (this, result);
        	}
        }
	}
	
	private void searchLocal (CommonParams searchParams, ArrayList <AbsItem> items) throws Exception
	{
		// Only PhraseParams is handled; any other CommonParams subclass raises AssertionError.
		if (searchParams instanceof PhraseParams == true)
		{
			MediaSerchEngine.searchLocalByPhrase(searchParams.mContext, ((PhraseParams)searchParams).mPhrase, items);
		}
		else
		{
			throw new AssertionError();
		}
	}
	
	private void searchShoutcast (CommonParams searchParams, ArrayList <AbsItem> items) throws Exception
	{
		if (searchParams instanceof PhraseParams == true)
		{
		}
		else
		{
			throw new AssertionError();
		}
	}
	
	private void searchLastFM (CommonParams searchParams, ArrayList <AbsItem> items) throws Exception
	{
		if (searchParams instanceof PhraseParams == true)
		{
		}
		else
		{
			throw new AssertionError();
		}
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	//Inner Classes
	
	public static interface SearchResultListener
	{
		void onMediaSearchResult (MediaSearchTask task, AbsItem[] items);
	}
}
