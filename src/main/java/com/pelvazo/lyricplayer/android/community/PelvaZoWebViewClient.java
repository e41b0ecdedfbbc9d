/*
 * Intercepts link loads in a WebView and routes each URL by substring match. Links ending in .mp3
 * start the downloader screen. Community playlist, map, world-map, YouTube and back-home links go
 * to whichever launcher has been set. A URL ending in ?reload steps the view back, URLs without
 * pelvazo.com open in an external browser, and shoutwall links go to their launcher. Launchers are
 * optional and set after construction; when one is null its branch is skipped and the URL falls
 * through to the later checks. Load errors are logged and passed to an optional error handler.
 */
package com.pelvazo.lyricplayer.android.community;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.service.PelvaZoDownloader;

/**
 * The client that handles PelvaZo generated URLs and dispatches them
 * to the registered launchers.
 */
@Deprecated
public class PelvaZoWebViewClient extends WebViewClient
{
	
	/**
	 * All of these except MATCH_RELOAD are tested with String.contains anywhere in the URL, not
	 * anchored to host or path; MATCH_RELOAD must end the URL.
	 */
	private static final String WORLD_MAP_MATCH = "community-map-world?";
	private static final String MATCH = "community-map.php";
	private static final String MATCH_YOUTUBE = "www.youtube.com";
	private static final String MATCH_PLAYLIST_1 = "community-video-playlists";
	private static final String MATCH_PLAYLIST_2 = "playlistId";
	private static final String MATCH_PLAYLIST_3 = "playlistName";
	private static final String MATCH_BACK_HOME = "community-back";
	private static final String MATCH_SHOUTWALL = "community-shoutwall?";
	private static final String MATCH_RELOAD = "?reload";
	
	/**
	 * Used to start the downloader and browser activities; each launcher field below may be null
	 * and is checked before use.
	 */
	private Context ctx;
	private CommunityWebActivity.MapActivityLauncher launcher;
	private CommunityWebActivity.VideoSearchActivityLauncher vidLauncher;
	private CommunityWebActivity.GoBackHomeLauncher homeLauncher;
	private CommunityWebActivity.PlaylistActivityLauncher playlistLauncher;
	private CommunityWebActivity.WebErrorHandler errorHandler;
	private CommunityWebActivity.ShoutwallLauncher shoutwallLauncher;
	
	public PelvaZoWebViewClient(Context context)
	{
		this.ctx = context;
	}

	public void setLauncher(CommunityWebActivity.MapActivityLauncher launcher)
	{
		this.launcher = launcher;
	}
	
	public void setVideoSearchLauncher(CommunityWebActivity.VideoSearchActivityLauncher launcher)
	{
		this.vidLauncher = launcher;
	}
	
	public void setGoBackHomeLauncher(CommunityWebActivity.GoBackHomeLauncher launcher)
	{
		this.homeLauncher = launcher;
	}
	
	public void setPlaylistLauncher(CommunityWebActivity.PlaylistActivityLauncher launcher)
	{
		this.playlistLauncher = launcher;
	}
	
	public void setWebErrorHandler(CommunityWebActivity.WebErrorHandler handler)
	{
		this.errorHandler = handler;
	}
	
	public void setShoutwallHandler(CommunityWebActivity.ShoutwallLauncher handler)
	{
		this.shoutwallLauncher = handler;
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{ 
		// Stays false only in the final branch, which lets the WebView load the URL itself; every
		// other branch returns true so the WebView does not navigate.
		boolean override = false;
		
		// Checked first and without regard to case, so a URL ending .../Song.MP3 is downloaded
		// even if it also matches a community pattern.
		if (url.toLowerCase().endsWith(".mp3"))
		{
			Intent i = new Intent(ctx, PelvaZoDownloader.class);
			i.putExtra("download_url",url);
			ctx.startActivity(i);
			override = true;
		}
		else if (url.contains(MATCH_PLAYLIST_1) && url.contains(MATCH_PLAYLIST_2) && url.contains(MATCH_PLAYLIST_3) && playlistLauncher != null)
		{
			playlistLauncher.launchOnUrl(url);
			override = true;
		}
		else if (url.contains(MATCH) && launcher != null)
		{
			launcher.launchOnUrl(url);
			override = true;
		}
		else if (url.contains(WORLD_MAP_MATCH) && launcher != null)
		{
			launcher.launchOnWorldUrl(url);
			override = true;
		}
		else if (url.contains(MATCH_YOUTUBE) && vidLauncher != null)
		{
		    vidLauncher.launchOnUrl(url);
		    override = true;
		}
		else if (url.contains(MATCH_BACK_HOME) && homeLauncher != null)
		{
			homeLauncher.launchOnUrl(url);
			override = true;
		}
		else if (url.endsWith(MATCH_RELOAD))
		{
			view.goBack();
			override = true;
		}
		else if (!url.toLowerCase().contains("pelvazo.com"))
		{ // open the url in a browser
			try
			{
			    Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			    ctx.startActivity(browser);				
			}
			catch (ActivityNotFoundException e)
			{
				Log.e("PelvaZo", "Activity not found to handle: " + url, e);				
			}
			override = true; // we don't want PelvaZo to load THIS URL
		}
		else if (url.contains(MATCH_SHOUTWALL) && shoutwallLauncher != null)
		{
			shoutwallLauncher.launchOnUrl(url);
			override = true;
		}
		else
		{
			super.onLoadResource(view, url);
		}
		return override;
	}
	
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
	{
		super.onReceivedError(view, errorCode, description, failingUrl);
		// Logs the error before the optional handler sees it, so errors are recorded even when no
		// handler is set.
		Log.e("PelvaZo", errorCode + " error from WebViewClient: " + description + ", URL: " + failingUrl);
		if (errorHandler != null)
		{
			errorHandler.onError(errorCode, description, failingUrl);			
		}
	}
}
