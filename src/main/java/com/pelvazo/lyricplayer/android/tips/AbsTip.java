package com.pelvazo.lyricplayer.android.tips;

import android.content.Context;
import android.view.View;

import com.pelvazo.lyricplayer.android.common.dialog.TipDialog;

/**
 * A tip of a legacy screen's TipsList: its id, when it was last shown (TipsList stamps it from the
 * preferences before choosing), and the dialog content that a subclass fills in. By default a tip
 * shows once per screen and always qualifies.
 */
public abstract class AbsTip {

    private final String mId;
    private long mWhenLastDisplayed;

    public AbsTip(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }

    public long getWhenLastDisplayed() {
        return mWhenLastDisplayed;
    }

    public void setWhenLastDisplayed(long whenLastDisplayed) {
        mWhenLastDisplayed = whenLastDisplayed;
    }

    /** A tip already shown on this screen is not chosen again. */
    public boolean isOnlyOnce() {
        return true;
    }

    /** Whether the tip's conditions hold now. */
    public boolean shouldDisplay(Context ctx) {
        return true;
    }

    /** Called once the user has closed the tip. */
    public void afterDisplay(Context ctx) {
    }

    /** The action of a click on the tip's picture; none by default. */
    protected View.OnClickListener getOnImageClickListener() {
        return null;
    }

    public abstract void prepareDialog(Context ctx, TipDialog dialog);
}
