package com.pelvazo.lyricplayer.android;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import com.pelvazo.lyricplayer.android.common.AppVersion;
import com.pelvazo.lyricplayer.android.common.IntentHandler;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.util.Calendar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivityAccess;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.actionbarsherlock.ActionBarSherlock;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.gigya.socialize.android.GSAPI;
import com.pelvazo.common.Log;
import com.pelvazo.common.MemoryLeaksManager;
import com.pelvazo.common.UserSession;
import com.pelvazo.lyricplayer.android.actionbar.ActionBarHelper;
import com.pelvazo.lyricplayer.android.actionbar.OnCreateOptionsMenuListener;
import com.pelvazo.lyricplayer.android.actionbar.OnOptionsItemSelectedListener;
import com.pelvazo.lyricplayer.android.actionbar.OnPrepareOptionsMenuListener;
import com.pelvazo.lyricplayer.android.activity.AdvertisementHandler;
import com.pelvazo.lyricplayer.android.activity.CommonMenu;
import com.pelvazo.lyricplayer.android.activity.ContextMenuHandler;
import com.pelvazo.lyricplayer.android.activity.LoginHelper;
import com.pelvazo.lyricplayer.android.activity.PlayerConnection;
import com.pelvazo.lyricplayer.android.activity.PlayerConnectionManager;
import com.pelvazo.lyricplayer.android.activity.PropertyStates;
import com.pelvazo.lyricplayer.android.activity.SideNavigatorSlider;
import com.pelvazo.lyricplayer.android.cache.DataCache;
import com.pelvazo.lyricplayer.android.cache.DataCacheLoaderProvider;
import com.pelvazo.common.oauth.tumblr.TumblrXAuthConsumer;
import com.pelvazo.common.oauth.tumblr.TumblrXAuthStorage;
import com.pelvazo.common.twapi.PelvaZoProtocol;
import com.pelvazo.common.twapi.model.SongboxListItemInfo;
import com.pelvazo.lyricplayer.android.fragments.IAnalyticsProvider;
import com.pelvazo.common.twapi.UserSession2;
import com.pelvazo.lyricplayer.android.player.MediaPlayerHelper;
import com.pelvazo.lyricplayer.android.appupdate.ManagerAppUpdate;
import com.pelvazo.lyricplayer.android.common.AbsAppConfigSettings;
import com.pelvazo.lyricplayer.android.common.UpdateManager;
import com.pelvazo.lyricplayer.android.common.User;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.common.store.MediaStoreProvider;
import com.pelvazo.lyricplayer.android.common.store.MediaStoreHelper;
import com.pelvazo.lyricplayer.android.common.store.MediaStoreScreenHelper;
import com.pelvazo.lyricplayer.android.test.ABExperimentManager;
import com.pelvazo.lyricplayer.android.fragments.MainLayoutClickListener;
import com.pelvazo.lyricplayer.android.home.SideNavigatorFragment;
import com.pelvazo.lyricplayer.android.home.ViewPagerFragmentDashboard;
import com.pelvazo.lyricplayer.android.obvefen.ObveFenAction;
import com.pelvazo.lyricplayer.android.obvefen.ObveFenController;
import com.pelvazo.lyricplayer.android.obvefen.ObveFenHelper;
import com.pelvazo.lyricplayer.android.onboarding.OnboardSlide1Activity;
import com.pelvazo.lyricplayer.android.preferences.PreferenceTools;
import com.pelvazo.lyricplayer.android.preferences.PreferencesFragmentCompat;
import com.pelvazo.lyricplayer.android.systemmessages.ManagerSystemMessages;
import com.pelvazo.lyricplayer.android.tips.TipsManager;
import com.pelvazo.lyricplayer.android.viewpager.ScreenNavigator;
import com.pelvazo.lyricplayer.android.viewpager.ServiceDialogState;
import com.pelvazo.lyricplayer.library.R;

import java.util.ArrayList;

/**
 * The launcher and host of every fragment screen. The screen navigator shows the screens in the
 * window's content; the action bar, the options and context menus, the player connection and the
 * startup dialogs (in ServiceDialogPriority order) are run from here.
 */
public class MainTabbedActivity extends FragmentActivityAccess implements
		ActionBarSherlock.OnCreateOptionsMenuListener, ActionBarSherlock.OnPrepareOptionsMenuListener,
		ActionBarSherlock.OnOptionsItemSelectedListener, DataCacheLoaderProvider {

	/** Startup dialog kinds; the declaration order is the queue priority (first shows first). */
	public enum ServiceDialogPriority {
		CHANGELOG, APP_UPDATE, SYSTEM_MESSAGE, PLAY_PLUS_ONE, TIP
	}

	ActionBarHelper actionBarHelper;
	private SideNavigatorSlider sideNavigationSlider;
	boolean resumed;
	boolean stopped;
	private boolean uiShown;
	ServiceDialogState serviceDialogState = ServiceDialogState.NONE;

	private ScreenNavigator screenNavigator;
	private final Handler handler = new MainTabbedHandler(this);
	private final ArrayList<MainLayoutClickListener> mainLayoutClickListeners = new ArrayList<MainLayoutClickListener>();
	private CommonMenu commonMenu;
	private ContextMenuHandler contextMenuHandler;
	private PlayerConnection playerConnection;
	/** The player's command connection (PlaybackController and the player actions use it). */
	private PlayerConnectionManager playerConnectionManager;
	private LoginHelper loginHelper;
	private PropertyStates propertyStates;
	private MediaPlayerHelper mediaPlayerHelper;
	private TumblrXAuthConsumer tumblrConsumer;
	/** The rewards session of the app (LyricPlayerLib.getSessionTracker), null when it has none. */
	private ObveFenController sessionManager;
	private ABExperimentManager experimentManager;
	private GSAPI gigyaApi;
	private MediaStoreScreenHelper mediaStoreScreenHelper;
	private MediaStoreProvider mediaStoreProvider;
	private MediaStoreHelper mediaStoreHelper;
	private ManagerAppUpdate managerAppUpdate;
	private ManagerSystemMessages managerSystemMessages;
	private TipsManager tipsManager;
	private AdvertisementHandler advertisementHandler;
	private boolean showChangelog;
	/** True on the first start after install: no +1 prompt then. */
	private boolean firstRun;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AbsAppConfigSettings.setupConfiguration(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tabbed);
		actionBarHelper = new ActionBarHelper(this);
		if (hasActionBarHomeAsUp()) {
			actionBarHelper.setupActionBar();
		}
		sideNavigationSlider = new SideNavigatorSlider(this, getAnalyticsWrapper());

		commonMenu = new CommonMenu(this);
		contextMenuHandler = new ContextMenuHandler(this);
		playerConnection = new PlayerConnection(getApplicationContext());
		loginHelper = new LoginHelper(this);
		loginHelper.onCreate(savedInstanceState);
		propertyStates = new PropertyStates(this);
		propertyStates.onCreate(savedInstanceState);
		mediaPlayerHelper = new MediaPlayerHelper(this);
		sessionManager = getLyricPlayer().getSessionTracker();
		if (sessionManager != null) {
			sessionManager.setup(this, savedInstanceState);
		}
		managerAppUpdate = new ManagerAppUpdate(this);
		managerAppUpdate.onCreate(savedInstanceState);
		managerSystemMessages = new ManagerSystemMessages(this);
		managerSystemMessages.onCreate(savedInstanceState);
		getDataCache().onActivityCreate();
		tipsManager = new TipsManager(this);
		advertisementHandler = new AdvertisementHandler(this);
		advertisementHandler.onActivityCreated();

		screenNavigator = new ScreenNavigator(getSupportFragmentManager(), savedInstanceState,
				new MainTabbedNavigatorListener(this));
		firstRun = savedInstanceState != null && savedInstanceState.getBoolean("firstRun");
		if (savedInstanceState == null) {
			if (isSideNavigatorEnabled()) {
				screenNavigator.addFragment(R.id.navigator_fragment, new SideNavigatorFragment());
			}
			firstRun = getPreferences().isFirstRun();
			showChangelog = UpdateManager.checkAndUpdate(this, getPreferences());
			if (getPreferences().isOnboardingShown()) {
				screenNavigator.show(createHomeFragment());
			} else {
				screenNavigator.show(new OnboardSlide1Activity());
			}
			// A link, search or share that started the app opens its screen above the first one.
			new IntentHandler(this, getIntent()).handleIncomingIntent();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		new IntentHandler(this, intent).handleIncomingIntent();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		actionBarHelper.restoreState(savedInstanceState);
		screenNavigator.onActivityPostCreate(savedInstanceState != null);
	}

	@Override
	protected void onStart() {
		super.onStart();
		stopped = false;
		propertyStates.onStart();
		advertisementHandler.onActivityStarted();
		if (sessionManager != null) {
			sessionManager.onStart();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		UserSession.commence(this);
		screenNavigator.onActivityResume();
		if (sessionManager != null) {
			sessionManager.onResume();
		}
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		actionBarHelper.onResume();
		onUiShown();
	}

	/** The window shows the screens: queued startup dialogs may come up now. */
	private void onUiShown() {
		uiShown = true;
		advertisementHandler.onActivityUiShown();
		handler.sendEmptyMessage(1);
		playerConnection.onUiShown();
		screenNavigator.onActivityUiShown();
		if (sessionManager != null) {
			sessionManager.onUiShown();
		}
		if (showChangelog) {
			showChangelog = false;
			serviceDialogState = ServiceDialogState.SET_TO_SHOW;
			if (!requestServiceDialog(new ChangelogRunnable(this), ServiceDialogPriority.CHANGELOG)) {
				serviceDialogState = ServiceDialogState.QUEUED;
			}
		}
		managerAppUpdate.onUiShown();
		managerSystemMessages.onUiShown();
		if (getAppConfig().isBuildForPlayStore() && !getPreferences().hasPlusOneBeenShown()
				&& !firstRun) {
			requestServiceDialog(new PlusOneRunnable(this), ServiceDialogPriority.PLAY_PLUS_ONE);
		}
		tipsManager.onUiShown();
	}

	@Override
	protected void onPause() {
		resumed = false;
		uiShown = false;
		actionBarHelper.onPause();
		playerConnection.onPause();
		advertisementHandler.onActivityPaused();
		if (sessionManager != null) {
			sessionManager.onPause();
		}
		super.onPause();
		UserSession.tearDown(this);
	}

	@Override
	protected void onStop() {
		stopped = true;
		propertyStates.onStop();
		advertisementHandler.onActivityStopped();
		if (sessionManager != null) {
			sessionManager.onStop();
		}
		actionBarHelper.onStop();
		super.onStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("firstRun", firstRun);
		actionBarHelper.onSaveInstanceState(outState);
		loginHelper.onSaveInstanceState(outState);
		propertyStates.onSaveInstanceState(outState);
		if (sessionManager != null) {
			sessionManager.saveState(outState);
		}
		managerAppUpdate.onSaveInstanceState(outState);
		managerSystemMessages.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		managerAppUpdate.onDestroy();
		managerSystemMessages.onDestroy();
		propertyStates.onDestroy();
		advertisementHandler.onActivityDestroyed();
		getDataCache().onActivityDestroy();
		if (playerConnectionManager != null) {
			playerConnectionManager.disconnect();
		}
		actionBarHelper.onDestroyActionBar();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (screenNavigator.onKeyDown(keyCode, event)) {
			sideNavigationSlider.onKeyHandled();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return actionBarHelper.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
	}

	// Options menu: the framework calls go to ActionBarSherlock, which calls back the
	// ActionBarSherlock listener methods below with its own menu types.

	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		return actionBarHelper.createOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(android.view.Menu menu) {
		return actionBarHelper.prepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		return actionBarHelper.dispatchOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		commonMenu.onStartCreateOptionsMenu();
		Fragment fragment = screenNavigator.getCurrentTopLevelFragment();
		if (fragment instanceof OnCreateOptionsMenuListener) {
			((OnCreateOptionsMenuListener) fragment).onCreateOptionsMenu(menu, actionBarHelper.getMenuInflater());
		} else {
			commonMenu.onCreateOptionsMenu(menu, actionBarHelper.getMenuInflater());
		}
		commonMenu.onStopCreateOptionsMenu();
		actionBarHelper.bindMenu(menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		Fragment fragment = screenNavigator.getCurrentTopLevelFragment();
		if (fragment instanceof OnPrepareOptionsMenuListener) {
			((OnPrepareOptionsMenuListener) fragment).onPrepareOptionsMenu(menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Fragment fragment = screenNavigator.getCurrentTopLevelFragment();
		if (fragment instanceof OnOptionsItemSelectedListener) {
			return ((OnOptionsItemSelectedListener) fragment).onOptionsItemSelected(item);
		}
		return commonMenu.onOptionsItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		contextMenuHandler.onCreateContextMenu(menu);
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		contextMenuHandler.onContextItemSelected(item);
		return true;
	}

	@Override
	public void onContextMenuClosed(android.view.Menu menu) {
		contextMenuHandler.onContextMenuClosed(menu);
		super.onContextMenuClosed(menu);
	}

	/** Runs the provider now when the screens allow it, or queues it by priority; true if run. */
	public boolean requestServiceDialog(Runnable provider, ServiceDialogPriority priority) {
		return screenNavigator.requestServiceDialog(provider, priority.ordinal());
	}

	public Fragment createHomeFragment() {
		return new ViewPagerFragmentDashboard();
	}

	static Class<? extends Fragment> getHomeFragmentClass() {
		return ViewPagerFragmentDashboard.class;
	}

	/** Called by the navigator once a screen is on top. */
	static void updateScreenState(MainTabbedActivity activity, Fragment fragment, boolean activeFragment,
			boolean homeFragment) {
		Log.d("MainTabbedActivity::updateScreenState " + fragment + " home=" + homeFragment);
		activity.supportInvalidateOptionsMenu();
		activity.sideNavigationSlider.onFragmentShown(fragment, activity.isSideNavigatorEnabled());
		activity.advertisementHandler.updateAdVisibility();
		if (activity.sessionManager != null) {
			activity.sessionManager.onFragmentShown(fragment);
		}
		if (homeFragment && fragment instanceof ViewPagerFragmentDashboard) {
			activity.managerAppUpdate.onHomeShown();
		}
	}

	static void queueRunnable(MainTabbedActivity activity, Runnable runnable, boolean immediate) {
		activity.fragmentManagerEnqueueAction(runnable, immediate);
	}

	static void refreshUiState(MainTabbedActivity activity) {
		activity.supportInvalidateOptionsMenu();
	}

	static void refreshAdState(MainTabbedActivity activity) {
		activity.advertisementHandler.updateAdVisibility();
	}

	@Override
	public void fragmentManagerCleanActiveIndexes() {
		super.fragmentManagerCleanActiveIndexes();
	}

	@Override
	public void supportInvalidateOptionsMenu() {
		actionBarHelper.invalidateMenu();
	}

	/** Whether this host offers the side navigator (a screen may still hide it). */
	protected boolean isSideNavigatorEnabled() {
		return true;
	}

	/** Whether the action bar's home button shows as up. */
	protected boolean hasActionBarHomeAsUp() {
		return true;
	}

	public SideNavigatorSlider getSideNavigationSlider() {
		return sideNavigationSlider;
	}

	public boolean isUiShown() {
		return uiShown;
	}

	public boolean isActivityResumed() {
		return resumed;
	}

	/**
	 * Keeps the additional bottom fragment (the screens' bottom controls) above the ad container
	 * while the ad shows, and at the bottom of the screen otherwise.
	 */
	public void updateAdditionalBottomFragmentAlignment() {
		View bottom = findViewById(R.id.additional_bottom_fragment_container);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottom.getLayoutParams();
		if (findViewById(R.id.ad_view_container).getVisibility() == View.VISIBLE) {
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
			params.addRule(RelativeLayout.ABOVE, R.id.ad_view_container);
		} else {
			params.addRule(RelativeLayout.ABOVE, 0);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		}
		bottom.setLayoutParams(params);
	}

	public void addMainLayoutClickListener(MainLayoutClickListener listener) {
		mainLayoutClickListeners.add(listener);
	}

	public void removeMainLayoutClickListener(MainLayoutClickListener listener) {
		mainLayoutClickListeners.remove(listener);
	}

	/** Tells each registered listener that the main layout was clicked. */
	public void notifyMainLayoutClicked() {
		for (MainLayoutClickListener listener : new ArrayList<MainLayoutClickListener>(mainLayoutClickListeners)) {
			listener.onClick();
		}
	}

	public void mainLayoutClicked() {
		notifyMainLayoutClicked();
	}

	public ScreenNavigator getScreenNavigator() {
		return screenNavigator;
	}

	public ActionBarHelper getActionBarHelper() {
		return actionBarHelper;
	}

	public CommonMenu getCommonMenu() {
		return commonMenu;
	}

	public ContextMenuHandler getContextMenuHandler() {
		return contextMenuHandler;
	}

	public PlayerConnection getPlayerConnection() {
		return playerConnection;
	}

	/** Signs the user out of the service; the temporary id stays. */
	public void logoutUser() {
		getPelvaZoProtocol().logout();
		getDataCache().getUserProfileCache().onLogout();
	}

	public ABExperimentManager getExperimentManager() {
		if (experimentManager == null) {
			experimentManager = new ABExperimentManager(getApplicationContext(), getAnalyticsWrapper());
		}
		return experimentManager;
	}

	/** The social sign-in session of this screen host. */
	public GSAPI getGigyaApi() {
		if (gigyaApi == null) {
			gigyaApi = createGigyaSession();
		}
		return gigyaApi;
	}

	public GSAPI createGigyaSession() {
		return new GSAPI(getString(R.string.gigya_api_key), this);
	}

	public MediaStoreScreenHelper getMediaStoreScreenHelper() {
		if (mediaStoreScreenHelper == null) {
			mediaStoreScreenHelper = new MediaStoreScreenHelper(this, getMediaStoreProvider());
		}
		return mediaStoreScreenHelper;
	}

	/** The music store this build offers (the app configuration's), made once. */
	public MediaStoreProvider getMediaStoreProvider() {
		if (mediaStoreProvider == null) {
			mediaStoreProvider = getAppConfig().getMediaStoreProvider(getApplicationContext());
		}
		return mediaStoreProvider;
	}

	public MediaStoreHelper getMediaStoreHelper() {
		if (mediaStoreHelper == null) {
			mediaStoreHelper = new MediaStoreHelper(getApplicationContext());
		}
		return mediaStoreHelper;
	}

	public void sendFeedbackEmail() {
		openFeedbackScreen();
	}

	public ObveFenController getSessionManager() {
		return sessionManager;
	}

	/** The rewards session when it is the ObveFen helper, else null. */
	public ObveFenHelper getObveFen() {
		return sessionManager instanceof ObveFenHelper ? (ObveFenHelper) sessionManager : null;
	}

	public void logObveFenAction(ObveFenAction action) {
		if (sessionManager != null) {
			sessionManager.logAction(action);
		}
	}

	public void logSessionAction(ObveFenAction action) {
		logObveFenAction(action);
	}

	public void trackSessionEvent(String event) {
		if (sessionManager != null) {
			sessionManager.logCustomAction(event);
		}
	}

	/** Connected to the player service on first use, until the host is destroyed. */
	public PlayerConnectionManager getMenuBuilder() {
		if (playerConnectionManager == null) {
			playerConnectionManager = new PlayerConnectionManager(getApplicationContext());
			playerConnectionManager.connect();
		}
		return playerConnectionManager;
	}

	public PropertyStates getPropertyStates() {
		return propertyStates;
	}

	public MediaPlayerHelper getMediaPlayerHelper() {
		return mediaPlayerHelper;
	}

	public PelvaZoProtocol getPelvaZoProtocol() {
		return getLyricPlayer().getTwApi();
	}

	public UserSession2 getTwapiClient() {
		return getLyricPlayer().getTwApi();
	}

	public DataCache getDataCache() {
		return getLyricPlayer().getDataCache();
	}

	/** The Tumblr sign-in, with its token pair kept in the app's preferences. */
	public TumblrXAuthConsumer getTumblrConsumer() {
		if (tumblrConsumer == null) {
			tumblrConsumer = new TumblrXAuthConsumer(new TumblrXAuthStorage(getApplicationContext()));
		}
		return tumblrConsumer;
	}

	/** Sends a songbox song to another app (the share chooser), logged for the sending screen. */
	public void sendSongTo(IAnalyticsProvider sender, SongboxListItemInfo song) {
		String text = getString(R.string.by_preposition_song, song.getTitle(), song.getArtist());
		if (song.getShareImageUrl() != null) {
			text += " " + song.getShareImageUrl();
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, text);
		startActivity(Intent.createChooser(send, getString(R.string.share_via)));
		getAnalyticsWrapper().logEvent(sender.getAnalyticsScreenName(), "Share", song.getSongId(), 0L);
	}

	public LoginHelper getLoginHelper() {
		return loginHelper;
	}

	public ManagerAppUpdate getManagerAppUpdate() {
		return managerAppUpdate;
	}

	public ManagerSystemMessages getManagerSystemMessages() {
		return managerSystemMessages;
	}

	public LyricPlayerLib getLyricPlayer() {
		return (LyricPlayerLib) getApplication();
	}

	public PreferenceTools getPreferences() {
		return getLyricPlayer().getPreferences();
	}

	public PreferenceTools getPreferenceTools() {
		return getPreferences();
	}

	public PelvaZoAnalytics getAnalyticsWrapper() {
		return getLyricPlayer().getAnalytics();
	}

	public MemoryLeaksManager getMemoryLeaksManager() {
		return MemoryLeaksManager.getInstance();
	}

	public User getUser_2() {
		return User.getInstance(this);
	}

	public AbsAppConfigSettings getAppConfig() {
		return AbsAppConfigSettings.getInstance();
	}

	public String getAppVersion() {
		return getLyricPlayer().getVersionName();
	}

	public boolean isTablet() {
		return getLyricPlayer().isTablet();
	}

	/** Opens the settings screen. */
	public void showSettings() {
		PreferencesFragmentCompat settings = new PreferencesFragmentCompat();
		settings.setArguments(R.xml.customize_preferences);
		screenNavigator.show(settings);
	}

	/** Opens the customize settings (the settings screen's own default page). */
	public void showCustomizePreferences() {
		screenNavigator.show(new PreferencesFragmentCompat());
	}

	/** Opens the music screen behind the launcher when the app is started from outside. */
	public void launchHomeScreen() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * Platform line separator, used both in the feedback email body and between logcat lines in
	 * the attached log file.
	 */
	private static final String NEW_LINE = System.getProperty("line.separator");
	
	/**
	 * Sole recipient put into the feedback intent's EXTRA_EMAIL list.
	 */
	private static final String FEEDBACK_EMAIL = "help@mail.example";

	public void openFeedbackScreen() {
		sendFeedback(this);
	}

	/** Opens an email to support with the device, app and user details and the current log attached. */
	static void sendFeedback(Activity activity)
	{
		// Defaults to "Unknown" when no telephony manager is available.
		String deviceId = "Unknown";
		final TelephonyManager telMgr = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		if(null != telMgr)
		{
    		deviceId = telMgr.getDeviceId();
		}
		
		// A fixed fallback is used when the version lookup returns null.
		String app_ver = AppVersion.getVersionName( activity, activity.getPackageName());
		if(null == app_ver)
			app_ver = "3.2.3";
		
		User user = User.getInstance(activity);
		
		String deviceInfo = 
		    "SDK Version: "  + Build.VERSION.SDK + NEW_LINE + 
		    "Device: "       + Build.DEVICE + NEW_LINE +
		    "Model: "        + Build.MODEL + NEW_LINE +
		    "Brand: "        + Build.BRAND + NEW_LINE +
		    "IMEI: "         + deviceId + NEW_LINE + NEW_LINE + //Note double newline
	        "App Version: "  + app_ver + NEW_LINE +
	        "App Verb Version: PelvaZo_snapshot_255" + NEW_LINE +
		    "App Device Id: " + AbsAppConfigSettings.getInstance().getDeviceId() + NEW_LINE +
		    "Logged in: "    + ( (1 == user.getVerificationStatus() )?"YES":"NO" ) + NEW_LINE +
		    "TW user info:"        + NEW_LINE +
		    "\tEmail: "     + user.getEmail() + NEW_LINE +
		    "\tTemp Id: "   + user.getTemporaryId() + NEW_LINE +
		    "\tUUID: "      + user.getUuid() + NEW_LINE +
		    "\tStatus: "    + user.getVerificationStatus() + NEW_LINE;
		
		String curTime = "Client time: "+ DateFormat.getDateTimeInstance().format( Calendar.getInstance().getTime() ) + NEW_LINE;
		
		// The subject carries the hash of the device info text, so identical device details give
		// the same bracketed number.
		String subject = activity.getString(R.string.email_send_feedback_subj) + ", [" + deviceInfo.hashCode() + "]";
		String body = activity.getString(R.string.email_send_feedback_prompt) + NEW_LINE + NEW_LINE ;
		body += "------Client Info------" + NEW_LINE + curTime + NEW_LINE + deviceInfo;
			
		// A null result means no log file is attached.
		File logs = generateLogsTempFile();
		
		Intent i = new Intent(Intent.ACTION_SEND);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra(Intent.EXTRA_EMAIL, new String[] { FEEDBACK_EMAIL });
        i.putExtra(Intent.EXTRA_SUBJECT, subject);
        i.putExtra(Intent.EXTRA_TEXT, body);
        i.setType("message/rfc822");
        if( null != logs)
            i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile( logs ) );
        // The chooser lets the user pick the app that sends the message.
        activity.startActivity(Intent.createChooser(i,"Feedback:"));
	}
	
    /**
     * Generates a temp file with the logs returned as the result of "logcat -d -v time" command.
     * 
     * Called before email sends to include at the bottom of the email a copy of the log file.
     */
    private static File generateLogsTempFile()
    {
        // Stays null on any failure before or during file creation.
        File tempFile = null;
        try
        {
            // The file is created in the default temp directory and marked for deletion when the
            // VM exits.
            tempFile = File.createTempFile("logs_", ".txt");
            tempFile.deleteOnExit();
            
            BufferedWriter fileWriter = new BufferedWriter( new FileWriter(tempFile));
            try
            {
                // "-d" makes logcat dump the current buffer and exit, so the read loop below ends.
                Process process = Runtime.getRuntime().exec(new String[] { "logcat", "-d", "-v", "time" });
                BufferedReader bufferedReader =  new BufferedReader( new InputStreamReader(process.getInputStream()));
                
                String line;
                while ((line = bufferedReader.readLine()) != null)
                {
                    fileWriter.write( line);
                    fileWriter.write(NEW_LINE);
                }
            }
            catch (IOException e) 
            {
                // A read failure is only logged; the partly written file is still returned.
                Log.e("PelvaZo", "Failed to communicate with logcat", e);
            }
            finally
            {
                // Closing in finally flushes the buffered lines; if close itself throws, the outer
                // catch returns null.
                fileWriter.close();
            }
        }
        catch (IOException e) 
        {
            Log.e("PelvaZo", "Failed to create temp file", e);
            tempFile = null;
        }
        return tempFile;
    }
}
