/*
 * Abstract lyric view that fetches lyrics for a song, follows the playback position to pick the
 * current line, and leaves drawing to subclasses through clearLyrics, moveLyrics and restoreState.
 * setSong builds a new SongLyrics, marks it searching and starts the fetcher. The result arrives
 * through setLyric, which stores the lines or sets an error status. Status changes reach
 * onLyricsStatusChanged, which updates mLyricValid, restarts the auto-hide timer and tells the
 * registered listeners. setPosition looks up a line only when the position leaves the window
 * cached around the current line. The view state travels in an AbsLyricViewState parcel.
 */
package com.pelvazo.common.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.pelvazo.common.Log;
import com.pelvazo.common.model.ISongLyrics;
import com.pelvazo.common.model.Song;
import com.pelvazo.common.model.SongLyrics;
import com.pelvazo.common.network.NetworkDataError;
import com.pelvazo.common.twapi.model.Lyric;
import com.pelvazo.common.twapi.model.LyricLine;

import java.util.ArrayList;

public abstract class AbsLyricView extends FrameLayout implements ILyricsView {
	
	private static final int MESSAGE_HIDE_WHOLE_VIEW = 1;
	private static final int DELAY_AUTO_HIDE_VIEW = 2000; // msec
	
	private LyricFetcher mLyricFetcher;
	
	/**
	 * mPrevPos and mNextPos bound the current line's time window. While the shifted position stays
	 * inside it, setPosition does no lookup.
	 */
	private long mPos, mPrevPos, mNextPos;
	private int mCurLineIndex = -1;
	private SongLyrics mLyrics;
	private boolean mSupportsTiming = true;
	private boolean mOrientationChange = false;

    /**
     * Offset added to the position before both the window check and the line lookup. setSong
     * resets it to 0.
     */
    private long mSwitchedPosDelta;
    
    private String mNoLyricsFoundError = "";
    
    private View mContextMenuButton;
    
    /**
     * True only while the status is OK or OK without timing. setPosition ignores positions while
     * it is false.
     */
    protected boolean mLyricValid = false;

	public AbsLyricView(Context context) {
		this(context, null);
	}
	
	public AbsLyricView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}	

	/**
	 * Must be set before setSong picks a new song, because that path calls the fetcher whether the
	 * view is enabled or not.
	 */
	public void initialize(LyricFetcher lyricFetcher) {
		mLyricFetcher = lyricFetcher;
	}
	
	public void setSong(Song s, String language, boolean forceResync) {

        if (s == null) {
            return;
        }

		mSwitchedPosDelta = 0;

		// For the same song and language without a forced resync, the lyrics are kept. If lines
		// exist, mOrientationChange makes the next setPosition redraw the line, and the status is
		// replayed to refresh validity and listeners.
		if ((mLyrics != null) && (s.equals(mLyrics.getSong()) && mLyrics.getLanguage().equals(language)) && !forceResync) {
			
			Log.v("PelvaZo", "LyricView: Ignoring duplicate setSong()");
			if ((mLyrics != null) && (mLyrics.getAllLyrics().size() > 0)) {
				mOrientationChange = true;
				onLyricsStatusChanged(mLyrics);
			}
			
		} else {
			
			// clean up existing stuff
			if (mLyrics != null) {
				// Detaching stops the old SongLyrics from reporting into this view once it is
				// replaced.
				mLyrics.setOnStatusChangeListener(null);
			}
			clearLyrics();
			
			// set up for new song
			mLyrics = new SongLyrics(s, language);
			mLyrics.setOnStatusChangeListener(mLyricsStatusChanged);
			mLyrics.setLanguage(language);
			mLyrics.clearLyrics();
			mLyrics.clearForceResync();
			mLyrics.setSong(s);
			mCurLineIndex = -1;
			// With an index of -1 and a window of 0 to 0, any positive position falls outside, so
			// the first setPosition after lyrics become valid looks up a line.
			mPrevPos = mNextPos = 0;
			
			// start lyrics fetcher
			if ( this.isEnabled() ) {
				mLyricValid = false;
				mLyrics.setStatus(ISongLyrics.STATUS_SEARCHING);
				mLyricFetcher.fetchLyrics(mLyrics.getSong(), mLyrics.getLanguage());
				setVisibility(VISIBLE);
			} else {
				mLyricFetcher.cancelFetching();
			}
			
			onSongChanged();
		}
	}
	
	protected void onSongChanged() {}
	
	// listener for when the status of fetching lyrics, or any status like sync'd changes
	private final SongLyrics.OnStatusChangeListener mLyricsStatusChanged = new SongLyrics.OnStatusChangeListener() {
		@Override
		public void onStatusChange() {
			onLyricsStatusChanged(mLyrics);
		}
	};
	
	public void setMessageNoLyrics() {
        setNoLyricsFoundErrorMessage("No Lyrics Found");
	}
	
	public void setMessageBlockedLyrics() {
        setNoLyricsFoundErrorMessage("Lyrics Blocked by Publisher");
	}
	
	public void setMessageNoLyricsYet() {	
        setNoLyricsFoundErrorMessage("No Lyrics Yet");
	}
	
	public void setLyric(NetworkDataError err, Lyric lyric) {
		
		if (mLyrics == null) {
			return;
		}
		
		// On an error or a missing lyric, lines already shown under status OK or OK without timing
		// are kept. Otherwise the lines are cleared and the error is mapped: IO to can't connect,
		// parse to invalid format, anything else or a null error to unknown.
		if ((err != null) || (lyric == null)) {
			// If the current status is 0 or 7 and there are lines, keep the previous lyrics.
			if (((mLyrics.getStatus() != ISongLyrics.STATUS_OK) && (mLyrics.getStatus() != ISongLyrics.STATUS_LYRICS_OK_NO_TIMING)) || (mLyrics.getLyricLineCount() == 0)) {
				clearLyrics();
				mLyrics.clearLyrics();
				if (err == null) mLyrics.setStatus(ISongLyrics.STATUS_UNKNOWN_ERROR); else switch(err) {
				case IO_ERROR:
					mLyrics.setStatus(ISongLyrics.STATUS_CAN_NOT_CONNECT);
					break;
				case PARSE_ERROR:
					mLyrics.setStatus(ISongLyrics.STATUS_INVALID_FORMAT);
					break;
					default:
						mLyrics.setStatus(ISongLyrics.STATUS_UNKNOWN_ERROR);
						break;
				}
			}			
		} else {
			// Resets the message to the default before deciding between blocked, lines and empty.
			setMessageNoLyrics();
			
			mLyrics.setGroupId(lyric.getGroupId());
			mLyrics.setVersion(lyric.getVersion());
			mLyrics.setLockedCode(lyric.getLockedCode());
			clearLyrics();

			// cache the lyrics
			ArrayList<LyricLine> lyricLines = lyric.getLines();
			
			// A non-zero blocked code takes precedence even when lines were returned.
			if (lyric.getBlockedCode() != 0) {
				mLyrics.clearLyrics();
				mLyrics.setStatus(ISongLyrics.STATUS_BLOCKED_BY_PUBLISHER);
				setMessageBlockedLyrics();

            } else if ((lyricLines != null) && (lyricLines.size() > 0)) {
                mLyrics.setAllLyrics(lyricLines.toArray(new LyricLine[lyricLines.size()]));

			// If there are no lyrics shown, or the current status is neither 0 nor 7, then
			// clear the lyrics and report them as not found yet.
			} else if (((mLyrics.getStatus() != ISongLyrics.STATUS_OK) && (mLyrics.getStatus() != ISongLyrics.STATUS_LYRICS_OK_NO_TIMING))
					    || (mLyrics.getLyricLineCount() == 0)) {
				mLyrics.clearLyrics();
				mLyrics.setStatus(ISongLyrics.STATUS_NO_LYRICS_YET);
				setMessageNoLyricsYet();
			}
		}		
	}
	
    public void setPosition(long pos) {
        setPosition(pos, false);
    }
    
    public void setPosition(long pos, boolean forceUpdate) {
    	// Stored even when nothing else happens, so getPos and saved state keep the latest
    	// position.
    	mPos = pos;
		
		// Do nothing if there are no lyrics
		if ((mLyrics == null) || !mLyricValid) {
			return;
		}
    	
		// If we are in the middle of an orientation change and have lyrics, refresh the list
		if (mOrientationChange ||
				// A forced update only applies when there are lyrics
				((mLyrics.getAllLyrics().size() > 0) && forceUpdate) ||
				// Recompute which lyric is active if the current position is beyond the bounds
				(mPos + mSwitchedPosDelta > mNextPos) || (mPos + mSwitchedPosDelta < mPrevPos)) {
			
			mOrientationChange = false;
			
            // The lookup and the window checks above both include mSwitchedPosDelta.
            int new_index = mLyrics.getLyricIndex(mPos + mSwitchedPosDelta);
            // Subclasses receive the old and new index, which is -1 on the first move. A forced
            // update redraws even when the index is unchanged.
            if ((mCurLineIndex != new_index) || forceUpdate) {
            	moveLyrics(mCurLineIndex, new_index);
            }
            mCurLineIndex = new_index;
                        
            // Ensure the lower and upper bound are also pre-fetched
            if (mCurLineIndex > 0) {
            	mPrevPos = mLyrics.getAllLyrics().get(mCurLineIndex).getPosition();
            } else {
            	mPrevPos = 0;
            }
            if (mCurLineIndex + 1 < mLyrics.getAllLyrics().size()) {
            	mNextPos = mLyrics.getAllLyrics().get(mCurLineIndex + 1).getPosition();
            } else {
            	// Past the last line there is no upper bound, so later positions never trigger
            	// another lookup.
            	mNextPos = Long.MAX_VALUE;
            }
		}
	}

	protected final long getPos() {
		return mPos;
	}
	
	@Override
	public SongLyrics getLyrics() {
		return mLyrics;
	}
	
	@Override
	public void setLyrics(SongLyrics lyrics) {
		mLyrics = lyrics;
	}
	
	@Override
	public int getLyricsGroupId() {
        return (mLyrics != null) ? mLyrics.getGroupId() : -1;
	}
	
	public int getCurrentLyricIndex() {
		return mCurLineIndex;
	}
	
	@Override
	public boolean hasLyrics() {
		return ((mLyrics != null) && (mLyrics.getLyricLineCount() > 0));
	}
	
	@Override
	public boolean hasTiming() {
		return ((mLyrics != null) && mLyrics.hasTiming() && mSupportsTiming);
	}
	
	@Override
	public void setSupportsTiming(boolean timing) {
		mSupportsTiming = timing;
	}
	
	public boolean getSupportsTiming() {
		return mSupportsTiming;
	}
	
	protected abstract void clearLyrics();
	protected abstract void moveLyrics(int fromIndex, int toIndex);
	protected abstract boolean restoreState(AbsLyricViewState state);
	
	/**
	 * Parcel order is the view state, the lyrics, longs {pos, posNext, posPrev}, the line index,
	 * then booleans {supportsTiming, lyricValid}. Reader and writer must keep this order and the
	 * array lengths of 3 and 2.
	 */
	public static class AbsLyricViewState implements Parcelable {

		Parcelable viewState;
		public SongLyrics lyrics;
		private long pos, posNext, posPrev;
		private int lineIndex = -1;
		private boolean supportsTiming = true;
		private boolean lyricValid = false;

		public AbsLyricViewState() {}

		public AbsLyricViewState(Parcel in) {
			viewState = in.readParcelable(Parcelable.class.getClassLoader());
			lyrics = in.readParcelable(SongLyrics.class.getClassLoader());
			long[] vals = new long[3];
			in.readLongArray(vals);
			pos = vals[0]; posNext = vals[1]; posPrev = vals[2];
			lineIndex = in.readInt();
			boolean[] valsB = new boolean[2];
			in.readBooleanArray(valsB);
			supportsTiming = valsB[0]; lyricValid = valsB[1];
		}

		public static final Parcelable.Creator<AbsLyricViewState> CREATOR = new Parcelable.Creator<AbsLyricViewState>() {
			public AbsLyricViewState createFromParcel(Parcel in) {
				return new AbsLyricViewState(in);
			}

			public AbsLyricViewState[] newArray(int size) {
				return new AbsLyricViewState[size];
			}
		};

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeParcelable(viewState, flags);
			dest.writeParcelable(lyrics, flags);
			dest.writeLongArray(new long[] { pos, posNext, posPrev });
			dest.writeInt(lineIndex);
			dest.writeBooleanArray(new boolean[] { supportsTiming, lyricValid });
		}
		
		public int getLineIndex() {
			return lineIndex;
		}
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// State not made by this class is logged and passed to super unchanged.
		if (!(state instanceof AbsLyricViewState)) {
			Log.e("PelvaZo", "AbsLyricView:onRestoreInstanceState: " + state);
			super.onRestoreInstanceState(state);
			return;
		}
		
		AbsLyricViewState alvState = (AbsLyricViewState) state;
		super.onRestoreInstanceState(alvState.viewState);
		
		mLyrics = alvState.lyrics;
		mSupportsTiming = alvState.supportsTiming;
		mCurLineIndex = alvState.lineIndex;
		mPos = alvState.pos;
		mNextPos = alvState.posNext;
		mPrevPos = alvState.posPrev;
		mLyricValid = alvState.lyricValid;
		
		if (mLyrics != null) {
			// onSaveInstanceState detached the listener, so it is attached again here to receive
			// status changes.
			mLyrics.setOnStatusChangeListener(mLyricsStatusChanged);
		}

		// The subclass decides whether to reposition. The move runs from index 0 and only when
		// lines exist and the position is non-negative.
		boolean moveLyrics = restoreState((AbsLyricViewState)state);
		if (moveLyrics && (mLyrics != null) && (mPos >= 0) && (mLyrics.getLyricLineCount() > 0)) {
			moveLyrics(0, mLyrics.getLyricIndex(mPos));
		}
	}
	
	@Override
	protected Parcelable onSaveInstanceState() {
		
		// Detach the listener and stop any fetch still in progress
		if (mLyrics != null) {
			// After a save this view no longer hears status changes until a restore or a new
			// setSong. getState goes through this path as well.
			mLyrics.setOnStatusChangeListener(null);
			if (mLyrics.getStatus() == ISongLyrics.STATUS_SEARCHING) {
				mLyricFetcher.cancelFetching();
			}
		}
		
		AbsLyricViewState alvState = new AbsLyricViewState();
		alvState.viewState = super.onSaveInstanceState();
		
		alvState.lyrics = mLyrics;
		alvState.pos = mPos;
		alvState.posNext = mNextPos;
		alvState.posPrev = mPrevPos;
		alvState.lineIndex = mCurLineIndex;
		alvState.supportsTiming = mSupportsTiming;
		alvState.lyricValid = mLyricValid;
		return alvState;
	}
	
	@Override
	public void restoreViewState() {
	}
	
	public boolean lyricsValid() {
		return mLyricValid;
	}

	protected void onLyricsStatusChanged(SongLyrics lyrics) {
		// The view is valid only for status OK or OK without timing. Listeners are not called when
		// lyrics is null.
		mLyricValid = (lyrics != null) && ((lyrics.getStatus() == ISongLyrics.STATUS_OK) || (lyrics.getStatus() == ISongLyrics.STATUS_LYRICS_OK_NO_TIMING));
        autoHideView();
		if (lyrics != null) {
			for (LyricStatusListener l : mStatusListeners) {
				l.lyricStatusChanged(lyrics.getStatus());
			}
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
        // Drops any pending hide message so it cannot act on a detached view.
        handler.removeCallbacksAndMessages(null);
		super.onDetachedFromWindow();
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == MESSAGE_HIDE_WHOLE_VIEW) {
				hideViewAnimated();
			}
		}
	};
	
	protected void hideViewAnimated() {
		
		Animation anim = getHideAnimation();
		if (anim != null) {
			startAnimation(anim);
		}
		
		// Disabling as well as hiding means a later setSong cancels fetching instead of fetching.
		setEnabled(false);
		setVisibility(View.GONE);
	}
	
	public void resetAutoHideViewTimer() {
		handler.removeMessages(MESSAGE_HIDE_WHOLE_VIEW);
	}
	
	public void autoHideView() {
		// Each call cancels the pending hide and, if auto-hide is supported and needed, schedules
		// a new one in 2 seconds.
		resetAutoHideViewTimer();
		
		// add callback for autohide if needed
		if ( isAutoHideSupported() && isAutoHideNeeded() ) {
			handler.sendEmptyMessageDelayed(MESSAGE_HIDE_WHOLE_VIEW, DELAY_AUTO_HIDE_VIEW);
		}
	}
	
	protected boolean isAutoHideNeeded() {		
		// start the hide timeout only if we are visible and the lyrics are neither valid nor being fetched
		return (getVisibility() == View.VISIBLE) && 
			( (mLyrics != null) && 
				( (mLyrics.getStatus() == ISongLyrics.STATUS_OK) ||
						 (mLyrics.getStatus() == ISongLyrics.STATUS_LYRICS_OK_NO_TIMING) || 
						 (mLyrics.getStatus() == ISongLyrics.STATUS_SEARCHING)) ) == false;
	}
	
	protected boolean isAutoHideSupported() {
		return false;
	}

	public void setNoLyricsFoundErrorMessage(String msg) {
		mNoLyricsFoundError = msg;
	}
	
	public String getNoLyricsFoundError() {
		return mNoLyricsFoundError;
	}
	
	protected Animation getHideAnimation() {
		return null;
	}
	
	public interface LyricStatusListener {
		void lyricStatusChanged(int status);
	}
	
	@Override
	public void onActivityPause() {
		// do nothing
	}
	
	@Override
	public void onActivityResume() {
		
		// check to see if we can download more lyrics
		if ( (mLyrics != null) && (mLyrics.getStatus() == ISongLyrics.STATUS_SEARCHING) ) {
			// check if this is the same song and same language as we are looking for
			setSong(mLyrics.getSong(), mLyrics.getLanguage(), true /* force resync because we still need to download and its out of date */);
		}
		
	}
	
	@Override
	public boolean isLyricLocked() {
		return (mLyrics == null) ? false : mLyrics.isLyricLocked();
	}

	public View getContextMenuButton() {
		return mContextMenuButton;
	}

	public void setContextMenuButton(View contextMenuButton) {
		mContextMenuButton = contextMenuButton;
	}

    /**
     * Call after setSong, which resets the offset to 0.
     */
    public void setSwitchedPosDelta(long switchedPosDelt) {
        mSwitchedPosDelta = switchedPosDelt;
    }
    
    public long getSwitchedPosDelta() {
        return mSwitchedPosDelta;
    }
    
	@Override
	public void setOnErrorClickListener(OnClickListener onClickListener) {
		// do nothing
	}
	
	@Override
	public void setOnProgressClickListener(OnClickListener onClickListener) {
		// do nothing
	}
	
	@Override
	public Parcelable getState() {
		// Same as a framework save, so it also detaches the status listener and may cancel a fetch
		// that is still searching.
		return onSaveInstanceState();
	}
	
	@Override
	public void restoreState(Parcelable state) {
		onRestoreInstanceState(state);
	}


	// setCacheOnly: only records the setting; the lyric fetcher that the view is
	// given decides where lyrics come from
	private boolean mCacheOnly;

	public void setCacheOnly(boolean cacheOnly) {
		mCacheOnly = cacheOnly;
	}

	// registerLyricStatusListener: listeners told of each lyric status change
	private final ArrayList<LyricStatusListener> mStatusListeners = new ArrayList<LyricStatusListener>();

	public void registerLyricStatusListener(LyricStatusListener listener) {
		// No duplicate check, so registering a listener twice notifies it twice per change.
		mStatusListeners.add(listener);
	}

	// ParamsProvider and its constructor, named by SimpleLyricTextView: what a view
	// is given by its app when it is made, the lyric fetcher that setSong starts
	public interface ParamsProvider {
		LyricFetcher getLyricFetcher(AbsLyricView view);
	}

	public AbsLyricView(Context context, ParamsProvider provider, AttributeSet attrs) {
		// The view is fully constructed before the provider receives it to choose a fetcher.
		this(context, attrs);
		initialize(provider.getLyricFetcher(this));
	}
}
