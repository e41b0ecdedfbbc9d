/*
 * Hosts a developer-only list screen whose rows each run one debug action: switching API hosts,
 * toggling logging and tips, clearing caches, opening test screens and dialogs, and faking app
 * states. refreshList builds the rows from the Option enum, choosing some rows and highlights from
 * current state. onListItemClick maps a tapped row back to its Option through the adapter's item
 * id, which is the option's ordinal. Actions that need user input open a dialog through the screen
 * navigator with a request code, and the answers come back in onFragmentResult. At most one
 * background task is tracked in mTask; progress shows while it runs, and its result is reported in
 * a message dialog through onTaskCompleted.
 */
package com.pelvazo.lyricplayer.android.common.activity;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.content.AsyncTaskCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gigya.socialize.android.GSAPI;
import com.pelvazo.common.CacheUtils;
import com.pelvazo.common.Log;
import com.pelvazo.common.UserSession;
import com.pelvazo.common.model.Song;
import com.pelvazo.common.twapi.PelvaZoProtocol;
import com.pelvazo.common.twapi.UrlServiceApi;
import com.pelvazo.lyricplayer.android.actionbar.PostTipPrefs;
import com.pelvazo.lyricplayer.android.cache.TrendingCache;
import com.pelvazo.lyricplayer.android.common.ChangelogDialog;
import com.pelvazo.lyricplayer.android.common.DialogConfirmation;
import com.pelvazo.lyricplayer.android.common.DialogGetText;
import com.pelvazo.lyricplayer.android.common.GigyaTool;
import com.pelvazo.lyricplayer.android.common.NotificationsAlarmManager;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.android.common.dialog.TumblrLoginActivity;
import com.pelvazo.lyricplayer.android.community.external.PostResultFragment;
import com.pelvazo.lyricplayer.android.fragments.AdVisibility;
import com.pelvazo.lyricplayer.android.home.ViewPagerFragmentDashboardStaggered;
import com.pelvazo.lyricplayer.android.lyricart.LyricArt;
import com.pelvazo.lyricplayer.android.lyricart.ui.LyricArtComposer;
import com.pelvazo.lyricplayer.android.lyricart.unittest.LyricArtTest1Dialog;
import com.pelvazo.lyricplayer.android.lyricart.unittest.LyricArtTest2Dialog;
import com.pelvazo.lyricplayer.android.preferences.PreferenceTools;
import com.pelvazo.lyricplayer.android.service.IPelvaZoMPD;
import com.pelvazo.lyricplayer.android.obvefen.ObveFenDebugFragment;
import com.pelvazo.lyricplayer.android.tips.Tip;
import com.pelvazo.lyricplayer.android.tips.TipsManager;
import com.pelvazo.lyricplayer.android.viewpager.FragmentResultHandler;
import com.pelvazo.lyricplayer.android.visualizer.VisualizerTestFragment;
import com.pelvazo.lyricplayer.library.R;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.concurrent.Executor;

/**
 * Debug/admin tools for developers
 * 
 */
public class DebugToolsActivity extends AbsListFragment implements FragmentResultHandler,
        AdVisibility {

    /** Flags for debugging Ixdavan */
    public static boolean IXDAVAN_LOGGING_ENABLED = false;

    public static String sDesiredHostName = "http://api.lyricsapp.example/";

    /**
     * Each stage carries the host prefix that overrideUrls turns into a full host name and that
     * getCurrentTWApiType looks for in the base URL.
     */
    private static enum Stage {
        DEV("devapi"), BETA("betaapi"), PROD("api");

        private String mSubDomain;

        private Stage(String prefix) {
            mSubDomain = prefix;
        }

        public String getPrefix() {
            return mSubDomain;
        }
    }

    /** Menu options */
    private static enum Option {
        /**
         * Display order comes from refreshList, not from this declaration order. Each constant's
         * ordinal is used as its row id, which onListItemClick turns back into the constant.
         */
        LOGOUT("Logout"), MEMORY_LOGGER_ENABLE("Enable memory logger"),

        SET_API_TO_DEV("Set API host to DEV"), SET_API_TO_BETA("Set API host to BETA"),
        SET_API_TO_PROD("Set API host to PROD"), SET_API_TO_CUSTOM("Set API host..."),

        /**
         * Only one of each ENABLE/DISABLE pair is listed at a time, chosen by current state in
         * refreshList, and both constants of a pair go to the same toggle handler.
         */
        REQUEST_LOGGING_ENABLE("Enable request logging"),
        REQUEST_LOGGING_DISABLE("Disable request logging"),

        SONGID_LOGGING_ENABLE("Enable SongID logging"),
        SONGID_LOGGING_DISABLE("Disable SongID logging"),

        UNLINK_ALL_SOCIAL_ACCOUNTS("Unlink all social accounts for the logged-in user"),

        TOGGLE_TIPS("Toggle tips"),

        LOCALYTICS_QA_ENABLE("Toggle QA Localytics"),

        RESET_ALL_EXPERIMENTATION_GROUPS("Reset all Experimentation Groups"),

        URL_TEST_CASES("URL Test cases"),

        SET_SHOW_TIP_FOR_POST_ACTION_BAR_BUTTON("Set show tip for post action bar button"),

        /**
         * These set the notification refresh interval to 1 and 60 respectively, then reschedule
         * the notifications alarm.
         */
        NOTIFICATION_POLLING_1MIN("Set polling to 1 min (unregistered)"),
        NOTIFICATION_POLLING_1HOUR("Reset polling interval"),
        RESET_TEMP_UUID("Reset Temp UUID"),
        KILL_APP_SESSION("Kill app session"),
        RESET_TIPS_COUNTERS("Reset tips counters"),
        CLEAR_USER_CACHE("Clear user cache"),

        CRASH("Crash app"),

        DELETE_LAST_10_TRENDING_CACHE("Delete last 10 trending cache records"),

        CLEAR_PROFILE_CACHE("Clear profile cache"),

        LYRICART_TEST1("LyricArt test 1"), LYRICART_TEST2("LyricArt test 2"), LYRICART_TEST3(
                "LyricArt test 3"),

        OBVEFEN("ObveFen"),

        OPEN_POST_RESULT("Open Post Result"), TUMBLR_LOGIN("Tumblr Login"),

        FAKE_APP_UPDATE("Fake ordinal app update"),
        FAKE_APP_UPDATE_MANDATORY("Fake mandatory app update"),

        OPEN_CHANGELOG("Open Changelog"),

        NOW_PLAYING_INDICATOR("Now Playing Indicator"),

        SERVICE_STORAGE_CACHE("Service storage cache"),

        STAGGERED_DASHBOARD("Staggered Dashboard"),

        ANALYZE_FRAGMENT_CLASSES("Analyze Fragment Classes");

        /**
         * Text shown for the row by Adapter.getView.
         */
        private final String mTitle;

        Option(String title) {
            mTitle = title;
        }
    }

    /** Sub-activity request codes */
    private static final int REQUEST_GET_HOST = 1;
    private static final int REQUEST_TUMBLR_LOGIN = 2;
    /**
     * Tags the message dialog; onFragmentResult has no branch for this code, so its answer is only
     * logged there.
     */
    private static final int REQUEST_MESSAGE = 3;
    private static final int REQUEST_CONFIRM_UNLINK_SOCIAL_ACCOUNTS = 4;

    /** Tips status */
    private static final String TIPS_ENABLED = "Tips are enabled";
    private static final String TIPS_DISABLED = "Tips are disabled";

    /**
     * Static, so it is shared across instances of the screen; stopTask cancels the tracked task
     * when the view is destroyed.
     */
    private static final Executor EXECUTOR = AsyncTaskCompat.createThreadPoolExecutor(
            "DebugToolsActivity", 1, 2);

    /**
     * Pairs an option with whether its row is drawn highlighted. setHighlighted returns the item
     * so it can be chained at creation.
     */
    private static class Item {
        public final Option mOption;
        public boolean mHighligthed;

        public Item(Option option) {
            mOption = option;
        }

        public Item setHighlighted(boolean value) {
            mHighligthed = value;
            return this;
        }
    }

    /**
     * Keeps rows in insertion order. refreshList rebuilds the rows, and reinit then calls
     * notifyDataSetChanged so the ListView reads them again.
     */
    private class Adapter extends BaseAdapter {
        private ArrayList<Item> mItems = new ArrayList<Item>();

        public Adapter() {
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Item item = mItems.get(position);
            View view;
            // Recycled views are reused as they are, which works because every row uses the same
            // single-TextView layout.
            if (convertView == null) {
                view = getLayoutInflater(null).inflate(R.layout.simple_list_item, parent, false);
            } else {
                view = convertView;
            }
            // The cast requires the simple_list_item layout root to be a TextView.
            TextView text = (TextView) view;
            text.setText(item.mOption.mTitle);
            // Colour and scale are both set on every bind, so a recycled view never keeps the
            // previous row's highlight.
            text.setTextColor(item.mHighligthed ? Color.CYAN : Color.WHITE);
            text.setTextScaleX(item.mHighligthed ? 1.2f : 1.0f);
            return view;
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the option's ordinal, not the row position, so rows may appear in any
            // order or be left out. Example: TOGGLE_TIPS has ordinal 11 but sits at position 9,
            // and a click there still yields TOGGLE_TIPS.
            return mItems.get(position).mOption.ordinal();
        }

        public void clearItems() {
            mItems.clear();
        }

        public void addItem(Option option) {
            mItems.add(new Item(option));
        }

        public void addItem(Option option, boolean highlighted) {
            mItems.add(new Item(option).setHighlighted(highlighted));
        }
    }

    private Adapter mAdapter;
    /**
     * The single background task now running, or null. A non-null value is what makes
     * updateProgress show the progress zone.
     */
    private AsyncTaskCompat<?, ?, ?> mTask;

    @Override
    public String getFragmentTitle(boolean isSingleFragment) {
        return "Debug Toolzz";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter is filled before it is attached, so the list already has its rows when first
        // shown.
        mAdapter = new Adapter();
        refreshList();
        setListAdapter(mAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.debug_tools, container, false);
    }

    @Override
    public void onDestroyView() {
        // Cancels any running task before the view goes away. The updateProgress call inside
        // stopTask changes nothing once the fragment is no longer resumed.
        stopTask();
        super.onDestroyView();
    }

    @Override
    public boolean isAdAllowedByFragment() {
        // Ads are never shown on this screen.
        return false;
    }

    private void stopTask() {
        if (mTask != null) {
            mTask.cancel(true);
            mTask = null;
        }
        updateProgress();
    }

    /**
     * Invoked when the task finishes: it clears the tracked task, hides progress and shows the
     * result. A null or empty message is shown as "Failed!".
     */
    @SuppressWarnings("unused")
    void onTaskCompleted(String msg) {
        mTask = null;
        updateProgress();
        showMessage(TextUtils.isEmpty(msg) ? "Failed!" : msg);
    }

    private void updateProgress() {
        // Does nothing unless the fragment is resumed, so calls made outside that state leave the
        // zone's visibility unchanged.
        if (isResumed()) {
            boolean showProgress;
            if (mTask != null) {
                showProgress = true;
            } else {
                showProgress = false;
            }
            View view = findViewById(R.id.progress_zone);
            if (view != null) {
                // INVISIBLE rather than GONE keeps the zone's space in the layout.
                view.setVisibility(showProgress ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    private void showMessage(String msg) {
        DialogMessage dialog = new DialogMessage();
        dialog.setArguments(msg);
        // Shown for result with REQUEST_MESSAGE, so the dialog's answer is delivered to this
        // fragment.
        getScreenNavigator().showForResult(dialog, this, REQUEST_MESSAGE);
    }

    private void refreshList() {
        // Rebuilds every row from scratch, so it must run whenever a toggle changes which option
        // or highlight a row shows. Callers must then call notifyDataSetChanged, as reinit does.
        mAdapter.clearItems();

        // Logout
        mAdapter.addItem(Option.LOGOUT);

        // Memory logger
        mAdapter.addItem(Option.MEMORY_LOGGER_ENABLE);

        // Null when the base URL matches no stage, for example after a custom host is set; then
        // none of the three stage rows is highlighted.
        Stage curApi = getCurrentTWApiType();

        // API URLs
        mAdapter.addItem(Option.SET_API_TO_DEV, curApi == Stage.DEV);
        mAdapter.addItem(Option.SET_API_TO_BETA, curApi == Stage.BETA);
        mAdapter.addItem(Option.SET_API_TO_PROD, curApi == Stage.PROD);
        mAdapter.addItem(Option.SET_API_TO_CUSTOM);

        // Request logging
        mAdapter.addItem(getFragmentActivity().getPelvaZoProtocol().isProfiling() ? Option.REQUEST_LOGGING_DISABLE
                : Option.REQUEST_LOGGING_ENABLE);

        // SongID logging
        mAdapter.addItem(IXDAVAN_LOGGING_ENABLED ? Option.SONGID_LOGGING_DISABLE
                : Option.SONGID_LOGGING_ENABLE);

        // unlink social accounts
        mAdapter.addItem(Option.UNLINK_ALL_SOCIAL_ACCOUNTS);

        // Tips have a single row; the new state is reported by toast instead of a changing label.
        mAdapter.addItem(Option.TOGGLE_TIPS);

        mAdapter.addItem(Option.LOCALYTICS_QA_ENABLE);

        mAdapter.addItem(Option.RESET_ALL_EXPERIMENTATION_GROUPS);

        mAdapter.addItem(Option.URL_TEST_CASES);

        mAdapter.addItem(Option.SET_SHOW_TIP_FOR_POST_ACTION_BAR_BUTTON);

        mAdapter.addItem(Option.NOTIFICATION_POLLING_1MIN);
        mAdapter.addItem(Option.NOTIFICATION_POLLING_1HOUR);
        mAdapter.addItem(Option.RESET_TEMP_UUID);
        mAdapter.addItem(Option.KILL_APP_SESSION);
        mAdapter.addItem(Option.RESET_TIPS_COUNTERS);

        mAdapter.addItem(Option.CLEAR_USER_CACHE);

        mAdapter.addItem(Option.CRASH);

        mAdapter.addItem(Option.DELETE_LAST_10_TRENDING_CACHE);

        mAdapter.addItem(Option.CLEAR_PROFILE_CACHE);

        mAdapter.addItem(Option.LYRICART_TEST1);

        mAdapter.addItem(Option.LYRICART_TEST2);

        mAdapter.addItem(Option.LYRICART_TEST3);

        mAdapter.addItem(Option.OBVEFEN);

        mAdapter.addItem(Option.OPEN_POST_RESULT);
        mAdapter.addItem(Option.TUMBLR_LOGIN);
        mAdapter.addItem(Option.FAKE_APP_UPDATE);
        mAdapter.addItem(Option.FAKE_APP_UPDATE_MANDATORY);

        mAdapter.addItem(Option.OPEN_CHANGELOG);

        mAdapter.addItem(Option.NOW_PLAYING_INDICATOR);

        mAdapter.addItem(Option.SERVICE_STORAGE_CACHE);

        mAdapter.addItem(Option.STAGGERED_DASHBOARD);

        mAdapter.addItem(Option.ANALYZE_FRAGMENT_CLASSES);
    }

    @Override
    public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen() {
        return null;
    }

    private void unlinkSocialAccounts() {
        DialogConfirmUnlinkSocialAccounts dialog = new DialogConfirmUnlinkSocialAccounts();
        dialog.setArguments();
        getScreenNavigator().showForResult(dialog, this, REQUEST_CONFIRM_UNLINK_SOCIAL_ACCOUNTS);
    }

    private static class DialogConfirmUnlinkSocialAccounts extends DialogConfirmation {
        public void setArguments() {
            // A Yes/No confirmation with no extra data; the text comes from getMessageText, not
            // from the arguments.
            super.setArgumentsForYesNo(null, 0, 0, true);
        }

        @Override
        protected String getMessageText() {
            return "Do you really want to unlink all social accounts? Pure social-sign-on users will be completely inaccessible after you do this.";
        }
    }

    /**
     * Deletes the logged-in user's linked accounts through GigyaTool using the activity's GSAPI.
     * The listener reports the start, success and error of the request by toast and log.
     */
    private void doUnlinkSocialAccounts() {
        GSAPI gsapi = getFragmentActivity().getGigyaApi();
        GigyaTool.deleteAccount(gsapi, new GigyaTool.ResponseListener<Boolean>() {
            @Override
            public void onDataAvailable(GSAPI api, Boolean data) {
                Toast.makeText(getActivity(), "Unlinked all social accounts", Toast.LENGTH_LONG)
                        .show();
                Log.d("PelvaZo", "DebugTools: Unlinked all accounts");
            }

            @Override
            public void onBeforeRequest(GSAPI api) {
                Toast.makeText(
                        getActivity(),
                        "Sit and wait a moment for the deletion to complete.  You'll get another toast when it does",
                        Toast.LENGTH_LONG).show();
                Log.d("PelvaZo", "DebugTools: Attempting to delete a users's gigya account...");
            }

            @Override
            public void onError(GSAPI api, int code, String message, Exception exception) {
                Log.e("PelvaZo", "While attempting to delete gigya info " + code + " " + message, exception);
                Toast.makeText(getActivity(), "Error unlinking accounts: " + code + " " + message,
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Works because the row id is the ordinal (see Adapter.getItemId); it does not matter
        // where the row sits in the list.
        Option item = Option.values()[(int) id];
        switch (item) {
        case LOGOUT:
            getFragmentActivity().logoutUser();
            break;
        case MEMORY_LOGGER_ENABLE:
            getFragmentActivity().getMemoryLeaksManager().startMemoryLogger();
            break;
        case SET_API_TO_DEV:
            overrideUrls(Stage.DEV);
            break;
        case SET_API_TO_BETA:
            overrideUrls(Stage.BETA);
            break;
        case SET_API_TO_PROD:
            overrideUrls(Stage.PROD);
            break;
        case SET_API_TO_CUSTOM:
            DialogGetText dialogHostName = new DialogGetText();
            dialogHostName.setArguments("Set API Host");
            // The typed host comes back in onFragmentResult under REQUEST_GET_HOST.
            getScreenNavigator().showForResult(dialogHostName, this, REQUEST_GET_HOST);
            break;
        case REQUEST_LOGGING_ENABLE:
        case REQUEST_LOGGING_DISABLE:
            // Both labels share one handler: it flips the current state, and the rebuilt list then
            // shows the opposite option.
            toggleRequestLogging();
            break;
        case SONGID_LOGGING_ENABLE:
        case SONGID_LOGGING_DISABLE:
            // The flag is static, so the change lasts for the process rather than just this
            // screen; reinit swaps the row label.
            IXDAVAN_LOGGING_ENABLED = !IXDAVAN_LOGGING_ENABLED;
            reinit();
            break;
        case UNLINK_ALL_SOCIAL_ACCOUNTS:
            unlinkSocialAccounts();
            break;
        case TOGGLE_TIPS:
            PreferenceTools preferences = getPreferences();
            // toggleDebugTips returns the new state, which selects the toast text.
            boolean tipsAllowed = preferences.toggleDebugTips();
            Toast.makeText(getActivity(), (tipsAllowed ? TIPS_ENABLED : TIPS_DISABLED),
                    Toast.LENGTH_SHORT).show();
            break;

        case LOCALYTICS_QA_ENABLE:
            toggleQALocalytics();
            break;

        case RESET_ALL_EXPERIMENTATION_GROUPS:
            getFragmentActivity().getExperimentManager().resetAllGroups();
            break;

        case URL_TEST_CASES:
            getScreenNavigator().show(new URLTestActivity());
            break;

        case SET_SHOW_TIP_FOR_POST_ACTION_BAR_BUTTON:
            new PostTipPrefs(getApplicationContext(), getPreferences()).resetTip();
            break;

        case NOTIFICATION_POLLING_1MIN:
            getPreferences().setNotificationRefreshInterval(1);
            // The alarm is updated after the preference write, so anything it reads from
            // preferences already holds the new interval.
            NotificationsAlarmManager.updateAlarm(getApplicationContext());
            break;

        case NOTIFICATION_POLLING_1HOUR:
            getPreferences().setNotificationRefreshInterval(60);
            NotificationsAlarmManager.updateAlarm(getApplicationContext());
            break;

        case RESET_TEMP_UUID:
            getUser().resetTempUUID();
            break;
        case KILL_APP_SESSION:
            UserSession.startNewSession(getActivity());
            break;
        case RESET_TIPS_COUNTERS:
            // Resets the tips session counter, sets each tip's last-shown session number to 0,
            // then starts a new session.
            TipsManager tipsManager = new TipsManager(getFragmentActivity());
            UserSession.resetOptionCnt(getApplicationContext(),
                    "sessions_cnt_for_tips");
            for (Tip tip : tipsManager.createTips(getApplicationContext())) {
                getPreferences().setTipLastShownSessionNumber(tip.getId(), 0);
            }
            UserSession.startNewSession(getActivity());
            break;
        case CLEAR_USER_CACHE:
            getFragmentActivity().getDataCache().getUserCache().clear();
            break;
        case CRASH:
            // The exception is thrown out of the click handler uncaught, so no break follows it.
            throw new RuntimeException("Test crash");
        case DELETE_LAST_10_TRENDING_CACHE:
            getFragmentActivity().getDataCache().getTrendingCache(TrendingCache.Feed.POPULAR)
                    .deleteLastRows(10);
            break;

        case CLEAR_PROFILE_CACHE:
            getFragmentActivity().getDataCache().getUserProfileCache().clearData();
            break;

        case LYRICART_TEST1:
            // A current song is required; without one a toast is shown and the dialog is not
            // opened.
            if (getFragmentActivity().getPropertyStates().getPropertyStateSong().getValue() == null) {
                Toast.makeText(getContext(), "No current song", Toast.LENGTH_SHORT).show();
                break;
            }
            LyricArtTest1Dialog dialog = new LyricArtTest1Dialog();
            dialog.setArguments(getFragmentActivity().getPropertyStates()
                    .getPropertyStateSong()
                    .getValue());
            getScreenNavigator().show(dialog);
            break;

        case LYRICART_TEST2:
            Song song = getFragmentActivity().getPropertyStates().getPropertyStateSong().getValue();
            // A song must be currently set in the property state; without one a toast is shown.
            if (song == null) {
                Toast.makeText(getContext(), "No current song", Toast.LENGTH_SHORT).show();
                break;
            }
            // The composer gets a new LyricArt set to the current song's context song.
            LyricArt art = new LyricArt();
            art.setSong(song.getContextSong());
            LyricArtComposer.showFor(getScreenNavigator(), null, 0, art, false);
            break;

        case LYRICART_TEST3:
            getScreenNavigator().show(new LyricArtTest2Dialog());
            break;

        case OBVEFEN:
            // ObveFen may be absent, in which case a toast is shown instead of opening the
            // screen.
            if (getFragmentActivity().getObveFen() == null) {
                Toast.makeText(getContext(), "ObveFen is not available", Toast.LENGTH_SHORT).show();
            } else {
                getScreenNavigator().show(new ObveFenDebugFragment());
            }
            break;

        case OPEN_POST_RESULT:
            // Opens a post result screen with fixed sample networks, subject and body text. The
            // image is the largest file in the lyric art image cache.
            ArrayList<String> networks = new ArrayList<>();
            networks.add("pelvazo");
            networks.add("facebook");
            String error = null;
            String path = null;
            try {
                File[] files = CacheUtils.getCacheFolder("lyricart/images").listFiles();
                // On an empty folder the error text is set first, then files[0] throws, and the
                // catch shows that text as a toast.
                if (files.length == 0) {
                    error = "No files in lyric art cache";
                }
                File largestFile = files[0];
                // Keeps the file with the greatest byte length. Example: with sizes 10, 40 and 25,
                // largestFile ends as the 40-byte file.
                for (int i = 1; i < files.length; i++) {
                    if (files[i].length() > largestFile.length()) {
                        largestFile = files[i];
                    }
                }
                path = largestFile.getAbsolutePath();
                if (error != null) {
                    throw new Exception();
                }
            } catch (Exception e) {
                // A null error means the failure came from another step, such as listFiles
                // returning null for a folder that is not a directory, so a generic text is shown.
                if (error == null) {
                    error = "Could not find/rename temp lyric art image";
                }
                Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
            }
            // Reached after a failure too, in which case path is still null.
            PostResultFragment fragment = new PostResultFragment();
            fragment.setArguments(networks, "Subject", "Body", "123", path, false);
            getScreenNavigator().show(fragment);
            break;

        case TUMBLR_LOGIN:
            // The result code is only shown as a toast in onFragmentResult.
            getScreenNavigator().showForResult(new TumblrLoginActivity(), this,
                    REQUEST_TUMBLR_LOGIN);
            break;

        case FAKE_APP_UPDATE:
        case FAKE_APP_UPDATE_MANDATORY:
            // One handler serves both rows; the flag is true only for the mandatory variant.
            getFragmentActivity().getManagerAppUpdate().debugFakeUpdate(
                    item == Option.FAKE_APP_UPDATE_MANDATORY);
            break;

        case OPEN_CHANGELOG:
            ChangelogDialog dialogChangelog = new ChangelogDialog();
            dialogChangelog.setArguments();
            getScreenNavigator().show(dialogChangelog);
            break;

        case NOW_PLAYING_INDICATOR:
            getScreenNavigator().show(new VisualizerTestFragment());
            break;

        case SERVICE_STORAGE_CACHE:
            // Asks the storage cache to schedule its service operation.
            getFragmentActivity().getDataCache().getStorageCache().debugScheduleServiceOperation();
            break;
            
        case STAGGERED_DASHBOARD:
            getScreenNavigator().show(new ViewPagerFragmentDashboardStaggered());
            break;
            
        case ANALYZE_FRAGMENT_CLASSES:
             // Runs on the background executor with progress shown; see
             // startAnalyzingFragmentClasses.
             startAnalyzingFragmentClasses();
             break;
        }
    }

    private void toggleQALocalytics() {
        // Always passes true, so repeated taps keep QA mode on; as the toast says, turning it off
        // needs an app reset.
        getAnalytics().setQAMode(true);
        Toast.makeText(getApplicationContext(),
                "QA analytics enabled.  Reset the app to disable", Toast.LENGTH_LONG).show();
        reinit();
    }

    private void toggleRequestLogging() {
        PelvaZoProtocol protocol = getFragmentActivity().getPelvaZoProtocol();
        // Flips profiling, and reinit then shows the opposite row label.
        protocol.setProfiling(!protocol.isProfiling());
        reinit();
    }

    /**
     * Rebuilds the rows, notifies the list, then refreshes the progress zone. Without the notify
     * call the ListView would keep showing the old rows.
     */
    private void reinit() {
        refreshList();
        mAdapter.notifyDataSetChanged();
        updateProgress();
    }

    private Stage getCurrentTWApiType() {
        Stage api = null;

        String sample = UrlServiceApi.BASE_URL;
        for (Stage cur : Stage.values()) {
            if (sample.startsWith(cur.getPrefix(), "http://".length())) {
                api = cur;
                break;
            }
        }

        return api;
    }

    private void overrideUrls(Stage which) {
        // Example: BETA becomes the host "betaapi.lyricsapp.example".
        overrideUrls(which.getPrefix() + ".lyricsapp.example");
    }

    private void overrideUrls(String host) {
        // For convenience, we'll update the same hosts for this activity as well as the
        // service process. This will ensure we get changes in the service process
        // immediately
        setApiUrls(host);

        // Updating the URLs in the service process
        try {
            // The service process keeps its own copies of the URL fields, so they are updated
            // through this interface. When no interface is available, that step is skipped.
            IPelvaZoMPD itf = getPlayerServiceInterface();
            if (null != itf) {
                itf.overrideApiUrls(host);
            }
        } catch (RemoteException e) {
            // A failed remote call is only logged; the URLs in this process have already changed.
            Log.e("Could not update API URLs in service process");
        }
        // The list is rebuilt afterwards so the stage highlight follows the new base URL.
        reinit();
    }

    public static void setApiUrls(String hostName) {
        Field[] all = UrlServiceApi.class.getFields();
        for (Field f : all) {
            int fieldModifiers = f.getModifiers();
            if (Modifier.isFinal(fieldModifiers)) {
                continue;
            }

            try {
                Object val = f.get(null);
                if (val instanceof String) {
                    String url = (String) val;
                    String host = Uri.parse(url).getHost();
                    if (!TextUtils.isEmpty(host)) {
                        // String.replace changes every occurrence of the old host in the URL, not
                        // just the authority part.
                        String newUrl = url.replace(host, hostName);
                        f.set(null, newUrl);
                        Log.d("Updating " + f.getName() + " from " + url + " to " + newUrl);
                    }
                }
            } catch (IllegalAccessException e) {
                Log.d("PelvaZo", "Could not rename API", e);
            }
        }
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle resultData) {
        Log.d("DebugToolsActivity::onFragmentResult: req=" + requestCode + " code=" + resultCode);
        // Each code belongs to one dialog or screen opened with showForResult; any other code,
        // such as REQUEST_MESSAGE, is only logged above.
        if (requestCode == REQUEST_TUMBLR_LOGIN) {
            Toast.makeText(getApplicationContext(), "Result Code: " + resultCode, Toast.LENGTH_LONG)
                    .show();
        } else if (requestCode == REQUEST_GET_HOST) {
            if (resultCode != Activity.RESULT_OK) {
                Log.d("DebugToolsActivity::onFragmentResult: get.host - declined");
            } else {
                String host = DialogGetText.getResultText(resultData);
                // An empty entry is ignored, leaving the hosts unchanged.
                if (!TextUtils.isEmpty(host)) {
                    overrideUrls(host);
                }
            }
        } else if (requestCode == REQUEST_CONFIRM_UNLINK_SOCIAL_ACCOUNTS) {
            if (resultCode != Activity.RESULT_OK) {
                Log.d("DebugToolsActivity::onFragmentResult: confirm.unlink - declined");
            } else {
                Log.d("DebugToolsActivity::onFragmentResult: confirm.unlink - will do");
                // The unlink runs only after the confirmation dialog returns OK.
                doUnlinkSocialAccounts();
            }
        }
    }

    private void startAnalyzingFragmentClasses() {
        // Any earlier task is cancelled first so only one runs. mTask is set before updateProgress
        // so the progress zone appears.
        stopTask();
        AnalyzingTools.TaskAnalyzeFragmentClasses task = new AnalyzingTools.TaskAnalyzeFragmentClasses(this);
        task.executeOnExecutor(EXECUTOR, new Void[0]);
        mTask = task;
        updateProgress();
    }
    
    private static class DialogMessage extends DialogConfirmation {
        /**
         * The class name prefix keeps these keys apart from other keys in the same arguments
         * bundle.
         */
        private static final String KEY_BASE = DialogMessage.class.getName();
        private static final String KEY_MSG = KEY_BASE + ".msg";
        
        public void setArguments(String msg) {
            Bundle data = new Bundle();
            data.putString(KEY_MSG, msg);
            super.setArgumentsForOk(data, 0, 0, false);
        }
        
        @Override
        protected String getMessageText() {
            // Reads back the text stored by setArguments, so setArguments must run before the
            // dialog is shown.
            return getArguments().getString(KEY_MSG);
        }
    }
}
