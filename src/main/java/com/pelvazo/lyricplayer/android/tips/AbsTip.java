package com.pelvazo.lyricplayer.android.tips;

import android.content.Context;
import android.view.View;

import com.pelvazo.lyricplayer.android.common.dialog.TipDialog;
import com.pelvazo.lyricplayer.android.preferences.PreferenceTools;

/**
 * A tip of a legacy screen's TipsList: its id, when it was last shown (TipsList stamps it from the
 * preferences before choosing), and the dialog content that a subclass fills in. By default a tip
 * shows once per screen and always qualifies.
 */
public abstract class AbsTip {

    private final String mId;
    private long mWhenLastDisplayed;
    private final Tip mConditions;

    public AbsTip(String id) {
        mId = id;
        mConditions = new Tip(id, 0, 0, 0, 0, 0, null);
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

    /** Conditions see this tip as a Tip of the same id. */
    public void addCondition(TipCondition condition) {
        mConditions.addCondition(condition);
    }

    /** Whether the tip's conditions hold now. */
    public boolean shouldDisplay(Context ctx) {
        return mConditions.shouldDisplay(ctx, new PreferenceTools(ctx));
    }

    /** Called once the user has closed the tip. */
    public void afterDisplay(Context ctx) {
        mConditions.afterDisplay(ctx, new PreferenceTools(ctx));
    }

    /** The action of a click on the tip's picture; none by default. */
    protected View.OnClickListener getOnImageClickListener() {
        return null;
    }

    public abstract void prepareDialog(Context ctx, TipDialog dialog);
}
