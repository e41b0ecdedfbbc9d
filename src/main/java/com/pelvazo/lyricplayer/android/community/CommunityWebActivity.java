/*
 * Shows a community web page inside a parent activity group and turns some page links into
 * switches to other tabs of that parent. onCreate sets up the WebView and installs a
 * PelvaZoWebViewClient that holds the inner handler objects, plus a chrome client that copies load
 * progress and page title onto the parent. initState reads launch extras that the parent holds
 * under "com_main" and picks one URL: the free-music page, the buy-song page, an explicit URL, or
 * the community page carrying track, user and stored location. With no extras on first creation it
 * restores the parent's last saved WebView state instead. Every handler casts getParent() to
 * AbsMainActivity or ActivityGroup, so this activity works only when hosted by such a parent.
 */
package com.pelvazo.lyricplayer.android.community;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.pelvazo.common.Log;
import com.pelvazo.common.exception.CommunicationException;
import com.pelvazo.common.model.YouTubeVideo;
import com.pelvazo.common.twapi.YouTubeSearch;
import com.pelvazo.lyricplayer.android.AbsMainActivity;
import com.pelvazo.lyricplayer.android.LyricPlayerLib;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.common.FlurryAgent;
import com.pelvazo.lyricplayer.android.common.URLParser;
import com.pelvazo.lyricplayer.android.common.User;
import com.pelvazo.lyricplayer.android.common.dialog.MessageDialog;
import com.pelvazo.lyricplayer.android.common.dialog.CommunicationsErrorDialog;
import com.pelvazo.lyricplayer.android.video.AbsGeneralVideoResultsActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

@Deprecated
public class CommunityWebActivity extends Activity {
	
	/**
	 * initState loads this page with "?user=" plus the Uri-encoded username added when a username
	 * is known.
	 */
	public static final String URL_DOWNLOAD_FREE_MUSIC = "http://www.pelvazo.com/wiki/community-free-music";
	
	/**
	 * Keys read by initState from the parent's "com_main" extras; KEY_ARTIST and KEY_TITLE also
	 * name the values handed to "video_search".
	 */
	public static final String KEY_LAUNCH_FREE_DOWNLOADS = "freedownloads";
	public static final String KEY_LAUNCH_BUY_SONG = "buysong";
	public static final String KEY_GO_HOME = "home";
	public static final String KEY_ARTIST = "artist";
	public static final String KEY_TITLE = "title";
	public static final String KEY_ALBUM = "album";
	public static final String KEY_POSITION = "position";
	public static final String KEY_USER = "user";
	public static final String KEY_URL = "goto_url";
	
	/**
	 * getUrl returns only this live address, so every community load, including the fallback
	 * loads, goes here.
	 */
	private static final String URL_COMMUNITY_LIVE = "http://www.pelvazo.com/wiki/community-moto/community.php";
	private static final String URL_COMMUNITY_TEST = "http://www.pelvazo.com/wiki/community-moto/community.php";
	/**
	 * The playlist id is appended to this prefix to form the feed that YouTubeSearch.getVideos
	 * fetches.
	 */
	public static final String URL_PLAYLIST_FEED_PREFIX = "http://lyrics.pelvazo.com/pelvazo/services/getPlaylistXML?playlistId=";		
	
	/**
	 * Ends in "?" so that initState can append "artist=" directly with no separator.
	 */
	private static final String URL_COMMUNITY_BUY_SONG = "http://www.pelvazo.com/wiki/community-android/napster-buy-track.php?";

	private static final int MUSIC_MAP_ACTION = 1;
	
	private WebView mWebView;
	/**
	 * Refreshed by updateLocation from shared preferences before each URL is built; both are 0.0
	 * when nothing is stored.
	 */
	public float latitude;
	public float longitude;
	
        @Override
        protected void onCreate(Bundle icicle) {
        	
            super.onCreate(icicle);
            
            setContentView(R.layout.community);
            
            // enable continuous progress spinner in the top area
            setProgressBarIndeterminate(true);
            
            mWebView = (WebView) findViewById(R.id.community_webview);
            mWebView.getSettings().setJavaScriptEnabled(true);
            // we don't care about the zoom on the community page, so override to false
            mWebView.getSettings().setSupportZoom(false);
            
            // this makes the webview and all its child pages & views default to a transparent 
            // background instead of white
            mWebView.setBackgroundColor(0x00000000);
            
            // setup our custom webview client to properly handle our launching of other activities...
            PelvaZoWebViewClient client = new PelvaZoWebViewClient(this);
            // The handlers call back into this activity's parent and its mWebView, so the client
            // is built only after mWebView has been found.
            client.setLauncher(new CommunityWebActivity.MapActivityLauncher());
            client.setVideoSearchLauncher(new CommunityWebActivity.VideoSearchActivityLauncher());
            client.setGoBackHomeLauncher(new CommunityWebActivity.GoBackHomeLauncher());
            client.setPlaylistLauncher(new CommunityWebActivity.PlaylistActivityLauncher());
            client.setWebErrorHandler(new CommunityWebActivity.WebErrorHandler());
            client.setShoutwallHandler(new CommunityWebActivity.ShoutwallLauncher());
            mWebView.setWebViewClient(client);
            
            mWebView.setWebChromeClient(new PelvaZoChromeClient());

        	// false lets initState restore the saved page when the activity starts with no launch
        	// extras.
        	initState(false);
        }
        
    
	protected void onNewIntent(Intent intent) 
	{
		super.onNewIntent(intent);
		// true stops a launch that carries no extras from restoring older saved state over the
		// page already showing.
		initState(true);
	}
        
    private String getUrl()
    {
    	return URL_COMMUNITY_LIVE;
    }
    
    /**
     * Branches are checked in a fixed order, free downloads, then buy song, then KEY_URL, then the
     * plain community page, so the first flag set in the extras wins.
     */
    public void initState(boolean resume)
    {
        User u = User.getInstance(this);
        String username;
        if (u.isVerified())
        {
        	// Verified users are identified by email; everyone else is sent as "Anonymous", except
        	// on the free-download page.
        	username = u.getEmail();
        }
        else
        {
        	username = "Anonymous";
        }
        
        // Must run before the community URL is built, because that URL carries latitude and
        // longitude.
        updateLocation();
        
    	// The extras come from the parent under "com_main", not from the activity's own Intent.
    	Bundle b = ((AbsMainActivity)getParent()).getExtras("com_main");
		if(b != null)
    	{
    		boolean freeDownloads = b.getBoolean(KEY_LAUNCH_FREE_DOWNLOADS,false);
    		if (freeDownloads)
    		{
    			if (!u.isVerified())
    			{
    				// On the free-download page an unverified user is sent by temporary id; if
    				// that id is null, the "?user=" part is left off entirely.
    				username = u.getTemporaryId();
    			}
    			mWebView.loadUrl(URL_DOWNLOAD_FREE_MUSIC + (username != null ? "?user=" + Uri.encode(username) : ""));
    		}
    		else
    		{
    			boolean buySong = b.getBoolean(KEY_LAUNCH_BUY_SONG,false);
        		if (buySong)
        		{
        			String artist = b.getString(KEY_ARTIST);
        			String title = b.getString(KEY_TITLE);
        			String album = b.getString(KEY_ALBUM);
        			// "artist=" is always added, even when artist is null; for example artist "Foo
        			// Fighters", no album or title, user "Anonymous" gives
        			// "...php?artist=Foo+Fighters&user=Anonymous".
        			String buyUrl = URL_COMMUNITY_BUY_SONG + "artist=";
        			
        			try
        			{
            			if (artist != null)
            			{
            				buyUrl += URLEncoder.encode(artist,"UTF-8");
            			}
            			if (album != null)
            			{
            				buyUrl += "&album=" +  URLEncoder.encode(album,"UTF-8");
            				
            			}
            			if (title != null)
            			{
            				buyUrl += "&title=" +  URLEncoder.encode(title,"UTF-8");
            				
            			}
            			if (username != null)
            			{
            				buyUrl += "&user=" +  URLEncoder.encode(username,"UTF-8");
            				
            			}
            	        Log.v("PelvaZo", "Launching community with: " +  buyUrl);
            	        mWebView.loadUrl(buyUrl);
        			}
        			catch (UnsupportedEncodingException e)
        			{
        				// Any encoding failure drops all parameters and falls back to the bare
        				// community page.
        				Log.e("PelvaZo", "Unable to encode one of the parameters we were sending to the community buy area");
    		            // backup load of community - without parameters
    		            mWebView.loadUrl( getUrl() + "?ver=2.2");  
        			}
        		}
    			else if (b.getString(KEY_URL) != null)
    			{
    				// The explicit URL is loaded exactly as given, with no user or location added.
    				mWebView.loadUrl(b.getString(KEY_URL)); 
    			}
        		else
        		{
	    			String artist = b.getString(KEY_ARTIST);
	    			String title = b.getString(KEY_TITLE);
	    			String album = b.getString(KEY_ALBUM);
	    			      
	    			try
	    			{
	        			/** Pass the current track information to the community **/
	        			String commUrl = getUrl() + "?ver=2.2";
	        			if (artist != null)
	        			{      				
	        				commUrl += "&artist=" +  URLEncoder.encode(artist,"UTF-8");

	        			}
	        			if (album != null)
	        			{
	        				commUrl += "&album=" +  URLEncoder.encode(album,"UTF-8");
	        				
	        			}
	        			if (title != null)
	        			{
	        				commUrl += "&title=" +  URLEncoder.encode(title,"UTF-8");
	        				
	        			}
	        			if (username != null)
	        			{
	        				commUrl += "&user=" +  URLEncoder.encode(username,"UTF-8");
	        				
	        			}
	                    
	                    // Location is always appended unencoded; with nothing stored this gives
	                    // "&lat=0.0&lng=0.0", and 51.5f gives "51.5".
	                    commUrl += "&lat=" + String.valueOf(latitude) + "&lng=" + String.valueOf(longitude);
	                    
	                    Log.v("PelvaZo", "Launching community with: " +  commUrl);
	                    
	                    mWebView.loadUrl(commUrl); 
	    			}
	    			catch (UnsupportedEncodingException e)
	    			{
	    				Log.e("PelvaZo", "Unable to encode one of the parameters we were sending to community");
	    				
	    	            // backup load of community - without parameters
	    	            mWebView.loadUrl( getUrl() + "?ver=2.2");  
	    			}    
        		}
    		}
    	}
    	else if (!resume)
    	{
    		// restore the last state of the tab as we're not being opened via a launch command
    		
        	// get the activity state (last page we were at) for this tab (if any)
    		b = ((AbsMainActivity)getParent()).getMostRecentState("com_main");
    		if (b != null)
    		{
    			mWebView.restoreState(b);
    		}
    	}
        // Gives the WebView focus so that it receives key and touch input.
        mWebView.requestFocus();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView's history; only when there is no page to go back to does
        // the key reach the activity's default handling.
        if((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack())
        {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) 
    {
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
    private void updateLocation() {
        // Both keys default to 0.0f when no location has been stored.
        SharedPreferences settings = getSharedPreferences("PelvaZoPrefsFile", MODE_PRIVATE);
        latitude = settings.getFloat("last_location_lat", 0.0f);
        longitude = settings.getFloat("last_location_lng", 0.0f);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Released after super.onDestroy; mWebView must not be used after this point.
        mWebView.destroy();
        Log.v("PelvaZo", "CommunityActivity - onDestroy()");
    }
	
	@Override
	protected void onStart() {
	    super.onStart();
	    // Paired with onEndSession in onStop, so each visible period of the activity opens and
	    // closes one session.
	    FlurryAgent.getInstance().onStartSession(this, getString(R.string.flurry_api_key));
	}

	@Override
	protected void onStop() {
	    super.onStop();
	    FlurryAgent.getInstance().onEndSession(this);
	}
	
	/**
	 * Progress and title go to the parent group, since the hosted activity's window shows no title
	 * bar of its own.
	 */
	class PelvaZoChromeClient extends WebChromeClient
	{
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// show the parent's progress spinner until loading is done
			super.onProgressChanged(view, newProgress);
			// 100 means the load is complete, so the spinner is hidden; any lower value shows it.
			if (newProgress >= 100) {
				((ActivityGroup)getParent()).setProgressBarIndeterminateVisibility(false);
			}
			else
			{
				((ActivityGroup)getParent()).setProgressBarIndeterminateVisibility(true);
			}
		}
		
		/**
		 * The page's title becomes the parent's title.
		 */
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			((ActivityGroup)getParent()).setTitle(title);
		}
	}
	
	/**
	 * Handles map and world map addresses.
	 */
	class MapActivityLauncher
	{
	    public void launchOnUrl(String url)
	    {
			if (url.contains("latitude") && url.contains("longitude"))
            {
            }
    	}
	    
	    public void launchOnWorldUrl(String url)
	    {
	    	// Based on the current world map URL, get the artist / title
    		if (url.contains("artist"))
    		{
    			if (url.contains("title"))
    			{
    				// check if we have an artist and title
    				String queryString = url.split("\\?")[1];
    				String queryTemp[] = queryString.split("&");
    				String artist = "",title = "";
    				try
    				{
	    				for (String s: queryTemp)
	    				{
	    					String toks[] = s.split("=");
	    					// Pairs without exactly one "=" are skipped: "a=b=c" splits into 3
	    					// parts, and "a=" splits into 1 part because trailing empty strings
	    					// are dropped.
	    					if (toks.length==2)
	    					{
	    						if (URLDecoder.decode(toks[0],"UTF-8").toLowerCase().equals("artist"))
		    					{
		    						artist = URLDecoder.decode(toks[1],"UTF-8");
		    					}
	    						if (URLDecoder.decode(toks[0],"UTF-8").toLowerCase().equals("title"))
		    					{
		    						title = URLDecoder.decode(toks[1],"UTF-8");
		    					}
	    					}
	    				}
	    				
	    				artist.replace("+", " ");
	    				title.replace("+", " ");
    				}
    				catch (java.io.UnsupportedEncodingException e)
    				{
    					Log.e("PelvaZo", "Unable to parse artist and title for world map");
    					return;
    				}
	    				    			
    			}
    		}
    		
	    }
    }
	
	/**
	 * Opens a community playlist as a video results screen, fetching the videos off the UI thread
	 * first.
	 */
	class PlaylistActivityLauncher
	{
	    public void launchOnUrl(String url)
	    {

	    	// We have a playlist to load
			String queryString = url.split("\\?")[1];
			String queryTemp[] = queryString.split("&");

			String playlistId = null;
			try {
				// id
				playlistId = URLDecoder.decode(queryTemp[0].split("=")[1], "UTF-8");
			} catch (UnsupportedEncodingException e1) {
			}
			
			String playlistName = null;
			try {
				// name
				playlistName = URLDecoder.decode(queryTemp[1].split("=")[1], "UTF-8");
			} catch (UnsupportedEncodingException e1) {
			}

			// The fetch starts only when both values were decoded.
			if (playlistName != null && playlistId != null) {
				final String name = playlistName, id = playlistId;
    			// launch the playlist; the web view calls this on the UI thread, so the fetch runs on a thread of its own
    			new Thread() { public void run() {
    			try {
    				// Assumes the Application object is a LyricPlayerLib.
    				YouTubeSearch s = new YouTubeSearch(((LyricPlayerLib) getApplication()).getPelvaZoProtocol());
    				YouTubeVideo[] vids = s.getVideos(URL_PLAYLIST_FEED_PREFIX + id);
    				
    				// switch to the video playlist activity...
    		    	final Bundle b = new Bundle();
    		    	b.putParcelableArray(AbsGeneralVideoResultsActivity.KEY_VIDEOS, vids);
    		    	b.putString(AbsGeneralVideoResultsActivity.KEY_LOADING_MESSAGE, "Loading " + name );
    		    	b.putString(AbsGeneralVideoResultsActivity.KEY_TITLE, name);
    		    	b.putString(AbsGeneralVideoResultsActivity.KEY_COMMUNITY_PLAYLIST_ID, id);
    		    	// setCurActivity touches views, so it is posted back to the UI thread.
    		    	runOnUiThread(new Runnable() { public void run() {
    		    	((AbsMainActivity)getParent()).setCurActivity("video_results",b,false);
    		    	}});
    		    	
    			} catch (CommunicationException e) {
    				// The error dialog is shown on the UI thread as well, because this catch runs
    				// on the worker thread.
    				runOnUiThread(new Runnable() { public void run() {
    				MessageDialog.showOk(new CommunicationsErrorDialog(CommunityWebActivity.this));
    				}});
    			}
    			}}.start();
			}
			
	    }
	}
	
	class WebErrorHandler
	{
		public void onError(int errorCode, String description, String failingUrl) {
		
			if (failingUrl.startsWith("http://"))
			
			{
				// check if the error is http://
				// if so, load up a custom error page...
				InputStream is;
				try {
					is = getAssets().open("community_error.html");
					int size = is.available();
				    byte[] buffer = new byte[size];
				    is.read(buffer);
				    is.close();
				    // The asset bytes are decoded with the platform default charset.
				    String html = new String(buffer);
					mWebView.loadData(html, "text/html", null);
				} catch (IOException e) {
					Log.e("PelvaZo", "Unable to load community_error.html from assets", e);
				}

			}
			
		}
	}
	
	class VideoSearchActivityLauncher
	{
	    public void launchOnUrl(String url)
	    {
	    	// We have a video search to launch
			String queryString = url.split("\\?")[1];
			String queryTemp[] = queryString.split("&");

			String artist = ""; 
			try {
				// artist
				artist = URLDecoder.decode(queryTemp[1].split("=")[1], "UTF-8").replace("+", " ");
			} catch (UnsupportedEncodingException e1) {
			}
			
			String title = "";
			try {
				// title
				title = URLDecoder.decode(queryTemp[2].split("=")[1], "UTF-8").replace("+", " ");
			} catch (UnsupportedEncodingException e1) {
			}

			Bundle b = new Bundle();
			b.putString(KEY_ARTIST, artist);
			b.putString(KEY_TITLE, title);			
			((AbsMainActivity)getParent()).setCurActivity("video_search",b,false);
	    }
	}
	
	/**
	 * Class that handles when to go back to home
	 */
	class GoBackHomeLauncher
	{
		public void launchOnUrl(String url)
		{
			// the url takes us back to the library tab
			((AbsMainActivity)getParent()).setCurActivity("lib_main",null,true);
		}
	}
	
	/**
	 * Class that handles when to open the shoutwall profile
	 */
	class ShoutwallLauncher
	{
		public void launchOnUrl(String url)
		{
			// based on the url parameters, figure out what to launch after
			URLParser p = new URLParser(url);
			// These values go unchanged into the profile bundle below; the song title is stored
			// under "prof_song".
			String artist = p.get("artist");
			String album = p.get("album");
			String title = p.get("title");
			
			Bundle b = new Bundle();
			b.putString("prof_artist", artist);
			b.putString("prof_album", album);
			b.putString("prof_song", title);			
			((AbsMainActivity)getParent()).setCurActivity("com_profile",b,false);
		}
	}
}
