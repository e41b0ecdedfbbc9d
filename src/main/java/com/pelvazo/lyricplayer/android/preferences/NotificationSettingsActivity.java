/*
 * Shows and edits event-notification settings held in PelvaZoPrefsFile. The poll-frequency list
 * shows its chosen entry as its summary and is enabled only while at least one of the likes,
 * comments or muses events is on. The change listener is registered only between onResume and
 * onPause, so changes made while paused are not seen here. Each observed change updates the
 * summary and enabled state, reschedules the alarm through NotificationsAlarmManager, and logs an
 * analytics event for the known keys.
 */
package com.pelvazo.lyricplayer.android.preferences;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.common.NotificationsAlarmManager;
import com.pelvazo.lyricplayer.android.common.TwAnalytics;

public class NotificationSettingsActivity  extends TWPreferenceActivity implements
    SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Event values logged for the three boolean toggles.
	 */
	private static final String ANALYTICS_VALUE_DISABLED = "disabled";
	private static final String ANALYTICS_VALUE_ENABLED = "enabled";

	@Override
  protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      final PreferenceManager pref_manager = getPreferenceManager();
      pref_manager.setSharedPreferencesName("PelvaZoPrefsFile");
      addPreferencesFromResource(R.xml.notification_preferences);
      setSummary((ListPreference) findPreference("events_poll_freq"));
      
      // The file name matches the one given to the preference manager, so this reads what the
      // screen writes.
      SharedPreferences perferences = getSharedPreferences("PelvaZoPrefsFile", MODE_PRIVATE);      
      invalidateIntervalPreference(perferences);
  }

  private void invalidateIntervalPreference(SharedPreferences perferences) {
	// Missing keys default to true, so on a fresh install the poll frequency starts enabled.
	boolean l_enabled = perferences.getBoolean("events_like_enabled", true);
  	boolean c_enabled = perferences.getBoolean("events_comments_enabled", true);
  	boolean m_enabled = perferences.getBoolean("events_muses_enabled", true);

  	// disable "events_poll_freq" preference if everyone is disabled.
  	findPreference("events_poll_freq").setEnabled(l_enabled || c_enabled || m_enabled);
  }
  
  @Override
  protected String getCodeName() {
  	return "122";
  }
  	
  /**
   * Only list preferences get their entry as summary; a null or non-list preference, such as a
   * checkbox, is left alone.
   */
  private void setSummary(Preference preference) {
    if (preference instanceof ListPreference) {
        ListPreference listPreference = (ListPreference) preference ;
        preference.setSummary(listPreference.getEntry());
    }
  }

  public void onSharedPreferenceChanged(SharedPreferences perferences,
          String key) {
 
      // The key may have no preference on this screen when it is written elsewhere in the same
      // file; setSummary then does nothing.
      Preference pref = findPreference(key);
      setSummary(pref);
      invalidateIntervalPreference(perferences);
      // Runs for every change to the file, not only the notification keys.
      NotificationsAlarmManager.updateAlarm(getApplicationContext());
      
      
   // TwAnalytics logging of notification settings
      if (key.equals("events_poll_freq")) 
      {
    	  // Logs the raw stored interval, or an empty string when it is missing.
    	  TwAnalytics.getInstance().logEvent(this, getCodeName(), new String[]{"refresh_interval_set", perferences.getString(key, "")});    
      }
      else if (key.equals("events_like_enabled"))
      {
    	  // Same true default as invalidateIntervalPreference, so log and enabled state agree.
    	  boolean liked = perferences.getBoolean(key, true);
    	  String eventValue = liked ? ANALYTICS_VALUE_ENABLED : ANALYTICS_VALUE_DISABLED;    	    	  
    	  TwAnalytics.getInstance().logEvent(this, getCodeName(), new String[]{"likes_set", eventValue});    
      }
      else if (key.equals("events_comments_enabled"))
      {
    	  boolean liked = perferences.getBoolean(key, true);
    	  String eventValue = liked ? ANALYTICS_VALUE_ENABLED : ANALYTICS_VALUE_DISABLED;    	    	  
    	  TwAnalytics.getInstance().logEvent(this, getCodeName(), new String[]{"comments_set", eventValue});    
      }
      else if (key.equals("events_muses_enabled"))
      {
    	  boolean liked = perferences.getBoolean(key, true);
    	  String eventValue = liked ? ANALYTICS_VALUE_ENABLED : ANALYTICS_VALUE_DISABLED;    	    	  
    	  TwAnalytics.getInstance().logEvent(this, getCodeName(), new String[]{"followers_set", eventValue});    
      }
  }
 
  @Override
  protected void onPause() {
      super.onPause();
      // Pairs with the registration in onResume, so the listener is attached only while the screen
      // is in front.
      getPreferenceScreen().getSharedPreferences()
          .unregisterOnSharedPreferenceChangeListener(this);
  }
  @Override
  protected void onResume() {
      super.onResume();
      getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
  }
}
