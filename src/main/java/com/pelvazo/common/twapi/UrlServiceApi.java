/*
 * Holds the client's endpoint addresses as string constants, each built during class
 * initialization by joining a host constant with a path. Most endpoints take the value of
 * BASE_URL, S_BASE_URL, IMG_CDN_URL, BASE_URL1 or BASE_WIKI_URL at that moment. Because most of
 * these fields are non-final, reassigning a base field later leaves every endpoint already built
 * from it unchanged. The static block at the end runs only after every field initializer above it
 * has run. Some constants are prefixes or format templates that callers complete by appending text
 * or by calling String.format.
 */
package com.pelvazo.common.twapi;

public class UrlServiceApi {
	public final static String DEV_HOST = "http://devapi.musicsite.example/";
	@Deprecated
	public final static String BASE_DEV_URL = DEV_HOST + "smp/v2/";
	public final static String BETA_HOST = "http://betaapi.musicsite.example/";
	public final static String PROD_HOST = "http://api.musicsite.example/";
	
	/**
	 * Holds the same text as PROD_HOST but is a separate literal, and BASE_URL and the store
	 * endpoints read HOST, so pointing them at another host means editing this field.
	 */
	public final static String HOST = "http://api.musicsite.example/";
	public final static String SECURE_HOST = "https://api.musicsite.example/";
	public final static String IMG_CDN_HOST = "http://imgcdn.musicsite.example/";
	private final static boolean PRODUCTION = true;

	/**
	 * Every endpoint below that starts with BASE_URL copies its value once, so API_URL_SEARCH is
	 * HOST, then the version path, then search.php?. Assigning BASE_URL at run time does not
	 * update those fields.
	 */
	public static String BASE_URL = HOST + "smp/v2/";
	/**
	 * Same version path as BASE_URL but on the HTTPS host. The OAuth, profile-popup,
	 * edit-play-history and xauth-check endpoints are built from it, so those requests go over
	 * TLS.
	 */
	public static String S_BASE_URL = SECURE_HOST + "smp/v2/";
    public static String IMG_CDN_URL = IMG_CDN_HOST + "smp/v2/";
	/**
	 * Separate service root used only by the three XML templates near the end: top 50, hot
	 * playlist and artist top 50.
	 */
	public static String BASE_URL1 = "http://lyrics.musicsite.example/musicsite/services/";
	public final static String BASE_WIKI_URL = "http://www.musicsite.example/wiki/";
	public static String API_URL_SONGBOX = BASE_URL + "songbox.php";
	public static String API_URL_PELVAZO = "http://www.musicsite.example/t/";

	
	/**
	 * The store endpoints join HOST and the version path directly instead of using BASE_URL, so
	 * they give the same prefix text but would not follow a changed BASE_URL initializer.
	 */
	public static String API_URL_GET_ALBUMS = HOST + "smp/v2/store/getAlbums";
	public static String API_URL_GET_ALL_SONGS = HOST + "smp/v2/store/getAllSongs";
	public static String API_URL_GET_SONG = HOST + "smp/v2/store/getSong";
	/**
	 * Ends with a question mark, so callers append query parameters directly, with no separator of
	 * their own.
	 */
	public static String API_URL_SEARCH = BASE_URL + "search.php?";
	public static String API_URL_GET_LOCAL = BASE_URL + "getLocal.php?";
	public static String API_URL_GET_COUNTRIES = BASE_URL + "getCountries.php";
	public static String API_URL_FOLLOWING = BASE_URL + "following.php";	
	public static String API_URL_PROFILE_POPUP = S_BASE_URL + "profilePopup.php";
	public static String API_URL_USER_PROFILE = BASE_URL + "userProfile.php";
	public static String API_URL_EDIT_USER_PROFILE = BASE_URL + "addEditProfile.php";
	public static String API_URL_GET_ALBUM_ART_IMG = IMG_CDN_URL + "getAlbumArtImg";
	public static String API_URL_GET_ARTIST_IMG = BASE_URL + "getArtistImg";
	public static String API_URL_AUTHORIZE = S_BASE_URL + "oauth/authorize";
	public static String API_URL_GET_TOP_GENRES = BASE_URL + "shoutcast/getTopGenres.php";
	public static String API_URL_GET_SUPPORTED_LANGUAGES = BASE_URL + "getSupportedLanguages.php";
	public static String API_URL_SET_LYRIC = BASE_URL + "setLyric";
	public static String API_URL_SUBMIT_ERROR = BASE_URL + "submitError.php";
	
	
	public static String API_URL_GET_YOUTUBE_VIDEO = BASE_URL + "getYouTubeVideo";
	public static String API_URL_GET_TOP50_NEW = BASE_URL + "getTop50Video.php";
	public static String API_URL_MAIL_SEARCH = BASE_URL + "search_users.php";	
	public static String API_URL_LOCATION_LOOKUP = BASE_URL + "coord2location.php";
	public static String API_URL_LOCATION_SEARCH = BASE_URL + "getLocations.php";
	public static String API_URL_MODULES = BASE_URL + "modules.php";
	
	public static String API_URL_CAT_SEARCH = BASE_URL + "catSearch.php";
	public static String API_URL_AD_SERVICE = BASE_URL + "adService";
	
	public static String API_URL_USA_FLAG = BASE_WIKI_URL + "images/wImages/community-flags/countries/united-states.jpg";
	/**
	 * Ends with the uuid parameter name and its equals sign, so the caller appends the id value.
	 */
	public static String API_URL_UPGRADE_UUID = BASE_WIKI_URL + "community-android/community-purchase?uuid=";
	
	public static String API_URL_ADD_EDIT_USER = BASE_URL + "addEditUser.php";
	public static String API_URL_GET_SYSTEM_MESSAGES = BASE_URL + "getSystemMessages.php";
	public static String API_URL_MOBILE_VERSION_CHECK = BASE_URL + "mobileVersionCheck.php";
	public static String API_URL_GEN_TEMPORARY_USER_ID = BASE_URL + "getNewUniqueUserId";
	public static String API_URL_XAUTH_CHECK = S_BASE_URL + "oauth_secured_test.php";
	public static String API_URL_GET_LYRIC = BASE_URL + "getLyric";
	public static String API_URL_FLAG_LYRICS = BASE_URL + "flagLyrics.php";
	public static String API_URL_USER_DATA = BASE_URL + "getUserData.php";
	public static String API_URL_USER_AVATAR = BASE_URL + "getUserThumb.php";
	public static String API_URL_GET_PROFILE_PIC = BASE_URL + "getProfilePic.php";
	public static String API_URL_FREE_MUSIC = BASE_WIKI_URL + "community-free-music";
	public static String API_URL_SCROBBLE = BASE_URL + "setPlayHistory";
	/**
	 * API_URL_COMMUNITY_TEST and API_URL_COMMUNITY_LIVE hold identical text.
	 */
	public static String API_URL_COMMUNITY_TEST = BASE_WIKI_URL + "community-moto/community.php";
	public static String API_URL_COMMUNITY_LIVE = BASE_WIKI_URL + "community-moto/community.php";
	public static String API_URL_COMMUNITY_BUY = BASE_WIKI_URL + "community-android/napster-buy-track.php?";
	public static String API_URL_HOME_SCREEN = BASE_URL + "homeScreen.php";
	public static String API_URL_GET_USER_PLAYCOUNTS = BASE_URL + "getUserPlaycounts.php";
	public static String API_URL_GET_SONGS = BASE_URL + "getUserSongs.php";
	public static String API_URL_CHECK_HANDLE = BASE_URL + "checkHandle.php";
	public static String API_URL_FRIEND_FINDER = BASE_URL + "friendFinder.php";
	public static String API_URL_MERGE_ACCOUNTS = BASE_URL + "merge_users.php";
	public static String API_URL_SOCIAL_INVITE = BASE_URL + "socialInvite.php";
	public static String API_URL_SOCIAL_CONTACTS = BASE_URL + "socialContacts.php";
	public static String API_URL_RESHARE_SONG = BASE_URL + "reShare.php";
	public static String API_URL_GET_TOTAL_PLAYCOUNT = BASE_URL + "getUserTotalPlayCounts.php";
	public static String API_URL_EDIT_SCROBBLE= S_BASE_URL + "editPlayHistory.php";
	public static String API_URL_COMMENT_PLAY_HISTORY = BASE_URL + "commentPlayHistory.php";
	public static String API_URL_AVATAR_UPLOAD = BASE_URL + "uploadUserThumb.php";
	public static String API_URL_ALL_SONGBOX = BASE_URL + "allSongbox.php";
	public static String API_URL_ACTIVE_SONGBOX = BASE_URL + "activeSongbox.php";
	public static String API_URL_EVENT_FEED = BASE_URL + "eventFeed.php";
	public static String API_URL_GET_SOCIAL_ACTIONS = BASE_URL + "getSocialActions.php";
	public static String API_URL_TOKEN_REQUEST = S_BASE_URL + "oauth/request_token.php";
	public static String API_URL_ACCESS_REQUEST = S_BASE_URL + "oauth/access_token.php";
	public static String API_URL_FLAG_FOR_REVIEW = BASE_URL + "flagSongPlay.php";
	public static String API_URL_EVENT_NOTIFIER = BASE_URL + "eventNotifier.php";
	public static String API_URL_GET_C2DM_INFO = BASE_URL + "getC2dmInfo.php";
	public static String API_URL_PUSH_SETTINGS = BASE_URL + "pushSettings.php";
	public static String API_URL_TUMBLR_SETTINGS = BASE_URL + "tumblrSettings.php";
	public static String API_URL_AUTOCOMPLETE = BASE_URL + "autocomplete.php";
	public static String API_URL_LYRICART = BASE_URL + "lyricArt.php";
	public static String FB_GRAPH = "https://graph.facebook.com/";
	/**
	 * A relative path fragment beginning with a slash rather than a full address.
	 */
	public static String FB_FEED = "/feed";
	public static String WEB_URL_TW_REDIRECT = "http://www.musicsite.example/redirect.aspx";
	public static String API_URL_GIGYA_SOCIALIZE = BASE_URL + "gigyaSocialize";
	public static String WEBSITE_INVITE_URL = "http://www.musicsite.example/p/";
	public static String API_URL_TRENDING = BASE_URL + "trending";
    public static String API_URL_PHOTO_STREAM = BASE_URL + "photoStream.php";

	public static String API_URL_GAMES_UPDATE = BASE_URL + "getLastGameUpdate.php";
	
	public static String API_URL_UPLOAD_IMAGE = BASE_URL + "uploadImage.php";
	
	
	
	
	/**
	 * Already carries a query string with fixed min, max and youtube values.
	 * YouTubeSearch.cacheTop50XML relies on this when it appends days and country with a leading
	 * ampersand.
	 */
	public static String API_URL_GET_TOP50 = BASE_URL1 + "getTop50VideoXML.php?min=1&max=50&youtube=false";
	
	/**
	 * The %1$s positional placeholder is filled by String.format in
	 * YouTubeSearch.getPlayListVideos with the URL-encoded playlist id.
	 */
	public static String API_URL_GET_HOT_PLAY_LIST = BASE_URL1 + "getHotPlaylistsXML?playlistId=%1$s&video=true";
	
	/**
	 * Filled the same way by getTop50ArtistVideos with the URL-encoded artist name.
	 */
	public static String API_URL_GET_ARTISTS_TOP_50 = BASE_URL1 + "getArtistTop50XML?artist=%1$s&video=true";
	
	/**
	 * Absolute addresses that do not follow HOST or BASE_URL.
	 */
	public static String WEB_NOTIFICATION_SETTINGS = "http://api.musicsite.example/modules/notification_settings.php";
	public static String API_URL_ARTIST_MODULE = "http://api.musicsite.example/modules/artist.php";

	static {
		// Passes the class object only after all the fields above hold their initial values,
		// because static initializers run in textual order.
		ServiceHost.pointAt(UrlServiceApi.class);
	}
}
