/*
 * Hosts the community section as a tab inside MainActivity. A JavaScript-enabled web view shows
 * community pages, and small launcher objects plus a script bridge let those pages trigger native
 * actions. initState picks the first page from extras the parent hands over, building a query
 * string from the current song, the user and the last stored location, or it restores saved web
 * state. Pages can play a short audio sample through one MediaPlayer, which playSample and
 * stopSample create and release, with a handler that ends each sample after 30 seconds. Every use
 * of getParent casts it to MainActivity, so the activity works only while hosted by it.
 */
package com.pelvazo.lyricplayer.android.community;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.pelvazo.lyricplayer.android.MainActivity;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.lyricplayer.android.common.URLParser;
import com.pelvazo.lyricplayer.android.common.User;
import com.pelvazo.lyricplayer.android.common.activity.PopupDialog;
import com.pelvazo.lyricplayer.android.community.maps.MusicMapActivity;
import com.pelvazo.lyricplayer.android.exception.CommunicationException;
import com.pelvazo.lyricplayer.android.service.PelvaZoDownloader;
import com.pelvazo.lyricplayer.android.tabs.TabChildActivity;
import com.pelvazo.lyricplayer.android.video.GeneralVideoResultsActivity;
import com.pelvazo.lyricplayer.android.video.YouTubeSearch;
import com.pelvazo.lyricplayer.android.video.YouTubeVideo;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class CommunityActivity extends Activity implements TabChildActivity {

	/** Static Strings for intent parameters to this action */
	public static final String KEY_ARTIST = "artist";
	public static final String KEY_TITLE = "title";
	public static final String KEY_ALBUM = "album";
	public static final String KEY_POSITION = "position";
	public static final String KEY_USER = "user";
	public static final String KEY_GO_HOME = "home";
	public static final String KEY_LAUNCH_FREE_DOWNLOADS = "freedownloads";
	public static final String KEY_LAUNCH_BUY_SONG = "buysong";
	public static final String KEY_URL = "goto_url";
	
	/**
	 * Free-music page, loaded with a user query parameter appended when a user id is known.
	 */
	public static final String URL_DOWNLOAD_FREE_MUSIC = "http://www.musiccommunity.example/wiki/community-free-music";

	private static final String URL_COMMUNITY_LIVE =
		"http://www.musiccommunity.example/wiki/community-android/community.php";

	private static final String URL_COMMUNITY_TEST =
		"http://www.musiccommunity.example/wiki/community-android/community.php";

	/**
	 * Ends in "?" so initState appends the artist parameter directly and further parameters with
	 * "&".
	 */
	private static final String URL_COMMUNITY_BUY_SONG = "http://www.musiccommunity.example/wiki/community-android/napster-buy-track.php?";
	
	/**
	 * A playlist id is appended directly to this prefix to form the feed address that
	 * PlaylistActivityLauncher fetches.
	 */
	public static final String URL_PLAYLIST_FEED_PREFIX = "http://feeds.musiccommunity.example/music/services/getPlaylistXML?playlistId=";
	
	/**
	 * Request code for every map launch; onActivityResult only passes results on to the
	 * superclass.
	 */
	private static final int MUSIC_MAP_ACTION = 1;

	private ImageButton mStopButton;
	private TextView mSampleText;
	private ProgressBar mSampleBuffering;
	private LinearLayout mSampleLayout;
	/**
	 * Created with the activity on the main thread, so runnables posted here run on the main
	 * thread; it also holds the pending sample stop.
	 */
	private Handler mHandler = new Handler();
	private RelativeLayout mLinLayout;
	private Animation mAnim_in;
	private Animation mAnim_out;
	private ProgressBar mProgress;
	private WebView mWebView;
	/**
	 * The single sample player; null whenever no sample is loaded, and released before it is
	 * replaced or dropped.
	 */
	private MediaPlayer mMPlayer;
	/**
	 * Posted 30 seconds after a sample starts so no sample plays longer than that; cancelled
	 * whenever a new sample begins or the activity is destroyed.
	 */
	private final Runnable mStopSampleRunnable = new Runnable() {
		@Override
		public void run() {
			stopSample();
		}
	};
	
	/**
	 * Last known position read from preferences by updateLocation, 0.0 when nothing was stored,
	 * and sent as lat and lng on the default community page.
	 */
	public float latitude;
	public float longitude;
	
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		setContentView(R.layout.community);
		
		mSampleLayout = (LinearLayout) findViewById(R.id.layout_sample);
		mSampleText = (TextView) findViewById(R.id.text_sample);
		mSampleBuffering = (ProgressBar) findViewById(R.id.progress_sample);
		mStopButton = (ImageButton) findViewById(R.id.img_stop_sample);
		mWebView = (WebView) findViewById(R.id.community_webview);
		mLinLayout = (RelativeLayout) findViewById(R.id.main_layout);
		mProgress = (ProgressBar) findViewById(R.id.progress);

		mStopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopSample();
			}
		});

		
		mAnim_in = AnimationUtils.loadAnimation(this, R.anim.push_up_in);
		mAnim_out = AnimationUtils.loadAnimation(this, R.anim.push_up_out);
		
		// Pages call back into native code through the bridge added below, which needs JavaScript
		// enabled.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setSupportZoom(false);
	    mWebView.setBackgroundColor(0); // make background transparent

	    // Each launcher is handed to the web view client, which routes page addresses to it; every
	    // launcher reaches back into this activity or its parent.
	    PelvaZoWebViewClient c = new PelvaZoWebViewClient(this);
	    c.setLauncher(new MapActivityLauncher());
	    c.setVideoSearchLauncher(new VideoSearchActivityLauncher());
	    c.setGoBackHomeLauncher(new GoBackHomeLauncher());
	    c.setDownloadLauncher(new DownloadActivityLauncher());
	    c.setPlaylistLauncher(new PlaylistActivityLauncher());
	    c.setWebErrorHandler(new WebErrorHandler());
	    c.setShoutwallHandler(new ShoutwallLauncher());
	    mWebView.setWebViewClient(c);
	    
	    PelvaZoChromeClient cc = new PelvaZoChromeClient();
	    mWebView.setWebChromeClient(cc);

	    // Exposed to page scripts under the name "android".
	    mWebView.addJavascriptInterface(new NapsterJavascriptInterface(), "android");

	    
	    // false marks first creation, which lets initState restore saved web state when no extras
	    // are waiting.
	    initState(false);
	    FlurryAgent.onEvent("Community Tab");
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// A new intent reuses this instance, so the page is rebuilt from the parent's current
		// extras without restoring saved state.
		initState(true);
	}
	
	private String getUrl() {
		return URL_COMMUNITY_LIVE;
	}

    /**
     * Chooses the page in a fixed priority: the free-downloads flag, then the buy-song flag, then
     * an explicit KEY_URL, then the default community page. When the parent has no extras, saved
     * state is restored only on first creation. The user sent is the verified email, or
     * "Anonymous" otherwise.
     */
    public void initState(boolean fResume) {
    	String sArtist = "";
    	String sTitle = "";
    	String sAlbum = "";
    	
    	User user = User.getInstance(this);
    	String sUser = "Anonymous";
    	if(user.isVerified) {
    		sUser = user.email;
    	}

    	// Refreshed first so the default page below carries the latest stored position.
    	updateLocation();

		Bundle extras = ((MainActivity) getParent()).getExtras("com_main_web");
		if (extras != null) {
			if(extras.getBoolean(KEY_LAUNCH_FREE_DOWNLOADS, false)) {
				// Only this branch swaps in the temporary id for unverified users; if that id is
				// null, no user parameter is added.
				if(!user.isVerified) {
					sUser = user.temporaryId;
				}
				mWebView.loadUrl(URL_DOWNLOAD_FREE_MUSIC + (sUser != null ? "?user=" + Uri.encode(sUser) : ""));
			}else if(extras.getBoolean(KEY_LAUNCH_BUY_SONG, false)) {
				sArtist = extras.getString(KEY_ARTIST);
				sTitle = extras.getString(KEY_TITLE);
				sAlbum = extras.getString(KEY_ALBUM);
				// The artist key is always present, even with no artist. For example, artist "A
				// B", no album, title "C" and user "Anonymous" give the buy-song address followed
				// by artist=A+B&title=C&user=Anonymous, since URLEncoder turns spaces into plus
				// signs.
				String url = URL_COMMUNITY_BUY_SONG + "artist=";
				try {
					if(sArtist != null) {
						url += URLEncoder.encode(sArtist, "UTF-8");
					}
					
					if(sAlbum != null) {
						url += "&album=" + URLEncoder.encode(sAlbum, "UTF-8");
					}
					
					if(sTitle != null) {
						url += "&title=" + URLEncoder.encode(sTitle, "UTF-8");
					}
					
					if(sUser != null) {
						url += "&user=" + URLEncoder.encode(sUser, "UTF-8");
					}
					
					Log.v("LyricPlayer", "Launching community with: " + url);
					mWebView.loadUrl(url);
				} catch (UnsupportedEncodingException e) {
					Log.e("LyricPlayer", "Unable to encode one of the parameters we were sending to the community buy area");
					// go to community anyway
					mWebView.loadUrl(getUrl() + "?ver=" + "1.71");
				}
			}else if (extras.getString(KEY_URL) != null) {
				mWebView.loadUrl(extras.getString(KEY_URL));
			} else {
				// After a tab click the song fields stay as empty strings, which are not null, so
				// the address still gets "&artist=&album=&title=".
				if (!extras.getBoolean("tab_clicked", false)) {
					sArtist = extras.getString(KEY_ARTIST);
					sTitle = extras.getString(KEY_TITLE);
					sAlbum = extras.getString(KEY_ALBUM);
				}
	
				try {
					String url = getUrl() + "?ver=" + "1.71";
					if(sArtist != null) {
						url += "&artist=" + URLEncoder.encode(sArtist, "UTF-8");
					}
						
					if(sAlbum != null) {
						url += "&album=" + URLEncoder.encode(sAlbum, "UTF-8");
					}
						
					if(sTitle != null) {
						url += "&title=" + URLEncoder.encode(sTitle, "UTF-8");
					}
						
					if(sUser != null) {
						url += "&user=" + URLEncoder.encode(sUser, "UTF-8");
					}
						
					// With no stored location this appends "&lat=0.0&lng=0.0".
					url += "&lat=" + String.valueOf(latitude) + "&lng=" + String.valueOf(longitude);
					
					Log.v("LyricPlayer", "Launching community with: " + url);
					mWebView.loadUrl(url);
				} catch (UnsupportedEncodingException e) {
					Log.e("LyricPlayer", "Unable to encode one of the parameters we were sending to community");
					mWebView.loadUrl(getUrl() + "?ver=" + "1.71");
				}
			}
		}else {			
			// Restoring only on first creation keeps a new intent from replacing the state of the
			// page already shown.
			if(!fResume) {
				// check to see if we have a saved state
				Bundle b = ((MainActivity) getParent()).getMostRecentState("com_main");
				if (b != null) {
					mWebView.restoreState(b);
				}
			}
		}
		
		// Focus lets the web view take key input, including the back key handled below.
		mWebView.requestFocus();
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back walks the web view's own history first and hands off to the parent only once there
    	// is none; returning true keeps the key from the default handling.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		if (mWebView.canGoBack()) {
    			mWebView.goBack();
    		}else {
    			((MainActivity) getParent()).goBack();
    		}
    		return true;
    	}else {
    		return super.onKeyDown(keyCode, event);
    	}
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
    
    /**
     * Reads from the same preferences file the script bridge uses for the stored account.
     */
    private void updateLocation() {
    	// read the last known location
    	SharedPreferences prefs = getSharedPreferences("PelvaZoPrefsFile", 0);
    	this.latitude = prefs.getFloat("last_location_lat", 0.0f);
    	this.longitude = prefs.getFloat("last_location_lng", 0.0f);
    } 
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pending 30-second stop and any posted sample start so none of them runs
		// against a destroyed activity.
		mHandler.removeCallbacksAndMessages(null);
		stopSample();
		// The web view is detached from the layout before it is destroyed.
		mLinLayout.removeAllViews();
		mWebView.destroy();
		
		Log.v("LyricPlayer", "CommunityActivity - onDestroy()");
	}
    
    @Override
 	public void onTabSaveInstanceState(Bundle state) {
    	// Web history and page go into the parent's bundle; initState later restores from the
    	// parent's most recent state.
    	mWebView.saveState(state);
     	return;
     }
    
    @Override
 	public Object onTabSaveObject() {
 		// No object is kept across tab saves.
 		return null;
 	}
    
    /**
     * Only one sample plays at a time: any previous player is stopped and released before a new
     * one is made. Playback begins asynchronously in onPrepared, not here.
     */
    private void playSample(final String url) {
    	if (!StringUtils.hasChars(url) ) {
    		Toast.makeText(CommunityActivity.this, "Invalid Sample URL", Toast.LENGTH_LONG).show();
    		return;
    	}
    	
    	Log.d("LyricPlayer", "Attempting to play sample: " + url);
    	// A stop timer left from a previous sample would otherwise cut the new one short.
    	mHandler.removeCallbacks(mStopSampleRunnable);
    	
    	if (mMPlayer != null) {
    		if (mMPlayer.isPlaying())
    			mMPlayer.stop();
    		
    		mMPlayer.release();
    		mMPlayer = null;
    	}
    	
		// Shows the panel in its buffering form; the stop button appears only once the sample is
		// ready.
		mSampleLayout.startAnimation(mAnim_in);
		mSampleLayout.setVisibility(View.VISIBLE);
		mSampleText.setText(R.string.buffering_sample);
		mStopButton.setVisibility(View.GONE);
		mSampleBuffering.setVisibility(View.VISIBLE);
    	
    	mMPlayer = new MediaPlayer();
    	mMPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				mp.start();
				
				Log.d("LyricPlayer", "Sample prepared: " + url);
				
				// Posted so the view changes go through the main-thread handler.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mStopButton.setVisibility(View.VISIBLE);
						mSampleBuffering.setVisibility(View.GONE);
						mSampleText.setText(R.string.playing_sample);
						
					}
				});

				mHandler.removeCallbacks(mStopSampleRunnable);
				// Caps each sample at 30000 ms, that is 30 seconds, counted from the moment it
				// starts playing.
				mHandler.postDelayed(mStopSampleRunnable, 30000);
			}
		});

        mMPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				Log.d("LyricPlayer", "Song Sample completed");
        		stopSample();
			}
		});
        
        try {
			mMPlayer.setDataSource(url);
		}catch (Exception e) {
			// Any failure to set the source ends here; stopSample hides the panel and releases the
			// new player before the return.
			Log.e("LyricPlayer", "Could not play sample", e);
			Toast.makeText(CommunityActivity.this, "Could not play sample url", Toast.LENGTH_LONG).show();
			stopSample();
			return;
		}
        // Returns at once; onPrepared starts playback once enough is buffered.
        mMPlayer.prepareAsync();
    }
    
    /**
     * Can be called when nothing plays: the panel animates out only if it is visible, and the
     * player is released only if one exists. It is reached from the stop button, the timer,
     * completion, a failed source and onDestroy.
     */
    private void stopSample() {
    	
    	if (mSampleLayout.getVisibility() == View.VISIBLE) {
    		mSampleLayout.startAnimation(mAnim_out);
    		mSampleLayout.setVisibility(View.GONE);
    	}
    	
		if (mMPlayer != null) {
			if (mMPlayer.isPlaying())
				mMPlayer.stop();
			
			mMPlayer.release();
			mMPlayer = null;
		}
    }
    
    /** The address of the page the web view shows, kept by the chrome client for the bridge. */
    private volatile String mPageUrl;
    
    /**
     * Methods of this class are called from page scripts and act on the enclosing activity's
     * state.
     */
    final class NapsterJavascriptInterface {
    	
    	public NapsterJavascriptInterface() {
    	}
    	
    	/** The stored account is handed only to pages of the community host. */
    	private boolean isCommunityPage() {
    		// Compares hosts case-insensitively; a page on another host gets false, as does any
    		// call made before a progress update has recorded an address.
    		return mPageUrl != null && Uri.parse(URL_COMMUNITY_LIVE).getHost().equalsIgnoreCase(Uri.parse(mPageUrl).getHost());
    	}
    	
    	/**
    	 * Both values are written together and committed at once; calls from other hosts are
    	 * ignored without notice.
    	 */
    	public void storeNapsterCredentials(String user, String pass) {
    		if (!isCommunityPage()) {
    			return;
    		}
    		SharedPreferences prefs = getSharedPreferences("PelvaZoPrefsFile", 0);
    		SharedPreferences.Editor editor = prefs.edit();
    		editor.putString("napster_user", user);
    		editor.putString("napster_pass", pass);
    		editor.commit();
    	}
    	
    	/**
    	 * null both for other hosts and when nothing was stored.
    	 */
    	public String getNapsterUser() {
    		if (!isCommunityPage()) {
    			return null;
    		}
    		SharedPreferences prefs = getSharedPreferences("PelvaZoPrefsFile", 0);
    		String user = prefs.getString("napster_user", null);

    		return user;
    	}
    	
    	public String getNapsterPass() {
    		if (!isCommunityPage()) {
    			return null;
    		}
    		SharedPreferences prefs = getSharedPreferences("PelvaZoPrefsFile", 0);
    		String pass = prefs.getString("napster_pass", null);

    		return pass;
    	}
    	
    	public void playSongSample(final String url) {		
    		// Bridge calls do not arrive on the main thread, so the sample is started through the
    		// handler, where the player and views are touched.
    		mHandler.post(new Runnable() {
    			@Override
    			public void run() {
    				playSample(url);
    			}
    		});
    	}
    	
    	/**
    	 * The address goes to the downloader service as the extra "download_url".
    	 */
    	public void downloadSong(String url, String artist, String album, String title, int trackNum) {
    		if(!StringUtils.hasChars(url)) {
    			Toast.makeText(CommunityActivity.this, "Invalid Download URL", Toast.LENGTH_LONG).show();
    			return;
    		}
    		
    		Intent intent = new Intent(CommunityActivity.this, PelvaZoDownloader.class);
			intent.putExtra("download_url", url);
			startService(intent);
    	}
    }
    
    /**
     * Hands a download address to the parent.
     */
    class DownloadActivityLauncher {
    	public void launchOnUrl(String url) {
    		((MainActivity) getParent()).downloadFile(url);
    	} 	
    }
    
    /**
     * Switches to the library tab; the address is not read.
     */
    class GoBackHomeLauncher {
    	public void launchOnUrl(String url) {
    		((MainActivity) getParent()).setCurrentTab("lib_main", null, true);
		}
    }
    
	class MapActivityLauncher {
		public void launchOnUrl(String url) {
			
			// Reads the first two query parameters by position, not by name:
			// "...?latitude=1.5&longitude=2.0" gives "1.5" and "2.0", passed on as strings.
			if(url.contains("latitude") && url.contains("longitude")) {
				String[] pieces = url.split("\\?");
				String params = pieces[1];
				String[] vars = params.split("&");
				
				String lat = vars[0].split("=")[1];
				String lng = vars[1].split("=")[1];
				
				Intent intent = new Intent(CommunityActivity.this, MusicMapActivity.class);;
				intent.putExtra("latitude", lat);
				intent.putExtra("longitude", lng);
			    
			    startActivityForResult(intent, MUSIC_MAP_ACTION);
			}else {
				// Without coordinates the map opens with no position extras.
				Intent intent = new Intent(CommunityActivity.this, MusicMapActivity.class);;
			    
			    startActivityForResult(intent, MUSIC_MAP_ACTION);
			}
		}
		
		/**
		 * Unless the address contains both "artist" and "title", the map opens with no extras.
		 */
		public void launchOnWorldUrl(String url) {
			// if we have an artist and title, get them
			if(url.contains("artist") && url.contains("title")) {
				String[] pieces = url.split("\\?");
				String params = pieces[1];
				String[] vars = params.split("&");
				
				String artist = "";
				String title = "";
				
				try {
					for(String s : vars) {
						String[] values = s.split("=");
						
						// Pairs are matched by their decoded, lower-cased name; a pair such as
						// "artist=" splits into one piece and is skipped, leaving artist empty.
						if(values.length == 2) {
							if(URLDecoder.decode(values[0], "UTF-8").toLowerCase().equals("artist")) {
								artist = URLDecoder.decode(values[1], "UTF-8");
							}
							
							if(URLDecoder.decode(values[0], "UTF-8").toLowerCase().equals("title")) {
								title = URLDecoder.decode(values[1], "UTF-8");
							}
						}
					}
					artist = artist.replace("+", " ");
					title = title.replace("+", " ");
				}catch(UnsupportedEncodingException e) {
					Log.e("LyricPlayer", "Unable to parse artist and title for world map");
					return;
				}
				
				Intent intent = new Intent(CommunityActivity.this, MusicMapActivity.class);
				// The world view always starts at zero coordinates, given as strings.
				intent.putExtra("latitude", "0");
				intent.putExtra("longitude", "0");
				intent.putExtra("artist", artist);
				intent.putExtra("title", title);
			    
			    startActivityForResult(intent, MUSIC_MAP_ACTION);
			}else {
				Intent intent = new Intent(CommunityActivity.this, MusicMapActivity.class);;
			    
			    startActivityForResult(intent, MUSIC_MAP_ACTION);
			}
		}
	}
	
	class VideoSearchActivityLauncher {
		/**
		 * Takes the second and third query parameters by position as artist and title and ignores
		 * the first: "?q=x&a=Foo+Bar&t=Baz" yields "Foo Bar" and "Baz".
		 */
		public void launchOnUrl(String url) {
			
			String[] pieces = url.split("\\?");
			String params = pieces[1];
			String[] vars = params.split("&");
			
			String artist = "";
			String title = "";
			
			try {
				artist = URLDecoder.decode(vars[1].split("=")[1], "UTF-8").replace("+", " ");
			}catch(UnsupportedEncodingException e) {
			}
			
			try {
				title = URLDecoder.decode(vars[2].split("=")[1], "UTF-8").replace("+", " ");
			}catch(UnsupportedEncodingException e) {
			}
			
			// Opens the video search tab with these fields.
			Bundle extras = new Bundle();
			extras.putString("artist", artist);
			extras.putString("title", title);
			
			((MainActivity) getParent()).setCurrentTab("video_search", extras, false);
		}
	}
	
	class PlaylistActivityLauncher {
		/**
		 * The first query parameter is the playlist id and the second is its name; if either stays
		 * null, the method returns without fetching.
		 */
		public void launchOnUrl(String url) {
			
			String[] pieces = url.split("\\?");
			String params = pieces[1];
			String[] vars = params.split("&");
			
			String playlistId = null;
			try {
				playlistId = URLDecoder.decode(vars[0].split("=")[1], "UTF-8");
			}catch(UnsupportedEncodingException e) {
			}
			
			String playlistName = null;
			try {
				playlistName = URLDecoder.decode(vars[1].split("=")[1], "UTF-8");
			}catch(UnsupportedEncodingException e) {
			}
			
			if(playlistName == null || playlistId == null) {
				return;
			}
			
			// Copied to final locals so the thread below can use them.
			final String name = playlistName, id = playlistId;
			// the web view calls this on the UI thread, so the fetch runs on a thread of its own
			new Thread() { public void run() {
			try {
				YouTubeSearch s = new YouTubeSearch();

				YouTubeVideo[] videos = s.getVideos(URL_PLAYLIST_FEED_PREFIX + id);
			
				final Bundle b = new Bundle();
				// The bundle is built on the fetch thread and only handed to the UI thread to
				// switch to the video results tab.
				b.putParcelableArray(GeneralVideoResultsActivity.KEY_VIDEOS, videos);
				b.putString(GeneralVideoResultsActivity.KEY_LOADING_MESSAGE, "Loading " + name);
				b.putString(GeneralVideoResultsActivity.KEY_TITLE, name);
				b.putString(GeneralVideoResultsActivity.KEY_COMMUNITY_PLAYLIST_ID, id);
				
				runOnUiThread(new Runnable() { public void run() {
				((MainActivity) getParent()).setCurrentTab("video_results", b, false);
				}});
			} catch (CommunicationException e) {
				// On a communication failure a short message is shown on the main thread, and no
				// tab switch happens.
				runOnUiThread(new Runnable() { public void run() {
				PopupDialog.showMessage(CommunityActivity.this, CommunityActivity.this.getString(R.string.communications_error), Toast.LENGTH_SHORT);
				}});
			} 
			}}.start();
		}
	}
	
	class ShoutwallLauncher {
		public void launchOnUrl(String url) {
			// Parameters are looked up by name and passed on under the profile keys, with
			// prof_song holding the title.
			URLParser parser = new URLParser(url);
			
			String artist = parser.get("artist");
			String album = parser.get("album");
			String title = parser.get("title");

			Bundle b = new Bundle();
			b.putString("prof_artist", artist);
			b.putString("prof_album", album);
			b.putString("prof_song", title);

			((MainActivity) getParent()).setCurrentTab("com_profile", b, false);
		}
	}
	
	class WebErrorHandler {
		public void onError(int errorCode, String description, String failingUrl) {
			// Only failures on http addresses replace the page with the bundled error page; other
			// schemes are left as the web view shows them.
			if(failingUrl.startsWith("http://")) {
				InputStream is;
				
				try {
					is = getAssets().open("community_error.html");

					// The buffer size comes from available(), and one read fills it.
					int size = is.available();
					// Read the entire asset into a local byte buffer.
					byte[] buffer = new byte[size];
					is.read(buffer);
					is.close();
					// Convert the buffer into a string.
					String text = new String(buffer);
					// Feed the text into the web view
					mWebView.loadData(text, "text/html", null);					
				} catch (IOException e) {
					Log.e("LyricPlayer", "Unable to load community_error.html from assets", e);
				}
			}
		}
	}
	
	/**
	 * Each progress update records the current page address for the bridge's host check.
	 */
	class PelvaZoChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int progress) {
			
			super.onProgressChanged(view, progress);
			mPageUrl = view.getUrl();
			
			// The bar shows while a page loads and hides once progress reaches 100.
			if(progress >= 100) {
				mProgress.setVisibility(View.GONE);
			}else {
				mProgress.setVisibility(View.VISIBLE);
			}
		}
	}
}
