/*
 * Picks at most one tip per screen entry and records when it was shown, keeping its bookkeeping in
 * a private SharedPreferences file under keys built from the screen id. getTipForDisplay runs
 * validateSession, then skipScreen, then chooseATip, and caches the result in mSelectedTip until
 * that tip's dialog is cancelled. onCreateDialog and onPrepareDialog give that tip a TipDialog;
 * cancelling the dialog calls markAsShown and the tip's afterDisplay, which is when per-tip
 * timestamps and the last session UUID are written. needsUpgrade and upgrade carry state over from
 * an older preferences file that holds an integer tip index per screen.
 */
package com.pelvazo.lyricplayer.android.tips;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.UserSession;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.common.dialog.TipDialog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class TipsList {

    public static final String PREFS_LAST_TIP_ID_OLD = "last_tip_";
    public static final String PREFS_LAST_TIP_SESS_OLD = "last_tip_sess_";
    
    /**
     * This is the current preferences file returned by getPrefs(Context); condition classes also
     * store their own baselines in it.
     */
    private static final String PREFS_FILE2 = "prefs-file2";
    private static final String PREFS_FILE_OLD = "tips-data";
    
    public static final int TIP_DIALOG = R.id.dialog_tips;


    private static final String PREF_SCREEN_DATA = "screen";

    /** The number of remaining screens to skip */
    private static final String PREF_SKIP_SCREENS = "screen-skips";
    
    private static final String PREF_LAST_SESSION = "session";
        
    private static final String PREF_WHEN_DISPLAYED = "when_displayed";
    
    private String mId;
    private TipDialog mCurrentDialog;
    /**
     * Zero disables skipping; otherwise the value seeds the stored per-screen skip counter the
     * first time skipScreen runs for this screen.
     */
    private int mScreenSkips;
    /**
     * Keyed by tip id; addTip rejects duplicates, so each id maps to exactly one tip and one set
     * of stored keys.
     */
    private HashMap<String, AbsTip> mTips = new HashMap<String, AbsTip>();
    /**
     * getTipForDisplay returns this cached choice without re-evaluating; only the cancel listener
     * set in onPrepareDialog clears it.
     */
    private AbsTip mSelectedTip;

    public TipsList(String screenId) {
        mId = screenId;
    }
        
    public static SharedPreferences getPrefs(Context ctx, String prefsFileName) {
        return ctx.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
    }
    
    public static SharedPreferences getPrefs(Context ctx) {
        return getPrefs(ctx, PREFS_FILE2);
    }
        
    /**
     * Set the number of screens to skip, before tip display 
     * @param screenSkips
     */
    public void setSkipScreenCount(int screenSkips) {
        mScreenSkips = screenSkips;
    }

    /**
     * Returns this so calls can be chained; a repeated id throws a plain Exception and leaves the
     * existing tip in place.
     */
    public TipsList addTip(AbsTip tip) throws Exception {
        String id = tip.getId();
        
        if (mTips.containsKey(id)) {
            throw new Exception("We already have a tip with id [" + id + "]");
        }
        
        mTips.put(id, tip);
        return this;
    }
    
    /**
     * Keys are plain concatenations: for example, screen id "abc" and name "session" give
     * "screenabcsession". The two-argument form appends "-tip-" and the tip id.
     */
    private String getKey(String name) {
        return PREF_SCREEN_DATA + mId + name;
    }
    
    private String getKey(String name, String tipId) {
        return getKey(name) + "-tip-" + tipId;
    }

    public AbsTip getTipForDisplay(Context ctx) {
        // Once a tip is chosen, every call returns that same tip, so the session and skip checks
        // run only while nothing is selected.
        if (mSelectedTip != null) return mSelectedTip;

        SharedPreferences prefs = getPrefs(ctx);

        // The order matters: a session that already showed a tip never uses up a skip, and a
        // skipped entry records the session so that later entries in it are refused too.
        if (!validateSession(ctx, prefs)) return null;
        
        if (skipScreen(ctx, prefs)) return null;
        
        mSelectedTip = chooseATip(ctx, prefs);
        return mSelectedTip;
    }
    
    private AbsTip chooseATip(Context ctx, SharedPreferences prefs) {
        AbsTip tip;
        Collection<AbsTip> allTips = mTips.values();

        // This drops once-only tips that were already shown and stamps each remaining tip with its
        // stored display time, which the sort below relies on.
        ArrayList<AbsTip> tips = filterDisplayed(prefs, allTips);

        //
        //  if the list of tips that remains is empty. That is, all tips have been
        //  displayed to the user on this screen, stop now.
        //
        
        if (tips.size() < 1) {
            Log.d("TIP: no new tips to display for screen [" + mId + "]");
            return null;
        }

        //
        //  Keep only the tips whose conditions currently hold.
        //
        
        tips = filterInvalid(ctx, prefs, tips);

        if (tips.size() < 1) {
            Log.d("TIP: no valid tips to display for screen [" + mId + "]");
            return null;
        }
        
        //
        //  Now, sort by how recently the tip was displayed.
        //

        Collections.sort(tips, new TipsComparator());

        // The comparator puts smaller timestamps first, so a never-shown tip (time 0) wins, and
        // otherwise the least recently displayed valid tip. The sort is stable, so ties keep the
        // HashMap iteration order.
        tip = tips.get(0);

        return tip;
    }

    private ArrayList<AbsTip> filterInvalid(Context ctx,
            SharedPreferences prefs, ArrayList<AbsTip> tips) {
        ArrayList<AbsTip> result = new ArrayList<AbsTip>(tips.size());
        
        for (AbsTip tip : tips) {
            if (tip.shouldDisplay(ctx)) {
                result.add(tip);
            }
        }
        
        return result;
    }

    private ArrayList<AbsTip> filterDisplayed(SharedPreferences prefs, Collection<AbsTip> tips) {
        ArrayList<AbsTip> result = new ArrayList<AbsTip>(tips.size());
    
        for (AbsTip tip : tips) {
            // A missing key reads as 0 and counts as never shown.
            long whenDisplayed = prefs.getLong(getKey(PREF_WHEN_DISPLAYED, tip.getId()), 0);
            
            if (0 != whenDisplayed) {
                if (tip.isOnlyOnce()) {
                    continue;
                }
            }
            
            tip.setWhenLastDisplayed(whenDisplayed);
            result.add(tip);
        }
        
        return result;
    }

    private boolean skipScreen(Context ctx, SharedPreferences prefs) {
        // With skipping disabled, no counter is read or written.
        if (0 == mScreenSkips) return false;
        
        // The counter defaults to mScreenSkips. With 2 skips, the first entry stores 1 and returns
        // true, an entry in a later session stores 0 and returns true, and every entry after that
        // returns false.
        long moreSkips = prefs.getLong(getKey(PREF_SKIP_SCREENS), mScreenSkips);
        
        if (0 == moreSkips) {
            //
            //  We shouldn't skip this time, and since we only do this
            //  check before scanning for tips, if we dont skip now,
            //  the counter will remain zero, no need to update.
            //
            
            return false;
        }
            
        //
        //  Otherwise, we should decrement the number of skips left
        //
    
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(getKey(PREF_SKIP_SCREENS), moreSkips - 1);
        // Recording the session makes validateSession refuse tips on this screen for the rest of
        // this session.
        editor.putString(getKey(PREF_LAST_SESSION), UserSession.getCurrentSessionUUID(ctx));
        editor.commit();
            
        return true;
    }
    
    /** 
     * Check that we have a valid session (saved), and we haven't already
     *  displayed the tip on this entry to this screen for this session. 
     */
    private boolean validateSession(Context ctx, SharedPreferences prefs) {
        // The "no_uuid" default means neither a tip nor a skip has been recorded for this screen
        // yet, so the check passes.
        String lastTipSess = prefs.getString(getKey(PREF_LAST_SESSION), "no_uuid");

        if (!"no_uuid".equals(lastTipSess)) {
            String sessId = UserSession.getCurrentSessionUUID(ctx);
            
            // If StringUtils.compare returns 0 for the stored and current UUIDs, this screen has
            // already shown or skipped a tip in this session.
            if (0 == StringUtils.compare(lastTipSess, sessId)) {
                //
                //  This session has already had a tip displayed on this screen.
                //
                
                Log.d("TIP: this session has already shown tip for screen [" + mId + "]");
                return false; 
            }
        
            if ("no_uuid".equals(lastTipSess)) {
                Log.d("TIP: no user session found, not tips for screen [" + mId + "]");
                return false;
            }
        
        }
        
        return true;
    }
    
    public Dialog onCreateDialog(Context ctx) {
        return new TipDialog(ctx);
    }
    

    /**
     * This must follow a call to getTipForDisplay that returned a tip; otherwise only a warning is
     * logged and the dialog is left as it is.
     */
    public void onPrepareDialog(final Context ctx, TipDialog dialog) {
        if (mSelectedTip == null) {
            Log.w("TIP: on prepare called, but no tip selected [" + mId + "]", new Exception("no tip selected"));
        } else {
            final AbsTip tip = mSelectedTip;
            
            tip.prepareDialog(ctx, dialog);
            
            // Only cancelling records the tip as shown and releases mSelectedTip; a dismiss
            // without a cancel leaves the same tip selected for the next getTipForDisplay.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    markAsShown(ctx, tip);
                    tip.afterDisplay(ctx);
                    
                    // clear the currently selected tip, it's finished being displayed
                    mSelectedTip = null;
                }
            });

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // The identity check keeps a newer dialog registered if an older one is
                    // dismissed after it.
                    if (mCurrentDialog == dialog) {
                        mCurrentDialog = null;
                    }
                }
            });
            
            // isDialogActive reports true from here until this dialog is dismissed.
            mCurrentDialog = dialog;
        }
    }

    public String getId() {
        return mId;
    }
    
    private void markAsShown(Context ctx, AbsTip tip) {
        markAsShown(ctx, tip.getId(), System.currentTimeMillis());
    }
    
    /**
     * Writes the session UUID and the timestamp in one commit, so a shown tip also blocks further
     * tips on this screen in the same session.
     */
    private void markAsShown(Context ctx, String tipId, long when) {
        SharedPreferences.Editor editor = getPrefs(ctx).edit();
        editor.putString(getKey(PREF_LAST_SESSION), UserSession.getCurrentSessionUUID(ctx));
        editor.putLong(getKey(PREF_WHEN_DISPLAYED, tipId), when);
        editor.commit();
    }
    
    /**
     * Sorts in ascending order of last display time; for example, tips shown at 1000 and at 0 are
     * ordered with 0 first.
     */
    private class TipsComparator implements Comparator<AbsTip> {
        @Override
        public int compare(AbsTip object1, AbsTip object2) {
            long when1 = object1.getWhenLastDisplayed();
            long when2 = object2.getWhenLastDisplayed();
            
            if (when1 > when2) {
                return 1;    
            } else if (when2 > when1) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    public int length() {
        return null == mTips ? 0 : mTips.size();
    }
    
    /**
     * Reads the old file's per-screen tip index, or -1 when it is absent.
     */
    private int getLastOldTipId(Context ctx) {
        SharedPreferences prefsOld = TipsList.getPrefs(ctx, TipsList.PREFS_FILE_OLD);

        return prefsOld.getInt(TipsList.PREFS_LAST_TIP_ID_OLD + mId, -1);
    }
    
    public boolean needsUpgrade(Context ctx) {
        return -1 != getLastOldTipId(ctx);
    }
    
    /**
     * newIds is indexed by the old integer tip ids, so it needs at least idOld + 1 entries. Ids 0
     * through idOld that have a non-empty new id are marked as shown, and empty entries are
     * skipped.
     */
    public void upgrade(Context ctx, String[] newIds) {
        int idOld = getLastOldTipId(ctx);
        String idNew;
        
        for (int i = idOld; i >= 0; i--) {
            idNew = newIds[i];
            if (!TextUtils.isEmpty(idNew)) {
                markAsShown(ctx, idNew, System.currentTimeMillis());
            }
        }

        // Removing the old key makes needsUpgrade return false afterwards, so the upgrade runs
        // only once per screen.
        SharedPreferences.Editor editor = getPrefs(ctx, TipsList.PREFS_FILE_OLD).edit();
        editor.remove(TipsList.PREFS_LAST_TIP_ID_OLD + mId);
        editor.commit();
    }

    public boolean isDialogActive() {
        return (null != mCurrentDialog);
    }
}
