/*
 * Runs the side navigation drawer. It inflates the drawer layout, wires each entry to a screen or
 * action, and closes the drawer after the chosen action. It shows either the login or the profile
 * entry, hides the radio, ringtone and rewards entries according to config and preferences, and
 * adds or removes a mini player fragment based on the library's song count and the player mode.
 * Property monitors and the library listener run from onResume to onPause, while the ObveFen
 * listener runs from onActivityCreated to onDestroyView. When rewards participation turns on,
 * mOpenPortalWhenStarted is set, and the ObveFen listener's onStarted later reads it and clears
 * it.
 */
package com.pelvazo.lyricplayer.android.home;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.Log;
import com.pelvazo.common.media.LibraryDataManager;
import com.pelvazo.common.media.LibraryInfo;
import com.pelvazo.common.media.MPDStatus;
import com.pelvazo.common.model.Song;
import com.pelvazo.common.view.ViewUtil;
import com.pelvazo.lyricplayer.android.ViewPagerFragmentSongId;
import com.pelvazo.lyricplayer.android.activity.AfterLoginAddFriends;
import com.pelvazo.lyricplayer.android.common.AbsAppConfigSettings;
import com.pelvazo.lyricplayer.android.common.DialogConfirmation;
import com.pelvazo.lyricplayer.android.common.activity.AbsFragment;
import com.pelvazo.lyricplayer.android.common.activity.PropertyMonitor;
import com.pelvazo.lyricplayer.android.common.activity.PropertyState;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.android.library.ArtistsListActivity;
import com.pelvazo.lyricplayer.android.library.ViewPagerFragmentMyMusic;
import com.pelvazo.lyricplayer.android.listeners.InviteActivity;
import com.pelvazo.lyricplayer.android.profile.ViewPagerFragmentProfile;
import com.pelvazo.lyricplayer.android.radio.shoutcast.ShoutCastMainActivity;
import com.pelvazo.lyricplayer.android.obvefen.ObveFenHelper;
import com.pelvazo.lyricplayer.android.obvefen.ObveFenListener;
import com.pelvazo.lyricplayer.library.R;
import com.pelvazo.partner.toneshub.TonesHubHelper;

public class SideNavigatorFragment extends AbsFragment {

	/**
	 * Bundle key used both when building the login monitor in onCreate and when saving it in
	 * onSaveInstanceState; the two must match for the saved state to be read back.
	 */
	private static final String KEY_LOGIN_STATE = "key_state_login";

	/**
	 * Mini player fragment in the navigator container, or null while none is shown;
	 * onPlayerOrLibraryChange uses the null check to decide whether to add or remove one.
	 */
	private SideMiniPlayer mSidePlayer;

	private PropertyMonitor<String> mPropertyMonitorLogin;

	/**
	 * Both the player mode monitor and the library listener lead to onPlayerOrLibraryChange; the
	 * listener is non-null only between onResume and onPause.
	 */
	private PropertyMonitor<MPDStatus.MODE> mMonitorPlayerMode;
	private LibraryDataManager.OnLibraryChangedListener mLibraryListener;

	private PropertyMonitor<Boolean> mMonitorRewardsParticipation;

	/**
	 * Set when the rewards participation property turns on, so that
	 * the ObveFen portal is shown as soon as ObveFen has started.
	 */
	private boolean mOpenPortalWhenStarted;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only the login monitor is built from the saved bundle; the other two monitors start
		// empty and are started with startWithLastValue in onResume.
		mPropertyMonitorLogin = new PropertyMonitor<String>(savedInstanceState, KEY_LOGIN_STATE);

		mMonitorPlayerMode = new PropertyMonitor<MPDStatus.MODE>();

		mMonitorRewardsParticipation = new PropertyMonitor<Boolean>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.side_navigator, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The ObveFen listener is added here and removed in onDestroyView, so it covers the whole
		// view lifetime and not only the resumed span. It can therefore still open the portal
		// while paused.
		ObveFenHelper obveFen = getFragmentActivity().getObveFen();
		if (obveFen != null) {
			obveFen.addListener(mObveFenListener);
		}

		// Held in a final local so the visibility rules after the click wiring can use it.
		final AbsAppConfigSettings config = getFragmentActivity().getAppConfig();

		View navHome = findViewById(R.id.side_navigate_home);
		ViewUtil.setOnClickListener(navHome, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getScreenNavigator().goHome();
				hideMe();
			}
		});

		View navLogin = findViewById(R.id.side_navigate_login);
		ViewUtil.setOnClickListener(navLogin, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getFragmentActivity().getLoginHelper().login(SideNavigatorFragment.this);
				hideMe();
			}
		});

		View navProfile = findViewById(R.id.side_navigate_profile);
		ViewUtil.setOnClickListener(navProfile, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getScreenNavigator().show(new ViewPagerFragmentProfile());
				hideMe();
			}
		});

		View navMusicLibrary = findViewById(R.id.side_navigate_music_library);
		ViewUtil.setOnClickListener(navMusicLibrary, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewPagerFragmentMyMusic myMusic = new ViewPagerFragmentMyMusic();
				// Opens the My Music pager with the artists list class name as its argument.
				myMusic.setArguments(ArtistsListActivity.class.getCanonicalName(), null);
				getScreenNavigator().show(myMusic);

				hideMe();
			}
		});

		View navNowPlaying = findViewById(R.id.side_navigate_now_playing);
		ViewUtil.setOnClickListener(navNowPlaying, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getFragmentActivity().getMediaPlayerHelper().showMediaPlayer();
				hideMe();
			}
		});

		final PelvaZoAnalytics analytics = getAnalytics();
		View navRingtone = findViewById(R.id.side_navigate_ringtones);
		// Pro builds hide the ringtone entry and never attach a click listener to it.
		if (getFragmentActivity().getAppConfig().isBuildForPro()) {
			navRingtone.setVisibility(View.GONE);
		}
		else {
			ViewUtil.setOnClickListener(navRingtone, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PropertyState<Song> propertyStateSong = getFragmentActivity().getPropertyStates().getPropertyStateSong();
					// Passes the current song from the song property state, together with the side
					// navigation campaign, to the tone search.
					TonesHubHelper.launchToneSearch(getContext(), TonesHubHelper.TonesHubCampaign.SIDENAV, propertyStateSong.getValue());
					analytics.logEvent(getAnalyticsScreenName(), "Get Ringtone", null, 0);

					hideMe();
				}
			});
		}

		View navRadio = findViewById(R.id.side_navigate_radio);
		ViewUtil.setOnClickListener(navRadio, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getScreenNavigator().show(new ShoutCastMainActivity());
				hideMe();
			}
		});

		View navSongId = findViewById(R.id.side_navigate_song_id);
		ViewUtil.setOnClickListener(navSongId, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// SMPM builds hand song identification to the lyric player's SoundHound launch;
				// every other build shows the in-app song id pager.
				if (getFragmentActivity().getAppConfig().isBuildForSMPM()) {
					getFragmentActivity().getLyricPlayer().launchSoundHound();
				}
				else {
					getScreenNavigator().show(new ViewPagerFragmentSongId());
				}
				hideMe();
			}
		});

		View navAddFriends = findViewById(R.id.side_navigate_add_friends);
		ViewUtil.setOnClickListener(navAddFriends, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Verified users go straight to the invite page; everyone else goes through login
				// with AfterLoginAddFriends passed as the second argument.
				if (getUser().isVerified()) {
					showAddFriends();
				}
				else {
					getFragmentActivity().getLoginHelper().login(null, new AfterLoginAddFriends());
				}

				hideMe();
			}
		});

		View navRewards = findViewById(R.id.side_navigate_rewards);
		ViewUtil.setOnClickListener(navRewards, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRewardsClick();
				hideMe();
			}
		});

		View navSettings = findViewById(R.id.side_navigate_settings);
		ViewUtil.setOnClickListener(navSettings, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getFragmentActivity().showSettings();
				hideMe();
			}
		});

		/*
		 * Apply visibility
		 */
		if (!config.isSHOUTcastEnabled()) {
			navRadio.setVisibility(View.GONE);
		}

		updateLoginRelatedUI();

		// The rewards entry stays visible only when ads are enabled and the stored rewards
		// connection flag is true; if either is false, it is hidden.
		if ((!config.isAdsEnabled()) || (!getPreferences().getRewardsConnectionSuccessful())) {
			navRewards.setVisibility(View.GONE);
		}

		FragmentManager mgr = getFragmentActivity().getSupportFragmentManager();
		// The fragment manager may already hold a mini player that was restored after recreation;
		// adopting it here stops onPlayerOrLibraryChange from adding a second one.
		mSidePlayer = (SideMiniPlayer) mgr.findFragmentById(R.id.navigator_mini_player_container);

		// Runs once here because the mode monitor and library listener that normally trigger it
		// are registered only in onResume.
		onPlayerOrLibraryChange();
	}

	@Override
	public void onResume() {
		super.onResume();

		mPropertyMonitorLogin.start(getFragmentActivity().getPropertyStates().getPropertyStateLogin(), new PropertyMonitor.PropertyMonitorValueListener<String>() {
			@Override
			public void onPropertyMonitorValueChanged(String oldState, String newState) {
				updateLoginRelatedUI();
			}
		});

		// A mode change can move between SHOUTcast and other modes, which flips the mini player
		// decision even when the library is unchanged.
		mMonitorPlayerMode.startWithLastValue(getFragmentActivity().getPropertyStates().getPropertyStatePlayerMode(), new PropertyMonitor.PropertyMonitorValueListener<MPDStatus.MODE>() {
			@Override
			public void onPropertyMonitorValueChanged(MPDStatus.MODE oldMode, MPDStatus.MODE newMode) {
				onPlayerOrLibraryChange();
			}
		});

		mMonitorRewardsParticipation.startWithLastValue(getFragmentActivity().getPropertyStates().getPropertyStateRewardsParticipation(), new PropertyMonitor.PropertyMonitorValueListener<Boolean>() {
			@Override
			public void onPropertyMonitorValueChanged(Boolean oldState, Boolean newState) {
				// Null and false values are ignored; turning participation off does not clear a
				// pending portal request.
				if (newState != null) {
					if (newState) {
						// When ObveFen is ready, we will automatically start the portal.
						mOpenPortalWhenStarted = true;
					}
				}
			}
		});

		// A new listener is made on each resume and dropped in onPause, so at most one is
		// registered at a time.
		mLibraryListener = new LibraryDataManager.OnLibraryChangedListener() {
			@Override
			public void onLibraryChanged(LibraryInfo newInfo) {
				onPlayerOrLibraryChange();
			}
		};

		getFragmentActivity().getDataCache().getLibraryDataManager().addListener(mLibraryListener);
	}

	@Override
	public void onPause() {
		mPropertyMonitorLogin.stop();
		mMonitorPlayerMode.stop();
		mMonitorRewardsParticipation.stop();

		// The null check skips removal when no listener was registered, and nulling it makes a
		// second pause harmless.
		if (mLibraryListener != null) {
			getFragmentActivity().getDataCache().getLibraryDataManager().removeListener(mLibraryListener);
			mLibraryListener = null;
		}

		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		mPropertyMonitorLogin.saveState(outState, KEY_LOGIN_STATE);
	}

	@Override
	public void onDestroyView() {
		// Mirrors the registration in onActivityCreated, so the listener cannot call
		// showObveFenPortal after the view is gone.
		ObveFenHelper obveFen = getFragmentActivity().getObveFen();
		if (obveFen != null) {
			obveFen.removeListener(mObveFenListener);
		}

		// Only the reference is dropped; the fragment itself stays with the fragment manager.
		mSidePlayer = null;
		super.onDestroyView();
	}

	/**
	 * Returns null, so this fragment reports no analytics screen of its own.
	 */
	@Override
	public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen() {
		return null;
	}

	@Override
	public String getFragmentTitle(boolean useShortTitle) {
		return null;
	}

	private void showAddFriends() {
		ViewPagerFragmentProfile profile = new ViewPagerFragmentProfile();
		// Opens the profile pager with the invite page class name as its argument.
		profile.setArguments(InviteActivity.class.getCanonicalName(), null);
		getScreenNavigator().show(profile);
	}

	/**
	 * Only onStarted acts; the other two callbacks are empty.
	 */
	private ObveFenListener mObveFenListener = new ObveFenListener() {
		@Override
		public void onStarted() {
			// The flag is cleared before the portal opens, so later ObveFen starts do not reopen
			// it unless participation turns on again.
			if (mOpenPortalWhenStarted) {
				mOpenPortalWhenStarted = false;
				showObveFenPortal();
			}
		}

		@Override
		public void onStopped() {
		}

		@Override
		public void onUnclaimedAchievementCountChanged(int oldValue, int newValue) {
			// Do nothing
		}
	};

	private void updateLoginRelatedUI() {
		// enable / disable

		View navLogin = findViewById(R.id.side_navigate_login);
		View navProfile = findViewById(R.id.side_navigate_profile);
		
		// Exactly one of the two entries is visible: profile for verified users, login for
		// everyone else.
		if (getUser().isVerified()) {
			navLogin.setVisibility(View.GONE);
			navProfile.setVisibility(View.VISIBLE);
		}
		else {
			navProfile.setVisibility(View.GONE);
			navLogin.setVisibility(View.VISIBLE);
		}
	}

	private void onRewardsClick() {
		// Reads participation from preferences, not from the rewards property monitor.
		boolean rewardsParticipation = getPreferences().getRewardsParticipation();

		if (rewardsParticipation) {
			showObveFenPortal();
		}
		else {
			// The dialog only stores the user's answer; this method does not open the portal after
			// the user accepts.
			DialogRewardParticipationConfirmation dlg = new DialogRewardParticipationConfirmation();
			dlg.setArguments();
			getScreenNavigator().show(dlg);
		}
	}

	/**
	 * Without connectivity a toast is shown and nothing else happens. If ObveFen is null, the
	 * request is silently dropped.
	 */
	private void showObveFenPortal() {
		// The application context serves both the connectivity check and the toast.
		Context ctx = getApplicationContext();

		boolean hasConnection = AndroidUtils.hasConnectivity(ctx);
		if (hasConnection) {
			ObveFenHelper obveFen = getFragmentActivity().getObveFen();
			if (obveFen != null) {
				obveFen.showPortalActivity();
			}
		}
		else {
			Toast.makeText(ctx, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
		}
	}

	private void hideMe() {
		getFragmentActivity().getSideNavigationSlider().closeSideNavigator();
	}

	/**
	 * Example: a library with 0 songs in SHOUTCAST mode shows the player; with 0 songs in any
	 * other mode, or with no library info at all, it is removed; with 5 songs it is shown in every
	 * mode.
	 */
	private void onPlayerOrLibraryChange() {
		boolean showMiniPlayer = false;

		LibraryDataManager dataManager = getFragmentActivity().getDataCache().getLibraryDataManager();
		LibraryInfo currentInfo = dataManager.getCurrentInfo();
		if (currentInfo != null) {
			showMiniPlayer = currentInfo.getSongCount() != 0;
		}

		MPDStatus.MODE mode = getFragmentActivity().getPropertyStates().getPropertyStatePlayerMode().getValue();
		if (mode == MPDStatus.MODE.SHOUTCAST) {
			showMiniPlayer = true;
		}

		if (showMiniPlayer) {
			// Adds a player only when none exists, so repeated calls with the same outcome change
			// nothing.
			if (mSidePlayer == null) {
				Log.d("SideNavigatorFragment::onPlayerOrLibraryChange show mini player");
				mSidePlayer = new SideMiniPlayer();
				getScreenNavigator().addFragment(R.id.navigator_mini_player_container, mSidePlayer);
			}
		}
		else {
			// Removal goes through the screen navigator, then the reference is cleared so a later
			// change can add a fresh player.
			if (mSidePlayer != null) {
				Log.d("SideNavigatorFragment::onPlayerOrLibraryChange hide mini player");
				getScreenNavigator().removeFragment(mSidePlayer);
				mSidePlayer = null;
			}
		}
	}

	/**
	 * Static nested dialog, so it holds no reference to the enclosing fragment and reaches
	 * preferences through its own getPreferences.
	 */
	private static class DialogRewardParticipationConfirmation extends DialogConfirmation {
		
		public void setArguments() {
			super.setArgumentsForYesNo(null, R.string.rewards_participation, R.string.rewards_do_you_want_to_participate, true);
		}

		@Override
		public void onClick(DialogInterface dlg, int btnIdx) {
			// Any button other than positive counts as a decline, and a decline leaves the stored
			// preference unchanged.
			boolean acc = (btnIdx == DialogInterface.BUTTON_POSITIVE);

			Log.d("SideNavigatorFragment::DialogRewardParticipationConfirmation::onClick: acc=" + acc);
			if (acc) {
				getPreferences().setRewardsParticipation(true);
			}
		}
	}
}
