/*
 * Fetches news notifications from the web API on behalf of NotificationService. onPreExecute
 * builds the request with the stored GCM id, and the background step sends it. onPostExecute may
 * show a notification, store the poll frequency and reschedule polling. It then always broadcasts
 * the response to this app and stops the service. The request field is created in onPreExecute and
 * read in fetchNews, so that order of calls is required. Any failure yields a null response, which
 * is still broadcast.
 */
package com.pelvazo.lyricplayer.android.service;

import android.content.Intent;

import com.pelvazo.common.Log;
import com.pelvazo.common.twapi.ApiTask;
import com.pelvazo.common.twapi.ApiUrls;
import com.pelvazo.common.twapi.UserSession2;
import com.pelvazo.common.twapi.model.NewsNotifierResponse;
import com.pelvazo.common.twapi.request.NewsNotifierRequest;
import com.pelvazo.lyricplayer.android.common.NotificationUtilities;
import com.pelvazo.lyricplayer.android.common.NotificationsAlarmManager;
import com.pelvazo.lyricplayer.android.preferences.PreferenceTools;

final class NewsNotifierTask extends ApiTask {

    /**
     * Read after the fetch for its mShowNotification and mFilterDuplicates flags, and used as the
     * context for the broadcast and for stopping.
     */
    final NotificationService service;
    private NewsNotifierRequest request;

    public NewsNotifierTask(NotificationService service, UserSession2 session) {
        super(session);
        this.service = service;
    }
    
    @Override
    protected final void onPreExecute() {
            PreferenceTools pref = service.getLyricPlayer().getPreferences();
            // Built before the background step, so fetchNews works on a request that is already
            // set up.
            request = new NewsNotifierRequest(getProtocol());
            request.setGcmId(pref.getGcmId());
    }
    
    @Override
	protected final String getApiMethod() {
        return ApiUrls.eventNotifierUrl;
    }

    @Override
    protected final Object doInBackground(Object... params) {
    	       // Null when the fetch threw an exception.
    	       return (fetchNews());
    }

    @Override
	protected final void onPostExecute(Object results) {
    	NewsNotifierResponse response = (NewsNotifierResponse)results;
         // With a null response, no notification is shown, no frequency is saved and no alarm is
         // scheduled, but the broadcast and stop below still run.
         if (response != null) {
             if (service.mShowNotification) {
                 NotificationUtilities.showHomeNotification(service, response, service.mFilterDuplicates);
             }

             // Memorize new frequency (60 when the response gives none)
             PreferenceTools pref = service.getLyricPlayer().getPreferences();
             // For example, an interval of 300 is stored as 300, while 0 or a negative value
             // stores 60.
             pref.setNotificationRefreshInterval(
                     (response.getPollInterval() > 0) ? response.getPollInterval() : 60);

             // Schedule a new alarm
             NotificationsAlarmManager.updateAlarm(service.getApplicationContext());
         }

         // Broadcast the response
         Intent intent = new Intent("com.pelvazo.lyricplayer.android.NOTIFICATION_RESPONSE");
         String PACKAGE = service.getPackageName();
         // The category and the explicit package limit delivery to receivers in this app's own
         // package.
         intent.addCategory(PACKAGE);
         intent.setPackage(PACKAGE);
         // The extra is null when the fetch failed, so receivers must handle a missing response.
         intent.putExtra("response", response);
         service.sendBroadcast(intent);

         // Stop the task
         NotificationService.stop(service);
         service.mQueryTask = null;
    }

    // ----------------------------------------------------------
    // Web Service Request
    // ----------------------------------------------------------
    private NewsNotifierResponse fetchNews() {
    	NewsNotifierResponse response = null;

         Log.debug("NotificationService: requesting...");

         try {
             response = request.execute();
             Log.debug("NotificationService: response: " + response);
         } catch (Exception e) {
             Log.debugWithThrowable("NotificationService: Failed to read response", e);
         }

         return response;
    }
}
