/*
 * Holds one tip's id, resource ids and analytics label, plus a list of conditions that gate it.
 * shouldDisplay asks the conditions in order, and afterDisplay lets each one record that the tip
 * was shown. The class is Serializable, so a whole tip, conditions included, can travel in a
 * dialog's argument Bundle.
 */
package com.pelvazo.lyricplayer.android.tips;

import android.content.Context;

import com.pelvazo.lyricplayer.android.preferences.PreferenceTools;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Tip is like a dialog, but shows less often.
 */
public class Tip implements Serializable {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Stays null until the first addCondition call, and both loops treat null as having no
     * conditions.
     */
    private ArrayList<TipCondition> mConditions;
    
    private String mId = null;
    private int mResTitle;
    private int mResMessage;
    private int mResImage;
    /**
     * TipDialog treats a value of zero or less as meaning the tip has no link.
     */
    private int mResActionLink;
    private int mResPositiveButtonText;
    private String mAnalyticsAction;
    
    public Tip(String id, int titleStringRes, int messageStringRes, int imageRes,
            int actionLinkStringRes, int positiveButtonTextStringRes, String analyticsAction) {
        mId = id;
        mResTitle = titleStringRes;
        mResMessage = messageStringRes;
        mResImage = imageRes;
        mResActionLink = actionLinkStringRes;
        mResPositiveButtonText = positiveButtonTextStringRes;
        mAnalyticsAction = analyticsAction;
    }
    
    public String getId() {
        return mId;
    }

    public int getResTitle() {
        return mResTitle;
    }

    public int getResMessage() {
        return mResMessage;
    }

    public int getResImage() {
        return mResImage;
    }

    public int getResActionLink() {
        return mResActionLink;
    }

    public int getResPositiveButtonText() {
        return mResPositiveButtonText;
    }

    public String getAnalyticsAction() {
        return mAnalyticsAction;
    }

    public boolean shouldDisplay(Context ctx, PreferenceTools prefs) {
        
        if (mConditions != null) {
            for(TipCondition c : mConditions) {
                // Conditions are combined with AND. The first one that fails ends the loop, so
                // later conditions are not evaluated on that call.
                if (!c.evaluate(ctx, prefs, this)) {
                    return false;
                }
            }
            return true;
        }
        
        // if no conditions present, then show
        return true;
    }
    
    public void addCondition(TipCondition condition) {
        if(mConditions ==null) {
            mConditions = new ArrayList<TipCondition>();
        }
        mConditions.add(condition);
    }

    /**
     * Called once the tip is on screen. Each condition records its own state; for example,
     * AppUsagesCondition saves the current session number.
     */
    public void afterDisplay(Context ctx, PreferenceTools prefs) {
        if (mConditions != null) {
            for(TipCondition c : mConditions) {
                c.afterDisplay(ctx, prefs, this);
            }
        }
    }
}
