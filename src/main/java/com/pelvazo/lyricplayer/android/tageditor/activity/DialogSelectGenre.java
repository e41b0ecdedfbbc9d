/*
 * Offers the tag library's default genre names as a one-choice dialog list and returns the tapped
 * name as the fragment result. onCreate prepares a sorted copy of the names and a canceled result,
 * onCreateDialog lists that copy, and onClickExt looks the tapped row up in the same array and
 * stores the string under KEY_ITEM.
 */
package com.pelvazo.lyricplayer.android.tageditor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.common.activity.AbsDialogFragment;
import com.pelvazo.lyricplayer.android.common.activity.AlertDialogForFragment;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.library.R;

import entagged.audioformats.Tag;

import java.util.Arrays;

public class DialogSelectGenre extends AbsDialogFragment implements AlertDialogForFragment.OnClickListenerExt {
    
    private static final String KEY_BASE = DialogSelectGenre.class.getName();
    private static final String KEY_ITEM = KEY_BASE + ".item";
    
    /**
     * Sorted genre names; row indexes from the dialog index into this array.
     */
    private String[] mGenres;
    
    
    /**
     * Null when there is no bundle or no stored genre.
     */
    public static String getResultItem(Bundle resultData) {
        return (resultData != null ? resultData.getString(KEY_ITEM) : null);
    }
    
    
    // ------------------------------------------------------------------------
    // Android methods
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Cloned so the sort below reorders only this fragment's copy, not the shared static
        // array.
        mGenres = Tag.DEFAULT_GENRES.clone();
        // Case-insensitive, so lowercase and capitalised names interleave alphabetically rather
        // than all capitalised names coming first.
        Arrays.sort(mGenres, String.CASE_INSENSITIVE_ORDER);
        
        setResult(Activity.RESULT_CANCELED);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
       
        AlertDialogForFragment dlg = new AlertDialogForFragment(getContext());
        
        dlg.setTitle(R.string.select_genre);
        dlg.setItems(mGenres, this);
        dlg.setCanceledOnTouchOutside(true);
        
        return dlg;
    }
    
    
    @Override
    public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen() {
        return null;
    }
    

    // ------------------------------------------------------------------------
    // OnClickListenerExt methods
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        onClickExt(dialog, which);
    }
    
    @Override
    public boolean onClickExt(DialogInterface dialog, int which) {
        
        Log.d("DialogSelectGenre::onClickExt: item=" + which);
        
        Bundle resultData = new Bundle();
        // which is a row of the sorted list, so it indexes mGenres, not Tag.DEFAULT_GENRES.
        resultData.putString(KEY_ITEM, mGenres[which]);
        setResult(Activity.RESULT_OK, resultData);
        return true;
    }

}
