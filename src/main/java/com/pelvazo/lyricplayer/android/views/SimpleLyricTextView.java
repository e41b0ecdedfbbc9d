/*
 * Adapts the shared lyric text view to this app. It supplies a provider and sets the colors of the
 * active, previous and next lines, taken from XML attributes or from app defaults. It also maps
 * lyric statuses to the message shown when there are no lyrics.
 */
package com.pelvazo.lyricplayer.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;

import com.pelvazo.common.model.ISongLyrics;
import com.pelvazo.lyricplayer.android.R;

public class SimpleLyricTextView extends com.pelvazo.common.view.SimpleLyricTextView {

	public SimpleLyricTextView(Context context) {
		this(context, null);
	}

	public SimpleLyricTextView(Context context, AttributeSet attrs) {
		super(context, new AbsLyricView.Provider(context), attrs);

        int activeColorResId  = R.color.active_lyric_line; 
        int prevColorResId = R.color.prev_lyric_line;
        int nextColorResId = R.color.next_lyric_line;

        // Without attributes, as when the view is built in code through the one-argument
        // constructor, the app's default color resources are kept. With attributes, any color
        // missing from the XML also keeps its default, because getResourceId returns the value
        // passed in.
        if (attrs != null) {
            TypedArray alvta = context.obtainStyledAttributes(
                    attrs, com.pelvazo.lyricplayer.library.R.styleable.SimpleLyricView);

            activeColorResId  = alvta.getResourceId(R.styleable.SimpleLyricView_activeLineColor, activeColorResId);
            prevColorResId = alvta.getResourceId(R.styleable.SimpleLyricView_previousLineColor, prevColorResId);
            nextColorResId = alvta.getResourceId(R.styleable.SimpleLyricView_nextLineColor, nextColorResId);
            alvta.recycle();
        }

        mSelMarkerColorStyle = new ForegroundColorSpan(getResources().getColor(activeColorResId));
        mPrevMarkerColorStyle = new ForegroundColorSpan(getResources().getColor(prevColorResId));
        mNextMarkerColorStyle = new ForegroundColorSpan(getResources().getColor(nextColorResId));
        
        // all lines use the normal font style, highlighting is done by color only
        mSelMarkerFontStyle = new StyleSpan(Typeface.NORMAL);
        mPrevMarkerFontStyle = new StyleSpan(Typeface.NORMAL);
        mNextMarkerFontStyle = new StyleSpan(Typeface.NORMAL);
	}

    @Override
    protected String getNoLyricString(int status) {

        // Only connection failures and publisher blocks get their own text. Every other status,
        // including unknown ones, falls back to the generic no-lyrics message.
        switch (status) {
        case ISongLyrics.STATUS_CAN_NOT_CONNECT:
            return getContext().getString(R.string.user_communications_error2);
        case ISongLyrics.STATUS_BLOCKED_BY_PUBLISHER:
            return getContext().getString(R.string.blocked_lyrics);
        default:
            return getContext().getString(R.string.no_lyrics_found);
        }
    }

}
