/*
 * Holds the fixed endpoint addresses the client calls, as string fields built once when the class
 * initializes. A constant switch picks the host, the plain and secure base paths are joined from
 * it, and each endpoint is a base plus a path. Static fields initialize in declaration order, so
 * each base sits above the endpoints that read it. Some entries are String.format templates, and
 * some end in '?' or '=' so that callers can append query values.
 */
package com.pelvazo.common.http;

public class UrlServiceApi {

    public static final String BETA_HOST = "http://betaapi.lyricservice.example/";
    public static final String DEV_HOST = "http://devapi.lyricservice.example/";
    public static final String PROD_HOST = "http://api.lyricservice.example/";

    /**
     * When true, HOST and SECURE_HOST are the production hosts; when false, both become DEV_HOST,
     * so the secure host would be plain http, and neither branch selects BETA_HOST.
     */
    private static final boolean PRODUCTION = true;

    /**
     * Because PRODUCTION is a constant, this conditional is a compile-time constant that equals
     * PROD_HOST, and Java inlines it into other classes, so changing the switch means recompiling
     * them.
     */
    public static final String HOST = (PRODUCTION == true) ? PROD_HOST : DEV_HOST;
    public static final String SECURE_HOST = (PRODUCTION == true) ? "https://api.lyricservice.example/" : DEV_HOST;
    /**
     * Same path as BASE_URL1 but over https, and it does not follow the PRODUCTION switch.
     */
    public static final String S_BASE_SERVICES = "https://lyrics.lyricservice.example/lyricservice/services/";

    public static final String BASE_WIKI_URL = "http://www.lyricservice.example/wiki/";

    @Deprecated
    public static final String BASE_DEV_URL = "http://devapi.lyricservice.example/smp/v2/";

    public static String BASE_URL = HOST + "smp/v2/";
    /**
     * Secure base for the oauth, profile popup, play-history edit and flag endpoints; it uses
     * https in production and plain DEV_HOST otherwise.
     */
    public static String S_BASE_URL = SECURE_HOST + "smp/v2/";
    /**
     * Fixed services base on its own host, unaffected by the PRODUCTION switch.
     */
    public static String BASE_URL1 = "http://lyrics.lyricservice.example/lyricservice/services/";

    public static String API_URL_AD_CLICK = BASE_URL1 + "adClicked.php";
    public static String API_URL_SONGBOX = BASE_URL + "songbox.php";
    public static String API_URL_PELVAZO = "http://www.lyricservice.example/t/";
    public static String API_URL_GET_ALBUMS = HOST + "smp/v2/store/getAlbums";
    public static String API_URL_GET_ALL_SONGS = HOST + "smp/v2/store/getAllSongs";
    public static String API_URL_GET_SONG = HOST + "smp/v2/store/getSong";
    /**
     * The trailing '?' means callers append name=value pairs directly, with no separator of their
     * own.
     */
    public static String API_URL_SEARCH = BASE_URL + "search.php?";
    public static String API_URL_GET_LOCAL = BASE_URL + "getLocal.php?";
    public static String API_URL_GET_COUNTRIES_OLD = BASE_URL1 + "getCountriesXML";
    public static String API_URL_GET_COUNTRIES = BASE_URL + "getCountries.php";
    public static String API_URL_FOLLOWING = BASE_URL + "following.php";
    public static String API_URL_PROFILE_POPUP = S_BASE_URL + "profilePopup.php";
    public static String API_URL_USER_PROFILE = BASE_URL + "userProfile.php";
    public static String API_URL_EDIT_USER_PROFILE = BASE_URL + "addEditProfile.php";
    public static String API_URL_GET_ALBUM_ART_IMG = BASE_URL + "getAlbumArtImg";
    public static String API_URL_AUTHORIZE = S_BASE_URL + "oauth/authorize";
    public static String API_URL_GET_TOP_GENRES = BASE_URL1 + "shoutcast/getTopGenresXML";
    public static String API_URL_GET_SUPPORTED_LANGUAGES = BASE_URL1 + "getSupportedLanguages";
    public static String API_URL_SET_LYRIC = BASE_URL1 + "setLyrics";
    public static String API_URL_SUBMIT_ERROR = BASE_URL + "submitError.php";
    public static String API_URL_GET_YOUTUBE_VIDEO = BASE_URL1 + "getYouTubeVideoXML";
    /**
     * The query is fixed, asking for entries 1 through 50 with youtube=false.
     */
    public static String API_URL_GET_TOP50 = BASE_URL1 + "getTop50VideoXML.php?min=1&max=50&youtube=false";
    /**
     * Positional template: %1$s is days and %2$s is country, so String.format(API_URL_GET_TOP50_1,
     * "7", "us") ends in ?days=7&country=us&type=artists.
     */
    public static String API_URL_GET_TOP50_1 = BASE_URL1 + "getTop50VideoXML" + "?days=%1$s&country=%2$s&type=artists";
    /**
     * %1$s takes the playlist id, so this must be formatted before use.
     */
    public static String API_URL_GET_HOT_PLAY_LIST = BASE_URL1 + "getHotPlaylistsXML" + "?playlistId=%1$s&video=true";

    /**
     * Same request with an empty playlistId and no placeholder, so it works as-is.
     */
    public static String API_URL_GET_HOT_PLAY_LIST1 = BASE_URL1 + "getHotPlaylistsXML?playlistId=&video=true";
    /**
     * String.format inserts the artist verbatim, so any URL escaping has to be done before
     * formatting.
     */
    public static String API_URL_GET_ARTISTS_TOP_50 = BASE_URL1 + "getArtistTop50XML?artist=%1$s&video=true";
    public static String API_URL_GET_INFO = BASE_URL1 + "getInfo";

    public static String API_URL_GET_TOP50_NEW = BASE_URL + "getTop50Video.php";
    public static String API_URL_MAIL_SEARCH = BASE_URL + "search_users.php";
    public static String API_URL_LOCATION_LOOKUP = BASE_URL + "coord2location.php";
    public static String API_URL_LOCATION_SEARCH = BASE_URL + "getLocations.php";
    public static String API_URL_AD_SERVICE = BASE_URL + "adService";
    public static String API_URL_USA_FLAG = "http://www.lyricservice.example/wiki/images/wImages/community-flags/countries/united-states.jpg";
    /**
     * Ends in uuid=, so the id is appended by concatenation.
     */
    public static String API_URL_UPGRADE_UUID = "http://www.lyricservice.example/wiki/community-android/community-purchase?uuid=";
    public static String API_URL_ADD_EDIT_USER = BASE_URL + "addEditUser.php";
    public static String API_URL_GET_SYSTEM_MESSAGES = BASE_URL1 + "getSystemMessagesXML";
    public static String API_URL_MOBILE_VERSION_CHECK = BASE_URL1 + "mobileVersionCheckXML?";
    public static String API_URL_VERIFY_USER = BASE_URL1 + "appVerifyUserXML";
    public static String API_URL_GEN_TEMPORARY_USER_ID = BASE_URL + "getNewUniqueUserId";
    public static String API_URL_XAUTH_CHECK = S_BASE_URL + "oauth_secured_test.php";
    public static String API_URL_GET_LYRIC = BASE_URL + "getLyric";
    public static String API_URL_USER_DATA = BASE_URL + "getUserData.php";
    public static String API_URL_USER_AVATAR = BASE_URL + "getUserThumb.php";
    public static String API_URL_GET_PROFILE_PIC = BASE_URL + "getProfilePic.php";
    public static String API_URL_FREE_MUSIC = "http://www.lyricservice.example/wiki/community-free-music";

    public static String API_URL_SCROBBLE = BASE_URL + "setPlayHistory";
    /**
     * Ends in playlistId=, so the id is appended by concatenation.
     */
    public static String API_URL_GET_PLAYLIST = BASE_URL1 + "getPlaylistXML?playlistId=";
    public static String API_URL_GET_PLAYLIST1 = BASE_URL1 + "getPlaylistXML?playlistId=43c1d522-28ea-102c-b757-0050455d1662";
    /**
     * TEST and LIVE hold the identical address.
     */
    public static String API_URL_COMMUNITY_TEST = "http://www.lyricservice.example/wiki/community-moto/community.php";
    public static String API_URL_COMMUNITY_LIVE = "http://www.lyricservice.example/wiki/community-moto/community.php";
    public static String API_URL_COMMUNITY_BUY = "http://www.lyricservice.example/wiki/community-android/napster-buy-track.php?";
    /**
     * The adjacent literals join to ...?getFriendShoutwallInfo=true&idList=, so the id list goes
     * last.
     */
    public static String API_URL_USER_DATA_FRIEND = BASE_URL1 + "getUserDataXML?getFriendShoutwallInfo=true" + "&idList=";

    public static String API_URL_SEND_MESSAGE = BASE_URL1 + "sendMessage.php?";
    public static String API_URL_GET_MESSAGES = BASE_URL1 + "getMessages.php?";
    public static String API_URL_HOME_SCREEN = BASE_URL + "homeScreen.php";
    public static String API_URL_GET_USER_PLAYCOUNTS = BASE_URL + "getUserPlaycounts.php";
    public static String API_URL_GET_SONGS = BASE_URL + "getUserSongs.php";
    public static String API_URL_CHECK_HANDLE = BASE_URL + "checkHandle.php";
    public static String API_URL_FRIEND_FINDER = BASE_URL + "friendFinder.php";
    public static String API_URL_MERGE_ACCOUNTS = BASE_URL + "merge_users.php";
    public static String API_URL_GET_TOTAL_PLAYCOUNT = BASE_URL + "getUserTotalPlayCounts.php";
    public static String API_URL_EDIT_SCROBBLE = S_BASE_URL + "editPlayHistory.php";
    public static String API_URL_COMMENT_PLAY_HISTORY = BASE_URL + "commentPlayHistory.php";
    public static String API_URL_AVATAR_UPLOAD = BASE_URL + "uploadUserThumb.php";
    public static String API_URL_ADD_EDIT_USER1 = BASE_URL + "addEditUser";
    /**
     * The concatenation gives .../services/uploadThumbXML, the same text as S_BASE_SERVICES +
     * "uploadThumbXML", written out in full here.
     */
    public static String API_URL_AVATAR_UPLOAD_XML = "https://lyrics.lyricservice.example/lyricservice/services" + "/uploadThumbXML";

    public static String API_URL_TWITTER_AUTH = BASE_URL1 + "twitter/twitter.php?test=clear";
    public static String API_URL_USER_ATTRIBUTE = BASE_URL1 + "userAttributeXML.php?type=get";
    public static String API_URL_ALL_SONGBOX = BASE_URL + "allSongbox.php";
    public static String API_URL_ACTIVE_SONGBOX = BASE_URL + "activeSongbox.php";
    public static String API_URL_NEWS_FEED = BASE_URL + "newsFeed.php";
    public static String API_URL_GET_SOCIAL_ACTIONS = BASE_URL + "getSocialActions.php";

    public static String API_URL_TOKEN_REQUEST = S_BASE_URL + "oauth/request_token.php";
    public static String API_URL_ACCESS_REQUEST = S_BASE_URL + "oauth/access_token.php";
    public static String API_URL_FLAG_FOR_REVIEW = S_BASE_URL + "flagSongPlay.php";

    public static String API_URL_NEWS_NOTIFIER = BASE_URL + "newsNotifier.php";

    public static String FB_GRAPH = "https://graph.facebook.com/";
    public static String FB_FEED = "/feed";

    public static String WEB_URL_TW_REDIRECT = "http://www.lyricservice.example/redirect.aspx";

    public static String API_URL_GIGYA_SOCIALIZE = BASE_URL + "gigyaSocialize";

    static { com.pelvazo.common.twapi.ServiceHost.pointAt(UrlServiceApi.class); } // service setting
}
