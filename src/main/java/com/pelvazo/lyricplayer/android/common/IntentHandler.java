/*
 * Turns the intent that started or re-entered the main activity into a screen or an action.
 * handleIncomingIntent switches on the intent's action; for view intents it sends pelvazo-scheme
 * URIs to handleTwUri, recognised web links to handleWebUri and everything else to
 * handleIncomingExternalAudioUri. handleTwUri dispatches on the URI host to screens shown through
 * the activity's ScreenNavigator, to playback, to services, or to handleIntentUri, which builds an
 * intent from query parameters and refuses any that resolve to non-exported components of this
 * app. Local files are played through playByPath, which looks the path up in the media store and
 * retries through a Handler while the file is unreadable, sharing retryCount across attempts.
 * Static helpers build the intents this class later receives and pack internal arguments as a
 * serialized Bundle under a class-namespaced key.
 */
package com.pelvazo.lyricplayer.android.common;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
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
import com.pelvazo.common.media.MediaQueries;
import com.pelvazo.common.media.MediaStoreUtils;
import com.pelvazo.common.media.MediaScanner;
import com.pelvazo.common.model.ListenerProfileInfo;
import com.pelvazo.common.model.ShoutCastStation;
import com.pelvazo.common.model.Song;
import com.pelvazo.common.model.UserId;
import com.pelvazo.common.twapi.model.NewsNotifierResponse;
import com.pelvazo.lyricplayer.android.LyricPlayerLib;
import com.pelvazo.lyricplayer.android.MainTabbedActivity;
import com.pelvazo.lyricplayer.android.common.dialog.LoginSocialDialog;
import com.pelvazo.lyricplayer.android.community.external.PostFragment;
import com.pelvazo.lyricplayer.android.community.external.PostResultFragment;
import com.pelvazo.lyricplayer.android.home.DashboardActiveSongboxFeedFragment;
import com.pelvazo.lyricplayer.android.home.DashboardPhotostreamFeedFragment;
import com.pelvazo.lyricplayer.android.home.DashboardPopularFeedFragment;
import com.pelvazo.lyricplayer.android.library.AlbumsListActivity;
import com.pelvazo.lyricplayer.android.library.SongsListActivity;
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
import com.pelvazo.lyricplayer.android.search.CatSearchRequest;
import com.pelvazo.lyricplayer.android.search.CatSearchResultsActivity;
import com.pelvazo.lyricplayer.android.search.HashtagGridFragment;
import com.pelvazo.lyricplayer.android.search.MediaSearchActivity;
import com.pelvazo.lyricplayer.android.service.NotificationService;
import com.pelvazo.lyricplayer.android.obvefen.ObveFenController;
import com.pelvazo.lyricplayer.android.tageditor.activity.SongActivity;
import com.pelvazo.lyricplayer.android.tageditor.common.TagEditor;
import com.pelvazo.lyricplayer.android.viewpager.ScreenNavigator;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Routes intents and URIs that reach the main activity to the matching screens and actions.
 */
public class IntentHandler {

	/**
	 * The intent being interpreted. It is set only in the constructor and has no setter, so each
	 * incoming intent needs its own IntentHandler.
	 */
	private Intent incomingIntent;
	/**
	 * Package-visible so that static helpers such as processStreamPls can reach the activity, and
	 * its UI thread, through a handler instance.
	 */
	MainTabbedActivity mainActivity;

	/**
	 * Extra key for the byte-array Bundle written by putInternalArgs and read by getInternalArgs.
	 * The canonical class-name prefix keeps it apart from extras set by other senders.
	 */
	private static final String INTERNAL_ARGS_KEY = IntentHandler.class.getCanonicalName() + ".internalargs";
	private static final String NEWS_ITEM_TYPE_KEY = IntentHandler.class.getCanonicalName() + ".news_item_type";

	// number of failed attempts to read an incoming file
	private int retryCount = 0;

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this object, and
	 * playByPath posts its delayed retries there. Construction must therefore happen on a thread
	 * that has a looper.
	 */
	private Handler handler = new Handler();

	/**
	 * Only stores the references; nothing is parsed until handleIncomingIntent is called.
	 */
	public IntentHandler(MainTabbedActivity mainActivity, Intent incomingIntent) {
		super();
		this.mainActivity = mainActivity;
		this.incomingIntent = incomingIntent;
	}

	/**
	 * Package-scoped VIEW intent for the lyrics host. When it comes back in without artist or
	 * title parameters, the "lyrics" branch of handleTwUri shows the media player.
	 */
	public static Intent createLyricsIntent(Context ctx) {
		Intent lyricsIntent = new Intent(Intent.ACTION_VIEW);
		lyricsIntent.setPackage(ctx.getPackageName());

		lyricsIntent.setData(Uri.parse("pelvazo://lyrics"));
		return lyricsIntent;
	}

	public static Intent createMainIntent(Context ctx) {
		Intent mainIntent = new Intent(Intent.ACTION_MAIN);
		// unflattenFromString splits "package/class" into an explicit ComponentName, so the intent
		// targets the main activity directly instead of being resolved by action.
		mainIntent.setComponent(ComponentName.unflattenFromString(ctx.getPackageName() + "/" + MainTabbedActivity.class.getCanonicalName()));
		mainIntent.addCategory(Intent.CATEGORY_DEFAULT);
		return mainIntent;
	}

	/**
	 * The post arguments travel as internal args rather than URI parameters. The "share" branch of
	 * handleTwUri finds them through getInternalArgs and hands the whole bundle to PostFragment.
	 */
	public static Intent createShareIntent(Context ctx, Song song) {
		Intent shareIntent = new Intent(Intent.ACTION_VIEW);
		shareIntent.setPackage(ctx.getPackageName());
		shareIntent.setData(Uri.parse("pelvazo://share"));
		Bundle postFragmentArguments = PostFragment.createArgumentsBundle(song, null, null, null);
		putInternalArgs(shareIntent, postFragmentArguments);
		// FLAG_ACTIVITY_NEW_TASK lets the intent be started from a context that is not an
		// activity.
		shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return shareIntent;
	}

	/**
	 * Returns true only when a branch reports that it showed a screen or started playback. An
	 * unmatched action leaves the result false.
	 */
	public boolean handleIncomingIntent() {
		boolean didAction = false;
		// An activity relaunched from the recents list receives its old intent again with this
		// flag set. Returning early keeps the same link or search from being acted on a second
		// time.
		boolean launchedFromHistory = (incomingIntent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0;
		if (launchedFromHistory) {
			return didAction;
		}
		incomingIntent.getStringExtra("notification_ab_version");
		String action = incomingIntent.getAction();
		Log.debug("parseIncomingIntent " + action);
		if (incomingIntent.getExtras() != null) {
			mainActivity.getApplication();
		}

		if (Intent.ACTION_SEARCH.equals(action)) {
			// Expects the search intent to carry extras with a "query" string. buildSearchRequest
			// then picks the search categories from the query's leading character.
			CatSearchRequest.ParcelableRequest request = buildSearchRequest(incomingIntent.getExtras().getString("query"));
			CatSearchResultsActivity results = new CatSearchResultsActivity();
			results.setArguments(request, true, false);
			mainActivity.getScreenNavigator().show(results);
			didAction = true;
		} else if ("com.pelvazo.lyricplayer.android.intent.HANDLE_MEDIA_SEARCH_SUGGESTION".equals(action)) {
			if (handleMediaSearchSuggestion()) {
				didAction = true;
			}
		} else if (MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH.equals(action)) {
			Bundle extras = incomingIntent.getExtras();
			MediaSearchActivity mediaSearchActivity = new MediaSearchActivity();
			mediaSearchActivity.setArguments(extras);
			mainActivity.getScreenNavigator().show(mediaSearchActivity);
			didAction = true;
		} else if (Intent.ACTION_SEND.equals(action)) {
			// A share built inside the app carries a serialized bundle, and that bundle takes
			// precedence over the plain extras.
			Bundle args = getInternalArgs(incomingIntent);
			if (args == null) {
				// An external intent carries no internal argument bundle.
				args = incomingIntent.getExtras();
			}
			// The flag is added whichever source the bundle came from, before the bundle reaches
			// PostFragment.
			args.putBoolean("external_share", true);
			PostFragment post = new PostFragment();
			post.setArguments(args);
			mainActivity.getScreenNavigator().show(post);
			didAction = true;
		} else if (Intent.ACTION_VIEW.equals(action) || "com.facebook.application.FACEBOOK_APP_ID".equals(action)) {
			boolean gotTWPlaylist = false;

			// Either playlist MIME type sends the intent to playback by playlist id. The data URI
			// is then not examined at all.
			if ("vnd.android.cursor.dir/playlist".equals(incomingIntent.getType()) || "vnd.android.cursor.dir/tw_playlist".equals(incomingIntent.getType())) {
				gotTWPlaylist = true;
			}

			if( gotTWPlaylist )
			{
				Bundle extras = incomingIntent.getExtras();
				if( extras.containsKey("playlist") )
				{
					try
					{
						// The id arrives as a string extra: "12" starts playlist 12. A non-numeric
						// value is caught below and leaves didAction false.
						mainActivity.getMediaPlayerHelper().startPlayingMusic(0, 0, Integer.parseInt(extras.getString("playlist")), false, null, 0, 0);
						didAction = true;
					}
					catch( NumberFormatException e)
					{
						Log.verboseWithThrowable("unable to parse playlist id when starting from shortcut", e);
					}
				}
			}
			else
			{
				Uri uri = incomingIntent.getData();

				// For non-playlist view intents, missing or empty data does nothing.
				if (uri != null && uri.toString().length() > 0) {
					final String scheme = uri.getScheme();
					Log.info("TWUriParser: handleIncomingUri uri = " + uri);

					if (uri != null) {
						// This check runs before scheme dispatch and independently of it, so any
						// view URI can carry it. parseBoolean accepts only "true", in any case, to
						// start the reset action on NotificationService.
						if (uri.getQueryParameter("resetNotifs") != null) {
							Log.debugTagged("LyricPlayer", "><><><><><><><><><>< NOTIFS!!! TRUE? ");
							if (Boolean.parseBoolean(uri.getQueryParameter("resetNotifs"))) {
								Intent intent = new Intent(mainActivity.getApplicationContext(), NotificationService.class);
								intent.setAction("com.pelvazo.lyricplayer.android.RESET_NOTIFICATIONS");
								mainActivity.startService(intent);
							}
						} else {
							Log.debugTagged("LyricPlayer", "><><><><><><><><><>< NOTIFS!!! FALSE? ");
						}
					}

					boolean intentWasHandled = false;
					// The fixed "pelvazo" scheme and the scheme reported by the application object
					// both go to the same host-based parser.
					if ("pelvazo".equals(scheme) || ((LyricPlayerLib)mainActivity.getApplication()).getUriScheme().equals(scheme)) {
						intentWasHandled = handleTwUri(uri);
					} else {
						// With a lyricplayer.example host and a non-empty path, the link counts as
						// a web link if the path contains "lyrics", "shares", "users" or only the
						// letter "h", so "/charts" also qualifies. Any other host qualifies only
						// if it equals short.example. A lyricplayer.example host with an empty
						// path falls through to the short.example test and so reaches the audio
						// handler.
						boolean webUri = (uri.getHost() != null && uri.getHost().endsWith("lyricplayer.example") && StringUtils.isNotEmpty(uri.getPath()))
								? (uri.getPath().contains("lyrics") || uri.getPath().contains("shares") || uri.getPath().contains("h") || uri.getPath().contains("users"))
										: (uri.getHost() != null && uri.getHost().equals("short.example"));
								if (webUri) {
									intentWasHandled = handleWebUri(uri);
								} else {
									// Any URI not matched above, such as a file, content or stream
									// URI, is treated as audio to play.
									intentWasHandled = handleIncomingExternalAudioUri(incomingIntent, uri);
								}
					}
					if (intentWasHandled) {
						didAction = intentWasHandled;
					}
				}
			}
		}

		return didAction;
	}

	/**
	 * Each branch sets handled only when it acted. Most hosts are compared case-insensitively, but
	 * the obvefen and photostream branches need an exact lowercase match.
	 */
	private boolean handleTwUri(Uri uri) {
		Log.info("TWUriParser: handleTwUri, parsing: " + uri);
		boolean handled = false;

		String host = uri.getHost();

		// pelvazo://profile?uuid=xxxxxxxx
		// pelvazo://profile?handle=xxxxxxxx

		// Profile, profile attributes
		if ("profile".equalsIgnoreCase(host)) {

			List<String> path = uri.getPathSegments();
			// A path such as /topArtists selects a profile sub-screen. Without path segments, the
			// uuid query parameter is preferred over handle.
			if(path != null && !path.isEmpty() ) {
				handled = handleProfileUri(uri, path);
			} else {
				String uuid = uri.getQueryParameter("uuid");
				if (StringUtils.isNotEmpty(uuid)) {
					UserId userId = new UserId(uuid, null);

					UserProfileActivity activity = new UserProfileActivity();
					activity.setArguments(userId);
					mainActivity.getScreenNavigator().show(activity);
					handled = true;
				} else {
					String handle = uri.getQueryParameter("handle");
					if (StringUtils.isNotEmpty(handle)) {
						UserId userId = new UserId(null, handle);

						UserProfileActivity activity = new UserProfileActivity();
						activity.setArguments(userId);
						mainActivity.getScreenNavigator().show(activity);
						handled = true;
					}
				}
			}
        // Songbox
        // pelvazo://songbox
		} else if ("songbox".equalsIgnoreCase(host)) {

			// With a twobble parameter, that one item's details are shown; without it, the songbox
			// feed opens.
			String twobble = uri.getQueryParameter("twobble");

			if (StringUtils.isNotEmpty(twobble)) {
				SongDetailsFragment.showFor(mainActivity.getScreenNavigator(), twobble, false, null);
				handled = true;
			} else {
				mainActivity.getScreenNavigator().show(new DashboardActiveSongboxFeedFragment());
				handled = true;
			}

        // Send user to app in market
        // pelvazo://external?packageName=com.example.app
		} else if ("external".equalsIgnoreCase(host)) {

			String packageName = uri.getQueryParameter("packageName");

			if (StringUtils.isNotEmpty(packageName)) {
				// Builds a market details link for the given package. handled stays false on this
				// branch.
				String marketUrl = "market://details?id=" + packageName;
				Context applicationContext = mainActivity.getApplicationContext();
				mainActivity.getApplication();
				LinkUtils.openMarketLink(applicationContext, marketUrl);
			}

        // Launch Player fullscreen
        // pelvazo://lyrics
		} else if ("lyrics".equalsIgnoreCase(host)) {
			// Check if the launch was intended to be from a lyric notification.
			if ("true".equals( uri.getQueryParameter("lyricNotification") )) {
				// The analytics event is logged before either lyrics mode is handled.
				mainActivity.getAnalyticsWrapper().logEvent("Lyric Notification", "Clicked Notification", "", 0l);
			}
			// Sync UI
			// pelvazo://lyrics?mode=sync
	        if ("sync".equals( uri.getQueryParameter("mode") ))
			{
				// A missing player interface means the service is not connected yet. The work is
				// handed to a ServiceReadyListener holding this handler, and this call returns
				// false.
				if (mainActivity.getMenuBuilder().getMpInterface() == null) {
	        		// Wait until the Service is ready (so that we can get the current song details)
	         		mainActivity.getMenuBuilder().runWhenConnected( new ServiceReadyListener(this));
				} else {
					Song song = getCurrentSong();
					if (song != null) {
						SyncLyricsFragment playerLyricsFragment = new SyncLyricsFragment();
						playerLyricsFragment.setArguments(song);
						mainActivity.getScreenNavigator().show(playerLyricsFragment);

						handled = true;
					} else {
						Log.verbose("Can't launch LyricFullScreenActivity as no song");
					}
				}
			} else {
				Song song = new Song();

		        String artist = uri.getQueryParameter("artist");
		        String title = uri.getQueryParameter("title");
		        Log.verbose("artist: " + artist + " title: " + title);
		        if (StringUtils.isNotEmpty(artist) && StringUtils.isNotEmpty(title)) {
		        	song.artist = Uri.decode(artist);
		        	song.title = Uri.decode(title);
		        	// Builds a synthetic id from the two hash codes. With artist "a" (97) and
		        	// title "b" (98) it is 97*50+98 = 4948; large hashes wrap around in int
		        	// arithmetic.
		        	song.song_id = song.artist.hashCode() * 50 + song.title.hashCode();
		        	ViewPagerFragmentNowPlayingLyrics.showFor(mainActivity.getScreenNavigator(), song);
		        	handled = true;
		        }
		        else {
                    // Without both artist and title, the URI only brings up the player.
                    mainActivity.getMediaPlayerHelper().showMediaPlayer();
                    handled = true;
				}
			}

        // Share UI
		} else if ("share".equalsIgnoreCase(host)) {

            Log.debug("TWUriParser::parseShareUri: uri["+uri+"] extras="+
            		AndroidUtils.intentExtrasToString(incomingIntent));

    		ScreenNavigator screenNavigator = mainActivity.getScreenNavigator();
    		Fragment topFragment = screenNavigator.getCurrentFragment();
    		boolean showAsDialog = false;
    		// When a post or post-result screen is already on top, the new post screen is placed
    		// with replace instead of show.
    		if (topFragment instanceof PostFragment || topFragment instanceof PostResultFragment){
    			showAsDialog = true;
    		}

    		// Internal args come from an internal intent; without them the share request came from an external caller.
			Bundle internalArgs = getInternalArgs(incomingIntent);
			if (internalArgs != null) {
				Log.debug("TWUriParser::parseShareUri: used internal args");
				// Only the internal-args path collapses the status bar before showing the post
				// screen.
				AndroidUtils.collapseStatusBar(mainActivity);
				PostFragment postFragment = new PostFragment();

				postFragment.setArguments(internalArgs);
				if (!showAsDialog) {
					screenNavigator.show(postFragment);
				} else {
					screenNavigator.replace(postFragment);
				}
			}
			else {
				// getQueryParameter has already decoded the value, so Uri.decode decodes it a
				// second time. A parameter carrying "%2520" ends up as a space.
				String artist = Uri.decode(uri.getQueryParameter("artist"));
				String title = Uri.decode(uri.getQueryParameter("title"));
				Song maybeSong = null;
				// A song is attached only when both names are present. Otherwise the post screen
				// gets a null song together with the optional comment.
				if (!TextUtils.isEmpty(artist) && !TextUtils.isEmpty(title)) {
					maybeSong = new Song();
					maybeSong.artist = artist;
					maybeSong.title = title;
				}

				String maybeComment = Uri.decode(uri.getQueryParameter("comment"));
				PostFragment postFragment = new PostFragment();
				postFragment.setArguments(PostFragment.createArgumentsBundle(maybeSong, null, null, maybeComment));

				if (showAsDialog) {
					mainActivity.getScreenNavigator().replace(postFragment);
				} else {
					mainActivity.getScreenNavigator().show(postFragment);
				}
			}
			// The share host always reports handled, whichever path built the post screen.
			handled = true;
        // Lyric Art
        // pelvazo://lyricArt
		} else if ("lyricArt".equalsIgnoreCase(host)) {
			String artist = Uri.decode(uri.getQueryParameter("artist"));
			String title = Uri.decode(uri.getQueryParameter("title"));
			Song song = null;
			if (StringUtils.isNotEmpty(artist) && StringUtils.isNotEmpty(title) ) {
				song = new Song();
				song.artist = artist;
				song.title = title;
			} else {
		        // A missing artist or title falls back to the currently queued song, which may
		        // itself be null.
		        song = getCurrentSong();
			}

			if (song != null) {
				LyricArt lyricArt = new LyricArt();
				lyricArt.setSong(song.getContextSong());
				// With a song, the lyric art composer opens; with none, a plain post screen is
				// shown instead.
				LyricArtComposer.showFor(mainActivity.getScreenNavigator(), null, 0, lyricArt, true);
			} else {
	    		PostFragment postFragment = new PostFragment();
	    		mainActivity.getScreenNavigator().show(postFragment);
			}

			handled = true;
        // WebView
		} else if ("webview".equalsIgnoreCase(host)) {
			// Only the literal pelvazo scheme opens the web view. The same host under the
			// application's configurable scheme is left unhandled.
			if (uri != null && "pelvazo".equalsIgnoreCase(uri.getScheme())) {
				Bundle arguments = new Bundle();
				arguments.putString("url", uri.getQueryParameter("url"));
				WebViewFragment fragment = new WebViewFragment();
				fragment.setArguments(arguments);
				mainActivity.getScreenNavigator().show(fragment);
				handled = true;
			}
		} else if ("removeAds".equalsIgnoreCase(host)) { // pelvazo://removeAds
			Intent intent = new Intent(Intent.ACTION_VIEW);
	    	// Opens the store page of the pro package. handled stays false here, as it also does
	    	// for the purchase and sendFeedback hosts below.
	    	intent.setData( Uri.parse("market://details?id=com.pelvazo.lyricplayer.android.pro"));
	    	mainActivity.startActivity(intent);

        // pelvazo://purchase
        // Shows alert to upgrade the app
        } else if ("purchase".equalsIgnoreCase(host)) {
        	Toast.makeText(mainActivity, "That is not supported in this version.  Please upgrade LyricPlayer", Toast.LENGTH_LONG).show();

        } else if ("trending".equalsIgnoreCase(host)) {
        	mainActivity.getScreenNavigator().show(new DashboardPopularFeedFragment());
        	handled = true;
		} else if ("friendFinder".equalsIgnoreCase(host)) {
			String network = uri.getQueryParameter("network");
			// network is required. category and label are optional and are passed on decoded,
			// possibly as null.
			if (StringUtils.isNotEmpty(network)) {
				network = Uri.decode(network);
				String category = Uri.decode(uri.getQueryParameter("category"));
				String label = Uri.decode(uri.getQueryParameter("label"));

		        FriendFinderActivity activity = new FriendFinderActivity();
				activity.setArguments(network, category, label);
				mainActivity.getScreenNavigator().show(activity);

				handled = true;
			}
		} else if ("tagEditor".equalsIgnoreCase(host)) {
			Log.debug("TWUriParser::parseTagEditorUri");
			// Uses the same deferral as the sync-lyrics branch, but through a
			// ServiceConnectedListener.
			if (mainActivity.getMenuBuilder().getMpInterface() == null) {
				// Wait until the Service is ready (so that we can get the current song details)
				mainActivity.getMenuBuilder().runWhenConnected( new ServiceConnectedListener(this));
			} else {
				Song song = getCurrentSong();
				if (song != null) {
					SongActivity editor = new SongActivity();
					// The editor receives only the current song's id.
					editor.setArguments(song.song_id);
		    		mainActivity.getScreenNavigator().show(editor);

		    		handled = true;
				} else {
					Log.verbose("Can't launch SongActivity as no current song");
				}
			}

		} else if ("playPreview".equalsIgnoreCase(host)) {
			String artist = uri.getQueryParameter( "artist" );
			String title = uri.getQueryParameter( "title" );

			if( StringUtils.isNotEmpty(artist) && StringUtils.isNotEmpty(title) ) {
				Song song = new Song();
				song.artist = Uri.decode(artist);
				song.title = Uri.decode(title);

				// The lyrics screen is shown first. handled then reflects only whether the preview
				// activity could be shown.
				ViewPagerFragmentNowPlayingLyrics.showFor(mainActivity.getScreenNavigator(), song);
				handled = mainActivity.getMediaStoreScreenHelper().showSongPreviewActivity(song.artist, null, song.title, "caller_uri" );
			}

		} else if ("newsFeed".equalsIgnoreCase(host)) {
			ViewPagerFragmentProfile fragment = new ViewPagerFragmentProfile();
			// The profile pager is told which screen to host by its canonical class name, along
			// with NewsActivity's own argument bundle.
			fragment.setArguments( NewsActivity.class.getCanonicalName(), NewsActivity.makeArguments(true));
        	mainActivity.getScreenNavigator().show(fragment);
        	handled = true;

        } else if ("settings".equalsIgnoreCase(host)) {
    		mainActivity.showCustomizePreferences();
    		handled = true;

    	} else if ("sendFeedback".equalsIgnoreCase(host)) {
    		mainActivity.sendFeedbackEmail();

        } else if ("toast".equalsIgnoreCase(host)) {
	        String message = Uri.decode( uri.getQueryParameter("message") );
	        String duration = uri.getQueryParameter("duration");
	        String back = uri.getQueryParameter("back");

	        if (StringUtils.isNotEmpty(message)) {
	        	int durationInt = Toast.LENGTH_SHORT;
	        	// Only "length_long", in any case, gives a long toast; any other value or a
	        	// missing one gives a short toast.
	        	if ("length_long".equalsIgnoreCase(duration)) {
	        		durationInt = Toast.LENGTH_LONG;
	        	}
	        	Toast.makeText(mainActivity, message, durationInt).show();
	        }

			// A toast alone leaves handled false. It becomes true only when back=true pops the
			// current screen.
			if (Boolean.parseBoolean(back)) {
				ScreenNavigator screenNavigator = mainActivity.getScreenNavigator();
				screenNavigator.goBack(screenNavigator.getCurrentFragment());
	    		handled = true;
			}

        } else if ("intent".equalsIgnoreCase(host)) {
        	// handleIntentUri's result is passed straight through.
        	handled = handleIntentUri(uri);
		} else if ("login".equalsIgnoreCase(host)) {
			String netId = uri.getQueryParameter("network");
	        String pelvazoLoginUri = Uri.decode( uri.getQueryParameter("uri") );
	        if (StringUtils.isNotEmpty(pelvazoLoginUri)) {
	        	// handle case where supplied login uri is actually just the webview link to open
	        	Uri parsedPelvazoLoginUri = Uri.parse(pelvazoLoginUri);
	        	if( "pelvazo".equalsIgnoreCase(parsedPelvazoLoginUri.getScheme() ) && "webview".equalsIgnoreCase( parsedPelvazoLoginUri.getHost() ) )
	        	{
	        		pelvazoLoginUri = parsedPelvazoLoginUri.getQueryParameter("url");
	        	}
	        }
    		LoginSocialDialog dialog = new LoginSocialDialog();
    		dialog.setLoginArguments(netId, pelvazoLoginUri);
    		// The dialog is shown even when network or uri is missing, so either may reach it as
    		// null.
    		mainActivity.getScreenNavigator().show(dialog);
    		handled = true;

        } else if ("search".equalsIgnoreCase(host)) {
        	String query = uri.getQueryParameter("query");
        	// An empty query is ignored; otherwise handleSearch picks between the hashtag grid and
        	// the general search.
        	if (StringUtils.isNotEmpty(query)) {
        		handleSearch(query);
        		handled = true;
        	}

        } else if (host != null && host.endsWith("lyricplayer.example")) {
        	// A path that is only "/" is left as is and fails the pattern below.
        	String path = uri.getPath();
        	// strip possible leading slash
        	if (path.startsWith("/") && path.length() > 1) {
        		path = path.substring(1);
        	}

        	// Matches "h/" followed only by digits. "/h/123" becomes "h/123", then parts ["h",
        	// "123"] and id "123"; "h/abc" is not handled.
        	if (path.matches("^h/\\d+")) {
        		String[] parts = path.split("/");
        		if (parts.length == 2) {
        			String accountId = parts[1];
        			SongDetailsFragment.showFor(mainActivity.getScreenNavigator(), accountId, false, null);
        			handled = true;
        		}
        	}
        } else if ("obvefen".equals(host)) {
        	// Without a session manager the URI stays unhandled and nothing is logged.
        	ObveFenController obvefen = mainActivity.getSessionManager();
        	if (obvefen != null) {
	        	List<String> path = uri.getPathSegments();
	        	// Exactly one path segment selects the command: "activity" picks a screen by the
	        	// screen parameter, and "action" logs the custom action given by name.
	        	if (path != null && path.size() == 1) {
	        		String action = path.get(0);
	        		if ("activity".equals(action)) {
	        			String activity = uri.getQueryParameter("screen");
	        			if (activity != null) {
	        				if ("introduction".equals(activity)) {
	        					obvefen.showIntroductionActivity();
	        					handled = true;
	        				} else if ("portal".equals(activity)) {
	        					obvefen.showPortalActivity();
	        					handled = true;
	        				} else if ("achievement".equals(activity)) {
	        					obvefen.showAchievementActivity();
	        					handled = true;
	        				}
	        			}
	        		} else if ("action".equals(action)) {
	        			String customAction = uri.getQueryParameter("name");
	        			if (customAction != null) {
	        				obvefen.logCustomAction(customAction);
	        				handled = true;
	        			}
	        		}
	        	}
        	}
		} else if ("photostream".equals(host)) {
			mainActivity.getScreenNavigator().show(new DashboardPhotostreamFeedFragment());
			handled = true;
        } else {
    		// Unknown hosts are only logged, and the method returns false.
    		Log.error("Ignored unknown pelvazo:// URI: " + uri.toString());
    	}
		return handled;
	}

	/**
	 * Path segments pick the screen: shares/ID and h/ID show item details, users/ID shows a
	 * profile, and any other first segment on the short.example host opens a dialog that follows
	 * redirects. A URI with no path segments does nothing.
	 */
	private boolean handleWebUri(Uri uri) {
		boolean handled = false;

		Log.debug("TWUriParser: Handling web uri " + uri);

		List<String> segments = uri.getPathSegments();
		if (!segments.isEmpty()) {
			String firstSegment = segments.get(0);
			if ("shares".equals(firstSegment) || "h".equals(firstSegment)) {
				// Everything after the first segment; only its first element is used, as the id.
				List<String> subSegments = segments.subList(1, segments.size());
				if (!subSegments.isEmpty()) {
					String accountId = subSegments.get(0);
	    			SongDetailsFragment.showFor(mainActivity.getScreenNavigator(), accountId, false, null);
					handled = true;
				}
			} else if ("users".equals(firstSegment)) {
				List<String> subSegments = segments.subList(1, segments.size());
				if (!subSegments.isEmpty()) {
					String accountId = subSegments.get(0);
					Log.verbose("Handling lyricplayer.example/users page for: " + accountId);
					UserProfileActivity activity = new UserProfileActivity();
					// The segment may be a handle or a uuid, and UserId.userIdFromHandleOrUUID
					// decides which.
					activity.setArguments(UserId.userIdFromHandleOrUUID(accountId));
					mainActivity.getScreenNavigator().show(activity);
					handled = true;
				}
			} else if ("short.example".equals(uri.getHost())) {
				Log.debug("TWUriParser: Got shortened URL: " + uri);
				DialogFollowRedirects d = new DialogFollowRedirects();
				d.setArguments(uri.toString());
				mainActivity.getScreenNavigator().show(d);
				handled = true;
			} else {
				// other web links are handed to the browser
				Intent intent = new Intent(Intent.ACTION_VIEW);
		    	// The original intent data is sent to the browser, and the method still returns
		    	// false.
		    	intent.setData(incomingIntent.getData());
		    	intent.addCategory(Intent.CATEGORY_BROWSABLE);
		    	intent.addCategory(Intent.CATEGORY_DEFAULT);
		    	mainActivity.startActivity(intent);
			}
		}
		return handled;
	}

	/*
	 * Plays an incoming audio file, stream or playlist.
	 */
	private boolean handleIncomingExternalAudioUri(final Intent incomingIntent, final Uri uri) {
		boolean handled = false;
		Log.info("TWUriParser: handleIncomingExternalAudioUri, parsing: " + uri);

		// The PLS type is read from the intent, not the URI. Loading runs on a separate thread so
		// that reading the file or the network does not block this call.
		if ("audio/x-scpls".equals(incomingIntent.getType())) {
			// this is a playlist
			Thread loadPlaylistThread;
			Log.info("TWUriParser: handleIncomingExternalAudioUri, type is: audio/x-scpls");
			if ("file".equals(uri.getScheme())) {
				Log.info("TWUriParser: handleIncomingExternalAudioUri, scheme is: file");
				loadPlaylistThread = new Thread(new LocalPlaylistLoader(this, uri));
				loadPlaylistThread.start();
				handled = true;
			} else if ("http".equals(uri.getScheme())) {
				Log.info("TWUriParser: handleIncomingExternalAudioUri, scheme is: http");
				loadPlaylistThread = new Thread(new RemotePlaylistLoader(this, uri));
				loadPlaylistThread.start();
				handled = true;
			}
		} else {
			Log.info("TWUriParser: handleIncomingExternalAudioUri, type is: local");


			// A file URI without a fragment is played directly by path. A fragment sends it down
			// the multi-song path instead.
			if ("file".equals(uri.getScheme()) && !StringUtils.isNotEmpty(uri.getFragment())) {
				Log.info("TWUriParser: handleIncomingExternalAudioUri, scheme is: file");
				// Resets the shared counter so this file starts with a full set of retries in
				// playByPath.
				retryCount = 0;
				playByPath(uri.getPath(), incomingIntent.getExtras());
				handled = true;
			} else {
				Log.info("TWUriParser: handleIncomingExternalAudioUri, multiple songs");

				// Index in the resulting song array at which playback starts; 0 when the extra is
				// absent.
				int startIndex = incomingIntent.getIntExtra("com.pelvazo.lyricplayer.android.extra.skipLen", 0);

				List<Song> songs = null;

				if( incomingIntent.getData().getScheme().equals("content") || incomingIntent.getData().getScheme().equals("file"))
				{
					songs = MediaStoreUtils.createLocalSongsFromIntent(mainActivity.getApplicationContext(), incomingIntent);

					// When the media store yields nothing, a content URI becomes a single
					// song_type 1 entry read from its tags. A file URI gives up and returns false.
					if (songs == null || songs.size() == 0)
					{
						if( incomingIntent.getData().getScheme().equals("content") ) {
							Song s = new Song();
							s.song_type = 1;
							s.path = uri.toString();
							TagEditor.fillSongFromTag(s);
							songs = new ArrayList<Song>(1);
							songs.add(s);
						} else {
							Log.error("No songs found for URI " + uri.toString());
							return handled;
						}
					}
				}
				else
				{
					// A scheme other than content or file, such as a stream link, becomes a single
					// song_type 2 entry whose path is the full URI.
					Song s = new Song();
					s.song_type = 2;
					s.path = uri.toString();
					songs = new ArrayList<Song>(1);
					songs.add(s);
				}

				Song[] songsArray = new Song[songs.size()];
				songs.toArray(songsArray);

				// Playback of the whole array is started on the UI thread, at the chosen start
				// index.
				mainActivity.runOnUiThread(new PlaySongsAtIndexTask(this, songsArray, startIndex));

				handled = true;
			}
		}
		return handled;
	}

	/**
	 * Static entry point that re-runs playByPath for an instance. retryCount is not reset here, so
	 * each call keeps counting toward the limit.
	 */
	static void retryPlayByPath(IntentHandler intentHandler, String path, Bundle extras) {
		intentHandler.playByPath(path, extras);
	}

	/*
	 * Plays a local file by path, retrying while the file cannot be read yet.
	 */
	void playByPath(String path, Bundle extras)
	{
		// Readability, not mere existence, is what is tested, so a file that exists but cannot be
		// read yet counts as a failure.
		File f = new File(path);
		boolean fileExists = f.canRead();
		// Once retryCount exceeds 3, even a readable file is not played, and the else branch
		// schedules nothing.
		boolean retryEnabled = (retryCount <= 3);

		// Trace for an unreadable file: retries are posted as retryCount goes 0→1, 1→2 and 2→3. On
		// the next failure 3 < 3 is false, the counter becomes 4 and nothing more is scheduled.
		if (fileExists && retryEnabled) {
			Song s = new Song();
			s.song_type = 1;

			// Extras let a caller supply its own id, offset, art, names and a lyrics switch. Title
			// and artist are overwritten if the media store knows the file.
			if (extras != null) {
				s.song_state_requested = true;

				// pull supplemental extras from the supplied Bundle
				s.extern_song_id = extras.getString("com.pelvazo.lyricplayer.EXTERN_ID");
				s.start_offset = extras.getInt("com.pelvazo.lyricplayer.SONG_OFFSET", 0);
				s.album_art_url = extras.getString("com.pelvazo.lyricplayer.ALBUM_ART_PATH");
				s.title = extras.getString("com.pelvazo.lyricplayer.SONG_TITLE");
				s.artist = extras.getString("com.pelvazo.lyricplayer.ARTIST");
				s.lyricsDisabled = extras.getBoolean("com.pelvazo.lyricplayer.DISABLE_LYRICS", false);
			}

			// The media store lookup decides whether the song plays with library metadata or is
			// queued with tags read from the file.
			Cursor c = MediaQueries.queryByPath(mainActivity.getApplicationContext(), path);

			// path under which the song was found in the media store
			String libraryPath = path;

			try
			{
				boolean foundInMediaStore = false;

				if( c != null && c.moveToFirst() ) {
					foundInMediaStore = true;
				} else {
					if (path.startsWith("/sdcard")) {
						// Retries with the /sdcard prefix replaced by the external storage path,
						// so "/sdcard/Music/a.mp3" becomes "<external dir>/Music/a.mp3", the form
						// the media store may hold.
						libraryPath = path.replaceAll("^/sdcard", Environment.getExternalStorageDirectory().getAbsolutePath());
						// The first cursor is closed before c is reassigned, because the finally
						// block closes only the latest cursor.
						if (c != null) {
							c.close();
						}
						c = MediaQueries.queryByPath(mainActivity.getApplicationContext(), libraryPath);
						if (c != null && c.moveToFirst()) {
							foundInMediaStore = true;
						}
					}
				}

				if (foundInMediaStore) {
					Log.debugTagged("LyricPlayer", "AbsMainActivity.playByPath: Found song metadata in library");
					s.song_id = c.getInt(c.getColumnIndex(MediaStore.Audio.Media._ID));
					s.artist = c.getString(c.getColumnIndex(MediaStore.Audio.Media.ARTIST));
					s.album = c.getString(c.getColumnIndex(MediaStore.Audio.Media.ALBUM));
					s.title = c.getString(c.getColumnIndex(MediaStore.Audio.Media.TITLE));
					// Uses the path under which the library found the file, which may be the
					// rewritten one.
					s.path = libraryPath;

					mainActivity.runOnUiThread(new PlaySongTask(this, s));

				} else {  // song not in media store
					Log.debug("AbsMainActivity.playByPath: No metadata in system library.  Attempting to get own");

					// The scanner receives the original path together with a ClearMediaCacheTask
					// bound to this handler.
					MediaScanner.init(mainActivity);
					MediaScanner.postMediaScan( path, new ClearMediaCacheTask(this) );

					// load the song tags
					s.path = path;
					// Tags read from the file fill in what the media store could not provide.
					TagEditor.fillSongFromTag(s);
					mainActivity.runOnUiThread(new QueueSongTask(this, s));
				}
			} finally {
				if (c != null) {
					c.close();
				}
			}
		} else {
			// The post-increment compares the old value, so this branch posts at most three
			// retries, each 400 ms later.
			if (retryCount++ < 3) {
				Log.info("Could not read file " + path + ".  Failed attmepts: " + retryCount);
				handler.postDelayed(new DeliverResultTask(this, path, extras), 400);
			}
		}
	}

	/**
	 * Only the first entry decides the outcome. A ShoutCast type turns its path into a station's
	 * stream and tune URL; otherwise every parsed song is played. An empty result does nothing.
	 */
	static void processStreamPls(IntentHandler intentHandler, InputStream stream) {
		Log.info("TWUriParser: processStreamPLS");
		Song[] songs = new ParserPLS().parse(stream);
		if (songs.length != 0) {
			if (Song.isShoutCast(songs[0].song_type)) {
				ShoutCastStation station = new ShoutCastStation();
				station.stream_url = station.tune_url = songs[0].path;
				intentHandler.mainActivity.runOnUiThread(new PlayStationTask(intentHandler, station));
			} else {
				intentHandler.mainActivity.runOnUiThread(new PlaySongsTask(intentHandler, songs));
			}
		}
	}

	private CatSearchRequest.ParcelableRequest buildSearchRequest(String term) {
		final CatSearchRequest.ParcelableRequest req = new CatSearchRequest.ParcelableRequest();
		// A leading "@" limits the search to users and "#" to hashtags, with the marker removed,
		// so "@bob" searches users for "bob". Any other term, including an empty one, is searched
		// unchanged in seven categories.
		if(term.startsWith("@")) {
			req.getCategories().add(CatSearchRequest.Category.USERS);
			req.setQuery(term.substring(1));
		} else if(term.startsWith("#")) {
			req.getCategories().add(CatSearchRequest.Category.HASHTAGS);
			req.setQuery(term.substring(1));
		} else {
			req.getCategories().add(CatSearchRequest.Category.ARTISTS);
			req.getCategories().add(CatSearchRequest.Category.HASHTAGS);
			req.getCategories().add(CatSearchRequest.Category.LYRICS);
			req.getCategories().add(CatSearchRequest.Category.MENTIONS);
			req.getCategories().add(CatSearchRequest.Category.SONGS);
			req.getCategories().add(CatSearchRequest.Category.USERS);
			req.getCategories().add(CatSearchRequest.Category.LOCAL);
			req.setQuery(term);
		}
		return req;
	}

	private void handleSearch(String query) {
		// A hashtag opens a grid with art links requested. Any other query, including one starting
		// with "@", goes through buildSearchRequest.
		if(query.startsWith("#")) {
			// display the #hashtag grid fragment.
			HashtagGridFragment hashtagFragment = new HashtagGridFragment();
			String hashtag = query.substring(1);
			CatSearchRequest.ParcelableRequest req = new CatSearchRequest.ParcelableRequest();
			req.setQuery(hashtag);
			req.getCategories().add(CatSearchRequest.Category.HASHTAGS);
			req.setGetArtLinks(true);

			Bundle extras = new Bundle();
			extras.putParcelable("request", req);
			hashtagFragment.setArguments(extras);
			mainActivity.getScreenNavigator().show(hashtagFragment);
		}
		else {
			CatSearchRequest.ParcelableRequest request = buildSearchRequest(query);
	    	CatSearchResultsActivity results = new CatSearchResultsActivity();
	    	results.setArguments(request, true, false);
	    	mainActivity.getScreenNavigator().show(results);
		}
	}

	private boolean handleMediaSearchSuggestion() {
		Uri data = incomingIntent.getData();
		List<String> segments = data.getPathSegments();
		Log.debug("Media search URI: " + data.toString());
		Iterator<String> iterator = segments.iterator();
		while(iterator.hasNext()) {
			Log.debug("Segment: " + iterator.next());
		}
		if (segments != null) {
			// With no path segments, the term is cut from the query string between its last "="
			// and its last "/". "query=love/" gives "love", so the query needs both characters in
			// that order.
			if(segments.size() == 0) {
				// Grab the search term from the uri
				String query = data.getQuery();
				String searchTerm = query.substring(query.lastIndexOf("=")+1, query.lastIndexOf("/"));
				handleSearch(searchTerm);
				return true;
			}
			// Otherwise the URI must end in type/id with a numeric id, so ".../album/12" shows
			// album 12. For "song", a song missing from the media store returns false.
			int id = Integer.valueOf( segments.get(segments.size() - 1));
			String type = segments.get(segments.size() - 2);
			if("album".equals(type)) {
        		Bundle extras = new Bundle();
        		extras.putInt("album_id", id);

        		SongsListActivity songsListActivity = new SongsListActivity();
        		songsListActivity.setArguments(extras);
        		mainActivity.getScreenNavigator().show(songsListActivity);

        		return true;
			} else if("artist".equals(type)) {
				AlbumsListActivity albumsListActivity = new AlbumsListActivity();
				albumsListActivity.setArguments(id, null);
				mainActivity.getScreenNavigator().show(albumsListActivity);
				return true;
			} else if("song".equals(type)) {
				try {
					Song song = new Song(mainActivity.getApplicationContext(), id);
					mainActivity.getMediaPlayerHelper().startPlayingMusic(new Song [] { song }, 0);
					return true;
				} catch (Song.SongNotFoundException snfe) {
					return false;
				}
			} else if("playlist".equals(type)) {
        		Bundle extras = new Bundle();
        		extras.putInt("playlist_id", id);

        		SongsListActivity songsListActivity = new SongsListActivity();
        		songsListActivity.setArguments(extras);
        		mainActivity.getScreenNavigator().show(songsListActivity);
				return true;
			}
		}
		return false;
	}

	/**
	 * Segments are scanned in order, and the first known one with a non-empty uuid opens its
	 * screen and returns true. Unknown segments are logged and skipped; a known segment without a
	 * uuid moves on to the next segment.
	 */
	private boolean handleProfileUri(Uri uri, List<String> paths) {
		for( String path : paths ) {
			String uuid = uri.getQueryParameter("uuid");

			// Listener web services
			// -- Activity
			if( "playHistory".equals(path) ) {

				// pelvazo://profile/playHistory?uuid=...

				if (StringUtils.isNotEmpty(uuid)) {
					SongHistoryActivity song = new SongHistoryActivity();
					song.setArguments(uuid, false);
					mainActivity.getScreenNavigator().show( song );
					return true;
				}

			// -- Explore
			} else if( "topArtists".equals(path) ) {

				// pelvazo://profile/topArtists?uuid=...

				if (StringUtils.isNotEmpty(uuid)) {
			        TopArtistsActivity activity = new TopArtistsActivity();
					Bundle arguments = new Bundle();
					arguments.putString("user_uuid", uuid);
					activity.setArguments(arguments);
					mainActivity.getScreenNavigator().show(activity);
					return true;
				}

			} else if( "likesComments".equals(path) ) {

				// pelvazo://profile/likesComments?uuid=...

				if (StringUtils.isNotEmpty(uuid)) {
					LikesAndCommentsActivity activity = new LikesAndCommentsActivity();
					activity.setArguments(uuid);
					mainActivity.getScreenNavigator().show(activity);
					return true;
				}

			} else if( "shares".equals(path) ) {

				// pelvazo://profile/shares?uuid=...

				if (StringUtils.isNotEmpty(uuid)) {
					SongHistoryActivity share = new SongHistoryActivity();
					Bundle args = new Bundle();
					args.putString("user_uuid", uuid);
					args.putString("filter_string", "share");
					args.putBoolean("current_user", false);
					share.setArguments(args);
					mainActivity.getScreenNavigator().show( share );
					return true;
				}

			} else if( "followers".equals(path) ) {

				// pelvazo://profile/followers?uuid=...

				if (StringUtils.isNotEmpty(uuid)) {
					FansActivity followers = new FansActivity();
					followers.setArguments(new ListenerProfileInfo(uuid));
					mainActivity.getScreenNavigator().show( followers );
					return true;
				}

			} else if( "following".equals(path) ) {

				// pelvazo://profile/following?uuid=...

				if (StringUtils.isNotEmpty(uuid)) {
					MusesActivity muses = new MusesActivity();
					muses.setArguments(new ListenerProfileInfo(uuid));
					mainActivity.getScreenNavigator().show( muses );
					return true;
				}

			} else if( "topSongs".equals(path) ) {

				// pelvazo://profile/topSongs?uuid=...

				if (StringUtils.isNotEmpty(uuid)) {
					TopSongsGridFragment songs = new TopSongsGridFragment();
					songs.setArguments(uuid, null);
					mainActivity.getScreenNavigator().show(songs);
					return true;
				}
			} else {
				Log.error("Ignored unknown profile URI " + uri);
			}
		}
		return false;
	}

	/**
	 * Every part of the intent is optional. Nothing is sent when the method parameter is missing
	 * or not one of the five names handled below.
	 */
	private boolean handleIntentUri(Uri uri) {
		boolean handled = false;
		// Builds and launches an intent described by the URI's parameters, e.g.
		// pelvazo://intent?action=com.example.app.Open&extras={"playlistId":6}&packageName=com.example.app&className=com.example.app.Viewer
		Intent intent = new Intent();

        String action = Uri.decode( uri.getQueryParameter("action") );
        if( StringUtils.isNotEmpty(action) ) {
        	intent.setAction(action);
        }

        String categories = Uri.decode( uri.getQueryParameter("categories") );
        if( StringUtils.isNotEmpty(categories) ) {
        	// The value is split on commas, so "a,b" adds two categories.
        	String[] categoryList = categories.split(",");
            for( String category : categoryList ) {
            	intent.addCategory(category);
            }
        }

        String data = Uri.decode( uri.getQueryParameter("data") );
        String type = Uri.decode( uri.getQueryParameter("type") );
        // setDataAndType is needed when both are present, because setData and setType each clear
        // the other.
        if( StringUtils.isNotEmpty(data) ) {
            if( StringUtils.isNotEmpty(type) ) {
            	intent.setDataAndType( Uri.parse(data), type );
            } else {
            	intent.setData( Uri.parse(data) );
            }
        } else {
            if( StringUtils.isNotEmpty(type) ) {
            	intent.setType(type);
            }
        }

        String className = Uri.decode( uri.getQueryParameter("className") );
        String packageName = Uri.decode( uri.getQueryParameter("packageName") );
        // An explicit component is set only when both names are given; either one alone is
        // ignored.
        if( StringUtils.isNotEmpty(className) && StringUtils.isNotEmpty(packageName) ) {
        	intent.setClassName(packageName, className);
        }

        String flags = Uri.decode( uri.getQueryParameter("flags") );
        if( StringUtils.isNotEmpty(flags) ) {
        	try {
        		int intFlags = Integer.parseInt(flags);
            	// The two URI-permission grant bits are always cleared while other bits pass
            	// through, so flags=3 (read 1 plus write 2) becomes 0.
            	intent.setFlags(intFlags & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        	} catch (NumberFormatException nfe) {
        		Log.debug("Ignoring URL's invalid flags param: " + flags);
        	}
        }

        String extras = Uri.decode( uri.getQueryParameter("extras") );
        if( StringUtils.isNotEmpty(extras) ) {
        	try {
				JSONObject json = new JSONObject(extras);

		      	Iterator<String> it = json.keys();
		      	while (it.hasNext()) {
		      		String next = it.next();
		        	try {
			        	String value = json.getString(next);
	        			// Values are typed by their string form: "true" or "false" becomes a
	        			// boolean, integer text an int, and anything else a string.
	        			// {"playlistId":6} gives int 6, while {"x":"1.5"} gives the string "1.5".
	        			if ("true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value)) {
		            		intent.putExtra( next, json.getBoolean(next) );
	        			} else {
	        				try {
			            		intent.putExtra( next, Integer.parseInt(value));
	        				} catch (NumberFormatException nfe) {
			            		intent.putExtra( next, value );
	        				}
	        			}
		        	} catch (JSONException e) {
		        		// A bad key is logged and the loop goes on with the rest. Invalid JSON as
		        		// a whole drops every extra, as caught below.
		        		Log.warningWithThrowable("Could not parse extra " + next, e);
		        	}
		        }

			} catch (JSONException e) {
        		Log.warningWithThrowable("Could not parse extras from URL: " + extras, e);
			}
        }

        // The check runs after the intent is fully built, so it sees the final action, data, type
        // and component.
        if (targetsPrivateComponent(intent)) {
        	Log.debug("Ignoring URL's intent aimed at a private component of this app: " + uri.toString());
        	return handled;
        }

        // The permission parameter is used only by the two broadcast methods that take it.
        String method = Uri.decode( uri.getQueryParameter("method") );
        String permission = Uri.decode(uri.getQueryParameter("permission"));

        // Launch failures are caught and logged for activities and services. The broadcast calls
        // have no such handling.
        if( "startActivity".equals(method) ) {
        	try {
        		mainActivity.startActivity(intent);
        	} catch (ActivityNotFoundException e) {
        		Log.verboseWithThrowable("Unable to start activity for uri: " + uri.toString(), e);
        	}

        } else if( "startService".equals(method) ) {
        	try {
        		mainActivity.startService(intent);
        	} catch (SecurityException se) {
        		Log.verboseWithThrowable("Unable to start service for uri: " + uri.toString(), se);
        	}

        } else if( "sendBroadcast".equals(method) ) {
            // With a permission, only receivers that hold it get the broadcast.
            if (StringUtils.isNotEmpty(permission)) {
            	mainActivity.sendBroadcast(intent, permission);
            } else {
            	mainActivity.sendBroadcast(intent);
            }

        } else if( "sendOrderedBroadcast".equals(method) ) {
            if (StringUtils.isNotEmpty(permission)) {
            	mainActivity.sendOrderedBroadcast(intent, permission);
            } else {
            	mainActivity.sendOrderedBroadcast(intent, null);
            }

        } else if( "sendStickyBroadcast".equals(method) ) {
        	mainActivity.sendStickyBroadcast(intent);
        }

        return handled;
	}

	// A link may reach what any app may start, but not this app's components that are not exported.
	private boolean targetsPrivateComponent(Intent intent) {
		// Resolves with flags 0 against activities, services and receivers together. A single
		// match in this package whose component is not exported blocks the whole intent, while
		// exported components here and components of other apps pass.
		String own = mainActivity.getPackageName();
		PackageManager pm = mainActivity.getPackageManager();
		List<ResolveInfo> targets = new ArrayList<ResolveInfo>();
		targets.addAll(pm.queryIntentActivities(intent, 0));
		targets.addAll(pm.queryIntentServices(intent, 0));
		targets.addAll(pm.queryBroadcastReceivers(intent, 0));
		for (ResolveInfo info : targets) {
			// Activity and receiver matches fill activityInfo; service matches fill serviceInfo.
			ComponentInfo ci = (info.activityInfo != null) ? info.activityInfo : info.serviceInfo;
			if (ci != null && own.equals(ci.packageName) && !ci.exported) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the current Song or null if there isn't one queued.
	 */
	private Song getCurrentSong() {
		// Reads whatever song the activity's property state holds at this moment, which may be
		// null.
		return mainActivity.getPropertyStates().getPropertyStateSong().getValue();
	}

	/*
	 * Internal arguments travel as a Bundle serialized to a byte array extra.
	 */
	public static void putInternalArgs(Intent intent, Bundle args) {
		// Stored as bytes rather than as a Bundle extra. getInternalArgs unpacks it with the
		// application's class loader, so the bundle's app-defined parcelables can be rebuilt.
		intent.putExtra(INTERNAL_ARGS_KEY, AndroidUtils.bundleToBytes(args));
	}
	
	private Bundle getInternalArgs(Intent intent) {
		// A null intent gives null without touching the extras.
		return (intent != null) ? AndroidUtils.bytesToBundle(intent.getByteArrayExtra(INTERNAL_ARGS_KEY), mainActivity.getApplicationContext().getClassLoader()) : null;
	}

	public static void putNewsItemType(Intent intent, final NewsNotifierResponse.Item.Type newsType) {
		// Stores the enum constant's name, or a null extra when no type is given.
		intent.putExtra(NEWS_ITEM_TYPE_KEY, newsType != null ? newsType.name() : null);
	}
	
	public static boolean isPelvazoUri(String uriString) {
		return !TextUtils.isEmpty(uriString) && "pelvazo".equals(Uri.parse(uriString).getScheme());
	}

}
