/*
 * Shows a song lyric in a list that follows playback: a PositionTracker polls a PositionProvider
 * on a Handler and feeds each time into setCurrentLineByTime, which picks the closest line,
 * records it in a BaseLyricExtraInfo and scrolls the list through a ListViewScroller. Touch,
 * trackball and D-pad input pause or delay that tracking through bit flags. While a sync session
 * is running, a SyncController lets each tap stamp the next line with the current playback time.
 * Subclasses must call initialize with a layout holding the standard list, progress, empty and
 * message ids before the view is paused, resumed or touched, because the tracker is created there.
 * Checked lines, the current line and sync progress survive recreation through SavedState.
 */
package com.pelvazo.common.view;

import android.content.Context;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvazo.common.Log;
import com.pelvazo.common.model.AbsLyricViewController;
import com.pelvazo.common.model.AbsLyricViewController.SongLyric;
import com.pelvazo.common.twapi.model.LyricLine;

import java.util.ArrayList;

/**
 * Subclasses supply the sync selector animation resource and may override the scroll mode and the
 * scroll offset mode.
 */
public abstract class AbsLyricListView extends AbsControlledLyricView
{
    // Attributes
    private AdapterFactory mAdapterFactory = null;
    /**
     * Filled lazily by getListView on the first lookup that finds android.R.id.list, then reused.
     */
    private ListView       mListView;
    /**
     * Holds the current line and the checked lines; onRestoreInstanceState replaces this object
     * with the saved copy, so callers should fetch it through getLyricExtraInfo rather than keep a
     * reference.
     */
    private BaseLyricExtraInfo mLyricExtraInfo = new BaseLyricExtraInfo ();
    
    private PositionProvider mPositionProvider = null;
    private PositionTracker mPositionTracker = null;
    /**
     * Package-private so SyncController can call it directly; cleared on detach.
     */
    SyncListener mSyncListener = null;
    private SyncController mSyncController = new SyncController ();
    /**
     * Null when getSyncSelectorAnimation returns -1; SyncController starts its animation only when
     * this is non-null.
     */
    Animation              mSyncAnimation = null;
    
    private ListViewScroller mListViewScroller = new ListViewScroller();
    
    /**
     * Milliseconds handed to the scroller for an animated scroll; a non-animated scroll passes 0
     * instead.
     */
    private static final int SCROLL_TIME = 500;
    
    // Constructor
    public AbsLyricListView ( Context context )
    {
        super ( context );
    }

	public AbsLyricListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AbsLyricListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

    // Methods
    protected void initialize ( int listViewLayoutRes, AbsLyricViewController controller, AdapterFactory factory, PositionProvider positionProvider, SyncListener syncListener )
    {
        // Call base class
        initialize ( controller );
        
        // Inflate the layout
        LayoutInflater layoutInflater = LayoutInflater.from ( this.getContext() );
        // Inflates into this view itself, so the android.R.id lookups below search the new
        // children.
        layoutInflater.inflate ( listViewLayoutRes, this );
        
        // Initialize the LyricListView Scroller
        mListViewScroller.setListView ( this.getListView() );
        mListViewScroller.setScrollMode ( getScrollMode() );
        
        // Does the inflated layout have the required elements?
        if ( factory == null
        	|| this.getListView() == null
        	|| this.getProgressView() == null
        	|| this.getListEmptyView() == null
        	|| this.getMessageTextView() == null )
        {
            // Thrown when the factory or any of the four required views is missing;
            // positionProvider and syncListener are not checked here and may be null.
            throw new AssertionError();
        }

        mAdapterFactory = factory;
		mPositionProvider = positionProvider;
		mSyncListener = syncListener;
		// A resource id of -1 means no sync animation.
		mSyncAnimation = getSyncSelectorAnimation() != -1 ? AnimationUtils.loadAnimation(getContext(), getSyncSelectorAnimation()) : null;
		
        // Every poll result goes through setCurrentLineByTime with animation on, and the tracker
        // decides through force whether the list actually scrolls.
        mPositionTracker = new PositionTracker ( mPositionProvider, new PositionConsumer() {
			@Override
			public void updateCurrentPosition(int position, boolean force) {
				setCurrentLineByTime(position, force, true);
			}
        });
        
		// Binds the sync controller to this view; if it was already restored mid-countdown, the
		// countdown starts again from the beginning.
		mSyncController.initialize(this);
		// Any state change reported by the controller resets scrolling, recomputes the tracker
		// flags and ends a running sync.
		controller.registerListener ( new AbsLyricViewController.OnStateChangeListener() {
			@Override
			public void onStateChanged(AbsLyricViewController sender) {
				onLyricStateChanged();
			}
		});
		this.getListView().setDivider(null);
    }

    @Override
    protected void onDetachedFromWindow() {
    	super.onDetachedFromWindow();
    	// Passing true also removes the pending poll, so nothing is posted against this view after
    	// detach; destroy then clears the sync handler's messages and unbinds the controller.
    	stopLyricScroll(true);
    	mSyncController.destroy();
    	mAdapterFactory = null;
		mPositionProvider = null;
		mSyncListener = null;
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	stopLyricScroll(false);
    	// Setting the flag cancels the pending poll; polling does not restart until onResume
    	// clears it.
    	mPositionTracker.pause(PositionTracker.FLAG_VIEW_PAUSED);
    	// Ends any sync session, which notifies the listener if a countdown or active sync was cut
    	// short.
    	mSyncController.stop();
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// Clears only the view flag, so polling restarts only if no other flag but
    	// FLAG_PLAYBACK_PAUSED remains set.
    	mPositionTracker.resume(PositionTracker.FLAG_VIEW_PAUSED);
    }
    
    /**
     * Only a LyricListViewWidget understands offset modes; a plain ListView is left as it is.
     */
    private void updateLyricViewScrollOffsetMode() {
    	if(getListView() instanceof LyricListViewWidget) {
    		LyricListViewWidget widget = (LyricListViewWidget)getListView();
    		widget.setScrollOffsetMode(getScrollOffsetMode());
    	}
    }
    
    /**
     * Get the scroll offset mode passed to the {@link LyricListViewWidget}.
     * Classes that extend AbsLyricListView may override this method.
     * 
     * @return the preferred scrollOffset mode.
     */
    protected int getScrollOffsetMode() {
    	return LyricListViewWidget.SCROLL_OFFSET_MODE_CENTER;
    }
    
    protected BaseLyricExtraInfo getLyricExtraInfo() {
    	return mLyricExtraInfo;
    }
    
    protected AdapterFactory getAdapterFactory() {
    	return mAdapterFactory;
    }
    
    protected ListView getListView () {
    	if(mListView == null) mListView = (ListView) findViewById ( android.R.id.list );
        return mListView;
    }

    protected View getProgressView () {
		return findViewById ( android.R.id.progress );
	}

	protected View getListEmptyView () {
		return findViewById ( android.R.id.empty );
	}

	protected TextView getMessageTextView () {
		return (TextView) findViewById ( android.R.id.message );
	}

    /**
     * The order matters: the INVALID_STATE flag is recomputed first, which may restart polling,
     * and only then is the user-action delay cleared and the sync stopped.
     */
    protected void onLyricStateChanged() {
    	stopLyricScroll(false);
    	updatePositionTrackerPermanentFlags();
		mPositionTracker.resetResumeTime();
    	mSyncController.stop();
    }
    
    protected void onLyricExtraInfoUpdated() {
    }
    
    public LyricLine[] getCheckedLyric () {
    	ArrayList<LyricLine> lines = new ArrayList<LyricLine>();
    	if ( this.getController().getState().hasLyric() ) {
    		for ( int i = 0; i < this.getController().getState().getLyric().getLinesCount(); i++ ) {
    			if(this.mLyricExtraInfo.isLineChecked(i))
    				lines.add ( new LyricLine ( this.getController().getState().getLyric().getLine(i) ) );
    		}
    	}
    	return lines.toArray ( new LyricLine [ lines.size() ] );
    }
    
	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// With saved state, it adopts the saved extra info and sync controller, binds that
		// controller to this view and restores the list's own scroll state after the base class.
		if (state instanceof SavedState) {
			SavedState savedState = (SavedState) state;
			mLyricExtraInfo = savedState.mLyricExtraInfo;
			mSyncController = savedState.mSyncController;
			mSyncController.initialize(this);
			super.onRestoreInstanceState(savedState.getSuperState());
			getListView().onRestoreInstanceState(savedState.mListViewState);
		} else {
			super.onRestoreInstanceState(state);
			mSyncController.initialize(this);
		}
		restrtAutoHideView();
		// Recomputes the tracker flags for the restored controller state, clears any user-action
		// delay and reapplies the offset mode, which initialize does not set.
		updatePositionTrackerPermanentFlags();
		mPositionTracker.resetResumeTime();
		updateLyricViewScrollOffsetMode();
	}
    
	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		SavedState ss = new SavedState(superState);
		// Saves copies, so later changes to the live objects do not alter the saved state.
		ss.mLyricExtraInfo = mLyricExtraInfo.duplicate();
		// The copy carries the lyric and progress but not the bound view, which is why restore
		// calls initialize on it.
		ss.mSyncController = mSyncController.duplicate();
		ss.mListViewState = getListView().onSaveInstanceState();
		return ss;
	}
    /**
     * Get the scroll mode of the list view
     * @return the scroll mode passed to the list view scroller
     */
    protected int getScrollMode() {
    	// 0 is the default scroll mode passed to the ListViewScroller.
    	return 0;
    }
    
    /*
     * Get the number of header views.
     */
    protected int getHeaderViewsCount () {
    	// A LyricListViewWidget reports its header count through its own method; a plain ListView
    	// uses the framework count.
    	return (getListView() instanceof LyricListViewWidget)
    					? ((LyricListViewWidget)getListView()).getAllHeaderViewsCount()
    					: getListView().getHeaderViewsCount();
    }  

    protected void setCurrentLineByTime ( int time, boolean force, boolean animate ) {
    	// Lines are followed only in STATE_LYRIC_AVAILABLE; in other states the time is ignored.
    	if ( this.getController().getState().getState() == AbsLyricViewController.State.STATE_LYRIC_AVAILABLE ) {
			int i = this.getController().getState().getLyric().getClosestLineIndex ( time );
			setCurrentLineByPosition(i, force, animate );
    	}
    }
    
    /**
     * The 'setCurrentLine' is the intermediate step among all the methods that set the selected line,
     * so it should be called whenever the current line needs to be updated.
     * Its main responsibility is to keep the current line update. See the implementation.
     */
    protected void setCurrentLineByPosition(int lineIdx, boolean forceScroll, boolean animate) {
    	// Every route that moves the current line ends here. Any negative index becomes -1,
    	// meaning no line. For example, -5 is stored as -1, and if -1 was already stored,
    	// onLyricExtraInfoUpdated is not called. The scroll happens whenever forceScroll is true,
    	// even if the line did not change.
    	if ( this.getController().getState().hasLyric() ) {
    		// Checking range
    		if(lineIdx < 0)
    			lineIdx = -1;
    		if(mLyricExtraInfo.mCurrentLine != lineIdx) {
    			mLyricExtraInfo.mCurrentLine = lineIdx;
    			onLyricExtraInfoUpdated();
    		}
    		if(forceScroll) {
    			scrollToCurrentLine(animate);
    		}
    	}
    }
    
    protected void scrollToCurrentLine(boolean animate) {
    	// With no current line (-1), nothing scrolls.
    	if(mLyricExtraInfo.mCurrentLine != -1)
    		scrollToLine(mLyricExtraInfo.mCurrentLine, animate);
    }
    
    protected void scrollToLine(int lineIdx, boolean animate) {
    	startLyricScroll(lineIdx, animate ? SCROLL_TIME:0);
        
    }
    
    protected void startLyricScroll(int lineIdx, final int time) {
    	 // Animate the scroller
        lineIdx = Math.max ( 0, Math.min ( lineIdx, this.getListView().getCount() ) );
        if ( this.getListView() instanceof LyricListViewWidget ) {
			int header = ((LyricListViewWidget)this.getListView()).getAllHeaderViewsCount();
			lineIdx += header;
		}
        mListViewScroller.startScroll(lineIdx,time);
    }
    
    protected void stopLyricScroll(boolean cancelPositionTracker) {
    	// Only a true argument removes the tracker's pending poll; otherwise polling continues and
    	// may scroll again later.
    	mListViewScroller.stopScroll();
    	if(cancelPositionTracker)
    		mPositionTracker.cancel();
    }
    
    public PositionTracker getPositionTracker() {
    	return mPositionTracker;
    }
    
    public SyncController getSyncController() {
    	return mSyncController;
    }
    
    /**
     * While a sync is active and not paused, each ACTION_DOWN stamps the next line, so one tap
     * marks one line. Otherwise DOWN and MOVE pause tracking, and any other action resumes it.
     * Because the user flag was set, resuming it delays forced scrolling for USER_ACTION_DELAY (7
     * s). The sync state is checked again after stopLyricScroll.
     */
    private void handleMotionEvent ( MotionEvent e ) {
    	if(mSyncController.isSyncActive()) {
    		if ( e.getAction() == MotionEvent.ACTION_DOWN ) {
				stopLyricScroll(false);
				if(mSyncController.isSyncActive()) mSyncController.advancePosition();
			}
    	} else {
			stopLyricScroll(false);
    		switch ( e.getAction() )
			{
				case MotionEvent.ACTION_DOWN:
				    mPositionTracker.pause(PositionTracker.FLAG_USER_ACTION);
				    break;
				case MotionEvent.ACTION_MOVE:
				    mPositionTracker.pause(PositionTracker.FLAG_USER_ACTION);
				    break;
				default:
				    mPositionTracker.resume(PositionTracker.FLAG_USER_ACTION);
				    break;
			}
    	}
    }
    
    @Override
    public boolean dispatchTouchEvent ( MotionEvent e ) {
        // The event is handled before the framework dispatch, so tracking and sync react even when
        // a child consumes it.
        this.handleMotionEvent ( e );
        return super.dispatchTouchEvent ( e );
    }
    
    @Override
    public boolean dispatchTrackballEvent ( MotionEvent e ) {
        this.handleMotionEvent ( e );
        return super.dispatchTrackballEvent( e );
    }
    
    @Override
    public boolean dispatchKeyEvent ( KeyEvent e ) {
        switch ( e.getKeyCode() )
        {
            // Pausing and immediately resuming the user flag keeps polling running but sets
            // mResumeTime to now plus 7 s, so the list does not force-scroll while the user moves
            // with the D-pad.
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_UP:
            	stopLyricScroll(false);
                mPositionTracker.pause(PositionTracker.FLAG_USER_ACTION);   
                mPositionTracker.resume(PositionTracker.FLAG_USER_ACTION);
                
                break;
        }
        return super.dispatchKeyEvent(e);
    }

    /**
     * Sets FLAG_INVALID_MODE on every call. It then clears FLAG_INVALID_STATE when a lyric is
     * available and sets it otherwise. Each flag change cancels the pending poll and restarts it
     * if scrolling is allowed.
     */
    private void updatePositionTrackerPermanentFlags () {
    	// INVALID MODE
    	mPositionTracker.pause(PositionTracker.FLAG_INVALID_MODE);    	
    	
    	// INVALID STATE
		if ( getController().getState().getState() == AbsLyricViewController.State.STATE_LYRIC_AVAILABLE )
			mPositionTracker.resume(PositionTracker.FLAG_INVALID_STATE);
		else
			mPositionTracker.pause(PositionTracker.FLAG_INVALID_STATE);
    }
    
    /**
     * When enabled, it clears FLAG_DISABLED and sets or clears FLAG_PLAYBACK_PAUSED from
     * playbackActive. When disabled, it leaves the playback flag as it was.
     */
    public void setPositionTrackerEnabled(boolean enabled, boolean playbackActive) {
    	if(enabled) {
    		mPositionTracker.resume(PositionTracker.FLAG_DISABLED);
    		if(playbackActive)
    			getPositionTracker().resume(PositionTracker.FLAG_PLAYBACK_PAUSED);
    		else
    			getPositionTracker().pause(PositionTracker.FLAG_PLAYBACK_PAUSED);
    	} else {
    		mPositionTracker.pause(PositionTracker.FLAG_DISABLED);
    	}
    }

    protected abstract int getSyncSelectorAnimation();

    private static class SavedState extends AbsViewSavedState
    {
		/**
		 * If reading throws a RuntimeException, it logs the error and falls back to a SavedState
		 * built from a null parcel, which skips reading the fields below.
		 */
		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState> () {
            @Override
            public SavedState createFromParcel ( Parcel in ) {
            	SavedState ss;
            	try {
            		ss = new SavedState ( in );
            	} catch ( RuntimeException e ) {
            		Log.e ( "Swallowing state restoration problem.  Probably caused by a ClassNotFoundException", e );
            		ss = new SavedState ( (Parcel) null );
            	}
            	return ss;
            }
            @Override
            public SavedState [] newArray ( int size ) {
                return new SavedState [ size ];
            }
        };
        
        private int          mMode;
        private BaseLyricExtraInfo mLyricExtraInfo;
        private SyncController mSyncController;
        private Parcelable mListViewState;

        SavedState ( Parcelable superState ) {
            super ( superState );
        }
        
        private SavedState ( Parcel in )
        {
            // The base state is read with the loader of AbsControlledLyricView.
            super ( in, AbsControlledLyricView.class.getClassLoader() );
            if(in != null) {
            	// The read order (mode, extra info, sync controller, list state) must match
            	// writeToParcel exactly.
            	mMode = in.readInt ();
            	mLyricExtraInfo = in.readParcelable(BaseLyricExtraInfo.class.getClassLoader());
            	mSyncController = in.readParcelable(SyncController.class.getClassLoader());
            	mListViewState = in.readParcelable(View.BaseSavedState.class.getClassLoader());
            }
        }

        @Override
        public void writeToParcel ( Parcel out, int flags ) {
            super.writeToParcel ( out, flags );
            out.writeInt ( mMode );
            out.writeParcelable(mLyricExtraInfo, flags);
            out.writeParcelable(mSyncController, flags);
            out.writeParcelable(mListViewState, flags);
        }
        
    }

	public static interface PositionProvider {
		int getTrackingPosition ();
	}

	public interface PositionConsumer {
		public void updateCurrentPosition(int position, boolean forceScroll);
	}

    /**
     * Polls the playback position on a Handler while no blocking reason is set. Each FLAG_ bit is
     * an independent reason to stop polling. Polling runs when the mask is 0, or when it is
     * exactly FLAG_PLAYBACK_PAUSED, in which case it runs at the slower LONG_DELAY. INIT_FLAGS is
     * 2|4|16 = 22.
     */
    public static class PositionTracker {
    	public static final int FLAG_USER_ACTION = 1 << 0;
    	public static final int FLAG_INVALID_MODE = 1 << 1;
    	public static final int FLAG_INVALID_STATE = 1 << 2;
    	public static final int FLAG_VIEW_PAUSED = 1 << 3;
    	public static final int FLAG_DISABLED = 1 << 4;
    	public static final int FLAG_PLAYBACK_PAUSED = 1 << 5;
    	// Attributes
		/** Start with non-zero flags
		 * to avoid auto-scrolling on initialization. */
		private static final int INIT_FLAGS = FLAG_INVALID_MODE 
												| FLAG_INVALID_STATE
												| FLAG_DISABLED;
    	
    	/**
    	 * Created with the looper of the thread that constructs the tracker, so polls run on that
    	 * thread.
    	 */
    	final Handler mHandler = new Handler();
		final PositionProvider mPositionProvider;
    	final PositionConsumer mPositionConsumer;
    	int mPauseFlags = INIT_FLAGS;
		/**
		 * Elapsed-realtime deadline before which polls update the current line without forcing a
		 * scroll; 0 means scrolling is forced at once.
		 */
		long mResumeTime = 0;

		// Constructor
		public PositionTracker(PositionProvider positionProvider, PositionConsumer positionConsumer) {
			mPositionProvider = positionProvider;
			mPositionConsumer = positionConsumer;
		}

		/**
		 * Poll interval in milliseconds; LONG_DELAY is used only when FLAG_PLAYBACK_PAUSED is the
		 * sole flag, and USER_ACTION_DELAY is the quiet period after user input.
		 */
		private static final int DELAY = 300;
		private static final int USER_ACTION_DELAY = 7000;
		private static final int LONG_DELAY = 3000;
		
		Runnable mRunnable = new Runnable()
		{
			@Override
			public void run() {
				if (mPositionProvider != null) {
					int trackingPosition = mPositionProvider.getTrackingPosition();
					// Positive positions are shifted 150 ms ahead and anything else becomes 0. For
					// example, 1000 becomes 1150 and -20 becomes 0.
					if (trackingPosition > 0) trackingPosition += 150;
					else trackingPosition = 0;
					mPositionConsumer.updateCurrentPosition(
							trackingPosition,
							SystemClock.elapsedRealtime() >= mResumeTime);
					// The runnable reposts itself unconditionally; the chain stops only because
					// pause and resume call cancel before deciding whether to run it again.
					mHandler.postDelayed(this, mPauseFlags != FLAG_PLAYBACK_PAUSED ? DELAY : LONG_DELAY);
				}
			}
		};

		private boolean autoScrollAllowed () {
			// Polling needs both the provider and the consumer, plus a mask that is 0 or exactly
			// FLAG_PLAYBACK_PAUSED.
			return (mPauseFlags == 0 || mPauseFlags == FLAG_PLAYBACK_PAUSED) && mPositionProvider != null && mPositionConsumer != null;
		}
    	
		public void resume() {
			// Cancelling first keeps at most one poll chain pending; refresh then polls
			// immediately rather than after a delay.
			cancel();
			refresh();
		}
		
		public void refresh() {
			if (autoScrollAllowed()) {
				mRunnable.run();
			}
		}
		
    	public void resume(int flags) {
    		// The 7 s delay starts only when the user flag is being cleared and was actually set,
    		// so a resume with no preceding pause does not delay scrolling.
    		if ((flags & FLAG_USER_ACTION) != 0 && ((mPauseFlags & FLAG_USER_ACTION) != 0)) {
				mResumeTime = SystemClock.elapsedRealtime() + USER_ACTION_DELAY;
			}
			mPauseFlags &= (~flags);
			resume();
		}
    	
    	public void pause(int flag) {
    		// Pausing also goes through resume(), so polling continues if the mask still allows
    		// it. For example, setting FLAG_PLAYBACK_PAUSED on an empty mask keeps polling, now
    		// every 3 s.
    		mPauseFlags |= flag;
    		resume();
    	}
    	
    	public void cancel() {
			mHandler.removeCallbacks(mRunnable);
		}
    	
    	public void resetResumeTime() {
			mResumeTime = 0;
		}
    }

    public static interface LyricExtraInfo
    {
    	public static int INVALID_POSITION = -1;
    	public int     getCurrentLine ();
    	public boolean isLineChecked ( int lineIdx );
    }
    
    // Default LyricExtraInfo keeping the checked lines and the current line.
    public static class BaseLyricExtraInfo implements LyricExtraInfo, Parcelable {
		private boolean[] mCheckedLines = new boolean[0];
    	private int mCurrentLine = LyricExtraInfo.INVALID_POSITION;
    	   
    	private BaseLyricExtraInfo(Parcel in) {
    		mCheckedLines = in.createBooleanArray();
    		mCurrentLine = in.readInt();
    	}
    	
		public BaseLyricExtraInfo() {    	
    	}
    	
    	public BaseLyricExtraInfo(BaseLyricExtraInfo old) {
			// Copies the array, so the duplicate and the original can change independently.
			mCheckedLines = new boolean[old.mCheckedLines.length];
    		System.arraycopy(old.mCheckedLines, 0, mCheckedLines, 0, mCheckedLines.length);
    		mCurrentLine = old.mCurrentLine;
    	}
    	
    	public void setCheckedLine(int lineIdx, boolean checked) {
    		// A negative index throws AssertionError. A larger index grows the array to lineIdx +
    		// 1. For example, setting index 5 on a length-2 array yields length 6 with indices 2
    		// to 4 false.
    		if(lineIdx < 0) throw new AssertionError();
			if(lineIdx >= mCheckedLines.length) {
				boolean[] newChecked = new boolean[lineIdx + 1];
				System.arraycopy(mCheckedLines, 0, newChecked, 0, mCheckedLines.length);
				mCheckedLines = newChecked;
			}
			mCheckedLines[lineIdx] = checked;
    	}
    	
    	public boolean[] getCheckedLines() {
    		// Returns the internal array itself, so writes through it change this object.
    		return mCheckedLines;
    	}
    	
    	public void setCurrentLine(int lineIdx) {
    		mCurrentLine = lineIdx;
    	}
    	
    	@Override
    	public int getCurrentLine() {
    		return mCurrentLine;
    	}
    	
    	public void reset () {
			mCheckedLines = new boolean[0];
			mCurrentLine = LyricExtraInfo.INVALID_POSITION;
    	}
    	
		@Override
		public boolean isLineChecked(int lineIdx) {
			// Out-of-range indices, including negative ones, report false instead of throwing.
			return lineIdx >= 0 && lineIdx < mCheckedLines.length
					? mCheckedLines[lineIdx]
					: false;
		}
    	
		public BaseLyricExtraInfo duplicate() {
			return new BaseLyricExtraInfo(this);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// The write order must match the private Parcel constructor: the flag array first,
			// then the current line.
			dest.writeBooleanArray(mCheckedLines);
			dest.writeInt(mCurrentLine);
		}

		public static final Parcelable.Creator<BaseLyricExtraInfo> CREATOR
				= new Parcelable.Creator<BaseLyricExtraInfo>() {
			@Override
			public BaseLyricExtraInfo createFromParcel(Parcel in) {
				return new BaseLyricExtraInfo(in);
			}

			@Override
			public BaseLyricExtraInfo[] newArray(int size) {
				return new BaseLyricExtraInfo[size];
			}
		};
	
    }
    
    /**
     * Runs tap-to-sync sessions. restart copies the lyric and enters STATE_COUNTDOWND, and
     * advancePosition moves to STATE_SYNC_READY once the last line is stamped. stop returns to
     * STATE_INACTIVE, notifying the listener if a session was running. mPaused is tracked
     * separately from mState.
     */
    public static class SyncController implements Parcelable {
    	public static final int STATE_INACTIVE = 1;
    	public static final int STATE_COUNTDOWND = 2;
    	public static final int STATE_ACTIVE = 3;
    	public static final int STATE_SYNC_READY = 4;
    	private AbsLyricViewController.SongLyric mLyric = null;
    	/**
    	 * Index of the line most recently stamped; 0 at the start of a session.
    	 */
    	int mCurrenPosition = 0;
    	private int mState = STATE_INACTIVE;
    	/**
    	 * The bound view; null until initialize and again after destroy. It is not written to the
    	 * parcel, so a restored controller must be bound again.
    	 */
    	AbsLyricListView mLyricListView = null;
    	
    	// Drives the countdown steps and the sync animation
    	final Handler mHandler = new AbsLyricListViewSyncControllerClosure(this);
    	
    	// Constants
    	private static final int MSG_PRESTART_STEP = 0;
    	private static final int MSG_ANIMATION = 1;
    	/**
    	 * Milliseconds within which a rewind treats the current stamp as a mistake and removes it.
    	 */
    	private static final int REWIND_DELTA = 2000;
    	private boolean mPaused;

    	// Constructor
    	private SyncController() {
    	}
    	
    	private SyncController(Parcel in) {
    		// The read order must match writeToParcel: lyric, index, state, paused byte.
    		mLyric = in.readParcelable(SongLyric.class.getClassLoader());
    		mCurrenPosition = in.readInt();
    		mState = in.readInt();
    		mPaused = in.readByte() > 0;
    	}
    	
    	public SyncController(SyncController old) {
			// Copies the lyric and progress but not the bound view.
			mLyric = old.mLyric != null ? new SongLyric(old.mLyric) : null;
    		mCurrenPosition = old.mCurrenPosition;
    		mState = old.mState;
    		mPaused = old.mPaused;
    	}
    	
    	public void initialize(AbsLyricListView parent) {
    		// Throws if the parent is null or a view is already bound. updateLyricView then
    		// enables or disables the list to match the restored state.
    		if(parent == null || mLyricListView != null) throw new AssertionError();
			mLyricListView = parent;
    		if(mState == STATE_COUNTDOWND) startCountDown();
    		updateLyricView();
    	}
    	
    	public void restart() {
			// Stopping first ends any earlier session, which may fire onSyncCancelled. The
			// controller then requires a bound view, a sync listener, a position provider and a
			// lyric, and throws AssertionError otherwise. It works on a copy of the controller's
			// lyric.
			stop();
        	if(mLyricListView == null 
    			|| mLyricListView.mSyncListener == null
    			|| mLyricListView.mPositionProvider == null
    			|| !mLyricListView.getController().getState().hasLyric()) throw new AssertionError();
        	
			mLyric = new SongLyric(mLyricListView.getController().getState().getLyric());
        	mLyric.prepareForSync();
        	mCurrenPosition = 0;
        	setState(STATE_COUNTDOWND);
        	startCountDown();
		}
    	
    	public void stop() {
    		// Whether a session was running is captured before setState clears it, so the listener
    		// hears only about a countdown or active sync that was interrupted.
    		boolean active = mState == STATE_COUNTDOWND || mState == STATE_ACTIVE;
        	mLyric = null;
        	mCurrenPosition = 0;
        	setState(STATE_INACTIVE);
			if(active) {
				mLyricListView.mSyncListener.onSyncCancelled();
			}
			stopCountDown();
            stopAnimation();
    	}
    	
    	public void destroy() {
    		mLyricListView = null;
    		stopCountDown();
    		stopAnimation();
    	}
    	
		public void pause() {	
			// Only a countdown or an active sync can pause. Pausing a countdown drops its pending
			// step, and resume restarts it from 3.
			if ( mState == STATE_COUNTDOWND || mState == STATE_ACTIVE) {
				if(mState == STATE_COUNTDOWND) stopCountDown();
				mPaused = true;
				updateLyricView();
			}
		}
    	
    	public void resume() {
    		if ( mPaused ) {
        		mPaused = false;
        		updateLyricView();
        		
        		if ( mState == STATE_COUNTDOWND ) startCountDown();
    		}
    	}
    	
    	public boolean isSyncActive() {
			// A paused sync is still started but not active, so taps do not stamp lines while it
			// is paused.
			return mState == STATE_ACTIVE && !mPaused;
		}
    	
    	public boolean isSyncStarted() {
    		return mState == STATE_ACTIVE;
    	}
    	
    	public int getState() {
    		return mState;
    	}
    	
    	public boolean isPaused() {
    		return mPaused;
    	}
    	
    	public void advancePosition() {
    		if(isSyncActive()) {
    			int lastPosition = mLyricListView.mPositionProvider.getTrackingPosition();
    			if(lastPosition > 0) {
					if(mCurrenPosition < (mLyric.getLinesCount() - 1)) {
						mCurrenPosition++;
						mLyric.getLine(mCurrenPosition).setPosition(lastPosition);
						scrollToCurrentPosition();
					}
					if(mCurrenPosition >= (mLyric.getLinesCount() - 1)) {
						SongLyric lyric = mLyric;
						setState(STATE_SYNC_READY);
						stopCountDown();
						stopAnimation();
						mLyricListView.mSyncListener.onSyncFinished(lyric);
					}
    			}
    		}
    	}
    	
    	public int rewindPosition() {
    		if(isSyncStarted() && mCurrenPosition > 0 && mCurrenPosition < mLyric.getLinesCount()) {
    			int lastPosition = mLyricListView.mPositionProvider.getTrackingPosition();
    			if(lastPosition > 0) {
    				int currentLinePos = (int)mLyric.getLine(mCurrenPosition).getPosition();

    				// If the current line was marked too recently, step back one more line
    				if((lastPosition - currentLinePos) < REWIND_DELTA) {
    					mLyric.getLine(mCurrenPosition).setPosition(-1);
        				mCurrenPosition--;
    				}
    				scrollToCurrentPosition();
					return (int) mLyric.getLine(mCurrenPosition).getPosition();
    			}
    		}
    		mCurrenPosition = 0;
        	mLyric.prepareForSync();
    		scrollToCurrentPosition();
    		return 0;
    	}
    	
    	// Implementation
    	private void scrollToCurrentPosition() {
    		if(mCurrenPosition < mLyric.getLinesCount()) {
    			mLyricListView.setCurrentLineByPosition(mCurrenPosition, true, true);
    			if(mLyricListView.mSyncAnimation != null) {
    				startAnimation();
    			}
    		} else {
    			mLyricListView.setCurrentLineByPosition(0, true, false);
    		}
    	}
    	
        private void startCountDown() {
        	stopCountDown();
        	// The countdown starts with 3 in arg1; mHandler carries out the steps.
        	mHandler.sendMessage(mHandler.obtainMessage(MSG_PRESTART_STEP, 3, 0));
        }
        
        private void stopCountDown() {
        	mHandler.removeMessages(MSG_PRESTART_STEP);
        }
        
        final void startAnimation() {
    		stopAnimation();
        	mHandler.sendEmptyMessage(MSG_ANIMATION);
        }
        
        private void stopAnimation() {
        	mHandler.removeMessages(MSG_ANIMATION);
        }
        
        final void setState(int state) {
        	// Only a real change refreshes the list, so repeated setState calls with the same
        	// value are cheap.
        	if(mState != state) {
				mState = state;
				updateLyricView();
        	}
        }
        
        private void updateLyricView() {
        	// The list accepts input unless a countdown is running (paused or not) or a sync is
        	// active and not paused. In those cases it is disabled and kept scrolled to the
        	// current line. This needs a bound view.
        	if(!isSyncActive() && mState != STATE_COUNTDOWND) {
				mLyricListView.getListView().setEnabled(true);
			} else {
				mLyricListView.getListView().setEnabled(false);
				scrollToCurrentPosition();
			}
        }

		/**
		 * Unlike stop, this clears everything without notifying the listener, and it bypasses
		 * setState, so the list's enabled state is not refreshed.
		 */
		public void reset() {
			mLyric = null;
        	mCurrenPosition = 0;
        	mState = STATE_INACTIVE;
        	mPaused = false;
        	stopCountDown();
    		stopAnimation();
		}

		public SyncController duplicate() {
			return new SyncController(this);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeParcelable(mLyric, flags);
	    	dest.writeInt(mCurrenPosition);
	    	dest.writeInt(mState);
	    	dest.writeByte((byte) (mPaused ? 1 : 0));
		}
		
		public static final Parcelable.Creator<SyncController> CREATOR
				= new Parcelable.Creator<SyncController>() {
			@Override
			public SyncController createFromParcel(Parcel in) {
				return new SyncController(in);
			}

			@Override
			public SyncController[] newArray(int size) {
				return new SyncController[size];
			}
		};
    	
    }
    
    public static interface SelectListener {
    	public void onLyricSelection(int pos);
    }
    
    /**
     * onSyncCancelled is sent from stop only when a countdown or an active sync is interrupted;
     * onSyncFinished receives the lyric once its last line is stamped.
     */
    public static interface SyncListener {
    	public void onSyncCountdown(int countdown);
    	public void onSyncStarted();
    	public void onSyncFinished(SongLyric lyric);
    	public void onSyncCancelled();
    }
    
    /**
     * Builds the list adapter from a lyric and the line state shared with this view.
     */
    public static interface AdapterFactory {
    	public ListAdapter createListAdapter(SongLyric lyric, LyricExtraInfo lyricExtraInfo);
    }

	
}
