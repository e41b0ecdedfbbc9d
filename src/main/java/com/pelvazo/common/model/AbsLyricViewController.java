/*
 * Drives lyric loading for a song through a small state machine and tells registered listeners
 * after each change. loadLyric builds FetchParams, asks the subclass to fetch them through
 * fetchLyric unless paused, and moves State to searching. The subclass later reports back through
 * setLyric, which moves State to a complete or error state. pause, resume and restoreState cancel
 * or restart the pending fetch from the FetchParams stored in State. FetchParams, SongLyric and
 * State are Parcelable, and each parcel constructor reads fields in the same order writeToParcel
 * writes them.
 */
package com.pelvazo.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelvazo.common.network.NetworkDataError;
import com.pelvazo.common.twapi.model.Lyric;
import com.pelvazo.common.twapi.model.LyricLine;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public abstract class AbsLyricViewController
{
	public final static int FLAG_CACHE_ONLY = 1;
	public final static int FLAG_FILTER_PROFANITY = 2;
	public final static int FLAG_FORCE_RELOAD = 4;
	
	/**
	 * Immutable request holding song, language code and flag bits. The copy constructor shares the
	 * same Song instance rather than cloning it.
	 */
	public static class FetchParams implements Parcelable
	{
		private final Song mPendingSong;
		private final String mPendingLang;
		private final int mPendingFlags;
		
		public FetchParams(Song song, String lang, int flags)
		{
			mPendingSong = song;
			mPendingLang = lang;
			mPendingFlags = flags;
		}
		
		public FetchParams(FetchParams fetchParams)
		{
			mPendingSong = fetchParams.mPendingSong;
			mPendingLang = fetchParams.mPendingLang;
			mPendingFlags = fetchParams.mPendingFlags;
		}
		
		private FetchParams(Parcel parcel)
		{
			mPendingSong = (Song)parcel.readParcelable(Song.class.getClassLoader());
			mPendingLang = parcel.readString();
			mPendingFlags = parcel.readInt();
		}
		
		public Song getSong()
		{
			return mPendingSong;
		}
		
		public String getLang()
		{
			return mPendingLang;
		}
		
		public int getFlags()
		{
			return mPendingFlags;
		}
		
		public int describeContents()
		{
			return 0;
		}

		public void writeToParcel(Parcel parcel, int flags)
		{
			parcel.writeParcelable(mPendingSong, flags);
			parcel.writeString(mPendingLang);
			parcel.writeInt(mPendingFlags);
		}
		
		public static final Parcelable.Creator<FetchParams> CREATOR
	        = new Parcelable.Creator<FetchParams>() {
	    		public FetchParams createFromParcel(Parcel in)
	    		{
	    			return new FetchParams(in);
	    		}
	
	    		public FetchParams[] newArray(int size)
	    		{
	    			return new FetchParams[size];
	    		}
	    	};
	}
	
	public static class SongLyric implements Parcelable
	{
		private Song mSong;
		private String mLanguageCode;
		private Lyric mLyric;

		public SongLyric(Song song, String languageCode, Lyric lyric)
		{
			reinit(song, languageCode, lyric);
		}

		/**
		 * Unlike the FetchParams copy, this clones the song and builds a new Lyric from the
		 * source. It assumes copy has a non-null song and lyric.
		 */
		public SongLyric(SongLyric copy)
		{
			mSong = (Song)(copy.mSong.clone());
			mLanguageCode = copy.mLanguageCode;
			mLyric = new Lyric(copy.mLyric);
		}
		
		private SongLyric(Parcel parcel)
		{
			mSong = (Song)(parcel.readParcelable(getClass().getClassLoader()));
			mLanguageCode = parcel.readString();
			mLyric = (Lyric)parcel.readSerializable();
		}

		/**
		 * Clones the song. A null lyric is replaced by a new empty Lyric, so the accessors below
		 * can call mLyric without a null check.
		 */
		public void reinit(Song song, String languageCode, Lyric lyric)
		{
			mSong = (Song)(song.clone());
			mLanguageCode = languageCode;
			mLyric = (lyric != null) ? new Lyric(lyric) : new Lyric();
		}

		public LyricLine getLine(int index)
		{
			return mLyric.getLines().get(index);
		}

		public int getLinesCount()
		{
			ArrayList<LyricLine> lines = mLyric.getLines();
			return (lines != null) ? lines.size() : 0;
		}
		
		public int getBlockCode()
		{
			return mLyric.getBlockedCode();
		}

		public int getLockCode()
		{
			return mLyric.getLockedCode();
		}
		
		public boolean isLocked()
		{
			return mLyric.getLockedCode() == 2;
		}
		
		public int getVersion()
		{
			return mLyric.getVersion();
		}
		
		public int getGroupId()
		{
			return mLyric.getBlockedCode();
		}

		public Song getSong()
		{
			return mSong;
		}

		public String getLanguage()
		{
			return mLanguageCode;
		}
		
		/**
		 * Marks every line as untimed by setting its position to -1.
		 */
		public void removeTiming()
		{
			for(LyricLine line : mLyric.getLines())
			{
				line.setPosition(-1);
			}
		}

		public void prepareForSync()
		{
			removeTiming();
			if (hasLines())
			{
				getLine(0).setPosition(0);
			}
		}

		public boolean hasLines()
		{
			return getLinesCount() > 0;
		}

		/**
		 * Only the first line is consulted. A lyric whose first line is timed counts as timed,
		 * whatever the later lines hold.
		 */
		public boolean hasTiming()
		{
			return (hasLines()) ? getLine(0).hasTiming() : false;
		}

		/**
		 * Returns -1 if lyrics have no lines, 0 if lyrics have no timing,
		 * otherwise the index of the last line whose start is behind or equal to newCurrentTime.
		 * Assumes that lines are sorted by start time.
		 * 
		 * @param newCurrentTime
		 * time position in milliseconds
		 * 
		 * @return
		 * appropriate line index or -1/0 as described
		 */
		public int getClosestLineIndex(long newCurrentTime)
		{
			if (!hasLines())
				return -1;
			if (!hasTiming())
				return 0;

			int i = 1;
			final int size = getLinesCount();
			while (i < size)
			{
				if (getLine(i).getPosition() > newCurrentTime)
					return i - 1;

				i++;
			}
			return getLinesCount() - 1;
		}
		
		public String getClosestLineText(long newCurrentTime)
		{
			int linePosition = getClosestLineIndex(newCurrentTime);
			return (linePosition != -1) ? getLine(linePosition).getLyricString() : null;
		}
		
		public List<LyricLine> getLines()
		{
			return mLyric.getLines();
		}

		public int describeContents()
		{
			return 0;
		}

		public void writeToParcel(Parcel parcel, int flags)
		{
			parcel.writeParcelable(mSong, flags);
			parcel.writeString(mLanguageCode);
			parcel.writeSerializable(mLyric);
		}
		
		public static final Parcelable.Creator<SongLyric> CREATOR
	        = new Parcelable.Creator<SongLyric>() {
	    		public SongLyric createFromParcel(Parcel in)
	    		{
	    			return new SongLyric(in);
	    		}
	
	    		public SongLyric[] newArray(int size)
	    		{
	    			return new SongLyric[size];
	    		}
	    	};
	}
	
	/**
	 * Holds the controller's current state code plus the pending FetchParams, the shown SongLyric
	 * and a paused flag. Each state constant combines mask bits with a low counter. The is/has
	 * methods test the mask bits, never the exact code.
	 */
	public static class State implements Parcelable
	{
		/**
		 * 0x28000001 sets MASK_COMPLETE (0x20000000) and MASK_LYRIC (0x08000000), so both
		 * isInCompleteState and hasLyric are true. STATE_LYRIC_UNAVAILABLE and
		 * STATE_LYRIC_BLOCKED_BY_PUBLISHER set only the complete bit, so hasLyric is false for
		 * them.
		 */
		public static final int STATE_LYRIC_AVAILABLE = 0x28000001;
		public static final int STATE_LYRIC_NO_TIMING = 0x28000002;
		public static final int STATE_LYRIC_UNAVAILABLE = 0x20000004;
		public static final int STATE_LYRIC_BLOCKED_BY_PUBLISHER = 0x20000005;
		public static final int STATE_SEARCHING = 0x40000003;

		/**
		 * The error codes carry only MASK_ERROR, so they are neither complete nor searching.
		 */
		public static final int STATE_ERROR_NO_CONNECTION = 0x10000006;
		public static final int STATE_ERROR_INVALID_FORMAT = 0x10000007;
		public static final int STATE_ERROR_UNKNOWN = 0x10000008;

		private final static int MASK_ERROR = 0x10000000;
		private final static int MASK_LYRIC = 0x08000000;
		private final static int MASK_COMPLETE = 0x20000000;
		private final static int MASK_SEARCHING = 0x40000000;

		private int mState = STATE_LYRIC_UNAVAILABLE;
		private FetchParams mFetchParams = null;
		private SongLyric mLyric = null;
		private boolean mPaused = false;

		public State()
		{
			resetState();
		}

		/**
		 * The FetchParams and SongLyric are copied into new objects, so changes to this copy's
		 * lyric lines do not reach the source state.
		 */
		public State(State state)
		{
			mState = state.mState;
			mFetchParams = (state.mFetchParams != null) ? new FetchParams(state.mFetchParams) : null;
			mLyric = (state.mLyric != null) ? new SongLyric(state.mLyric) : null;
			mPaused = state.mPaused;
		}
		
		private State(Parcel parcel)
		{
			mState = parcel.readInt();
			mFetchParams = (FetchParams)parcel.readParcelable(FetchParams.class.getClassLoader());
			mLyric = (SongLyric)parcel.readParcelable(SongLyric.class.getClassLoader());
			mPaused = parcel.readByte() != 0;
		}
		
		public int getState()
		{
			return mState;
		}

		public boolean isInErrorState()
		{
			return (mState & MASK_ERROR) != 0;
		}

		public boolean isInCompleteState()
		{
			return (mState & MASK_COMPLETE) != 0;
		}

		public boolean isInSearchingState()
		{
			return (mState & MASK_SEARCHING) != 0;
		}

		public boolean hasLyric()
		{
			return (mState & MASK_LYRIC) != 0;
		}
		
		public SongLyric getLyric()
		{
			return mLyric;
		}

		public FetchParams getFetchParams()
		{
			return mFetchParams;
		}

		protected void resetState()
		{
			setState(STATE_LYRIC_UNAVAILABLE, null, null);
		}

		/**
		 * Requires a song and language. It stores the request and drops any previously shown
		 * lyric.
		 */
		protected void moveToSearchingState(FetchParams fetchParams)
		{
			if (fetchParams == null || fetchParams.getSong() == null || fetchParams.getLang() == null)
				throw new AssertionError();

			setState(STATE_SEARCHING, fetchParams, null);
		}

		/**
		 * Must follow moveToSearchingState, because the song and language for the new SongLyric
		 * come from the stored FetchParams. A null lyric yields STATE_LYRIC_UNAVAILABLE and keeps
		 * the params.
		 */
		protected void moveToCompleteState(Lyric xmlLyric)
		{
			if (mFetchParams == null || mFetchParams.getSong() == null || mFetchParams.getLang() == null)
				throw new AssertionError();

			if (xmlLyric != null)
				moveToCompleteState(new SongLyric(mFetchParams.getSong(), mFetchParams.getLang(), xmlLyric));
			else
				setState(STATE_LYRIC_UNAVAILABLE, null);
		}

		/**
		 * A non-zero block code is checked first, so a blocked lyric never reaches the timing
		 * checks, even when it has lines. A lyric with no lines, or a null lyric, ends as
		 * unavailable with no stored lyric.
		 */
		protected void moveToCompleteState(SongLyric lyric)
		{
			if (lyric != null && lyric.getBlockCode() != 0)
				setState(STATE_LYRIC_BLOCKED_BY_PUBLISHER, null);
			else if (lyric != null && lyric.hasLines())
			{
				if (!lyric.hasTiming())
					setState(STATE_LYRIC_NO_TIMING, lyric);
				else
					setState(STATE_LYRIC_AVAILABLE, lyric);
			}
			else
				setState(STATE_LYRIC_UNAVAILABLE, null);
		}

		/**
		 * Accepts only the three STATE_ERROR codes. Any other value raises AssertionError.
		 */
		protected void moveToErrorState(int error)
		{
			if (error != STATE_ERROR_NO_CONNECTION && error != STATE_ERROR_INVALID_FORMAT
					&& error != STATE_ERROR_UNKNOWN)
				throw new AssertionError();

			setState(error, null);
		}
		
		/**
		 * Keeps the current FetchParams, so reloadLyric can still find the song after an error or
		 * unavailable result.
		 */
		private void setState(int state, SongLyric lyric)
		{
			setState(state, mFetchParams, lyric);
		}
		
		private void setState(int state, FetchParams fetchParams, SongLyric lyric)
		{
			mState = state;
			mFetchParams = fetchParams;
			mLyric = lyric;
		}
		
		public boolean isPaused()
		{
			return mPaused;
		}
		
		public void setPaused(boolean paused)
		{
			mPaused = paused;
		}
		
		public int describeContents()
		{
			return 0;
		}

		public void writeToParcel(Parcel parcel, int flags)
		{
			parcel.writeInt(mState);
			parcel.writeParcelable(mFetchParams, flags);
			parcel.writeParcelable(mLyric, flags);
			parcel.writeByte((byte)(mPaused ? 1 : 0));
		}
		
		public static final Parcelable.Creator<State> CREATOR
	        = new Parcelable.Creator<State>() {
	    		public State createFromParcel(Parcel in)
	    		{
	    			return new State(in);
	    		}
	
	    		public State[] newArray(int size)
	    		{
	    			return new State[size];
	    		}
	    	};
	}
	
	public static interface OnStateChangeListener
	{
		void onStateChanged(AbsLyricViewController controller);
	}

	protected abstract void fetchLyric(FetchParams fetchParams);

	protected abstract void cancelFetching();
	
	protected abstract String getPreferredLanguageCode();
	
	private final Vector<OnStateChangeListener> mListeners = new Vector<OnStateChangeListener>();

	private State mState = new State();

	/**
	 * Removing from the end avoids shifting the elements that remain in the Vector.
	 */
	public void destroy()
	{
		pause();
		for(int i = mListeners.size() - 1; i >= 0; --i)
			mListeners.remove(i);
	}

	/**
	 * Cancels fetching even if the controller was already paused. The pending FetchParams stay in
	 * State so resume can restart the fetch.
	 */
	public void pause()
	{
		if (!mState.isPaused())
			mState.setPaused(true);
		
		cancelFetching();
	}

	/**
	 * Restarts the fetch only when the controller was paused and is still searching.
	 */
	public void resume()
	{
		if (mState.isPaused())
		{
			mState.setPaused(false);
			if(mState.isInSearchingState())
				fetchLyric(mState.getFetchParams());
		}
	}

	public State getState()
	{
		return mState;
	}

	/**
	 * Adopts the given State object itself rather than a copy. It cancels any current fetch first,
	 * restarts the fetch if the restored state is searching and not paused, and notifies listeners
	 * whatever the result.
	 */
	public void restoreState(State state)
	{
		if (state == null)
			throw new AssertionError();
		
		cancelFetching();
		mState = state;
		if (mState.isInSearchingState() && !mState.isPaused())
			fetchLyric(mState.getFetchParams());

		onStateChanged();
	}

	public void reloadLyric()
	{
		reloadLyric(FLAG_FORCE_RELOAD);
	}
	
	/**
	 * Takes the song from the shown lyric first, then from the pending request. It does nothing
	 * when neither exists, for example right after construction.
	 */
	public void reloadLyric(int flags)
	{
		Song song = null;
		if (mState.getLyric() != null)
			song = mState.getLyric().getSong();
		
		if (song == null && mState.getFetchParams() != null) 
			song = mState.getFetchParams().getSong();
		
		if (song != null)
			loadLyric(song, flags);
	}
	
	public void loadLyric(Song song)
	{
		loadLyric(song, getPreferredLanguageCode());
	}

	public void loadLyric(Song song, int flags)
	{
		loadLyric(song, getPreferredLanguageCode(), flags);
	}
	
	public void loadLyric(Song song, String langCode)
	{
		loadLyric(song, langCode, 0);
	}
	
	/**
	 * If a complete lyric for the same song and language is already held and FLAG_FORCE_RELOAD is
	 * not set, listeners are notified again and nothing is fetched. Note that FLAG_FORCE_RELOAD is
	 * 4, so only that bit bypasses the cache check. Otherwise the fetch starts before the state
	 * moves to searching. When paused, only the state change happens, and resume later reads these
	 * params back from State.
	 */
	public void loadLyric(Song song, String langCode, int flags)
	{
		if (mState.getLyric() != null && mState.isInCompleteState() && mState.getLyric().getSong().equals(song)
				&& mState.getLyric().getLanguage().equals(langCode) && (flags & FLAG_FORCE_RELOAD) == 0)
			onStateChanged();
		else
		{
			FetchParams fetchParams = new FetchParams(song, langCode, flags);
			if (!mState.isPaused())
				fetchLyric(fetchParams);
			
			mState.moveToSearchingState(fetchParams);
			onStateChanged();
		}
	}

	/**
	 * Cancels any running fetch before applying the result. State then requires stored
	 * FetchParams, otherwise it throws AssertionError.
	 */
	public void setLyric(Lyric lyric)
	{
		cancelFetching();
		mState.moveToCompleteState(lyric);
		onStateChanged();
	}

	public void setLyric(NetworkDataError error, Lyric lyric)
	{
		if (error != null || lyric == null)
		{
			// Errors are ignored while a lyric is already shown. A null error with a null lyric
			// moves to the unknown error state.
			if (!mState.hasLyric())
			{
				if (error == null)
					mState.moveToErrorState(State.STATE_ERROR_UNKNOWN);
				else switch (error)
				{
					case IO_ERROR:
						mState.moveToErrorState(State.STATE_ERROR_NO_CONNECTION);
						break;
					case PARSE_ERROR:
						mState.moveToErrorState(State.STATE_ERROR_INVALID_FORMAT);
						break;
					default:
						mState.moveToErrorState(State.STATE_ERROR_UNKNOWN);
						break;
				}
				
				onStateChanged();
			}
		}
		else if (!mState.hasLyric() || lyric.getLines().size() != 0)
		{
			mState.moveToCompleteState(lyric);
			onStateChanged();
		}
	}

	protected void onStateChanged()
	{
		for(OnStateChangeListener listener : mListeners)
		{
			listener.onStateChanged(this);
		}
	}
	
	/**
	 * Duplicate registrations are ignored, so each listener is called at most once per change.
	 */
	public void registerListener(OnStateChangeListener listener)
	{
		if (!mListeners.contains(listener))
			mListeners.add(listener);
	}
	
	public void unregisterListener(OnStateChangeListener listener)
	{
		mListeners.remove(listener);
	}
}
