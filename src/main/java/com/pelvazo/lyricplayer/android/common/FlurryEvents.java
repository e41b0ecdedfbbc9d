/*
 * Holds the string names of analytics events as constants, grouped by prefix: event types, CMP
 * results, community, main-screen, player and preference actions.
 */
package com.pelvazo.lyricplayer.android.common;

/**
 * Each value is a compile-time constant, so Java inlines it into any class that reads it; after
 * changing a value, recompile those classes or they keep the old string.
 */
public class FlurryEvents
{
	/*
	 * Flurry Event Types
	 */
	public static final String EVENT_PLAYLISTS = "View Playlists";
	/**
	 * Only the string value leaves the program when a constant is passed to FlurryAgent.onEvent,
	 * so renaming a constant keeps the recorded name while editing the value creates a new one.
	 */
	public static final String EVENT_VIDEOS = "Video Tab";
	/**
	 * Case matters: "Radio Tab" here and "radio tab" in MAIN_RADIO_TAB are different strings and
	 * never equal under String.equals.
	 */
	public static final String EVENT_RADIO_TAB = "Radio Tab";
	public static final String EVENT_COMMUNITY = "Community Tab";
	public static final String EVENT_SC_MENU = "Shoutcast Menu";
	public static final String EVENT_SC_PLAY = "Played Shoutcast Station";
	public static final String EVENT_YOUTUBE_VIDEO = "Played Youtube Video";
	public static final String EVENT_COVER_MGR = "Album Art Manager";
	public static final String EVENT_AD_CLICK = "Clicked Ad";
	public static final String EVENT_SYNCED_VIDEO = "Synced Video";
	public static final String EVENT_SYNCED_SONG = "Synced Song";
	public static final String EVENT_SEND_BLIP = "Sent Blip";
	public static final String EVENT_CLICKED_BLIP = "Clicked Blip Button";
	public static final String EVENT_LAST_FM_RADIO = "Played last.fm radio";
	public static final String EVENT_PROFILE_PAGE_USER = "Viewed User Profile Page";
	public static final String EVENT_PROFILE_PAGE_SONG = "Viewed Song Profile Page";
	public static final String EVENT_PROFILE_PAGE_ALBUM = "Viewed Album Profile Page";
	public static final String EVENT_PROFILE_PAGE_ARTIST = "Viewed Artist Profile Page";
	public static final String EVENT_LYRIC_LANG = "Lyric Language Dialog";
	
	
	/**
	 * These values are lower case with spaces, unlike the title-case EVENT_ values above, and come
	 * in success and fail pairs such as CMP_FB_BLIP_SUCCESS and CMP_FB_BLIP_FAIL.
	 */
	public static final String CMP_FB_BLIP_SUCCESS = "fb blip success";
	public static final String CMP_FB_BLIP_FAIL = "fb blip fail";
	public static final String CMP_TWITTER_BLIP_SUCCESS = "twitter blip success";
	public static final String CMP_TWITTER_BLIP_FAIL = "twitter blip fail";
	public static final String CMP_SONGID_SUCCESS = "songid success";
	public static final String CMP_SONGID_FAILURE = "songid failure";
	public static final String CMP_SONGID_PREVIOUS_SELECTED = "previous songid selected";
	public static final String CMP_SONGID_LAUNCHED = "songid launched";
	public static final String CMP_FILE_DELETE = "file deleted";
	public static final String CMP_LYRIC_VIEW_SONG_DETAILS = "lyric view open song details";
	public static final String CMP_DATA_LIMITED = "data limited";
	public static final String CMP_OPEN_GOTV = "open gotv";
	public static final String CMP_SEARCH_GOTV = "search gotv";
	public static final String CMP_PLAY_GOTV = "play gotv";
	
	/**
	 * PREFS_LYRIC_LANGUAGE sits apart from the later PREFS_ group but shares its prefix; keep
	 * values unique across groups so two constants never name the same event.
	 */
	public static final String PREFS_LYRIC_LANGUAGE = "select lyric language";
	
	/**
	 * The COMMUNITY_TOP_50_ values differ only by their trailing words, e.g. "top 50 all" and "top
	 * 50 by country".
	 */
	public static final String COMMNITY_TOP_50_ARTISTS = "top 50 artists";
	public static final String COMMUNITY_HOT_PLAYLISTS = "hot playlists";
	public static final String COMMUNITY_LYRIC_SEARCH = "lyric search";
	public static final String COMMUNITY_MUSIC_MAPS = "music map";
	public static final String COMMUNITY_TOP_50_SONGS = "top 50 songs";
	public static final String COMMUNITY_TOP_50_ALL = "top 50 all";
	public static final String COMMUNITY_TOP_50_BY_COUNTRY = "top 50 by country";
	
	/**
	 * The MAIN_ tab values repeat the EVENT_ tab names in lower case, e.g. "video tab" against
	 * "Video Tab", so both spellings exist as separate strings.
	 */
	public static final String MAIN_SONGSLIST_ACTIVITY = "songslist activity opened";
	public static final String MAIN_VIDEOSLIST_ACTIVITY = "videoslist activity opened";
	public static final String MAIN_MUSIC_PLAYER_START = "music player start";
	public static final String MAIN_SHOUTCAST_PLAYER_START = "shoutcast player start";
	public static final String MAIN_RADIO_TAB = "radio tab";
	public static final String MAIN_COMMUNITY_TAB = "community tab";
	public static final String MAIN_VIDEO_TAB = "video tab";
	public static final String MAIN_VIEW_PLAYLISTS = "view playlists";
	public static final String MAIN_SHUFFLE_SONGS = "shuffle all songs";
	public static final String MAIN_OPEN_ALBUMS_ACTIVITY = "albums activity opened";
	public static final String MAIN_OPEN_ARTISTS_ACTIVITY = "artists activity opened";
		
	/**
	 * PLAYER_LOCAL_SONG and PLAYER_STREAM_SONG split playback by source, local or streaming.
	 */
	public static final String PLAYER_LOCAL_SONG = "play song local";
	public static final String PLAYER_STREAM_SONG = "play song streaming";
	public static final String PLAYER_PLAY_NEXT_SONG = "play next song";
	public static final String PLAYER_PLAY_PREV_SONG = "play previous song";
	public static final String PLAYER_LAUNCH_YOUTUBE = "launch youtube";
	public static final String PLAYER_BLIP_ACTIVITY = "launch blip activity";
	public static final String PLAYER_BLIP_SENT = "blip sent";
	public static final String PLAYER_SHUFFLE_SONGS = "shuffle songs";
	public static final String PLAYER_SHUFFLE_VIDEOS = "shuffle videos";
	public static final String PLAYER_CREATE_PLAYLIST = "playlist created";
	public static final String PLAYER_PLAYLIST_PLAY = "playlist played";
	public static final String PLAYER_ADD_SONG_PLAYLIST = "add song playlist";
	public static final String PLAYER_SONG_SYNC = "song sync";
	public static final String PLAYER_SONG_RESYNC = "song resync";
	public static final String PLAYER_VIDEO_LIBRARY_ADD = "video added to library";
	public static final String PLAYER_VIDEO_LIBRARY_PLAY = "library video played";
	public static final String PLAYER_LONG_PRESS_ITEM = "long press item";
	
	/**
	 * The signin values differ only by the word "fail", so "pelvazo signin" and "pelvazo fail
	 * signin" stay distinct.
	 */
	public static final String PREFS_LYRICS_DIABLED = "lyrics disabled";
	public static final String PREFS_OPEN_PREFERENCES = "preferences opened";
	public static final String PREFS_PELVAZO_SIGNIN = "pelvazo signin";
	public static final String PREFS_PELVAZO_SIGNIN_FAIL = "pelvazo fail signin";
	public static final String PREFS_PELVAZO_ACCONT_SETUP = "pelvazo account setup";

}
