/*
 * Preference whose summary shows the preferred lyric language description. The summary is
 * recomputed when a preferences manager is attached and whenever invalidateSummary is called.
 */
package com.pelvazo.lyricplayer.android.preferences;

import android.content.Context;
import android.util.AttributeSet;

import com.pelvazo.lyricplayer.android.preferences.v11compat.TWPreference;
import com.pelvazo.lyricplayer.android.preferences.v11compat.TWPreferenceManager;
import com.pelvazo.lyricplayer.library.R;

public class LyricLanguagePreference extends TWPreference {

	public LyricLanguagePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * invalidateSummary reads through getPrefsManager(), so the summary can only be computed after
	 * the manager is set here.
	 */
	public void setPrefsManager(TWPreferenceManager preferenceManager) {
		super.setPrefsManager(preferenceManager);
		invalidateSummary();
	}

	public void invalidateSummary() {
		// summary reflects current value
		String desc = getPrefsManager().getPreferences().getPreferredLanguageDesc(getContext().getString(R.string.songs_native_lang));
		setSummary(desc);
	}
}
