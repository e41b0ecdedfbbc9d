/*
 * Central table of public static endpoint strings for building API requests; most are a base URL
 * concatenated with a path when the class initializes. Java runs these initializers in textual
 * order, so each base must be declared above the fields that use it. The fields are not final, and
 * reassigning a base later does not change strings already derived from it.
 */
package com.pelvazo.common.twapi;

/**
 * Contains API urls.
 **/
public class ApiUrls
{
	/**
	 * Base for most endpoints; e.g. artistImageUrl is this value followed by getArtistImg.
	 */
	public static String apiBaseUrl = "https://api.musicapp.example/smp/v2/";
	/**
	 * Holds the same text as apiBaseUrl; the OAuth token endpoints and a few others are derived
	 * from this field instead.
	 */
	public static String apiSecureBaseUrl = "https://api.musicapp.example/smp/v2/";
	/**
	 * Used only by albumArtImageUrl.
	 */
	public static String imageBaseUrl = "http://imgcdn.musicapp.example/smp/v2/";
	/**
	 * Base for the three XML feed endpoints near the end of the class.
	 */
	public static String lyricsBaseUrl = "http://lyrics.musicapp.example/musicapp/services/";
	public static String songboxUrl = apiBaseUrl + "songbox.php";
	public static String websiteUrl = "http://www.musicapp.example/t/";
	public static String getAlbumsUrl = apiBaseUrl + "store/getAlbums";
	public static String getAllSongsUrl = apiBaseUrl + "store/getAllSongs";
	public static String getSongUrl = apiBaseUrl + "store/getSong";
	/**
	 * The trailing question mark means the caller appends the query string without adding its own
	 * separator.
	 */
	public static String searchUrl = apiBaseUrl + "search.php?";
	public static String localUrl = apiBaseUrl + "getLocal.php?";
	public static String countriesUrl = apiBaseUrl + "getCountries.php";
	public static String followingUrl = apiBaseUrl + "following.php";
	public static String profilePopupUrl = apiSecureBaseUrl + "profilePopup.php";
	public static String userProfileUrl = apiBaseUrl + "userProfile.php";
	public static String addEditProfileUrl = apiBaseUrl + "addEditProfile.php";
	public static String albumArtImageUrl = imageBaseUrl + "getAlbumArtImg";
	/**
	 * UserSession2.getArtistImageUrl signs this with artist and size parameters.
	 */
	public static String artistImageUrl = apiBaseUrl + "getArtistImg";
	public static String authorizeUrl = apiBaseUrl + "oauth/authorize";
	public static String topGenresUrl = apiBaseUrl + "shoutcast/getTopGenres.php";
	public static String supportedLanguagesUrl = apiBaseUrl + "getSupportedLanguages.php";
	public static String setLyricUrl = apiBaseUrl + "setLyric";
	public static String submitErrorUrl = apiBaseUrl + "submitError.php";
	public static String youTubeVideoUrl = apiBaseUrl + "getYouTubeVideo";
	public static String top50VideoUrl = apiBaseUrl + "getTop50Video.php";
	public static String searchUsersUrl = apiBaseUrl + "search_users.php";
	public static String coordToLocationUrl = apiBaseUrl + "coord2location.php";
	public static String locationsUrl = apiBaseUrl + "getLocations.php";
	public static String modulesUrl = apiBaseUrl + "modules.php";
	public static String catSearchUrl = apiBaseUrl + "catSearch.php";
	public static String adServiceUrl = apiBaseUrl + "adService";
	public static String defaultFlagImageUrl = "http://www.musicapp.example/pages/images/wImages/community-flags/countries/united-states.jpg";
	/**
	 * Ends with an empty uuid parameter; the value must be appended to complete the URL.
	 */
	public static String communityPurchaseUrl = "http://www.musicapp.example/pages/community-android/community-purchase?uuid=";
	public static String addEditUserUrl = apiBaseUrl + "addEditUser.php";
	public static String systemMessagesUrl = apiBaseUrl + "getSystemMessages.php";
	public static String versionCheckUrl = apiBaseUrl + "mobileVersionCheck.php";
	public static String newUserIdUrl = apiBaseUrl + "getNewUniqueUserId";
	public static String oauthTestUrl = apiSecureBaseUrl + "oauth_secured_test.php";
	public static String lyricUrl = apiBaseUrl + "getLyric";
	public static String flagLyricsUrl = apiBaseUrl + "flagLyrics.php";
	public static String userDataUrl = apiBaseUrl + "getUserData.php";
	public static String userThumbUrl = apiBaseUrl + "getUserThumb.php";
	/**
	 * UserSession2.getProfilePicUrl signs this with uuid and an optional size parameter.
	 */
	public static String profilePicUrl = apiBaseUrl + "getProfilePic.php";
	public static String communityFreeMusicUrl = "http://www.musicapp.example/pages/community-free-music";
	public static String playHistoryUrl = apiBaseUrl + "setPlayHistory";
	public static String communityMotoUrl = "http://www.musicapp.example/pages/community-moto/community.php";
	public static String communityMotoAltUrl = "http://www.musicapp.example/pages/community-moto/community.php";
	public static String napsterBuyTrackUrl = "http://www.musicapp.example/pages/community-android/napster-buy-track.php?";
	public static String homeScreenUrl = apiBaseUrl + "homeScreen.php";
	public static String userPlaycountsUrl = apiBaseUrl + "getUserPlaycounts.php";
	public static String userSongsUrl = apiBaseUrl + "getUserSongs.php";
	public static String checkHandleUrl = apiBaseUrl + "checkHandle.php";
	public static String friendFinderUrl = apiBaseUrl + "friendFinder.php";
	public static String mergeUsersUrl = apiBaseUrl + "merge_users.php";
	public static String socialInviteUrl = apiBaseUrl + "socialInvite.php";
	public static String socialContactsUrl = apiBaseUrl + "socialContacts.php";
	public static String reShareUrl = apiBaseUrl + "reShare.php";
	public static String totalPlayCountsUrl = apiBaseUrl + "getUserTotalPlayCounts.php";
	/**
	 * One of the few endpoints derived from the secure base rather than apiBaseUrl.
	 */
	public static String editPlayHistoryUrl = apiSecureBaseUrl + "editPlayHistory.php";
	public static String commentPlayHistoryUrl = apiBaseUrl + "commentPlayHistory.php";
	public static String uploadUserThumbUrl = apiBaseUrl + "uploadUserThumb.php";
	public static String allSongboxUrl = apiBaseUrl + "allSongbox.php";
	/**
	 * The endpoint ActivityFeedRequest reports as its API method.
	 */
	public static String activeSongboxUrl = apiBaseUrl + "activeSongbox.php";
	public static String eventFeedUrl = apiBaseUrl + "eventFeed.php";
	public static String socialActionsUrl = apiBaseUrl + "getSocialActions.php";

	//OAuth urls
	public static String requestTokenUrl = apiSecureBaseUrl + "oauth/request_token.php";
	/**
	 * Token exchange endpoint on the secure base, alongside the request token endpoint above.
	 */
	public static String accessTokenUrl = apiSecureBaseUrl + "oauth/access_token.php";

	public static String flagSongPlayUrl = apiBaseUrl + "flagSongPlay.php";
	public static String eventNotifierUrl = apiBaseUrl + "eventNotifier.php";
	public static String c2dmInfoUrl = apiBaseUrl + "getC2dmInfo.php";
	public static String pushSettingsUrl = apiBaseUrl + "pushSettings.php";
	
	//Tumblr
	public static String tumblrSettingsUrl = apiBaseUrl + "tumblrSettings.php";

	public static String autocompleteUrl = apiBaseUrl + "autocomplete.php";
	public static String lyricArtUrl = apiBaseUrl + "lyricArt.php";
	
	//Facebook
	public static String facebookGraphUrl = "https://graph.facebook.com/";
	/**
	 * A bare path with a leading slash and no host, meaningful only when joined after another
	 * string.
	 */
	public static String facebookFeedPath = "/feed";
	
	//Redirects
	public static String redirectUrl = "http://www.musicapp.example/redirect.aspx";
	
	//Social / Gigya
	public static String gigyaSocializeUrl = apiBaseUrl + "gigyaSocialize";
	
	//Profile
	public static String profilePageUrl = "http://www.musicapp.example/p/";
	
	public static String trendingUrl = apiBaseUrl + "trending";
	public static String photoStreamUrl = apiBaseUrl + "photoStream.php";
	
	public static String lastGameUpdateUrl = apiBaseUrl + "getLastGameUpdate.php";
	public static String uploadImageUrl = apiBaseUrl + "uploadImage.php";
	
	
	/**
	 * Already carries its own query, so the UrlBuilder in cacheTop50 adds days and country on top
	 * of these fixed parameters.
	 */
	public static String top50VideoXmlUrl = lyricsBaseUrl + "getTop50VideoXML.php?min=1&max=50&youtube=false";
	
	/**
	 * String.format in fetchHotPlaylists replaces %1$s with the URL-encoded argument; the rest of
	 * the query is fixed.
	 */
	public static String hotPlaylistsXmlUrl = lyricsBaseUrl + "getHotPlaylistsXML?playlistId=%1$s&video=true";
	
	/**
	 * Same pattern, filled by searchYouTube with the URL-encoded artist value.
	 */
	public static String artistTop50XmlUrl = lyricsBaseUrl + "getArtistTop50XML?artist=%1$s&video=true";
	
	/**
	 * Absolute and not built on apiBaseUrl, so changing the base does not move it; UserSession2
	 * signs it with device, language and OS parameters.
	 */
	public static String notificationSettingsUrl = "https://api.musicapp.example/modules/notification_settings.php";
	
	public static String artistUrl = "https://api.musicapp.example/modules/artist.php";

	static {
		ServiceHost.pointAt(ApiUrls.class);
	}
}
