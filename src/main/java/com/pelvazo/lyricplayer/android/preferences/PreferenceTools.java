/*
 * Stores and reads the app's persistent settings and state in one named multi-process preferences
 * file. Each key has a typed getter and setter, and the key's default is written into the getter.
 * Every access opens a fresh handle through getPrefs: reads use read mode, while writes open write
 * mode, stage changes on an EditorCompat, apply them and unlock the handle in a finally block.
 * setDefaultValues seeds missing keys so later reads see stored values instead of getter
 * fallbacks. Callers subscribe per key through the add...Listener methods, and the class forwards
 * platform change events to the subscribers of the changed key.
 */
package com.pelvazo.lyricplayer.android.preferences;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Build;
import android.text.TextUtils;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.Log;
import com.pelvazo.common.SocialProvider;
import com.pelvazo.common.media.EqualizerDataStore;
import com.pelvazo.common.media.MPDPreferences;
import com.pelvazo.common.preferences.SharedPreferencesCompat;
import com.pelvazo.common.preferences.SharedPreferencesCompat.EditorCompat;
import com.pelvazo.common.preferences.SharedPreferencesCompat.Mode;
import com.pelvazo.common.preferences.SharedPreferencesCompatLockedImpl;
import com.pelvazo.common.twapi.task.TrendingXMLTask;
import com.pelvazo.common.twapi.task.TrendingXMLTask.Domain;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.Locale;

/**
 * Acts as its own platform change listener. It is registered with the preferences only while
 * mListeners is non-empty, because addListener and removeListener register and unregister it
 * around the empty state. Each instance keeps its own subscriber list, so subscriptions made on
 * one instance are not seen by another.
 */
public class PreferenceTools implements OnSharedPreferenceChangeListener, EqualizerDataStore, MPDPreferences {

	/**
	 * Application context used to open the preferences file on every getPrefs call and to check
	 * isSystemApp for the lyrics-notification default.
	 */
	private Context mAppContext;

	/**
	 * Name of the single preferences file that holds every key in this class; values written under
	 * one name cannot be read back under another.
	 */
	private static final String PREFS_NAME = "PelvaZoPrefsFile";

	/**
	 * Holds the version string written by setLastVersion; getLastVersion falls back to "0.8" when
	 * it was never written.
	 */
	private static final String PREFS_VERSION = "version";
	
	// General
	private static final String PREFS_FIRST_RUN = "first_run";
	private static final String PREFS_ONBOARDING_SHOWN = "onboarding_shown";
	private static final String PREFS_WAS_IN_SANDBOX_NETWORK = "was_in_sandbox_network";
	private static final String PREFS_SHOW_SONG_PREVIEW_APP = "show_song_preview";
	private static final String PREFS_SHOW_SONG_PREVIEW_SPOTIFY = "show_song_preview_spotify";
	private static final String PREFS_SHOW_SONG_PREVIEW_SEVEN_DIGITAL = "show_song_preview_7digital";
	private static final String PREFS_INVITE_TIP_DISABLED = "invite_tip_disabled";

	/**
	 * Holds an absolute time in epoch milliseconds, compared against the current clock by
	 * isSleepTimerScheduled.
	 */
	private static final String PREFS_SLEEP_WHEN = "sleep_when";
	/**
	 * Holds the sleep choice as a string that getSleepTimer parses as an int, so only numeric
	 * strings should be stored here.
	 */
	private static final String PREFS_SLEEP_SELECTION = "sleep_selection";

	private static final String PREFS_TIP_LAST_SHOWN_SESSION_PREFIX = "tip_last_shown_prefix_"; // Number of session tip was last shown in
	
	// GCM
	private static final String PREFS_GCM_STATUS = "c2dm_status";
	/**
	 * Stored as an int; getGcmLastStartDelay falls back to 1 when nothing has been stored yet.
	 */
	private static final String PREF_GCM_LAST_START_DELAY = "next gcm start delay";
	private static final String PREF_GCM_ID = "gcm id";
	private static final String PREF_GCM_TW_SERVICE_ADDRESS = "gcm_tw_service_address";

	private static final String PREF_CACHE_LAST_CLEAN_TIME = "cache_last_clean_time"; // Last time the cache was cleaned

	private static final String PREF_DEBUG_TIP_ALLOWED = "debugtools_tip_allowed";
	
	// Privacy
	private static final String PREFS_SEND_STACK_TRACES = "auto_send_stack_trace"; // Automatically send crash logs
	
	// Preferred Language
	public static final String PREFS_SECTION_LYRIC_LANGUAGE = "language";
	/**
	 * Language code and description are written together by setPreferredLanguage, but only the
	 * code key has a listener hook.
	 */
	private static final String PREFS_DEFAULT_LANGUAGE_CODE = "defaultLanguageCode";
	private static final String PREFS_DEFAULT_LANGUAGE_DESC = "defaultLanguageDesc";

	// Notifications
	public static final String PREFS_SECTION_NOTIFICATION = "notification";
	/**
	 * Seeded true by setDefaultValues and read with the same true fallback, so the seeded and
	 * unseeded states agree.
	 */
	public static final String PREFS_REWARDS_PARTICIPATION = "rewards_participation";
	/**
	 * Kept as a decimal string, not an int, so every reader must parse it; both setDefaultValues
	 * and setNotificationRefreshInterval write it in that form.
	 */
	public static final String PREFS_NOTIFICATION_REFRESH_INTERVAL = "events_poll_freq"; // minutes
	private static final String PREFS_NOTIFICATION_NEW_MUSES = "events_muses_enabled";
	private static final String PREFS_NOTIFICATION_LIKES = "events_like_enabled";
	private static final String PREFS_NOTIFICATION_MY_SONGS_COMMENTS = "events_my_songs_comments_enabled";
	private static final String PREFS_NOTIFICATION_OTHER_SONGS_COMMENTS = "events_other_songs_comments_enabled";
	private static final String PREFS_NOTIFICATION_TRENDING = "events_trending_enabled";
	private static final String PREFS_NOTIFICATION_LYRICS = "events_lyrics_enabled";
	private static final String NOTIFICATION_SAVED_HASH = "notification_saved_hash"; // Hash code for last header
	private static final String PREFS_READ_MESSAGES = "read_msgs"; // List of ids of read system messages.
	
	// Player
	public static final String PREFS_HEADPHONE_ENABLED = "headphone_button";
	private static final String PREFS_HEADPHONE_BT_ENABLED = "headphone_bt_button";
	private static final String PREFS_KEEP_SCREEN_ON_IN_PLAYER = "keep_screen_on_in_player";
	private static final String PREFS_HEADSET_UNPLUG_PAUSE_LOCAL = "pauselocal_on_headset_unplug"; // Pause local playback when headset is unplugged
	private static final String PREFS_AUTO_HIDE_NO_LYRICS = "hide_no_lyrics";
	public static final String PREFS_LAST_FM_AUTO_SCROBBLE = "last_fm_scrobble";
	public static final String PREFS_LAST_FM_USER = "last_fm_username";
	public static final String PREFS_LAST_FM_PASS = "last_fm_pass";
	private static final String PREF_LYRICS_DRAWER_POSITION = "lyricsDrawerPosition";
	public static final String PREFS_SECTION_ABOUT = "about";
	
	public static final String PREFS_SECTION_SUPPORT = "email_support";
	public static final String PREFS_SECTION_LAST_FM = "last_fm";
	public static final String PREFS_SECTION_EXIT_PELVAZO = "exit_pelvazo";
	public static final String PREFS_SECTION_LOGOUT = "logout";
	public static final String PREFS_SECTION_UPGRADE_AD_FREE = "upgrade_ad_free";
	
	// Equalizer
	private static final String EQUALIZER_ENABLED = "equalizer_enabled";
	@Deprecated
	private static final String EQUALIZER_LEVELS = "equalizer_levels"; // Deprecated: band levels are stored in separate entries
	/**
	 * Records how many band entries setEqualizerBandLevels last wrote; single-band writes do not
	 * change it.
	 */
	private static final String EQUALIZER_BAND_COUNT = "equalizer_band_count";
	/**
	 * For example, band index 2 is stored under "equalizer_band_level2".
	 */
	private static final String EQUALIZER_BAND_LEVEL_BASE = "equalizer_band_level"; // Append number count from zero.
	
	// User
	private static final String PREFS_WIKI_USERNAME = "wikiuser";
	private static final String PREFS_WIKI_PASSWORD = "wikipass";
	private static final String PREFS_WIKI_HANDLE = "wiki_handle";
	private static final String PREFS_WIKI_UUID = "wiki_uuid";
	private static final String PREFS_WIKI_PROFILE = "wiki_profile";
	private static final String PREFS_WIKI_IS_SSO = "wiki_is_sso";
	private static final String PREFS_WIKI_GENDER = "wikigender";
	private static final String PREFS_WIKI_BIRTHDAY = "wikibday";
	private static final String PREFS_WIKI_FULL_NAME = "wiki_full_name";
	private static final String PREFS_WIKI_AUTH_LEVEL = "wiki_auth_level";
	private static final String PREFS_WIKI_STATUS = "vrfy_user_state";
	public static final String PREFS_USER_AD_FREE = "user_ad_free";
	public static final String PREFS_IS_LICENSED = "is_licensed";

	private static final String PREFS_TEMP_USER_ID = "tempuserid"; // Temporary id for non-authenticated users
	
	/**
	 * Counter and timestamp stored as longs, both read with a fallback of 0.
	 */
	private static final String PREFS_HEADER_USER_RETURNED_COUNT = "user_returned_count";
	private static final String PREFS_HEADER_USER_RETURNED_BOUNCE_TIME = "user_returned_bounce_time";
	
	private static final String PREFS_POST_TIP_DISABLED = "post_action_tip_disabled";
	private static final String PREFS_POST_TIP_SHOWN_AFTER_DISABLED = "post_action_tip_shown_after_disable";
	private static final String PREF_REWARDS_CONNECTION_SUCCESSFUL = "rewards_connection_successful";
	private static final String PREF_REWARDS_INELIGIBLE = "rewards_ineligible";
	private static final String PREF_REWARDS_LAST_CLICKED_COUNT = "rewards_last_clicked_count";
	private static final String PREF_MODULES_SINCE_UPGRADE = "modules_since_upgrade";

	public static final String PREFS_TUMBLR_BLOG_NAME = "tumblr_blog_name";
	public static final String PREFS_TRENDING_DOMAIN = "trending_domain";
	private static final String PREFS_APP_LOAD_LAST_SENT = "app_load_last_sent";

	private static final String PLAY_PLUS_ONE_SHOWN = "play_plus_one_shown";
	private static final String PREFS_LYRICART_ZOOMHINTSHOWN = "lyricart_zoomhintshown";
	private static final String CUSTOM_ONBOARDING_URL = "custom_onboarding_url";
	
	/**
	 * Combined with a network name to form one boolean key per network, for example the prefix
	 * plus "x" gives "share_checked_network_x".
	 */
	private static final String SHARE_CHECKED_PREFIX = "share_checked_network_";
	
	private static final String WAS_IN_VERIZON_NETWORK_PREF = "was_in_verizon_network";

    /**
     * Pairs of preference key and subscriber. The list going from empty to non-empty, or back, is
     * what registers or unregisters this object with the preferences.
     */
    private LinkedList<ChangeListenerKey> mListeners;

	/**
	 * Only stores the context and creates an empty subscriber list; no preferences are opened
	 * until a getter, setter or listener method runs.
	 */
	public PreferenceTools(Context appContext) {
		mAppContext = appContext;
		mListeners = new LinkedList<PreferenceTools.ChangeListenerKey>();
	}

	/**
	 * Fills in defaults for keys that have no stored value yet. It can be run repeatedly: a second
	 * run finds every key present and writes nothing.
	 */
	public void setDefaultValues() {
		SharedPreferencesCompat sp = getPrefs(true);
		try {
			boolean need_apply = false;
			// All defaults are staged on one editor so they are written in a single apply.
			EditorCompat edit = sp.edit();

			// Each block writes only when its key is absent, so values the user has already chosen
			// are left untouched. The interval is written as the string "60" to match how its
			// getter parses it.
			if (!sp.contains(PREFS_NOTIFICATION_REFRESH_INTERVAL)) {
				need_apply = true;
				edit.putString(PREFS_NOTIFICATION_REFRESH_INTERVAL, Integer.toString(60));
			}
			if (!sp.contains(PREFS_NOTIFICATION_LIKES)) {
				need_apply = true;
				edit.putBoolean(PREFS_NOTIFICATION_LIKES, true);
			}
			if (!sp.contains(PREFS_NOTIFICATION_MY_SONGS_COMMENTS)) {
				need_apply = true;
				edit.putBoolean(PREFS_NOTIFICATION_MY_SONGS_COMMENTS, true);
			}
			if (!sp.contains(PREFS_NOTIFICATION_OTHER_SONGS_COMMENTS)) {
				need_apply = true;
				edit.putBoolean(PREFS_NOTIFICATION_OTHER_SONGS_COMMENTS, true);
			}
			if (!sp.contains(PREFS_NOTIFICATION_NEW_MUSES)) {
				need_apply = true;
				edit.putBoolean(PREFS_NOTIFICATION_NEW_MUSES, true);
			}
			if (!sp.contains(PREFS_NOTIFICATION_TRENDING)) {
				need_apply = true;
				edit.putBoolean(PREFS_NOTIFICATION_TRENDING, true);
			}
			if (!sp.contains(PREFS_KEEP_SCREEN_ON_IN_PLAYER)) {
				need_apply = true;
				edit.putBoolean(PREFS_KEEP_SCREEN_ON_IN_PLAYER, false);
			}
			if (!sp.contains(PREFS_HEADPHONE_ENABLED)) {
				need_apply = true;
				edit.putBoolean(PREFS_HEADPHONE_ENABLED, true);
			}
			if (!sp.contains(PREFS_HEADPHONE_BT_ENABLED)) {
				need_apply = true;
				edit.putBoolean(PREFS_HEADPHONE_BT_ENABLED, true);
			}
			if (!sp.contains(PREFS_HEADSET_UNPLUG_PAUSE_LOCAL)) {
				need_apply = true;
				edit.putBoolean(PREFS_HEADSET_UNPLUG_PAUSE_LOCAL, true);
			}
			if (!sp.contains(PREFS_SEND_STACK_TRACES)) {
				need_apply = true;
				edit.putBoolean(PREFS_SEND_STACK_TRACES, true);
			}
			if (!sp.contains(PREFS_NOTIFICATION_LYRICS)) {
				need_apply = true;
				// The default is the inverse of isSystemApp, the same expression
				// isNotificationForLyrics uses as its fallback, so reads before and after seeding
				// return the same value.
				edit.putBoolean(PREFS_NOTIFICATION_LYRICS, !AndroidUtils.isSystemApp(mAppContext));
			}
			if (!sp.contains(PREFS_AUTO_HIDE_NO_LYRICS)) {
				need_apply = true;
				edit.putBoolean(PREFS_AUTO_HIDE_NO_LYRICS, true);
			}
			if (!sp.contains(PREFS_REWARDS_PARTICIPATION)) {
				need_apply = true;
				edit.putBoolean(PREFS_REWARDS_PARTICIPATION, true);
			}
			if (!sp.contains(PREF_REWARDS_CONNECTION_SUCCESSFUL)) {
				need_apply = true;
				edit.putBoolean(PREF_REWARDS_CONNECTION_SUCCESSFUL, false);
			}
			if (!sp.contains(PREF_REWARDS_INELIGIBLE)) {
				need_apply = true;
				edit.putBoolean(PREF_REWARDS_INELIGIBLE, false);
			}
			// Only this one provider's share entry is seeded true; every other network falls back
			// to getShareSelected's false default.
			if (!sp.contains(SHARE_CHECKED_PREFIX + SocialProvider.FACEBOOK.getName())) {
				need_apply = true;
				edit.putBoolean(SHARE_CHECKED_PREFIX + SocialProvider.FACEBOOK.getName(), true);
			}
			if (!sp.contains(PREFS_TRENDING_DOMAIN)) {
				need_apply = true;
				// The default trending domain comes from the device locale's language code. It is
				// mapped through Domain.getDomainByCode and stored back as that domain's code.
				edit.putString(PREFS_TRENDING_DOMAIN, TrendingXMLTask.Domain.getDomainByCode(Locale.getDefault().getLanguage()).getCode());
			}

			// If every key was already present, nothing was staged and the apply is skipped.
			if (need_apply) {
				// Do a single commit with all of our updates
				edit.apply();
			}
		} finally {
			// Unlocking in finally releases the write-mode handle even if a put or the locale
			// lookup throws.
			sp.unlock();
		}
	}

	/**
	 * Returns an untyped view over the same file for callers that hold raw key names. Each call on
	 * the view opens its own handle. Reads fall back to false or null. Writes apply and unlock the
	 * same way the typed setters do, so a key written here is read back by the matching typed
	 * getter.
	 */
	public DirectPrefChanger getDirectPrefChanger() {
		return new DirectPrefChanger() {
			@Override
			public boolean getBoolean(String name) {
				SharedPreferencesCompat prefs = getPrefs();
				return prefs.getBoolean(name, false);
			}
			
			@Override
			public String getString(String name) {
				SharedPreferencesCompat prefs = getPrefs();
				return prefs.getString(name, null);
			}
			
			@Override
			public void setString(String name, String value) {
				SharedPreferencesCompat prefs = getPrefs(true);
				try {
					EditorCompat editor = prefs.edit();
					editor.putString(name, value);
					editor.apply();
				} finally {
					prefs.unlock();
				}
			}
			
			@Override
			public void setBoolean(String name, boolean value) {
				SharedPreferencesCompat prefs = getPrefs(true);
				try {
					EditorCompat editor = prefs.edit();
					editor.putBoolean(name, value);
					editor.apply();
				} finally {
					prefs.unlock();
				}
			}
		};
	}
	
	/**
	 * The caller supplies the exact stored key and must use the same value type the key was stored
	 * with.
	 */
	public interface DirectPrefChanger {
		void setBoolean(String name, boolean value);
		boolean getBoolean(String name);
		
		void setString(String name, String value);
		String getString(String name);
	}

	/**
	 * One subscription: a key and the listener to notify when that key changes. The same listener
	 * may appear in several entries, for different keys or repeated.
	 */
	private static class ChangeListenerKey {
		private String mKey;
		private ChangeListener mListener;

		public ChangeListenerKey(String key, ChangeListener listener) {
			mKey = key;
			mListener = listener;
		}
	}
	
	/**
	 * The callback receives this PreferenceTools and not the key or new value, so subscribers
	 * re-read what they need through the getters.
	 */
	public interface ChangeListener {
		public void onPreferenceChanged(PreferenceTools prefTools);
	}

	/**
	 * Registers this object with the preferences only on the change from zero to one subscription,
	 * so it is registered once while subscriptions exist. Duplicates are kept: adding the same
	 * listener twice for one key makes it fire twice per change.
	 */
	private void addListener(String key, ChangeListener listener) {
		if (mListeners.size() == 0) {
			getPrefs().registerOnSharedPreferenceChangeListener(this);
		}
		mListeners.add(new ChangeListenerKey(key, listener));
	}
	
	/**
	 * Removes only the first entry whose listener is the same object, compared by identity. A
	 * listener added for several keys needs one call per key. Removing inside the for-each loop
	 * works only because the loop breaks right after the removal.
	 */
	public void removeListener(ChangeListener listener) {
		for (ChangeListenerKey listener_key : mListeners) {
			if (listener_key.mListener == listener) {
				mListeners.remove(listener_key);
				break;
			}
		}
		// Unregisters whenever the list is empty after this call, including when it was already
		// empty before it.
		if (mListeners.size() == 0) {
			getPrefs().unregisterOnSharedPreferenceChangeListener(this);
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		for (ChangeListenerKey listener_key : mListeners) {
			if (listener_key.mKey.equals(key))
				listener_key.mListener.onPreferenceChanged(this);
		}
	}
	
	/**
	 * Logs every entry still in mListeners at error level as a leak, one line each; nothing is
	 * removed or unregistered here.
	 */
	public void finishCheck() {
		for (ChangeListenerKey listener_key : mListeners) {
			Log.e("PrefernceTools leak - " + listener_key.mKey +  " " + String.valueOf(listener_key.mListener));
		}
	}
	
	public void setGcmId(String id) {
		SharedPreferencesCompat prefs = getPrefs(true);
		try {
			EditorCompat ed = prefs.edit();
			ed.putString(PREF_GCM_ID, id);
			ed.apply();
		} finally {
			prefs.unlock();
		}
	}

	/**
	 * Returns null until setGcmId has stored an id, so "never stored" can be told apart from any
	 * stored value.
	 */
	public String getGcmId() {
		SharedPreferencesCompat prefs = getPrefs();
		return prefs.getString(PREF_GCM_ID, null);
	}

	/**
	 * Null until setGcmStatus has written a status.
	 */
	public String getGcmStatus() {
		SharedPreferencesCompat prefs = getPrefs();
		return prefs.getString(PREFS_GCM_STATUS, null);
	}
	
	public void setGcmStatus(String status) {
		SharedPreferencesCompat prefs = getPrefs(true);
		try {
			EditorCompat ed = prefs.edit();
			ed.putString(PREFS_GCM_STATUS, status);
			ed.apply();
		} finally {
			prefs.unlock();
		}
	}
	
	/**
	 * Falls back to 1 when no delay has been stored yet.
	 */
	public int getGcmLastStartDelay() {
		SharedPreferencesCompat prefs = getPrefs();
		return prefs.getInt(PREF_GCM_LAST_START_DELAY, 1);
	}

	public void setGcmLastStartDelay(int minutes) {
		SharedPreferencesCompat prefs = getPrefs(true);
		try {
			EditorCompat ed = prefs.edit();
			ed.putInt(PREF_GCM_LAST_START_DELAY, minutes);
			ed.apply();
		} finally {
			prefs.unlock();
		}
	}

	/**
	 * Null until setGcmTWServiceAddress has stored a value.
	 */
	public String getGcmTWServiceAddress() {
		SharedPreferencesCompat prefs = getPrefs();
		return prefs.getString(PREF_GCM_TW_SERVICE_ADDRESS, null);
	}
	
	public void setGcmTWServiceAddress(String address) {
		SharedPreferencesCompat prefs = getPrefs(true);
		try {
			EditorCompat ed = prefs.edit();
			ed.putString(PREF_GCM_TW_SERVICE_ADDRESS, address);
			ed.apply();
		} finally {
			prefs.unlock();
		}
	}
	
	/**
	 * Falls back to true, and only setLastVersion writes this key, so the flag stays true until
	 * the first version is recorded.
	 */
	public boolean isFirstRun() {
		SharedPreferencesCompat prefs = getPrefs();
		return prefs.getBoolean(PREFS_FIRST_RUN, true);
	}

	/**
	 * Returns "0.8" when no version has been stored, so a fresh install reports that value instead
	 * of null.
	 */
	public String getLastVersion() {
		SharedPreferencesCompat prefs = getPrefs();
		return prefs.getString(PREFS_VERSION, "0.8");
	}
	
	/**
	 * Writes the version and clears the first-run flag in the same apply, so isFirstRun turns
	 * false exactly when a version is first recorded.
	 */
	public void setLastVersion(String version) {
		SharedPreferencesCompat prefs = getPrefs(true);
		try {
			EditorCompat editor = prefs.edit();
			editor.putString(PREFS_VERSION, version);
			editor.putBoolean(PREFS_FIRST_RUN, false);
			editor.apply();
		} finally {
			prefs.unlock();
		}
	}

	public void updateOnboardingShown(boolean shown) {
		SharedPreferencesCompat prefs = getPrefs(true);
		try {
			EditorCompat editor = prefs.edit();
			editor.putBoolean(PREFS_ONBOARDING_SHOWN, shown);
			editor.apply();
		} finally {
			prefs.unlock();
		}
	}
	
	/**
	 * False until updateOnboardingShown(true) has run.
	 */
	public boolean isOnboardingShown() {
		SharedPreferencesCompat prefs = getPrefs();
		return prefs.getBoolean(PREFS_ONBOARDING_SHOWN, false);
	}

	/**
	 * The key is the prefix plus the tip id, for example tip "a" is stored under
	 * "tip_last_shown_prefix_a". 0 means no session was recorded for that tip.
	 */
	public long getTipLastShownSessionNumber(String tipId) {
		SharedPreferencesCompat prefs = getPrefs();
		return prefs.getLong(PREFS_TIP_LAST_SHOWN_SESSION_PREFIX + tipId, 0);
	}
	
	public void setTipLastShownSessionNumber(String tipId, long session_num) {
		SharedPreferencesCompat prefs = getPrefs(true);
		try {
			EditorCompat editor = prefs.edit();
			editor.putLong(PREFS_TIP_LAST_SHOWN_SESSION_PREFIX + tipId, session_num);
			editor.apply();
		} finally {
			prefs.unlock();
		}
	}
	
	/**
	 * Returns the raw stored marker. setPreferredAppId writes it as one of the two preview key
	 * constants, or as null.
	 */
	public String getShowPreviewSavedApp() {
		SharedPreferencesCompat prefs = getPrefs();
		String showIn = prefs.getString(PREFS_SHOW_SONG_PREVIEW_APP, null);// "show_song_preview_7digital/spotify/null"
		return showIn;
	}
	
	public void setShowPreviewSavedApp(String savedApp) {
		SharedPreferencesCompat prefs = getPrefs(true);
		try {
			EditorCompat editor = prefs.edit();
			editor.putString(PREFS_SHOW_SONG_PREVIEW_APP, savedApp);
			editor.apply();
		} finally {
			prefs.unlock();
		}
	}
	
	/**
	 * UNKNOWN stands for any stored marker that matches neither of the other two constants.
	 */
	public enum SongPreviewAppId {
		UNKNOWN,
		SEVEN_DIGITAL,
		SPOTIFY
	}
	
	/**
	 * Maps the stored marker back to an enum value by exact string comparison. A stored
	 * "show_song_preview_spotify" gives SPOTIFY. Null, or any other string, gives UNKNOWN;
	 * TextUtils.equals lets a null marker compare without throwing.
	 */
	public SongPreviewAppId getPreferredAppId() {
		String app = getShowPreviewSavedApp();
		SongPreviewAppId spAppId = SongPreviewAppId.UNKNOWN;
		if (TextUtils.equals(app, PREFS_SHOW_SONG_PREVIEW_SEVEN_DIGITAL)) {
			spAppId = SongPreviewAppId.SEVEN_DIGITAL;
		} else if (TextUtils.equals(app, PREFS_SHOW_SONG_PREVIEW_SPOTIFY)) {
			spAppId = SongPreviewAppId.SPOTIFY;
		}
		return spAppId;
	}

	/**
	 * UNKNOWN is stored as null, which getPreferredAppId maps back to UNKNOWN, so every enum value
	 * round-trips. A null appId throws NullPointerException at the switch.
	 */
	public void setPreferredAppId(SongPreviewAppId appId) {
		String appPref = null;
		switch (appId) {
		case SEVEN_DIGITAL:
			appPref = PREFS_SHOW_SONG_PREVIEW_SEVEN_DIGITAL;
			break;
		case SPOTIFY:
			appPref = PREFS_SHOW_SONG_PREVIEW_SPOTIFY;
			break;
		default:
			appPref = null;
			break;
		}
		setShowPreviewSavedApp(appPref);
	}

	/**
	 * Falls back to 0 when no hash has been stored.
	 */
	public int getLastNotificationSavedHash() {
		SharedPreferencesCompat prefs = getPrefs();
		return prefs.getInt(NOTIFICATION_SAVED_HASH, 0);
	}
	
	public void setLastNotificationSavedHash(int last_hash) {
		SharedPreferencesCompat prefs = getPrefs(true);
		try {
			EditorCompat editor = prefs.edit();
			editor.putInt(NOTIFICATION_SAVED_HASH, last_hash);
			editor.apply();
		} finally {
			prefs.unlock();
		}
	}

	/**
	 * Returns an empty string, not null, when no ids have been stored; the format of the list is
	 * up to the callers that write it.
	 */
	public String getReadedSystemMessageIds() {
		SharedPreferencesCompat prefs = getPrefs();
		return prefs.getString(PREFS_READ_MESSAGES, "");
	}
	
	public void setReadedSystemMessageIds(String ids) {
		SharedPreferencesCompat prefs = getPrefs(true);
		try
		{
			EditorCompat editor = prefs.edit();
			editor.putString(PREFS_READ_MESSAGES, ids);
			editor.apply();
		} finally {
			prefs.unlock();
		}
	}
	
	/**
	 * Falls back to true, matching the value setDefaultValues seeds.
	 */
	public boolean isSendStackTraces() {
		SharedPreferencesCompat prefs = getPrefs();
		return prefs.getBoolean(PREFS_SEND_STACK_TRACES, true);
	}

	/**
	 * Falls back to true, the same value setDefaultValues seeds, as do the next check and the
	 * unplug-pause check.
	 */
	public boolean isHeadphoneEnabled() {
		SharedPreferencesCompat prefs = getPrefs();
		return prefs.getBoolean(PREFS_HEADPHONE_ENABLED, true);
	}
	
	public boolean isHeadphoneBtEnabled() {
		SharedPreferencesCompat prefs = getPrefs();
		return prefs.getBoolean(PREFS_HEADPHONE_BT_ENABLED, true);
	}

	/**
	 * Falls back to false, matching the seeded default.
	 */
	public boolean isKeepScreenOnInPlayer() {
		SharedPreferencesCompat prefs = getPrefs();
		return prefs.getBoolean(PREFS_KEEP_SCREEN_ON_IN_PLAYER, false);
	}

	public void setKeepScreenOnInPlayer(boolean enabled) {
		SharedPreferencesCompat prefs = getPrefs(true);
		try {
			EditorCompat editor = prefs.edit();
			editor.putBoolean(PREFS_KEEP_SCREEN_ON_IN_PLAYER, enabled);
			editor.apply();
		} finally {
			prefs.unlock();
		}
	}
	
	/**
	 * The subscriber fires on changes to the keep-screen-on key only.
	 */
	public void addKeepScreenOnInPlayerListener(ChangeListener listener) {
		addListener(PREFS_KEEP_SCREEN_ON_IN_PLAYER, listener);
	}

	/**
	 * Reads the older single-string form of the equalizer levels and returns an empty string when
	 * it is absent; newer band levels live in the per-index keys.
	 */
	@Deprecated
	public String getEqualizerLevels() {
		SharedPreferencesCompat prefs = getPrefs();
		return prefs.getString(EQUALIZER_LEVELS, "");
	}
	
	/**
	 * Falls back to true. This key is not seeded by setDefaultValues, so a fresh install sees this
	 * fallback.
	 */
	public boolean isEqualizerEnabled() {
		SharedPreferencesCompat prefs = getPrefs();
		return prefs.getBoolean(EQUALIZER_ENABLED, true);
	}
	
	public void setEqualizerEnabled(boolean enabled) {
		SharedPreferencesCompat prefs = getPrefs(true);
		try {
			EditorCompat editor = prefs.edit();
			editor.putBoolean(EQUALIZER_ENABLED, enabled);
			editor.apply();
		} finally {
			prefs.unlock();
		}
	}
	
	/**
	 * Returns 0 until setEqualizerBandLevels has run; setEqualizerBandLevel alone never updates
	 * this count.
	 */
	public int getEqualizerBandCount() {
		SharedPreferencesCompat prefs = getPrefs();
		return prefs.getInt(EQUALIZER_BAND_COUNT, 0);
	}
	
	/**
	 * Returns 0 for an index that has never been written, with the key built as in
	 * EQUALIZER_BAND_LEVEL_BASE.
	 */
	public int getEqualizerBandLevel(int index) {
		SharedPreferencesCompat prefs = getPrefs();
		return prefs.getInt(EQUALIZER_BAND_LEVEL_BASE + index, 0);
	}
	
	/**
	 * Writes one band without touching the stored count, so an index at or beyond
	 * getEqualizerBandCount is stored but not covered by the count.
	 */
	public void setEqualizerBandLevel(int index, int level) {
		SharedPreferencesCompat prefs = getPrefs(true);
		try {
			EditorCompat editor = prefs.edit();
			editor.putInt(EQUALIZER_BAND_LEVEL_BASE + index, level);
			editor.apply();
		} finally {
			prefs.unlock();
		}
	}
	
	/**
	 * Writes band i under the base key plus i, then records the array length as the count. For
	 * example, {300, -200, 0} writes keys ...0, ...1 and ...2 and a count of 3. Entries left over
	 * from an earlier, longer array are not removed; only the lower count excludes them. A null
	 * array throws at levels.length, and the finally block still unlocks.
	 */
	public void setEqualizerBandLevels(int[] levels) {
		SharedPreferencesCompat prefs = getPrefs(true);
		try {
			EditorCompat editor = prefs.edit();
			
			for (int idx = 0; idx < levels.length; idx++) {
				editor.putInt(EQUALIZER_BAND_LEVEL_BASE + idx, levels[idx]);
			}
			// The count is staged in the same editor as the band values, so the same apply stores
			// both.
			editor.putInt(EQUALIZER_BAND_COUNT, levels.length);
			
			editor.apply();
		} finally {
			prefs.unlock();
		}
	}
	
	/**
	 * Falls back to false; scrobbling is off unless a value has been stored.
	 */
	public boolean getLastFMAutoScrobble() {
		SharedPreferencesCompat prefs = getPrefs();
		return prefs.getBoolean(PREFS_LAST_FM_AUTO_SCROBBLE, false);
	}
	
	public void setLastFMAutoScrobble(boolean last_doScrobbling) {
		SharedPreferencesCompat prefs = getPrefs(true);
		try {
			EditorCompat editor = prefs.edit();
			editor.putBoolean(PREFS_LAST_FM_AUTO_SCROBBLE, last_doScrobbling);
			editor.apply();
		} finally {
			prefs.unlock();
		}
	}
	
	/**
	 * Login and password both fall back to null when not stored.
	 */
	public String getLastFMUserLogin() {
		SharedPreferencesCompat prefs = getPrefs();
		return prefs.getString(PREFS_LAST_FM_USER, null);
	}
	
	public void setLastFMUserLogin(String last_login) {
		SharedPreferencesCompat prefs = getPrefs(true);
		try {
			EditorCompat editor = prefs.edit();
			editor.putString(PREFS_LAST_FM_USER, last_login);
			editor.apply();
		} finally {
			prefs.unlock();
		}
	}
	
	public String getLastFMUserPass() {
		SharedPreferencesCompat prefs = getPrefs();
		return prefs.getString(PREFS_LAST_FM_PASS, null);
	}

	public void setLastFMUserPass(String last_pass) {
		SharedPreferencesCompat prefs = getPrefs(true);
		try {
			EditorCompat editor = prefs.edit();
			editor.putString(PREFS_LAST_FM_PASS, last_pass);
			editor.apply();
		} finally {
			prefs.unlock();
		}
	}
	
	/**
	 * The three scrobble-related hooks are keyed separately, so a subscriber to one key is not
	 * told about changes to the others.
	 */
	public void addLastFMAutoScrobbleListener(ChangeListener listener) {
		addListener(PREFS_LAST_FM_AUTO_SCROBBLE, listener);
	}
	
	public void addLastFMUserLoginListener(ChangeListener listener) {
		addListener(PREFS_LAST_FM_USER, listener);
	}

	public void addLastFMUserPassListener(ChangeListener listener) {
		addListener(PREFS_LAST_FM_PASS, listener);
	}

	/**
	 * Falls back to true, matching the seeded default.
	 */
	public boolean needPauseOnHeadsetUnplug() {
		SharedPreferencesCompat prefs = getPrefs();
		return prefs.getBoolean(PREFS_HEADSET_UNPLUG_PAUSE_LOCAL, true);
	}
	
	public boolean isAutoHideNoLyrics() {
		SharedPreferencesCompat prefs = getPrefs();
		return prefs.getBoolean(PREFS_AUTO_HIDE_NO_LYRICS, true);
	}
	
	/**
	 * Falls back to position 0 when nothing has been stored.
	 */
	public int getLyricDrawerPosition() {
		SharedPreferencesCompat prefs = getPrefs();
		return prefs.getInt(PREF_LYRICS_DRAWER_POSITION, 0);
	}
	
	public void setLyricDrawerPosition(int position) {
		SharedPreferencesCompat prefs = getPrefs(true);
		try {
			EditorCompat editor = prefs.edit();
			editor.putInt(PREF_LYRICS_DRAWER_POSITION, position);
			editor.apply();
		} finally {
			prefs.unlock();
		}
	}
	
	/**
	 * Parses the stored string. "30" gives 30. A missing key uses the "60" fallback and gives 60.
	 * A non-numeric string such as "abc" is caught and also gives 60.
	 */
	public int getNotificationRefreshInterval() {
		SharedPreferencesCompat prefs = getPrefs();
		String val = prefs.getString(PREFS_NOTIFICATION_REFRESH_INTERVAL, Integer.toString(60));
		int interval = 60;
		try {
			interval = Integer.parseInt(val);
		} catch (NumberFormatException ex) {
			interval = 60;
		}
		return interval;
	}
	
	/**
	 * Stores the minutes as a decimal string so the getter's parse reads it back, for example 15
	 * is stored as "15".
	 */
	public void setNotificationRefreshInterval(int minutes) {
		SharedPreferencesCompat prefs = getPrefs(true);
		try {
			EditorCompat editor = prefs.edit();
			editor.putString(PREFS_NOTIFICATION_REFRESH_INTERVAL, Integer.toString(minutes));
			editor.apply();
		} finally {
			prefs.unlock();
		}
	}
	
	public void addNotificationRefreshIntervalListener(ChangeListener listener) {
		addListener(PREFS_NOTIFICATION_REFRESH_INTERVAL, listener);
	}
	
	/**
	 * Each of these notification checks falls back to true, the same value setDefaultValues seeds.
	 */
	public boolean isNotificationForMySongComments() {
		SharedPreferencesCompat prefs = getPrefs();
		return prefs.getBoolean(PREFS_NOTIFICATION_MY_SONGS_COMMENTS, true);
	}
	
	public boolean isNotificationForOtherSongComments() {
		SharedPreferencesCompat prefs = getPrefs();
		return prefs.getBoolean(PREFS_NOTIFICATION_OTHER_SONGS_COMMENTS, true);
	}
	
	public boolean isNotificationForNewMuses() {
		SharedPreferencesCompat prefs = getPrefs();
		return prefs.getBoolean(PREFS_NOTIFICATION_NEW_MUSES, true);
	}
	
	public boolean isNotificationForLikes() {
		SharedPreferencesCompat prefs = getPrefs();
		return prefs.getBoolean(PREFS_NOTIFICATION_LIKES, true);
	}
	
	public boolean isNotificationForTrending() {
		SharedPreferencesCompat prefs = getPrefs();
		return prefs.getBoolean(PREFS_NOTIFICATION_TRENDING, true);
	}

	/**
	 * The fallback is computed from isSystemApp on every call, in the same way setDefaultValues
	 * computes the seeded value.
	 */
	public boolean isNotificationForLyrics() {
		SharedPreferencesCompat prefs = getPrefs();
		return prefs.getBoolean(PREFS_NOTIFICATION_LYRICS, !AndroidUtils.isSystemApp(mAppContext));
	}
	
	/**
	 * Each notification hook subscribes to exactly one key, so a listener interested in several
	 * categories must be added once per category.
	 */
	public void addNotificationForMySongCommentsListener(ChangeListener listener) {
		addListener(PREFS_NOTIFICATION_MY_SONGS_COMMENTS, listener);
	}
	
	public void addNotificationForOtherSongCommentsListener(ChangeListener listener) {
		addListener(PREFS_NOTIFICATION_OTHER_SONGS_COMMENTS, listener);
	}
	
	public void addNotificationForNewMusesListener(ChangeListener listener) {
		addListener(PREFS_NOTIFICATION_NEW_MUSES, listener);
	}
	
	public void addNotificationForLikesListener(ChangeListener listener) {
		addListener(PREFS_NOTIFICATION_LIKES, listener);
	}
	
	public void addNotificationForTrendingListener(ChangeListener listener) {
		addListener(PREFS_NOTIFICATION_TRENDING, listener);
	}

	public void addNotificationForLyricsListener(ChangeListener listener) {
		addListener(PREFS_NOTIFICATION_LYRICS, listener);
	}

	/**
	 * The user getters return an empty string, not null, when a field is absent, so callers test
	 * for emptiness.
	 */
	public String getUserUuid() {
		SharedPreferencesCompat prefs = getPrefs();
		return prefs.getString(PREFS_WIKI_UUID, "");
	}
	
	public String getUserEmail() {
		SharedPreferencesCompat prefs = getPrefs();
		return prefs.getString(PREFS_WIKI_USERNAME, "");
	}

	public String getUserScreenName() {
		SharedPreferencesCompat prefs = getPrefs();
		return prefs.getString(PREFS_WIKI_HANDLE, "");
	}
	
	public boolean isUserSSO() {
		SharedPreferencesCompat prefs = getPrefs();
		return prefs.getBoolean(PREFS_WIKI_IS_SSO, false);
	}
	
	public String getUserFullName() {
		return getPrefs().getString(PREFS_WIKI_FULL_NAME, "");
	}

	/**
	 * Unlike the other user getters, this falls back to a fixed non-empty default instead of an
	 * empty string.
	 */
	public String getUserProfileUrl() {
		SharedPreferencesCompat prefs = getPrefs();
		return prefs.getString(PREFS_WIKI_PROFILE,"www.songsite.example");
	}
	
	public String getUserAuthLevel() {
		SharedPreferencesCompat prefs = getPrefs();
		return prefs.getString(PREFS_WIKI_AUTH_LEVEL, "");
	}
	
	public String getUserBirthday() {
		SharedPreferencesCompat prefs = getPrefs();
		return prefs.getString(PREFS_WIKI_BIRTHDAY, "");
	}
	
	public String getUserGender() {
		SharedPreferencesCompat prefs = getPrefs();
		return prefs.getString(PREFS_WIKI_GENDER, "");
	}
	
	/**
	 * The caller supplies the fallback, so the value meaning "unknown" is chosen at each call
	 * site.
	 */
	public int getUserVerificationStatus(int defVal) {
		SharedPreferencesCompat prefs = getPrefs();
		return prefs.getInt(PREFS_WIKI_STATUS, defVal);
	}

	public void setUserVerificationStatus(int verificationStatus) {
		SharedPreferencesCompat prefs = getPrefs(true);
		try {
			EditorCompat editor = prefs.edit();
			editor.putInt(PREFS_WIKI_STATUS, verificationStatus);
			editor.apply();
		} finally {
			prefs.unlock();
		}
	}
	/**
	 * Fires when the verification-status key changes, which setUser also writes.
	 */
	public void addUserVerificationStatusListener(ChangeListener listener) {
		addListener(PREFS_WIKI_STATUS, listener);
	}

	/**
	 * Writes every profile field in one editor and one apply, so readers do not see a mix of old
	 * and new profile fields once it is applied. The verification-status key is among the fields
	 * written, so subscribers added through addUserVerificationStatusListener are keyed to a value
	 * this method also sets.
	 */
	public void setUser(String email, String gender, String birthday, String authLevel,
			String fullName, String screenName, String userId, String profileUrl, boolean isSso, int verificationStatus) {
		SharedPreferencesCompat prefs = getPrefs(true);
		try {
			EditorCompat editor = prefs.edit();
			editor.putString(PREFS_WIKI_USERNAME, email);
			editor.putString(PREFS_WIKI_GENDER, gender);
			editor.putString(PREFS_WIKI_BIRTHDAY, birthday);
			editor.putString(PREFS_WIKI_AUTH_LEVEL, authLevel);
			editor.putString(PREFS_WIKI_FULL_NAME, fullName);
			editor.putString(PREFS_WIKI_HANDLE, screenName);
			editor.putString(PREFS_WIKI_UUID, userId);
			editor.putString(PREFS_WIKI_PROFILE, profileUrl);
			editor.putBoolean(PREFS_WIKI_IS_SSO, isSso);
			editor.putInt(PREFS_WIKI_STATUS, verificationStatus);
			editor.apply();
		} finally {
			prefs.unlock();
		}
	}
	
	/**
	 * Writes the same key that getUserEmail reads, so the new value is what getUserEmail returns
	 * afterwards.
	 */
	public void updateUserName(String new_name) {
		SharedPreferencesCompat prefs = getPrefs(true);
		try {
			EditorCompat editor = prefs.edit();
			editor.putString(PREFS_WIKI_USERNAME, new_name);
			editor.apply();
		} finally {
			prefs.unlock();
		}
	}
	
	/**
	 * Returns an empty string when no temporary id is stored, including after resetUserTempUUID.
	 */
	public String getUserTemporaryId() {
		SharedPreferencesCompat prefs = getPrefs();
		return prefs.getString(PREFS_TEMP_USER_ID, "");
	}

	/**
	 * Removes the key outright, so the getter returns its empty-string fallback afterwards.
	 */
	public void resetUserTempUUID() {
		SharedPreferencesCompat prefs = getPrefs(true);
		try {
			EditorCompat editor = prefs.edit();
			editor.remove(PREFS_TEMP_USER_ID);
			editor.apply();
		} finally {
			prefs.unlock();
		}
	}

	public void setUserTemporaryId(String temp_id) {
		SharedPreferencesCompat prefs = getPrefs(true);
		try {
			EditorCompat editor = prefs.edit();
			editor.putString(PREFS_TEMP_USER_ID, temp_id);
			editor.apply();
		} finally {
			prefs.unlock();
		}
	}
	
	public void setUserAdFree(boolean adFree) {
		SharedPreferencesCompat prefs = getPrefs(true);
		try {
			EditorCompat editor = prefs.edit();
			editor.putBoolean(PREFS_USER_AD_FREE, adFree);
			editor.apply();
		} finally {
			prefs.unlock();
		}
	}

	/**
	 * Falls back to false when setUserAdFree has not run.
	 */
	public boolean isUserAdFree() {
		SharedPreferencesCompat prefs = getPrefs();
		return prefs.getBoolean(PREFS_USER_AD_FREE, false);
	}

	/**
	 * Removes the stored password key instead of writing an empty value.
	 */
	public void removeUserPass() {
		SharedPreferencesCompat prefs = getPrefs(true);
		try {
			EditorCompat editor = prefs.edit();
			editor.remove(PREFS_WIKI_PASSWORD);
			editor.apply();
		} finally {
			prefs.unlock();
		}
	}

    /**
     * The code falls back to an empty string, while the description takes a caller-supplied
     * fallback.
     */
    public String getPreferredLanguageCode() {
        SharedPreferencesCompat prefs = getPrefs();
        return prefs.getString(PREFS_DEFAULT_LANGUAGE_CODE, "");
    }

    public String getPreferredLanguageDesc(String def_val) {
        SharedPreferencesCompat prefs = getPrefs();
        return prefs.getString(PREFS_DEFAULT_LANGUAGE_DESC, def_val);
    }

    /**
     * Code and description are written in one apply so they stay paired.
     */
    public void setPreferredLanguage(String lang_code, String lang_desc) {
		SharedPreferencesCompat prefs = getPrefs(true);
		try {
			EditorCompat editor = prefs.edit();
			editor.putString(PREFS_DEFAULT_LANGUAGE_CODE, lang_code);
			editor.putString(PREFS_DEFAULT_LANGUAGE_DESC, lang_desc);
			editor.apply();
		} finally {
			prefs.unlock();
		}
    }

	/**
	 * Keyed to the language code only, so a change that alters only the description does not
	 * notify this subscriber.
	 */
	public void addPreferredLanguageListener(ChangeListener listener) {
		addListener(PREFS_DEFAULT_LANGUAGE_CODE, listener);
	}

	/**
	 * Falls back to 0 when no bounce time has been stored.
	 */
	public long getUserReturnedBounceTime() {
		SharedPreferencesCompat prefs = getPrefs();
		return prefs.getLong(PREFS_HEADER_USER_RETURNED_BOUNCE_TIME, 0);
	}

	public void setUserReturnedBounceTime(long last_bounce_time) {
		SharedPreferencesCompat prefs = getPrefs(true);
		try {
			EditorCompat editor = prefs.edit();
			editor.putLong(PREFS_HEADER_USER_RETURNED_BOUNCE_TIME, last_bounce_time);
			editor.apply();
		} finally {
			prefs.unlock();
		}
	}

	/**
	 * Falls back to 0; the caller is responsible for incrementing the count.
	 */
	public long getUserReturnedCount() {
		SharedPreferencesCompat prefs = getPrefs();
		return prefs.getLong(PREFS_HEADER_USER_RETURNED_COUNT, 0);
	}

	public void setUserReturnedCount(long count) {
		SharedPreferencesCompat prefs = getPrefs(true);
		try {
			EditorCompat editor = prefs.edit();
			editor.putLong(PREFS_HEADER_USER_RETURNED_COUNT, count);
			editor.apply();
		} finally {
			prefs.unlock();
		}
	}

	/**
	 * True only while the stored stop time lies in the future. The 0 fallback, or any past time,
	 * gives false.
	 */
	public boolean isSleepTimerScheduled() {
		SharedPreferencesCompat prefs = getPrefs();
		long timeToStop = prefs.getLong(PREFS_SLEEP_WHEN, 0);
		return timeToStop > Calendar.getInstance().getTimeInMillis();
	}
	
	/**
	 * Parses the stored selection. The "0" fallback gives 0. A stored non-numeric string is not
	 * caught here, so NumberFormatException reaches the caller.
	 */
	public int getSleepTimer() {
		SharedPreferencesCompat prefs = getPrefs();
		String lastSleep = prefs.getString(PREFS_SLEEP_SELECTION, "0");
		return Integer.parseInt(lastSleep);
	}
	
	/**
	 * Stop time and selection are written together in one apply, so isSleepTimerScheduled and
	 * getSleepTimer read values from the same update.
	 */
	public void updateSleepTimer(long sleepWhen, String lastSleep) {
		SharedPreferencesCompat prefs = getPrefs(true);
		try {
			EditorCompat editor = prefs.edit();
			editor.putLong(PREFS_SLEEP_WHEN, sleepWhen);
			editor.putString(PREFS_SLEEP_SELECTION, lastSleep);
			editor.apply();
		} finally {
			prefs.unlock();
		}
	}
	
	/**
	 * Falls back to false for any network whose entry was never written; only the entry that
	 * setDefaultValues seeds starts out true.
	 */
	public boolean getShareSelected(String socialNetworkName) {
		SharedPreferencesCompat prefs = getPrefs();
		return prefs.getBoolean(SHARE_CHECKED_PREFIX + socialNetworkName, false);
	}
	
	public void setShareSelected(String socialNetworkName, boolean value) {
		SharedPreferencesCompat prefs = getPrefs(true);
		try {
			EditorCompat editor = prefs.edit();
			editor.putBoolean(SHARE_CHECKED_PREFIX + socialNetworkName, value);
			editor.apply();
		} finally {
			prefs.unlock();
		}
	}
	
	/**
	 * Both post-tip flags fall back to false.
	 */
	public boolean isPostTipDisabled() {
		SharedPreferencesCompat prefs = getPrefs();
		return prefs.getBoolean(PREFS_POST_TIP_DISABLED, false);
	}
	
	public void setPostTipDisabled(boolean isDisabled) {
		SharedPreferencesCompat prefs = getPrefs(true);
		try {
			EditorCompat editor = prefs.edit();
			editor.putBoolean(PREFS_POST_TIP_DISABLED, isDisabled);
			editor.apply();
		} finally {
			prefs.unlock();
		}
	}
	
	public boolean isPostTipShowAfterDisabled() {
		SharedPreferencesCompat prefs = getPrefs();
		return prefs.getBoolean(PREFS_POST_TIP_SHOWN_AFTER_DISABLED, false);
	}
	
	public void setPostTipShowAfterDisabled(boolean showAfterDisabled) {
		SharedPreferencesCompat prefs = getPrefs(true);
		try {
			EditorCompat editor = prefs.edit();
			editor.putBoolean(PREFS_POST_TIP_SHOWN_AFTER_DISABLED, showAfterDisabled);
			editor.apply();
		} finally {
			prefs.unlock();
		}
	}

	/**
	 * Falls back to false when setInviteTipDisabled has not run.
	 */
	public boolean isInviteTipDisabled() {
		SharedPreferencesCompat prefs = getPrefs();
		return prefs.getBoolean(PREFS_INVITE_TIP_DISABLED, false);
	}
	
	public void setInviteTipDisabled(boolean isDisabled) {
		SharedPreferencesCompat prefs = getPrefs(true);
		try {
			EditorCompat editor = prefs.edit();
			editor.putBoolean(PREFS_INVITE_TIP_DISABLED, isDisabled);
			editor.apply();
		} finally {
			prefs.unlock();
		}
	}	

	
	/**
	 * Reads the current flag through a read handle, then writes its inverse through a write handle
	 * and returns it. Because the flag falls back to true, the first toggle on a fresh install
	 * stores and returns false.
	 */
	public boolean toggleDebugTips() {
		boolean desiredEnable = !isDebugTipAllowed();
		SharedPreferencesCompat prefs = getPrefs(true);
		try {
			EditorCompat editor = prefs.edit();
			editor.putBoolean(PREF_DEBUG_TIP_ALLOWED, desiredEnable);
			editor.apply();
		} finally {
			prefs.unlock();
		}
		return desiredEnable;
	}
	
	/**
	 * Falls back to true, so debug tips are allowed until the flag is toggled off.
	 */
	public boolean isDebugTipAllowed() {
		SharedPreferencesCompat prefs = getPrefs();
		return prefs.getBoolean(PREF_DEBUG_TIP_ALLOWED, true);
	}
	
	/**
	 * Returns false until the paired setter stores true.
	 */
	public boolean isOnVerizonNetwork() {
		SharedPreferencesCompat prefs = getPrefs();
		return prefs.getBoolean(WAS_IN_VERIZON_NETWORK_PREF, false);
	}
	
	public void setOnVerizonNetwork(boolean isVerizon) {
		SharedPreferencesCompat prefs = getPrefs(true);
		try {
			EditorCompat editor = prefs.edit();
			editor.putBoolean(WAS_IN_VERIZON_NETWORK_PREF, isVerizon);
			editor.apply();
		} finally {
			prefs.unlock();
		}
	}
	
	/**
	 * Falls back to 0 when no clean time has been stored; the setter's parameter names the unit as
	 * seconds.
	 */
	public long getCacheLastCleanTime() {
		SharedPreferencesCompat prefs = getPrefs();
		return prefs.getLong(PREF_CACHE_LAST_CLEAN_TIME, 0);
	}
	
	public void setCacheLastCleanTime(long timeInSeconds) {
		SharedPreferencesCompat prefs = getPrefs(true);
		try {
			EditorCompat editor = prefs.edit();
			editor.putLong(PREF_CACHE_LAST_CLEAN_TIME, timeInSeconds);
			editor.apply();
		} finally {
			prefs.unlock();
		}
	}
	
	/**
	 * Uses the asynchronous apply on API level 9 and above and the synchronous commit below it;
	 * the annotation marks the apply branch as guarded by that check.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void tryCommit(EditorCompat editor) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			editor.apply();
		} else {
			editor.commit();
		}
	}

	/**
	 * Returns a new locked handle on the single preferences file each time it is called, opened in
	 * the write mode or the read mode according to the flag. Callers that pass true release the
	 * handle with unlock in a finally block.
	 */
	private SharedPreferencesCompat getPrefs(boolean forWrite) {
		return new SharedPreferencesCompatLockedImpl(mAppContext, PREFS_NAME, forWrite ? Mode.MILTI_PROCESS_WRITE : Mode.MULTI_PROCESS_READ);
	}

	/**
	 * A shorthand for a read-mode handle.
	 */
	private SharedPreferencesCompat getPrefs() {
		return getPrefs(false);
	}

	/**
	 * Falls back to 0 when no count has been stored.
	 */
	public int getModulesSinceUpgrade() {
		SharedPreferencesCompat prefs = getPrefs();
		return prefs.getInt(PREF_MODULES_SINCE_UPGRADE, 0);
	}

	public void setModulesSinceUpgrade(int modulesSinceUpgrade) {
		SharedPreferencesCompat prefs = getPrefs(true);
		try {
			EditorCompat editor = prefs.edit();
			editor.putInt(PREF_MODULES_SINCE_UPGRADE, modulesSinceUpgrade);
			editor.apply();
		} finally {
			prefs.unlock();
		}
	}
	
	/**
	 * Falls back to true, matching the seeded default.
	 */
	public boolean getRewardsParticipation() {
		SharedPreferencesCompat prefs = getPrefs();
		return prefs.getBoolean(PREFS_REWARDS_PARTICIPATION, true);
	}

	public void setRewardsParticipation(boolean participate) {
		SharedPreferencesCompat prefs = getPrefs(true);
		try {
			EditorCompat editor = prefs.edit();
			editor.putBoolean(PREFS_REWARDS_PARTICIPATION, participate);
			editor.apply();
		} finally {
			prefs.unlock();
		}
	}
	
	/**
	 * Both rewards state flags fall back to false, the same values setDefaultValues seeds.
	 */
	public boolean getRewardsConnectionSuccessful() {
		SharedPreferencesCompat prefs = getPrefs();
		return prefs.getBoolean(PREF_REWARDS_CONNECTION_SUCCESSFUL, false);
	}
	
	public void setRewardsConnectionSuccessful(boolean successful) {
		SharedPreferencesCompat prefs = getPrefs(true);
		try {
			EditorCompat editor = prefs.edit();
			editor.putBoolean(PREF_REWARDS_CONNECTION_SUCCESSFUL, successful);
			editor.apply();
		} finally {
			prefs.unlock();
		}
	}
	
	public boolean getRewardsIneligible() {
		SharedPreferencesCompat prefs = getPrefs();
		return prefs.getBoolean(PREF_REWARDS_INELIGIBLE, false);
	}
	
	public void setRewardsIneligible(boolean value) {
		SharedPreferencesCompat prefs = getPrefs(true);
		try {
			EditorCompat editor = prefs.edit();
			editor.putBoolean(PREF_REWARDS_INELIGIBLE, value);
			editor.apply();
		} finally {
			prefs.unlock();
		}
	}
	
	/**
	 * Falls back to 0 when no click count has been stored.
	 */
	public int getRewardsLastClickedCount() {
		SharedPreferencesCompat prefs = getPrefs();
		return prefs.getInt(PREF_REWARDS_LAST_CLICKED_COUNT, 0);
	}

	public void setRewardsLastClickedCount(int count) {
		SharedPreferencesCompat prefs = getPrefs(true);
		try {
			EditorCompat editor = prefs.edit();
			editor.putInt(PREF_REWARDS_LAST_CLICKED_COUNT, count);
			editor.apply();
		} finally {
			prefs.unlock();
		}
	}

	/**
	 * Despite its name, this subscribes to the participation key, the one setRewardsParticipation
	 * writes.
	 */
	public void addRewardsVerificationChangeListener(ChangeListener listener) {
		addListener(PREFS_REWARDS_PARTICIPATION, listener);
	}
	
	/**
	 * Null when no blog name has been stored.
	 */
	public String getTumblrBlogName() {
		SharedPreferencesCompat prefs = getPrefs();
		return prefs.getString(PREFS_TUMBLR_BLOG_NAME, null);
	}
	
	public void setTumblrBlogName(String tumblrBlogName) {
		SharedPreferencesCompat prefs = getPrefs(true);
		try {
			EditorCompat editor = prefs.edit();
			editor.putString(PREFS_TUMBLR_BLOG_NAME, tumblrBlogName);
			editor.apply();
		} finally {
			prefs.unlock();
		}
	}
	
	/**
	 * Passes the stored code to Domain.getDomainByCode, or null when no code is stored, for
	 * example before setDefaultValues has run.
	 */
	public Domain getTrendingDomain() {
		SharedPreferencesCompat prefs = getPrefs();
		String trendingDomainStr = prefs.getString(PREFS_TRENDING_DOMAIN, null);
		return Domain.getDomainByCode(trendingDomainStr);
	}

	/**
	 * Stores the domain's code, the form getTrendingDomain reads back. A null domain throws at
	 * getCode, and the finally block still unlocks.
	 */
	public void setTrendingDomain(Domain domain) {
		SharedPreferencesCompat prefs = getPrefs(true);
		try {
			EditorCompat editor = prefs.edit();
			editor.putString(PREFS_TRENDING_DOMAIN, domain.getCode());
			editor.apply();
		} finally {
			prefs.unlock();
		}
	}
	
	/**
	 * Null until setAppLoadLastSent has stored a value; the value is kept as an opaque string.
	 */
	public String getAppLoadLastSent() {
		SharedPreferencesCompat prefs = getPrefs();
		return prefs.getString(PREFS_APP_LOAD_LAST_SENT, null);
	}
	
	public void setAppLoadLastSent(String lastSent) {
		SharedPreferencesCompat prefs = getPrefs(true);
		try {
			EditorCompat editor = prefs.edit();
			editor.putString(PREFS_APP_LOAD_LAST_SENT, lastSent);
			editor.apply();
		} finally {
			prefs.unlock();
		}
	}

	public void setIsLicensed(boolean licensed) {
		SharedPreferencesCompat prefs = getPrefs(true);
		try {
			EditorCompat editor = prefs.edit();
			editor.putBoolean(PREFS_IS_LICENSED, licensed);
			editor.apply();
		} finally {
			prefs.unlock();
		}
	}

	/**
	 * Falls back to false until setIsLicensed stores a value.
	 */
	public boolean getIsLicensed() {
		SharedPreferencesCompat prefs = getPrefs();
		return prefs.getBoolean(PREFS_IS_LICENSED, false);
	}

	public void setPlusOneShown(boolean value) {
		SharedPreferencesCompat prefs = getPrefs(true);
		try {
			EditorCompat editor = prefs.edit();
			editor.putBoolean(PLAY_PLUS_ONE_SHOWN, value);
			editor.apply();
		} finally {
			prefs.unlock();
		}
	}

	/**
	 * Falls back to false until setPlusOneShown stores true.
	 */
	public boolean hasPlusOneBeenShown() {
		SharedPreferencesCompat prefs = getPrefs();
		return prefs.getBoolean(PLAY_PLUS_ONE_SHOWN, false);
	}

	/**
	 * Falls back to false until the setter below runs.
	 */
	public boolean isLyricArtZoomHintShown() {
		SharedPreferencesCompat prefs = getPrefs();
		return prefs.getBoolean(PREFS_LYRICART_ZOOMHINTSHOWN, false);
	}

	/**
	 * Only ever writes true; no method here clears the hint flag again.
	 */
	public void setLyricArtZoomHintShown() {
		SharedPreferencesCompat prefs = getPrefs(true);
		try {
			EditorCompat editor = prefs.edit();
			editor.putBoolean(PREFS_LYRICART_ZOOMHINTSHOWN, true);
			editor.apply();
		} finally {
			prefs.unlock();
		}
	}

	/**
	 * Falls back to false until setWasInSandboxNetwork has run.
	 */
	public boolean wasInSandboxNetwork() {
		return getPrefs().getBoolean(PREFS_WAS_IN_SANDBOX_NETWORK, false);
	}

	/**
	 * Only ever sets true: once seen, the sandbox network is remembered.
	 */
	public void setWasInSandboxNetwork() {
		SharedPreferencesCompat prefs = getPrefs(true);
		try {
			EditorCompat editor = prefs.edit();
			editor.putBoolean(PREFS_WAS_IN_SANDBOX_NETWORK, true);
			editor.apply();
		} finally {
			prefs.unlock();
		}
	}

	/**
	 * Null when no custom address has been stored.
	 */
	public String getCustomOnboardingUrl() {
		SharedPreferencesCompat prefs = getPrefs();
		return prefs.getString(CUSTOM_ONBOARDING_URL, null);
	}

	public void setCustomOnboardingUrl(String onboardingUrl) {
		SharedPreferencesCompat prefs = getPrefs(true);
		try {
			EditorCompat editor = prefs.edit();
			editor.putString(CUSTOM_ONBOARDING_URL, onboardingUrl);
			editor.apply();
		} finally {
			prefs.unlock();
		}
	}
}
