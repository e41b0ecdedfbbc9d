/*
 * Reports the current playback to an outside package, named by PACKAGE_NAME, by broadcasting
 * status intents, and can open that package's store search or launch it. The install check scans
 * the package manager for that name at version code PACKAGE_VER_CODE or newer. Its result is
 * cached in the static installState, and later calls reuse it until a forced check or
 * resetInstalled. broadcastStatus sends only while that cached state is INST_GOOD. It maps the
 * MPDStatus to a state code and, unless that code is stopped, also adds track, timing, mode and
 * image extras.
 */
package com.pelvazo.common.flyscreen;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.pelvazo.common.AlbumArt;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.media.MPDStatus;
import com.pelvazo.common.model.Song;

import java.util.List;

/**
 * For those who have FlyScreen installed, PelvaZo dispatches some information to help display
 * the currently playing media.
 */

public class FlyScreenHelper {

	public static final String PACKAGE_NAME	= "com.flydroid.FlyScreen";
	public static final int PACKAGE_VER_CODE = 18;

	public static final String EVENT_PLAY = "com.pelvazo.lyricplayer.android.event.PLAY";
	public static final String EVENT_PAUSE = "com.pelvazo.lyricplayer.android.event.PAUSE";
	public static final String EVENT_SKIP = "com.pelvazo.lyricplayer.android.event.SKIP";
	public static final String EVENT_NEXT = "com.pelvazo.lyricplayer.android.event.NEXT";
	public static final String EVENT_PREVIOUS = "com.pelvazo.lyricplayer.android.event.PREVIOUS";
	public static final String EVENT_STATUS_UPDATE	= "com.pelvazo.lyricplayer.android.event.STATUS_U";
	public static final String EVENT_STATUS_QUERY	= "com.pelvazo.lyricplayer.android.event.STATUS_Q";

	public static final String INTENT_PELVAZO	= "com.flydroid.FlyScreen.intent.PELVAZO";
	public static final String INTENT_LIBRARY	= "com.pelvazo.lyricplayer.android.intent.LIBRARY";
	public static final String INTENT_MAPS	= "com.pelvazo.lyricplayer.android.intent.MAPS";
	public static final String INTENT_VIDEOS	= "com.pelvazo.lyricplayer.android.intent.VIDEOS";

	public static final int STATE_STOPPED = 0;
	public static final int STATE_PLAYING = 1;
	public static final int STATE_PAUSED = 2;

	public static final String MODE_SHOUTCAST = "com.pelvazo.lyricplayer.android.value.SHOUTCAST";
	public static final String MODE_LASTFM = "com.pelvazo.lyricplayer.android.value.LASTFM";
	public static final String MODE_LOCAL = "com.pelvazo.lyricplayer.android.value.LOCAL";

	public static final String KEY_TITLE	= "com.pelvazo.lyricplayer.android.key.TITLE";
	public static final String KEY_ARTIST	= "com.pelvazo.lyricplayer.android.key.ARTIST";
	public static final String KEY_LENGTH	= "com.pelvazo.lyricplayer.android.key.LENGTH";
	public static final String KEY_ELAPSED	= "com.pelvazo.lyricplayer.android.key.ELAPSED";
	public static final String KEY_STATE	= "com.pelvazo.lyricplayer.android.key.PLAYING";
	public static final String KEY_MODE	= "com.pelvazo.lyricplayer.android.key.MODE";
	public static final String KEY_IMAGE	= "com.pelvazo.lyricplayer.android.key.IMAGE";
	public static final String KEY_SKIPLEN	= "com.pelvazo.lyricplayer.android.key.SKIPLEN";

	public static final int RES_FS_TAKE2MARKET = -191;

	//===== Helper Functions
	//

	public static final int INST_UNKNOWN = 0;
	public static final int INST_NOT_RESENT = 1;
	public static final int INST_OUTDATED = 2;
	public static final int INST_GOOD = 3;

	/**
	 * Shared by every caller; INST_UNKNOWN means no check has run yet, so the first
	 * getInstalledState call triggers a package scan.
	 */
	protected static int installState = INST_UNKNOWN;

	public static int getInstalledState( Context theContext ) {
		return getInstalledState(theContext, false);
	}

	public static int getInstalledState( Context theContext, boolean forceCheckNow ) {

		// Resetting to unknown makes the scan below run again, for example after the package was
		// installed or updated.
		if ( forceCheckNow ) installState = INST_UNKNOWN;

		if ( installState == INST_UNKNOWN ) {
			resetInstalled(theContext);
		}

		return installState;
	}

	public static void resetInstalled( Context theContext ) {
		installState = checkInstalled(theContext);
	}

	protected static int checkInstalled( Context theContext ) {
		// Stays INST_NOT_RESENT when no installed package has a matching name.
		int result = INST_NOT_RESENT;

		PackageManager pkgMgr = theContext.getPackageManager();
		// Flags of 0 ask for basic package info, which includes the packageName and versionCode
		// read below.
		List<PackageInfo> installedPkgs = pkgMgr.getInstalledPackages(0);

		for ( int cnt1 = 0; cnt1 < installedPkgs.size(); cnt1++ ) {
			PackageInfo pkg = installedPkgs.get(cnt1);

			if ( PACKAGE_NAME.equals(pkg.packageName) ) {

				// Example: a versionCode of 17 gives INST_OUTDATED, while 18 or higher gives
				// INST_GOOD.
				result = ( pkg.versionCode >= PACKAGE_VER_CODE )
						? INST_GOOD
								: INST_OUTDATED;
						// Package names are unique, so the scan stops at the first match.
						break;
			}
		}

		return result;
	}

	public static void broadcastStatus( Context context, MPDStatus status ) {

		// Uses the cached state, so a package installed after the first check goes unseen until a
		// forced check or resetInstalled.
		if ( INST_GOOD == getInstalledState(context) ) {
			Bundle extras = new Bundle();

			int playingFlag = MPDStatusToFlyScreen(status);

			// A stopped status sends only the state key and no track details.
			if ( playingFlag != STATE_STOPPED ) {
				extras.putString( KEY_ARTIST, status.artist );
				extras.putString( KEY_TITLE, status.title );
				extras.putLong( KEY_LENGTH, status.duration );
				extras.putLong( KEY_ELAPSED, status.position );
				extras.putString( KEY_MODE, MPDModeToFlyScreen(status) );

				String imagePath = getImagePath(context, status);
				extras.putString( KEY_IMAGE, imagePath );
			} // if played

			// The state is always sent, so a receiver can tell stopped from playing even when no
			// other extras are present.
			extras.putInt( KEY_STATE, playingFlag );

			Intent intent = new Intent( EVENT_STATUS_UPDATE );
			intent.putExtras(extras);

			context.sendBroadcast(intent);

		} // if ( INST_GOOD == getInstalledState() )
	}

	protected static String getImagePath( Context context, MPDStatus status )
	{
		String imagePath = AlbumArt.getCachedAlbumArtFilePath( status.getSong(), null );

		// A null or empty cached album-art path falls back to the generic no-art image path.
		if ( !StringUtils.hasChars(imagePath) ) {
			imagePath = AlbumArt.getNoArtImagePath(context);
		}

		return imagePath;
	}

	/**
	 * Any status other than paused, playing or buffering reports as stopped.
	 */
	protected static int MPDStatusToFlyScreen( MPDStatus status ) {
		int result = STATE_STOPPED;

		// Paused maps to paused, playing and buffering map to playing
		switch (status.status) {
			case PAUSED:
				result = STATE_PAUSED;
				break;

			case PLAYING:
			case BUFFERING:
				result = STATE_PLAYING;

				break;
		} // switch

		return result;
	}

	protected static String MPDModeToFlyScreen( MPDStatus status ) {
		String result = null;

		// Local songs are tested first; otherwise the TYPE_SHOUTCAST bit in song_type is checked,
		// and any other type reports LASTFM mode. Example: a non-local song_type with that bit set
		// gives MODE_SHOUTCAST.
		if ( Song.isLocal(status.song_type) ) {
			result = MODE_LOCAL;
		} else if ( Song.TYPE_SHOUTCAST == ( status.song_type & Song.TYPE_SHOUTCAST ) ) // shoutcast song type flag
		{
			result = MODE_SHOUTCAST;
		}
		else {
			result = MODE_LASTFM;
		}

		return result;
	}

	public static void takeToMarket(Context context)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Builds a market search for the package name; startActivity throws
		// ActivityNotFoundException if no app handles that URI.
		intent.setData(Uri.parse("market://search?q=" + PACKAGE_NAME));
		context.startActivity( intent );
	}

	public static void launchWithUs(Context context)
	{
		Intent intent = new Intent(FlyScreenHelper.INTENT_PELVAZO);
		// NEW_TASK is required when starting an activity from a context that is not an activity,
		// such as a service.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
