/*
 * Highlights the current top line of the lyric text before handing off to
 * TextListScroller.setTopItem. It applies a TextAppearanceSpan, built from the resource passed to
 * the constructor, to that line's character range. The span is created on first use, when bold
 * text and a size from AndroidUtils.getScaledPixels with 14 are also set on the base. Each call
 * first clears every span from the holder's shared builder, so only one line is highlighted at a
 * time.
 */
package com.pelvazo.lyricplayer.android.views;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;

import com.pelvazo.common.AndroidUtils;

public class HighlightableTextListScrollerView extends TextListScroller {
	private TextAppearanceSpan mSpan;
	private final int mTextAppearanceRes;

	public HighlightableTextListScrollerView(Context context, AttributeSet attrs,
			int defStyle, int res) {
		super(context, attrs, defStyle);
		mTextAppearanceRes = res;
	}

	public HighlightableTextListScrollerView(Context context, AttributeSet attrs,
			int res) {
		super(context, attrs);
		mTextAppearanceRes = res;
	}

	public HighlightableTextListScrollerView(Context context, int res) {
		super(context);
		mTextAppearanceRes = res;
	}

	@Override
	protected void setTopItem(int line, boolean withAnimation, int delay) {
		if (mSpan == null) {
			mSpan = new TextAppearanceSpan(getContext(), mTextAppearanceRes);
			
			setAssumeBold(true);
			setAssumeTextSize(AndroidUtils.getScaledPixels(getContext(), 14));
		}

		
		LyricHolder lyricHolder = getLyricHolder();
		SpannableStringBuilder strBuilder = lyricHolder.getStrBuilder();
		// clearSpans removes all spans on the shared builder, including the one set on the
		// previous line.
		strBuilder.clearSpans();

		int stratOffset = lyricHolder.getStartOffsetForLine(line);
		int endOffset = lyricHolder.getEndOffsetForLine(line);
		// A line with an offset of -1 or an empty range gets no span; for example, start 10 and
		// end 10 leaves the text plain.
		if (stratOffset != -1 && endOffset != -1 && endOffset > stratOffset) {
			// With EXCLUSIVE_EXCLUSIVE, text inserted exactly at either boundary is not styled.
			strBuilder.setSpan(mSpan, stratOffset, endOffset, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		// The highlighted text is set before the base class moves to the line.
		setText(strBuilder);
		super.setTopItem(line, withAnimation, delay);
	}
}
