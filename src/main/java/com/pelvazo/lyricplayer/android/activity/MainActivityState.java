/*
 * Holds the observable values the main activity exposes: login name, language, current song,
 * player status and mode, shuffle, repeat and rewards participation. initProperties must run
 * first; it restores each holder from the saved Bundle, seeds the preference-backed ones from
 * current preferences and registers three listeners that keep them current. registerStatusListener
 * adds an MpdStatusListener to the menu builder, which feeds the player values. saveProperties
 * writes every holder back under the keys it was read from, while removePrefListeners and
 * unregisterStatusListener undo the registrations.
 */
package com.pelvazo.lyricplayer.android.activity;

import android.os.Bundle;

import com.pelvazo.common.media.MPDStatus;
import com.pelvazo.common.media.PlayerRepeatMode;
import com.pelvazo.common.model.Song;
import com.pelvazo.lyricplayer.android.MainTabbedActivity;
import com.pelvazo.lyricplayer.android.common.AccountInfo;
import com.pelvazo.lyricplayer.android.common.activity.ValueHolder;
import com.pelvazo.lyricplayer.android.preferences.PreferenceListener;
import com.pelvazo.lyricplayer.android.preferences.PreferenceTools;

public final class MainActivityState {
    /**
     * Kept so removePrefListeners can pass the same instances back; null before initProperties and
     * after removal.
     */
    private PreferenceListener loginPrefListener;
    private PreferenceListener langPrefListener;
    private PreferenceListener rewardsPrefListener;
    private MainStatusListener statusListener;
    
    /**
     * Package-visible so the listener classes in this package can reach the activity and the
     * holders.
     */
    MainTabbedActivity activity;
    // Properties
    ValueHolder<String> loginProperty;
    ValueHolder<String> langProperty;
    ValueHolder<Song> songProperty;
    ValueHolder<MPDStatus.STATUS> playerStatusProperty;
    ValueHolder<MPDStatus.MODE> playerModeProperty;
    ValueHolder<Boolean> shuffleProperty;
    ValueHolder<PlayerRepeatMode> repeatProperty;
    ValueHolder<Boolean> rewardsProperty;

    public MainActivityState(MainTabbedActivity activity) {
        this.activity = activity;
    }
    
    public final void initProperties(Bundle savedInstanceState) {
        // The restore key must match the one in saveProperties, or the value is lost when the
        // activity is recreated.
        loginProperty = new ValueHolder<String>(savedInstanceState, "property_state.login");
        // The current value replaces whatever was restored, so a change made while the activity
        // was gone is picked up.
        loginProperty.setValue(getLoginName());
        langProperty = new ValueHolder<String>(savedInstanceState, "property_state.pref_lang");
        langProperty.setValue(getLanguage());
        // The song and player holders get no seed here; they keep the restored value until the
        // status listener updates them.
        songProperty = new ValueHolder<Song>(savedInstanceState, "property_state.song");
        playerStatusProperty = new ValueHolder<MPDStatus.STATUS>(savedInstanceState, "property_state.player_status");
        playerModeProperty = new ValueHolder<MPDStatus.MODE>(savedInstanceState, "property_state.player_mode");
        shuffleProperty = new ValueHolder<Boolean>(savedInstanceState, "property_state.player_shuffle");
        repeatProperty = new ValueHolder<PlayerRepeatMode>(savedInstanceState, "property_state.player_repeat");
        rewardsProperty = new ValueHolder<Boolean>(savedInstanceState, "property_state.rewards_participation");
        rewardsProperty.setValue(isRewardsParticipating());
        
        final PreferenceTools prefs = activity.getPreferenceTools();
        loginPrefListener = new LoginPrefListener(this);
        // Each listener reads the fresh preference value on change and pushes it through
        // updateValue.
        prefs.addUserVerificationStatusListener(loginPrefListener);
        langPrefListener = new LangPrefListener(this);
        prefs.addPreferredLanguageListener(langPrefListener);
        rewardsPrefListener = new RewardsPrefListener(this);
        prefs.addRewardsVerificationChangeListener(rewardsPrefListener);
    }
    
    /**
     * Must follow initProperties, since it passes the stored listener instances; nulling them
     * afterwards drops the references.
     */
    public final void removePrefListeners() {
        final PreferenceTools prefs = activity.getPreferenceTools();
        prefs.removeListener(loginPrefListener);
        loginPrefListener = null;
        prefs.removeListener(langPrefListener);
        langPrefListener = null;
        prefs.removeListener(rewardsPrefListener);
        rewardsPrefListener = null;
    }
    
    /**
     * Every key here must match the one used in initProperties.
     */
    public final void saveProperties(Bundle outState) {
        loginProperty.saveState(outState, "property_state.login");
        langProperty.saveState(outState, "property_state.pref_lang");
        songProperty.saveState(outState, "property_state.song");
        playerStatusProperty.saveState(outState, "property_state.player_status");
        playerModeProperty.saveState(outState, "property_state.player_mode");
        shuffleProperty.saveState(outState, "property_state.player_shuffle");
        repeatProperty.saveState(outState, "property_state.player_repeat");
        rewardsProperty.saveState(outState, "property_state.rewards_participation");
    }
    
    public final void registerStatusListener() {
        // Pair each call with unregisterStatusListener; a second call replaces the stored
        // reference, so only the latest listener can be removed.
        statusListener = new MpdStatusListener(this);
        activity.getMenuBuilder().addStatusListener(statusListener);
    }
    
    public final void unregisterStatusListener() {
        activity.getMenuBuilder().removeStatusListener(statusListener);
        statusListener = null;
    }

    public final ValueHolder<String> getLoginProperty() {
        return loginProperty;
    }

    public final ValueHolder<String> getLangProperty() {
        return langProperty;
    }

    public final ValueHolder<Song> getSongProperty() {
        return songProperty;
    }

    public final ValueHolder<MPDStatus.STATUS> getPlayerStatusProperty() {
        return playerStatusProperty;
    }

    public final ValueHolder<Boolean> getShuffleProperty() {
        return shuffleProperty;
    }

    public final ValueHolder<PlayerRepeatMode> getRepeatProperty() {
        return repeatProperty;
    }

    public final ValueHolder<MPDStatus.MODE> getPlayerModeProperty() {
        return playerModeProperty;
    }

    public final ValueHolder<Boolean> getRewardsProperty() {
        return rewardsProperty;
    }

    /**
     * An unverified account yields an empty string rather than the user name.
     */
    final String getLoginName() {
        final AccountInfo session = activity.getAccountInfo();
        return session.isVerified() ? session.getUserName() : "";
    }

    /**
     * Read fresh from preferences on every call.
     */
    final String getLanguage() {
        return activity.getPreferenceTools().getPreferredLanguageCode();
    }
    
    final boolean isRewardsParticipating() {
        return activity.getPreferenceTools().getRewardsParticipation();
    }
}
