/*
 * Runs the app's dashboard screen. On creation it records usage and decides from stored flags and
 * connectivity whether to send the user to the login screen and close. Otherwise it starts a
 * background thread that either offers an upgrade or shows one unread system message. Each resume
 * posts a delayed runnable that applies configuration, sets up the home ad view and starts an
 * ad-free check, and also registers a receiver whose notification-service broadcasts drive a popup
 * over the songbox button; pause undoes the posting, the thread and the receiver. Dashboard
 * buttons launch the main activity class with a section name or tab tag in the extras, and most
 * persistent state sits in the private PelvaZoPrefsFile preferences.
 */
package com.pelvazo.lyricplayer.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.millennialmedia.android.MMAdView;
import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.Log;
import com.pelvazo.common.MemoryLeaksManager;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.UserSession;
import com.pelvazo.common.dialog.MessageDialogAbs;
import com.pelvazo.common.preferences.PreferenceTools;
import com.pelvazo.lyricplayer.android.common.AbsAppConfigSettings;
import com.pelvazo.lyricplayer.android.common.CheckAdFreeTask;
import com.pelvazo.lyricplayer.android.common.GetUserAsyncTask;
import com.pelvazo.lyricplayer.android.common.MobclixAgent;
import com.pelvazo.lyricplayer.android.common.NotificationUtilities;
import com.pelvazo.lyricplayer.android.common.SkinUtils;
import com.pelvazo.lyricplayer.android.common.SystemMessageFetcher;
import com.pelvazo.lyricplayer.android.common.TwAnalytics;
import com.pelvazo.lyricplayer.android.common.UpdateManager;
import com.pelvazo.lyricplayer.android.common.User;
import com.pelvazo.lyricplayer.android.common.activity.DebugToolsActivity;
import com.pelvazo.lyricplayer.android.common.activity.analytics.AbsActivity;
import com.pelvazo.lyricplayer.android.common.dialog.ErrorDialog;
import com.pelvazo.lyricplayer.android.common.dialog.TipDialog;
import com.pelvazo.lyricplayer.android.listeners.AbsListnersMapActivity;
import com.pelvazo.lyricplayer.android.preferences.MainPreferencesBaseActivity;
import com.pelvazo.lyricplayer.android.preferences.PreferenceTabsActivity;
import com.pelvazo.lyricplayer.android.service.NotificationService;
import com.pelvazo.lyricplayer.android.tips.AbandonedSongboxTipCondition;
import com.pelvazo.lyricplayer.android.tips.AppUsagesCondition;
import com.pelvazo.lyricplayer.android.tips.ResourceTip;
import com.pelvazo.lyricplayer.android.tips.TipsList;
import com.pelvazo.common.twapi.model.NewsNotifierResponse;
import com.pelvazo.lyricplayer.android.views.DashboardNotificationView;

public class MainActivity extends AbsActivity {

    /**
     * Main-thread handler used only to post and cancel the delayed resume runnable.
     */
    private final Handler mHandler = new Handler();
    /**
     * Pending resume work: set with ad request on in initLayout, replaced by one with ad request
     * off on a resume when null, and cleared by the runnable itself after it runs. Because onPause
     * only removes the callback, a runnable cancelled before running stays here and is reposted on
     * the next resume with its original flag.
     */
    private Runnable mResumeRunnable;
    public static final String EXTRA_BYPASS_LOGIN = "bypasslogin"; 
    private long mLastTimeOptionsShown = 0;
    /**
     * Background update/message check; onPause interrupts it and drops the reference, and the
     * thread tests its interrupt flag before posting any dialog.
     */
    private Thread mCheckRemoteMessagesThread = null;
    private CheckAdFreeTask mCheckAdFreeTask = null;
    private GetUserAsyncTask mGetUserTask = null;
    private ProgressDialog mProgressDialog = null;
    private DashboardNotificationView mNotificationPopupView = null;
    /**
     * Registered in onResume and unregistered in onPause, so broadcasts reach the popup only while
     * the screen is in the foreground.
     */
    private BroadcastReceiver mNotificationReceiver;

    /**
     * Key in the user session preferences marking that the song ID tip has been shown or no longer
     * needs showing.
     */
    private static final String PREFS_SONG_ID_TIP_DISPLAY = "displayed songid tip";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MemoryLeaksManager.getInstance().monitorObject(this);
        MobclixAgent.initialize(this);
        SkinUtils.setupSkin(this);
        setContentView(R.layout.dashboard_layout);
        initLayout();

        // create default preferences and notification values
        PreferenceManager.setDefaultValues(this, R.xml.notification_preferences, false);

        // Counts a usage of this screen under its code name.
        UserSession.incScreenUsage(this, getCodeName());
        
        boolean bypass = false;
        Bundle extras = getIntent().getExtras();
        // Callers can set EXTRA_BYPASS_LOGIN to stop the login redirect below from firing; a
        // missing extras bundle means no bypass.
        if (extras != null && extras.getBoolean(EXTRA_BYPASS_LOGIN)) {
            bypass = true;
        }
        
        // The same private prefs file is reopened by checkFirstRun, the location dialog and the
        // ad-free task.
        SharedPreferences prefs = getSharedPreferences("PelvaZoPrefsFile",
                MODE_PRIVATE);
        
        // Get user related data and update shared and preferences
        User user = new User(this);
        // Must run before the login decision, since a first run or version change with an
        // unverified user forces the login screen.
        final boolean firstRun = checkFirstRun();
        if (firstRun) {
            MMAdView.startConversionTrackerWithGoalId(this, "YOUR_MM_GOAL_ID");
        }

        boolean showMainLogin = MainPreferencesBaseActivity.shouldShowMainLogin(this);
        boolean sufficientNetwork = AndroidUtils.hasConnectivity(this);
        
        // When exit_without_login is set, the return is logged once and the flag is cleared, so
        // later launches do not log it again.
        if (prefs.getBoolean("exit_without_login", false)) {
            TwAnalytics.getInstance().logSimpleEvent(this, getCodeName(),
                    "bounced_user_returns");
            
            prefs.edit().putBoolean("exit_without_login", false).commit();
        }
        
        // logged_in_uuids accumulates each verified uuid once, comma-prefixed; for example an
        // empty value and uuid abc become ",abc". Matching uses string containment, so the
        // logged_in event is sent only the first time a verified uuid is seen here.
        String uuids = prefs.getString("logged_in_uuids", "");
        final String currentUuid = user.getUuid(); 
        if (!uuids.contains(currentUuid) && user.isVerified()) {
            TwAnalytics.getInstance().logEvent(this, getCodeName(), new String[] {
                    "logged_in", currentUuid });
            prefs.edit().putString("logged_in_uuids", uuids + "," + currentUuid).commit();
        }
        
        // Trace: no bypass, first run, unverified user and network up give the login screen, and
        // this dashboard finishes. The same case without connectivity stays here and runs the
        // remote checks instead. showMainLogin alone is enough when there is a connection.
        if (!bypass && ((firstRun && !user.isVerified()) || showMainLogin) && sufficientNetwork) {
            showLoginScreen();
            finish();
        } else {
            checkUpdateAndMessages();
        }
    }
    
    /**
     * Paired with stopNotificationServiceListener: the receiver is registered first, then the
     * service is started with both flags false.
     */
    private void startNotificationServiceListener() {
        mNotificationReceiver = new NotificationReceiver();
        registerReceiver(mNotificationReceiver,
                new IntentFilter("com.pelvazo.lyricplayer.android.NOTIFICATION_RESPONSE"));
        NotificationService.start(this, false, false);
    }
    
    /**
     * Unregisters and stops the service only if a receiver was ever created, then always hides the
     * popup. onPause calls it, so it relies on initLayout having set mNotificationPopupView.
     */
    private void stopNotificationServiceListener() {
        if (null != mNotificationReceiver) {
            unregisterReceiver(mNotificationReceiver);
            NotificationService.stop(this);
        }
        mNotificationPopupView.hide();
    }
    
    /**
     * Handles the notification service's response broadcast on the main thread.
     */
    private class NotificationReceiver extends BroadcastReceiver {
    
        @Override
        public void onReceive(Context context, Intent intent) {
            // Clears the home notification on every response, whether or not it carries data.
            NotificationUtilities.cancelHomeNotification(MainActivity.this);
            NewsNotifierResponse response = (NewsNotifierResponse) intent.getParcelableExtra("response");
            if (null != response) {
                // Anchors the popup to the songbox button and shows the comment, fan and like
                // counts from the response.
                mNotificationPopupView.update(findViewById(R.id.btn_songbox), 
                            response.getCount(NewsNotifierResponse.Item.Type.COMMENTS),
                            response.getCount(NewsNotifierResponse.Item.Type.FANS),
                            response.getCount(NewsNotifierResponse.Item.Type.LIKES));
                // Clicking the popup opens the main activity on the songbox_news tab.
                mNotificationPopupView.findViewById(R.id.popup).
                    setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        startTabbedActivity("songbox_news");
                                    }
                                });
            } else {
                // A broadcast without the response parcelable hides the popup.
                mNotificationPopupView.hide();
            }
        }
        
    }

    private void showLoginScreen() {
        Intent launch = new Intent(this, MainLoginActivity.class);
        startActivity(launch);
    }

    /**
     * Deferred part of onResume, run RESUME_HANDLE_DELAY milliseconds after resume through
     * mHandler.
     */
    private class ResumeRunnable implements Runnable {

        boolean mRequestAd = true;

        public ResumeRunnable(boolean requestAd) {
            mRequestAd = requestAd;
        }

        @Override
        @SuppressWarnings("synthetic-access")
        public void run() {
            AbsAppConfigSettings.setupConfiguration(MainActivity.this);
            // ask again for location consent while it is still unanswered
            if (!PreferenceTools.hasAnsweredLocationDialog(MainActivity.this)) {
                showDialog(DIALOG_LOCATION_SVC);
            }

            // mRequestAd is true only for the runnable built in initLayout, so an ad is requested
            // on the first resume after creation and not on later ones.
            MobclixAgent.setupAdViewHome(MainActivity.this, mRequestAd);
            MobclixAgent.onResume(MainActivity.this);
            // Runs on every delayed resume; startCheckAdFreeTask cancels any task still running
            // first.
            startCheckAdFreeTask();

            // Clears the field only if it still points to this instance, so onResume builds a new
            // no-ad runnable next time.
            if (mResumeRunnable == this) {
                mResumeRunnable = null;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        // Reuses a pending runnable left from a cancelled resume; otherwise creates one that does
        // not request an ad.
        if (mResumeRunnable == null) {
            mResumeRunnable = new ResumeRunnable(false);
        }
        mHandler.postDelayed(mResumeRunnable, RESUME_HANDLE_DELAY);
        
        UserSession.commence(this);
        // Checks consent immediately as well; the delayed runnable repeats the check after
        // configuration is applied.
        if (!PreferenceTools.hasAnsweredLocationDialog(this)) {
            showDialog(DIALOG_LOCATION_SVC);
        }
        
        TwAnalytics.getInstance().showNoticeDialog(this);
        // Must be matched by stopNotificationServiceListener in onPause so the registered receiver
        // does not leak.
        startNotificationServiceListener();
    }

    @Override
    protected void onPause() {
        super.onPause();
        UserSession.tearDown(this);

        // Cancels the delayed resume work if it has not run yet.
        if (mResumeRunnable != null) {
            mHandler.removeCallbacks(mResumeRunnable);
        }

        // Interrupting makes the thread's Thread.interrupted checks fail, so no dialog is posted
        // after the pause.
        if (mCheckRemoteMessagesThread != null) {
            mCheckRemoteMessagesThread.interrupt();
            mCheckRemoteMessagesThread = null;
        }
        
        MobclixAgent.onPause(this);
        stopNotificationServiceListener();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Cancels the user fetch and dismisses any progress dialog once the screen is no longer
        // visible, so neither outlives it.
        if (mGetUserTask != null) {
            mGetUserTask.cancel();
            mGetUserTask = null;
        }
        
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    private boolean showHiddenMenu() {
        return false;
    }

    private static int MENU_ITEM_SETTINGS = 1;
    private static int MENU_ITEM_LEAKS = 2;
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Each item carries its launch intent, so selecting it starts that activity without an
        // onOptionsItemSelected override.
        MenuItem item = menu.add(0, MENU_ITEM_SETTINGS, 0, R.string.settings);
        item.setIntent(PreferenceTabsActivity.getLaunchIntent(this));

        item = menu.add(0, MENU_ITEM_LEAKS, 0, "Developer Tools");
        item.setIntent(new Intent(this, DebugToolsActivity.class));
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The developer tools item is hidden every time before the menu shows.
        menu.findItem(MENU_ITEM_LEAKS).setVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }
    

    /**
     * Managed dialog ids for showDialog; onCreateDialog builds each dialog once, and
     * onPrepareDialog updates it every time it is shown.
     */
    private static final int DIALOG_LOCATION_SVC = 1;
    /**
     * Delay in milliseconds before the resume runnable runs.
     */
    private static final int RESUME_HANDLE_DELAY = 100;
    public static final String SCREEN_CODE = "0";
    private static final int DIALOG_SONGID = 8752;
    private static final int INFO_ACTIVITY_CODE = 1;

    /**
     * Sets up the resume runnable, the notification popup and the button listeners
     */
    private void initLayout() {
        // Requests an ad on the first resume after creation; see ResumeRunnable.
        mResumeRunnable = new ResumeRunnable(true);
        mNotificationPopupView = (DashboardNotificationView) findViewById(R.id.notification_popup);
        setButtonsListeners();
    }
    
    /**
     * Check if this is the first time the user runs the app or a new version runs,
     * and do some initialization if needed
     * @return true on first run or after a version change
     */
    private boolean checkFirstRun() {
        boolean result = false;
        SharedPreferences sp = getSharedPreferences("PelvaZoPrefsFile",
                MODE_PRIVATE);
        // A missing version reads as "0.8", so an install with first_run already cleared but no
        // stored version still counts as a version change.
        String lastVersion = sp.getString("version", "0.8");
        // first_run defaults to true, so a fresh install takes this branch once, stores the
        // current version and applies default preferences.
        if (sp.getBoolean("first_run", true)) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("first_run", false);
            editor.putString("version", "3.2.3");
            editor.commit();
            MainPreferencesBaseActivity.setupDefaults(this);
            result = true;
        } else if (!lastVersion.equals("3.2.3")) {
            MainPreferencesBaseActivity.setupDefaults(this);
            UpdateManager.handleUpdate((LyricPlayerLib) getApplication(), lastVersion);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("version", "3.2.3");
            editor.commit();
            result = true;
        }
        return result;
    }
    
    /**
     * Remote calls to retrieve updates and messages 
     */
    private void checkUpdateAndMessages() {
        // -- check update and messages
        mCheckRemoteMessagesThread = new Thread() {
            @Override
            public void run() {
                // An available upgrade takes priority; in that case no system message is fetched
                // on this launch.
                UpdateManager u = UpdateManager.getInstance(MainActivity.this);
                if (!u.isCurrent) {
                    // Thread.interrupted also clears the flag; it is checked after the update
                    // lookup, so a pause during the lookup suppresses the dialog.
                    if (!Thread.interrupted()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new MessageDialogAbs.Builder(new ErrorDialog(MainActivity.this,
                                        MainActivity.this.getResources().getString(
                                                R.string.upgrade_available_title)))
                                        .setMessage(R.string.upgrade_available)
                                        .setPositive(R.string.yes, new Runnable() {
                                            @Override
                                            public void run() {
                                                // Uses the upgrade uri from the same UpdateManager;
                                                // launchUpgrade handles a null uri by falling back.
                                                launchUpgrade(u.getUpgradeUri());
                                            }
                                        }).setNegative(R.string.later, null).show();
                            }
                        });
                    }
                } else {
                    SystemMessageFetcher fetcher = new SystemMessageFetcher();
                    // Fetched on this background thread; only a non-null message, with the thread
                    // not interrupted, reaches the UI.
                    final SystemMessageFetcher.SysMessage sysMsg = fetcher.getUnreadMessage(MainActivity.this);
                    if (sysMsg != null && !Thread.interrupted()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Any failure while building or showing the message dialog is
                                // logged rather than thrown on the UI thread.
                                try {
                                    MessageDialogAbs.Builder lDialog = new MessageDialogAbs.Builder(
                                            new ErrorDialog(MainActivity.this))
                                            .setMessage(sysMsg.getValueOrEmpty("message"))
                                            .setNegative(sysMsg.getValueOrEmpty("close_button"),
                                                    null);
                                    // The positive button opens the url in a browser only when the
                                    // url has characters; otherwise it just closes the dialog
                                    // under the given label.
                                    if (StringUtils.hasChars(sysMsg.getValueOrNull("url"))) {
                                        lDialog.setPositive(sysMsg.getValueOrEmpty("button"),
                                                new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Intent browser = new Intent(
                                                                Intent.ACTION_VIEW, Uri
                                                                        .parse(sysMsg
                                                                                .getValueOrEmpty("url")));
                                                        startActivity(browser);
                                                    }
                                                });
                                    } else {
                                        lDialog.setPositive(sysMsg.getValueOrEmpty("button"), null);
                                    }
                                    // The title is optional and is set only when present.
                                    if (sysMsg.getValueOrNull("title") != null) {
                                        lDialog.setTitle(sysMsg.getValueOrNull("title"));
                                    }
                                    lDialog.show();
                                } catch (Exception lExcept) {
                                    Log.e(getString(R.string.pelvazo),
                                            "Error showing system message", lExcept);
                                }
                            }
                        });
                    }
                }
            }
        };
        mCheckRemoteMessagesThread.start();
    }

    /**
     Opens the given upgrade uri if available, falling back to the market search.
     */
    private void launchUpgrade(String uri) {
        // A null uri skips straight to the market search.
        if(uri != null) {
            try {
                Intent i = new Intent(Intent.ACTION_VIEW,
                                      Uri.parse(uri));
                startActivity(i);
                return;
            }
            catch(android.content.ActivityNotFoundException e) {
                // If no app handles the custom uri, the failure is logged and control falls
                // through to the market search.
                Log.v("Unable to start custom upgrade uri intent from: " + uri + " falling back to default market", e);
            }
        }
        
        // Last resort; if no market app is present either, the user gets a toast instead of an
        // exception.
        try {
            Intent i = new Intent(Intent.ACTION_VIEW,
                                  Uri.parse("market://search?q=pub:PelvaZo"));
            startActivity(i);
        }
        catch(android.content.ActivityNotFoundException e) {
            Toast.makeText(this, getString(R.string.market_not_found), Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Starts InformationActivity for a result tagged INFO_ACTIVITY_CODE.
     */
    private void showInformationActivity() {
        Intent intent = new Intent(this, InformationActivity.class);
        startActivityForResult(intent, INFO_ACTIVITY_CODE);
    }

    /**
     * Opens the main activity class on a whole section, passing the section name in the major_name
     * extra.
     */
    private void startMajorSection(String majorSectionName) {
        Intent intent = new Intent(this, AbsMainActivity.getMainActivityClass());
        Bundle bundle = new Bundle();
        bundle.putString("major_name", majorSectionName);
        startActivity(intent.putExtras(bundle));
    }
    
    /**
     * Like startMajorSection, but passes a tab tag under set_tab; it is used for now_playing and
     * songbox_news.
     */
    private void startTabbedActivity(String activityTag) {
        Intent intent = new Intent(this, AbsMainActivity.getMainActivityClass());
        Bundle bundle = new Bundle();
        bundle.putString("set_tab", activityTag);
        startActivity(intent.putExtras(bundle));
    }
    
    /**
     * Set the buttons listeners
     */
    private void setButtonsListeners() {
        ((ImageButton) findViewById(R.id.play_btn_topnav)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTabbedActivity("now_playing");
            }
            
        });
        
        ((ImageButton) findViewById(R.id.info_btn_topnav)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(PreferenceTabsActivity.getLaunchIntent(MainActivity.this));
            }
            
        });
        
        ((ImageButton) findViewById(R.id.btn_mymusic)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startMajorSection("my_music");
            }
        });
        
        ((ImageButton) findViewById(R.id.btn_streaming)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startMajorSection("streaming");
            }
        });
        
        ((ImageButton) findViewById(R.id.btn_profile)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startMajorSection("profile");
            }
        });
        
        ((ImageButton) findViewById(R.id.btn_songbox)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startMajorSection("songbox");
            }
        });
        
        ((ImageButton) findViewById(R.id.btn_map)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the persisted map state before opening the map section.
                AbsListnersMapActivity.clearPersistedMapState(MainActivity.this);
                startMajorSection("map");
            }
        });
        
        ((ImageButton) findViewById(R.id.btn_charts)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startMajorSection("charts");
            }
        });
        
        ((ImageButton) findViewById(R.id.btn_song_id)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startMajorSection("songid");
            }
        });
        
        ((ImageButton) findViewById(R.id.btn_games)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startMajorSection("games");
            }
        });
        
        ((ImageButton) findViewById(R.id.btn_search)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startMajorSection("search");
            }
        });
    }
    
    @Override
    public boolean onSearchRequested() {
        // Returning true tells the framework the search request was handled, so the default search
        // UI is not shown.
        startActivity(AbsMainActivity.getSearchIntent(this));
        return true;
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            // prepareLocationRequestDialog builds the location dialog; the song ID tip starts as a
            // bare TipDialog that onPrepareDialog fills.
            case DIALOG_LOCATION_SVC:
                dialog = prepareLocationRequestDialog();
                break;
            case DIALOG_SONGID:
                dialog = new TipDialog(this);
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }
    
    protected Dialog prepareLocationRequestDialog() {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(R.string.location_request);
        b.setMessage(R.string.location_request_body);
        // Both buttons record the answer as consent_to_location in PelvaZoPrefsFile and dismiss
        // the managed dialog, so a later showDialog builds nothing new.
        b.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                SharedPreferences.Editor e = MainActivity.this.getSharedPreferences(
                        "PelvaZoPrefsFile", MODE_PRIVATE).edit();
                e.putBoolean("consent_to_location", false);
                e.commit();
                MainActivity.this.dismissDialog(DIALOG_LOCATION_SVC);
            }
        });
        b.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                SharedPreferences.Editor e = MainActivity.this.getSharedPreferences(
                        "PelvaZoPrefsFile", MODE_PRIVATE).edit();
                e.putBoolean("consent_to_location", true);
                e.commit();
                MainActivity.this.dismissDialog(DIALOG_LOCATION_SVC);
            }
        });
        return b.create();
    }
    
    private void startCheckAdFreeTask() {
        // Cancels any earlier task first, so at most one check runs and the field always refers to
        // the live task.
        stopCheckAdFreeTask();

        SharedPreferences prefs = getSharedPreferences(
                "PelvaZoPrefsFile", Context.MODE_PRIVATE);

        // Once the user is stored as ad free, no further checks are made.
        if (!prefs.getBoolean("user_ad_free", false)) {
            mCheckAdFreeTask = new CheckAdFreeTask(this, mCheckAdFreeTaskListener);
            mCheckAdFreeTask.execute();
        }
    }
    private CheckAdFreeTask.Listener mCheckAdFreeTaskListener =
            new CheckAdFreeTask.Listener() {
        @Override
        public void onCheckAdFreeComplete(CheckAdFreeTask task, Boolean result) {
            // The task has finished, so its reference is dropped before the result is acted on.
            mCheckAdFreeTask = null;

            // Null or false results leave the stored flag untouched; only a true result is
            // persisted.
            if (result != null && result) {
                final SharedPreferences prefs = getSharedPreferences(
                        "PelvaZoPrefsFile", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = prefs.edit();
                edit.putBoolean("user_ad_free", true).commit();
                // Skips refreshing the ad view when the activity is finishing, since the result
                // can arrive after the user has left.
                if (!isFinishing()) {
                    MobclixAgent.setupAdViewHome(MainActivity.this, false /* request ad */);
                }
            }
        }
    };
    
    private void stopCheckAdFreeTask() {
        if (mCheckAdFreeTask != null) {
            mCheckAdFreeTask.cancel();
            mCheckAdFreeTask = null;
        }
    }
    
    // ------------- app usage reporting and click tips

    @Override
    protected String getCodeName() {
        return SCREEN_CODE;
    }
    
    @Override
    protected TipsList prepareTipsList() {
        // Starts from the base class list, or from a new one keyed by the screen code when the
        // base provides none.
        TipsList list = super.prepareTipsList();
        if (list == null) {
            list = new TipsList(getCodeName());
        }
        
        list.setSkipScreenCount(1);
        
        try {
            ResourceTip tip = new ResourceTip("3",
                    R.string.tip_3_header, R.string.tip_3_message,
                    R.drawable.tips_what_is_songbox);
            // Tip 3 is gated by an AbandonedSongboxTipCondition built from this list and tip id
            // with argument 20; tips 22 and 23 use AppUsagesCondition with arguments 20 and 30.
            tip.addCondition(
                    new AbandonedSongboxTipCondition(list.getId(), tip.getId(), 20));
            list.addTip(tip);

            tip = new ResourceTip("22",
                    R.string.tip_22_header, R.string.tip_22_message,
                    R.drawable.tips_like_us_on_fb);
            // Tapping the image of tips 22 and 23 opens the url held in their link string
            // resources.
            tip.setOnImageClickUrl(getString(R.string.tip_22_link));
            tip.addCondition(new AppUsagesCondition(new int[] {20}));
            list.addTip(tip);
            
            ResourceTip tipDr = new ResourceTip("23",
                    R.string.tip_23_header, R.string.tip_23_message,
                    R.drawable.tips_fivestars);
            tipDr.setOnImageClickUrl(getString(R.string.tip_23_link));
            tipDr.addCondition(new AppUsagesCondition(new int[] {30}));
            list.addTip(tipDr);        
            
            // check if upgrade of tips content needs to be triggered
            if (list.needsUpgrade(this)) {
                // The array lists tip ids in order, with the null entries kept in place; it is
                // passed only when needsUpgrade reports true.
                list.upgrade(this, 
                        new String[] {
                        	"3",
                        	null,
                        	null,
                            "22",
                            "23"
                        });
            }
        } catch (Exception e) {
            // Any failure returns null instead of a partly built list.
            Log.e("Coul not properly prepare tips for screen [" + getCodeName() + "]", e);
            list = null;
        }
        
        return list;
    }
    
    @Override
    protected void showNextScreenTipIfNeeded() {
        // With no playbacks the song ID tip is marked shown, so it is never offered later; with
        // playbacks and the flag unset, the tip dialog is shown and the base tips are skipped for
        // this call. Example: count 0 marks the flag and continues to the base tips, while count 3
        // with the flag unset shows the dialog and returns.
        if (0 == UserSession.getPlayBackCount(this)) {
            markSongIdTipDisplayed();
        } else {
            if (!hasShownSongIdTip()) {
                showDialog(DIALOG_SONGID);
                return;
            }
        }        
        super.showNextScreenTipIfNeeded();
    }
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case DIALOG_SONGID:
                // Fills the TipDialog created in onCreateDialog each time it is shown.
                prepareSongIdDialog((TipDialog) dialog);
                break;
            default:
                super.onPrepareDialog(id, dialog);
        }
    }
    
    private void prepareSongIdDialog(TipDialog dialog) {
        dialog.setTitle(R.string.tip_songid_header);
        dialog.setTipText(getString(R.string.tip_songid_message));
        dialog.setTipImgRes(R.drawable.tips_songid_share_song, null);
        // The tip is marked shown when the dialog is cancelled.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                markSongIdTipDisplayed();
            }
        });
    }
    
    private boolean hasShownSongIdTip() {
        // Reads from the user session preferences, not from PelvaZoPrefsFile.
        return UserSession.getPrefs(this).getBoolean(PREFS_SONG_ID_TIP_DISPLAY, false);
    }
    
    private void markSongIdTipDisplayed() {
        // commit writes synchronously, so the flag is stored before the next
        // showNextScreenTipIfNeeded check.
        final SharedPreferences.Editor e = UserSession.getPrefs(MainActivity.this).edit();
        e.putBoolean(PREFS_SONG_ID_TIP_DISPLAY, true);
        e.commit();
    }

}
