/*
 * Records app usage events in one Localytics session shared by the whole process. Callers get the
 * single instance through getInstance, optionally setting background mode, then report screens,
 * sections, tabs and other events. Every reporting method first calls ensureSession, which creates
 * and opens the static session on first use and picks the key from background mode and
 * VerizonUtils.isVerizonMode. Event names are built by adding a fixed prefix to the identifier
 * passed in. Extras arrive as flat key/value arrays, which getMap turns into maps. The public
 * String constants are the identifiers callers pass in.
 */
package com.pelvazo.lyricplayer.android.common;

import android.app.Activity;
import android.content.Context;

import com.localytics.android.LocalyticsSession;
import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.verizon.VerizonUtils;
import com.zalmemex.android.ZalmeMexOptOut;

import java.util.HashMap;

/**
 * Used to keep track of interesting app information.
 * 
 * Uses the Localytics API.
 */
public class TwAnalytics {
    /**
     * Keys for the LocalyticsSession constructor; ensureSession uses exactly one of them per
     * process, because the session is created only once.
     */
    private static final String TW_LOCALYTICS_KEY = "YOUR_LOCALYTICS_KEY";

    private static final String TW_VZ_LOCALYTICS_KEY = "YOUR_VERIZON_LOCALYTICS_KEY"; // for Verizon
    
    // used in background mode
    private static final String TW_BG_LOCALYTICS_KEY = "YOUR_BG_LOCALYTICS_KEY";

	/**
	 * Static, so one session is shared by all callers; ensureSession creates it lazily and nothing
	 * in this class ever resets it to null.
	 */
	private static LocalyticsSession sLocalyticsSession;
	/**
	 * Read only by ensureSession while no session exists yet, so it affects the key choice only at
	 * the first session creation.
	 */
	private boolean mBgMode;
	
	public static final String TOUCH_PRESS = "pressed";
	public static final String TOUCH_SLIDE = "slide";

    /**
     * Section identifiers for sectionChanging; moving from SECTION_MYMUSIC to SECTION_SEARCH tags
     * "sectionpress_search" with the map {prevsect=my_music}.
     */
    public static final String SECTION_MYMUSIC      = "my_music";
    public static final String SECTION_CONNECTED    = "connected";
    public static final String SECTION_DISCOVER     = "discover";
    public static final String SECTION_NOW_PLAYING  = "now_playing";
    public static final String SECTION_SEARCH       = "search";
    public static final String SECTION_SETTINGS     = "settings";

    /**
     * Tab identifiers for tabsChanging, which tags "tabpress_" plus the new tab and stores the
     * previous tab under the key "prevtab".
     */
    public static final String TAB_SONGID        = "tab_song_id";
    
    
    public static final String TAB_LYRICS_SEARCH = "tab_lyrics";
    public static final String TAB_MYMUSIC_SEARCH = "tab_mymusic";

    public static final String TAB_MAP           = "tab_map";
    public static final String TAB_SONGBOX       = "tab_songbox";
    public static final String TAB_VIDEO         = "tab_video";
    public static final String TAB_CHARTS        = "tab_charts";

    public static final String TAB_STREAMING     = "tab_streaming";
    public static final String TAB_GAMES         = "tab_games";
    public static final String TAB_ARTISTS       = "tab_artists";
    public static final String TAB_PLAYLISTS     = "tab_playlists";
	public static final String TAB_ALBUMS        = "tab_albums";
    public static final String TAB_SONGS         = "tab_songs";
    public static final String TAB_ACCOUNTS      = "tab_accounts";

    public static final String TAB_PROFILE       = "tab_profile";
    public static final String TAB_CUSTOMIZE     = "tab_customize";
    public static final String TAB_ABOUT         = "tab_about";
    
    
    
    /**
     * Screen identifiers for enteredScreen and leavingScreen, which tag "enterscreen_" or
     * "exitscreen_" followed by the value exactly as written here.
     */
    public static final String UI_SCREEN_MAP            = "5";
    public static final String UI_SCREEN_STREAMING      = "10";
    public static final String UI_SONGBOX_FEED          = "7";
    public static final String UI_SCREEN_RESYNC         = "56";
    public static final String UI_SCREEN_SHARE          = "59";

    public static final String UI_SCREEN_ARTISTALBUMS   = "15";
    public static final String UI_SCREEN_ALBUMSONGS     = "16";
    public static final String UI_SCREEN_MINIPROFILE    = "18";
    public static final String UI_SCREEN_PROFILE        = "19";
    public static final String UI_SCREEN_USP            = "20";
    public static final String UI_SCREEN_PREVIEW        = "22";
    public static final String UI_SCREEN_ACCOUNTS       = "41";
    public static final String UI_SCREEN_CUSTOMIZE      = "42";

    public static final String UI_SCREEN_NP_LOCAL       = "61";
    public static final String UI_SCREEN_NP_RADIO       = "62";
    public static final String UI_SCREEN_NP_VIDEO       = "63";
    public static final String UI_SCREEN_NP_SONGID      = "117";
    public static final String UI_SCREEN_WIDGET_1X4     = "64";

    public static final String UI_SCREEN_VZWMISC        = "vzw";
    public static final String UI_SCREEN_SLEEPTIMER     = "66";

    public static final String UI_SCREEN_FORCED_LOGIN   = "109";
    public static final String UI_SCREEN_CONTENT_LOGIN  = "126";
    
    public static final String UI_SONGBOX_ACTIVE        = "114";
    
    
    /**
     * Event identifiers; passed as the name to logEvent, they become "event_" plus the value, so
     * UI_EVENT_SONGID_FOUND is tagged as "event_song_id_found".
     */
    public static final String UI_EVENT_SONGID_NAME     = "song_id_name";
    public static final String UI_EVENT_SONGID_ARTIST   = "song_id_artist";
    public static final String UI_EVENT_SONGID_FOUND    = "song_id_found";
    public static final String UI_EVENT_SONGID_NOT_FOUND    = "song_id_not_found";
    public static final String UI_EVENT_SONGID_ERROR    = "song_id_error";

    
    public static final String UI_EVT_BTN_PLAY          = "play_button";
    public static final String UI_EVT_BTN_PAUSE         = "pause_button";
    public static final String UI_EVT_BTN_NEXT          = "next_button";
    public static final String UI_EVT_BTN_PREV          = "prev_button";
    public static final String UI_EVT_BTN_CANCEL        = "cancel_button";
    public static final String UI_EVT_BTN_MAP           = "map_button";
    public static final String UI_EVT_BTN_RESTART       = "restart_button";
    public static final String UI_EVT_BTN_SHUFFLE       = "shuffle_button";
    public static final String UI_EVT_BTN_REPEAT        = "repeat_button";
    
    /**
     * These two values end in an underscore, like the invite_ and follow_ values below, so they
     * read as prefixes that get a suffix appended before logging.
     */
    public static final String UI_EVT_BTN_OPEN_SRV      = "streaming_open_";
    public static final String UI_EVT_BTN_INSTALL_SRV   = "streaming_install_";
    public static final String UI_EVENT_STREAMING_RHAPSODY = "rhapsody";
    public static final String UI_EVENT_STREAMING_SLACKER = "slacker";

    public static final String UI_EVT_ALBUMSONGS_SHOW  = "songsonalbum_show";
    public static final String UI_EVT_ALBUMSONGS_HIDE  = "songsonalbum_hide";
    public static final String UI_EVT_ARTISTALBUMS_SHOW  = "artistalbums_show";
    public static final String UI_EVT_ARTISTALBUMS_HIDE  = "artistalbums_hide";
    
    public static final String UI_EVT_LOGOUT            = "logout";
    public static final String UI_EVT_LOGIN_FACEBOOK    = "login_facebook";
    public static final String UI_EVT_LOGIN_TWITTER     = "login_twitter";
    public static final String UI_EVT_LOGIN_PELVAZO    = "login_pelvazo";
    public static final String UI_EVT_NEW_ACCOUNT       = "new_account";
    
    public static final String UI_EVT_SINLGE_LIKE       = "single_like_twobble";
    public static final String UI_EVT_SINLGE_UNLIKE     = "single_unlike_twobble";
    public static final String UI_EVT_GROUP_LIKE        = "group_like_twobble";
    public static final String UI_EVT_GROUP_UNLIKE      = "group_unlike_twobble";
    public static final String UI_EVT_MAP_PAN           = "map_pan";
    public static final String UI_EVT_MAP_ZOOM_IN       = "map_zoom_in";
    public static final String UI_EVT_MAP_ZOOM_OUT      = "map_zoom_out";
    public static final String UI_EVT_USER_FAN          = "map_user_fan";
    public static final String UI_EVT_USER_REGISTERED   = "map_user_reg";
    public static final String UI_EVT_USER_UNREGISTERED = "map_user_unreg";
    public static final String UI_EVT_SCRUBBER          = "scrubber";

    public static final String UI_EVT_PROFILE_FOLLOW    = "profile_follow";
    public static final String UI_EVT_PROFILE_UNFOLLOW  = "profile_unfollow";
    public static final String UI_EVT_SHARE_TWITTER     = "share_twitter";
    public static final String UI_EVT_SHARE_FACEBOOK    = "share_facebook";
    public static final String UI_EVT_SHARE_PELVAZO    = "share_pelvazo";

    public static final String UI_EVT_SHARE_LYRICS_TWITTER     = "share_lyrics_twitter";
    public static final String UI_EVT_SHARE_LYRICS_FACEBOOK    = "share_lyrics_facebook";
    public static final String UI_EVT_SHARE_LYRICS_PELVAZO    = "share_lyrics_pelvazo";

    public static final String UI_EVT_PREVIEW_BUYSONG   = "preview_buysong";
    public static final String UI_EVT_PREVIEW_VIDEO     = "preview_video";
    public static final String UI_EVT_PREVIEW_CLOSE     = "preview_close";

    public static final String UI_EVT_USP_PLAYSONG      = "usp_playsong";   
    public static final String UI_EVT_USP_CANCEL        = "usp_cancel";
    public static final String UI_EVT_BOUNCED_USER_RETURNS        = "bounced_user_returns";
    public static final String UI_EVT_SYNC_COMPLETE        = "sync_complete";
    
    public static final String UI_EVT_FORCEDLOGIN_LOGIN_SUCCEEDED       = "login_succeeded";
    public static final String UI_EVT_FORCEDLOGIN_LOGIN_SKIPPED         = "login_skipped";
    public static final String UI_EVT_FORCEDLOGIN_LOGIN_ERROR            = "login_error";
    public static final String UI_EVT_FORCEDLOGIN_EXITED_WITHOUT_LOGIN   = "exited_without_login";

    public static final String UI_EXTRA_COMMENTS_SET     = "comments_set";
    public static final String UI_EXTRA_LIKES_SET        = "likes_set";
    public static final String UI_EXTRA_FOLLOWERS_SET    = "followers_set";
    public static final String UI_EXTRA_LOGGED_IN        = "logged_in";
    public static final String UI_EXTRA_REFRESH_INTERVAL_SET = "refresh_interval_set";
    
    public static final String UI_EVT_FRIENDFINDER_INVITE   = "invite_"; //+ ext for vertical
    public static final String UI_EVT_FRIENDFINDER_FOLLOW   = "follow_"; //+ ext for vertical
    
    public static final String UI_EVT_SKIN_SELECTION = "skin_selection";
    public static final String UI_EVT_SLEEPTIMER     = "sleeptimer_screen";
    public static final String UI_EVT_LASTFM_SCROBBLE     = "lastfm_scrobble";

    public static final String UI_EVT_MP_FOLLOW      = "mp_follow";
    public static final String UI_EVT_MP_UNFOLLOW    = "mp_unfollow";
    public static final String UI_EVT_MP_CLOSE       = "mp_close";

    public static final String UI_EVT_BTN_SLEEPOFF = "sleepoff_button";
    public static final String UI_EVT_BTN_SLEEP15 = "sleep15_button";
    public static final String UI_EVT_BTN_SLEEP30 = "sleep30_button";
    public static final String UI_EVT_BTN_SLEEP45 = "sleep45_button";
    public static final String UI_EVT_BTN_SLEEP60 = "sleep60_button";
    
    
	/**
	 * Lazily created singleton; getInstance never returns null, because a failed construction is
	 * turned into an AssertionError.
	 */
	private static TwAnalytics mInstance;
	
	public static TwAnalytics getInstance()
	{
		if( null == mInstance )
		{
			try 
			{
				mInstance = new TwAnalytics();
			} 
			catch (Exception e) 
			{
				// The private constructor is empty, so any Exception here is treated as impossible
				// and escalated to an Error that callers are not expected to catch.
				throw new AssertionError(); // shouldn't happen, so fatal error
			}
		}
		return mInstance;
	}
		
	/**
	 * Sets the flag on the shared instance, so every later getInstance caller sees it too; it
	 * matters only before the first event creates the session.
	 */
	public static TwAnalytics getInstance(boolean isInBGMode)
	{
		TwAnalytics ret = getInstance();
		ret.mBgMode = isInBGMode;
		return mInstance;
	}
	
	private TwAnalytics() {
	}
	
	// === Life-cycle events
	
    /**
     * Opens the session, tags entering the given screen and uploads.
     * 
     * @param ctx
     * @param screenName
     */
	public void enteredScreen(Context ctx, String screenName)
	{		
		// Null input is ignored silently, so neither a session nor an event is created for it.
		if( null == ctx || null == screenName ) {
			return;
		}
		ensureSession(ctx);
		// Opens the session even though a newly created one is already open, because leavingScreen
		// closes it and ensureSession never reopens an existing session.
		sLocalyticsSession.open();
		sLocalyticsSession.tagEvent("enterscreen_"+screenName);

		// In this class, only enteredScreen requests an upload; the other methods only tag events.
		sLocalyticsSession.upload();
	}

    /**
     * Tags leaving the given screen and closes the session.
     * 
     * @param ctx
     * @param screenName
     */
	public void leavingScreen(Context ctx, String screenName)
	{		
		if( null == ctx || null == screenName ) {
			return;
		}

		ensureSession(ctx);
		sLocalyticsSession.tagEvent("exitscreen_"+screenName);
		// After this close, the session is opened again only by the next enteredScreen, because
		// ensureSession opens the session only when it creates it.
		sLocalyticsSession.close();
	}
	
	// === Query events
	public void sectionChanging(Context ctx, String oldSection, String newSection)
	{		
		// Unlike the screen methods, there is no null guard here; a null newSection is
		// concatenated as text and yields the tag "sectionpress_null".
		ensureSession(ctx);
		sLocalyticsSession.tagEvent( "sectionpress_"+newSection, getMap(new String[] {"prevsect", oldSection}) );
	}
	
	public void tabsChanging(Context ctx, String oldTab, String newTab)
	{				
		ensureSession(ctx);
		sLocalyticsSession.tagEvent( "tabpress_"+newTab, getMap(new String[] {"prevtab", oldTab}) );
	}
	
	public void logSimpleEvent(Context ctx, String secTabScreenName, String val)
	{
		// Wraps val as the single extra under the key "val"; for example, logSimpleEvent(ctx,
		// "settings", "on") tags "event_settings" with {val=on}.
		Log.d("Pelvazo", "logSimpleEvent: "+secTabScreenName+"/"+val);
		logEvent(ctx, secTabScreenName, new String[] {"val", val});
	}
	
	public void logEvent(Context ctx, String secTabScreenName, String[] extraStringPairs) 
	{
		ensureSession(ctx);
		// getMap returns null for an odd-length array, and the event is still tagged, with a null
		// attribute map.
		sLocalyticsSession.tagEvent( "event_" + secTabScreenName , getMap(extraStringPairs));
	}

	/**
	 * Both API-call hooks are empty, so calling them never creates or touches the session.
	 */
	public void apiCallStarting(Context ctx, String apiUrl)
	{				
	}
	
	public void apiCallFinished(Context ctx, String apiUrl, boolean success)
	{		
	}

	// =============================================	
	// Builds a map from key/value pairs; returns null for an odd element count
	private HashMap<String, String> getMap(String[] extraStringPairs) 
	{
		// An odd count means a key has no value; {"a","1","b"} has length 3 and is rejected. A
		// null array throws a NullPointerException here.
		if( extraStringPairs.length % 2 != 0 )
		{
			Log.d("PelvaZo", "Could NOT log EVENT! Extras strings does not have the correct element count.");
			return null;
		}
		
		HashMap<String, String> extras = new HashMap<String, String>();
		for( int i = 0; i < extraStringPairs.length; i+=2)
		{
			// Keys sit at even indexes and values at the odd index after them; a repeated key
			// keeps its last value, so {"k","1","k","2"} gives {k=2}.
			extras.put(extraStringPairs[i], extraStringPairs[i+1]);
		}
		return extras;
	}

	// =============================================
	public void showNoticeDialog(Context context) 
	{		
		// Runs before the mode check, so the session exists even when no dialog is shown.
		ensureSession(context);
		// only shown on Verizon
		boolean showVZWDialog = VerizonUtils.isVerizonMode(context); 
		
		if( showVZWDialog ) {
			// The opt-out call needs an Activity, so other Context types skip it without any
			// message.
			if (context instanceof Activity) 
			{
		        Log.d("Pelvazo", "ZalmeMexOptOut.displayOutputIfNecessary");
		        // ensureSession has just run, so this fails only if the session field was not set;
		        // it makes sure a non-null session is passed on.
		        if( null == sLocalyticsSession ) {
		        	throw new AssertionError();
		        }
		        // Always passes the key chosen for VerizonUtils.isVerizonMode, even if the shared
		        // session was created with the background key.
		        ZalmeMexOptOut.displayOutputIfNecessary((Activity)context, TW_VZ_LOCALYTICS_KEY, sLocalyticsSession);
			}
		}
	}
	
	// ============================================
	private void ensureSession(Context ctx)
	{
		// Only the first call creates and opens the session; later calls neither recreate nor
		// reopen it, whatever Context or mode they bring.
		if( null == sLocalyticsSession ) 
		{
			// Background mode is checked first and wins over the VerizonUtils.isVerizonMode
			// choice.
			if (mBgMode) {
				sLocalyticsSession = new LocalyticsSession(ctx, TW_BG_LOCALYTICS_KEY);
			} else {
				boolean verizonMode = VerizonUtils.isVerizonMode(ctx);
				sLocalyticsSession = new LocalyticsSession(ctx, verizonMode?TW_VZ_LOCALYTICS_KEY : TW_LOCALYTICS_KEY);
			}
	        sLocalyticsSession.open();
		}
	}
}
