/*
 * Builds the customization settings screen from XML, stored in the shared PelvaZoPrefsFile, and
 * removes entries that do not apply on this device or mode. Taps on several keys do not open a new
 * screen: they ask the parent HostActivity to switch to another named section, so this activity
 * must be hosted inside one. The default-radio entry instead opens a single-choice dialog that
 * writes make_radio_app itself. Skin changes pass through two listeners that log the tap and offer
 * a restart. When the language request returns, the language summary and the lyrics-display
 * summary are refreshed.
 */
package com.pelvazo.lyricplayer.android.preferences;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.MemoryLeaksManager;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.model.Language;
import com.pelvazo.common.tabs.HostActivity;
import com.pelvazo.lyricplayer.android.MainActivity;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.common.AbsAppConfigSettings;
import com.pelvazo.lyricplayer.android.common.LanguageServer;
import com.pelvazo.lyricplayer.android.common.TwAnalytics;
import com.pelvazo.lyricplayer.android.verizon.VerizonUtils;

public class CustomPreferencesActivity extends TWPreferenceActivity {

	/**
	 * Request code checked in onActivityResult; when it comes back, both language-related
	 * summaries are recomputed.
	 */
	private static final int REQUEST_LANGUAGE = 243;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MemoryLeaksManager.getInstance().monitorObject(this);
		
		// Must come before addPreferencesFromResource so that the inflated preferences read and
		// write this named file and not the default store.
		getPreferenceManager().setSharedPreferencesName("PelvaZoPrefsFile");
		addPreferencesFromResource(R.xml.customize_preferences_tabs);

		if (!VerizonUtils.isVerizonMode(this)) {
			// Without the mode check passing, the default-radio entry is taken off the screen, so
			// onPreferenceTreeClick never sees its key.
			getPreferenceScreen().removePreference(findPreference("default_radio"));
		}

		Preference sl_pref = this.findPreference("selected_skin");
		if (sl_pref != null) {
			// The change listener decides whether to offer a restart; the click listener only logs
			// the tap.
			sl_pref.setOnPreferenceChangeListener(this.mSkinPrefListener);
			sl_pref.setOnPreferenceClickListener(this.mSkinPrefClickListener);
		}
		
		//remove this preference for android 2.2 and above
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			// SDK_INT at or above FROYO (API 8) drops the headphone_button entry.
			getPreferenceScreen().removePreference( findPreference("headphone_button"));
		}

		//enable/disable the ad free option
		AbsAppConfigSettings config = AbsAppConfigSettings.getInstance();
		// The ad-free upgrade is enabled only when the config has ads on and the user is not
		// already ad-free; for example, ads on with an ad-free user gives false, so the entry is
		// greyed out.
		boolean adsEnabled = config.isAdsEnabled();
		if (new PreferenceTools(this).isUserAdFree()) {
			adsEnabled = false;
		}
		getPreferenceScreen().findPreference("upgrade_ad_free").setEnabled(adsEnabled);
	}


	/**
	 * Returns true when the tap is fully handled here; lastfm both switches the section and still
	 * runs the default handling through super.
	 */
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		boolean rv;
		final String key = preference.getKey();
		if ("upgrade_ad_free".equals(key)) {
			((HostActivity)getParent()).setCurActivity("upgrade_account");
			rv = true;

		} else if ("notification".equals(key)) {
			((HostActivity)getParent()).setCurActivity("prefs_notification");
			rv = true;

		}else if ("language".equals(key)) {
			((HostActivity)getParent()).setCurActivity("prefs_lang");
			rv = true;
		} else if ("lastfm".equals(key)) {
			((HostActivity)getParent()).setCurActivity("prefs_acc_fm");
			rv = super.onPreferenceTreeClick(preferenceScreen, preference);

		} else if ("default_radio".equals(key)) {
			// ask user what default radio app to use
			SharedPreferences settings = MainPreferencesBaseActivity.getSharedPreferences(this);
			int radio_choice = 0;
			// An empty or missing value maps to choice 0 ("always ask me"), and so does any
			// unrecognised string.
			String chosen_radio_app = settings.getString("make_radio_app", "");
			if (StringUtils.hasChars(chosen_radio_app)) {
				if (chosen_radio_app.equals("slacker")) {
					radio_choice = 1;
				} else if (chosen_radio_app.equals("rhapsody")) {
					radio_choice = 2;
				}
			}

			// The order of these labels must match the indexes 0, 1 and 2 used for radio_choice
			// and in the click handler below.
			final CharSequence[] items = { getString(R.string.always_ask_me), getString(R.string.slacker_app_name), getString(R.string.rhapsody_app_name) };

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.default_radio));
			builder.setSingleChoiceItems(items, radio_choice, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					// Item 0 stores an empty string, so the next read finds no chars and
					// preselects index 0 again.
					String selected_choice = "";
					if (1 == item) {
						// choose slacker
						selected_choice = "slacker";
					} else if (2 == item) {
						selected_choice = "rhapsody";
					}

					SharedPreferences settings = MainPreferencesBaseActivity.getSharedPreferences(CustomPreferencesActivity.this);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("make_radio_app", selected_choice);
					editor.commit();

					// The dialog closes on the first tap; there is no separate confirm button.
					dialog.cancel();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
			rv = true;
		} else {
			rv = super.onPreferenceTreeClick(preferenceScreen, preference);
		}

		return rv;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);

	    switch (requestCode) {
    	case REQUEST_LANGUAGE:
	    	// Invalidate the summary of lyric language preference
	    	Preference lyricLangPref = findPreference("language");
			lyricLangPref.setSummary(new PreferenceTools(this).getPreferredLanguageDesc(getString(R.string.songs_native_lang)));
			this.invalidateLyricsDisplaySummary();
	    }
	}

	private Preference.OnPreferenceClickListener mSkinPrefClickListener = new Preference.OnPreferenceClickListener(){
		public boolean onPreferenceClick(Preference preference) {
			TwAnalytics.getInstance().logSimpleEvent(CustomPreferencesActivity.this, "42", 
					"skin_selection");
			// Returning false lets the preference's own click handling, such as opening its choice
			// list, carry on.
			return false;
		}
	};
		
		
	private Preference.OnPreferenceChangeListener mSkinPrefListener = new Preference.OnPreferenceChangeListener(){        	
    	public boolean onPreferenceChange(Preference preference, Object newValueObj) {
    		String newValue = (String) newValueObj;
    		            		
    		// The change listener runs before the new value is saved, so this still reads the old
    		// skin; a null value on first use counts as a change.
    		String existing = preference.getSharedPreferences().getString("selected_skin", null);
			if (existing==null || !existing.equals(newValue)) {
				// user chose something different - offer to restart the app.
				new AlertDialog.Builder(CustomPreferencesActivity.this)
    			.setMessage(R.string.skin_restart_message)
    			.setTitle(R.string.restart_pelvazo_question)
    			.setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int whichButton) {
    					dialog.dismiss();
    				}
    			})
    			.setPositiveButton(R.string.restart, new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int whichButton) {
    					AndroidUtils.restartApplication(CustomPreferencesActivity.this, MainActivity.class);
    				}
    			})
    			.show();
			}
    		// Returning true saves the new skin whether or not the user restarts; choosing Later
    		// applies it on the next start.
    		return true;
		}
    };
	
    private void invalidateLyricsDisplaySummary() {
		// Uses the current display flag and the server's default language, so the summary matches
		// what is stored now.
		this.invalidateLyricsDisplaySummary(
				MainPreferencesBaseActivity.isLyricsViewDisplayEnabled(this),
				LanguageServer.getInstance(CustomPreferencesActivity.this).getDefaultLanguage());
	}

	/**
	 * Summary rules: disabled gives "off"; enabled with a non-empty code and description gives the
	 * description (for example code "en", description "English" shows "English"); otherwise,
	 * including a null lang, it gives "on", meaning automatic.
	 */
	private void invalidateLyricsDisplaySummary(boolean enabled, Language lang) {
		Preference display_screen = getPreferenceScreen().findPreference("display_lyrics_screen");
		if (display_screen != null) {
			String lang_code = null;
			String lang_desc = null;
			if (lang != null) {
				lang_code = lang.languageCode;
				lang_desc = lang.languageDescription;
			}
			if (!enabled) {
				// disabled
				display_screen.setSummary(R.string.off);
			} else if (StringUtils.hasChars(lang_code) && StringUtils.hasChars(lang_desc)) {
				// has a default lang code, override this
				display_screen.setSummary(lang_desc);
			} else {
				// has no lang code, this means "automatic"
				display_screen.setSummary(R.string.on);
			}
			// Forces the list rows to redraw so that the new summary shows at once.
			getListView().invalidateViews();
		}
	}

	@Override
	protected String getCodeName() {
		// The same code is passed to analytics by the skin click listener.
		return "42";
	}

}
