package com.pelvazo.lyricplayer.android.flyscreen;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.pelvazo.lyricplayer.android.common.AlbumArt;
import com.pelvazo.lyricplayer.android.common.Song;
import com.pelvazo.common.StringUtils;
import com.pelvazo.lyricplayer.android.service.MPDStatus;

import java.util.List;

/**
 * A helper class to send PelvaZo related information / intents out to FlyScreen
 *
 */

public class FlyScreenHelper {
    /**
     * Cached across calls; stays INST_UNKNOWN until the first check, after which it is only
     * recomputed on request.
     */
    protected static int installState = FlyScreenHelper.INST_UNKNOWN;
    public static final String PACKAGE_NAME = "com.flydroid.FlyScreen";
    public static final int PACKAGE_VER_CODE = 18;
    
    // Intent directed at FlyScreen
    public static final String INTENT_PELVAZO = "com.flydroid.FlyScreen.intent.PELVAZO"; // Generic launch fs
    public static final String INTENT_LIBRARY = "com.pelvazo.lyricplayer.android.intent.LIBRARY"; // Launch w/ library
    public static final String INTENT_VIDEOS =  "com.pelvazo.lyricplayer.android.intent.VIDEOS"; // Launch w/ videos
    public static final String INTENT_MAPS =    "com.pelvazo.lyricplayer.android.intent.MAPS";   // Launch w/ maps
    
    // Additional keys/values
    public static final String KEY_STATE = "com.pelvazo.lyricplayer.android.key.PLAYING";
    public static final String KEY_ARTIST = "com.pelvazo.lyricplayer.android.key.ARTIST";
    public static final String KEY_TITLE = "com.pelvazo.lyricplayer.android.key.TITLE";
    public static final String KEY_IMAGE = "com.pelvazo.lyricplayer.android.key.IMAGE";
    public static final String KEY_LENGTH = "com.pelvazo.lyricplayer.android.key.LENGTH";
    public static final String KEY_ELAPSED = "com.pelvazo.lyricplayer.android.key.ELAPSED";
    public static final String KEY_SKIPLEN = "com.pelvazo.lyricplayer.android.key.SKIPLEN";
    public static final String KEY_MODE = "com.pelvazo.lyricplayer.android.key.MODE";

    public static final String MODE_LOCAL = "com.pelvazo.lyricplayer.android.value.LOCAL";
    public static final String MODE_LASTFM = "com.pelvazo.lyricplayer.android.value.LASTFM";
    public static final String MODE_SHOUTCAST = "com.pelvazo.lyricplayer.android.value.SHOUTCAST";
    
    // Events sent to FlyScreen
    public static final String EVENT_STATUS_UPDATE = "com.pelvazo.lyricplayer.android.event.STATUS_U";
    
    // Status query
    public static final String EVENT_STATUS_QUERY = "com.pelvazo.lyricplayer.android.event.STATUS_Q";

    // Events sent back by FlyScreen
    public static final String EVENT_PLAY = "com.pelvazo.lyricplayer.android.event.PLAY";
    public static final String EVENT_PAUSE = "com.pelvazo.lyricplayer.android.event.PAUSE";
    public static final String EVENT_PREVIOUS = "com.pelvazo.lyricplayer.android.event.PREVIOUS";
    public static final String EVENT_NEXT = "com.pelvazo.lyricplayer.android.event.NEXT";
    public static final String EVENT_SKIP = "com.pelvazo.lyricplayer.android.event.SKIP";

    // Result code for taking the user to the market
    public static final int RES_FS_TAKE2MARKET = -191;

    
    // Possible install states
    public static final int INST_UNKNOWN = 0;      // not yet computed
    public static final int INST_NOT_RESENT = 1;   // Not installed
    public static final int INST_OUTDATED = 2;     // Installed, but out of date
    public static final int INST_GOOD = 3;         // Installed w/ good version

    public static final int STATE_STOPPED = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSED = 2;
    
	/**
	 * Loads the State
	 */
	public static int getInstalledState(Context context) {
	    return getInstalledState(context, false);
	}
	
	/**
	 * Loads the installed version if not loaded
	 * @param reset - force reload
	 */
	public static int getInstalledState(Context context, boolean reset) {
	    // Forcing INST_UNKNOWN makes the check below rescan the installed packages.
	    if (reset) {
	        installState = INST_UNKNOWN;
	    }
	    if (installState == INST_UNKNOWN) {
	        resetInstalled(context);
	    }
	    return installState;
	}
	
	/**
	 * Recheck FlyScreen installed version
	 */
	public static void resetInstalled(Context context) {
	    installState = checkInstalled(context);
	}
	
	/**
	 * Check if FlyScreen is installed
	 */
	protected static int checkInstalled(Context context) {
        PackageManager pm = context.getPackageManager();
        // Stays INST_NOT_RESENT when no package with PACKAGE_NAME is found, including an empty
        // package list.
        int ret = INST_NOT_RESENT;
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        for (int i=0; i < packages.size(); i++) {
            PackageInfo pi = packages.get(i);
            if (PACKAGE_NAME.equals(pi.packageName)) {
                // Versions at or above PACKAGE_VER_CODE count as good; e.g. 17 is outdated and 18
                // is good.
                ret = (pi.versionCode >= PACKAGE_VER_CODE) ? INST_GOOD : INST_OUTDATED;
                break;
            }
        }
	    return ret;
	}
	
	/**
	 * Broadcast current pelvazo status to FlyScreen
	 */
	static public void broadcastStatus(Context context, MPDStatus status) {
        // Nothing is broadcast unless FlyScreen is installed at a good version; this uses the
        // cached state, so an install made after the first check is not noticed without a reset.
        if (INST_GOOD == getInstalledState(context)) {
            Bundle bundle = new Bundle();
            int state = MPDStatusToFlyScreen(status);
            // Don't send up if not playing/paused, as there could be no
            // information to put here
            if (state != STATE_STOPPED) {
                bundle.putString(FlyScreenHelper.KEY_ARTIST, status.artist);
                bundle.putString(FlyScreenHelper.KEY_TITLE, status.title);
                bundle.putLong(FlyScreenHelper.KEY_LENGTH, status.duration);
                bundle.putLong(FlyScreenHelper.KEY_ELAPSED, status.position);
                bundle.putString(FlyScreenHelper.KEY_MODE, MPDModeToFlyScreen(status));

                // Also send the image, falling back to the no-art image
                String imagePath = getImagePath(context, status);
                bundle.putString(FlyScreenHelper.KEY_IMAGE, imagePath);
            }
            // The state is always sent, including STATE_STOPPED.
            bundle.putInt(FlyScreenHelper.KEY_STATE, state);

            Intent intent = new Intent(FlyScreenHelper.EVENT_STATUS_UPDATE);
            intent.putExtras(bundle);
            context.sendBroadcast(intent);
        }
	}
	
	/**
	 * Returns the image path of the song if it can be found
	 */
	protected static String getImagePath(Context context, MPDStatus status) {
        String imagePath = AlbumArt.getCachedAlbumArtFilePath(status.artist, status.album, status.title, null);
        // An empty or missing cached art path falls back to the no-art image, so KEY_IMAGE is
        // always set while playing or paused.
        if (!StringUtils.hasChars(imagePath)) {
            imagePath = AlbumArt.getNoArtImagePath(context);
        }
        return imagePath;
	}
	
    /**
     * Maps the MPD status code to a FlyScreen state
     */
    protected static int MPDStatusToFlyScreen(MPDStatus status) {
	    int ret = 0;
	    // MPD codes 0 and 6 both count as playing and 1 as paused; every other code is reported as
	    // stopped.
	    switch (status.status) {
            case 0:
            case 6:
                ret = STATE_PLAYING;
                break;
                
            case 1:
                ret = STATE_PAUSED;
                break;
                
            default:
                ret = STATE_STOPPED;
	    }
	    return ret;
	}
	
	protected static String MPDModeToFlyScreen(MPDStatus status) {
	    String ret;
	    // The local check comes first, so a song that is local and also has the 0x10 bit set is
	    // reported as local.
	    if(Song.isLocal(status.song_type)){
	        ret = MODE_LOCAL;
	    } else if (0x10 == (status.song_type & 0x10)) { // shoutcast flag
	        ret = MODE_SHOUTCAST;
	    } else {
	        ret = MODE_LASTFM;
	    }
	    return ret;
	    
	}
	
	/**
	 * Take the user to the market page to update FlyScreen
	 */
    public static void takeToMarket(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Searches the market by package name rather than opening a fixed app page.
        intent.setData(Uri.parse("market://search?q=" + PACKAGE_NAME));
        context.startActivity(intent);
    }

    /**
     * Launch FlyScreen with us
     */
    public static void launchWithUs(Context context) {
        Intent intent = new Intent(INTENT_PELVAZO);
        // NEW_TASK lets this start from a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
	
	
}
