/*
 * Concrete preferences screen; all behavior comes from MainPreferencesBaseActivity.
 */
package com.pelvazo.lyricplayer.android.preferences;

public class MainPreferencesActivity extends MainPreferencesBaseActivity {

}
