package com.pelvazo.lyricplayer.android.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationCompatAccess;
import com.pelvazo.lyricplayer.android.common.activity.MyDownloadsActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.media.MPDStatus;
import com.pelvazo.common.model.Song;
import com.pelvazo.common.twapi.model.NewsNotifierResponse;
import com.pelvazo.lyricplayer.android.preferences.PreferenceTools;
import com.pelvazo.lyricplayer.android.service.NotificationService;
import com.pelvazo.lyricplayer.android.service.PelvaZoMPD;
import com.pelvazo.lyricplayer.library.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Static helpers that build, show and cancel the app's status bar notifications. The id
 * bookkeeping lives in static fields, so it is shared by every caller in the process.
 */
public class NotificationUtilities {
	
	private static final String DEFAULT_ACTION_URI = "pelvazo://newsFeed";
	public static final String KEY_NOTIFICATION_AB_VERSION = "notification_ab_version";
	public static final String KEY_NOTIFICATION_TYPE = "notification_type";
	
	/**
	 * The id used for the long-lived "now playing" notification. Must be the
	 * same so that any currently visible notification can be updated.
	 */
	public static int PLAY_NOTIFY_ID = 39340944;

	/**
	 * Stores the base notify value for notifications. Note: id will be incremented for each notification.
	 */
	private static int HOME_NOTIFY_ID_BASE = 3293184;
	
	/**
	 * Ids of the home notifications now shown. A new id is the base plus the list size, stepping
	 * over the lyric id, so the ids stay distinct only while this list is emptied by
	 * cancelHomeNotification before each new batch.
	 */
	private static List<Integer> sNotifyIds = new ArrayList<Integer>();

	/**
	 * The notification id for the new lyric notifications.
	 */
	private static int LYRIC_NOTIFY_ID = 3293185;
	
    /**
     * Creates the ongoing notification for the MPD status.
     * 
     * Album art may be null
     */
	public static Notification createPlayNotificationObjectModern(Context ctx, MPDStatus status, Bitmap albumArt) {
		RemoteViews contentView = new RemoteViews(ctx.getPackageName(), R.layout.notification_now_playing_modern); 

		// A finished song still counts as playing, so the notification keeps showing the track and
		// the skip and share buttons.
		boolean isPlaying = status.isStatusActive() || status.status == MPDStatus.STATUS.SONG_FINISHED;
		boolean shoutcast = (status.mode == MPDStatus.MODE.SHOUTCAST);
		boolean hasSong = isPlaying && !status.getSong().isEmpty();
		if (hasSong) {
			// Set album art if we have it, or default image if we don't
			if (albumArt != null) {
				contentView.setBitmap(R.id.img_album, "setImageBitmap", albumArt);
			} else {
				contentView.setImageViewResource(R.id.img_album, R.drawable.icon_generic_album_list_dark);
			}

			String artist = status.artist;
			// The "<unknown>" placeholder gets the same localized label as a missing value.
			if (TextUtils.isEmpty(status.artist) || "<unknown>".equals(status.artist)) {
				artist = ctx.getString(R.string.unknown);
			}

			String title = status.title;
			if (TextUtils.isEmpty(status.title) || "<unknown>".equals(status.title)) {
				title = ctx.getString(R.string.unknown);
			}

			contentView.setTextViewText(R.id.text_artist, artist);
			contentView.setTextViewText(R.id.text_title, title);
			contentView.setViewVisibility(R.id.text_artist, View.VISIBLE);
			contentView.setViewVisibility(R.id.text_title, View.VISIBLE);
		} else {
			// No song: show the default image and hide the texts
			contentView.setImageViewResource(R.id.img_album, R.drawable.icon_generic_album_list_dark);
			contentView.setViewVisibility(R.id.text_artist, View.INVISIBLE);
			contentView.setViewVisibility(R.id.text_title, View.INVISIBLE);
		}
		
		Intent notificationIntent = TWUriParser.getNowPlayingIntent(ctx);
		PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0,
				notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// Set up the actions to stop/pause/play and skip forward
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			// Older versions: hide all buttons
			contentView.setViewVisibility(R.id.btn_pause, View.GONE);
			contentView.setViewVisibility(R.id.btn_ffw, View.GONE);
			contentView.setViewVisibility(R.id.btn_share, View.GONE);
		} else {
			// Album art opens now playing
			contentView.setOnClickPendingIntent(R.id.img_album, contentIntent);
			
			// A narrower test than isPlaying. It only picks the pause or play icon, while
			// isPlaying decides what else is shown.
			boolean isServicePlaying = status.status == MPDStatus.STATUS.PLAYING || status.status == MPDStatus.STATUS.BUFFERING || status.status == MPDStatus.STATUS.SONG_FINISHED;
			
			// Set up pause/play button
			contentView.setImageViewResource(R.id.btn_pause, isServicePlaying ? R.drawable.btn_nowplaying_pause : R.drawable.btn_nowplaying_play);
			contentView.setOnClickPendingIntent(R.id.btn_pause, PelvaZoMPD.createPendingIntent(ctx, "pelvazo.intent.action.PLAY_PAUSE", PelvaZoMPD.CommandOrigin.NOTIFICATION));
	
			// Set up skip button
			if (!shoutcast && isPlaying) {
				contentView.setOnClickPendingIntent(R.id.btn_ffw, PelvaZoMPD.createPendingIntent(ctx, "pelvazo.intent.action.SKIP_NEXT", PelvaZoMPD.CommandOrigin.NOTIFICATION));
				contentView.setViewVisibility(R.id.btn_ffw, View.VISIBLE);
			} else {
				contentView.setViewVisibility(R.id.btn_ffw, View.GONE);
			}
			
			if (hasSong) {
				// Set up shared intent.
				contentView.setOnClickPendingIntent(R.id.btn_share, PelvaZoMPD.createPendingIntent(ctx, "pelvazo.intent.action.SHARED_CURRENT_SONG", PelvaZoMPD.CommandOrigin.NOTIFICATION));
				contentView.setViewVisibility(R.id.btn_share, View.VISIBLE);
			} else {
				contentView.setViewVisibility(R.id.btn_share, View.GONE);
			}
		}

        NotificationCompatAccess.Builder builder = new NotificationCompatAccess.Builder(ctx);
        builder.setSmallIcon(R.drawable.icon_stat_notify_musicplayer);
        // The notification is ongoing, so the user cannot swipe it away. It is only replaced or
        // removed by the caller.
        builder.setOngoing(true);
        builder.setContent(contentView);
        builder.setContentIntent(contentIntent);
        return builder.build();
    }
	
	/**
	 * Show home notifications retrieved from notification check.
	 */
	public static void showHomeNotification(Context ctx, NewsNotifierResponse notificationItem, boolean checkIfAlreadyShown) {
		// Each item's hash is compared with one saved hash, and a match is removed from the
		// response list itself. The last item's hash is then saved, so only an exact repeat of the
		// newest item is filtered next time.
		if (checkIfAlreadyShown) {
			// Check last saved hash and skip if same.
			PreferenceTools mPrefs = new PreferenceTools(ctx);
			int lastHash = mPrefs.getLastNotificationSavedHash();
			int currentHash = 0;
			
			for (Iterator<NewsNotifierResponse.Item> it = notificationItem.getItems().iterator(); it.hasNext();) {
				NewsNotifierResponse.Item item = it.next();
				currentHash = item.hashCode();
				if (currentHash == lastHash) {
					Log.v("Skip notification due to same saved hash " + currentHash);
					it.remove();
				}
			}
			// A zero hash means no items were walked, so the saved hash is kept as it was.
			if (currentHash != 0) {
				mPrefs.setLastNotificationSavedHash(currentHash);
			}
		}

		if(!notificationItem.getItems().isEmpty()) {
			
			// Earlier home notifications are cancelled first, which also empties sNotifyIds. The
			// new ids then start again at the base: with three items they are base, base+2 and
			// base+3, since the lyric id is stepped over.
			cancelHomeNotification(ctx);
			List<Notification> notifications = getHomeNotifications(ctx, notificationItem);
			
			if (notifications != null && !notifications.isEmpty()) {
				for (Notification notification: notifications) {
					if (notification != null) {
						final NotificationManager noteMgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
						int id = HOME_NOTIFY_ID_BASE + sNotifyIds.size();
						if (id >= LYRIC_NOTIFY_ID) {
							id++;
						}
						sNotifyIds.add(id);
						noteMgr.notify(id, notification);
					}
				}
			}
		}
	}
	
	/**
	 * Send a notification for a new lyric in their favorite list
	 * @param ctx
	 * @param song
	 */
	public static void showLyricNotification(Context ctx, Song song) {
		// The lyric notification always uses one fixed id, so a new lyric replaces the previous
		// one.
		cancelLyricNotification(ctx);
		final Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		// pelvazo://lyrics/?lyricNotification=true&artist=...&title=...
		intent.setData(Uri.parse(
				"pelvazo://lyrics/" +
				"?lyricNotification=true" +
				"&artist=" + Uri.encode(song.artist) +
				"&title=" + Uri.encode(song.title)
				));
		NotificationCompatAccess.Builder builder = new NotificationCompatAccess.Builder(ctx);
		builder.setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.twicon));
		builder.setSmallIcon(R.drawable.icon_stat_notify_notification);
		builder.setContentTitle(ctx.getString(R.string.lyrics_available));
		builder.setContentText(ctx.getString(R.string.by_preposition_song, song.title, song.artist));
		builder.setWhen(System.currentTimeMillis());
		Notification notification = builder.build();
		// Setting the flags field replaces every flag the builder set with auto cancel alone.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// Request code 0 with FLAG_UPDATE_CURRENT means all of these activity intents share one
		// PendingIntent. A later call rewrites its data, so an older notification that is still
		// shown opens the newest URI.
		notification.contentIntent = PendingIntent.getActivity(ctx, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationManager noteMgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		noteMgr.notify(LYRIC_NOTIFY_ID, notification);
	}
	
	/**
	 * Generate the notification spec for the notifications to be shown.
	 * 
	 * @return list of notifications to show to the user
	 */
	private static List<Notification> getHomeNotifications(Context ctx, NewsNotifierResponse notificationItem) {
		List<Notification> ret = null;
		// A null response gives a null list, and the caller checks for that.
		if (notificationItem == null) {
			ret = null;
		} else {
			ret = new ArrayList<Notification>();
			
			for(NewsNotifierResponse.Item item: notificationItem.getItems()) {
		
				// Status bar line
				String ticker = item.getTitle();
				
				// Big pull down text
				String text = item.getTitle();
				
				// Big pull down sub text
				String subText = item.getText();
				
				// Items whose title is blank or whitespace only are dropped, so the result can be
				// shorter than the item list.
				if (StringUtils.hasNonSpaceChars(text)) {
					final Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
					
					// Set the uri for the intent. Use action url for uri, if specified.
					Uri actionUri = null;
					if (TextUtils.isEmpty(item.getActionUrl())) {
						actionUri = Uri.parse(DEFAULT_ACTION_URI);
					} else {
						// Only a server supplied URL gets resetNotifs=true and the A/B version
						// extra. The default news feed URI gets neither.
						actionUri = Uri.parse(item.getActionUrl()).buildUpon().appendQueryParameter("resetNotifs", "true").build();
						// Add the a/b testing version if supplied
						final String versionIdentifier = item.getABVersion();
						if (versionIdentifier != null) {
							intent.putExtra(KEY_NOTIFICATION_AB_VERSION, versionIdentifier);
						}
					}
					intent.setData(actionUri);
					
					// Set the notification item type
					TWUriParser.intentPutNewsItemType(intent, item.getType());
					
					NotificationCompatAccess.Builder builder = new NotificationCompatAccess.Builder(ctx);
					builder.setSmallIcon(R.drawable.icon_stat_notify_notification);
					builder.setTicker(ticker);
					builder.setContentTitle(text);
					builder.setContentText(subText);
					builder.setWhen(System.currentTimeMillis());
					Notification notification = builder.build();
					// Auto cancel is the only flag kept, the same as in the lyric notification.
					notification.flags = Notification.FLAG_AUTO_CANCEL;
					notification.contentIntent = PendingIntent.getActivity(ctx, 0,
							intent, PendingIntent.FLAG_UPDATE_CURRENT);
					
					Intent serviceIntent = new Intent(ctx, NotificationService.class);
					serviceIntent.setAction("com.pelvazo.lyricplayer.android.RESET_NOTIFICATIONS");
					// Dismissing the notification sends the reset action to NotificationService,
					// so a swipe is handled the same way as opening it.
					notification.deleteIntent  = PendingIntent.getService(ctx, 0, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	
					ret.add(notification);
				} else {
					Log.v("Skip notification due to empty text. Don't show to user empty notification. count = " + item.getCount());
				}
			}			
		}
		return ret;		
	}
	
	/**
	 * Clear the current home notification.
	 */
	public static void cancelHomeNotification(Context ctx) {
		final NotificationManager noteMgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		// Ids are removed only when the manager exists. If it is null, the stored ids stay for the
		// next call.
		if (noteMgr != null) {
			while(!sNotifyIds.isEmpty()) {
				noteMgr.cancel(sNotifyIds.remove(0));
			}
		}
	}
	
	/**
	 * Cancel lyric notification
	 */
	/** Extra of the intent a download notification opens: the downloads screen cancels the notification. */
	public static final String CANCEL_DOWNLOAD_NOTIFICATION = "cancel_download_notification";

	private static final int DOWNLOAD_NOTIFY_ID = 39340945;

	/** The running download, with its progress; a tap opens the downloads screen. */
	public static void showDownloadNotification(Context ctx, int icon, String title, String text, int percent) {
		NotificationCompatAccess.Builder builder = createDownloadNotification(ctx, icon, title, text, null);
		builder.setOngoing(true);
		builder.setProgress(100, percent, false);
		notifyDownload(ctx, builder);
	}

	public static void showDownloadError(Context ctx, int icon, String title, String text, Intent intent) {
		notifyDownload(ctx, createDownloadNotification(ctx, icon, title, text, intent).setAutoCancel(true));
	}

	/** The end of the queue; the text says whether some download failed when none is given. */
	public static void showDownloadComplete(Context ctx, int icon, String title, String text, Intent intent, boolean hadErrors) {
		if (text == null && hadErrors) {
			text = ctx.getString(R.string.download_failed);
		}
		notifyDownload(ctx, createDownloadNotification(ctx, icon, title, text, intent).setAutoCancel(true));
	}

	public static void cancelDownloadNotification(Context ctx) {
		((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(DOWNLOAD_NOTIFY_ID);
	}

	private static NotificationCompatAccess.Builder createDownloadNotification(Context ctx, int icon, String title, String text, Intent intent) {
		if (intent == null) {
			intent = new Intent(ctx, MyDownloadsActivity.class).putExtra(CANCEL_DOWNLOAD_NOTIFICATION, true);
		}
		NotificationCompatAccess.Builder builder = new NotificationCompatAccess.Builder(ctx);
		builder.setSmallIcon(icon);
		builder.setContentTitle(title);
		builder.setContentText(text);
		builder.setContentIntent(PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		return builder;
	}

	private static void notifyDownload(Context ctx, NotificationCompat.Builder builder) {
		((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).notify(DOWNLOAD_NOTIFY_ID, builder.build());
	}

	public static void cancelPlayingNotification(Context ctx) {
		((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(PLAY_NOTIFY_ID);
	}

	public static void cancelLyricNotification(Context ctx) {
		final NotificationManager noteMgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		noteMgr.cancel(LYRIC_NOTIFY_ID);
	}
}
