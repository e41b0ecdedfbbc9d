/*
 * Edits a song's type flags (alarm, music, notification, podcast, ringtone) as a checkbox dialog
 * and returns them packed into one int. The int from setArguments is unpacked into mValueOriginal
 * and mValueCurrent; the checkbox list shows mValueCurrent, which is packed back on save and on
 * OK. Unchecking music on a song that was music first opens a yes/no confirmation and keeps this
 * dialog open; onFragmentResult then finishes with music left off or put back, or leaves the
 * dialog open. The result stays canceled until setResultOk runs.
 */
package com.pelvazo.lyricplayer.android.tageditor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.common.DialogConfirmation;
import com.pelvazo.lyricplayer.android.common.activity.AbsDialogFragment;
import com.pelvazo.lyricplayer.android.common.activity.AlertDialogForFragment;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.android.tageditor.common.SongType;
import com.pelvazo.lyricplayer.android.viewpager.FragmentResultHandler;
import com.pelvazo.lyricplayer.library.R;

public class DialogSongTypes extends AbsDialogFragment implements AlertDialogForFragment.OnClickListenerExt, FragmentResultHandler {
    
    private static final String KEY_BASE = DialogSongTypes.class.getName();
    private static final String KEY_VALUE = KEY_BASE + ".value";
    
    /**
     * Request code that ties the confirmation's answer back to onFragmentResult.
     */
    private static final int REQUEST_RESETTING_MUSIC_CONFIRMATION = 1;
    /**
     * Labels indexed by SongType ordinal, so their order must match that enum's order;
     * onCreateDialog and songTypesIntToString both rely on this.
     */
    private static final int[] TEXTS = {
        R.string.song_type_alarm,
        R.string.music,
        R.string.song_type_notification,
        R.string.song_type_podcast,
        R.string.song_type_ringtone,
    };
    
    /**
     * Flags as passed in, one per SongType ordinal; not changed after onCreate.
     */
    private boolean[] mValueOriginal;
    /**
     * Flags as currently checked; the same array is handed to the checkbox list, and onClickExt,
     * onSaveInstanceState and setResultOk read it as the current choice.
     */
    private boolean[] mValueCurrent;
    
    
    public DialogSongTypes() {
    }
    
    /**
     * 0 when there is no bundle; a bundle without the key also reads as 0.
     */
    public static int getResultValue(Bundle resultData) {
        return (resultData != null ? resultData.getInt(KEY_VALUE) : 0);
    }
    
    /**
     * Must be called before the fragment is created, since onCreate reads the value from these
     * arguments.
     */
    public void setArguments(int value) {
        Bundle data = new Bundle();
        data.putInt(KEY_VALUE, value);
        super.setArguments(data);
    }
    
    
    // ------------------------------------------------------------------------
    // Android methods
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mValueOriginal = songTypesIntToArray(getArguments().getInt(KEY_VALUE));
        mValueCurrent = null;
        // After a recreation the saved, possibly edited flags win over the original arguments.
        if (savedInstanceState != null) {
            mValueCurrent = songTypesIntToArray(savedInstanceState.getInt(KEY_VALUE));
        }
        // Only reached without saved state, since songTypesIntToArray does not return null; the
        // copy keeps edits from touching mValueOriginal.
        if (mValueCurrent == null) {
            mValueCurrent = new boolean[mValueOriginal.length];
            System.arraycopy(mValueOriginal, 0, mValueCurrent, 0, mValueOriginal.length);
        }
        
        setResult(Activity.RESULT_CANCELED);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialogForFragment dlg = new AlertDialogForFragment(getContext());
        dlg.setTitle(R.string.select_song_type);
        
        // One label per flag, so every SongType needs an entry in TEXTS.
        CharSequence[] texts = new CharSequence[mValueCurrent.length];
        for (int cur = 0; cur < mValueCurrent.length; ++cur) {
            texts[cur] = getString(TEXTS[cur]);
        }
        dlg.setMultiChoiceItems(texts, mValueCurrent, null);

        dlg.setPositiveButton(DialogConfirmation.TEXT_BTN_OK, this);
        dlg.setCanceledOnTouchOutside(true);
        
        return dlg;
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the edited flags packed as an int, for onCreate to restore.
        outState.putInt(KEY_VALUE, songTypesArrayToInt(mValueCurrent));
    }
    
    
    @Override
    public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen() {
        return null;
    }
    

    // ------------------------------------------------------------------------
    // FragmentResultHandler methods
    
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle resultData) {
        
        Log.v("DialogSongTypes::onFragmentResult: req=" + requestCode + " code=" + resultCode);
        switch (requestCode) {
        case REQUEST_RESETTING_MUSIC_CONFIRMATION:
            
            if (resultCode == Activity.RESULT_OK) {
                // User confirmed that the song should not be 'music'
                Log.d("DialogSongTypes::onFragmentResult: reset.mus - confirmed");
                setResultOk();
                goBack(); // Complete the dialog
                
            } else if (resultCode == 1) {
                // User declined to leave the "music" value
                Log.d("DialogSongTypes::onFragmentResult: reset.mus - declined");
                // Set "music" back to "true" and complete the dialog
                mValueCurrent[SongType.MUSIC.ordinal()] = true;
                setResultOk();
                goBack();
                
            } else {
                // This other fragment has cancelled - this dialog should continue
                Log.d("DialogSongTypes::onFragmentResult: reset.mus - canceled");
            }
            break;
        default:
            break;
        }
    }

    
    // ------------------------------------------------------------------------
    // OnClickListenerExt methods
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        onClickExt(dialog, which);
    }
    

    @Override
    public boolean onClickExt(DialogInterface dialogInterface, int which) {
        Log.d("DialogSongTypes::onClickExt: w=" + which);
        
        // Verify value for song type "music"
        boolean dismiss = true;
        // Only a change from music to not music asks first: original music=true with current
        // music=false opens the confirmation, while a song that was never music is saved with
        // music off at once.
        if (!mValueCurrent[SongType.MUSIC.ordinal()] && mValueOriginal[SongType.MUSIC.ordinal()]) {
            
            Log.d("DialogSongTypes::onClickExt: music reset");
            dismiss = false; // Temporarily leave this dialog open
            
            DialogConfirmation dialog = new DialogConfirmation();
            dialog.setArgumentsForYesNo(null, R.string.alert, R.string.song_type_music_alert, true);
            // The answer comes back to onFragmentResult with REQUEST_RESETTING_MUSIC_CONFIRMATION.
            getScreenNavigator().showForResult(dialog, DialogSongTypes.this, REQUEST_RESETTING_MUSIC_CONFIRMATION);
        }
        
        if (dismiss) setResultOk();
        // OK is recorded only when the dialog may close.
        return dismiss;
    }
    
    /**
     * Stores the packed current flags with RESULT_OK; the caller reads them through
     * getResultValue.
     */
    private void setResultOk() {
        Bundle resultData = new Bundle();
        resultData.putInt(KEY_VALUE, songTypesArrayToInt(mValueCurrent));
        setResult(Activity.RESULT_OK, resultData);
    }
    
    
    // ------------------------------------------------------------------------
    // Helper methods
    
    private static boolean[] songTypesIntToArray(int value) {
        // Unpacks value with SongType.has into one boolean per type, indexed by ordinal.
        SongType[] types = SongType.values();
        boolean[] out = new boolean[types.length];
        for (SongType cur : types) {
            out[cur.ordinal()] = cur.has(value);
        }
        return out;
    }
    
    /**
     * Inverse of songTypesIntToArray: starting from 0, each type's flag is applied with
     * SongType.set, so the array needs one entry per type.
     */
    private static int songTypesArrayToInt(boolean[] value) {
        int out = 0;
        for (SongType cur : SongType.values()) {
            out = cur.set(out, value[cur.ordinal()]);
        }
        return out;
    }
    
    /**
     * Joins the labels of the set types in enum order with " | "; returns an empty string when no
     * type is set.
     */
    public static String songTypesIntToString(Context context, int value) {
        StringBuilder out = new StringBuilder();
        for (SongType cur : SongType.values()) {
            if (cur.has(value)) {
                if (out.length() > 0) {
                    out.append(" | ");
                }
                out.append(context.getString(TEXTS[cur.ordinal()]));
            }
        }
        return out.toString();
    }

}
