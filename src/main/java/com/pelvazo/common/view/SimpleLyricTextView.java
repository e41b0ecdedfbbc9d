package com.pelvazo.common.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelvazo.common.twapi.model.LyricLine;
import com.pelvazo.common.model.ISongLyrics;
import com.pelvazo.common.model.SongLyrics;

import java.util.List;

/** 
 * View for Text lyrics.
 * Synchronizes text lines in TextView with information about next position of audio player.
 * Available to scroll the text if the length of string is about of view area.
 */
public abstract class SimpleLyricTextView extends AbsLyricView implements View.OnTouchListener, View.OnKeyListener {

  private final static int DEFAULT_SEL_COLOR = 0xFFE37B24;
  private final static int DEFAULT_PREV_COLOR = 0xFFBBBBBB;
  private final static int DEFAULT_NEXT_COLOR = 0xFFFFFFFF;
  private final static int DEFAULT_SEL_FONT_STYLE = Typeface.BOLD;
  private final static int DEFAULT_PREV_FONT_STYLE = Typeface.NORMAL;
  private final static int DEFAULT_NEXT_FONT_STYLE = Typeface.NORMAL;
  
  private final static int DEFAULT_VISIBLE_PREV_LINES_COUNT = 2;

  private static final int DEFAULT_PROGRESS_BAR_ID = 0;

  //time in miliseconds to scroll to new position
  private final static int SCROLL_TIME = 500;  
  private final static int SCROLL_DELAY = 50;

  // delay in ms before automatic scrolling resumes after a manual scroll
  private final static int MANUAL_SCROLL_DELAY = 7000;
  
  // start and end positions of lyric lines
  private int[] mTimeMarksPos = null;  
  
  // view for text
  private TextView mText;

  // view for progress bar
  private View mProgress;
  
  // spannable object to highlight text
  private Spannable mSpannStr = null;  
  
  // scrollable container for text view
  private ScrollView mScrollView = null;
  // animation runnable for smooth scrolling
  private Runnable mScrollRunnable = null;
  
  // current highlighting paragraph
  private int mCurrentLineIndex = 0;
  // whether automatic scrolling is currently allowed
  private boolean mEnableScroll = true;
  // never automatically moves text of lyrics
  private boolean mNeverScroll = false;
  // used to animated or not lyrics lines
  private boolean mAnimEnabled = true;
  
  // style of spannable for selected lyric text
  protected CharacterStyle mSelMarkerColorStyle = new ForegroundColorSpan(DEFAULT_SEL_COLOR);

  // styles of spannable for non selected lyric text
  protected CharacterStyle mPrevMarkerColorStyle = new ForegroundColorSpan(DEFAULT_PREV_COLOR);
  protected CharacterStyle mNextMarkerColorStyle = new ForegroundColorSpan(DEFAULT_NEXT_COLOR);

  // styles of spannable for selected lyric text
  protected CharacterStyle mSelMarkerFontStyle = new StyleSpan(DEFAULT_SEL_FONT_STYLE);

  // styles of spannable for non selected lyric text
  protected CharacterStyle mPrevMarkerFontStyle = new StyleSpan(DEFAULT_PREV_FONT_STYLE);
  protected CharacterStyle mNextMarkerFontStyle = new StyleSpan(DEFAULT_NEXT_FONT_STYLE);

  // count of previous lines kept visible above the current line
  protected int mVisiblePrevLinesCount = DEFAULT_VISIBLE_PREV_LINES_COUNT;

  public SimpleLyricTextView(Context context, ParamsProvider provider, AttributeSet attrs) {
    super(context, provider, attrs);

    mText = new TextView(context, attrs);
    addView(mText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    mProgress = new ProgressBar(context, attrs);
    mProgress.setVisibility(View.GONE);
    mProgress.setId(DEFAULT_PROGRESS_BAR_ID);
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    params.gravity = Gravity.CENTER;
		addView(mProgress, params);
  }
  
  public SimpleLyricTextView(Context context, ParamsProvider provider) {
    this(context, provider, null);
  }
  
  @Override
  protected void clearLyrics() {
    mText.setText("");
  }

  @Override
  protected void moveLyrics(final int oldIndex, final int newIndex) {
    if (mSpannStr != null && mTimeMarksPos != null) {
      // The same span objects are reused on every move, so each one is removed before being set
      // again over its new range.
      mSpannStr.removeSpan(mSelMarkerColorStyle);
      mSpannStr.removeSpan(mPrevMarkerColorStyle);
      mSpannStr.removeSpan(mNextMarkerColorStyle);
      mSpannStr.removeSpan(mSelMarkerFontStyle);
      mSpannStr.removeSpan(mPrevMarkerFontStyle);
      mSpannStr.removeSpan(mNextMarkerFontStyle);

      // Lines before newIndex get the "previous" styles, covering [0, mTimeMarksPos[newIndex]);
      // with newIndex 0 that range is empty and is skipped.
      int startPos = mTimeMarksPos[0];
      int endPos = mTimeMarksPos[newIndex];
      if (startPos >= 0 && endPos > startPos) {
        mSpannStr.setSpan(mPrevMarkerColorStyle, startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mSpannStr.setSpan(mPrevMarkerFontStyle, startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      }

      // mTimeMarksPos has one more entry than there are lines, so newIndex + 1 stays in bounds
      // only while newIndex is below the line count.
      startPos = mTimeMarksPos[newIndex];
      endPos = mTimeMarksPos[newIndex + 1];
      if (startPos >= 0 && endPos > startPos) {
        mSpannStr.setSpan(mSelMarkerColorStyle, startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mSpannStr.setSpan(mSelMarkerFontStyle, startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      }

      // Lines after the current one get the "next" styles, up to the end offset stored in the last
      // mark.
      startPos = mTimeMarksPos[newIndex + 1];
      endPos = mTimeMarksPos[mTimeMarksPos.length - 1];
      if (startPos >= 0 && endPos > startPos) {
        mSpannStr.setSpan(mNextMarkerColorStyle, startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mSpannStr.setSpan(mNextMarkerFontStyle, startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      }
    }

    mCurrentLineIndex = newIndex;
    // Only a step of exactly one line scrolls smoothly; larger jumps or backward moves snap
    // straight to the target. With automatic scrolling disabled the view does not scroll.
    if (!mNeverScroll) {
      scrollToCurrentLine(false, newIndex - oldIndex == 1);
    }
  }

  public void scrollToCurrentLine(boolean force, boolean smoothly) {
    if (mTimeMarksPos != null) {
      // look position of previous line to visible on top
      int scrollToPos = Math.max(0, mTimeMarksPos[Math.min(mCurrentLineIndex, mTimeMarksPos.length - 1)] - 1);
      // Steps back mVisiblePrevLinesCount layout lines, so with the default of 2 the two lines
      // above stay visible. This needs mText to have a layout already.
      int scrollToLine = Math.max(0, mText.getLayout().getLineForOffset(scrollToPos) - mVisiblePrevLinesCount);
      int scrollToY = mText.getLayout().getLineTop(scrollToLine);
      // below the first line, scroll a further two thirds of a line height
      if (scrollToLine > 0) {
        scrollToY += mText.getLineHeight() * 2 / 3;
      }
      if (smoothly && mAnimEnabled) {
        startLyricSmoothScroll(scrollToY, force);
      } else if (mScrollView != null && (mEnableScroll || force)) {
        mScrollView.scrollTo(0, scrollToY);
      }
    }
  }

  private void startLyricSmoothScroll(final int toY, boolean force) {
    stopLyricSmoothScroll();
    // Automatic scrolling is skipped during a manual-scroll pause unless force is set;
    // manualScrollRunnable passes force = true.
    if (mScrollView != null && (mEnableScroll || force)) {
      final int offset = mScrollView.getScrollY();
      // Pixels per millisecond. For example, 300 px over SCROLL_TIME 500 ms gives 0.6, so at 250
      // ms the view sits at offset + 150.
      final float speed = ((float)(toY - offset)) / ((float)SCROLL_TIME);
      final long time = System.currentTimeMillis();
      mScrollRunnable = new Runnable() {

        public void run() {
          if (mScrollView != null) {
            long diff = System.currentTimeMillis() - time;
            // Once the time has passed, jump exactly to toY so integer rounding in the
            // interpolation leaves no gap.
            if (diff > SCROLL_TIME) {
              mScrollView.scrollTo(0, toY);
            } else {
              mScrollView.scrollTo(0, offset + (int)(diff * speed));
              // stopLyricSmoothScroll sets mScrollRunnable to null, so this check stops the chain
              // from re-posting after a cancel.
              if (mScrollRunnable != null)
                postDelayed(mScrollRunnable, SCROLL_DELAY);
            }
          }
        }
      };
      post(mScrollRunnable);
    }
  }

  private void stopLyricSmoothScroll() {
    if (mScrollRunnable != null) {
      removeCallbacks(mScrollRunnable);
      mScrollRunnable = null;
    }
  }

  /**
   * Any touch cancels the animation and pauses auto-scroll. Only on ACTION_UP is the resume
   * scheduled, MANUAL_SCROLL_DELAY ms later. The touch is not consumed, so the ScrollView still
   * scrolls.
   */
  public boolean onTouch(View v, MotionEvent event) {
    stopLyricSmoothScroll();
    mEnableScroll = false;
    removeCallbacks(manualScrollRunnable);
    // When mNeverScroll is set, nothing reschedules the resume, so mEnableScroll stays false after
    // a touch.
    if (event.getAction() == MotionEvent.ACTION_UP && !mNeverScroll) {
      postDelayed(manualScrollRunnable, MANUAL_SCROLL_DELAY);
    }
    return false;
  }

  public boolean onKey(View v, int keyCode, KeyEvent event) {
    // Only the up and down D-pad keys count as manual scrolling. Returning false lets the
    // ScrollView handle the key itself.
    if ((keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) && !mNeverScroll) {
      stopLyricSmoothScroll();
      mEnableScroll = false;
      removeCallbacks(manualScrollRunnable);
      postDelayed(manualScrollRunnable, MANUAL_SCROLL_DELAY);
    }
    return false;
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Smooth and instant scrolling only work when this view is the direct child of a ScrollView;
    // otherwise mScrollView stays null.
    if (getParent() != null && getParent() instanceof ScrollView) {
      mScrollView = (ScrollView)getParent();
      mScrollView.setOnTouchListener(this);
      mScrollView.setOnKeyListener(this);
      mEnableScroll = true;
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    stopLyricSmoothScroll();
    // Unhook the listeners so the detached ScrollView no longer calls back into this view.
    if (mScrollView != null) {
      mScrollView.setOnTouchListener(null);
      mScrollView.setOnKeyListener(null);
      mScrollView = null;
    }
  }
  
  private Runnable manualScrollRunnable = new Runnable() {

    public void run() {
      mEnableScroll = true;
      scrollToCurrentLine(true, true);
    }
  };

  @Override
  protected void onLyricsStatusChanged(SongLyrics lyrics) {
    super.onLyricsStatusChanged(lyrics);
    int status = lyrics.getStatus();
    switch(status) {
    // Statuses 0 and 7 build the lyric text, 1 shows the spinner, and every other status shows the
    // message from getNoLyricString.
    case ISongLyrics.STATUS_OK:
    case ISongLyrics.STATUS_LYRICS_OK_NO_TIMING:
      initList();
      showProgress(false);
      break;
    case ISongLyrics.STATUS_SEARCHING:
      showProgress(true);
      break;
    default:
      showError(status);
      showProgress(false);
    }
  }

  public void setProgressBar(View pb) {
    // The new progress view takes over the old one's visibility, and the old one is hidden. A null
    // pb leaves showProgress with nothing to do.
    if (mProgress != pb) {
      final View oldProgress = mProgress;
      mProgress = pb;
      if (oldProgress != null) {
        if (mProgress != null) mProgress.setVisibility(oldProgress.getVisibility());
        oldProgress.setVisibility(GONE);
      }
    }
  }
  
  public void setAutomaticScrollingEnabled(boolean flag) {
    this.mNeverScroll = !flag;
  }
  
  public void setSmoothAnimationsEnabled(boolean flag) {
    this.mAnimEnabled = flag;
  }
  
  private void showProgress(boolean flag) {
    if (mProgress != null) {
      mProgress.setVisibility(flag ? View.VISIBLE : View.GONE);
    }
  }
  
  private void initList() {
    final List<LyricLine> lLyric = getLyrics().getAllLyrics();
    final int numOfLines = lLyric.size();
    // Entry i holds the start offset of line i, and the last entry holds the total length. For
    // example, "ab" and "c" give {0, 4, 7}.
    mTimeMarksPos = new int[numOfLines + 1];
    
    mText.setGravity(Gravity.TOP | Gravity.LEFT);

    final StringBuilder all_lyrics = new StringBuilder();
    
    mTimeMarksPos[0] = 0;
    for (int i = 0; i < numOfLines; i++) {
      LyricLine ll = lLyric.get(i);
      // Each line is followed by a blank line, and the two newlines count toward the next offset.
      all_lyrics.append(ll.toString() + "\n\n");
      mTimeMarksPos[i+1] = all_lyrics.length();
    }
    
    mText.setText(all_lyrics.toString(), TextView.BufferType.SPANNABLE);
    
    // Setting the text with the SPANNABLE buffer type is what makes this cast hold.
    mSpannStr = (Spannable) mText.getText();
    
    mText.setGravity(Gravity.CENTER_HORIZONTAL);

    // At first every line uses the "next" styles; moveLyrics then re-splits the ranges.
    if (mSpannStr.length() > 0) {
      mSpannStr.setSpan(mNextMarkerColorStyle, 0, mSpannStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      mSpannStr.setSpan(mNextMarkerFontStyle, 0, mSpannStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
  }
  
  @Override
  protected boolean restoreState(AbsLyricViewState state) {
    return true;
  }
  
  /**
   * Returns the text shown instead of lyrics for the given status.
   * 
   * @param status current lyrics status
   * @return message to display
   */
  protected abstract String getNoLyricString(int status);
  
  /**
   * Returns the position of the line getNextLyricLine picks for offset, or -1 when there are no
   * lyrics or no such line.
   */
  public long currentLinePos(long offset) {
    long result = -1;
    SongLyrics lyrics = getLyrics();
    if (lyrics != null) {
      LyricLine line = lyrics.getNextLyricLine(offset);
      if (line != null) {
        result = line.getPosition();
      }
    }
    return result;
  }

  private void showError(int status) {
    mText.setGravity(Gravity.CENTER);
    mText.setText(getNoLyricString(status));
  }

  /**
   * A replacement style applies only from the next moveLyrics or initList. The old span object
   * is removed from the text when it is replaced.
   */
  public final void setSelMarkerColorStyle(CharacterStyle style) {
    removeOldSpan(mSelMarkerColorStyle);
    mSelMarkerColorStyle = style;
  }

  private void removeOldSpan(CharacterStyle oldStyle) {
    if (mSpannStr != null && oldStyle != null) {
      mSpannStr.removeSpan(oldStyle);
    }
  }

  public final void setPrevMarkerColorStyle(CharacterStyle style) {
    removeOldSpan(mPrevMarkerColorStyle);
    mPrevMarkerColorStyle = style;
  }

  public final void setNextMarkerColorStyle(CharacterStyle style) {
    removeOldSpan(mNextMarkerColorStyle);
    mNextMarkerColorStyle = style;
  }

  public final void setSelMarkerFontStyle(CharacterStyle style) {
    removeOldSpan(mSelMarkerFontStyle);
    mSelMarkerFontStyle = style;
  }

  public final void setPrevMarkerFontStyle(CharacterStyle style) {
    removeOldSpan(mPrevMarkerFontStyle);
    mPrevMarkerFontStyle = style;
  }

  public final void setNextMarkerFontStyle(CharacterStyle style) {
    removeOldSpan(mNextMarkerFontStyle);
    mNextMarkerFontStyle = style;
  }

  // The error members of ILyricsView, which this view's base does not hold: a
  // message shows in place of the lyric text, as the no-lyrics messages do
  private String mErrorMessage;

  @Override
  public void showErrorMessage(String errorMessage) {
    mErrorMessage = errorMessage;
    mText.setGravity(Gravity.CENTER);
    mText.setText(errorMessage);
  }

  @Override
  public String getErrorMessage() {
    return mErrorMessage;
  }
}
