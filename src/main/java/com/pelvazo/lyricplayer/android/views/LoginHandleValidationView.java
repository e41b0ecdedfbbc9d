/*
 * Icon that shows the result of checking a login handle: a progress indicator, an accepted mark or
 * a rejected mark. It remembers which child it made visible, so each show call first hides that
 * one and at most one of the three stays visible.
 */
package com.pelvazo.lyricplayer.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.pelvazo.lyricplayer.library.R;

public class LoginHandleValidationView extends RelativeLayout {

    /**
     * Id of the child made visible by the last show call; the next show call hides it.
     */
    private int showingViewId;

    public LoginHandleValidationView(Context context) {
        this(context, null);
    }

    public LoginHandleValidationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoginHandleValidationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater.from(context).inflate(R.layout.login_handle_validation_icon, this, true);
    }

    /**
     * INVISIBLE rather than GONE keeps the hidden icon's space, so the layout does not shift
     * between states.
     */
    private void hideShownView() {
        View shownView = findViewById(showingViewId);
        if (shownView != null) {
            shownView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The hide runs before showingViewId is overwritten; swapping the order would hide the wrong
     * view.
     */
    public void showProgress() {
        hideShownView();
        showingViewId = R.id.progress;
        findViewById(R.id.progress).setVisibility(View.VISIBLE);
    }

    public void showAccepted() {
        hideShownView();
        showingViewId = R.id.accept;
        findViewById(R.id.accept).setVisibility(View.VISIBLE);
    }

    public void showRejected() {
        hideShownView();
        showingViewId = R.id.reject;
        findViewById(R.id.reject).setVisibility(View.VISIBLE);
    }
}
