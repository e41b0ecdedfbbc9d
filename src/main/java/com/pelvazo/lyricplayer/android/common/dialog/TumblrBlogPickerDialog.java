/*
 * Lets the user pick one name from a list of blog names passed in through setArguments, and
 * returns it to the caller. The result is preset to canceled, so Cancel or backing out reports
 * RESULT_CANCELED. Tapping a name stores it under KEY_BLOG_NAME_CHOSEN with RESULT_OK and closes.
 * Missing arguments or fewer than two names close the dialog at once.
 */
package com.pelvazo.lyricplayer.android.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvazo.lyricplayer.android.common.activity.AbsDialogFragment;
import com.pelvazo.lyricplayer.android.common.activity.AlertDialogForFragment;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.library.R;

import java.util.ArrayList;
import java.util.List;

public class TumblrBlogPickerDialog extends AbsDialogFragment {

    private static final String KEY_BLOG_NAMES = "key_blog_names";
    /**
     * Public so that callers can read the chosen name from the result bundle.
     */
    public static final String KEY_BLOG_NAME_CHOSEN = "key_blog_name_chosen";

    /**
     * Kept in a field so the click listener can turn the tapped index back into a name.
     */
    private List<String> mListItems;

    public void setArguments(ArrayList<String> blogNames) {
        Bundle args = new Bundle();
        args.putStringArrayList(KEY_BLOG_NAMES, blogNames);
        setArguments(args);
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        
        // Set first, so that every exit except a tap reports canceled.
        setResult(Activity.RESULT_CANCELED);

    	AlertDialogForFragment dialog = null;
        Bundle args = getArguments();
        if (args == null) {
            goBack();
        } else {
            mListItems = args.getStringArrayList(KEY_BLOG_NAMES);
            // A single name needs no choice; TumblrLoginActivity uses one name directly and opens
            // this picker only for more than one.
            if (null == mListItems || mListItems.size() < 2) {
                goBack();                            
            } else {
                dialog = new AlertDialogForFragment(getActivity());
                dialog.setTitle(R.string.select_blog);
                // Passing -1 means no row starts out checked.
                dialog.setSingleChoiceItems(mListItems.toArray(new String[mListItems.size()]), -1,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        final String result = mListItems.get(whichButton);
                        // set result
                        Bundle data = new Bundle();
                        data.putString(KEY_BLOG_NAME_CHOSEN, result);
                        setResult(Activity.RESULT_OK, data);
                        goBack();
                    }
                });
                
                dialog.setNegativeButton(R.string.cancel, null);
            }
        }
        // Null when goBack was already called above.
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // shouldn't be called since we override onCreateDialog above
        return null;  
    }
    
    @Override
    public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen() {
        return PelvaZoAnalytics.TwAnalyticScreen.SLEEP_TIMER;
    }
}
