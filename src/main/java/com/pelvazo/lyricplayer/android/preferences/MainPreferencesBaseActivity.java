/*
 * Hosts the app's settings screens on one named SharedPreferences store, and exposes the key names
 * and static helpers that other code uses to read and write that store. onCreate inflates the
 * preference XML, loads the user on a background thread and wires change listeners. It may also
 * jump straight to a sub-screen chosen by intent extras or action. While resumed, the activity
 * posts itself to a Handler and re-runs every STATUS_UPDATE_DELAY ms to refresh the account
 * status, stopping on pause. Social network entries are built in code, and their dependency
 * registrations are kept in a list so that onResume can replay them.
 */
package com.pelvazo.lyricplayer.android.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import com.pelvazo.common.StringUtils;
import com.pelvazo.common.model.Language;
import com.pelvazo.lyricplayer.android.LyricPlayerLib;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.common.AbsAppConfigSettings;
import com.pelvazo.lyricplayer.android.common.AppVersion;
import com.pelvazo.lyricplayer.android.common.FlurryAgent;
import com.pelvazo.lyricplayer.android.common.LanguageServer;
import com.pelvazo.lyricplayer.android.common.StringUtilsExtended;
import com.pelvazo.lyricplayer.android.common.User;
import com.pelvazo.lyricplayer.android.common.activity.LanguageSelectionActivity;
import com.pelvazo.lyricplayer.android.common.activity.MyDownloadsActivity;
import com.pelvazo.lyricplayer.android.common.activity.UpgradeAccountActivity;
import com.pelvazo.lyricplayer.android.community.external.SocialNetwork;
import com.pelvazo.lyricplayer.android.service.SocialStatusUpdater;
import com.pelvazo.lyricplayer.android.service.PelvaZoDownloader;
import com.pelvazo.lyricplayer.android.verizon.VerizonUtils;

import java.util.ArrayList;
import java.util.List;

public class MainPreferencesBaseActivity extends PreferenceActivity implements
        Runnable
{
    /**
     * Name of the single SharedPreferences file; the static helpers here and the PreferenceManager
     * in onCreate all use it, so values written under any other name are not seen by this screen.
     */
    public static final String PREFS_NAME = "PelvaZoPrefsFile";

    /**
     * Intent action that makes onCreate replace the root with the data usage sub-screen.
     */
    public static final String ACTION_LOAD_DATA_PREFS = "com.motorola.cmp.intent.ACTION_LOAD_DATA_PREFS";

    /**
     * Also the key of the account preference looked up in onCreate, and the key under which
     * disableCreateAccountIfNeeded and changeCreateAccountIfNeeded read the stored user name.
     */
    public static final String PREFS_WIKI_USERNAME = "wikiuser";

    public static final String PREFS_WIKI_PASSWORD = "wikipass";

    /**
     * Key of the create-account entry; clicking it starts the account creation activity with
     * REQUEST_NEW_ACCOUNT.
     */
    public static final String PREFS_WIKI_CREATE_ACC = "create_account";

    public static final String PREFS_AUTO_FETCH_ART = "auto_fetch_album_art";

    public static final String PREFS_AUTO_RESCAN = "autorescan";

    public static final String PREFS_HEADPHONE_ENABLED = "headphone_button";

    /** If enabled, stack traces are sent automatically. */
    public static final String PREFS_SEND_STACK_TRACES = "auto_send_stack_trace";

    public static final String PREFS_SONG_DATA_ENABLED = "song_data_enabled";

    public static final String PREFS_AUTO_HIDE_NO_LYRICS = "hide_no_lyrics";

    public static final String PREFS_TEMP_USER_ID = "tempuserid";

    /** True if we have never run. */
    public static final String PREFS_FIRST_RUN = "first_run";

    public static final String PREFS_SHOW_MAIN_LOGIN = "show_main_login";

    public static final String PREFS_SHOW_TWEET = "show_tweet";

    public static final String PREFS_FM_AUDIO_VOLUME = "fm_audio_volume";

    /** Set if data usage warnings are enabled. */
    public static final String PREFS_ENABLE_DATA_WARNINGS = "enable_data_warnings";

    /**
     * Reads the lyrics flag from PREFS_NAME, defaulting to true when it has never been stored,
     * which matches the default used by invalidateLyricsDisplaySummary.
     */
    public static boolean isLyricsViewDisplayEnabled(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getBoolean(PREFS_LYRICS_ENABLED, true);
    }    

    /** Whether the legacy start shows the login screen; true until that screen has been opened. */
    public static boolean shouldShowMainLogin(Context ctx) {
        return getSharedPreferences(ctx).getBoolean(PREFS_SHOW_MAIN_LOGIN, true);
    }

    /**
     * Written with commit, which blocks until the value is stored, so a following
     * shouldShowMainLogin sees the new value.
     */
    public static void setShowMainLogin(Context ctx, boolean show) {
        getSharedPreferences(ctx).edit().putBoolean(PREFS_SHOW_MAIN_LOGIN, show).commit();
    }

    /**
     * Same key as the lyrics preference on screen and as setupDefaults, so this setter and the UI
     * toggle change one stored value.
     */
    public static void setLyricsViewDisplayFlag(Context ctx, boolean bEnabled) {
        SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = settings.edit();
        prefsEditor.putBoolean(PREFS_LYRICS_ENABLED, bEnabled);
        prefsEditor.commit();        
    }
    
    /**
     * Used for the first and last known location values. To signify that the
     * location values are missing, we will use Float.MAX_VALUE as our default.
     */
    public static final float PREFS_LAST_KNOWN_LATITUDE_MISSING = Float.MAX_VALUE;

    /**
     * Same sentinel as the latitude one; a stored longitude equal to Float.MAX_VALUE means no
     * location has been saved.
     */
    public static final float PREFS_LAST_KNOWN_LONGITUDE_MISSING = Float.MAX_VALUE;

    public static final String PREFS_LAST_KNOWN_LOCATION_LATITUDE = "last_location_lat";

    public static final String PREFS_LAST_KNOWN_LOCATION_LONGITUDE = "last_location_lng";

    /**
     * Value stored under PREFS_MAKE_RADIO_APP when the second choice of the default radio dialog
     * is picked; read back as dialog index 1.
     */
    public static final String PREFS_SLACKER_APP = "slacker";

    /**
     * Value stored under PREFS_MAKE_RADIO_APP for the third dialog choice; read back as dialog
     * index 2.
     */
    public static final String PREFS_RHAPSODY_APP = "rhapsody";

    /**
     * Holds the chosen default radio app; an empty string, the default when unset, maps to the
     * first dialog choice.
     */
    public static final String PREFS_MAKE_RADIO_APP = "make_radio_app";

    /**
     * Boolean intent extra; when true, onCreate shows mAcctPrefScreen as the root.
     */
    public static final String KEY_LOAD_ACCT_PREFS = "load_acct_prefs";

    /**
     * Boolean intent extra; when true, onCreate shows the social networks screen and lets the user
     * rotate it.
     */
    public static final String KEY_LOAD_SOCIAL_PREFS = "load_social_prefs";

    /**
     * Boolean intent extra; when true, onCreate shows the sub-screen found under PREFS_LAST_FM.
     */
    public static final String KEY_LOAD_LAST_FM_PREFS = "load_lastfm_prefs";

    public static final String PREFS_LAST_FM = "last_fm";

    public static final String PREFS_LAST_FM_AUTO_SCROBBLE = "last_fm_scrobble";

    public static final String PREFS_LAST_FM_USER = "last_fm_username";

    public static final String PREFS_LAST_FM_PASS = "last_fm_pass";
    
    /** Holds whether or not device-id is generated. */
    public static final String PREFS_GEN_DEVICE_ID = "gen_device_id";

    public static final String PREFS_READ_MESSAGES = "read_msgs";
        
    /**
     * Whether lyrics are displayed.
     */
    public static final String PREFS_LYRICS_ENABLED = "lyrics_enabled";

    public static final String PREFS_REPEAT = "repeat";    
    /** keys that match the sleep selection settings in preferences. */
    public static final String PREFS_SLEEP_SELECTION = "sleep_selection";

    public static final String PREFS_SLEEP_WHEN = "sleep_when";

    /**
     * Request code that onActivityResult uses to re-verify credentials once account creation
     * returns.
     */
    private static final int REQUEST_NEW_ACCOUNT = 1;

    /**
     * Request code that onActivityResult uses to refresh the language and lyrics summaries.
     */
    private static final int REQUEST_LANGUAGE = 2;
    
    /**
     * How long to wait between account status updates.
     */
    private static final int STATUS_UPDATE_DELAY = 500;

    /**
     * Used to update the account status.
     */
    private final Handler mHandler = new Handler();

    /**
     * Set to this activity in onCreate so the anonymous listeners, dialogs and threads can reach a
     * Context.
     */
    protected Context mContext;

    /**
     * The account user preference.
     */
    private AccountDialogPreference mUserPref;

    /**
     * Used to create a new account.
     */
    private CreateAccountPreference mCreateAccPref;

    /**
     * Assigned on a background thread started in onCreate, so run and onActivityResult check it
     * for null before use.
     */
    private User mUser;

    /**
     * Account sub-screen, made the root when KEY_LOAD_ACCT_PREFS is set.
     */
    private PreferenceScreen mAcctPrefScreen;

    /**
     * Sub-screen under PREFS_LAST_FM, made the root when KEY_LOAD_LAST_FM_PREFS is set.
     */
    private PreferenceScreen mLastFmPrefScreen;

    /**
     * Actions that register a follow entry as a dependent of its network's login entry;
     * addSocialNetworks fills the list and invalidateDeps re-runs it on every resume.
     */
    private final List<Runnable> mDepsRunnable = new ArrayList<Runnable>();

    /**
     * Logs an event when data usage is set to limited.
     */
    private final Preference.OnPreferenceChangeListener mDataUsageChangedListener = new Preference.OnPreferenceChangeListener()
    {
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            try {
                Integer usage = Integer.valueOf((String)newValue);
                if(usage == 1) {
                    FlurryAgent.getInstance().onEvent("data limited");
                }
            } catch(Exception ex) {
                // we will do nothing for this
            }
            return true;
        }
    };

    /**
     * Updates the lyrics display summary when lyrics are enabled or disabled.
     */
    private final Preference.OnPreferenceChangeListener mLyricDisplayChangeListener = new Preference.OnPreferenceChangeListener()
    {
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            // The cast requires a boolean preference; the summary is built from newValue because
            // onPreferenceChange is called before the new value is stored.
            boolean bEnabled = (Boolean) newValue;
            if(!bEnabled) {
                FlurryAgent.getInstance().onEvent("lyrics disabled");                
            }
            invalidateLyricsDisplaySummary(bEnabled, 
                LanguageServer.getInstance(mContext).getDefaultLanguage());
            return true;
        }
    };

    /** Notifies the Downloader service of the wifi requirement change. */
    private final Preference.OnPreferenceChangeListener mWifiSettingsChangedListener = new Preference.OnPreferenceChangeListener()
    {
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            Intent i = new Intent(mContext, PelvaZoDownloader.class);
            i.setAction("wifi_requirement_changed");
            if ((Boolean) newValue) {
                i.putExtra("wifi_required", true);
            } else {
                i.putExtra("wifi_required", false);
            }
            startService(i);
            return true;
        }
    };

    /**
     * Starts a background thread that waits, asks the protocol to invalidate the current user's
     * credentials, then re-checks the create-account entry; returning true lets the edit be saved.
     */
    private final Preference.OnPreferenceChangeListener mUserCredentialsChangedListener = new Preference.OnPreferenceChangeListener() {
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            // this is set just before commit, so just the error handler in User
            // should pick up. There is no way to get at un-commited preference
            // with out some undocumented access. we need to wait till we are
            // sure the credential has been persisted prior to trying to verify
            Thread t = new Thread()
            {
                @Override
                public void run() {
                    super.run();
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) { }
                    ((LyricPlayerLib) getApplication()).getPelvaZoProtocol().invalidateCredentials(mUser.getUuid(), null, null, mUser.isSSOUser(), null);
                    // The protocol call runs off the UI thread, so the enable toggle is posted
                    // back through mHandler to touch the preference view on the main thread.
                    mHandler.post(new Runnable()
                    {
                        public void run() {
                            disableCreateAccountIfNeeded();
                        }
                    });
                }
            };
            t.start();
            return true;
        }
    };

    private final Preference.OnPreferenceChangeListener mCreateUserListener = new Preference.OnPreferenceChangeListener()
    {
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            // Re-checks the stored credentials so the create-account entry is disabled once a user
            // name or password exists.
            disableCreateAccountIfNeeded();
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Must come before addPreferencesFromResource so the inflated preferences read and write
        // PREFS_NAME instead of the default store.
        getPreferenceManager().setSharedPreferencesName(PREFS_NAME);
        addPreferencesFromResource(R.xml.preferences);        
        // A second XML appends the default radio entry only when this mode check passes;
        // onPreferenceTreeClick handles its "default_radio" key.
        if (VerizonUtils.isVerizonMode(this)) {
            addPreferencesFromResource(R.xml.default_radio_preference);
        }
        // load the user off the UI thread
        Thread t = new Thread()
        {
            @Override
            public void run() {
                super.run();
                mUser = User.getInstance(mContext);
            }
        };
        t.start();
        // The casts require the XML to declare these keys with these preference classes;
        // findPreference returns null for a key it does not find.
        mUserPref = (AccountDialogPreference) getPreferenceScreen()
                .findPreference(PREFS_WIKI_USERNAME);
        mCreateAccPref = (CreateAccountPreference) getPreferenceScreen()
                .findPreference(PREFS_WIKI_CREATE_ACC);
        mAcctPrefScreen = (PreferenceScreen) getPreferenceScreen()
                .findPreference("tw_account_settings");
        mLastFmPrefScreen = (PreferenceScreen) getPreferenceScreen().findPreference(PREFS_LAST_FM);
        // The upgrade entry can be clicked only while the app config reports ads enabled.
        getPreferenceScreen().findPreference("upgrade_ad_free").setEnabled(
                (AbsAppConfigSettings.getInstance().isAdsEnabled()));
        getPreferenceScreen().findPreference(PREFS_LYRICS_ENABLED)
                .setOnPreferenceChangeListener(mLyricDisplayChangeListener);
        mUserPref.setOnPreferenceChangeListener(mUserCredentialsChangedListener);
        mCreateAccPref.setOnPreferenceChangeListener(mCreateUserListener);

        // Social network entries are added before any sub-screen switch, so the social screen is
        // already complete if it becomes the root.
        PreferenceScreen social = (PreferenceScreen)getPreferenceScreen().findPreference("social_network_prefs");
        addSocialNetworks(social);
        // The screen checks run in order and each one that matches replaces the root set by an
        // earlier match, so with several extras set the last match is shown.
        if(getIntent().getBooleanExtra(KEY_LOAD_SOCIAL_PREFS, false))
        {
            setPreferenceScreen(social);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
        if(getIntent().getBooleanExtra(KEY_LOAD_ACCT_PREFS, false))
        {
            setPreferenceScreen(mAcctPrefScreen);
        }
        if(ACTION_LOAD_DATA_PREFS.equals(getIntent().getAction()))
        {
            setPreferenceScreen((PreferenceScreen)getPreferenceScreen().findPreference("data_usage_section"));
        }
        if(getIntent().getBooleanExtra(KEY_LOAD_LAST_FM_PREFS, false))
        {
            setPreferenceScreen(mLastFmPrefScreen);
        }        
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The analytics session opened here is closed in onStop; the API key comes from a string
        // resource.
        FlurryAgent.getInstance().onStartSession(this, getString(R.string.flurry_api_key));
        FlurryAgent.getInstance().onEvent("preferences opened");
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.getInstance().onEndSession(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Stops the self-reposting status loop started in onResume; without it run would keep
        // rescheduling itself while the activity is paused.
        mHandler.removeCallbacks(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the status loop: run updates the account entry, then posts itself again after
        // STATUS_UPDATE_DELAY ms.
        mHandler.post(this);
        // Re-registers follow dependencies and refreshes the lyrics summary in case those settings
        // changed while the activity was in the background.
        invalidateDeps();
        invalidateLyricsDisplaySummary();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Loads the subclass by name so the static intent helpers here can target it; any lookup
     * failure becomes an AssertionError.
     */
    public static Class<?> getMainPreferencesActivityClass()
    {
        try
        {
            return Class.forName("com.pelvazo.lyricplayer.android.preferences.MainPreferencesActivity");
        }
        catch( Exception ex )
        {
            throw new AssertionError();
        }
    }

    /**
     * Handler callback on the UI thread: copies the user's verification status into the account
     * entry, then reschedules itself. One post from onResume therefore gives a refresh every 500
     * ms until onPause removes the callback.
     */
    public void run() {
        // Skips the update while the user is still loading on the background thread, but still
        // reschedules.
        if (mUser != null && mUserPref != null) {
            mUserPref.setUserStatus(mUser.getVerificationStatus());
        }
        mHandler.postDelayed(this, STATUS_UPDATE_DELAY);
    }

    /**
     * Allows for setup of defaults on first run without dirtying up the stores.
     * 
     * @param ctx
     */
    public static void setupDefaults(Context ctx) {
        // Writes fixed starting values for six flags in one commit, overwriting any values already
        // stored under those keys.
        SharedPreferences.Editor ed = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        ed.putBoolean(PREFS_SEND_STACK_TRACES, true);
        ed.putBoolean(PREFS_LYRICS_ENABLED, true);
        ed.putBoolean(PREFS_AUTO_HIDE_NO_LYRICS, false);
        ed.putBoolean(PREFS_HEADPHONE_ENABLED, true);
        ed.putBoolean(PREFS_ENABLE_DATA_WARNINGS, false);
        ed.putBoolean(PREFS_SONG_DATA_ENABLED, true);
        ed.commit();
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
            Preference preference) {
        // Handles a fixed set of keys; only the radio branch returns true early, and every other
        // branch still falls through to the superclass after starting its activity or dialog.
        String key = preference.getKey();
        if ("language".equals(key)) {
            // The result returns with REQUEST_LANGUAGE, and onActivityResult then refreshes the
            // language and lyrics summaries.
            startActivityForResult(getLaunchLanguageSelectActivityIntent(), REQUEST_LANGUAGE);

        } else if ((key != null) && (key.equals(PREFS_WIKI_CREATE_ACC))) {
            Intent i = new Intent(this, CreateAccountActivity.class);
            startActivityForResult(i, REQUEST_NEW_ACCOUNT);

        } else if ("my_downloads".equals(key)) {
            Intent i = new Intent(this, MyDownloadsActivity.class);
            startActivity(i);

        } else if ("about".equals(key)) {
            // Builds the About text from the version string resource, the app version and a fixed
            // suffix.
            String dialogText = getString(R.string.pelvazo_version) + " "
                    + AppVersion.getPelvazoVersion(this) + ".109";
            new AlertDialog.Builder(this).setTitle(R.string.about_pelvazo)
                    .setPositiveButton(R.string.ok, null).setMessage(dialogText).show();

        } else if ("upgrade_ad_free".equals(key)) {
            Intent i = new Intent(this, UpgradeAccountActivity.class);
            startActivity(i);

        } else if ("default_radio".equals(key)) {

            SharedPreferences settings = mContext
                    .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String savedApp = settings.getString(PREFS_MAKE_RADIO_APP, "");
            // Maps the stored app to a dialog index: empty or unknown gives 0, PREFS_SLACKER_APP
            // gives 1 and PREFS_RHAPSODY_APP gives 2, so the items array below must keep that
            // order.
            int checkedItem = 0;
            if (StringUtils.hasChars(savedApp)) {
                if (savedApp.equals(PREFS_SLACKER_APP)) {
                    checkedItem = 1;
                } else if (savedApp.equals(PREFS_RHAPSODY_APP)) {
                    checkedItem = 2;
                }
            }

            final CharSequence[] items = {
                    mContext.getString(R.string.always_ask_me),
                    mContext.getString(R.string.slacker_app_name),
                    mContext.getString(R.string.rhapsody_app_name) };

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(mContext.getString(R.string.default_radio));
            builder.setSingleChoiceItems(items, checkedItem,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {

                            // Index 0 saves an empty string, which the read above maps back to 0,
                            // so picking the first choice clears any default app.
                            String selectedItemToSave = "";

                            if (1 == item) {
                                selectedItemToSave = PREFS_SLACKER_APP;
                            } else if (2 == item) {
                                selectedItemToSave = PREFS_RHAPSODY_APP;
                            }

                            SharedPreferences.Editor ed = mContext.getSharedPreferences(
                                    PREFS_NAME, Context.MODE_PRIVATE).edit();
                            ed.putString(PREFS_MAKE_RADIO_APP,
                                    selectedItemToSave);
                            ed.commit();

                            // Picking an item saves it at once and closes the dialog; there is no
                            // confirm step.
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
            return true;
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    /**
     * Protected so a subclass can return an intent for another language screen; the result still
     * arrives as REQUEST_LANGUAGE.
     */
    protected Intent getLaunchLanguageSelectActivityIntent() {
        return new Intent(this, LanguageSelectionActivity.class);
    }

    /**
     * Enables the create-account entry only while both the stored user name and password are
     * empty; for example, user "a" with an empty password disables it.
     */
    private void disableCreateAccountIfNeeded() {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String username = settings.getString(PREFS_WIKI_USERNAME, "");
        String password = settings.getString(PREFS_WIKI_PASSWORD, "");
        boolean createAccountDisabled; 
        if (StringUtils.hasChars(username) || StringUtils.hasChars(password)) {
            // credentials already entered, no need to create an account
            createAccountDisabled = true;   
        } else {
            createAccountDisabled = false;
        }                
        mCreateAccPref.setEnabled(!createAccountDisabled);        
    }
    
    /**
     * Reads the stored lyrics flag, defaulting to true, together with the default language, and
     * delegates to the two-argument form.
     */
    private void invalidateLyricsDisplaySummary() {
        SharedPreferences settings = this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        boolean bEnabled = settings.getBoolean(PREFS_LYRICS_ENABLED, true);
        invalidateLyricsDisplaySummary(bEnabled, 
            LanguageServer.getInstance(mContext).getDefaultLanguage());
    }    

    /**
     * Summary precedence: "off" when lyrics are disabled, otherwise the language description when
     * both code and description have characters, otherwise "on"; a null language therefore shows
     * "on".
     */
    private void invalidateLyricsDisplaySummary(boolean bEnabled, Language lang) {
        Preference p = getPreferenceScreen().findPreference(
            "display_lyrics_screen");
        // When the entry is not on the current root, for instance after a sub-screen switch,
        // nothing is updated.
        if(p != null) {
            String lang_code = null;
            String lang_desc = null;
            if(lang != null)
            {
            	lang_code = lang.languageCode;
            	lang_desc = lang.languageDescription;
            }            
            if(!bEnabled) {
                p.setSummary(R.string.off);
            } else if (StringUtilsExtended.hasChars(lang_code) && StringUtilsExtended.hasChars(lang_desc)) {
                p.setSummary(lang_desc);
            } else {
                p.setSummary(R.string.on);
            }
            // Forces the list to redraw so the new summary shows at once.
            getListView().invalidateViews();            
        }
    }

    public static SharedPreferences getSharedPreferences(Context context, int mode)
    {
        return (context.getSharedPreferences(PREFS_NAME, mode));
    }
    
    /**
     * Same store as the two-argument form, opened with MODE_PRIVATE.
     */
    public static SharedPreferences getSharedPreferences(Context context)
    {
        return getSharedPreferences(context, Context.MODE_PRIVATE);
    }
    
    /**
     * Targets the subclass and sets the extra that onCreate turns into a jump to the account
     * sub-screen.
     */
    public static Intent getAcctScreenIntent(Context ctx) {
        Intent i = new Intent(ctx, getMainPreferencesActivityClass());
        i.putExtra(KEY_LOAD_ACCT_PREFS, true);
        return i;
    }
    
    /**
     * Same pattern, with the extra that makes onCreate show the sub-screen under PREFS_LAST_FM.
     */
    public static Intent getLastFmScreenIntent(Context ctx) {
        Intent i = new Intent(ctx, getMainPreferencesActivityClass());
        i.putExtra(KEY_LOAD_LAST_FM_PREFS, true);
        return i;
    }

    /**
     * resultCode is not examined, so a cancelled account creation still leads to re-verification.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // re-verify the user's credentials after account creation
        Thread t = new Thread()
        {
            @Override
            public void run() {
                super.run();
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) { }
                ((LyricPlayerLib) getApplication()).getPelvaZoProtocol().invalidateCredentials(mUser.getUuid(), null, null, mUser.isSSOUser(), null);
            }
        };
        // The thread built above is started only for account creation and only after the
        // background load has set mUser.
        if (requestCode == REQUEST_NEW_ACCOUNT && mUser != null) {
            t.start();
        }
        else if(requestCode == REQUEST_LANGUAGE)
        {
            // Assumes the "language" key is on the current screen. If it
            // is not found there, the next call throws NullPointerException.
            Preference ll = findPreference("language");
            // Sets the language entry's summary from the preferred language description, then
            // refreshes the lyrics summary, which also shows the language.
            ll.setSummary(new PreferenceTools(this).getPreferredLanguageDesc(getString(R.string.songs_native_lang)));
            invalidateLyricsDisplaySummary();
        }
    }    
    
    /**
     * For each network, adds a category holding a login entry; when the network supports
     * following, a follow entry is added as well and made dependent on the login entry.
     */
    private void addSocialNetworks(PreferenceScreen root)
    {
        SocialNetwork[] nets = SocialNetworkUtil.getAllNetworks();
        for(final SocialNetwork n : nets)
        {
            PreferenceCategory cat = new PreferenceCategory(this);
            cat.setTitle(n.getFormattedName());
            root.addPreference(cat);
            final NetworkAuthPreference auth = new NetworkAuthPreference(this, n);
            cat.addPreference(auth);
            
            if(n.supportsFollow())
            {
                final CreateAccountPreference pref = new CreateAccountPreference(this);
                pref.setTitle(R.string.preferences_follow_tw);
                pref.setSummary(R.string.preferences_follow_tw_summary);
                pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
                    public boolean onPreferenceClick(Preference preference)
                    {
                        // Clicking follow sends the network name to the status updater service in
                        // the "key_follow" extra.
                        Intent i = new Intent(mContext, SocialStatusUpdater.class);
                        i.putExtra("key_follow", n.getNetworkName());
                        startService(i);
                        return true;
                    }
                });
                
            
                // The registration is stored so invalidateDeps can repeat it on each resume, and
                // it runs once now so the dependency holds before the first display.
                mDepsRunnable.add(new Runnable(){
                    public void run()
                    {
                        auth.registerDependent(pref);
                    }
                });
                mDepsRunnable.get(mDepsRunnable.size() - 1).run();
                cat.addPreference(pref);
            }
        }
    }
    
    private void invalidateDeps()
    {
        // Replays every stored registration in the order addSocialNetworks added them.
        for(Runnable r: mDepsRunnable)
        {
            r.run();
        }
    }
        

    /** Pops up the login dialog over the given screen and returns it. */
    public static android.app.Dialog popLoginDialog(android.app.Activity activity) {
        // Shows the dialog immediately; the caller receives it and can dismiss or track it.
        com.pelvazo.lyricplayer.android.common.dialog.LoginDialog dialog =
                new com.pelvazo.lyricplayer.android.common.dialog.LoginDialog(activity);
        dialog.show();
        return dialog;
    }

    /** The create-account entry is enabled only while no user name or password is stored. */
    public static void changeCreateAccountIfNeeded(Context ctx, CreateAccountPreference pref) {
        // Static counterpart of disableCreateAccountIfNeeded for callers outside this activity,
        // using the same two keys and the same rule.
        SharedPreferences settings = getSharedPreferences(ctx);
        pref.setEnabled(!(StringUtils.hasChars(settings.getString(PREFS_WIKI_USERNAME, ""))
                || StringUtils.hasChars(settings.getString(PREFS_WIKI_PASSWORD, ""))));
    }
}
