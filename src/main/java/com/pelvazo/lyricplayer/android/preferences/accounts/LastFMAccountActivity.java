/*
 * Settings screen for a scrobbling account. Clicking the username or password preference opens a
 * text dialog, and the dialog's result is stored; an empty result also unchecks the scrobble
 * checkbox. While the screen is resumed, a change listener on the auto-scrobble setting logs an
 * analytics event, or shows a toast when credentials are missing. The listener is added in
 * onResume and removed in onPause, so it runs only between those calls.
 */
package com.pelvazo.lyricplayer.android.preferences.accounts;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelvazo.common.StringUtils;
import com.pelvazo.lyricplayer.android.common.DialogGetText;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.android.preferences.PreferenceTools;
import com.pelvazo.lyricplayer.android.preferences.PreferencesFragmentCompat;
import com.pelvazo.lyricplayer.android.preferences.v11compat.TWCheckBoxPreference;
import com.pelvazo.lyricplayer.android.preferences.v11compat.TWPreference;
import com.pelvazo.lyricplayer.android.viewpager.FragmentResultHandler;
import com.pelvazo.lyricplayer.library.R;

public class LastFMAccountActivity extends PreferencesFragmentCompat implements FragmentResultHandler {

    public LastFMAccountActivity() {
	    setArguments(R.xml.account_lastfm_preferences);
    }  

    /**
     * These request codes let onFragmentResult tell the two dialogs apart, so they must stay
     * distinct.
     */
    private static final int REQUEST_GET_LOGIN = 1;
    private static final int REQUEST_GET_PASS = 2;

    @Override
    public void onResume() {
        super.onResume();
        // This is paired with removeListener in onPause. Without the removal, the listener, which
        // calls getActivity, would keep firing after the screen pauses.
        getPreferences().addLastFMAutoScrobbleListener(mScrobbleChangeListener);
    }
    
    @Override
    public void onPause() {
        getPreferences().removeListener(mScrobbleChangeListener);
        super.onPause();
    }

    @Override
    public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen() {
        return PelvaZoAnalytics.TwAnalyticScreen.LAST_FM_SETTINGS;
    }
    
    /**
     * Turning scrobbling on with an empty login or password only shows a toast, and the setting
     * itself stays on. The "on" event is logged only when both strings have characters according
     * to StringUtils.hasChars.
     */
    private PreferenceTools.ChangeListener mScrobbleChangeListener = new PreferenceTools.ChangeListener() {
        @Override
        public void onPreferenceChanged(PreferenceTools preferences) {
            
            if (preferences.getLastFMAutoScrobble()) {
                final String login = preferences.getLastFMUserLogin(); 
                final String pass = preferences.getLastFMUserPass();
                if (StringUtils.hasChars(login) && StringUtils.hasChars(pass)) {
                    logEvent("lastfm_scrobble", "on");                    
                }
                else {
                    Toast.makeText(getActivity(), R.string.wrong_credentials_empty, Toast.LENGTH_LONG).show();
                }
            }
            else {
                logEvent("lastfm_scrobble", "off");                
            }
            
        }
    };

    @Override
    protected boolean handlePrefClick(String key, TWPreference pref) {
        boolean out = true;
        if ("last_fm_username".equals(key)) {
            final DialogGetText dialog = new DialogGetText();
            // Prefills the dialog with the stored login. The password dialog below differs only in
            // its title, its prefill and the boolean argument set to true.
            dialog.setArguments(R.string.preferences_last_fm_username, null, 256, 0, getPreferences().getLastFMUserLogin(), false, 0);
            getScreenNavigator().showForResult(dialog, this, REQUEST_GET_LOGIN); 
        }
        else if ("last_fm_pass".equals(key)) {
            final DialogGetText dialog = new DialogGetText();
            dialog.setArguments(R.string.preferences_last_fm_pass, null, 256, 0, getPreferences().getLastFMUserPass(), true, 0);
            getScreenNavigator().showForResult(dialog, this, REQUEST_GET_PASS);      
        }
        else {
            // Keys other than the two account fields go to the base class, and its return value is
            // passed on.
            out = super.handlePrefClick(key, pref);
        }
        return out;
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle resultData) {
        switch(requestCode) {
        case REQUEST_GET_LOGIN:
            // Any other result code, such as a cancelled dialog, leaves the stored value
            // untouched.
            if (resultCode == Activity.RESULT_OK) {
                final String userLogin = DialogGetText.getResultText(resultData);
                getPreferences().setLastFMUserLogin(userLogin);
                // An empty or null login unchecks the scrobble box. Through the listener set in
                // TWCheckBoxPreference.setPrefsManager, that change also writes false for the
                // box's key when it was checked.
                if (TextUtils.isEmpty(userLogin)) {
                    ((TWCheckBoxPreference)getPreferenceManager().findPreferenceByKey("last_fm_scrobble")).setChecked(false);
                }
            }   
            break;
        case REQUEST_GET_PASS:
            if (resultCode == Activity.RESULT_OK) {
                final String userPass = DialogGetText.getResultText(resultData);
                getPreferences().setLastFMUserPass(userPass);
                // The password follows the same rule as the login: an empty password switches
                // scrobbling off.
                if (TextUtils.isEmpty(userPass)) {
                    ((TWCheckBoxPreference)getPreferenceManager().findPreferenceByKey("last_fm_scrobble")).setChecked(false);
                }
            }     
            break;
        }
    }


}
