package com.pelvazo.lyricplayer.android.common.analytics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.pelvazo.common.Log;
import com.pelvazo.common.Pair;
import com.pelvazo.common.twapi.WebAnalytics;

import java.util.ArrayList;
import java.util.Map;

/**
 * Front end for analytics reporting. Each public call packs its arguments into a Bundle and sends
 * it to TwAnalyticsService as an Intent. The Intent action is a short numeric string that picks
 * the kind of report, and each method uses its own code. While paused, calls are held back in
 * mPending and replayed in order once reporting resumes.
 */
public class PelvaZoAnalytics implements WebAnalytics{
	
	public static final String EXTERNAL_PHOTO_SHARE = "External Photo Share";
	public static final String EXTERNAL_TWOBBLE_SHARE = "External Twobble Share";
	public static final String POST_RESULTS_COPY = "Copy Link";
	public static final String POST_RESULTS_SHARE = "Share Link";
	public static final String EVENT_COMMENT = "comment";
	public static final String EVENT_RESHARE = "reshare";
	
	/**
	 * Plain "Yes" and "No" values for event fields.
	 */
	public static final String GA_NO = "No";
	public static final String GA_YES = "Yes";
	
    public static final String UI_EVT_LOGIN_FACEBOOK = "login_facebook";
    public static final String UI_EVT_LOGIN_TWITTER = "login_twitter";
    public static final String UI_EVT_LOGIN_PELVAZO = "login_pelvazo";
    public static final String UI_EVT_RESYNC_BUTTON = "resync_button";
    public static final String UI_EVT_SHARE_BUTTON = "share_lyrics_button";
    public static final String UI_EVT_COMMENT_BUTTON = "comment_button";
    public static final String UI_EVENT_POST_SENT = "post_sent";
    public static final String UI_EVENT_POST_BAILED = "post_bailed";
    public static final String UI_EVT_USP_PLAYSONG = "usp_playsong";
    public static final String UI_EVT_LOGOUT = "logout";
    public static final String UI_EVT_ADD_SONGBOX = "add_songbox_button";
    public static final String UI_EVT_PROFILE_FOLLOW = "profile_follow";
    public static final String UI_EVT_PROFILE_UNFOLLOW = "profile_unfollow";
    public static final String UI_EVT_LASTFM_SCROBBLE = "lastfm_scrobble";
    public static final String UI_EVT_SHARE_LYRICS_FACEBOOK = "share_lyrics_facebook";
    public static final String UI_EVT_SHARE_LYRICS_TWITTER = "share_lyrics_twitter";
	public static final String UI_EVT_SHARE_LYRICS_PELVAZO = "share_lyrics_pelvazo";
	
	//Vars for tracking songbox likes
	public static final String UI_EVT_SINLGE_LIKE = "single_like_twobble";
	public static final String UI_EVT_SINLGE_UNLIKE = "single_unlike_twobble";
	public static final String UI_EVT_GROUP_LIKE = "group_like_twobble";
	public static final String UI_EVT_GROUP_UNLIKE = "group_unlike_twobble";
	
	public static final String UI_EVT_SYNC_COMPLETE = "sync_complete";
	public static final String UI_EVT_ENTERED_FROM = "entered_from";
	public static final String UI_EVT_SUCCEEDED_FROM = "Succeeded From";
	public static final String UI_EVT_ATTEMPED_LOGINS = "Number of Attemps";
	
	//Event vars
    public static final String UI_EVT_NEW_ACCOUNT = "new_account";
    public static final String UI_EVT_BOUNCED_USER_RETURNS = "bounced_user_returns";
    /**
     * These values end in an underscore, unlike the other event names.
     */
    public static final String UI_EVT_FRIENDFINDER_FOLLOW = "follow_";
    public static final String UI_EVT_FRIENDFINDER_INVITE = "invite_";
    
    //Sleep Timer Values
    public static final String UI_EVT_BTN_SLEEPOFF = "sleepoff_button";
    public static final String UI_EVT_BTN_SLEEP15 = "sleep15_button";
    public static final String UI_EVT_BTN_SLEEP30 = "sleep30_button";
    public static final String UI_EVT_BTN_SLEEP45 = "sleep45_button";
    public static final String UI_EVT_BTN_SLEEP60 = "sleep60_button";

    public static final String UI_EVT_SHARE_FACEBOOK = "share_facebook";
    public static final String UI_EVT_SHARE_TWITTER = "share_twitter";
    public static final String UI_EVT_SHARE_PELVAZO = "share_pelvazo";
    
    
    public static final String UI_EXTRA_IMAGE_ADDED = "image_added";
    public static final String UI_EXTRA_COMMENT_ADDED = "comment_added";
    public static final String UI_EXTRA_LYRICS_ADDED = "lyrics_added";
    public static final String UI_EXTRA_SONG_ADDED = "song_added";
    
    public static final String UI_EVT_PELVAZO_ERROR = "PelvaZo Error";
    public static final String UI_EVT_GIGYA_ERROR = "Gigya Error";
    
    //For Song ID ------------------------------------------------------------------------
    public static final String UI_EVENT_SONGID_FOUND = "Song ID Found";
    public static final String UI_EVENT_SONGID_NOT_FOUND = "Song ID Not Found";
    
    
	public static final String ACTION_SONGID_RESULT = "Song ID Result";
	public static final String ACTION_SONGID_ERROR = "Song ID Error";
	public static final String ACTION_RATE_MARKET = "Rate on Market";
	public static final String ACTION_GET_RINGTONE = "Get Ringtone";
	public static final String ACTION_LIKE_FACEBOOK = "Liked on Facebook";
	public static final String ACTION_BOUNCE_TIME = "Bounce Time";

	public static final String UI_EVT_PREVIEW_VIDEO = "preview_video";
	public static final String UI_EVT_PREVIEW_BUYSONG = "preview_buysong";
	public static final String UI_EVT_PREVIEW_CLOSE = "preview_close";
	
    /**
     * The only message code the Handler handles itself. Any other code is passed on to the default
     * dispatch.
     */
    private static final int MESSAGE_ACTION = 1;
    
    // Start with some common categories, add more as needed.
	public static final String CATEGORY_PLUS_ONE = "Plus One";
	public static final String CATEGORY_LYRIC_NOTIFICATION = "Lyric Notification";
	public static final String CATEGORY_LYRIC_ART = "Lyric Art";
	public static final String CATEGORY_SCREEN_TIP = "Screen Tip";
	public static final String CATEGORY_USER_RETURNED = "User Returned";
	public static final String CATEGORY_GCM = "GCM";

	
    public static final String ACTION_SHOWN_NOTIFICATION = "Shown Notification";
    public static final String ACTION_FAILED_HANDLES = "Failed Handles";
    public static final String ACTION_CLICKED_NOTIFICATION = "Clicked Notification";
    
    public static final String ACTION_COLOR_CHOSEN = "Color Count";
    public static final String ACTION_IMAGE_CHOSEN = "Image Chosen";
    public static final String ACTION_FONT_CHOSEN = "Font Chosen";
    public static final String ACTION_LINE_COUNT = "Line Count";
    public static final String ACTION_TIMES_RETURNED = "Times Returned";
    public static final String ACTION_CHANGED_PREFERENCE = "Changed Preference";
    public static final String ACTION_ACTION_BAR_BUTTON = "Action Bar Button";
    public static final String ACTION_GCM_ERROR = "GCM Error";
    public static final String ACTION_GCM_SUCCESS = "GCM Success";
    
	public static final String LABEL_ENABLED = "Enabled";
	public static final String LABEL_DISABLED = "Disabled";
    
    public static final String LABEL_BUTTON_ART = "Art";
    public static final String LABEL_BUTTON_POST = "Post";
    
    /**
     * Indexes passed as the position to logProperty. Each number must stay tied to the same
     * dimension, or earlier reports will be read under a different meaning.
     */
    public static final int GA_DIMENSION_LOGGED_IN = 1;
    public static final int GA_DIMENSION_EXPERIMENTS = 2;
    
    /**
     * Indexes passed as the position to logMetric, numbered 1 to 9. Existing numbers should not be
     * reused for a different counter.
     */
    public static final int GA_METRIC_SONG_PLAY = 1; 
    public static final int GA_METRIC_INVITE = 2;
    public static final int GA_METRIC_SHARE = 3;
    
    public static final int GA_METRIC_COMMENT = 4;
    public static final int GA_METRIC_LIKE = 5;
    public static final int GA_METRIC_RESHARE = 6;
    public static final int GA_METRIC_PHOTO_SHARE = 7;
    public static final int GA_METRIC_LYRIC_SHARE = 8;
    public static final int GA_METRIC_PLUS_ONE = 9;

    
    private boolean mPaused;
    private Context mAppContext;
    /**
     * Actions held while paused, kept in call order as pairs of action code and Bundle.
     */
    private ArrayList<Pair<String, Bundle>> mPending;
	private Handler mHandler;
   
    public PelvaZoAnalytics(Context context) {
        mAppContext = context;
        mPending = new ArrayList<Pair<String, Bundle>>();
        // The no-argument Handler binds to the Looper of the thread that runs this constructor.
        // That thread must have a Looper, and every pending action is dispatched on it.
        mHandler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				switch(msg.what) {
				case MESSAGE_ACTION:
					// Paused is checked again here because setPaused(true) may run between two
					// queued messages. In that case draining stops and the rest stays in mPending
					// until the next unpause.
					if(!mPaused && !mPending.isEmpty()) {
						// Removing from the head keeps the replay in the same order the calls were
						// made.
						Pair<String, Bundle> action = mPending.remove(0);
						// mPaused is false at this point, so startAnalytics sends the Intent
						// instead of queueing the action again.
						startAnalytics(action.getKey(), action.getValue());
						// Only one action is sent per message, and this re-arms the next one. A
						// long backlog therefore drains one item per Looper turn instead of all at
						// once.
						scheduleDelayedActions();
					}
					break;
				default:
					super.dispatchMessage(msg);
				}
			}        	
        };
    }
    
    /**
     * Only a real change of state does anything. Pausing just stops sending and leaves the queue
     * alone. Unpausing starts the drain of whatever built up while paused.
     */
    public void setPaused(boolean paused) {
    	if(mPaused != paused) {
    		mPaused = paused;
    		if(!mPaused) {
    			scheduleDelayedActions();
    		}
    	}
    }
    
    private void scheduleDelayedActions() {
    	// Passing null clears every message and callback on this Handler, so at most one
    	// MESSAGE_ACTION is ever waiting. Calling this repeatedly never stacks up drain messages.
    	mHandler.removeCallbacksAndMessages(null);
    	// An empty queue schedules nothing. The drain loop ends here once the last pending action
    	// has been sent.
    	if(!mPending.isEmpty()) {
    		mHandler.sendEmptyMessage(MESSAGE_ACTION);
    	}
    }
    
    /**
     * Every public reporting method goes through here, so they all respect the pause state in the
     * same way. While paused, the action code and its Bundle are stored unchanged for later.
     */
    private void startAnalytics(String action, Bundle extras) {
    	if(mPaused) {
    		mPending.add(new Pair<String, Bundle>(action, extras));
    	} else {
	    	Intent intent = new Intent(mAppContext, TwAnalyticsService.class);
	    	// The action code and the extra keys used by each method are the contract with
	    	// TwAnalyticsService. The codes and keys have to stay in step with what that service
	    	// reads.
	    	intent.setAction(action);
	    	intent.putExtras(extras);
	    	try {
	    		// If the service cannot be started because of a SecurityException, the event is
	    		// logged and dropped. It is not put back on the pending queue.
	    		mAppContext.startService(intent);
	    	} catch(SecurityException ex) {
	    		Log.e("Analytics Service was unavailable for some reason.", ex);
	    	}
    	}
    }

    /**
     * This is the enumeration of screens which we wish to measure.
     *
     */
    public enum TwAnalyticScreen {
	
        SPASH_SCREEN("Splash Screen"),
        INFO_SCREEN("Info Screen"),
        HOME_SCREEN("Home Screen"),
        SEARCH_MY_MUSIC("Search My Music"),
        SEARCH_LYRICS("Search Lyrics"),
        SEARCH_RESULTS("Search Results"),
        MY_MUSIC_SONGS("My Music Songs"),
        MY_MUSIC_ARTISTS("My Music Artists"),
        MY_MUSIC_ALBUMS("My Music Albums"),
        MY_MUSIC_PLAYLISTS("My Music Playlists"),
        MAPS("Maps"),
        FOLLOWERS("Followers Screen"),
        SONGBOX_FEED("SongBox Feed"),
        FOLLOWING("Following Screen"),
        CHARTS("Charts Screen"),
        STREAMING("Streaming Section"),
        VIDEO("Video Screen"),
        GAMES("Games Section"),
        SONG_ID("Song ID Section"),
        MY_MUSIC_ARTISTS_ALBUMS("My Music Artists Albums"),
        MY_MUSIC_ALBUM_SONGS("My Music Album Songs"),
        MY_MUSIC_PLAYLIST_SONGS("My Music Playlist Songs"),
        FULL_PROFILE("Full Profile"),
        COUNTRY_LOOKUP("Country Lookup"),
        SONG_PREVIEW("Song Preview"),
        RADIO_TIME("Radio Time"),
        LAST_FM("Last FM"),
        SHOUTCAST("Shoutcast Screen"),
        VIDEO_SEARCH_RESULTS("Video Search Results"),
        VIDEO_FAVORITES("Video Favorities"),
        LOCAL_VIDEOS("Local Videos"),
        PROFILE_SCREEN("Profile Screen"),
        TOP_SONGS("Top Songs"),
        PLAY_HISTORY("Play History"),
        SHARE_HISTORY("Share History"),
        SONG_ID_LIST("Song ID List"),
        ARTIST_VARIETY("Artist variety"),
        ARTISTS_ALBUMS_PREVIEW("Artists Albums Preview"),
        MOG("MOG"),
        ACCOUNT("Account"),
        SETTINGS("Settings"),
        ABOUT("About"),
        TAGS_BASIC("Tags Basic"),
        TAGS_ARTWORK("Tags Artwork"),
        TAGS_DETAIL("Tags Detail"),
        LYRICS_LANGUAGE("Lyrics Language"),
        FULL_SCREEN_LYRICS("Full Screen Lyrics"),
        SHARE_SCREEN("Share Screen"),
        NOW_PLAYING_LOCAL("Now Playing Local"),
        NOW_PLAYING_STREAMING("Now Playing Streaming"),
        NOW_PLAYING_VIDEO("Now Playing Video"),
        WIDGETS("Widgets"),
        SEND_FEEDBACK("Send Feedback"),
        SLEEP_TIMER("Sleep Timer"),
        FRIEND_FINDER("Friend Finder"),
        GIGYA_LOGIN("Gigya Login"),
        FRIEND_RESULTS("Friend Results"),
        FRIEND_FINDER_POPUP("Friend finder popup"),
        LOCATION_POPUP("Location popup"),
        SKIN_SELECTION_POPUP("Skin selection popup"),
        PRIVACY_POLICY("Privacy Policy"),
        PURCHASE_CONFIRMATION("Purchase Confirmation"),
        AMAZON_LOGIN("Amazon login"),
        DOWNLOAD_FAILED("Download Failed"),
        DOWNLOADS("Downloads"),  
        LOGIN_POPUP("Login/Register Popup"),
        LOGIN_SCREEN("Login Screen"),
        LOGIN_DETAILS("Login Details"),
        CREATE_ACCOUNT("New User Registration"),
        CREATE_SCREEN_NAME("Create Screen Name"),
        LOGIN_SCREEN_STARTUP("Login Screen (at startup)"),
        SCREEN_TIPS("Screen Tips"),
        SONG_ID_LISTEN("Song ID Listen"),
        SONG_ID_HISTORY("Song ID History"),
        AUTOMATIC_FRIEND_FINDER("Automatic Friend Finder"),
        SONGBOX_ACTIVE("SongBox Active"),
        SONGBOX_MORE_PLAYS("SongBox More Plays"),
        SHOW_ALL_COMMENTS("Show All Comments"),
        NOW_PLAYING_SONGID("Now Playing Section Song ID "),
        SONGBOX_DETAILS("SongBox Details Page"),
        SHOW_ALL_LIKES("Show All Like Users"),
        SONGBOX_NEWS("SongBox News"),
        NOTIFICATION_SETTINGS("Notifications Settings"),
        ARTIST_ALL_SONGS("Artist All Songs"),
        LIKES_AND_COMMENTS("Likes and Comments Screen"),
        PREVIEWS_HISTORY("Previews Screen"),
        LOGIN_SCREEN_CONTENT("Login Screen Content"),
        SONGID_ERROR("Song ID Error Screen"),
        PLAY_QUEUE("Play Queue"),
        SONGBOX_TRENDING("SongBox Trending"),
        COMMUNITY_PHOTO_STREAM("Community Photo Stream"),
        SELECT_FRIENDS("Select Friends Popup"),
        
        INBOX("Inbox"),
        LIBRARY("Library"),
        LOCAL("Local"),

        // Onboarding screens
        ONBOARDING_1("Onboarding 1"),
        ONBOARDING_2("Onboarding 2"),
        ONBOARDING_3("Onboarding 3"),
        
        LAST_FM_SETTINGS("Last FM Settings"),
        WEB_VIEW("Web"),

        POST_RESULTS("Post Results"),
        
        CHANGE_SCREEN_NAME("Change Screen Name"),
        CHANGELOG("Changelog"),
        TUMBLR_LOGIN("Tumblr Login"),
        TRENDING_LANGUAGE_CHOOSER("Trending Language Chooser"),
        EQUALIZER("Equalizer"),
        
        SIDE_NAV("Side Nav"),
        
        PLAY_STORE_PLUS_ONE("Play Store Plus One");
        ;
            	
        private final String mDescription;
        
        private TwAnalyticScreen(String description) {
            mDescription = description;
        }
    
        @Override
        public String toString() {
            // The description is what reports show for a screen, so toString gives the readable
            // name rather than the constant name.
            return mDescription;
        }
    }
    
	public enum Network {

		PELVAZO("PelvaZo"),
		FACEBOOK("Facebook"),
		TWITTER("Twitter"),
		TUMBLR("Tumblr")
		;
		
		private String mName;
		private Network(String name) {
			mName = name;
		}
		
		@Override
		public String toString() {
			// Returns the display name passed to the constructor, for example "Facebook" for
			// FACEBOOK.
			return mName;
		}
	}
	
   	/**
	 * Tells the analytics service, report that we're starting a screen. 
	 * 
	 * @param TwAnalyticScreen screen - screen to be tagged.
	 * 
	 */
	public void tagScreen(TwAnalyticScreen screen) {
		Bundle extras = new Bundle();
		// Only the ordinal is sent, not the name. Reordering or inserting constants in
		// TwAnalyticScreen changes which screen a given number stands for, so new screens belong
		// at the end.
		extras.putInt("enum ordinal", screen.ordinal());
		startAnalytics("2", extras);
	}
	
	/**
	 * Tells the analytics service, report that we're starting a screen. 
	 * 
	 * @param String screen - pretty name of the screen to be stored.
	 * 
	 */
	public void tagScreen(String screen) {
		// Free-form screen name, sent under code "1". This is separate from the enum form, which
		// goes under code "2".
		Bundle extras = new Bundle();
		extras.putString("screen name", screen);
		startAnalytics("1", extras);
	}
	
	/**
	 * Tells the analytics service, report an event.
	 * This version includes this event's value
	 * 
	 * @param String category - follows Google recommendations, the object which we're interacting with.
	 * @param String action - follows Google recommendations, the action we're taking on the object.
	 * @param String label - follows Google recommendations, any extra descriptors for this item.
	 * @param long value - follows Google recommendations, a counter for this event (GA recommends positive for faster processing).
	 * 
	 */
	public void logEvent(String category, String action, String label, long value) {
		// Same four keys as logBackgroundEvent. Only the action code ("9" here, "16" there) tells
		// the two apart.
		Bundle extras = new Bundle();
		extras.putString("event category", category);
		extras.putString("event action", action);
		extras.putString("event label", label);
		extras.putLong("event long", value);
		startAnalytics("9", extras);
	}

	/**
	 * Tells the analytics service, report an event with extra data.
	 * 
	 * @param String category - follows Google recommendations, the object which we're interacting with.
	 * @param Map<String, String> extra - follows Google recommendations, any extra descriptors for this item.
	 */
	public void logEvent(String category, Map<String, String> extra) {
		Bundle extras = new Bundle();
		extras.putString("event category", category);
		// The map is converted with TwAnalyticsService.mapToExtras and stored as a Serializable,
		// so the converted value has to be Serializable to fit in the Bundle.
		extras.putSerializable("event extras", TwAnalyticsService.mapToExtras(extra));
		startAnalytics("12", extras);
	}
	
	/**
	 * Tells the analytics service, report an event.
	 * This version includes this event's value
	 * 
	 * @param String category - follows Google recommendations, the object which we're interacting with.
	 * @param String action - follows Google recommendations, the action we're taking on the object.
	 * @param String label - follows Google recommendations, any extra descriptors for this item.
	 * @param long value - follows Google recommendations, a counter for this event (GA recommends positive for faster processing).
	 * 
	 */
	public void logBackgroundEvent(String category, String action, String label, long value) {
		Bundle extras = new Bundle();
		extras.putString("event category", category);
		extras.putString("event action", action);
		extras.putString("event label", label);
		extras.putLong("event long", value);
		startAnalytics("16", extras);
	}

	/**
	 * Tells the analytics service, report an event with extra data.
	 * 
	 * @param String category - follows Google recommendations, the object which we're interacting with.
	 * @param Map<String, String> extra - follows Google recommendations, any extra descriptors for this item.
	 */
	public void logBackgroundEvent(String category, Map<String, String> extra) {
		Bundle extras = new Bundle();
		extras.putString("event category", category);
		// Same payload as logEvent with a map. It is sent under code "17" instead of "12" to mark
		// it as a background event.
		extras.putSerializable("event extras", TwAnalyticsService.mapToExtras(extra));
		startAnalytics("17", extras);
	}
	
	/**
	 * Tells the analytics service, report an event.
	 * This version is for logging social events, following the Google recommendations for these parameters.
	 * 
	 * @param String network - follows Google recommendations, which social network's events we're interacting with.
	 * @param String action - follows Google recommendations, type of social interaction (like, subscribe, share).
	 * @param String target - follows Google recommendations, the target of our social interaction (object that's "liked," or "shared."
	 * 
	 */
	public void logSocial(String network, String action, String target) {
		Bundle extras = new Bundle();
		extras.putString("event network", network);
		extras.putString("event action", action);
		extras.putString("event target", target);
		startAnalytics("15", extras);
	}
	
	/**
	 * Tells the analytics service, whether to report items as a Q&A version of the app
	 * or a production version of the app. 
	 * 
	 * @param boolean isQAMode - true if we wish to push Q&A events, or false for production
	 * 
	 */
	public void setQAMode(boolean isQAMode) {
		Bundle extras = new Bundle();
		// A QA-mode switch is queued and ordered like any other action. While paused, it takes
		// effect only after the events logged before it have been sent.
		extras.putBoolean("qa mode", isQAMode);
		startAnalytics("3", extras);
	}
	
	////
	// Web analytics for timing

	@Override
	public void onRequestBegin(String requestName, long startTime) {
		// The begin, end and cancel reports share the "request name" key, and begin and end share
		// "request time". A timing is matched by name, with begin under "5", end under "4" and
		// cancel under "6".
		Bundle extras = new Bundle();
		extras.putString("request name", requestName);
		extras.putLong("request time", startTime);
		startAnalytics("5", extras);
	}

	@Override
	public void onRequestEnd(String requestName, long endTime) {
		Bundle extras = new Bundle();
		extras.putString("request name", requestName);
		extras.putLong("request time", endTime);
		startAnalytics("4", extras);
	}

	@Override
	public void onRequestCancelled(String requestName) {
		// A cancellation has no timestamp. Only the request name goes with it.
		Bundle extras = new Bundle();
		extras.putString("request name", requestName);
		startAnalytics("6", extras);
	}
	
	public void logException(String description) {
		Bundle extras = new Bundle();
		extras.putString("exception description", description);
		startAnalytics("11", extras);
	}
	
	/**
	 * Tells the analytics service, report an event and keep track of custom metrics at Kissmetrics.
	 * 
	 * @param String event - The name of the event being logged.
	 * @param Map<String,String> properties - These are the custom metrics, or properties, being tracked.
	 * 
	 */
	public void logKissEvent(String event, Map<String,String> properties) {
		Bundle extras = new Bundle();
		extras.putString("event name", event);
		extras.putSerializable("event extras", TwAnalyticsService.mapToExtras(properties));
		startAnalytics("7", extras);
	}
	
	/**
	 * Tells KissMetrics for new accounts we've created that we should identify (or add) the user to the set,
	 * rather than the default behavior which is to say that the user is a lookup key to use for reporting
	 * their information. 
	 * 
	 * @param String id - ID use to report us to Kissmetrics
	 * 
	 */
	public void logKissAccount(String id) {
		// Sent under code "8" with the id stored under the key "uuid".
		Bundle extras = new Bundle();
		extras.putString("uuid", id);
		startAnalytics("8", extras);
	}
	
	/**
	 * The index goes under "position" and the name under "property". The GA_DIMENSION_* values are
	 * the indexes meant for this, for example GA_DIMENSION_LOGGED_IN = 1.
	 */
	public void logProperty(int index, String name) {
		Bundle extras = new Bundle();
		extras.putInt("position", index);
		extras.putString("property", name);
		startAnalytics("13", extras);
	}
	
	/**
	 * Tells the analytics service, this event contains a metric (counter) of some sort.
	 * Use the GA_METRIC_* values from the list at the top of this class to specify which dimension.
	 * 
	 * @param index - dimension on which to log this metric
	 * @param value - value of this metric.
	 */
	public void logMetric(int index, long value) {
		// This reuses the "position" and "property" keys from logProperty, but "property" holds a
		// long here instead of a String. The action code "14" versus "13" is what separates them.
		Bundle extras = new Bundle();
		extras.putInt("position", index);
		extras.putLong("property", value);
		startAnalytics("14", extras);
	}
	
	
	@Override
	public void logMetricSongPlay(long value) {
		// Reports one song-play metric at index GA_METRIC_SONG_PLAY, which is 1.
		logMetric(GA_METRIC_SONG_PLAY, value);
	}
	
	
}
