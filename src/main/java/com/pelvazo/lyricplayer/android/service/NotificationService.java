/*
 * Talks to the notifier and news endpoints in response to two intent actions. A query runs only
 * when the user has a uuid. It runs at most one NotificationTrackingTask at a time, which sends
 * the stored GCM id, optionally shows a home notification, saves the server's refresh interval,
 * updates the alarm and broadcasts the result inside the app package. A reset runs a NewsTask over
 * the range 0 to 50. After each finishes, tryToStop stops the service unless a query task is still
 * pending.
 */
package com.pelvazo.lyricplayer.android.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.pelvazo.common.Log;
import com.pelvazo.common.network.NetworkDataError;
import com.pelvazo.common.network.NetworkDataHandler;
import com.pelvazo.common.twapi.ApiTask;
import com.pelvazo.common.twapi.PelvaZoProtocol;
import com.pelvazo.common.twapi.UrlServiceApi;
import com.pelvazo.common.twapi.model.NewsFeedResponse;
import com.pelvazo.common.twapi.model.NewsNotifierResponse;
import com.pelvazo.common.twapi.request.NewsNotifierRequest;
import com.pelvazo.common.twapi.task.NewsTask;
import com.pelvazo.lyricplayer.android.LyricPlayerLib;
import com.pelvazo.lyricplayer.android.common.NotificationUtilities;
import com.pelvazo.lyricplayer.android.common.NotificationsAlarmManager;
import com.pelvazo.lyricplayer.android.preferences.PreferenceTools;

import java.util.ArrayList;

public class NotificationService extends Service {

    private static final String IN_EXTRA_SHOW_NOTIFICATION = "show_notification";
    private static final String IN_EXTRA_FILTER_DUPLICATES = "filter_duplicates";
    private static final String IN_ACTION_QUERY_NOTIFICATIONS = "com.pelvazo.lyricplayer.android.QUARY_NOTIFICATIONS";
    public static final String IN_ACTION_RESET_NOTIFICATIONS = "com.pelvazo.lyricplayer.android.RESET_NOTIFICATIONS";

    public static final String OUT_ACTION_RESPONSE = "com.pelvazo.lyricplayer.android.NOTIFICATION_RESPONSE";
    public static final String OUT_EXTRA_RESPONSE = "response";
    
    /**
     * Non-null while a query is in flight; it blocks a second concurrent query and keeps tryToStop
     * from stopping the service.
     */
    NotificationTrackingTask mQueryTask = null;
    /**
     * Both flags come from the latest query intent, so an intent that arrives during a running
     * query replaces the values that onPostExecute reads.
     */
    boolean mShowNotification = false;
    boolean mFilterDuplicates = true;

    @Override
    public void onCreate() {
        super.onCreate();
        // Registers the service with the application's memory-leak monitor.
        getLyricPlayer().getMemoryLeaksManager().monitorObject(this);
    }

    public static void start(Context context, boolean showNotification, boolean fromCloud) {
        Intent service = new Intent(context, NotificationService.class);
        service.setAction(IN_ACTION_QUERY_NOTIFICATIONS);

        // The extra is added only when true; a missing extra is read back as false.
        if (showNotification) {
            service.putExtra(IN_EXTRA_SHOW_NOTIFICATION, showNotification);
        }
        // Queries triggered from the cloud turn duplicate filtering off.
        service.putExtra(IN_EXTRA_FILTER_DUPLICATES, !fromCloud);

        context.startService(service);
    }

    public static void stop(Context context) {
        final Intent service = new Intent(context, NotificationService.class);
        context.stopService(service);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        if (intent != null) {
            if (IN_ACTION_QUERY_NOTIFICATIONS.equals(intent.getAction())) {
                if (getLyricPlayer().getUser_2().hasUuid()) {
                    mShowNotification = intent.getBooleanExtra(IN_EXTRA_SHOW_NOTIFICATION, false);
                    mFilterDuplicates = intent.getBooleanExtra(IN_EXTRA_FILTER_DUPLICATES, false);
                    // A repeated query while one is in flight only updates the two flags.
                    if (mQueryTask == null) {
                        mQueryTask = new NotificationTrackingTask(getPelvaZoProtocol());
                        mQueryTask.execute();
                    }
                }
            } else if (IN_ACTION_RESET_NOTIFICATIONS.equals(intent.getAction())) {
                NewsTask task = new NewsTask(new NetworkDataHandler<ArrayList<NewsFeedResponse.Base>>() {

                    @Override
                    public void onStopLoad() {
                    }

                    @Override
                    public void onError(NetworkDataError error, int errorStatus) {
                        // Error, new data and not-modified all try to stop, and the stop happens
                        // only if no query is pending; onStopLoad does nothing.
                        NotificationService.this.tryToStop();
                    }

                    @Override
                    public void onDataReady(ArrayList<NewsFeedResponse.Base> data, String etag) {
                        NotificationService.this.tryToStop();
                    }

                    @Override
                    public void onDataNotModified() {
                        NotificationService.this.tryToStop();
                    }
                }, getPelvaZoProtocol());
                task.setRange(0, 50);
                task.execute();
            }
        }
        // The service is not restarted after its process is killed, so pending work is lost.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mQueryTask != null) {
            // Cancels an in-flight query when the service is destroyed.
            mQueryTask.cancel();
            mQueryTask = null;
        }
    }

    private void tryToStop() {
        if (mQueryTask == null) {
            stopSelf();
        }
    }

    private class NotificationTrackingTask extends ApiTask<Void, Void, NewsNotifierResponse> {

        private NewsNotifierRequest mRequest;

        public NotificationTrackingTask(PelvaZoProtocol protocol) {
            super(protocol);
        }

        @Override
        protected void onPreExecute() {
            final PreferenceTools prefs = getLyricPlayer().getPreferences();
            // The request is built before doInBackground, using the GCM id stored at that moment.
            mRequest = new NewsNotifierRequest(getPelvaZoProtocol());
            mRequest.setGcmId(prefs.getGcmId());
        }

        @Override
        protected NewsNotifierResponse doInBackground(Void... params) {
            NewsNotifierResponse response = null;
            Log.d("NotificationService: requesting...");
            try {
                response = mRequest.execute();
                Log.d("NotificationService: response: " + response);
            } catch (Exception e) {
                // A failure yields a null response; that skips the notification, the interval and
                // the alarm, but null is still broadcast and the task is still released.
                Log.d("NotificationService: Failed to read response", e);
            }
            return response;
        }

        @Override
        protected void onPostExecute(NewsNotifierResponse result) {
            if (result != null) {
                if (mShowNotification) {
                    NotificationUtilities.showHomeNotification(NotificationService.this, result,
                            mFilterDuplicates);
                }

                PreferenceTools prefs = getLyricPlayer().getPreferences();
                // A non-positive minWait falls back to 60, so 0 gives 60 and 120 stays 120.
                prefs.setNotificationRefreshInterval(result.getMinWait() > 0 ? result.getMinWait()
                        : 60);

                NotificationsAlarmManager.updateAlarm(getApplicationContext());
            }

            Intent intent = new Intent(OUT_ACTION_RESPONSE);
            String pkg = getPackageName();
            // The package and the category limit the broadcast to receivers in this app.
            intent.addCategory(pkg);
            intent.setPackage(pkg);
            intent.putExtra(OUT_EXTRA_RESPONSE, result);
            sendBroadcast(intent);

            // Cleared before tryToStop so that the stop check passes.
            mQueryTask = null;

            tryToStop();
        }

        @Override
        protected String getBaseUrl() {
            return UrlServiceApi.API_URL_EVENT_NOTIFIER;
        }
    }

    LyricPlayerLib getLyricPlayer() {
        return (LyricPlayerLib) getApplication();
    }

    private PelvaZoProtocol getPelvaZoProtocol() {
        return getLyricPlayer().getPelvaZoProtocol();
    }
}
