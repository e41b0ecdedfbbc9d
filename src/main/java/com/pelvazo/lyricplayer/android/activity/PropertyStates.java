/*
 * Keeps observable PropertyState values for the main tabbed activity, fed by two sources: user
 * preferences (verified login, preferred language, rewards participation) and the player service
 * (song, status, mode, shuffle, repeat). The activity must call onCreate first, since it builds
 * every state from the saved Bundle, and onSaveInstanceState writes each one back under the same
 * key. Preference listeners live from onCreate to onDestroy and the player listener from onStart
 * to onStop. Each callback pushes fresh values through modifyValue, and other code reads the
 * states through the getters.
 */
package com.pelvazo.lyricplayer.android.activity;

import android.os.Bundle;
import android.os.RemoteException;

import com.pelvazo.common.Log;
import com.pelvazo.common.media.MPDStatus;
import com.pelvazo.common.media.PlayerRepeatMode;
import com.pelvazo.common.model.Song;
import com.pelvazo.lyricplayer.android.MainTabbedActivity;
import com.pelvazo.lyricplayer.android.common.User;
import com.pelvazo.lyricplayer.android.common.activity.PropertyState;
import com.pelvazo.lyricplayer.android.preferences.PreferenceTools;
import com.pelvazo.lyricplayer.android.service.IPelvaZoMPD;

public class PropertyStates {
	// state keys
	private static final String KEY_STATE_LOGIN              = "property_state.login";
	/**
	 * Each key is passed both to the PropertyState constructor in onCreate and to saveState in
	 * onSaveInstanceState, so the two uses must stay the same string for a value to carry over.
	 */
	private static final String KEY_STATE_PREF_LANG          = "property_state.pref_lang";
	private static final String KEY_STATE_SONG               = "property_state.song";
	private static final String KEY_STATE_PLAYER_STATUS      = "property_state.player_status";
	private static final String KEY_STATE_PLAYER_MODE        = "property_state.player_mode";
	private static final String KEY_STATE_PLAYER_SHUFFLE     = "property_state.player_shuffle";
	private static final String KEY_STATE_PLAYER_REPEAT      = "property_state.player_repeat";
	private static final String KEY_STATE_REWARDS_PARTICIPATION = "property_state.rewards_participation";
	
	// the activity
	private MainTabbedActivity mActivity;
	
	// properties things
	private PropertyState<String>               mPropertyStateLogin;              // empty string for unverified login
	private PropertyState<String>               mPropertyStateLanguage;           // code of preferred language
	private PropertyState<Boolean>              mPropertyStateRewardsParticipation; // rewards participation preference
	private PropertyState<Song>                 mPropertyStateSong;               // playing song
	private PropertyState<MPDStatus.STATUS>     mPropertyStatePlayerStatus;       // player status
	private PropertyState<MPDStatus.MODE>       mPropertyStatePlayerMode;         // player mode
	private PropertyState<Boolean>              mPlayerShuffle;                   // true if shuffle is on
	private PropertyState<PlayerRepeatMode>     mPlayerRepeat;                    // the repeat mode of player	
	/**
	 * Listener instances are kept so the exact objects that were added can be removed in onDestroy
	 * and onStop.
	 */
	private UserStatusListener                  mUserStatusListener;
	private PreferredLangListener               mPreferredLangListener;
	private RewardsParticipationListener        mRewardsParticipationListener;
	private PlayerServiceListener               mPlayerServiceListener;
	
	/**
	 * Only stores the activity; no state exists until onCreate runs.
	 */
	public PropertyStates(MainTabbedActivity activity) {
		mActivity = activity;
	}
	
	public void onCreate(Bundle savedInstanceState) {		
		// login
		mPropertyStateLogin = new PropertyState<String>(savedInstanceState, KEY_STATE_LOGIN);
		// Login, language and rewards are set from the current user and preferences right away, so
		// a change made while the activity was gone is picked up. The player states get no value
		// here and stay as restored until the player listener fires.
		mPropertyStateLogin.setValue(getLoginUUIDVerified());
		
		// pref lang
		mPropertyStateLanguage = new PropertyState<String>(savedInstanceState, KEY_STATE_PREF_LANG);
		mPropertyStateLanguage.setValue(getPreferredLangCode());
		
		// song
		mPropertyStateSong = new PropertyState<Song>(savedInstanceState, KEY_STATE_SONG);
		
		// player status
		mPropertyStatePlayerStatus = new PropertyState<MPDStatus.STATUS>(savedInstanceState, KEY_STATE_PLAYER_STATUS);
		
		// player mode
		mPropertyStatePlayerMode = new PropertyState<MPDStatus.MODE>(savedInstanceState, KEY_STATE_PLAYER_MODE);
		
		// player shuffle
		mPlayerShuffle = new PropertyState<Boolean>(savedInstanceState, KEY_STATE_PLAYER_SHUFFLE);
		
		// player repeat
		mPlayerRepeat = new PropertyState<PlayerRepeatMode>(savedInstanceState, KEY_STATE_PLAYER_REPEAT);
		
		// rewards
		mPropertyStateRewardsParticipation = new PropertyState<Boolean>(savedInstanceState, KEY_STATE_REWARDS_PARTICIPATION);
		mPropertyStateRewardsParticipation.setValue(getRewardsParticipation());
		
		// preference listeners
		PreferenceTools preferences = mActivity.getPreferences();
		
		// Listeners are registered only after every state is built, because their callbacks call
		// modifyValue on those fields.
		mUserStatusListener = new UserStatusListener();
		preferences.addUserVerificationStatusListener(mUserStatusListener);
		
		mPreferredLangListener = new PreferredLangListener();
		preferences.addPreferredLanguageListener(mPreferredLangListener);
		
		mRewardsParticipationListener = new RewardsParticipationListener();
		preferences.addRewardsVerificationChangeListener(mRewardsParticipationListener);
	}
	
	/**
	 * Only the preference listeners are removed here; the player listener has its own lifetime
	 * tied to onStart and onStop.
	 */
	public void onDestroy() {
		// preference listeners
		PreferenceTools preferences = mActivity.getPreferences();
		
		preferences.removeListener(mUserStatusListener);
		mUserStatusListener = null;
		
		preferences.removeListener(mPreferredLangListener);
		mPreferredLangListener = null;
		
		preferences.removeListener(mRewardsParticipationListener);
		mRewardsParticipationListener = null;
	}
	
	/**
	 * Writes all eight states, so this must not run before onCreate has created them.
	 */
	public void onSaveInstanceState(Bundle outState) {
		mPropertyStateLogin.saveState(outState, KEY_STATE_LOGIN);
		mPropertyStateLanguage.saveState(outState, KEY_STATE_PREF_LANG);
		mPropertyStateSong.saveState(outState, KEY_STATE_SONG);
		mPropertyStatePlayerStatus.saveState(outState, KEY_STATE_PLAYER_STATUS);
		mPropertyStatePlayerMode.saveState(outState, KEY_STATE_PLAYER_MODE);
		mPlayerShuffle.saveState(outState, KEY_STATE_PLAYER_SHUFFLE);
		mPlayerRepeat.saveState(outState, KEY_STATE_PLAYER_REPEAT);
		mPropertyStateRewardsParticipation.saveState(outState, KEY_STATE_REWARDS_PARTICIPATION);
	}
	
	/**
	 * A new listener is made on each start. onServiceConnected runs both refreshes, so every
	 * player state catches up with the latest status as soon as the service is bound, not just on
	 * the next change.
	 */
	public void onStart() {
		// start player listening
		mPlayerServiceListener = new PlayerServiceListener() {
			@Override
			public void onStatusChanged(MPDStatus status) {
				onPlayerStatusChanged(status);
			}
			@Override
			public void onPlayQueueChanged() {
				onPlayerQueueChanged();
			}
			@Override
			public void onServiceConnected(MPDStatus latestStatus) {
				onPlayerStatusChanged(latestStatus);
				onPlayerQueueChanged();
			}
		};
		mActivity.getPlayerConnection().addServiceListener(mPlayerServiceListener);
	}
	
	public void onStop() {
		// stop player listening
		mActivity.getPlayerConnection().removeServiceListener(mPlayerServiceListener);
		mPlayerServiceListener = null;
	}
	
	/**
	 * Song, status and mode are all read from the one MPDStatus, so they update together on each
	 * status event.
	 */
	private void onPlayerStatusChanged(MPDStatus status) {
		// - song
		mPropertyStateSong.modifyValue(status.getSong());
		// - player status
		mPropertyStatePlayerStatus.modifyValue(status.status);		
		// - player mode
		mPropertyStatePlayerMode.modifyValue(status.mode);		
	}
	
	/**
	 * Shuffle and repeat are not taken from MPDStatus but queried from the service interface. If
	 * no interface is available yet, the method returns and both states keep their old values.
	 */
	private void onPlayerQueueChanged() {
		// get mpd interface
		IPelvaZoMPD mpd = mActivity.getPlayerConnection().getPlayerServiceInterface();
		// - shuffle
		if(null != mpd) {
			// The shuffle and repeat calls sit in separate try blocks, so a RemoteException on
			// shuffle is logged and repeat is still read; a failed call leaves its state
			// unchanged.
			try {
				mPlayerShuffle.modifyValue(mpd.getShuffle());
			} catch(RemoteException e) {
				Log.e("onPlayerQueueChanged", e);
			}
			// - repeat
			try {
				mPlayerRepeat.modifyValue(mpd.getRepeatMode());
			} catch(RemoteException e) {
				Log.e("onPlayerQueueChanged", e);
			}
		}
	}
	
	/** uuid string if verified login, else "" */
	public PropertyState<String> getPropertyStateLogin() {
		return mPropertyStateLogin;
	}
	
	/** code of users preferred language */
	public PropertyState<String> getPropertyStateLanguage() {
		return mPropertyStateLanguage;
	}
	
	/** the song that is playing */
	public PropertyState<Song> getPropertyStateSong() {
		return mPropertyStateSong;
	}
	
	/** the status of the music player */
	public PropertyState<MPDStatus.STATUS> getPropertyStatePlayerStatus() {
		return mPropertyStatePlayerStatus;
	}
	
	/** if the player is on shuffle */
	public PropertyState<Boolean> getPropertyStatePlayerShuffle() {
		return mPlayerShuffle;
	}
	
	/** gets the current repeat mode of the music player */
	public PropertyState<PlayerRepeatMode> getPropertyStatePlayerRepeat() {
		return mPlayerRepeat;
	}
	
	/** the player mode */
	public PropertyState<MPDStatus.MODE> getPropertyStatePlayerMode() {
		return mPropertyStatePlayerMode;
	}
	
	/** gets the rewards participation preference */
	public PropertyState<Boolean> getPropertyStateRewardsParticipation() {
		return mPropertyStateRewardsParticipation;
	}
	
	private String getLoginUUIDVerified() {
		User user = mActivity.getUser_2();
		// An unverified user yields "" rather than null, which is the value observers see for a
		// login that is not verified.
		return (user.isVerified() ? user.getUuid() : "");
	}	
	
	private String getPreferredLangCode() {
		return mActivity.getPreferences().getPreferredLanguageCode();			
	}
	
	private boolean getRewardsParticipation() {
		return mActivity.getPreferences().getRewardsParticipation();
	}
	
	/**
	 * This listener and the two below ignore the preferences argument and re-read the value
	 * through the same helper used in onCreate, so the startup value and later updates come from
	 * one source.
	 */
	private class UserStatusListener implements PreferenceTools.ChangeListener {
		public void onPreferenceChanged(PreferenceTools preferences) {	
			String uuid = getLoginUUIDVerified();
			mPropertyStateLogin.modifyValue(uuid);
		}
	}
	
	private class PreferredLangListener implements PreferenceTools.ChangeListener {
		public void onPreferenceChanged(PreferenceTools preferences) {
			String langCode = getPreferredLangCode();
			mPropertyStateLanguage.modifyValue(langCode);
		}
	}
	
	private class RewardsParticipationListener implements PreferenceTools.ChangeListener {
		public void onPreferenceChanged(PreferenceTools preferences) {
			boolean rewards = getRewardsParticipation();
			mPropertyStateRewardsParticipation.modifyValue(rewards);
		}
	}
}
