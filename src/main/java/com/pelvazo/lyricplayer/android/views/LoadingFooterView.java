/*
 * Footer row for lists that load more items, showing either a loading message or a retry message.
 * Visibility and retry mode are stored as flags so callers can read back what they last set; the
 * view itself stays attached and only its inflated content is hidden or shown.
 */
package com.pelvazo.lyricplayer.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.pelvazo.lyricplayer.library.R;

public class LoadingFooterView extends LinearLayout {
    /**
     * Mirrors the last setFooterVisible call; it starts false even though the inflated content
     * starts in whatever state the layout gives it.
     */
    private boolean mIsVisible;
    private boolean mIsRetryText;
    private View mContent;

    public LoadingFooterView(Context context) {
        super(context);
        init();
    }

    public LoadingFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.loading_footer, this, true);
        mContent = findViewById(R.id.loading_footer);
    }

    public boolean isVisible() {
        return mIsVisible;
    }

    public void setFooterVisible(boolean isVisible) {
        // Hiding uses GONE, so the footer collapses to no height.
        mIsVisible = isVisible;

        // Only the content is shown or hidden, not LoadingFooterView itself.
        if (mIsVisible) {
            mContent.setVisibility(View.VISIBLE);
        } else {
            mContent.setVisibility(View.GONE);
        }
    }

    public boolean isShowingRetryText() {
        return mIsRetryText;
    }

    public void showRetryText(boolean isShowingRetryText) {
        mIsRetryText = isShowingRetryText;

        // Both texts are looked up on every call; exactly one of them ends up VISIBLE and the
        // other GONE.
        View loadingText = findViewById(R.id.loading_text);
        View retryText = findViewById(R.id.retry_text);
        if (isShowingRetryText) {
            loadingText.setVisibility(View.GONE);
            retryText.setVisibility(View.VISIBLE);
        } else {
            loadingText.setVisibility(View.VISIBLE);
            retryText.setVisibility(View.GONE);
        }
    }
}
