/*
 * Shows a song's lyrics as a scrolling list that follows playback, all built in code: a
 * RelativeLayout holds a progress spinner, an error text, a ListView with a sync header on top,
 * and a share button. Status changes from the base view choose which of these shows and rebuild
 * the adapter's lines. Playback moves reach moveLyrics, which marks the active line in the adapter
 * and scrolls the list through ListViewScroller. A finger drag on the list records its time, and
 * for five seconds after it non-forced position updates are dropped so the list stays where the
 * user put it. List positions are adapter indexes plus the header count.
 */
package com.pelvazo.lyricplayer.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.model.SongLyrics;
import com.pelvazo.common.twapi.model.LyricLine;
import com.pelvazo.common.view.ListViewScroller;
import com.pelvazo.common.view.ViewUtil;
import com.pelvazo.lyricplayer.android.adapters.AnimatedLyricListAdapter;
import com.pelvazo.lyricplayer.library.R;

import java.util.ArrayList;
import java.util.List;

public class AnimatedLyricView extends AbsLyricView {
	
	/**
	 * Padding values are passed through AndroidUtils.getScaledPixels before they are applied to
	 * the list.
	 */
	public static final int RIGHT_PADDING = 8;

	public static final int LEFT_PADDING = 8;

	public static final int DEFAULT_PADDING = 0;
	
	/**
	 * Count of blank rows initLyrics appends after the real lyric lines.
	 */
	private static final int NUM_PADDED_LINES = 5;
	
	/**
	 * Duration in milliseconds for an animated scroll to a nearby line; larger jumps use zero.
	 */
	private static final int SCROLL_TIME = 500;

	/**
	 * Window in milliseconds after the last touch scroll during which setPosition ignores updates
	 * that are not forced.
	 */
	private static final long MAX_PAUSE_SCROLL = 5000;

	public static final int DEFAULT_NUM_LINES_LYRIC_TEXT = 5;
	
	public static final int DEFAULT_ACTIVE_APPEARANCE = R.style.textLyricCur;
	
	public static final int DEFAULT_APPEARANCE = R.style.textLyricNext;

	private CustomProgressBar mProgress;

	private TextView mError;
	
	/**
	 * Lyric list view used to display all lyrics
	 */
	private ListView mLyricList;

	/**
	 * List adapter for {@link #mLyricList}
	 */
	private AnimatedLyricListAdapter mLyricAdapter;

	private ListViewScroller mListViewScroller;
	
	private View mSyncHeader;
	
	/**
	 * When false, the sync header is hidden and onLyricsStatusChanged never shows it again.
	 */
	private boolean mSyncable = true;

	private boolean mVerticalEdgeFadingEnabled = true;
	
	/**
	 * Pixel height from getDimension, truncated by the int cast.
	 */
	private int mDividerHieght = 0;
	
	private int mLyricActiveAppearance;
	
	private int mLyricAppearance;

	public AnimatedLyricView(Context context) {
		this(context, null);
	}

	public AnimatedLyricView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setPadding(DEFAULT_PADDING, DEFAULT_PADDING, DEFAULT_PADDING, DEFAULT_PADDING);

		final FrameLayout.LayoutParams fillParentLayout = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		
		// Used only by the error text, which is centred with full height and wrapped width.
		final RelativeLayout.LayoutParams centerLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		centerLayout.addRule(RelativeLayout.CENTER_IN_PARENT);

		RelativeLayout main = new RelativeLayout(context);
		main.setGravity(Gravity.CENTER);
		main.setLayoutParams(fillParentLayout);

		mLyricActiveAppearance = DEFAULT_ACTIVE_APPEARANCE;
		mLyricAppearance = DEFAULT_APPEARANCE;
		
		if (attrs != null) {
			// load generic AbsLyricView attributes
			TypedArray lvta = context.obtainStyledAttributes(attrs, R.styleable.LyricView);
			lvta.getInt(R.styleable.LyricView_numLines, DEFAULT_NUM_LINES_LYRIC_TEXT);
			lvta.recycle();

			// load AnimatedLyricView specific attributes
			TypedArray alvta = context.obtainStyledAttributes(attrs, R.styleable.AnimatedLyricView);
			// Style resource ids that the adapter applies to the active line and to all other
			// lines.
			mLyricActiveAppearance = alvta.getResourceId(R.styleable.AnimatedLyricView_activeLineAppearance, DEFAULT_ACTIVE_APPEARANCE);
			mLyricAppearance = alvta.getResourceId(R.styleable.AnimatedLyricView_lineAppearance, DEFAULT_APPEARANCE);
			mVerticalEdgeFadingEnabled = alvta.getBoolean(R.styleable.AnimatedLyricView_verticalEdgeFading, mVerticalEdgeFadingEnabled);
			mDividerHieght  = (int) alvta.getDimension(R.styleable.AnimatedLyricView_dividerHeight, 0);
			alvta.recycle();
		}

		// progress bar
		RelativeLayout.LayoutParams lp_spinner = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp_spinner.addRule(RelativeLayout.CENTER_IN_PARENT);
		mProgress = new CustomProgressBar(getContext());
		mProgress.setLayoutParams(lp_spinner);
		mProgress.setVisibility(GONE);
		main.addView(mProgress);

		// error
		mError = new TextView(getContext());
		mError.setGravity(Gravity.CENTER);
		mError.setVisibility(GONE);
		mError.setLayoutParams(centerLayout);
		main.addView(mError);

		RelativeLayout.LayoutParams shareParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
		// Portrait screens pin shareParams to the top, landscape centres it vertically; it places
		// the share button below.
		if (displayMetrics.heightPixels > displayMetrics.widthPixels) {
			shareParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		} else {
			shareParams.addRule(RelativeLayout.CENTER_VERTICAL);
		}
		shareParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// Right margin of 10 dp converted to pixels; at density 2.0 this is 20 pixels.
		shareParams.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f , getResources().getDisplayMetrics());
		
		mLyricList = new ListView(context);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The header is added before setAdapter, an order that older Android releases require for
		// header views.
		mSyncHeader = inflater.inflate(R.layout.animated_lyric_sync_header, null);
		
		mLyricList.addHeaderView(mSyncHeader);		
		
		mLyricAdapter = new AnimatedLyricListAdapter(context);
		mLyricAdapter.setCurrentLineAppearance(mLyricActiveAppearance);
		mLyricAdapter.setNextLineAppearance(mLyricAppearance);
		mLyricList.setScrollingCacheEnabled(false);
		mLyricList.setAdapter(mLyricAdapter);
		mLyricList.setVerticalFadingEdgeEnabled(mVerticalEdgeFadingEnabled);
		// A transparent selector shows no highlight when a line is tapped.
		mLyricList.setSelector(android.R.color.transparent);
		mLyricList.setDivider(null);
		mLyricList.setDividerHeight(mDividerHieght);
		mLyricList.setOnScrollListener(new AbsListView.OnScrollListener() {
			// True only while the finger drags the list; flings and programmatic scrolls set it
			// false, so they never start the pause window.
			private boolean isUser;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				isUser = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if(isUser) {
					lastManualScroll = System.currentTimeMillis();					
				}
			}
		});

		mListViewScroller = new ListViewScroller();
		mListViewScroller.setListView(mLyricList);
		mListViewScroller.setScrollMode(1);

		// Initial padding; updateTextScrollerPadding at the end of the constructor replaces it.
		int fracHorizontalPadding = AndroidUtils.getScaledPixels(getContext(), DEFAULT_PADDING);
		mLyricList.setPadding(fracHorizontalPadding, fracHorizontalPadding, AndroidUtils.getScaledPixels(getContext(), RIGHT_PADDING),
				fracHorizontalPadding);

		main.addView(mLyricList, fillParentLayout);

		// The share button of setOnShareClickListener, hidden until it has a listener
		mShare = new ImageButton(context);
		mShare.setImageResource(R.drawable.ic_menu_share_holo_dark);
		mShare.setBackgroundDrawable(null);
		mShare.setVisibility(GONE);
		main.addView(mShare, shareParams);
		addView(main, fillParentLayout);

		updateTextScrollerPadding();
	}
	
	/**
	 * Splits the text at its first newline: the part before gets the textLyricCur style and the
	 * part from the newline on gets textFullLyricsNext; with no newline, or one at index 0, the
	 * whole text gets textFullLyricsNext. Example: "No lyrics\nRetry" has its newline at 9, so
	 * characters 0 to 8 take the first style.
	 */
	private void styleErrorTextView(TextView textView, String text) {
		TextAppearanceSpan normal = new TextAppearanceSpan(getContext(), R.style.textLyricCur);
		TextAppearanceSpan bold = new TextAppearanceSpan(getContext(),R.style.textFullLyricsNext);
		int newlinePos = text.indexOf("\n");
		SpannableString sString = new SpannableString(text);
		
		if (newlinePos > 0) {
			sString.setSpan(bold, newlinePos, text.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sString.setSpan(normal, 0, newlinePos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			sString.setSpan(bold, 0, text.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		textView.setText(sString);
	}
	
	protected int getActiveLyricAppearance() {
		return mLyricActiveAppearance;
	}
	
	protected int getNormalLyricAppearance() {
		return mLyricAppearance;
	}

	public void setLyricClickListener(AdapterView.OnItemClickListener lis) {
		mLyricList.setOnItemClickListener(lis);
	}
	
	/**
	 * Turning sync off hides the header at once; turning it on shows nothing until the next status
	 * change decides.
	 */
	public void setSyncable(boolean syncable) {
		mSyncable = syncable;
		if (!syncable)
			setShowSyncIndicator(false);
	}
	
	@Override
	protected void clearLyrics() {
		mLyricAdapter.setLyrics(null);
	}
	
	@Override
	protected void onSongChanged() {
		mError.setVisibility(View.GONE);
		// -1 leaves the adapter with no active line until the first moveLyrics.
		mLyricAdapter.setActiveLine(-1);
	}
	
	/**
	 * Wall-clock time of the last touch scroll; it starts at 0, so updates pass until the user
	 * first drags.
	 */
	private long lastManualScroll;
	
	@Override
	public void setPosition(long position) {
		setPosition(position, false);
	}
	
	@Override
	public void setPosition(long position, boolean force) {
		long now = System.currentTimeMillis();
		// Example: now 12000, last drag 9000 gives 3000, not above 5000, so the update is dropped
		// unless forced.
		if (now - lastManualScroll > MAX_PAUSE_SCROLL || force) {
			super.setPosition(position, force);
		}
	}
	
	@Override
	protected void moveLyrics(int current, int next) {
		moveLyrics(current, next, true);
	}

	/**
	 * dispatchMessage runs handleMessage at once on the calling thread; only the retry inside it
	 * goes through the queue.
	 */
	protected void moveLyrics(int current, int next, boolean withAnimation) {
		Message m = mDelayedListScrollerHandler.obtainMessage();
		m.arg1 = current;
		m.arg2 = next;
		mDelayedListScrollerHandler.dispatchMessage(m);
	}

	private final Handler mDelayedListScrollerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mLyricList.getCount() > 0) {
				int headerCount = mLyricList.getHeaderViewsCount();
				int current = msg.arg1 + headerCount;
				int next = msg.arg2  + headerCount;
				if (next >= -1) {
					// The adapter gets the index without the header again.
					mLyricAdapter.setActiveLine(next - headerCount);
					// Animates only when next minus current is 0, 1 or 2 and current is not
					// position 0. Example: 4 to 5 scrolls over 500 ms, 4 to 10 jumps instantly,
					// and a current line of -1 with one header gives position 0, so that move also
					// jumps.
					if (Math.abs(next - current - 1) < 2 && current != 0) {
						mListViewScroller.startScroll(next, SCROLL_TIME);
					} else {
						mListViewScroller.startScroll(next, 0);
					}
				}
			} else {
				// The list isn't ready; resend the message
				sendMessageDelayed(Message.obtain(msg), 100);
			}
			// Redraws the visible rows so the new active line takes its appearance.
			mLyricList.invalidateViews();
		}
	};	

	@Override
	protected void onLyricsStatusChanged(SongLyrics lyrics) {
		super.onLyricsStatusChanged(lyrics);
		boolean visible;
		// The visible flag set below decides whether the context menu button shows: only when
		// lyrics are ready.
		switch(lyrics.getStatus()) {
			case SongLyrics.STATUS_OK:
			case SongLyrics.STATUS_LYRICS_OK_NO_TIMING:
				mLyricAdapter.notifyDataSetChanged();
				mProgress.setVisibility(View.GONE);
				mLyricList.setVisibility(View.VISIBLE);
				// The sync header shows only for lyrics without timing while syncing is allowed.
				setShowSyncIndicator(!hasTiming() && mSyncable);
				updateTextScrollerPadding();
				initLyrics();
				mError.setVisibility(View.GONE);
				visible = true;
				break;
			case SongLyrics.STATUS_SEARCHING:
				mProgress.setVisibility(View.VISIBLE);
				// INVISIBLE keeps the list's layout space while the spinner shows.
				mLyricList.setVisibility(View.INVISIBLE);
				setShowSyncIndicator(false);
				mError.setVisibility(View.GONE);
				visible = false;
				break;
			case SongLyrics.STATUS_CAN_NOT_CONNECT:
				mProgress.setVisibility(View.GONE);
				setShowSyncIndicator(false);
				showError(R.string.no_internet_connection);
				visible = false;
				break;
			case SongLyrics.STATUS_BLOCKED_BY_PUBLISHER:
				mProgress.setVisibility(View.GONE);
				setShowSyncIndicator(false);
				showError(R.string.blocked_lyrics);
				visible = false;
				break;
			// Any other status, including ones not listed, shows the no-lyrics message.
			default:
				mProgress.setVisibility(View.GONE);
				setShowSyncIndicator(false);
				showError(R.string.no_lyrics_found);
				visible = false;
				break;
		}
		View contextMenuButton = getContextMenuButton();
		// The base view may have no context menu button, so null is skipped.
		if (contextMenuButton != null) {
			contextMenuButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	private void updateTextScrollerPadding() {
		if (hasTiming() || !mSyncable) {
			mLyricList.setPadding(AndroidUtils.getScaledPixels(getContext(), LEFT_PADDING), AndroidUtils.getScaledPixels(getContext(),
					DEFAULT_PADDING), AndroidUtils.getScaledPixels(getContext(), RIGHT_PADDING), AndroidUtils.getScaledPixels(getContext(),
					DEFAULT_PADDING));
		} else {
			mLyricList.setPadding(AndroidUtils.getScaledPixels(getContext(), LEFT_PADDING), AndroidUtils.getScaledPixels(getContext(),
					DEFAULT_PADDING), AndroidUtils.getScaledPixels(getContext(), RIGHT_PADDING), AndroidUtils.getScaledPixels(getContext(),
					DEFAULT_PADDING));
		}
	}

	/**
	 * Resource messages get the two-style formatting of styleErrorTextView; the String overload
	 * below sets plain text, and both clear the lyric list.
	 */
	private void showError(int err) {
		mError.setVisibility(View.VISIBLE);
		clearLyrics();
		String errorStr = getContext().getString(err);
		styleErrorTextView(mError, errorStr);
	}

	private void showError(String err) {
		mError.setVisibility(View.VISIBLE);
		clearLyrics();
		mError.setText(err);
	}
	
	public void setShowSyncIndicator(boolean show) {
		// GONE removes the header's space entirely, and invalidateViews redraws the rows under it.
		mSyncHeader.setVisibility(show ? View.VISIBLE : View.GONE);
		mLyricList.invalidateViews();
	}

	private void initLyrics() {
		// Copies the base list so the blank rows added below never alter it.
		List<LyricLine> lines = new ArrayList<LyricLine>(getLyrics().getAllLyrics());
		
		// Append extra lines to the bottom of lyrics
		int end = lines.size();
		for (int i = 0; i < NUM_PADDED_LINES; ++i) {
			// Inserting at the fixed end index after earlier additions appends in order; 30 lyric
			// lines give 35 rows.
			lines.add(end, new LyricLine(-1, 0, ""));
		}
		
		mLyricAdapter.setLyrics(lines);
	}

	@Override
	protected boolean restoreState(AbsLyricViewState state) {
		boolean positionSet = false;

		// With no saved lyrics nothing happens and false is returned.
		if (state.lyrics != null) {
			// Any status but STATUS_OK, including lyrics without timing, replays status handling
			// and returns false; only STATUS_OK rebuilds the list, jumps to the saved line and
			// returns true.
			if (state.lyrics.getStatus() != SongLyrics.STATUS_OK) {
				onLyricsStatusChanged(state.lyrics);
			} else {
				initLyrics();
				// Scrolls with zero duration to the saved line index, shifted by the header count
				// to get the list position.
				mListViewScroller.startScroll(state.getLineIndex() + mLyricList.getHeaderViewsCount(), 0);
				positionSet = true;
			}
		}

		return positionSet;
	}

	@Override
	protected boolean isAutoHideSupported() {
		return false; // overridden to inhibit auto-hide
	}

	/**
	 * Sets a click listener to the error view. The error is displayed for example when no lyrics
	 * are found.
	 * 
	 * @param onClickListener
	 *            Click listener
	 */
	@Override
	public void setOnErrorClickListener(OnClickListener onClickListener) {
		if (mError != null) {
			ViewUtil.setOnClickListener(mError, onClickListener);
		}
	}

	@Override
	public void setOnProgressClickListener(OnClickListener onClickListener) {
		if (mProgress != null) {
			ViewUtil.setOnClickListener(mProgress, onClickListener);
		}
	}

	@Override
	public String getErrorMessage() {
		// Returns text only while the error view is visible and its text is non-empty; otherwise
		// null.
		if (mError != null && mError.getVisibility() == VISIBLE) {
			CharSequence msg = mError.getText();
			if (!TextUtils.isEmpty(msg)) {
				return msg.toString();
			}
		}
		return null;
	}

	@Override
	public void showErrorMessage(String errorMessage) {
		showError(errorMessage);
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		super.onRestoreInstanceState(state);
		updateTextScrollerPadding(); // configuration might have changed
	}

	protected ListView getLyricListView() {
		return mLyricList;
	}
	
	protected AnimatedLyricListAdapter getLyricListAdapter() {
		return mLyricAdapter;
	}
	
	public int getActiveLine() {
		return mLyricAdapter.getActiveLine();		
	}
	
	public long getPlayPosition(int listPosition) {
		// Subtracts the header count to turn a list position into an adapter index: with one
		// header, position 3 reads item 2.
		LyricLine line = (LyricLine) mLyricAdapter.getItem(listPosition - mLyricList.getHeaderViewsCount());
		return line.getPosition();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Drops queued retry messages so the handler does not touch the list after the view leaves
		// the window.
		mDelayedListScrollerHandler.removeCallbacksAndMessages(null);
		super.onDetachedFromWindow();
	}

	// Song-ID mode and the share button, written from SongIdPlayer, their caller

	private ImageButton mShare;

	/**
	 * Created on first use by getNoSyncText.
	 */
	private TextView mNoSyncText;

	/** The share button shows while it has a listener. */
	public void setOnShareClickListener(OnClickListener onClickListener) {
		mShare.setOnClickListener(onClickListener);
		mShare.setVisibility(onClickListener != null ? VISIBLE : GONE);
	}

	/**
	 * In song-ID mode the song is heard, not played here, so lyrics without timing get the
	 * no-sync text in the sync header instead of its sync button.
	 */
	public void setSongId(boolean songId) {
		// The sync header layout must contain a sync_button view, or findViewById returns null
		// here.
		mSyncHeader.findViewById(R.id.sync_button).setVisibility(songId ? GONE : VISIBLE);
		getNoSyncText().setVisibility(songId ? VISIBLE : GONE);
	}

	/** The text of the sync header in song-ID mode, and its gravity. */
	public void setNoSyncText(int resId, int gravity) {
		getNoSyncText().setText(resId);
		getNoSyncText().setGravity(gravity);
	}

	/**
	 * Builds the text once, hidden, and adds it to the sync header, so the header's root view must
	 * be a ViewGroup for the cast to succeed.
	 */
	private TextView getNoSyncText() {
		if (mNoSyncText == null) {
			mNoSyncText = new TextView(getContext());
			mNoSyncText.setVisibility(GONE);
			((ViewGroup) mSyncHeader).addView(mNoSyncText, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		}
		return mNoSyncText;
	}
}
