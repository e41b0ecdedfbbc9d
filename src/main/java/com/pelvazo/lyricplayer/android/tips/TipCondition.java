package com.pelvazo.lyricplayer.android.tips;

import android.content.Context;

import com.pelvazo.lyricplayer.android.preferences.PreferenceTools;

import java.io.Serializable;

/**
 * Condition of whether tip should be displayed or not. See evaluate() and
 * afterDisplay() methods of subclasses for details.
 */
public abstract class TipCondition implements Serializable {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Only identifies the condition type, for example "app_usage". It is not used to evaluate
     * anything.
     */
    private String mId;
    
    public TipCondition(String id) {
        mId = id;
    }
    
    public String getId() {
        return mId;
    }
    
    /**
     * Evaluates whether tip should be shown or not.
     * Should not have any side-effects, because tips can be not shown
     * due to other conditions like tips-queue or notification priorities.
     */
    public abstract boolean evaluate(Context ctx, PreferenceTools prefs, Tip tip);
    
    /**
     * The place for side-effects of displaying.
     */
    public abstract void afterDisplay(Context ctx, PreferenceTools prefs, Tip tip);
}
