/*
 * Keeps the home-screen player widget in step with playback state carried in broadcasts, each of
 * which may hold an MPDStatus packed into a byte array extra. Every received intent goes through
 * handleIntent. With no readable status it asks the PelvaZoMPD service to invalidate the widget.
 * With an active status it redraws at once, and with an inactive status it first re-sends itself
 * through an alarm 50 ms later and redraws only when that delayed copy arrives. Redrawing picks
 * one of three layouts from the mode and from whether the separate Verizon player is installed,
 * then pushes it to the placed instances of this provider.
 */
package com.pelvazo.lyricplayer.android.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.Assert;
import com.pelvazo.common.Log;
import com.pelvazo.common.media.MPDStatus;
import com.pelvazo.common.media.MPDStatus.MODE;
import com.pelvazo.common.media.MPDStatus.STATUS;
import com.pelvazo.lyricplayer.android.common.TWUriParser;
import com.pelvazo.lyricplayer.android.service.PlaybackData;
import com.pelvazo.lyricplayer.android.service.PelvaZoMPD;
import com.pelvazo.lyricplayer.android.service.PelvaZoMPD.CommandOrigin;
import com.pelvazo.lyricplayer.library.R;

public class LyricWidgetProvider extends AppWidgetProvider {
	
	/**
	 * Action that marks the re-sent copy of an inactive status, so that handleIntent draws it
	 * instead of scheduling yet another delay.
	 */
	private static final String ACTION_DELAYED_UPDATE = "DELAYED_UPDATE";
	
	/**
	 * Delay in milliseconds between an inactive status arriving and its redraw: a status received
	 * at time T is drawn when the alarm fires at T + 50.
	 */
	private static final int UPDATE_DELAY = 50; //ms
	
	/**
	 * Extra that holds the packed MPDStatus
	 */
	private final static String EXTRA_MPD_STATUS = "MPD_STATUS";

	/**
	 * The base class dispatches the standard widget broadcasts first, and then every intent,
	 * standard ones included, goes through handleIntent; a system update broadcast carries no
	 * status extra, so it ends up asking the service for a fresh status.
	 */
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		super.onReceive(context, intent);
		handleIntent(context, intent);
	}
	
	/**
	 * Chooses between requesting a status, drawing now and drawing later; only intents without the
	 * delayed-update action schedule an alarm, so each inactive status is deferred at most once.
	 */
	private void handleIntent(Context context, Intent intent)
	{
		MPDStatus status = getMPDStatusFromIntent(context, intent);
		if (status == null) 
		{
			Log.d("LyricWidgetProvider::handleIntent MPD status = null");
			// Covers both a missing extra and one that failed to unpack; the service is started
			// with the invalidate action so that it can refresh the widget.
			startMPDService(context);
			return;
		}
		Log.d("LyricWidgetProvider::handleIntent MPD mode = " + status.mode + ", status = " + status.status);
		// Active statuses are drawn immediately, and anything else goes through the delay path
		// below.
		if (status.isStatusActive())
		{
			updateWidget(context, status);
		}
		else
		{
			if (!ACTION_DELAYED_UPDATE.equals(intent.getAction()))
			{
				// The copy carries the same status and adds the delayed-update action.
				Intent updateIntent = getUpdateIntent(context, status, true);
				// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces
				// its extras, so the pending copy always holds the newest inactive status.
				PendingIntent pending = PendingIntent.getBroadcast(context, 0, updateIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				
				AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				// Setting an alarm for an equal PendingIntent replaces any earlier alarm, so
				// several inactive statuses within 50 ms lead to one redraw; RTC_WAKEUP fires even
				// while the device sleeps.
				am.set(
						AlarmManager.RTC_WAKEUP,
						System.currentTimeMillis() + UPDATE_DELAY,
						pending);
				
			}
			else
			{
				updateWidget(context, status);
			}
			
		}
	}
	
	/* (non-Javadoc)
	 * @see android.appwidget.AppWidgetProvider#onEnabled(android.content.Context)
	 */
	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		// Runs when the first instance of this widget is placed, so the service can supply the
		// initial state.
		startMPDService(context);
	}

	/* (non-Javadoc)
	 * @see android.appwidget.AppWidgetProvider#onUpdate(android.content.Context, android.appwidget.AppWidgetManager, int[])
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		// Nothing is drawn here: the content arrives through handleIntent, which onReceive also
		// calls for this same update broadcast.
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
	
	/**
	 * Asks the playback service to invalidate the widget; used when no status is at hand.
	 */
	private void startMPDService(Context ctx) {
		final Intent tmi = new Intent(ctx, PelvaZoMPD.class);
		tmi.setAction("com.pelvazo.android.intent.INVALIDATE_WIDGET");
		ctx.startService(tmi);
    }
	
	private void setAlbumArt(Context ctx, RemoteViews views, MPDStatus mpdStatus)
	{
		// Art is looked up by the status's song, and when there is no playback data or no art the
		// default album icon is shown.
		PlaybackData playbackData = PelvaZoMPD.getPlaybackDataForSong(mpdStatus.getSong());
		Bitmap artForNotification = playbackData != null ? playbackData.mArtForNotification:null;
		
		if (artForNotification != null)
			views.setBitmap(R.id.img_album, "setImageBitmap", artForNotification);
		else
			views.setImageViewResource(R.id.img_album, R.drawable.moto_icon_widget_album);
	}

	/**
	 * Builds the stream layout: station name on the top line, an empty title, no skip buttons, and
	 * a transport button that sends STOP while the status is active and PLAY_PAUSE otherwise.
	 */
	private RemoteViews prepareShoutcast(Context ctx, MPDStatus mpdStatus) 
	{
		RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.widget);
		
		//Shuffle all overlay
		views.setViewVisibility(R.id.img_frame, View.VISIBLE);
		views.setViewVisibility(R.id.txt_shuffle_all, View.GONE);
		
		//Now playing info
		views.setViewVisibility(R.id.txt_now_playing, View.VISIBLE);
		views.setViewVisibility(R.id.songTitle, View.VISIBLE);
		
		//Play controls
		views.setViewVisibility(R.id.controls_shuffle_all, View.GONE);
		views.setViewVisibility(R.id.controls, View.VISIBLE);
		
		views.setTextViewText(R.id.txt_now_playing, mpdStatus.radio_station_name);
		views.setTextViewText(R.id.songTitle, "");
		
		//No fast forward or rewind
		views.setViewVisibility(R.id.btn_rwd, View.INVISIBLE);
		// INVISIBLE rather than GONE keeps the space of the skip buttons, so the rest of the row
		// stays where it is.
		views.setViewVisibility(R.id.btn_ffw, View.INVISIBLE);
		
		if (mpdStatus.isStatusActive())
		{
			// Shows the stop icon only while PLAYING; in other active states the play icon
			// appears, though a tap still sends STOP.
			views.setImageViewResource(R.id.btn_pause, mpdStatus.status == STATUS.PLAYING ? R.drawable.default_btn_widget_stop : R.drawable.default_btn_widget_play);
			views.setOnClickPendingIntent(R.id.btn_pause,
					PelvaZoMPD.createPendingIntent(ctx, "pelvazo.intent.action.STOP", CommandOrigin.WIDGET));
			views.setOnClickPendingIntent(R.id.img_album, 
				getNowPlayingIntent(ctx, mpdStatus));
			
			views.setOnClickPendingIntent(R.id.btn_logo,
				getNowPlayingIntent(ctx, mpdStatus));
		}
		else
		{
			views.setImageViewResource(R.id.btn_pause, R.drawable.default_btn_widget_play);
			views.setOnClickPendingIntent(R.id.btn_pause,
					PelvaZoMPD.createPendingIntent(ctx, "pelvazo.intent.action.PLAY_PAUSE", CommandOrigin.WIDGET));
			views.setOnClickPendingIntent(R.id.img_album,
				getNowPlayingIntent(ctx, mpdStatus));
			
			views.setOnClickPendingIntent(R.id.btn_logo, 
				getNowPlayingIntent(ctx, mpdStatus));
		}
		setAlbumArt(ctx, views, mpdStatus);
		return views;
	}

	/**
	 * Builds the layout for local or idle mode. With an active status it shows artist, title, art
	 * and the full transport controls; otherwise it shows the shuffle-all overlay, whose button
	 * sends PARTY_SHUFFLE.
	 */
	private RemoteViews prepareLocal(Context ctx, MPDStatus mpdStatus) 
	{
		RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.widget);
		
		boolean playlistLoaded = mpdStatus.isStatusActive();
		
		if (playlistLoaded) 
		{			
			//Shuffle all overlay
			views.setViewVisibility(R.id.img_frame, View.VISIBLE);
			views.setViewVisibility(R.id.txt_shuffle_all, View.GONE);
			
			//Now playing info
			views.setViewVisibility(R.id.txt_now_playing, View.VISIBLE);
			views.setViewVisibility(R.id.songTitle, View.VISIBLE);
			
			//Play controls
			views.setViewVisibility(R.id.controls_shuffle_all, View.GONE);
			views.setViewVisibility(R.id.controls, View.VISIBLE);
			
			//Album art
			setAlbumArt(ctx, views, mpdStatus);
			
			views.setImageViewResource(R.id.btn_pause, mpdStatus.status == STATUS.PLAYING ? R.drawable.default_btn_widget_pause : R.drawable.default_btn_widget_play);
			
			//Fast forward and rewind
			views.setViewVisibility(R.id.btn_rwd, View.VISIBLE);
			views.setViewVisibility(R.id.btn_ffw, View.VISIBLE);
			
			views.setOnClickPendingIntent(R.id.btn_rwd, 
					PelvaZoMPD.createPendingIntent(ctx, "pelvazo.intent.action.SKIP_PREV", CommandOrigin.WIDGET));
			views.setOnClickPendingIntent(R.id.btn_ffw, 
					PelvaZoMPD.createPendingIntent(ctx, "pelvazo.intent.action.SKIP_NEXT", CommandOrigin.WIDGET));			
			
			//Now playing info
			String artist = mpdStatus.artist;
			// An empty artist or the literal <unknown> marker both become the localized unknown
			// string, and the title below is treated the same way.
			if (TextUtils.isEmpty(mpdStatus.artist) || "<unknown>".equals(mpdStatus.artist))
				artist = ctx.getString(R.string.unknown);
			
			String title = mpdStatus.title;
			if (TextUtils.isEmpty(mpdStatus.title) || "<unknown>".equals(mpdStatus.title))
				title = ctx.getString(R.string.unknown);
			
			views.setTextViewText(R.id.txt_now_playing, artist);
			views.setTextViewText(R.id.songTitle, title);
			
			// Add all the onClick intents
			views.setOnClickPendingIntent(R.id.btn_rwd, 
					PelvaZoMPD.createPendingIntent(ctx, "pelvazo.intent.action.SKIP_PREV", CommandOrigin.WIDGET));
			views.setOnClickPendingIntent(R.id.btn_pause,
					PelvaZoMPD.createPendingIntent(ctx, "pelvazo.intent.action.PLAY_PAUSE", CommandOrigin.WIDGET));
			views.setOnClickPendingIntent(R.id.btn_ffw, 
					PelvaZoMPD.createPendingIntent(ctx, "pelvazo.intent.action.SKIP_NEXT", CommandOrigin.WIDGET));
			views.setOnClickPendingIntent(R.id.img_album, 
				getNowPlayingIntent(ctx, mpdStatus));
			
			views.setOnClickPendingIntent(R.id.btn_logo, 
				getNowPlayingIntent(ctx, mpdStatus));
		}
		else 
		{
			//Shuffle all overlay
			views.setViewVisibility(R.id.img_frame, View.GONE);
			// Inactive state: only the shuffle-all text and controls stay visible, and the logo
			// opens the app start screen.
			views.setViewVisibility(R.id.txt_shuffle_all, View.VISIBLE);
			
			//Now playing info
			views.setViewVisibility(R.id.txt_now_playing, View.GONE);
			views.setViewVisibility(R.id.songTitle, View.INVISIBLE);
			
			//Play controls
			views.setViewVisibility(R.id.controls_shuffle_all, View.VISIBLE);
			views.setViewVisibility(R.id.controls, View.GONE);
			
			// Add other intents
			views.setOnClickPendingIntent(R.id.btn_logo, getHomeActivityIntent(ctx));
			views.setOnClickPendingIntent(R.id.btn_shuffle_all, 
					PelvaZoMPD.createPendingIntent(ctx, "pelvazo.intent.action.PARTY_SHUFFLE", CommandOrigin.WIDGET));
		}
		
		return views;
	}
	
	/**
	 * Replaces the widget content with a disabled notice and hides both control groups, so no
	 * buttons are shown.
	 */
	private RemoteViews prepareVerizonWidget(Context ctx)
	{
		RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.widget);
		
		//Shuffle all overlay
		views.setViewVisibility(R.id.img_frame, View.GONE);
		views.setViewVisibility(R.id.txt_shuffle_all, View.GONE);
		
		//Now playing info
		views.setViewVisibility(R.id.txt_now_playing, View.VISIBLE);
		views.setViewVisibility(R.id.songTitle, View.VISIBLE);
		
		//Play controls
		views.setViewVisibility(R.id.controls_shuffle_all, View.GONE);
		views.setViewVisibility(R.id.controls, View.GONE);
		
		views.setTextViewText(R.id.txt_now_playing, ctx.getString(R.string.widget_disabled));
		views.setTextViewText(R.id.songTitle, ctx.getString(R.string.widget_disabled_use_verizon));
		
		return views;
	}

	/**
	 * Does nothing while no widget instance is placed. With mode SHOUTCAST and no Verizon player,
	 * for example, prepareShoutcast builds the views; IDLE shares the local layout.
	 */
	private void updateWidget(Context ctx, MPDStatus mpdStatus) {
		
		Log.d("Preparing remote view for mode: " + mpdStatus.mode + ", status = " + mpdStatus.status);
				
        RemoteViews views = null;

        if (widgetEnabled(ctx)) {
    		if (verizonPlayerInstalled(ctx))
    			views = prepareVerizonWidget(ctx);
    		else
    		{
    			switch (mpdStatus.mode) {
    			    case IDLE: 
    				case LOCAL: // Fall thru
    					views = prepareLocal(ctx, mpdStatus);
    					break;
    				case SHOUTCAST:
    					views = prepareShoutcast(ctx, mpdStatus);
    			        break;
    				// Any other mode triggers the assertion.
    				default:
    					Assert.ASSERT();
    					break;
    			}
    		}
        	
			// Tell the AppWidgetManager to perform an update on the current app
			// widget
			AppWidgetManager manager = AppWidgetManager.getInstance(ctx);
			// Updating by ComponentName applies the same views to every placed instance of this
			// provider.
			manager.updateAppWidget(getAppWidgetComponentName(ctx), views);
        }
       
	}
	
	private ComponentName getAppWidgetComponentName(Context ctx)
	{
		return new ComponentName(ctx,  getClass());
	}
	
	/**
	 * True when at least one instance of this widget is placed.
	 */
	private boolean widgetEnabled(Context ctx) 
	{
		AppWidgetManager awm = AppWidgetManager.getInstance(ctx);
    	int[] ids = awm.getAppWidgetIds(getAppWidgetComponentName(ctx));
        return ids != null && ids.length > 0;
    }

	
	private boolean verizonPlayerInstalled(Context ctx) {
		// Only the regular player yields its widget to an installed Verizon player
		return "com.pelvazo.lyricplayer.android".equals(ctx.getPackageName())
				&& AndroidUtils.isPackageInstalled(ctx, "com.pelvazo.lyricplayer.verizon");
	}
	
	/**
	 * LOCAL and SHOUTCAST open the now-playing screen, while IDLE and any other mode open the app
	 * start screen.
	 */
	private PendingIntent getNowPlayingIntent(Context ctx, MPDStatus mpdStatus) {

		Intent i = null;

		if (mpdStatus.mode == MODE.LOCAL || mpdStatus.mode == MODE.SHOUTCAST)
			i = (TWUriParser.getNowPlayingIntent(ctx));
		else
			i = (TWUriParser.getAppStartIntent(ctx));

		return PendingIntent.getActivity(ctx, 0, i, 0);
	}
	
	private PendingIntent getHomeActivityIntent(Context ctx) {

		Intent i = null;

		i = (TWUriParser.getAppStartIntent(ctx));

		return PendingIntent.getActivity(ctx, 0, i, 0);
	}
	
	/**
	 * Does nothing when either argument is null.
	 */
	private static void putMPDStatusToIntent(Intent intent, MPDStatus status)
	{
		if (intent != null && status != null)
		{
			Parcel parcel = Parcel.obtain();
		    try {
		    	// writeParcelable stores the class name ahead of the object's data, and
		    	// getMPDStatusFromIntent reads that name back to check the type.
		    	parcel.writeParcelable(status, 0);
		    	// The extra is a plain byte array, so the intent can be copied and delivered
		    	// without unpacking an MPDStatus on the way.
		    	intent.putExtra(EXTRA_MPD_STATUS, parcel.marshall());
		    } finally {
		        parcel.recycle();
		    }
		}
	}
	
	/**
	 * Returns null when the context or intent is null, the extra is absent, the class name does
	 * not match or unpacking throws; the caller treats all of these cases alike.
	 */
	private static MPDStatus getMPDStatusFromIntent(Context ctx, Intent intent)
	{
		MPDStatus status = null;
		if (intent != null && ctx != null && intent.hasExtra(EXTRA_MPD_STATUS))
		{
			byte[] marshalledStatus = intent.getByteArrayExtra(EXTRA_MPD_STATUS);
			if (marshalledStatus != null)
			{
				Parcel parcel = Parcel.obtain();
			    try {
			    	// unmarshall leaves the read position after the copied bytes, so the position
			    	// has to be rewound before anything is read.
			    	parcel.unmarshall(marshalledStatus, 0, marshalledStatus.length);
			    	parcel.setDataPosition(0); // This is extremely important!
			    	String className = parcel.readString();
			    	// Any other class name means the bytes do not hold an MPDStatus written by
			    	// putMPDStatusToIntent, so nothing is read.
			    	if (MPDStatus.class.getName().equals(className))
			    		status = MPDStatus.CREATOR.createFromParcel(parcel);
			    	else
			    		Log.e("LyricWidgetProvider::getMPDStatusFromIntent: unexpected class " + className);
			    } catch (Exception e) {
			    	// Parsing errors are logged and swallowed, so the caller sees only a null
			    	// status.
			    	Log.e("LyricWidgetProvider::getMPDStatusFromIntent: parcing failed", e);
			    } finally {
			        parcel.recycle();
			    }
			}
		}
	    return status;
	}
	
	/**
	 * Builds an explicit broadcast to this provider and returns null when ctx is null. The
	 * postpone flag adds the delayed-update action, and a null status leaves out the extra, which
	 * the receiver answers by starting the service.
	 */
	private static Intent getUpdateIntent(Context ctx, MPDStatus mpdStatus, boolean postpone) 
	{
		Intent i = null;
		if (ctx != null)
		{
			i = new Intent(ctx, LyricWidgetProvider.class);
			
			if (postpone)
				i.setAction(ACTION_DELAYED_UPDATE);
			if (mpdStatus != null)
				putMPDStatusToIntent(i, mpdStatus);
		}
		return i;
	}
	
	/**
	 * Entry point for other components; without the delayed action, an inactive status sent this
	 * way is still deferred once by handleIntent.
	 */
	public static Intent getUpdateIntent(Context ctx, MPDStatus mpdStatus) 
	{
		return getUpdateIntent(ctx, mpdStatus, false);
	}

}
