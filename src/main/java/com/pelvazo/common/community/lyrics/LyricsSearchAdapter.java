/*
 * Paged list adapter for lyrics search results, driven by a Request that is either artist/title or
 * phrase. The adapter runs at most one LyricsSearchTask at a time, tracked in mSearchTask.
 * startReloading fetches the current page, and startNextPageLoading first advances the page
 * number. Both do nothing while a task is outstanding. The task's listener clears mSearchTask and
 * passes the results to onSearchFinished, which appends items and sets the last-item marker.
 * LyricsParcelableState saves the request and whether a search was running, so a restored adapter
 * starts that search again.
 */
package com.pelvazo.common.community.lyrics;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelvazo.common.adapters.DynamicBaseAdapter;

public abstract class LyricsSearchAdapter extends DynamicBaseAdapter<LyricsSearchResult>
{
	/**
	 * Adds the request and the running-search flag to the base adapter state.
	 */
	public static class LyricsParcelableState extends ParcelableState<LyricsSearchResult>
	{
		private Request mRequest = null;
		private boolean mIsTaskActive = false;
		
		public static final Parcelable.Creator<LyricsParcelableState> CREATOR = new Parcelable.Creator<LyricsParcelableState>() 
        {
            public LyricsParcelableState createFromParcel(Parcel parcel) 
            {
                return new LyricsParcelableState(parcel);
            }
 
            public LyricsParcelableState[] newArray(int size) 
            {
                return new LyricsParcelableState[size];
            }
        };
        
		
		public LyricsParcelableState(Parcel parcel)
		{
			super(parcel);
			// Reads must follow the order of writeToParcel: base state, then request, then flag
			// byte. Because writeParcelable records the concrete class, the abstract Request type
			// is restored as the subclass that was saved.
			mRequest = (Request)parcel.readParcelable(Request.class.getClassLoader());
			mIsTaskActive = (parcel.readByte() == 1);
		}
		
		public LyricsParcelableState(LyricsSearchAdapter adapter)
		{
			super(adapter);
			mRequest = adapter.mRequest;
			// A cancelled task counts as inactive here, so a cancelled search is not restarted on
			// restore.
			mIsTaskActive = adapter.isSearchInProgress();
		}
		
		@Override
		public int describeContents() 
		{
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags)
		{
			super.writeToParcel(dest, flags);
			dest.writeParcelable(mRequest, flags);
			dest.writeByte(mIsTaskActive ? (byte)1 : (byte)0);
		}

		@Override
		protected Parcelable.Creator<LyricsSearchResult> getCreator()
		{
			return LyricsSearchResult.CREATOR;
		}
	}
	
	/**
	 * Holds the page number and device id common to both kinds of search. Subclasses write their
	 * own fields after these, and their Parcel constructors read them in the same order.
	 */
	public static abstract class Request implements Parcelable, Cloneable
	{
		public int mPageNumber = 0;
		public String mDeviceId = null;
		
		public Request()
		{
		}
		
		public Request(Parcel parcel)
		{
			mPageNumber = parcel.readInt();
			mDeviceId = parcel.readString();
		}

		protected abstract LyricsSearchTaskParams.CommonParams toTaskParams();
		
		@Override
		public int describeContents()
		{
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags)
		{
			dest.writeInt(mPageNumber);
			dest.writeString(mDeviceId);
		}
		
		/**
		 * Shallow copy; the fields are an int and strings, so the copy's page counter changes on
		 * its own. Cloneable is implemented, so the AssertionError branch cannot be reached.
		 */
		public Object clone()
		{
	        try
	        {
	            return super.clone();
	        }
	        catch (CloneNotSupportedException e)
	        {
	            throw new AssertionError();
	        }
		}
	}

	public static class ArtistTitleRequest extends Request
	{
		public String mArtist = null;
		public String mTitle = null;
		
		public ArtistTitleRequest()
		{
			super();
		}
		
		public ArtistTitleRequest(Parcel parcel)
		{
			super(parcel);
			mArtist = parcel.readString();
			mTitle = parcel.readString();
		}
		
		/**
		 * Page number stays 0, so the first load fetches page 0.
		 */
		public ArtistTitleRequest(String artist, String title, String deviceId)
		{
			mArtist = artist;
			mTitle = title;
			mDeviceId = deviceId;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) 
		{
			super.writeToParcel(dest, flags);
			dest.writeString(mArtist);
			dest.writeString(mTitle);
		}
		
		@Override
        protected LyricsSearchTaskParams.CommonParams toTaskParams()
        {
	        LyricsSearchTaskParams.ArtistTitleParams taskParams = new LyricsSearchTaskParams.ArtistTitleParams();
	        taskParams.mPageNumber = mPageNumber;
	        taskParams.mDeviceId = mDeviceId;
	        // Null artist or title is sent to the task as an empty string.
	        taskParams.mArtist = mArtist != null ? mArtist : "";
	        taskParams.mTitle = mTitle != null ? mTitle : "";
	        return taskParams;
        }

		public static final Parcelable.Creator<ArtistTitleRequest> CREATOR = new Parcelable.Creator<ArtistTitleRequest>() 
        {
            public ArtistTitleRequest createFromParcel(Parcel parcel) 
            {
                return new ArtistTitleRequest(parcel);
            }
 
            public ArtistTitleRequest[] newArray(int size) 
            {
                return new ArtistTitleRequest[size];
            }
        };
	}

	public static class PhraseRequest extends Request
	{
		public String mPhrase = null;
		
		public PhraseRequest()
		{
			super();
		}
		
		public PhraseRequest(Parcel parcel)
		{
			super(parcel);
			mPhrase = parcel.readString();
		}
		
		public PhraseRequest(String phrase, String deviceId)
		{
			mPhrase = phrase;
			mDeviceId = deviceId;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) 
		{
			super.writeToParcel(dest, flags);
			dest.writeString(mPhrase);
		}
		
		@Override
        protected LyricsSearchTaskParams.CommonParams toTaskParams()
        {
	        LyricsSearchTaskParams.PhraseParams taskParams = new LyricsSearchTaskParams.PhraseParams();
	        taskParams.mPageNumber = mPageNumber;
	        taskParams.mDeviceId = mDeviceId;
	        // A null phrase becomes an empty string in the task params.
	        taskParams.mPhrase = mPhrase != null ? mPhrase : "";
	        return taskParams;
        }

		public static final Parcelable.Creator<PhraseRequest> CREATOR = new Parcelable.Creator<PhraseRequest>() 
        {
            public PhraseRequest createFromParcel(Parcel parcel) 
            {
                return new PhraseRequest(parcel);
            }
 
            public PhraseRequest[] newArray(int size) 
            {
                return new PhraseRequest[size];
            }
        };
	}
	
	private Request mRequest = null;
	private LyricsSearchTask mSearchTask = null;

	public LyricsSearchAdapter(Context context, Request request) 
	{
	    super(context);
	    // The adapter increments mPageNumber on its own copy, so the caller's request is left
	    // unchanged.
	    mRequest = (Request)request.clone();	    
    }

	public LyricsSearchAdapter(Context context, LyricsParcelableState parcelableState) 
	{
	    super(context, parcelableState);
	    mRequest = parcelableState.mRequest;
	    
	    // Restarting reloads the saved page number rather than advancing it.
	    if (parcelableState.mIsTaskActive)
	    {
	    	startReloading();
	    }
	}

	public final void startReloading()
	{
		if (mSearchTask == null)
		{
			startLoading();
		}
    }
		
	public final void startNextPageLoading()
	{
		if (mSearchTask == null)
		{
			// The page number moves forward before loading, for example from 0 to 1.
			mRequest.mPageNumber++;
			startLoading();
		}
    }
	
	private final void startLoading()
	{
		// Callers check mSearchTask first, so reaching this line with a task still set breaks the
		// one-task rule.
		if (mSearchTask != null)
			throw new AssertionError();

		LyricsSearchTask.SearchResultListener listener = new LyricsSearchTask.SearchResultListener()
		{
			@Override
			public void onLyricsSearchResult(LyricsSearchTask task, LyricsSearchResults results)
			{
				// Cleared before onSearchFinished so that an override can start the next load from
				// there. Otherwise startReloading and startNextPageLoading would see a running
				// task and do nothing.
				mSearchTask = null;
				onSearchFinished(results);
			}
		};

		LyricsSearchTaskParams.CommonParams taskParams = mRequest.toTaskParams();
		// The listener is attached here because Request carries no listener into toTaskParams.
		taskParams.mListener = listener;
		
			// Start hidden items loading
		mSearchTask = new LyricsSearchTask();
		mSearchTask.execute(taskParams);
		// Marker 3 stays set while a task runs; onSearchFinished later replaces it with 0, 1 or 2.
		setLastItem(3);
		
		onSearchStarted();
		
    }
		
	public final void stopLoading()
	{
		if (mSearchTask != null)
		{
			mSearchTask.cancel(true);
			// Clearing the field lets startReloading or startNextPageLoading start a new task
			// right away.
			mSearchTask = null;
		}
    }
	
	protected final boolean isSearchInProgress()
	{
		return (mSearchTask != null) && !mSearchTask.isCancelled();
	}
	
	protected void onSearchStarted()
	{
	}
	
	/**
	 * A null results value means the search failed. Items are appended, so every page extends the
	 * list.
	 */
	protected void onSearchFinished(LyricsSearchResults results)
	{
		if (results != null)
		{
			appendItems(results.mResults);
			// 2 when more pages can be loaded, 0 otherwise
			setLastItem(results.mHasMore ? 2 : 0);
		}
		else
		{
			// Search failed
			setLastItem(1);
		}
	}
	
	protected final Request getRequest()
	{
		return mRequest;
	}
	
    /**
     * Captures the request and running state at call time for saving into a Bundle or Parcel.
     */
    public LyricsParcelableState getParcelableState()
    {
	    return new LyricsParcelableState(this);
    }
}
