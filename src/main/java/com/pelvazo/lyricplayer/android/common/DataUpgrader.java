/*
 * Runs one-time data migrations after an app update, given the version the user is upgrading from.
 * Each step is gated by VersionUtils.isNewerVersion(threshold, previousVersion), and the steps are
 * listed in ascending threshold order. Most steps sit in their own try/catch, so a failing step is
 * logged and the later steps still run. The steps touch preferences, the old library database, the
 * media store, the scrobble queue database, the stored user session and the social profile cache.
 * The method always ends by notifying GcmRegistrationService.
 */
package com.pelvazo.lyricplayer.android.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.pelvazo.common.Log;
import com.pelvazo.common.DesCrypto;
import com.pelvazo.common.SocialProvider;
import com.pelvazo.common.VersionUtils;
import com.pelvazo.common.db.LibraryDatabase;
import com.pelvazo.common.media.MediaQueries;
import com.pelvazo.common.media.MediaStoreUtils;
import com.pelvazo.common.model.Song;
import com.pelvazo.common.model.YouTubeVideo;
import com.pelvazo.common.twapi.ScrobbleQueue;
import com.pelvazo.lyricplayer.android.LyricPlayerLib;
import com.pelvazo.lyricplayer.android.common.db.VideoLibraryDB;
import com.pelvazo.lyricplayer.android.gcm.GcmRegistrationService;
import com.pelvazo.lyricplayer.android.preferences.PreferenceTools;

import java.io.File;
import java.util.ArrayList;

public final class DataUpgrader {
	
	
	public static void runUpgrades(LyricPlayerLib context, String previousVersion) {

		// Runs first, so the counter is reset even if a later step fails.
		context.getPreferences().setModulesSinceUpgrade(0);
		
		try {
			// On API levels below 9 this runs on every upgrade, whatever previousVersion is. Each
			// deletion is attempted separately, and a failure is only logged.
			if (Build.VERSION.SDK_INT < 9) {
				Log.info("Something bad happened to the web view database.  Deleting.");
				
				// Delete the web view cache
				if (context.deleteDatabase("webviewCache.db")) {
					Log.info("Successfully deleted cache");
				}
				else {
					Log.info("Failed to delete web view cache");
				}

				// Delete the web view
				if (context.deleteDatabase("webview.db")) {
					Log.info("Successfully deleted general db");
				}
				else {
					Log.info("Failed to delete general db");
				}
				
				// Delete the web view cache
				String webViewCachePath = context.getCacheDir() + File.separator + "webviewCache";
				File webViewCacheFile = new File(webViewCachePath);
				if (webViewCacheFile.delete()) {
					Log.info("Successfully deleted web view cache.  Cache File is " + webViewCacheFile + " " + webViewCacheFile.getAbsolutePath());
				}
				else {
					Log.info("Failed to delete web view cache.  Cache File is " + webViewCacheFile + " " +webViewCacheFile.getAbsolutePath());
				}
			}
		}
		catch (Exception ex) {
    		Log.verboseWithThrowable("Exception during upgrade: ", ex);
		}
		
		
		try {
			/*
			 * Move the old local music library into the Android media store.
			 */
			if (VersionUtils.isNewerVersion("2.0", previousVersion)) {
				LibraryDatabase db = new LibraryDatabase(context);
				Cursor c = null;
				Cursor songCursor = null;
				try {
				c = db.queryPlaylists();
				Song s;

				// Copy playlists from the old database into Android playlists
				while (c.moveToNext()) {
					int playlistId = c.getInt(c
							.getColumnIndexOrThrow("_id"));
					String name = c.getString(c
							.getColumnIndexOrThrow("playlist_name"));

					// Gathers the playlist's songs, then resolves them to content URIs and adds
					// them to a new media-store playlist named after the old one.
					songCursor = db.querySongsInPlaylist(playlistId);
					ArrayList<Song> songs = new ArrayList<Song>();
					while (songCursor.moveToNext()) {
						s = Song.fromPlaylistCursor(songCursor);
						songs.add(s);
					}

					songCursor.close();
					songCursor = null;
					// Java evaluates arguments left to right, so the content URIs are resolved
					// before createPlaylist makes the new playlist.
					MediaStoreUtils.addSongsToPlaylist(context,
							MediaQueries.getContentUris(context, songs
									.toArray(new Song[songs.size()])),
							MediaStoreUtils.createPlaylist(context, name));
				}
				c.close();

				// Delete playlists from the old database
				db.deleteUserPlaylists();

				// Move songs into the video library
				c = db.querySongs();
				while (c.moveToNext()) {
					s = Song.fromSongCursor(c);
					VideoLibraryDB.addVideo(context,
							new YouTubeVideo(s));
				}

				c.close();

				// Drop the old tables
				db.dropTable("songs");
				db.dropTable("albums");
				db.dropTable("lyrics");
				db.dropTable("artist");
				} finally {
					if (songCursor != null) { songCursor.close(); }
					if (c != null && !c.isClosed()) { c.close(); }
					db.close();
				}
			}
		}
		catch (Exception ex) {
    		Log.verboseWithThrowable("Exception during upgrade: ", ex);
		}

    	// Encrypt the stored user name
    	try {
	    	// Replaces the stored user name with its DesCrypto-encrypted form, the form
	    	// UserSession2.getEmail decrypts.
	    	if( VersionUtils.isNewerVersion("3.0", previousVersion) ) {
	    		Log.debug("Updating user credentials...");
	    		PreferenceTools tool = new PreferenceTools(context);
	    		tool.setWikiUser(DesCrypto.encryptString(tool.getWikiUser()));
	    	}
    	}
    	catch(Exception e) {
			Log.verboseWithThrowable("Exception during upgrade: ", e);
    	}
    	
    	try {
    		// Clears the stored password, then empties the scrobbling table: the where clause "1"
    		// matches every row, and delete returns the logged row count. The inner finally closes
    		// the database even when delete throws; the outer catch then logs the error.
    		if(VersionUtils.isNewerVersion("3.2.6", previousVersion) ) {
	    		//remove the pass
	    		PreferenceTools tool = new PreferenceTools(context);
	    		tool.clearWikiPass();
	    		Log.info( "Update: Deleted password" );
	    		 
	    		//delete scrobble queue
	    		SQLiteDatabase sdb = null;
	    		try {
	       			sdb = ScrobbleQueue.getDatabase(context, false);
	    		    Log.info( "Update: Deleted twobble queue elements: " + sdb.delete("scrobbling", "1", null ));
	    		} finally {
	    			if (sdb != null) { sdb.close(); }
	    		}
    		}
    	}
    	catch(Exception e) {
			Log.verboseWithThrowable("Exception during upgrade: ", e);
    	}

    	try {
    		// Repeats the scrobbling-table purge; each version block opens and closes its own
    		// database handle.
    		if(VersionUtils.isNewerVersion("3.3", previousVersion) ) {

	    		 
	    		//delete scrobble queue
	    		SQLiteDatabase sdb = null;
	    		try {
	       			sdb = ScrobbleQueue.getDatabase(context, false);
	    		    Log.info( "Update: Deleted twobble queue elements: " + sdb.delete("scrobbling", "1", null ));
	    		} finally {
	    			if (sdb != null) { sdb.close(); }
	    		}
    		}
    	}
    	catch(Exception e) {
			Log.verboseWithThrowable("Could not complete update to 3.3", e);
    	}
    	
    	try {
    		if(VersionUtils.isNewerVersion("3.3.4", previousVersion) ) {
	    		 
	    		//delete scrobble queue
	    		SQLiteDatabase sdb = null;
	    		try {
	       			sdb = ScrobbleQueue.getDatabase(context, false);
	    		    Log.info( "Update: Deleted twobble queue elements: " + sdb.delete("scrobbling", "1", null ));
	    		} finally {
	    			if (sdb != null) { sdb.close(); }
	    		}
    		}
    	}
    	catch(Exception e) {
			Log.verboseWithThrowable("Could not complete update to 3.3.4", e);
    	}
    	
    	
    	try {
    		if(VersionUtils.isNewerVersion("4.0.5", previousVersion) ) {
    			// For a session that is neither temporary nor verified, clears the temporary user
    			// id and sets verification status 2. setVerificationStatus is protected but
    			// reachable here because both classes share a package.
    			UserSession2 session = new UserSession2(context.getApplicationContext());
    			
    			if(!session.isTemporary() && !session.isVerified()) {
    				//force the user to login...
    				session.clearCredentials2();
    				session.setVerificationStatus(2);
    			}
    		}
    	}
    	catch(Exception e) {
			Log.verbose("Could not update to 4.0.5");
    	}
    	
    	try {
    		if(VersionUtils.isNewerVersion("4.0.12", previousVersion) ) {
    			// Empties the cached social profiles.
    			context.getDataCache().getSocialProfileCache().clear();
    		}
    	}
    	catch(Exception e) {
			Log.verbose("Could not update to 4.0.12");
    	}
    	
    	// Not wrapped in try, so an exception here reaches the caller and skips the GCM
    	// notification.
    	if(VersionUtils.isNewerVersion("4.2", previousVersion)) {
    		context.getPreferences().setShareCheckedNetwork(SocialProvider.FACEBOOK.getValue(), true);
    	}
    	
    	// Runs on every upgrade, regardless of previousVersion.
    	GcmRegistrationService.notifyUuidChanged(context);
    }
}
