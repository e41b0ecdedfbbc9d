/*
 * Shows a list of lyric items as one text block and scrolls so that a chosen item sits in the
 * vertical center of the view. LyricHolder turns the items into text: a header of blank lines,
 * then each item wrapped to one or two display lines and followed by a blank line. For each item
 * it records the first text line and the character offsets. setItems and every layout rebuild that
 * text and restore the last requested item. setTopItem maps an item to its text line, and
 * scrollToLine either jumps there or starts an animation that mScrollHandler advances every few
 * milliseconds, always moving through forceScrollTo because the public scrollTo does nothing.
 */
package com.pelvazo.lyricplayer.android.views;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pelvazo.common.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

public class TextListScroller extends TextView {

    private static final int DEFAULT_TOP_OFFSET = 0;
    private static final int DEFAULT_ANIM_DELAY = 50;
    /**
     * Polling interval in milliseconds between animation steps.
     */
    private static final int DELAY = 10;
    /**
     * Time in milliseconds an animated scroll takes to cover its distance; the velocity is derived
     * from it.
     */
    private static final int ANIM_DURATION = 300;

    /**
     * Item index last asked for, reapplied after each layout; -1 means none, and the holder maps
     * it to -1 so refresh does not scroll.
     */
    private int mLastTopItemIndex = -1;
    private int mTopOffset = DEFAULT_TOP_OFFSET;

    /**
     * Time of the last animation step; animateYTo sets it animDelay milliseconds ahead, so steps
     * before then see a negative delta and do not move.
     */
    private long mLastUpdateTime;
    
    /**
     * Runs one animation step per message: moves scrollY by velocity times the milliseconds since
     * the last step, clamps at the target, and re-posts a copy every DELAY ms until the target is
     * reached. Example: a 600 px distance gives 2 px/ms, so a 10 ms gap moves 20 px.
     */
    private Handler mScrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            long currTime = System.currentTimeMillis();
            long timeDelta = currTime - mLastUpdateTime;

            ScrollTask task = (ScrollTask)msg.obj;
            if (timeDelta > 0) {
                int step = (int)(task.getScrollVelocity() * timeDelta);
                // When the product truncates to zero, e.g. 0.3 px/ms over 1 ms, move one pixel in
                // the velocity's direction so that slow animations still progress.
                if (step == 0) {
                    step = (int)Math.signum(task.getScrollVelocity());
                }
                int y = step + getScrollY();
                // Clamp so the step never passes the target in either direction.
                if ((task.getScrollVelocity() > 0 && y > task.getScrollTarget())
                        || (task.getScrollVelocity() < 0 && y < task.getScrollTarget())) {
                    y = task.getScrollTarget();
                }
                forceScrollTo(getScrollX(), y);
                mLastUpdateTime = currTime;
            }
            
            if ((getScrollY() < task.getScrollTarget() && task.getScrollVelocity() > 0) || 
                  (getScrollY() > task.getScrollTarget() && task.getScrollVelocity() < 0)){
                // A copy is obtained because the handled message is recycled once handleMessage
                // returns.
                this.sendMessageDelayed(Message.obtain(msg), DELAY);
            }
            
        }      
    };


    /**
     * Measures with its own copy of the view's paint as it was at construction, so setAssumeBold
     * and setAssumeTextSize change only that copy.
     */
    private LyricHolder mLyricHolder = new LyricHolder(getPaint());

    public TextListScroller(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TextListScroller(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextListScroller(Context context) {
        this(context, null, 0);
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        refresh();
    }
    
    public void setTopOffset(int value) {
        mTopOffset = AndroidUtils.getScaledPixels(getContext(), value);
    }
    
    public void clearLyrics() {
        forceScrollTo(getScrollX(), 0);  // ensure that reset to the begining happens quickly
        setItems(null);
        setText(null);
    }
    
    public void setAssumeBold(boolean bold) {
        mLyricHolder.setPaintBold(bold);
    }

    public void setAssumeTextSize(float px) {
        mLyricHolder.setPaintSize(px);
    }

    /**
     * Forgets the last item index and resets the scroll to the top before rebuilding, so no stale
     * item position is restored.
     */
    public void setItems(List<? extends Object> lyricLines) {
        mLyricHolder.setLyricLines(lyricLines);
        mLastTopItemIndex = -1;
        forceScrollTo(getScrollX(), 0);
        refresh();
    }
    
    /**
     * The holder rebuilds only when the content width changed; the text is then set again and the
     * view jumps, without animation, to the last requested item.
     */
    private void refresh() {
        int width = this.getWidth() - this.getPaddingLeft() - this.getPaddingRight();
        mLyricHolder.setMaxDisplayWidth(width);
        setText(mLyricHolder.getStrBuilder());
        setTopItem(mLastTopItemIndex, false);
    }
    
    protected LyricHolder getLyricHolder() {
        return mLyricHolder;
    }
    
    public void setTopItem(int index) {
        setTopItem(index, true);
    }

    /**
     * Only path to super.scrollTo, since scrollTo is overridden to ignore calls.
     */
    public void forceScrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    /** make user scroll not accessible */
    @Override
    public void scrollTo(int x, int y) {
    }

    public void setTopItem(int index, boolean withAnimation) {
        setTopItem(index, withAnimation, DEFAULT_ANIM_DELAY);
    }

    /**
     * Records the index before mapping it, so refresh can reapply it after a rebuild; indexes
     * outside the item list map to -1 and leave the scroll unchanged.
     */
    protected void setTopItem(int index, boolean withAnimation, int animDelay) {
        mLastTopItemIndex = index;
        int i = mLyricHolder.getTextLineIndexForLine(mLastTopItemIndex);
        if (i != -1) {
            scrollToLine(i, withAnimation, animDelay);
        }
    }

    public void scrollToLine(int index) {
        scrollToLine(index, true);
    }

    public void scrollToLine(int index, boolean withAnimation) {
        scrollToLine(index, withAnimation, DEFAULT_ANIM_DELAY);
    }
    
    protected void scrollToLine(int index, boolean withAnimation, int animDelay) {
        // Place the target line in the vertical center of the view.
        mTopOffset = ( (this.getHeight() - this.getPaddingTop() - this.getPaddingBottom()) / 2) - (this.getLineHeight() / 2);
        int y = Math.max(0, getYForLines(index)) - mTopOffset;
        // Doing nothing when already at y also keeps animateYTo from starting with zero velocity.
        if (y != getScrollY()) {
            if (withAnimation) {
                animateYTo(y, animDelay);
            }
            else {
                forceScrollTo(getScrollX(), y);
            }
        }
    }
    
    /**
     * Assumes every text line has the same height.
     */
    private int getYForLines(int lines) {
        return Math.round(lines * getLineHeight());
    }


    /**
     * Replaces any running animation, because all of its messages use what 0, with one whose
     * velocity covers the distance in ANIM_DURATION ms; going from scrollY 0 to -150 gives -0.5
     * px/ms. The first message goes out at once, but movement starts only after animDelay ms.
     */
    private boolean animateYTo(int dstY, int animDelay) {
        mScrollHandler.removeMessages(0);
        long currTime = System.currentTimeMillis();
        int distance = dstY - getScrollY();
        float velocity = distance / ((float)ANIM_DURATION);

        ScrollTask scrollTask = new ScrollTask(dstY, velocity);
        mLastUpdateTime = currTime + animDelay;
        Message message = Message.obtain(mScrollHandler, 0, scrollTask);
        message.sendToTarget();
        return true;
    } 
    
    public void setTopLines(String value) {
        mLyricHolder.setHeader(value);
    }

    /**
     * Immutable target y and velocity in pixels per millisecond for one animation; the sign of the
     * velocity gives the direction.
     */
    static class ScrollTask {
        private final int mScrollTarget;
        private final float mScrollVelocity;
        
        public ScrollTask(int scrollTarget, float scrollVelocity) {
            mScrollTarget = scrollTarget;
            mScrollVelocity = scrollVelocity;
        }

        public int getScrollTarget() {
            return mScrollTarget;
        }

        public float getScrollVelocity() {
            return mScrollVelocity;
        }

    }
    
    static class LyricHolder {

        /**
         * Blank lines placed before the first item; their newline count sets the text line of the
         * first item.
         */
        private static final String DEFAULT_HEADER = "\n\n\n\n\n";

        private TextPaint mPaint = null;
        private ArrayList<String> mLines = new ArrayList<String>();
        private int mWidth = 0;
        private SpannableStringBuilder mStrBuilder = new SpannableStringBuilder();

        /**
         * Parallel arrays indexed by item: first text line, offset of the item's first character,
         * and offset of the blank separator newline after it.
         */
        private int[] mLineIndexes = new int[0];
        private int[] mStartOffsets = new int[0];
        private int[] mEndOffsets = new int[0];

        private String mHeader = DEFAULT_HEADER;

        public LyricHolder(TextPaint paint) {
            mPaint = new TextPaint(paint);
            reinit();
        }
        
        public SpannableStringBuilder getStrBuilder() {
            return mStrBuilder;
        }
        
        public int getLinesCount() {
            return mLines.size();
        }
        
        public int getTextLineIndexForLine(int index) {
            return (index >= 0 && index < mLineIndexes.length)? mLineIndexes[index] : -1;  
        }

        public int getStartOffsetForLine(int index) {
            return (index >= 0 && index < mStartOffsets.length)? mStartOffsets[index] : -1;
        }
        
        public int getEndOffsetForLine(int index) {
            return (index >= 0 && index < mEndOffsets.length)? mEndOffsets[index] : -1;
        }

        /**
         * Null gives an empty list; each item is stored through toString.
         */
        public void setLyricLines(List<? extends Object> lines) {
            mLines = new ArrayList<String>();
            if (lines != null) {
                for(Object o: lines) {
                    mLines.add(o.toString());
                }
            }
            reinit();
        }
        
        /**
         * Negative widths count as zero, and an unchanged width keeps the current text.
         */
        public void setMaxDisplayWidth(int displayWidth) {
            if (displayWidth < 0) {
                displayWidth = 0;
            }
            if (displayWidth != mWidth) {
                mWidth = displayWidth;
                reinit();
            }
        }

        public void setHeader(String header) {
            mHeader = header;
            reinit();
        }

        private void reinit() {
            mLineIndexes = new int[mLines.size()];
            mStartOffsets = new int[mLines.size()];
            mEndOffsets = new int[mLines.size()];
            mStrBuilder.clear();
            mStrBuilder.clearSpans();
            if (mWidth <= 0) {
                for (int i = 0; i < mLines.size(); i++) {
                    mLineIndexes[i] = 0;
                    mStartOffsets[i] = 0;
                    mEndOffsets[i] = 0;
                }
                return;
            }

            mStrBuilder.append(mHeader);
            // Line counting starts at the header's line count.
            int lineIndex = mHeader.length() - mHeader.replace("\n", "").length();
            for (int i = 0; i < mLines.size(); i++) {
                String t = mLines.get(i);
                mLineIndexes[i] = lineIndex;
                mStartOffsets[i] = mStrBuilder.length();
                boolean isWrapped = appendWrappedText(mPaint, t, mWidth, mStrBuilder);
                mStrBuilder.append("\n");
                mEndOffsets[i] = mStrBuilder.length() - 1;
                if (isWrapped) {
                    lineIndex += 3;
                } else {
                    lineIndex += 2;
                }
            }
            // Trailing blank lines leave room below the last item.
            mStrBuilder.append("\n\n\n");
        }

        /**
         * Appends t as one line when its measured width fits; otherwise it appends exactly two
         * lines. The first breaks at the last space within the width, or at the width when there
         * is no space. The second takes what fits after that and ends in "..." if text remains and
         * it has at least three characters. Returns whether the text was split.
         */
        private static boolean appendWrappedText(Paint p, String t, int width, SpannableStringBuilder builder) {
            boolean wrapped;
            int widthFloor = Math.round(p.measureText(t));
            if (widthFloor <= width) {
                builder.append(t + "\n");
                wrapped = false;
            } else {
                wrapped = true;
                int numberOfCharacters = p.breakText(t, true, width, null);
                String firstLine = t.substring(0, numberOfCharacters);
                int seperatorIndex = firstLine.lastIndexOf(" ");
                int skip = 1;
                if (seperatorIndex < 0) {
                    seperatorIndex = firstLine.length();
                    skip = 0;
                }
                builder.append(t.substring(0, seperatorIndex) + "\n");
                // Measuring starts at the separator, so the count includes the space itself, which
                // skip then drops from the second line.
                numberOfCharacters = p.breakText(t, seperatorIndex, t.length(), true, width, null);
                String secondLine;
                if (numberOfCharacters > 0) {
                    // Starts after the separator character; when no space was found it starts at
                    // the break point.
                    secondLine = t.substring(seperatorIndex + skip, seperatorIndex + numberOfCharacters);
                } else {
                    secondLine = "";
                }
                // Example: with about 20 characters per line and a 50-character text whose last
                // fitting space is at 15, the first line is characters 0 to 14 and the second 16
                // to 34, with its last three replaced by "...".
                if (seperatorIndex + numberOfCharacters < t.length() && secondLine.length() >= 3) {
                    builder.append(secondLine.substring(0, secondLine.length() - 3) + "..." + "\n");
                } else {
                    builder.append(secondLine + "\n");
                }
            }
            return wrapped;
        }

        /**
         * Takes effect at the next rebuild, since only reinit measures with this paint.
         */
        public void setPaintBold(boolean enabled) {
            mPaint.setTypeface(enabled? Typeface.DEFAULT_BOLD: Typeface.DEFAULT);
        }

        public void setPaintSize(float size) {
            mPaint.setTextSize(size);
        }
    }

}
