/*
 * Routes an Intent delivered to MainTabbedActivity to an in-app screen or a playback action, and
 * reports whether it acted. parseIncomingIntent checks widget extras first, then branches on the
 * action: search, media search suggestion, play-from-search, send and view. View intents go to
 * handleIncomingUri, which splits by scheme into the app's own scheme (handleTwUri dispatches on
 * the host), the app's web site (handleWebUri) or external audio such as PLS playlists, local
 * files and content URIs. Most handlers build a fragment, show it through the activity's
 * ScreenNavigator and return true or false. Static helpers build intents and pack a Bundle into a
 * byte-array extra that initPost and parseShareUri read back.
 */
package com.pelvazo.lyricplayer.android.common;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.http.HttpUtils;
import com.pelvazo.common.media.MediaCursorFetcher;
import com.pelvazo.common.media.MediaScanner;
import com.pelvazo.common.media.MediaStoreUtils;
import com.pelvazo.common.model.ListenerProfileInfo;
import com.pelvazo.common.model.ShoutCastStation;
import com.pelvazo.common.model.Song;
import com.pelvazo.common.model.UserId;
import com.pelvazo.common.twapi.model.NewsNotifierResponse;
import com.pelvazo.lyricplayer.android.MainTabbedActivity;
import com.pelvazo.lyricplayer.android.activity.PlayerServiceCommand;
import com.pelvazo.lyricplayer.android.common.dialog.LoginSocialDialog;
import com.pelvazo.lyricplayer.android.community.SongSearchResultsActivity;
import com.pelvazo.lyricplayer.android.community.external.PostFragment;
import com.pelvazo.lyricplayer.android.community.external.PostResultFragment;
import com.pelvazo.lyricplayer.android.home.DashboardActiveSongboxFeedFragment;
import com.pelvazo.lyricplayer.android.home.DashboardPhotostreamFeedFragment;
import com.pelvazo.lyricplayer.android.home.DashboardPopularFeedFragment;
import com.pelvazo.lyricplayer.android.library.AlbumsListActivity;
import com.pelvazo.lyricplayer.android.library.SongsListActivity;
import com.pelvazo.lyricplayer.android.library.ViewPagerFragmentMyMusic;
import com.pelvazo.lyricplayer.android.listeners.FansActivity;
import com.pelvazo.lyricplayer.android.listeners.FriendFinderActivity;
import com.pelvazo.lyricplayer.android.listeners.LikesAndCommentsActivity;
import com.pelvazo.lyricplayer.android.listeners.MusesActivity;
import com.pelvazo.lyricplayer.android.listeners.SongDetailsFragment;
import com.pelvazo.lyricplayer.android.listeners.SongHistoryActivity;
import com.pelvazo.lyricplayer.android.listeners.TopArtistsActivity;
import com.pelvazo.lyricplayer.android.listeners.songbox.NewsActivity;
import com.pelvazo.lyricplayer.android.lyricart.LyricArt;
import com.pelvazo.lyricplayer.android.lyricart.ui.LyricArtComposer;
import com.pelvazo.lyricplayer.android.player.SyncLyricsFragment;
import com.pelvazo.lyricplayer.android.player.ViewPagerFragmentNowPlayingLyrics;
import com.pelvazo.lyricplayer.android.player.WebViewFragment;
import com.pelvazo.lyricplayer.android.profile.TopSongsGridFragment;
import com.pelvazo.lyricplayer.android.profile.UserProfileActivity;
import com.pelvazo.lyricplayer.android.profile.ViewPagerFragmentProfile;
import com.pelvazo.lyricplayer.android.radio.shoutcast.ShoutCastMainActivity;
import com.pelvazo.lyricplayer.android.search.CatSearchRequest;
import com.pelvazo.lyricplayer.android.search.CatSearchRequest.Category;
import com.pelvazo.lyricplayer.android.search.CatSearchRequest.ParcelableRequest;
import com.pelvazo.lyricplayer.android.search.CatSearchResultsActivity;
import com.pelvazo.lyricplayer.android.search.HashtagGridFragment;
import com.pelvazo.lyricplayer.android.search.MediaSearchActivity;
import com.pelvazo.lyricplayer.android.service.IPelvaZoMPD;
import com.pelvazo.lyricplayer.android.service.NotificationService;
import com.pelvazo.lyricplayer.android.obvefen.ObveFenHelper;
import com.pelvazo.lyricplayer.android.tageditor.activity.SongActivity;
import com.pelvazo.lyricplayer.android.tageditor.common.TagEditor;
import com.pelvazo.lyricplayer.android.video.GeneralVideoResultsActivity;
import com.pelvazo.lyricplayer.android.viewpager.ScreenNavigator;
import com.pelvazo.lyricplayer.library.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;
import org.json.JSONObject;

public class TWUriParser {	

	/**
	 * Extra keys read by handleExternalBundleFromMusicNowWidget. KEY_SET_ACTIVITY is tested before
	 * KEY_SET_TAB, so a bundle holding both only takes the activity branch. KEY_SET_BUNDLE holds
	 * the nested arguments that the search and video branches pass on.
	 */
	public static final String KEY_SET_ACTIVITY = "set_activity";
	public static final String KEY_SET_TAB      = "set_tab";
	public static final String KEY_SET_BUNDLE   = "set_tab_bundle";
	public static final String KEY_SET_SECTION  = "set_section";
	
	/**
	 * handleTwUri is reached for this scheme or for the profile scheme from app config.
	 * canHandleUri, parseWebViewUri and parseLoginUri compare against this value alone.
	 */
	private static final String URI_SCHEME_PELVAZO = "pelvazo";
	
	/**
	 * Host names of app-scheme URIs. handleTwUri compares most of them ignoring case, but obvefen
	 * and photostream must match exactly.
	 */
	private static final String URI_HOST_WEBVIEW     = "webview";
	private static final String URI_HOST_LYRICS      = "lyrics";
	public static final String URI_HOST_PROFILE      = "profile";
	public static final String URI_HOST_SEARCH       = "search";
	
	private static final String URI_HOST_MAP = "map";
	
	private static final String URI_HOST_INTENT      = "intent";
	private static final String URI_HOST_SHARE       = "share";
	private static final String URI_HOST_PLAY_PREVIEW = "playPreview";
	private static final String URI_HOST_NEWS_FEED = "newsFeed";
	private static final String URI_HOST_SETTINGS = "settings";
	private static final String URI_HOST_SEND_FEEDBACK = "sendFeedback";
	private static final String URI_HOST_TOAST = "toast";
	private static final String URI_HOST_EXTERNAL = "external";
	public static final String URI_HOST_SONGBOX ="songbox";
	private static final String URI_HOST_PHOTO_STREAM ="photostream";
	private static final String URI_HOST_OBVEFEN ="obvefen";
	private static final String URI_HOST_LOGIN ="login";
	
	public static final String URI_PARAM_QUERY = "query";
	
	/**
	 * Store listing opened by parseRemoveAdsUri through a plain VIEW intent.
	 */
	private static final String URI_MARKET_PELVAZO_PRO = "market://details?id=com.pelvazo.lyricplayer.android.pro";
	private static final String URI_HOST_LYRIC_ART = "lyricArt";
	private static final String URI_HOST_TAG_EDITOR = "tagEditor";
	private static final String URI_HOST_REMOVE_ADS = "removeAds";
	private static final String URI_HOST_PURCHASE = "purchase";
	private static final String URI_HOST_TRENDING = "trending";
	private static final String URI_HOST_FRIEND_FINDER = "friendFinder";
	
	private static final String URI_PATH_USERS = "users";
	
	/**
	 * Action matched in parseIncomingIntent; the intent's data URI is then decoded by
	 * handleMediaSearchSuggestion as path segments or a query string.
	 */
	public static final String INTENT_ACTION_MEDIA_SEARCH_SUGGESTION = "com.pelvazo.lyricplayer.android.intent.HANDLE_MEDIA_SEARCH_SUGGESTION";
		
	public static final String PARAM_TWOBBLE = "twobble";
	/**
	 * Read by handleGlobalParams on every URI that reaches handleIncomingUri, before any routing
	 * by scheme or host.
	 */
	public static final String PARAM_RESET_NOTIFS = "resetNotifs";  //This is a global parameter
	private static final String URI_PLAYING     = URI_SCHEME_PELVAZO + "://" + URI_HOST_LYRICS;
	
	/**
	 * The short host must equal the URI host exactly, while the site host only has to end with the
	 * site name, so subdomains of the site also match.
	 */
	private static final String URI_HOST_POSTFIX_TW_SHORT = "tnw.ki";
	private static final String URI_HOST_POSFIX_PELVAZO = "pelvazo.com";
	private static final String URI_PATH_LYRICS      = "lyrics";
	private static final String URI_PATH_SHARES      = "shares";
	/**
	 * isUriForTWSite tests these path words with contains on the whole path. handleWebUri compares
	 * only the first path segment, and it must be equal.
	 */
	private static final String URI_PATH_SHARES_OLD      = "h";
	
	//Music Now specific
	private static final String MUSIC_NOW_SEARCH_CAT_RESULTS = "search_cat_results";
	/**
	 * Values placed under KEY_SET_ACTIVITY or KEY_SET_TAB by the widget. Any other value leaves
	 * the widget handler returning false.
	 */
	private static final String MUSIC_NOW_VIDEO_RESULTS = "video_results";
	private static final String MUSIC_NOW_NOW_PLAYING = "now_playing";
	private static final String MUSIC_NOW_RADIO_SC_MAIN = "radio_sc_main";
	private static final String MUSIC_NOW_LISTENERS_MAPS = "listeners_maps";
	private static final String MUSIC_NOW_LISTENERS_TOP50 = "listeners_top50";
	
	
	
	/**
	 * Extra names are prefixed with this class's canonical name so they stay apart from extras
	 * added by other senders.
	 */
	private static final String INTENT_EXTRA_INTERNAL_ARGUMENTS_BUNDLE = TWUriParser.class.getCanonicalName() + ".internalargs";
	private static final String INTENT_EXTRA_NEWS_ITEM_TYPE = TWUriParser.class.getCanonicalName() + ".news_item_type";
	
	//Intent action used for searching within media
	public static final String ACTION_MEDIA_PLAY_FROM_SEARCH = "android.media.action.MEDIA_PLAY_FROM_SEARCH";	
	
	/**
	 * mActivity supplies the navigator, player helper, config and player connection. mIntent is
	 * fixed at construction, and every parse method reads it rather than taking an intent
	 * argument.
	 */
	private MainTabbedActivity mActivity;
	private Intent mIntent;
	/**
	 * Counts delayed retries in tryPlayByPath. handleIncomingExternalAudioUri resets it to 0
	 * before each new file path.
	 */
	private int mFileReadAttempts = 0;
	/**
	 * Created on the constructing thread, so retries posted by tryPlayByPath run on that thread's
	 * looper.
	 */
	private Handler mHandler = new Handler();
	
	/**
	 * With the post-increment check in tryPlayByPath this allows three delayed retries at 400 ms
	 * each, about 1.2 s in all, after which an unreadable file is dropped with no message.
	 */
	private static final int MAX_FILE_READ_TRIES = 3;
	
	public TWUriParser(MainTabbedActivity activity, Intent intent) {
		mActivity = activity;
		mIntent = intent;
	}
	
	/**
	 * The package is set so the VIEW intent resolves only inside this app. Parsing it back ends in
	 * parseLyricsUri, which shows the media player.
	 */
	public static Intent getNowPlayingIntent(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setPackage(context.getPackageName());
		intent.setData(Uri.parse(URI_PLAYING));
		return intent;	
	}
	
	/**
	 * Explicit component built from the "package/class" form, so the launch always reaches
	 * MainTabbedActivity of the calling package.
	 */
	public static Intent getAppStartIntent(Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setComponent(ComponentName.unflattenFromString(context.getPackageName() + "/" + MainTabbedActivity.class.getCanonicalName()));
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		return intent;	
	}
	
	/**
	 * The data URI routes to parseShareUri. Because the PostFragment arguments are packed as an
	 * internal extra, parseShareUri uses them instead of query parameters. NEW_TASK lets the
	 * intent be started from a non-activity context.
	 */
	public static Intent createIntentPost(Context context, Song song) {
		Intent out = new Intent(Intent.ACTION_VIEW);
		out.setPackage(context.getPackageName());
		out.setData(Uri.parse("pelvazo://share"));
		TWUriParser.intentPutInternalArguments(out, PostFragment.createArgumentsBundle(song, null, null, null));
		out.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return out;
	}
	
	/**
	 * Takes the incoming Intent and parses its content for relevant actions.
	 * 
	 * Lots of logic going on for all of the different ways users send us URIs
	 * that we are expected to respond to.
	 * @return true if action was taken, false otherwise
	 */
	public boolean parseIncomingIntent() {
		
		// Stays false unless a branch reports that it acted, so the caller can tell when nothing
		// matched.
		boolean out = false;
		
		//Do nothing if we are handling a history intent
		if ((mIntent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
			return out;
		}
		
		String action = mIntent.getAction();
		Log.d("TWUriParser::parseIncomingIntent: action=[" + action + "]");

		// The widget bundle is checked before the action. It returns false on non-SMPM builds and
		// for unrecognized keys, and in that case the action branches below still run.
		Bundle bundle = mIntent.getExtras();
		if (bundle != null && handleExternalBundleFromMusicNowWidget(bundle)) {

			out = true;

		} else if (Intent.ACTION_SEARCH.equals(action)) {
			
			if (lyricSearch()) {
				out = true;
			}
			
		} else if (INTENT_ACTION_MEDIA_SEARCH_SUGGESTION.equals(action)) {
			
			if (handleMediaSearchSuggestion()) {
				out = true;
			}
			
		} else if (ACTION_MEDIA_PLAY_FROM_SEARCH.equals(action)) {
			
			//Looks like this is device-generated local music search, 
			//pass it along to the proper activity
			if (mediaSearch()) {
				out = true;
			}
			
		} else if (Intent.ACTION_SEND.equals(action)) {
			
			if (initPost()) {
				out = true;
			}
			
		}else if (Intent.ACTION_VIEW.equals(action) || "com.facebook.application.109322029116699".equals(action)) {
			
			/* Deal with intents coming from shortcuts */
			String type = mIntent.getType();
			
			// Shortcut playlists carry their id as a decimal string under "playlist". A
			// non-numeric value is logged and out stays false.
			if ("vnd.android.cursor.dir/playlist".equals(type)
					|| "vnd.android.cursor.dir/tw_playlist".equals(type)) {
				
				Bundle extras = mIntent.getExtras();
				if (extras.containsKey("playlist")) {
					try {
						int playlisrVal = Integer.parseInt(extras.getString("playlist"));
						// The parsed playlist id is the third argument; the other arguments are
						// zeros, false and null.
						mActivity.getMediaPlayerHelper().startPlayingMusic(0, 0, playlisrVal, false, null, 0,0);
						
						out = true;
					} catch (NumberFormatException e) {
						Log.e("unable to parse playlist id when starting from shortcut", e);
					}				
				}
			}
			else {
				
				// A missing or empty data URI leaves out false, so a bare VIEW intent is reported
				// as not handled.
				Uri uri = mIntent.getData();
				if (uri != null && uri.toString().length() > 0) {
					if(handleIncomingUri(uri)) {
						out = true;
					}
				}
			}
		}
		
		return out;
		
	}
	
	/**
	 * Method handles requests from external widgets to move around inside of TW.  Only
	 * applies to SMPM builds.
	 * @return true if action taken, false otherwise.
	 */
	private boolean handleExternalBundleFromMusicNowWidget(Bundle externalBundle) {
		
		// Non-SMPM builds return at once, so parseIncomingIntent falls through to the action-based
		// routing.
		if (!mActivity.getAppConfig().isBuildForSMPM()) {
			return false;
		}
		
		boolean out = false;
		
		if (externalBundle.containsKey(KEY_SET_ACTIVITY)) {  
			String activityClass = externalBundle.getString(KEY_SET_ACTIVITY);
			
			// The radio screen opens inside the My Music pager only when SHOUTcast is enabled.
			// Otherwise out stays false and routing by action goes on.
			if (MUSIC_NOW_RADIO_SC_MAIN.equals(activityClass)) {
				if (mActivity.getAppConfig().isSHOUTcastEnabled()) {
					ViewPagerFragmentMyMusic fragment = new ViewPagerFragmentMyMusic();
					
					fragment.setArguments(ShoutCastMainActivity.class.getCanonicalName(), null);
					
					mActivity.getScreenNavigator().show(fragment);
					
					out = true;
				}
			} else if (MUSIC_NOW_SEARCH_CAT_RESULTS.equals(activityClass)) {
				
				// The search branch reads "search_artist" and "search_title" from the nested
				// bundle under KEY_SET_BUNDLE, so the widget must supply that bundle.
				Bundle tabBundle = externalBundle.getBundle(KEY_SET_BUNDLE);
				SongSearchResultsActivity fragment = new SongSearchResultsActivity();

				fragment.setArguments(tabBundle.getString("search_artist"), tabBundle.getString("search_title"));
				
				mActivity.getScreenNavigator().show(fragment);
				
				out = true;
			}
			
		} else if (externalBundle.containsKey(KEY_SET_TAB)) {
			String tabClass = externalBundle.getString(KEY_SET_TAB);
			
			if (MUSIC_NOW_NOW_PLAYING.equals(tabClass)) {
				startNowPlaying();		
				out = true;
			} else if (MUSIC_NOW_VIDEO_RESULTS.equals(tabClass)) {
				
				// The nested bundle goes to the video results fragment as is.
				Bundle tabBundle = externalBundle.getBundle(KEY_SET_BUNDLE);
				
				GeneralVideoResultsActivity fragment = new GeneralVideoResultsActivity();
				fragment.setArguments(tabBundle);
				
				mActivity.getScreenNavigator().show(fragment);
			
				out = true;
			} else if (MUSIC_NOW_LISTENERS_MAPS.equals(tabClass)) {
				
				// Maps and top-50 requests are counted as handled with only a log line. The screen
				// does not change, but the action branches are skipped.
				Log.d("TWUriParser::handleExternalBundleFromMusicNowWidget: no maps for now");
				
				out = true;
			} else if (MUSIC_NOW_LISTENERS_TOP50.equals(tabClass)) {
				
				Log.d("TWUriParser::handleExternalBundleFromMusicNowWidget: no maps for now");
				
				out = true;
			}
			
		}
		
		return out;
		
	}
	
	private static boolean isUriForTWSite (Uri uri) {
		
		boolean out = false;
		
		if (uri.getHost() != null && uri.getHost().endsWith(URI_HOST_POSFIX_PELVAZO) && StringUtils.hasChars(uri.getPath())) {
			if (uri.getPath().contains(URI_PATH_LYRICS) ||
					uri.getPath().contains(URI_PATH_SHARES) ||
					uri.getPath().contains(URI_PATH_SHARES_OLD) || 
					uri.getPath().contains(URI_PATH_USERS)) {
				out = true;
			}
		}else if(uri.getHost() != null && uri.getHost().equals(URI_HOST_POSTFIX_TW_SHORT)) {
			out = true;
		}
		
		return out;
		
	}
	
	/**
	 * Global parameters are applied first for every URI. Routing then checks, in order, the app
	 * scheme or the configured profile scheme, then the site test, and otherwise treats the URI as
	 * external audio.
	 */
	private boolean handleIncomingUri(Uri uri) {
		boolean out = false;
		String scheme = uri.getScheme();
		Log.v("TWUriParser: handleIncomingUri uri = " + uri);
		handleGlobalParams(uri);
		
		if(URI_SCHEME_PELVAZO.equals(scheme) || mActivity.getAppConfig().getProfileURIScheme().equals(scheme)) {
			out = handleTwUri(uri);
		}else if(isUriForTWSite(uri)) {
			out = handleWebUri(uri);
		}else {
			out = handleIncomingExternalAudioUri(uri);			
		}
		return out;
	}
	
	
	/**
	 * This handles URI's sent in by other applications, such as playing a local song or 
	 * a .pls
	 * @return true if action was taken, false otherwise
	 */
	private boolean handleIncomingExternalAudioUri(Uri uri) {
		
		// Starts true. For PLS files the method returns true as soon as the worker thread is
		// started, before the playlist has been read, so later failures are only logged, or shown
		// as a toast for http.
		boolean bOk = true;
		
		Log.v("TWUriParser: handleIncomingExternalAudioUri, parsing: " + uri);
		
		String type = mIntent.getType();
		if ("audio/x-scpls".equals(type)) {
			Log.v("TWUriParser: handleIncomingExternalAudioUri, type is: audio/x-scpls");
			if ("file".equals(uri.getScheme())) {
				Log.v("TWUriParser: handleIncomingExternalAudioUri, scheme is: file");
				//local pls
				new Thread(new Runnable() {
					public void run() {
						try {
							InputStream stream = new FileInputStream(uri.getPath());
							processStreamPLS(uri, stream);
							if (stream != null) {
								try {
									stream.close();
								}catch(IOException e) {
									Log.e("error closing stream", e);
								}
							}
						}catch(FileNotFoundException e) {
							Log.e("error reading playlist", e);							
						}
					}
				}).start();
				
			}
			else if ("http".equals(uri.getScheme())) {
				Log.v("TWUriParser: handleIncomingExternalAudioUri, scheme is: http");
				// The remote playlist is fetched on a worker thread with the shared HTTP client,
				// and the response body stream is handed to processStreamPLS.
				new Thread(new Runnable() {
					public void run() {
						InputStream stream = null;
						try {
							HttpGet get = HttpUtils.getGet(uri.toString(), (String) null);
							HttpResponse response = HttpUtils.getHttpClient().execute(get);
							HttpEntity entity = response.getEntity();
							stream = entity.getContent();				
							processStreamPLS(uri, stream);
						}catch(Exception e) {
							Log.e("error parsing remote playlist", e);
							// The failure toast is posted to the UI thread because this code runs
							// on the worker thread.
							mActivity.runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(mActivity, R.string.error_playing_stream, Toast.LENGTH_LONG).show();
								}
							});
						}finally {
							// The finally block closes the response stream on both success and
							// failure.
							if (stream != null) {
								try {
									stream.close();
								}catch(IOException e) {
									Log.e("error closing stream", e);
								}
							}
						}
					}
				}).start();
			}
			else {
				// A PLS with any scheme other than file or http is reported as not handled.
				bOk = false;
			}
		}else {
			Log.v("TWUriParser: handleIncomingExternalAudioUri, type is: local");
			String scheme = uri.getScheme();
			final Uri refURI = uri;
			String fragment = uri.getFragment();
			// A file URI with no fragment plays by path. A fragment sends even a file URI to the
			// library lookup branch below. The file branch returns true at once, even if every
			// read retry later fails.
			if ("file".equals(scheme) && !StringUtils.hasChars(fragment)) {
				Log.v("TWUriParser: handleIncomingExternalAudioUri, scheme is: file");
				mFileReadAttempts = 0;
				tryPlayByPath(uri.getPath(), mIntent.getExtras());
			}
			else {		
				Log.v("TWUriParser: handleIncomingExternalAudioUri, multiple songs");
				List<Song> songs;
				// Playback start offset taken from an extra; it defaults to 0.
				final int seekTo = mIntent.getIntExtra("com.pelvazo.lyricplayer.android.extra.skipLen", 0);
				
				
				// content and file URIs are first resolved through the media store. Other schemes
				// become a single stream song below.
				if(mIntent.getData().getScheme().equals("content") || mIntent.getData().getScheme().equals("file")) {
					songs = MediaStoreUtils.createLocalSongsFromIntent(mActivity.getApplicationContext(), mIntent);
					if (songs == null || songs.size() == 0) {
						//no local file
						if(mIntent.getData().getScheme().equals("content")) {
							//song is not local, but we were able to get data
							Song s = new Song();
							s.song_type = 1;	
							s.path = refURI.toString();
							TagEditor.fillSongFromTag(s);
							songs = new ArrayList<Song>(1);
							songs.add(s);
						}else {
							// A file URI that reaches this branch and matches nothing in the
							// library makes the method return false, and nothing plays.
							Log.w("No songs found for URI " + refURI.toString());
							bOk = false;
						}
					}			
				}else {
					// Any other scheme, such as http, becomes one song of song_type 2 with the URI
					// string as path and no tag reading.
					Song s = new Song();
					s.song_type = 2;
					s.path = refURI.toString();
					songs = new ArrayList<Song>(1);
					songs.add(s);
				}
				
				if (bOk) {
					// The list is copied into an array for startPlayingMusic and played from index
					// 0 with the seek offset, posted to the UI thread.
					final Song[] toPlay = new Song[songs.size()];
					songs.toArray(toPlay);
					mActivity.runOnUiThread(new Runnable() {
						public void run() {
							mActivity.getMediaPlayerHelper().startPlayingMusic(toPlay, 0, seekTo);				
						}
					});
				}
			}
		}
		
		return bOk;
	}
	
	/**
	 * Plays the file at the given path, retrying a few times with a delay
	 * while the file cannot be read.
	 */
	private void tryPlayByPath(final String path, final Bundle extras) {
		// Plays at once when readable. Otherwise the counter is tested and then incremented: tests
		// at 0, 1 and 2 pass and schedule a retry, and the test at 3 fails. The path is therefore
		// checked four times in all before it is dropped.
		File f = new File(path);
		if(f != null && f.canRead()) {
			playSongByPath(path, extras);
		}else if(mFileReadAttempts++ < MAX_FILE_READ_TRIES) {
			Log.v("Could not read file " + path + ".  Failed attmepts: " + mFileReadAttempts);
			mHandler.postDelayed(new Runnable() {
				public void run() {
					tryPlayByPath(path, extras);
				}				
			}, 400);
		}
	}
		
	@SuppressLint("SdCardPath")
	private void playSongByPath(final String path, final Bundle extras) {
		// song_type 1 marks a local file. The extras fill in metadata, but a library match below
		// overwrites artist and title.
		final Song song = new Song();
		song.song_type = 1;
		if(extras != null) {
			song.song_state_requested = true;
			song.extern_song_id = extras.getString("com.pelvazo.lyricplayer.EXTERN_ID");
			song.start_offset = extras.getInt("com.pelvazo.lyricplayer.SONG_OFFSET", 0);
			song.album_art_url = extras.getString("com.pelvazo.lyricplayer.ALBUM_ART_PATH");
			song.title = extras.getString("com.pelvazo.lyricplayer.SONG_TITLE");
			song.artist = extras.getString("com.pelvazo.lyricplayer.ARTIST");
			song.lyricsDisabled = extras.getBoolean("com.pelvazo.lyricplayer.DISABLE_LYRICS", false);
		}
		String replacedPath = path;
		// First lookup uses the path exactly as given. Only when that finds nothing and the path
		// starts with /sdcard is a second lookup tried with the external storage directory in its
		// place.
		Cursor c = MediaCursorFetcher.getSongByFilePath(mActivity.getApplicationContext(), path);
		boolean bOk = false;
		try {
			if(c != null && c.moveToFirst()) {
				//found in the system media library
				bOk = true;
			}else {
				//Finally, try replacing /sdcard with the external storage directory
				if(path.startsWith("/sdcard")) {
					// The anchored pattern replaces only the leading /sdcard. For example
					// /sdcard/Music/a.mp3 becomes the external storage root followed by
					// /Music/a.mp3.
					replacedPath = path.replaceAll("^/sdcard", Environment.getExternalStorageDirectory().getAbsolutePath());
					if(c != null) {
						// The first cursor is closed before c is reassigned, because the finally
						// block only closes whichever cursor c holds last.
						c.close();
					}
					c = MediaCursorFetcher.getSongByFilePath(mActivity.getApplicationContext(), replacedPath);
					if(c != null && c.moveToFirst()) {
						bOk = true;
					}
				}
			}		
			if(bOk) {
				Log.d("PelvaZo", "AbsMainActivity.playByPath: Found song metadata in library");
				// Library id, artist, album and title replace any values from the extras. The path
				// is set to replacedPath so the file that was found in the library is the one
				// played.
				song.song_id = c.getInt(c.getColumnIndex(MediaStore.Audio.Media._ID));
				song.artist = c.getString(c.getColumnIndex(MediaStore.Audio.Media.ARTIST));
				song.album = c.getString(c.getColumnIndex(MediaStore.Audio.Media.ALBUM));
				song.title = c.getString(c.getColumnIndex(MediaStore.Audio.Media.TITLE));
				
				
				song.path = replacedPath;
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						mActivity.getMediaPlayerHelper().startPlayingMusic(new Song[] {song}, 0);				
					}
				});
			}else {
				//No metadata in the system library, attempt to get our own
				Log.d("AbsMainActivity.playByPath: No metadata in system library.  Attempting to get own");
				// With no library entry, a media scan of the original path is started and the
				// scanner is shut down from the scan's completion callback. Tags are read directly
				// and playback begins without waiting for the scan.
				MediaScanner.init(mActivity);				
				MediaScanner.postMediaScan(path, new Runnable() {
					public void run() {
						MediaScanner.shutdown();
					}
				});
				song.path = path;
				TagEditor.fillSongFromTag(song);
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						mActivity.getMediaPlayerHelper().startPlayingMusic(new Song[] {song}, 0);				
					}
				});
			}
		}finally {
			if(c != null) {
				c.close();
			}
		}
	}
	
	/**
	 * Nothing happens for an empty playlist. Only the first entry's type decides the mode: a
	 * SHOUTcast stream plays just the first path, used as both stream and tune URL, while file
	 * entries are all queued from index 0.
	 */
	private void processStreamPLS(Uri uri, InputStream is) {
		Log.v("TWUriParser: processStreamPLS");
		ParserPLS parser = new ParserPLS();
		final Song[] songs = parser.parse(is); 
		if (songs.length == 0) {
			return;
		}
		if (Song.isShoutCast(songs[0].song_type)) {
			/* Stream case: We send the web address to service */
			final ShoutCastStation station = new ShoutCastStation();
			station.stream_url = station.tune_url = songs[0].path;
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					mActivity.getMediaPlayerHelper().startPlayingShoutCast(station);
				}
			});
		} else {
			/* File case: the paths are file local paths */
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					mActivity.getMediaPlayerHelper().startPlayingMusic(songs, 0);				
				}
			});
		}
	}
	
	/**
	 * Always returns true. The intent extras are passed unchanged as the media search screen's
	 * arguments.
	 */
	private boolean mediaSearch() {

		boolean out = false;
		
		Bundle bundle = mIntent.getExtras();
		
		MediaSearchActivity act = new MediaSearchActivity();
		act.setArguments(bundle);
		mActivity.getScreenNavigator().show(act);
		
		out = true;
		
		return out;
	}
	
	/**
	 * Reads the search text from the "query" extra, the same key that SearchManager.QUERY names.
	 * Always returns true once the results screen is shown.
	 */
	private boolean lyricSearch() {
		boolean out = false;
		String searchQuery = mIntent.getExtras().getString(URI_PARAM_QUERY);
		
		out = true;
		CatSearchRequest.ParcelableRequest parcelableRequest = createCatSearchRequest(searchQuery);
		
		CatSearchResultsActivity act = new CatSearchResultsActivity();
		act.setArguments(parcelableRequest);
		mActivity.getScreenNavigator().show(act);		
		
		return out;
	}
	
	private boolean initPost() {
		
		boolean out = false;
		
		Bundle args = intentGetInternalArguments(mIntent);
		if (args == null) {
			args = mIntent.getExtras();
		}
		
		args.putBoolean("external_share", true);
		PostFragment pF = new PostFragment();
		pF.setArguments(args);
		
		mActivity.getScreenNavigator().show(pF);
		
		out = true;
		
		return out;
		
	}
	
	private ParcelableRequest createCatSearchRequest(String searchQuery) {
		boolean searchQueryStartsWithAt = false;
		boolean searchQueryStartsWithHash = false;
		if (searchQuery.startsWith("@")) {
			searchQueryStartsWithAt = true;
		} else if (searchQuery.startsWith("#")) {
			searchQueryStartsWithHash = true;
		}
		
		CatSearchRequest.ParcelableRequest request = new CatSearchRequest.ParcelableRequest();
		if (searchQueryStartsWithAt) {
			request.getCategories().add(Category.USERS);
			request.setQuery(searchQuery.substring(1));
		} else if (searchQueryStartsWithHash) {
			request.getCategories().add(Category.HASHTAGS);
			request.setQuery(searchQuery.substring(1));
		} else {
			request.getCategories().add(Category.ARTISTS);
			request.getCategories().add(Category.HASHTAGS);
			request.getCategories().add(Category.LYRICS);
			request.getCategories().add(Category.MENTIONS);
			request.getCategories().add(Category.SONGS);
			request.getCategories().add(Category.USERS);
			request.getCategories().add(Category.LOCAL);
			request.setQuery(searchQuery);
		}
		return request;
	}
	
	/**
	 * Unlike lyricSearch, a leading '#' opens the hashtag grid directly with the tag minus '#'.
	 * '@' and plain text still go through createCatSearchRequest.
	 */
	private void launchSearchFragment(String searchQuery) {
		boolean searchQueryStartsWithHash = false;
		if (searchQuery.startsWith("#")) {
			searchQueryStartsWithHash = true;
		}
		
		if (searchQueryStartsWithHash) {
			HashtagGridFragment hF = new HashtagGridFragment();
			hF.setArguments(searchQuery.substring(1));
			mActivity.getScreenNavigator().show(hF);
		} else {
			CatSearchRequest.ParcelableRequest parcelableRequest = createCatSearchRequest(searchQuery);
			CatSearchResultsActivity act = new CatSearchResultsActivity();
			act.setArguments(parcelableRequest);
			mActivity.getScreenNavigator().show(act);
		}
		
	}
	
	/**
	 * A suggestion URI with no path segments carries a lyric query in its query string. Otherwise
	 * the last segment is a numeric id and the one before it names the item type.
	 */
	private boolean handleMediaSearchSuggestion() {
		boolean out = false;
		Uri uri = mIntent.getData();
		List<String> segs = uri.getPathSegments();
		
		Log.d("Media search URI: " + uri.toString());
		for (String seg : segs) {
			Log.d("Segment: " + seg);
		}
		
		if (segs == null) {
			return out;
		}
		
		if (segs.size() == 0) {
			//We got a lyric query
			String query = uri.getQuery();
			// Takes the text between the last '=' and the last '/' of the query string. For
			// example "q=love/" gives "love", so the value must be followed by a trailing slash.
			String mQuery = query.substring(query.lastIndexOf("=") + 1, query.lastIndexOf("/"));
			
			launchSearchFragment(mQuery);
			out = true;
		} else {
			// The last segment must parse as an integer, and at least two segments are needed. For
			// example .../album/12 opens the song list for album 12. Unknown types leave out
			// false.
			int id = Integer.valueOf(segs.get(segs.size()-1));
			
			String type =  segs.get(segs.size() - 2);

			if ("album".equals(type)) {
				Bundle bundle = new Bundle();
				bundle.putInt("album_id", id);
				SongsListActivity act = new SongsListActivity();
				act.setArguments(bundle);
				mActivity.getScreenNavigator().show(act);
				out = true;
			} else if ("artist".equals(type)) {
				AlbumsListActivity artistActivity = new AlbumsListActivity();
				artistActivity.setArguments(id, null);
				mActivity.getScreenNavigator().show(artistActivity);
				out = true;
			} else if ("song".equals(type)) {
				try {
					// Builds the song from the library id. If it is not found nothing is shown and
					// the method returns false.
					Song res = new Song(mActivity.getApplicationContext(), id);
					mActivity.getMediaPlayerHelper().startPlayingMusic(new Song[] { res }, 0 );
					out = true;
				} catch(Song.SongNotFoundException e) {
					//We show nothing if we get an error
				}
			} else if ("playlist".equals(type)) {
				Bundle b = new Bundle();
				b.putInt("playlist_id", id);
				SongsListActivity act = new SongsListActivity();
				act.setArguments(b);
				mActivity.getScreenNavigator().show(act);
				out = true;
			}

		}
		
		return out;
		
	}
	
	private boolean handleWebUri(Uri uri) {
		// The first path segment decides: shares or h opens share details, users opens a profile,
		// and the short-link host opens a redirect dialog. Anything else goes to the browser and
		// returns false. An empty path also returns false, even for short links.
		boolean isHandled = true;
		Log.d("TWUriParser: Handling web uri " + uri);
		List<String> pathSegs = uri.getPathSegments();
		if (!pathSegs.isEmpty()) {
			String firstSeg = pathSegs.get(0);
			if(URI_PATH_SHARES.equals(firstSeg)||URI_PATH_SHARES_OLD.equals(firstSeg)) {
				isHandled = parseShareWebPath(pathSegs.subList(1, pathSegs.size()));
			}
			else if(URI_PATH_USERS.equals(firstSeg)) {
				isHandled = parseUsersWebPath(pathSegs.subList(1, pathSegs.size()));
			}
			//If it is one of our shortened URLs, verify redirects
			else if(URI_HOST_POSTFIX_TW_SHORT.equals(uri.getHost())) {
				Log.d("TWUriParser: Got shortened URL: " + uri);
				DialogFollowRedirects dlg = new DialogFollowRedirects();
				dlg.setArguments(uri.toString());
				
				mActivity.getScreenNavigator().show(dlg);
				
				isHandled = true;
			}
			else {
				// The original data URI is resent as a browsable VIEW intent. The method returns
				// false because this app did not show anything itself.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW);
				browserIntent.setData(mIntent.getData());
				browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
				browserIntent.addCategory(Intent.CATEGORY_DEFAULT);
				mActivity.startActivity(browserIntent);				
				isHandled = false;
			}		
		}
		else {
			isHandled = false;
		}
		return isHandled;		
	}	
	
	/**
	 * Handles a lyrics web path of the form artist/title by showing lyrics for that song,
	 * otherwise opens the URI in the browser. Currently unused.
	 */
	private boolean parseLyricsWebPath(List<String> pathSegs) {
		// Needs at least two segments. Each is converted with getSpacesAndHyphens and then
		// decoded. For example the-beatles/let-it-be opens lyrics for artist "the beatles" and
		// title "let it be".
		boolean bHandled = false;
		if(pathSegs.size() > 1) {
			String artist = pathSegs.get(0);
			String title = pathSegs.get(1);
			if (artist != null && title != null) {
				artist = getSpacesAndHyphens(artist);
				artist = Uri.decode(artist);
				title = getSpacesAndHyphens(title);
				title = Uri.decode(title);

				Song song = new Song();
				song.title = title;
				song.artist = artist;
				ViewPagerFragmentNowPlayingLyrics.showFor(mActivity.getScreenNavigator(), song);
				
				bHandled = true;
			}
			else {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW);
				browserIntent.setData(mIntent.getData());
				browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
				browserIntent.addCategory(Intent.CATEGORY_DEFAULT);
				mActivity.startActivity(browserIntent);							
			}
		}
		return bHandled;
	}
	
	/**
	 * Translate any hyphens in to spaces and allow for-- to be interpreted as a -
	 */
	private String getSpacesAndHyphens(String str) {
		// A tab stands in for double hyphens while single hyphens become spaces. Example: "a-b--c"
		// becomes "a-b\tc", then "a b\tc", then "a b-c". A tab already present in the input also
		// ends up as a hyphen.
		str = str.replace("--", "\t");
		str = str.replace("-", " ");
		str = str.replace("\t", "-");
		return str;
	}
	
	/**
	 * The first segment after shares or h is the share id. Any later segments are ignored.
	 */
	private boolean parseShareWebPath(List<String> pathSegs) {
		boolean isHandled = false;
		if(!pathSegs.isEmpty()) {
			String twobbleId = pathSegs.get(0);
			SongDetailsFragment.showFor(mActivity.getScreenNavigator(), twobbleId, false, null);
			isHandled = true;
		}
		return isHandled;		
	}
	
	/**
	 * The single segment may be a uuid or a handle; UserId.userIdFromHandleOrUUID builds the id
	 * from it.
	 */
	private boolean parseUsersWebPath(List<String> pathSegs) {
		boolean isHandled = false;
		if(!pathSegs.isEmpty()) {
			String uuidORhandle = pathSegs.get(0);
			Log.e("Handling pelvazo.com/users page for: " + uuidORhandle);
			UserProfileActivity fragment = new UserProfileActivity();
			fragment.setArguments(UserId.userIdFromHandleOrUUID(uuidORhandle));
			mActivity.getScreenNavigator().show(fragment);
			isHandled = true;
		}
		
		return isHandled;
	}
		
	/**
	 * pelvazo:// scheme has special behavior
	 */
	private boolean handleTwUri(Uri uri) {
		
		// Hosts are tested in a fixed order. The site-suffix test runs only after every named host
		// has failed, and a null host falls through to the warning. Unknown hosts return false.
		Log.v("TWUriParser: handleTwUri, parsing: " + uri);
		
		boolean isHandled = false;
		String host = uri.getHost();
		if(URI_HOST_PROFILE.equalsIgnoreCase(host)) {
			isHandled = parseProfileUri(uri);
		}else if(URI_HOST_SONGBOX.equalsIgnoreCase(host)) {
			isHandled = parseSongboxUri(uri);
		}else if(URI_HOST_EXTERNAL.equalsIgnoreCase(host)) {
			isHandled = parseExternalUri(uri);
		}else if(URI_HOST_LYRICS.equalsIgnoreCase(host)) {
			isHandled = parseLyricsUri(uri);
		}else if(URI_HOST_SHARE.equalsIgnoreCase(host)) {
			isHandled = parseShareUri(uri);
		}else if(URI_HOST_LYRIC_ART.equalsIgnoreCase(host)) {
			isHandled = parseLyricArtUri(uri);
		}else if(URI_HOST_WEBVIEW.equalsIgnoreCase(host)) {
			isHandled = parseWebViewUri(uri);
		}else if (URI_HOST_REMOVE_ADS.equalsIgnoreCase(host)) {
			isHandled = parseRemoveAdsUri(uri);
		}else if (URI_HOST_PURCHASE.equalsIgnoreCase(host)) {
			isHandled = parsePurchaseAlbumUri(uri);
		}else if (URI_HOST_TRENDING.equalsIgnoreCase(host)) {
			isHandled = parseTrendingUri(uri);
		}else if (URI_HOST_FRIEND_FINDER.equalsIgnoreCase(host)) {
			isHandled = parseFriendFinderUri(uri);
		}else if (URI_HOST_TAG_EDITOR.equalsIgnoreCase(host)) {
			isHandled = parseTagEditorUri(uri);
		}else if (URI_HOST_PLAY_PREVIEW.equalsIgnoreCase(host)) {
			isHandled = parsePlayPreviewUri(uri);
		}else if (URI_HOST_NEWS_FEED.equalsIgnoreCase(host)) {
			isHandled = parseNewsFeedUri(uri);
		}else if (URI_HOST_SETTINGS.equalsIgnoreCase(host)) {
			isHandled = parseSettingsUri(uri);
		}else if (URI_HOST_SEND_FEEDBACK.equalsIgnoreCase(host)) {
			isHandled = parseSendFeedbackUri(uri);
		}else if (URI_HOST_TOAST.equalsIgnoreCase(host)) {
			isHandled = parseToastUri(uri);
		}else if (URI_HOST_INTENT.equalsIgnoreCase(host)) {
			isHandled = parseIntentUri(uri);
		}else if (URI_HOST_LOGIN.equalsIgnoreCase(host)) {
			isHandled = parseLoginUri(uri);
		}else if (URI_HOST_SEARCH.equalsIgnoreCase(host)) {
			isHandled = parseSearchUri(uri);
		}else if(host != null && host.endsWith(URI_HOST_POSFIX_PELVAZO)) {
			isHandled = parsePelvazoComUri(uri);
		}else if (URI_HOST_OBVEFEN.equals(host)) {
			isHandled = parseObveFenUri(uri);
		}else if (URI_HOST_PHOTO_STREAM.equals(host)) {
			isHandled = parsePhotoStreamUri(uri);
		}else {			
			Log.w("Ignored unknown pelvazo:// URI: " + uri.toString());	 		
		}
		
		return isHandled;	
	}
	
	/**
	 * resetNotifs=true, in any letter case since Boolean.parseBoolean is used, starts
	 * NotificationService with the reset action. Any other value does nothing. This runs even when
	 * the URI is not handled afterwards.
	 */
	private void handleGlobalParams(Uri uri) {
		//RESET NOTIFICATIONS
		if(uri != null) {
			if(uri.getQueryParameter(PARAM_RESET_NOTIFS) != null) {
				Log.d("PelvaZo", "><><><><><><><><><>< NOTIFS!!! TRUE? ");
				if(Boolean.parseBoolean(uri.getQueryParameter(PARAM_RESET_NOTIFS))) {
					Intent intent = new Intent(mActivity.getApplicationContext(), NotificationService.class); 
					intent.setAction("com.pelvazo.lyricplayer.android.RESET_NOTIFICATIONS");
					mActivity.startService(intent);
				}
			}else {
				Log.d("PelvaZo", "><><><><><><><><><>< NOTIFS!!! FALSE? ");
			}
		}
	}
	
	/**
	 * Shows a fixed upgrade message and returns false, so the caller reports the URI as not
	 * handled.
	 */
	private boolean parsePurchaseAlbumUri(Uri uri) {
		Toast.makeText(mActivity, "That is not supported in this version.  Please upgrade PelvaZo", Toast.LENGTH_LONG).show();
		return false;
	}
	
	/**
	 * Opens the store listing but returns false, so the caller still reports the URI as not
	 * handled.
	 */
	private boolean parseRemoveAdsUri(Uri uri) {		
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(URI_MARKET_PELVAZO_PRO));
		mActivity.startActivity(intent);
		return false;
	}
	
	/**
	 * Opens up the incoming URL in a webview activity
	 * @return true if it launches a webview
	 */
	private boolean parseWebViewUri(Uri uri) {
		boolean out = false;
		// URIs that arrive through the configured profile scheme fail this check and return false.
		// The "url" query parameter is passed to the web view as given, and is null if absent.
		if (uri != null && URI_SCHEME_PELVAZO.equalsIgnoreCase(uri.getScheme())) {
			String param = "url";
			Bundle bundle = new Bundle();
			bundle.putString(param, uri.getQueryParameter(param));
			
			WebViewFragment act = new WebViewFragment();
			act.setArguments(bundle);
			
			mActivity.getScreenNavigator().show(act);			
			out = true;	
		}	
		return out;
	}
	
	/**
	 * Always opens the photostream feed and ignores the URI contents.
	 */
	private boolean parsePhotoStreamUri(Uri uri) {
		mActivity.getScreenNavigator().show(new DashboardPhotostreamFeedFragment());
		return true;
	}
	
	/**
	 * Opens a post screen, either from internal arguments of the intent or with
	 * artist, title, and/or a comment taken from the URI.
	 * @return true always
	 */
	private boolean parseShareUri(Uri uri) {
		Log.d("TWUriParser::parseShareUri: uri[" + uri + "] extras=" + AndroidUtils.intentExtrasToStringForLog(mIntent));
		
		ScreenNavigator shellNav = mActivity.getScreenNavigator();
		
		// When a post or post-result screen is already on top, the new post replaces it instead of
		// being pushed, so post screens do not stack up.
		Fragment topScreen = shellNav.getCurrentFragment();
		boolean isPostTop = (topScreen instanceof PostFragment || topScreen instanceof PostResultFragment);
		
		// Internal arguments, such as those packed by createIntentPost, take precedence over any
		// query parameters on the URI.
		Bundle postInternalArgs = intentGetInternalArguments(mIntent);
		if (postInternalArgs != null) {
			Log.d("TWUriParser::parseShareUri: used internal args");
			// Use internal args
			AndroidUtils.collapseStatusBar(mActivity);
			PostFragment postF = new PostFragment();
			postF.setArguments(postInternalArgs);
			if (!isPostTop) {
				shellNav.show(postF);
			} else {
				shellNav.replace(postF);
			}
		} else {
			// create from URI
			
			String artist = Uri.decode(uri.getQueryParameter("artist"));
			String title = Uri.decode(uri.getQueryParameter("title"));
			Song song = null;
			if (!TextUtils.isEmpty(artist) && !TextUtils.isEmpty(title)) {
				song = new Song();
				song.artist = artist;
				song.title = title;
			}
			String lyricLine = Uri.decode(uri.getQueryParameter("comment"));

			PostFragment postF = new PostFragment();
			Bundle bundleArgs = PostFragment.createArgumentsBundle(song, null, null, lyricLine);
			postF.setArguments(bundleArgs);
			if (isPostTop) {
				mActivity.getScreenNavigator().replace(postF);
			} else {
				shellNav.show(postF);
			}
		}
		return true;
	}
	
	/**
	 * Handles going to a lyric art page, if you get a new one by supplying the proper values
	 * or if passing it arguments of the current song that is playing
	 * @return true always
	 */
	private boolean parseLyricArtUri(Uri uri) {
		// An explicit artist and title build a new song. Otherwise the current song is used, and
		// if nothing is playing a plain post screen is shown instead of the composer.
		String artist = Uri.decode(uri.getQueryParameter("artist"));
		String title = Uri.decode(uri.getQueryParameter("title"));
		
		Song song = null;
		if(StringUtils.hasChars(artist) && StringUtils.hasChars(title)) {
			song = new Song();
			song.artist = artist;
			song.title = title;
		}
		else {
			//If no artist/title specified, assume to make for song currently playing
			song = getCurrentSong();
		}
		
		if(song != null) {
			LyricArt lyricArt = new LyricArt();
			lyricArt.setSong(song.getContextSong());			
			LyricArtComposer.showFor(mActivity.getScreenNavigator(), null, 0, lyricArt, true);
		}
		else {
			mActivity.getScreenNavigator().show(new PostFragment());						
		}
		
		return true;
	}
	
	/**
	 * Launch lyrics for the song
	 */
	private boolean parseLyricsUri(Uri uri) {
		
		// Analytics are logged when lyricNotification=true, whatever the rest of the URI does.
		if ("true".equals(uri.getQueryParameter("lyricNotification"))) {
			mActivity.getAnalyticsWrapper().logEvent("Lyric Notification", "Clicked Notification", "", 0L);
		}
		
		boolean bOk = false;
		
		String mode = uri.getQueryParameter("mode");
		if("sync".equals(mode)) {
			// Sync mode needs the player service. If it is not connected yet, a command is queued
			// that runs parseIncomingIntent again on the same mIntent once the service is up, and
			// this call returns false.
			if(mActivity.getPlayerConnection().getPlayerServiceInterface() == null) {
				//Rerun this after the service is up
				mActivity.getPlayerConnection().runPlayerServiceCommand(new PlayerServiceCommand() {
					public void runPlayerServiceCommand(IPelvaZoMPD pelvazo) {
						parseIncomingIntent();
					}					
				});
			}else {
				Song currentSong = getCurrentSong();
				if(currentSong != null) {
					SyncLyricsFragment fsSA = new SyncLyricsFragment();
					fsSA.setArguments(currentSong);
					mActivity.getScreenNavigator().show(fsSA);
					bOk = true;
				}else {
					Log.e("Can't launch LyricFullScreenActivity as no song");
				}
			}
		}else {
			Song song = new Song();
			String artist = uri.getQueryParameter("artist");
			String title = uri.getQueryParameter("title");
			Log.e("artist: " + artist + " title: " + title);
			if(StringUtils.hasChars(artist) && StringUtils.hasChars(title)) {
				song.artist = Uri.decode(artist);
				song.title = Uri.decode(title);
				// Derives an id from the text: artist.hashCode() * 50 + title.hashCode(), with int
				// overflow wrapping. For artist "a" (97) and title "b" (98) this gives 97 * 50 +
				// 98 = 4948. The same pair always yields the same id.
				song.song_id = (song.artist.hashCode() * 50) + song.title.hashCode();
				
				ViewPagerFragmentNowPlayingLyrics.showFor(mActivity.getScreenNavigator(), song);
				bOk = true;
			}else {
				// A missing artist or title falls back to showing the media player, and the method
				// still returns true.
				startNowPlaying();
				bOk = true;
			}
		}
		
		return bOk;
	}
	
	private void startNowPlaying() {
		mActivity.getMediaPlayerHelper().showMediaPlayer();
	}
	
	/**
	 * Handles the user click of a widget and opens an external application
	 * @return false always
	 */
	private boolean parseExternalUri(Uri uri) {
		// Opens the named package, or its store page, when a packageName is given. Returns false
		// in every case.
		String packageName = uri.getQueryParameter("packageName");
		if(StringUtils.hasChars(packageName)) {
			TwUtils.launchActivityOrGoToMarket(mActivity.getApplicationContext(), mActivity.getAppConfig(),packageName);
		}
		return false;
	}
	
	/**
	 * Send this to a songbox screen
	 * @return true always
	 */
	private boolean parseSongboxUri(Uri uri) {
		// A twobble id opens that item's details. Without one, the active songbox feed is shown
		// instead.
		String twobbleId = uri.getQueryParameter(PARAM_TWOBBLE);
		if(StringUtils.hasChars(twobbleId)) {
			SongDetailsFragment.showFor(mActivity.getScreenNavigator(), twobbleId, false, null);			
		}
		else {
			mActivity.getScreenNavigator().show(new DashboardActiveSongboxFeedFragment());
		}
			
		return true;
	}
		
	/**
	 * This handles URIs for user profiles.  They start with: pelvazo://profile
	 * A profile is opened for a uuid= or handle= parameter, or a path is handled.
	 * 
	 * @return true if handled by path or by uuid, false otherwise
	 */
	private boolean parseProfileUri(Uri uri) {
		// Path segments take precedence over query parameters. With a uuid parameter the profile
		// opens and true is returned. With a handle parameter the profile opens but isHandled is
		// set to false. With neither, nothing opens and false is returned.
		boolean isHandled = true;
		List<String> pathSegs = uri.getPathSegments();
		if (pathSegs != null && !pathSegs.isEmpty()) {
			isHandled = parseProfilePath(uri, pathSegs);
		}
		else {
			String identifier = null;
			String uuid = uri.getQueryParameter("uuid");
			if(StringUtils.hasChars(uuid)) {
				UserId userId = new UserId(uuid, null);
				UserProfileActivity fragment = new UserProfileActivity();
				fragment.setArguments(userId);
				mActivity.getScreenNavigator().show(fragment);
			}
			else {
				identifier = uri.getQueryParameter("handle");
				if(StringUtils.hasChars(identifier)) {
					UserId userId = new UserId(null, identifier);
					UserProfileActivity fragment = new UserProfileActivity();
					fragment.setArguments(userId);
					mActivity.getScreenNavigator().show(fragment);
				}
				isHandled = false;
			}			
		}
		return isHandled;
	}
	
	/**
	 * 
	 * @param uri
	 * @param pathSegments all the segments of the URI for the path (all after pelvazo://profile)
	 * @return true if action taken
	 */
	private boolean parseProfilePath(Uri uri, List<String> pathSegments) {
		

		boolean out = false;
		String[] tabCats = pathSegments.toArray(new String[] {});
		for(String tabCat : tabCats) {
			String uuid = uri.getQueryParameter("uuid");
			if("playHistory".equals(tabCat)) {
				//show song history (songs you have listened to most)
				if(StringUtils.hasChars(uuid)) {
					SongHistoryActivity fragment = new SongHistoryActivity();
					fragment.setArguments(uuid, false);
					mActivity.getScreenNavigator().show(fragment);
					out = true;
				}
			}else if("topArtists".equals(tabCat)) {
				//show your top artists
				if(StringUtils.hasChars(uuid)) {
					TopArtistsActivity fragment = new TopArtistsActivity();
					fragment.setArguments(uuid, null);
					mActivity.getScreenNavigator().show(fragment);
					out = true;
				}
			}else if("likesComments".equals(tabCat)) {
				//show likes and comments
				if(StringUtils.hasChars(uuid)) {
					LikesAndCommentsActivity fragment = new LikesAndCommentsActivity();
					fragment.setArguments(uuid);
					mActivity.getScreenNavigator().show(fragment);
					out = true;
				}
			}else if("shares".equals(tabCat)) {
				if(StringUtils.hasChars(uuid)) {
					SongHistoryActivity fragment = new SongHistoryActivity();
					fragment.setArguments(uuid, "share", false);
					mActivity.getScreenNavigator().show(fragment);
					out = true;
				}
			}else if("followers".equals(tabCat)) {
				if (StringUtils.hasChars(uuid)) {
					FansActivity fragment = new FansActivity();
					fragment.setArguments(new ListenerProfileInfo(uuid));
					mActivity.getScreenNavigator().show(fragment);
					out = true;
				}
			}else if("following".equals(tabCat)) {
				if (StringUtils.hasChars(uuid)) {
					MusesActivity fragment = new MusesActivity();
					fragment.setArguments(new ListenerProfileInfo(uuid));
					mActivity.getScreenNavigator().show(fragment);
					out = true;
				}
			}else if ("topSongs".equals(tabCat)){
				if (StringUtils.hasChars(uuid)) {
					TopSongsGridFragment fragment = new TopSongsGridFragment();
					fragment.setArguments(uuid, null);
					mActivity.getScreenNavigator().show(fragment);
					out = true;
				}
			}else {
				Log.w("Ignored unknown profile URI " + uri);
			}
			if (out) {
				break;
			}
		}
		
		return out;
	}
	
	/**
	 * Always opens the popular feed and ignores any parameters.
	 */
	private boolean parseTrendingUri(Uri uri) {
		mActivity.getScreenNavigator().show(new DashboardPopularFeedFragment());
		return true;
	}
	
	private boolean parseFriendFinderUri(Uri uri) {
		boolean out = false;

		// A network parameter is required. Category and label are optional and are passed on
		// decoded, or as null when absent.
		String network = uri.getQueryParameter("network");
		if(StringUtils.hasChars(network)) {
			network = Uri.decode(network);
			String categoryString = Uri.decode(uri.getQueryParameter("category"));
			String labelString = Uri.decode(uri.getQueryParameter("label"));

			FriendFinderActivity fragment = new FriendFinderActivity();
			fragment.setArguments(network, categoryString, labelString);
			mActivity.getScreenNavigator().show(fragment);
			out = true;
		}

		return out;
	}
	
	private boolean parseTagEditorUri(Uri uri) {
		boolean bOk = false;
		Log.d("TWUriParser::parseTagEditorUri");
		// Uses the same deferral as sync lyrics: while the service is unbound the whole intent is
		// parsed again later, and the tag editor opens on the current song's id.
		if(mActivity.getPlayerConnection().getPlayerServiceInterface() == null) {
			//Rerun this after the service is up
			mActivity.getPlayerConnection().runPlayerServiceCommand(new PlayerServiceCommand() {
				public void runPlayerServiceCommand(IPelvaZoMPD pelvazo) {
					parseIncomingIntent();
				}					
			});
		} else {
			Song currentSong = getCurrentSong();
			if (currentSong != null) {
				// Launch the tag editor for the current song
				SongActivity sA = new SongActivity();
				sA.setArguments(currentSong.song_id);
				mActivity.getScreenNavigator().show(sA);
				bOk = true;
			} else {
				Log.e("Can't launch SongActivity as no current song");
			}
		}
		return bOk;
	}	
	
	/**
	 * With both artist and title, the lyrics screen is shown first. The return value comes only
	 * from the preview helper, whose screen opens after it.
	 */
	private boolean parsePlayPreviewUri(Uri uri) {
		String artist = uri.getQueryParameter("artist");
		String title = uri.getQueryParameter("title");
		boolean bResult = false;
		if(StringUtils.hasChars(artist) && StringUtils.hasChars(title)) {
			Song song = new Song();
			song.artist = Uri.decode(artist);
			song.title = Uri.decode(title);
			ViewPagerFragmentNowPlayingLyrics.showFor(mActivity.getScreenNavigator(), song);

			bResult = mActivity.getMediaStoreScreenHelper().showSongPreviewActivity(song.artist, null, song.title, "caller_uri");
		}
		return bResult;
	}
	
	/**
	 * Opens the profile pager on the news tab. Always returns true.
	 */
	private boolean parseNewsFeedUri(Uri uri) {
		ViewPagerFragmentProfile fragment = new ViewPagerFragmentProfile();
		fragment.setArguments(NewsActivity.class.getCanonicalName(), NewsActivity.makeArguments(true));
		mActivity.getScreenNavigator().show(fragment);
		return true;
	}
	
	private boolean parseSettingsUri(Uri uri) {
		mActivity.showSettings();
		return true;
	}
	
	/**
	 * Opens the feedback screen but returns false.
	 */
	private boolean parseSendFeedbackUri(Uri uri) {
		mActivity.openFeedbackScreen();
		return false;
	}

	private boolean parseToastUri(Uri uri) {
		String message = Uri.decode(uri.getQueryParameter("message"));
		String duration = uri.getQueryParameter("duration");
		String goBack = uri.getQueryParameter("back");


		if (StringUtils.hasChars(message)) {

			int toastLength = Toast.LENGTH_SHORT;

			if ("length_long".equalsIgnoreCase(duration)) {
				toastLength = Toast.LENGTH_LONG;
			}

			Toast.makeText(mActivity, message, toastLength).show();
		}

		boolean isHandled = false;
		boolean backValue = Boolean.parseBoolean(goBack);
		if (backValue) {
			ScreenNavigator nav = mActivity.getScreenNavigator();
			nav.goBack(nav.getCurrentFragment());
			isHandled = true;
		}

		return isHandled;
	}
	
	/**
	 * Method for generating custom intent URIs and firing them in yet another intent URI.
	 * It has the following parameters:
	 * action={intent.action}
	 * categories={CATEGORY_FOO,CATEGORY_BAR},
	 * className={stringClassName}
	 * packageName={packageName}
	 * data={uri_string}
	 * type={mimeType}
	 * extras={{extraName:extraValue,extraName2:extraValue2}
	 * flags={flags}
	 * method={method}
	 * permission={permissionName}
	 * 
	 * This can be used to launch activities, send broadcasts, start services, etc.
	 * 
	 * @return false always
	 */
	private boolean parseIntentUri(Uri uri) {
		// Builds the intent in a fixed order: action, categories, data and type, component, flags,
		// extras, then method chooses how to send it. The result is false on every path. A missing
		// or unknown method builds the intent without sending it.
		boolean bHandled = false;
		
		
		Intent intentToFire = new Intent();
		
		String action = Uri.decode(uri.getQueryParameter("action"));
		if(StringUtils.hasChars(action)) {
			intentToFire.setAction(action);
		}
		
		String categoryParm = Uri.decode(uri.getQueryParameter("categories"));
		if(StringUtils.hasChars(categoryParm)) {
			// Categories are split on commas without trimming, so "A, B" adds "A" and " B".
			String[] categories = categoryParm.split(",");
			for(String category : categories) {
				intentToFire.addCategory(category);
			}
		}
		
		String data = Uri.decode(uri.getQueryParameter("data"));		
		String type = Uri.decode(uri.getQueryParameter("type"));		
		// Data and type are set in one call when both are present, because on Android setData
		// clears the type and setType clears the data.
		if(StringUtils.hasChars(data)) {
			if(StringUtils.hasChars(type)) {
				intentToFire.setDataAndType(Uri.parse(data), type);
			}else {
				intentToFire.setData(Uri.parse(data));
			}
		}else if(StringUtils.hasChars(type)) {
			intentToFire.setType(type);
		}
		
		
		String className = Uri.decode(uri.getQueryParameter("className"));
		String packageName = Uri.decode(uri.getQueryParameter("packageName"));
		// A component is set only when both className and packageName are given. A component
		// inside this app's own package stops the method before anything is sent.
		if(StringUtils.hasChars(className) && StringUtils.hasChars(packageName)) {
			if(mActivity.getPackageName().equals(packageName)) {
				Log.w("Ignoring intent URI targeting an internal component: " + uri.toString());
				return bHandled;
			}
			intentToFire.setClassName(packageName, className);
		}
		
		String flagsParam = Uri.decode(uri.getQueryParameter("flags"));
		if(StringUtils.hasChars(flagsParam)) {
			try {
				// Flags are parsed as a decimal int and the read and write URI grant bits are
				// cleared. Example: 268435457 (NEW_TASK plus the read grant bit 1) becomes
				// 268435456, leaving only NEW_TASK.
				intentToFire.setFlags(Integer.parseInt(flagsParam) & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
			}catch(NumberFormatException e) {
				Log.d(new StringBuilder().append("Ignoring URL's invalid flags param: ").append(flagsParam).toString());
			}
		}
		
		//Only boolean, integer and string extras are supported
		String extras = Uri.decode(uri.getQueryParameter("extras"));
		if(StringUtils.hasChars(extras)) {
			try {
				// Each value is read as a string. "true" or "false" in any case becomes a boolean,
				// text that parses as an int becomes an int ("007" gives 7), and anything else,
				// such as "1.5" or a number too large for int, stays a string. A bad key is logged
				// and skipped; invalid JSON drops every extra.
				JSONObject jRoot = new JSONObject(extras);
				Iterator<String> rootIter = jRoot.keys();
				while(rootIter.hasNext()) {
					String name = rootIter.next();
					try {
						String rawValue = jRoot.getString(name);
						//if its a bool
						if("true".equalsIgnoreCase(rawValue) || "false".equalsIgnoreCase(rawValue)) {
							boolean bValue = jRoot.getBoolean(name);
							intentToFire.putExtra(name, bValue);
						}else {
							try {
								int iValue = Integer.parseInt(rawValue);
								intentToFire.putExtra(name, iValue);
							}catch (NumberFormatException e) {
								intentToFire.putExtra(name, rawValue);
							}
						}
					}catch(JSONException e) {
						Log.w(new StringBuilder().append("Could not parse extra ").append(name).toString(), e);
					}
				}				
			}catch(JSONException e) {
				Log.w(new StringBuilder().append("Could not parse extras from URL: ").append(extras).toString(), e);
			}
		}
		
		String method = Uri.decode(uri.getQueryParameter("method"));
		String permission = Uri.decode(uri.getQueryParameter("permission"));
		
		// Only startActivity and startService catch exceptions. The broadcast methods pass the
		// permission only when one is given, and the ordered broadcast passes null without one.
		if("startActivity".equals(method)) {			
			try {
				mActivity.startActivity(intentToFire);
			}catch (ActivityNotFoundException e) {
				Log.e("Unable to start activity for uri: " + uri.toString(), e);
			}
		}else if("startService".equals(method)) {
			try {
				mActivity.startService(intentToFire);
			}catch (SecurityException e) {
				Log.e("Unable to start service for uri: " + uri.toString(), e);
			}
		}else if("sendBroadcast".equals(method)) {
			if(StringUtils.hasChars(permission)) {
				mActivity.sendBroadcast(intentToFire, permission);
			}else {
				mActivity.sendBroadcast(intentToFire);
			}
		}else if("sendOrderedBroadcast".equals(method)) {
			if(StringUtils.hasChars(permission)) {
				mActivity.sendOrderedBroadcast(intentToFire, permission);
			}else {
				mActivity.sendOrderedBroadcast(intentToFire, null);
			}
		}else if("sendStickyBroadcast".equals(method)) {
			mActivity.sendStickyBroadcast(intentToFire);
		}
		
		
		return bHandled;
	}
	
	/**
	 * The path must be exactly h/ followed by digits once the leading slash is removed. "/h/12345"
	 * opens details for "12345", while "/h/123/x" fails the whole-string match and returns false.
	 */
	private boolean parsePelvazoComUri(Uri uri) {
		String path = uri.getPath();
		boolean isHandled = false;
		//Remove slash
		if(path.startsWith("/") && path.length() > 1) {
			path = path.substring(1);
		}
		
		String pattern = "^h/\\d+";
		
		if(path.matches(pattern)) {
			String[] parts = path.split("/");
			if(parts.length == 2) {
				String twobbleId = parts[1];
				SongDetailsFragment.showFor(mActivity.getScreenNavigator(), twobbleId, false, null);
				isHandled = true;
			}
		}
		
		return isHandled;
	}
	
	/**
	 * Needs a non-null ObveFen helper and exactly one path segment. "activity" with screen set to
	 * introduction, portal or achievement opens that screen, and "action" with a name logs the
	 * action. Every other combination returns false.
	 */
	private boolean parseObveFenUri(Uri uri) {
		boolean isHandled = false;
		ObveFenHelper obveFen = mActivity.getObveFen();
		if (obveFen != null) {
			List<String> segments = uri.getPathSegments();
			if (segments != null && segments.size() == 1) {
				String type = segments.get(0);
				if ("activity".equals(type)) {
					String screen = uri.getQueryParameter("screen");
					if (screen != null) {
						if ("introduction".equals(screen)) {
							obveFen.showIntroductionActivity();
							isHandled = true;
						} else if ("portal".equals(screen)) {
							obveFen.showPortalActivity();
							isHandled = true;
						} else if ("achievement".equals(screen)) {
							obveFen.showAchievementActivity();
							isHandled = true;
						}
					}
				} else if ("action".equals(type)) {
					String name = uri.getQueryParameter("name");
					if (name != null) {
						obveFen.logAction(name);
						isHandled = true;
					}
				}
			}
		}
		return isHandled;
	}

	/**
	 * Reads the song held by the activity's property state. The result can be null, and callers in
	 * this class check for that before using it.
	 */
	private Song getCurrentSong() {
		return mActivity.getPropertyStates().getPropertyStateSong().getValue();
	}


	/**
	 * A non-empty query is required. It goes through launchSearchFragment, so a leading '#' opens
	 * the hashtag grid.
	 */
	private boolean parseSearchUri(Uri uri) {
		String searchQuery = uri.getQueryParameter(URI_PARAM_QUERY);
		boolean bHandled = false;
		if(StringUtils.hasChars(searchQuery)) {
			launchSearchFragment(searchQuery);
			bHandled = true;
		}
		return bHandled;

	}
	
	public boolean parseLoginUri(Uri uri) {
		String networkName = uri.getQueryParameter("network");
		String returnUri = Uri.decode(uri.getQueryParameter("uri"));
		if (StringUtils.hasChars(returnUri)) {
			Uri parsedReturnUri = Uri.parse(returnUri);
			if (URI_SCHEME_PELVAZO.equalsIgnoreCase(parsedReturnUri.getScheme()) && URI_HOST_WEBVIEW.equalsIgnoreCase(parsedReturnUri.getHost())) {
				returnUri = parsedReturnUri.getQueryParameter("url");
			}
		}
		LoginSocialDialog dlg = new LoginSocialDialog();
		dlg.setLoginArguments(networkName, returnUri);
		mActivity.getScreenNavigator().show(dlg);
		return true;
	}
	
	
	////////////////////////////////////////////////////////////////////////////////////////////
	///Passing internal arguments through intents
	////////////////////////////////////////////////////////////////////////////////////////////
	public static void intentPutInternalArguments(Intent intent, Bundle args) {
		if (intent != null) {
			intent.putExtra(INTENT_EXTRA_INTERNAL_ARGUMENTS_BUNDLE, AndroidUtils.bundleToBytes(args));
		}
	}
	
	/**
	 * Reverses intentPutInternalArguments using the app's class loader, which is needed to rebuild
	 * app classes stored in the bundle. initPost and parseShareUri treat a null result as no
	 * internal arguments.
	 */
	private Bundle intentGetInternalArguments(Intent intent) {
		Bundle out = null;
		if (intent != null) {
			out = AndroidUtils.bytesToBundle(intent.getByteArrayExtra(INTENT_EXTRA_INTERNAL_ARGUMENTS_BUNDLE), mActivity.getApplicationContext().getClassLoader());
		}
		return out;
	}
	
	/**
	 * Stores the enum constant's name, or null when no type is given.
	 */
	public static void intentPutNewsItemType(Intent intent, NewsNotifierResponse.Item.Type newsItemType) {
		if (intent != null) {
			intent.putExtra(INTENT_EXTRA_NEWS_ITEM_TYPE, newsItemType != null ? newsItemType.name() : null);
		}
	}
	
	/**
	 * Never returns null. A missing, empty or unrecognized name gives UNKNOWN.
	 */
	private NewsNotifierResponse.Item.Type intentGetNewsItemType(Intent intent) {
		NewsNotifierResponse.Item.Type out = null;
		if (intent != null) {
			String newsItemTypeString = intent.getStringExtra(INTENT_EXTRA_NEWS_ITEM_TYPE);
			if (!TextUtils.isEmpty(newsItemTypeString)) {
				try {
					out = NewsNotifierResponse.Item.Type.valueOf(newsItemTypeString);
				} catch (Exception e) {
					Log.d("TWUriParser::intentGetNewsItemType: unrecognized type[" + newsItemTypeString + "]");
				}
			}
		}
		if (null == out) {
			out = NewsNotifierResponse.Item.Type.UNKNOWN;
		}
		return out;
	}
	
	/**
	 * True only for non-empty strings whose parsed scheme is exactly "pelvazo", matched with case.
	 * The configured profile scheme and web URLs are not accepted here, even though
	 * handleIncomingUri routes them.
	 */
	public static boolean canHandleUri(String uri) {
		boolean out = false;
		if (!TextUtils.isEmpty(uri) && URI_SCHEME_PELVAZO.equals(Uri.parse(uri).getScheme())) {
			out = true;
		}
		return out;
	}
}
